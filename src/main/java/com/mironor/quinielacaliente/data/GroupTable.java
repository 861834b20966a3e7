/*
 * Holds a user's score and position plus a table of rows, with a fallback JSON text whose table is
 * empty.
 */
package com.mironor.quinielacaliente.data;

import java.util.ArrayList;

public class GroupTable {

    public static final String DEFAULT_USER_TABLE =
            "{\"posTable\":[]}";

    private int score, position;
    private ArrayList<GroupTableRow> posTable;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public ArrayList<GroupTableRow> getPosTable() {
        return posTable;
    }

    public void setPosTable(ArrayList<GroupTableRow> posTable) {
        this.posTable = posTable;
    }

    /**
     * Linear search that returns the first row whose username equals the argument. As a side
     * effect it stores the row's 1-based place in that row, so a match at index 2 gets position 3.
     * Returns null when no row matches.
     */
    public GroupTableRow getRowByTeamUserName(String username) {
        int size = posTable.size();
        for (int i = 0; i < size; i++) {
            GroupTableRow row = posTable.get(i);
            if (row.getUsername().equals(username)) {
                row.setPosition(i + 1);
                return row;
            }
        }
        return null;
    }
}
