/*
 * Holds a category's id, name and photo behind getters only; this class never writes them.
 */
package com.zalteno.silverstar.models;

public class Category {
    private int cat_id;
    private String name;
    private String photo;

    public int getCat_id() {
        return cat_id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }
}
