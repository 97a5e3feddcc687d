/*
 * Holds one picture-vote page as two strings, an id and the picture URL in des; unlike Option it
 * is not Serializable.
 */
package com.ralsalia.endusertest.model;

/**
 * One page of a picture vote, parsed from the pushed "questions" array; des is the picture URL.
 */
public class Question {

    private String id;

    private String des;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
