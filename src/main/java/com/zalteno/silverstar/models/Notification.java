/*
 * Notification as Gson parses it from the server's notifications list: an id, text, image and
 * type, with a nested Product and Offer. It has only getters, so each field comes from the JSON
 * key of the same name.
 */
package com.zalteno.silverstar.models;

public class Notification {
    private int notifiy_id;
    private String text;
    private String image;
    private int type;
    private Product product;
    private Offer offer;

    public int getNotifiy_id() {
        return notifiy_id;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public int getType() {
        return type;
    }

    public Product getProduct() {
        return product;
    }

    public Offer getOffer() {
        return offer;
    }
}
