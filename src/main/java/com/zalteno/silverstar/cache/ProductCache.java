package com.zalteno.silverstar.cache;

import com.zalteno.silverstar.models.Product;

import java.util.List;

/**
 * The product list last fetched, with the time it was fetched.
 */
public class ProductCache {
    private long date;
    private List<Product> products;

    public void setDate(long date) {
        this.date = date;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }
}
