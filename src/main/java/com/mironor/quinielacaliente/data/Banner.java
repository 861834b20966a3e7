package com.mironor.quinielacaliente.data;

/**
 * One advertising banner. The server sends the id quoted, as in "1", and Gson reads it into the
 * int.
 */
public class Banner {

    private int id;
    private String imageUrl;

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
