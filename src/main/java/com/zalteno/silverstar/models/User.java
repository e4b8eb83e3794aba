/*
 * Account record that serves both ways: it is sent as the JSON body of the signup calls and read
 * back inside sign-in answers. Gson uses each field name as its JSON key, password included.
 */
package com.zalteno.silverstar.models;

public class User {
    private String id;
    private String name;
    private String password;
    private String address;
    private int is_verified;
    private int sms_verified;
    private int type;
    private String phone;
    private String created_at;

    /**
     * Fills every field except id. The id stays null until setId runs or Gson fills it from a
     * server answer.
     */
    public User(String name, String password, String address, int is_verified, int sms_verified, int type, String phone, String created_at) {
        this.name = name;
        this.password = password;
        this.address = address;
        this.is_verified = is_verified;
        this.sms_verified = sms_verified;
        this.type = type;
        this.phone = phone;
        this.created_at = created_at;
    }

    public String getId() {
        return id;
    }

    /**
     * Lets a locally built User take an id, which the constructor cannot set.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getAddress() {
        return address;
    }

    public int getIs_verified() {
        return is_verified;
    }

    public int getSms_verified() {
        return sms_verified;
    }

    public int getType() {
        return type;
    }

    public String getPhone() {
        return phone;
    }

    public String getCreated_at() {
        return created_at;
    }
}
