/*
 * Holds a user's prediction for one match, tagged with matchday and league IDs.
 */
package com.mironor.quinielacaliente.data;

public class MatchPool {

    /**
     * Prediction codes: 1, 2 and 3 pick the local side, a draw or the away side, and 0 means no
     * pick. 0 is also the default value of prediction.
     */
    public static final int LOCAL = 1;
    public static final int DRAW = 2;
    public static final int AWAY = 3;
    public static final int NOT_PREDICTION = 0;

    private int mID, prediction, matchdayID, leagueID;

    public int getLeagueID() {
        return leagueID;
    }

    public void setLeagueID(int leagueID) {
        this.leagueID = leagueID;
    }

    public int getMatchdayID() {
        return matchdayID;
    }

    public void setMatchdayID(int matchdayID) {
        this.matchdayID = matchdayID;
    }

    public int getmID() {
        return mID;
    }

    public void setmID(int mID) {
        this.mID = mID;
    }

    public int getPrediction() {
        return prediction;
    }

    public void setPrediction(int prediction) {
        this.prediction = prediction;
    }
}
