package com.mironor.quinielacaliente.data;

/**
 * One match of a matchday. Status 0 is not started, 1 in progress and 2 finished; currentState is
 * the live minute text. Date ("yyyy-MM-dd") and time ("HH:mm:ss") are in the server's zone. The
 * pool counts are how many users picked home, draw or away.
 */
public class Match {

    private int mID;
    private int leagueID;
    private int status;
    private String currentState;
    private String date;
    private String time;
    private int homeID;
    private String homeName;
    private int awayID;
    private String awayName;
    private int homeScore;
    private int awayScore;
    private int homePoolCount;
    private int drawPoolCount;
    private int awayPoolCount;

    public int getID() {
        return mID;
    }

    public int getLeagueID() {
        return leagueID;
    }

    public int getStatus() {
        return status;
    }

    public String getCurrentState() {
        return currentState;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public int getHomeID() {
        return homeID;
    }

    public String getHomeName() {
        return homeName;
    }

    public int getAwayID() {
        return awayID;
    }

    public String getAwayName() {
        return awayName;
    }

    public int getHomeScore() {
        return homeScore;
    }

    public int getAwayScore() {
        return awayScore;
    }

    public int getHomePoolCount() {
        return homePoolCount;
    }

    public int getDrawPoolCount() {
        return drawPoolCount;
    }

    public int getAwayPoolCount() {
        return awayPoolCount;
    }
}
