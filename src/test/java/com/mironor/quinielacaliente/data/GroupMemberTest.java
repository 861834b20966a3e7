/*
 * Parses five members from JSON with Gson, sorts them with GroupMember's score comparator and
 * checks the resulting order of names.
 */
package com.mironor.quinielacaliente.data;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class GroupMemberTest {

    /** Rule: members sort by score highest first, as numbers ("10" above "9"); a missing or non-numeric score counts as 0. */
    @Test
    public void scoreOrderIsNumericHighestFirst() {
        // Scores arrive as strings: a is 9, b has none, c is 10, d is x and e is 2. This gives c,
        // a, e first; b and d both count as 0, and the stable Collections.sort keeps them in input
        // order.
        List<GroupMember> members = new ArrayList<>(Arrays.asList(new Gson().fromJson("[{\"name\":\"a\",\"score\":\"9\"},"
                + "{\"name\":\"b\"},{\"name\":\"c\",\"score\":\"10\"},{\"name\":\"d\",\"score\":\"x\"},"
                + "{\"name\":\"e\",\"score\":\"2\"}]", GroupMember[].class)));
        Collections.sort(members, GroupMember.getScoreComparator());
        List<String> names = new ArrayList<>();
        for (GroupMember member : members) {
            names.add(member.getName());
        }
        assertEquals(Arrays.asList("c", "a", "e", "b", "d"), names);
    }
}
