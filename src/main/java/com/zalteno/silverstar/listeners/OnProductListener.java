/*
 * ProductsAdapter calls this with the product in the tapped row.
 */
package com.zalteno.silverstar.listeners;

import com.zalteno.silverstar.models.Product;

public interface OnProductListener {
    void onProductClick(Product product);
}
