/*
 * Holds the API base address and image host, plus two shared mutable strings.
 */
package com.zalteno.silverstar;

public class Constants {
    public final static String domain = "https://shop.example/KM/api/";
    public final static String imagepath = "http://shop.example/KM/";
    public static String productname = "";
    public static String file = "";
}
