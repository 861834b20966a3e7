package com.mironor.quinielacaliente.data;

import java.io.Serializable;

/**
 * A group's place in a group ranking. Serializable because it travels inside GroupRanking in
 * fragment arguments and alone as an Intent extra. Position and score are text, shown as is.
 */
public class GroupPosition implements Serializable {

    private String groupID;
    private String name;
    private String position;
    private String score;

    public String getGroupID() {
        return groupID;
    }

    public String getName() {
        return name;
    }

    public String getPosition() {
        return position;
    }

    public String getScore() {
        return score;
    }
}
