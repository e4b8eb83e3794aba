/*
 * Holds contact details as twelve string fields with getters only: an address, three phone
 * numbers, four messaging and social accounts, an email, a website, and about and policy texts.
 * Nothing in this class assigns them, so each stays null unless it is set from outside.
 */
package com.zalteno.silverstar.models;

public class Contact {
    private String address;
    private String mobile;
    private String phone;
    private String phone2;
    private String whatsapp;
    private String telegram;
    private String instagram;
    private String facebook;
    private String email;
    private String website;
    private String about;
    private String policy;

    public String getAddress() {
        return address;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhone2() {
        return phone2;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    public String getTelegram() {
        return telegram;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

    public String getAbout() {
        return about;
    }

    public String getPolicy() {
        return policy;
    }
}
