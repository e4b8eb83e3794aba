/*
 * Answer of signin, checkvpass and update_password: a numeric code and a User.
 */
package com.zalteno.silverstar.models;

public class SignInResponse {
    private int code;
    private User user;

    public int getCode() {
        return code;
    }

    public User getUser() {
        return user;
    }
}
