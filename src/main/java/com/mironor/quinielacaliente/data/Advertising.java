/*
 * Holds a list of banners and a response status flag, together with a fallback JSON text in the
 * same shape.
 */
package com.mironor.quinielacaliente.data;

import java.util.ArrayList;

public class Advertising {

    /**
     * Fallback with two banners marked active. Its banners and responseStatus keys match this
     * class's fields, while its other keys have no field here. The id and active values are
     * written as strings in this text.
     */
    public static final String DEFAULT_BANNERS = "{\"banners\":[" +
            "{\"id\":\"1\"," +
                "\"imageUrl\":\"http://www.nationalskyads.com/images/Aerial_Advertising_banner.jpg\"," +
                "\"link\":\"promo.example\"," +
                "\"active\":\"1\"}," +
            "{\"id\":\"2\"," +
                "\"imageUrl\":\"http://www.flysigns.com/airplane_banner_advertising/airplane_banner_advertising_images/airplane_banner_advertising_chicago.jpg\"," +
                "\"link\":\"promo.example\"," +
                "\"active\":\"1\"}" +
            "]," +
            "\"responseStatus\":true," +
            "\"responseMessage\":\"API pre.1.0\"," +
            "\"requestUri\":\"get/banners\"," +
            "\"requestTimestamp\":213432413241," +
            "\"requestParams\":{\"timestamp\":213432413241}," +
            "\"debug\":true}";

    private boolean responseStatus;
    private ArrayList<Banner> banners;

    public ArrayList<Banner> getBanners() {
        return banners;
    }

    public void setBanners(ArrayList<Banner> banners) {
        this.banners = banners;
    }

    public boolean isResponseStatus() {
        return responseStatus;
    }

    public void setResponseStatus(boolean responseStatus) {
        this.responseStatus = responseStatus;
    }
}
