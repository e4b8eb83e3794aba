package com.zalteno.silverstar.models;

import com.zalteno.silverstar.data.entities.Cart;

import java.util.List;

/**
 * The body of an order: the cart rows, who orders and the total.
 */
public class OrderSent {
    private List<Cart> carts;
    private int user_id;
    private String phone;
    private double total;

    public OrderSent(List<Cart> carts, int user_id, String phone, double total) {
        this.carts = carts;
        this.user_id = user_id;
        this.phone = phone;
        this.total = total;
    }
}
