/*
 * Checks matchday and pool rules on small leagues that Gson parses from JSON. LEAGUE is shared by
 * all three tests, and parse wraps Gson for any target type.
 */
package com.mironor.quinielacaliente.data;

import com.google.gson.Gson;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MatchdayRulesTest {

    /**
     * Matchday 1 has statuses 2 and 1, and matchday 2, the current one, has 0, 2 and 2.
     */
    private static final String LEAGUE = "{\"currentMatchday\":2,\"matchdays\":["
            + "{\"mdID\":1,\"matches\":[{\"mID\":101,\"status\":2},{\"mID\":102,\"status\":1}]},"
            + "{\"mdID\":2,\"matches\":[{\"mID\":201,\"status\":0},{\"mID\":202,\"status\":2},{\"mID\":203,\"status\":2}]}]}";

    private static <T> T parse(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    /** Rule: a pool is completed when every pick is made; pruning drops picks of started matches only. */
    @Test
    public void poolsCompletedAndPruned() {
        Matchday matchday = parse(LEAGUE, League.class).getMatchdays().get(1);
        MatchdayPool pool = parse("{\"pools\":[{\"mID\":201,\"prediction\":1},{\"mID\":202,\"prediction\":0},"
                + "{\"mID\":203,\"prediction\":2},{\"mID\":999,\"prediction\":3}]}", MatchdayPool.class);
        assertFalse(pool.arePoolsCompleted());
        // Pruning against matchday 2 drops 202 and 203, whose status is 2. It keeps 201, with
        // status 0, and 999, which has no match in that matchday, in their original order.
        pool.removeUnnecessaryPools(matchday);
        assertEquals(2, pool.getPools().size());
        assertEquals(201, pool.getPools().get(0).getmID());
        assertEquals(999, pool.getPools().get(1).getmID());
        assertTrue(pool.arePoolsCompleted());
        assertTrue(parse(MatchdayPool.DEFAULT_MATCHDAY_POOLS, MatchdayPool.class).arePoolsCompleted());
    }

    /** Rule: only status 2 counts as a finished match. */
    @Test
    public void finishedMatchesCounted() {
        League league = parse(LEAGUE, League.class);
        // Matchday 1 has one status-2 match, so the count is 1; matchday 2 has two, so 2; an empty
        // match list gives 0.
        assertEquals(1, league.getMatchdays().get(0).getFinishedMatches());
        assertEquals(2, league.getMatchdays().get(1).getFinishedMatches());
        assertEquals(0, parse("{\"matches\":[]}", Matchday.class).getFinishedMatches());
    }

    /** Rule: the current matchday is the one with the league's current id, else none. */
    @Test
    public void currentMatchdayFound() {
        assertEquals(2, parse(LEAGUE, League.class).getCurrentMatchday().getID());
        // Setting the current id to 9, which no matchday has, yields null, as DEFAULT_LEAGUE does.
        assertNull(parse(LEAGUE.replace("\"currentMatchday\":2", "\"currentMatchday\":9"), League.class)
                .getCurrentMatchday());
        assertNull(parse(League.DEFAULT_LEAGUE, League.class).getCurrentMatchday());
    }
}
