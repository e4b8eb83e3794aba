/*
 * One entry of the portfolio answer: its id, name and image string.
 */
package com.zalteno.silverstar.models;

public class Portfilio {
    private int id;
    private String name;
    private String image;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
