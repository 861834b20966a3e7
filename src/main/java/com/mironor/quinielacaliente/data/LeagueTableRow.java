/*
 * Holds one team's line in a standings table: games, results, goals and points, plus league, team,
 * group and team name.
 */
package com.mironor.quinielacaliente.data;

public class LeagueTableRow {

    /**
     * These are stored values only. The accessors give the short fields full names, for example
     * getGoalsFavour reads GF. Nothing here derives GD from GF and GA, or P from the results.
     */
    private int D; // Draws
    private int GA; // Goals Against
    private int GD; // Goals Difference
    private int GF; // Goals Favoured
    private int L; // Loses
    private int P; // Points
    private int PG; // Played games
    private int W; // Wins
    private int leagueID;
    /**
     * This is the key that LeagueTable.getRowByTeamID and getPositionByTeamID compare against.
     */
    private int teamID;
    private String group;
    private String teamName;

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public int getDraws() {
        return D;
    }

    public void setDraws(int d) {
        D = d;
    }

    public int getGoalsAgainst() {
        return GA;
    }

    public void setGoalsAgainst(int GA) {
        this.GA = GA;
    }

    public int getGoalsDifference() {
        return GD;
    }

    public void setGoalsDifference(int GD) {
        this.GD = GD;
    }

    public int getGoalsFavour() {
        return GF;
    }

    public void setGoalsFavour(int GF) {
        this.GF = GF;
    }

    public int getLoses() {
        return L;
    }

    public void setLoses(int l) {
        L = l;
    }

    public int getPoints() {
        return P;
    }

    public void setPoints(int p) {
        P = p;
    }

    public int getPlayedGames() {
        return PG;
    }

    public void setPlayedGames(int PG) {
        this.PG = PG;
    }

    public int getWins() {
        return W;
    }

    public void setWins(int w) {
        W = w;
    }

    public int getLeagueID() {
        return leagueID;
    }

    public void setLeagueID(int leagueID) {
        this.leagueID = leagueID;
    }

    public int getTeamID() {
        return teamID;
    }

    public void setTeamID(int teamID) {
        this.teamID = teamID;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
