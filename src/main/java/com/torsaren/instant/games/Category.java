package com.torsaren.instant.games;

import java.io.Serializable;

/**
 * One tab of the pager: its title and the address of its game feed.
 */
public class Category implements Serializable {

    /**
     * Both fields are null until their setters run; nothing here checks them.
     */
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
