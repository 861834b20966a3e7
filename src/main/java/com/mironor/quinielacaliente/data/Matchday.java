/*
 * Holds one matchday: its ID, its name, its active and open flags as ints, and its matches. It
 * also finds a match by ID and counts finished matches.
 */
package com.mironor.quinielacaliente.data;

import java.util.ArrayList;

public class Matchday {
    public static final int MATCHDAY_OPEN = 1;

    private int mdID;
    private String mdName;
    private int active;
    private int open;
    private ArrayList<Match> matches;

    public int getID() {
        return mdID;
    }

    public void setID(int mdID) {
        this.mdID = mdID;
    }

    public String getMdName() {
        return mdName;
    }

    public void setMdName(String mdName) {
        this.mdName = mdName;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public ArrayList<Match> getMatches() {
        return matches;
    }

    public void setMatches(ArrayList<Match> matches) {
        this.matches = matches;
    }

    /**
     * Returns the first match with the ID, or null. The list must be set, because size() is called
     * on it.
     */
    public Match getMatchByID(int matchID) {
        int size = matches.size();

        for (int i = 0; i < size; i++) {
            if (matches.get(i).getID() == matchID)
                return matches.get(i);
        }

        return null;
    }

    /**
     * Counts only matches with status 2. For example, three matches with statuses 2, 2 and 1 give
     * 2.
     */
    public int getFinishedMatches() {
        int finishedMatches = 0;

        int size = matches.size();
        for (int i = 0; i < size; i++) {
            // Status 2 marks a finished match
            if (matches.get(i).getStatus() == 2)
                finishedMatches++;
        }

        return finishedMatches;
    }
}
