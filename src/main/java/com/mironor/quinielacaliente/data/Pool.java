/*
 * Holds one prediction as part of a ticket: match, matchday and league IDs, the pick, and a
 * result.
 */
package com.mironor.quinielacaliente.data;

public class Pool {

    /**
     * Same codes as MatchPool: 1 is local, 2 is draw, 3 is away and 0 is no pick.
     */
    public static final int LOCAL = 1;
    public static final int DRAW = 2;
    public static final int AWAY = 3;
    public static final int NOT_PREDICTION = 0;

    /**
     * All fields default to 0, so prediction starts as NOT_PREDICTION. mID is exposed as
     * getMatchID and setMatchID.
     */
    private int mID, prediction, matchdayID, leagueID, result, ticketID;

    public int getTicketID() {
        return ticketID;
    }

    public void setTicketID(int ticketID) {
        this.ticketID = ticketID;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getMatchID() {
        return mID;
    }

    public void setMatchID(int mID) {
        this.mID = mID;
    }

    public int getPrediction() {
        return prediction;
    }

    public void setPrediction(int prediction) {
        this.prediction = prediction;
    }

    public int getMatchdayID() {
        return matchdayID;
    }

    public void setMatchdayID(int matchdayID) {
        this.matchdayID = matchdayID;
    }

    public int getLeagueID() {
        return leagueID;
    }

    public void setLeagueID(int leagueID) {
        this.leagueID = leagueID;
    }
}
