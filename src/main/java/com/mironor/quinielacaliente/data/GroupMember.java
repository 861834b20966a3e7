package com.mironor.quinielacaliente.data;

import java.util.Comparator;

/**
 * One member of a group, as listed in the group details. The score is kept as text because it is
 * shown as is.
 */
public class GroupMember {

    private String userID;
    private String name;
    private String score;

    public String getUserID() {
        return userID;
    }

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }

    /**
     * Orders members by score, highest first. Scores are compared as numbers, so "10" comes before
     * "9"; a missing or non-numeric score counts as 0.
     */
    public static Comparator<GroupMember> getScoreComparator() {
        return new Comparator<GroupMember>() {
            @Override
            public int compare(GroupMember first, GroupMember second) {
                return Double.compare(toNumber(second.score), toNumber(first.score));
            }
        };
    }

    private static double toNumber(String score) {
        try {
            return score == null ? 0 : Double.parseDouble(score);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
