/*
 * Holds a league's matchdays and the IDs of its current and in-progress matchdays, and looks
 * matchdays up by ID. Each lookup scans the matchdays in list order and compares IDs, and none of
 * them checks for a null list.
 */
package com.mironor.quinielacaliente.data;

import java.util.ArrayList;

public class League {
    /**
     * Returned by getMatchdayPositionByID when no matchday has the ID. It cannot clash with a list
     * index, because indexes are never negative.
     */
    public static final int ERROR = -1;

    /**
     * Fallback with no matchdays, so the lookups below return null or ERROR. inProgressMatchday is
     * given as the string "0" for an int field.
     */
    public static final String DEFAULT_LEAGUE = "{\"currentMatchday\":0," +
            "\"inProgressMatchday\":\"0\"," +
            "\"matchdays\":[]}";

    private int currentMatchday;
    private int inProgressMatchday;
    private ArrayList<Matchday> matchdays;


    public int getCurrentMatchdayID() {
        return currentMatchday;
    }

    public void setCurrentMatchdayID(int currentMatchday) {
        this.currentMatchday = currentMatchday;
    }

    public int getInProgressMatchday() {
        return inProgressMatchday;
    }

    public void setInProgressMatchday(int inProgressMatchday) {
        this.inProgressMatchday = inProgressMatchday;
    }

    public ArrayList<Matchday> getMatchdays() {
        return matchdays;
    }

    public void setMatchdays(ArrayList<Matchday> matchdays) {
        this.matchdays = matchdays;
    }

    public Matchday getCurrentMatchday() {
        int size = matchdays.size();
        for (int i = 0; i < size; i++) {
            if (matchdays.get(i).getID() == currentMatchday)
                return matchdays.get(i);
        }
        return null;
    }

    /**
     * There is no early exit: every entry with the same ID is replaced, and nothing changes when
     * none matches.
     */
    public void replaceMatchday(Matchday matchday) {
        int size = matchdays.size();
        for (int i = 0; i < size; i++) {
            if (matchdays.get(i).getID() == matchday.getID())
                matchdays.set(i, matchday);
        }
    }

    public int getMatchdayPositionByID(int matchdayID) {
        int i, size = matchdays.size();
        for (i = 0; i < size; i++) {
            if (matchdays.get(i).getID() == matchdayID)
                return i;
        }
        return ERROR;
    }

    public Matchday getMatchdayByID(int matchdayID) {
        int size = matchdays.size();
        for (int i = 0; i < size; i++) {
            if (matchdays.get(i).getID() == matchdayID)
                return matchdays.get(i);
        }
        return null;
    }

    /**
     * Adds up finished matches from the first matchday through the current one, inclusive, in list
     * order. For example, IDs 5, 6 and 7 with 9, 4 and 0 finished matches and currentMatchday 6
     * give 13. If no matchday has the current ID, every matchday is counted.
     */
    public int getFinishedMatches() {
        int finishedMatches = 0;

        for (Matchday matchday : matchdays) {
            finishedMatches += matchday.getFinishedMatches();
            if (matchday.getID() == currentMatchday) {
                break;
            }
        }

        return finishedMatches;
    }

}
