/*
 * Holds one named standings table of rows, with lookups of a team's row and of its place.
 */
package com.mironor.quinielacaliente.data;

import java.util.ArrayList;

public class LeagueTable {

    public static final String DEFAULT_LEAGUE_TABLE = "{\"name\":\"\",\"posTable\":[]}";

    private String name;
    private ArrayList<LeagueTableRow> posTable;

    /**
     * Starts with an empty list, so the lookups work before any rows are set.
     */
    public LeagueTable() {
        posTable = new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<LeagueTableRow> getTableRows() {
        return posTable;
    }

    public void setTableRows(ArrayList<LeagueTableRow> tableRows) {
        this.posTable = tableRows;
    }

    public LeagueTableRow getRowByTeamID(int teamID) {
        for (LeagueTableRow row : posTable) {
            if (row.getTeamID() == teamID)
                return row;
        }
        return null;
    }

    /**
     * Returns the 1-based place in list order, or 0 when the team is absent. For example, the team
     * in the third row gets 3.
     */
    public int getPositionByTeamID(int teamID) {
        int size = posTable.size();
        for (int i = 0; i < size; i++) {
            if (posTable.get(i).getTeamID() == teamID)
                return i + 1;
        }

        return 0;
    }

}
