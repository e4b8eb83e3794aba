package com.zalteno.silverstar;

public class Constants {
    public final static String domain = "http://shop.example/KM/api/";
    public final static String imagepath = "http://shop.example/KM/";
    public static String productname = "";
    public static String file = "";
}
