package com.mironor.quinielacaliente.data;

import com.google.gson.Gson;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UserStatsTest {

    /** Rule: the total adds the per-matchday scores, not the score field; no matchdays give 0. */
    @Test
    public void totalAddsMatchdayScores() {
        Gson gson = new Gson();
        assertEquals(10, gson.fromJson("{\"score\":\"1\",\"matchdays\":[{\"score\":3},{\"score\":5},{\"score\":2}]}",
                UserStats.class).getTotalScore());
        assertEquals(0, gson.fromJson(UserStats.DEFAULT_STATS, UserStats.class).getTotalScore());
    }
}
