/*
 * Answer of both signup calls: a numeric code and a message text.
 */
package com.zalteno.silverstar.models;

public class SignUpResponse {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
