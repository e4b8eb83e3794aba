/*
 * Holds two int values, exist and phone_vertification, with getters and no setters.
 */
package com.zalteno.silverstar.models;

public class Config {
    private int exist;
    private int phone_vertification;

    public int getExist() {
        return exist;
    }

    public int getPhone_vertification() {
        return phone_vertification;
    }
}
