/*
 * Room entity for one cart line. insertCart creates it with count 1, and updateCart saves later
 * changes to its price and count.
 */
package com.zalteno.silverstar.data.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One cart row: a product, the price it was added at, and how many.
 */
@Entity(tableName = "cart")
public class Cart {
    /**
     * The id stays 0 after construction, so Room assigns the next id on insert; update and delete
     * find the row by this id.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    /**
     * Room maps fields by name, so products_id is also the column name.
     */
    private int products_id;
    private double price;
    private String name;
    private int count;
    private String image;

    public Cart(int products_id, double price, String name, int count, String image) {
        this.products_id = products_id;
        this.price = price;
        this.name = name;
        this.count = count;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProducts_id() {
        return products_id;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getImage() {
        return image;
    }
}
