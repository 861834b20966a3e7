package com.mironor.quinielacaliente.data;

/**
 * One user's row in a group table. The username may hold '#' between names, which screens
 * replace for display. Position 0 means the user has no ranking.
 */
public class GroupTableRow {

    private String userID;
    private String username;
    private int score;
    private int position;

    public String getUserID() {
        return userID;
    }

    public String getUsername() {
        return username;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
