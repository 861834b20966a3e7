package com.mironor.quinielacaliente.data;

import com.google.gson.Gson;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class GroupTableTest {

    /** Rule: a user's row gets the 1-based place of its row in the table's order; an absent user gives null. */
    @Test
    public void rowPositionFollowsTableOrder() {
        GroupTable table = new Gson().fromJson("{\"posTable\":[{\"username\":\"Beto\",\"score\":4},"
                + "{\"username\":\"Ana\",\"score\":2},{\"username\":\"Caro\",\"score\":2}]}", GroupTable.class);
        assertEquals(3, table.getRowByTeamUserName("Caro").getPosition());
        assertEquals(1, table.getRowByTeamUserName("Beto").getPosition());
        assertEquals(2, table.getRowByTeamUserName("Ana").getPosition());
        assertNull(table.getRowByTeamUserName("Dani"));
    }
}
