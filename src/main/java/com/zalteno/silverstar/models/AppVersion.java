/*
 * Holds a version number and a link behind getters, with no setters or constructor arguments.
 */
package com.zalteno.silverstar.models;

public class AppVersion {
    private int version;
    private String link;

    public int getVersion() {
        return version;
    }

    public String getLink() {
        return link;
    }
}
