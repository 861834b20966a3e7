/*
 * Holds a list of standings tables, with a fallback JSON text that holds none.
 */
package com.mironor.quinielacaliente.data;

import java.util.ArrayList;

public class LeagueTables {

    public static final String DEFAULT_LEAGUE_TABLES =
            "{\"posTables\":[]}";
    private ArrayList<LeagueTable> posTables;

    /**
     * Starts with an empty list, so getPosTables returns a list rather than null until
     * setPosTables is called.
     */
    public LeagueTables() {
        posTables = new ArrayList<>();
    }

    public ArrayList<LeagueTable> getPosTables() {
        return posTables;
    }

    public void setPosTables(ArrayList<LeagueTable> posTables) {
        this.posTables = posTables;
    }
}
