/*
 * Holds a list of leagues, with a fallback JSON text that lists one league.
 */
package com.mironor.quinielacaliente.data;

import java.util.ArrayList;

public class AvailableLeagues {

    public static final String DEFAULT_LEAGUES = "{\"leagues\":[" +
            "{\"leagueID\":11870," +
                "\"seasonName\":\"\"," +
                "\"leagueName\":\"MX\"," +
                "\"currentMatchday\":191}" +
        "]}";

    /**
     * Package-private, unlike the private fields of the other data classes; code outside the
     * package reaches it through the accessors.
     */
    ArrayList<LeagueInfo> leagues;

    public ArrayList<LeagueInfo> getLeagues() {
        return leagues;
    }

    public void setLeagues(ArrayList<LeagueInfo> leagues) {
        this.leagues = leagues;
    }
}
