package com.mironor.quinielacaliente.data;

/**
 * One league offered by the server, as in AvailableLeagues.DEFAULT_LEAGUES. No screen reads it
 * yet.
 */
public class LeagueInfo {

    private int leagueID;
    private String seasonName;
    private String leagueName;
    private int currentMatchday;
}
