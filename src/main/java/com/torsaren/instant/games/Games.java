/*
 * Plain data holder for one game of a feed: each setter stores its value as given and the matching
 * getter returns it unchanged. ListAdapter reads all four fields to fill one row.
 */
package com.torsaren.instant.games;

import java.util.ArrayList;

/**
 * One game of a feed, as a row of ListAdapter shows it.
 */
public class Games {

    private String imagePath;
    private String name;
    private String description;
    /**
     * ListAdapter joins this list with ", " when a row is bound, so it must be set before then.
     */
    private ArrayList<String> categories;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<String> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<String> categories) {
        this.categories = categories;
    }
}
