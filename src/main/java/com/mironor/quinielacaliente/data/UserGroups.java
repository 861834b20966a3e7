package com.mironor.quinielacaliente.data;

import java.util.ArrayList;

public class UserGroups {

    private ArrayList<Group> groups;

    /**
     * Starts empty, so getGroups is non-null unless setGroups is given null. Gson keeps this list
     * when the "groups" key is absent.
     */
    public UserGroups() {
        groups = new ArrayList<>();
    }

    public ArrayList<Group> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<Group> groups) {
        this.groups = groups;
    }
}
