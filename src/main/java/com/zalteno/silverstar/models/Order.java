/*
 * One past order from the orders answer: its id, its creation time as a raw string, and its total.
 */
package com.zalteno.silverstar.models;

public class Order {
    private int order_id;
    private String created_at;
    private double total;

    public int getOrder_id() {
        return order_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public double getTotal() {
        return total;
    }
}
