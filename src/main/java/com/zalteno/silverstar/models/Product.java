/*
 * Product as the products and category_products answers carry it, and as it appears nested in
 * notifications: a name, the des, image and file_des strings, and four prices. The id and the four
 * prices have setters, so code can change them on an object that was already parsed. The text
 * fields can only be filled from the JSON keys of the same names.
 */
package com.zalteno.silverstar.models;

public class Product {
    private int product_id;
    private String name;
    private String des;
    private String image;
    private String file_des;
    private double w_app_price;
    private double r_app_price;
    private double agent_sale;
    private double client_sale;

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public String getName() {
        return name;
    }

    public String getDes() {
        return des;
    }

    public String getImage() {
        return image;
    }

    public String getFile_des() {
        return file_des;
    }

    public double getW_app_price() {
        return w_app_price;
    }

    /**
     * The price setters overwrite one stored price in place. Nothing here ties any price to
     * another.
     */
    public void setW_app_price(double w_app_price) {
        this.w_app_price = w_app_price;
    }

    public double getR_app_price() {
        return r_app_price;
    }

    public void setR_app_price(double r_app_price) {
        this.r_app_price = r_app_price;
    }

    public double getAgent_sale() {
        return agent_sale;
    }

    public void setAgent_sale(double agent_sale) {
        this.agent_sale = agent_sale;
    }

    public double getClient_sale() {
        return client_sale;
    }

    public void setClient_sale(double client_sale) {
        this.client_sale = client_sale;
    }
}
