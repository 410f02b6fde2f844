package com.ixdemex.domain;

import java.io.Serializable;

/**
 * One like of a shop or goods: the like's id (also the liker's head picture name) and the liker.
 */
public class LaudInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String userId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
