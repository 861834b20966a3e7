/*
 * Holds a named ranking with two lists of group positions, one general and one for the user's
 * groups. Because it implements Serializable, GroupPosition must be serializable too for an
 * instance to be written out.
 */
package com.mironor.quinielacaliente.data;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupRanking implements Serializable {

    private String name;
    private ArrayList<GroupPosition> groups;
    private ArrayList<GroupPosition> userGroups;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<GroupPosition> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<GroupPosition> groups) {
        this.groups = groups;
    }

    public ArrayList<GroupPosition> getUserGroups() {
        return userGroups;
    }

    public void setUserGroups(ArrayList<GroupPosition> userGroups) {
        this.userGroups = userGroups;
    }
}
