/*
 * Holds one vote answer. It is Serializable, so a list of them can travel in an Intent or Bundle
 * extra.
 */
package com.ralsalia.endusertest.model;

import java.io.Serializable;

/**
 * One answer of a quick vote, parsed from the pushed "options" array.
 */
public class Option implements Serializable {

    /**
     * An int, whereas Question keeps its id as a String.
     */
    private int id;

    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
