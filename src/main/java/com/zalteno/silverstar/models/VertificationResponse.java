/*
 * Holds a single int code, which has no setter and is read only through getCode.
 */
package com.zalteno.silverstar.models;

public class VertificationResponse {
    private int code;

    public int getCode() {
        return code;
    }
}
