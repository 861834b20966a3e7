/*
 * Holds a user's predictions for the matches of a matchday, with a timestamp, and answers whether
 * every match has a pick. removeUnnecessaryPools checks the predictions against a Matchday and
 * drops those whose match status is not 0.
 */
package com.mironor.quinielacaliente.data;

import java.util.ArrayList;

public class MatchdayPool {

    public static final String DEFAULT_MATCHDAY_POOLS = "{\"pools\":[]}";

    private String userID;
    private long timestamp;
    private ArrayList<MatchPool> pools;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public ArrayList<MatchPool> getPools() {
        return pools;
    }

    public void setPools(ArrayList<MatchPool> pools) {
        this.pools = pools;
    }

    /**
     * Returns the first pool for the match ID, or null.
     */
    public MatchPool getMatchPool(int matchID) {
        for (MatchPool pool : pools) {
            if (pool.getmID() == matchID)
                return pool;
        }
        return null;
    }

    /**
     * True when no pool has NOT_PREDICTION, which includes an empty list.
     */
    public boolean arePoolsCompleted() {
        for (MatchPool pool : pools) {
            if (pool.getPrediction() == MatchPool.NOT_PREDICTION)
                return false;
        }
        return true;
    }

    public void removeUnnecessaryPools(Matchday matchday) {
        int size = pools.size();
        // Walks from the end so that removing index i does not shift the entries still to visit.
        // Pools whose match is not in the matchday are kept.
        for (int i = size - 1; i >= 0; i--) {
            MatchPool pool = pools.get(i);
            Match match = matchday.getMatchByID(pool.getmID());
            // Drops pools of matches whose status is no longer 0 (not started)
            if (match != null && match.getStatus() != 0)
                pools.remove(i);
        }
    }

}
