package com.mironor.quinielacaliente.data;

/**
 * A group the user belongs to or found by search. The id "Top" is not a server group: the app
 * builds it for the table of all users.
 */
public class Group {

    private String id;
    private String name;
    private boolean isPrivate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * True when joining the group asks for its password.
     */
    public boolean isPrivate() {
        return isPrivate;
    }
}
