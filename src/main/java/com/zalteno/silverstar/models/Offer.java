/*
 * Offer as the offers and notifications answers carry it: the product it points to by product_id,
 * a name, des and image, three separate prices, a type, start and end kept as raw strings, and a
 * visible flag held as an int. There are only getters, so every value comes from the JSON key
 * matching the field's name, and nothing here parses the dates.
 */
package com.zalteno.silverstar.models;

public class Offer {
    private int offer_id;
    private int product_id;
    private String name;
    private String des;
    private String image;
    private double price;
    private double agent_price;
    private double client_price;
    private int type;
    private String start;
    private String end;
    private int visible;

    public int getOffer_id() {
        return offer_id;
    }

    public int getProduct_id() {
        return product_id;
    }

    public String getName() {
        return name;
    }

    public String getDes() {
        return des;
    }

    public String getImage() {
        return image;
    }

    public double getPrice() {
        return price;
    }

    public double getAgent_price() {
        return agent_price;
    }

    public double getClient_price() {
        return client_price;
    }

    public int getType() {
        return type;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public int getVisible() {
        return visible;
    }
}
