/*
 * Keeps an application-scoped CartRepository and its cart-list LiveData, which survive
 * configuration changes. The insert method unpacks a Cart into the repository's field-by-field
 * insertCart call and passes the listener through.
 */
package com.zalteno.silverstar.activities.ui.product;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.zalteno.silverstar.data.CartRepository;
import com.zalteno.silverstar.data.entities.Cart;
import com.zalteno.silverstar.listeners.DBResponse;

import java.util.List;

public class CartViewModel extends AndroidViewModel {

    public CartRepository cartRepository;
    public LiveData<List<Cart>> carts;

    public CartViewModel(Application application) {
        super(application);
        cartRepository = new CartRepository(application);
        carts = cartRepository.getAllCarts();
    }

    public void insert(Cart cart ,DBResponse dbResponse){
        // Only the id, price, name and image are passed to the repository.
        cartRepository.insertCart(cart.getProducts_id(), cart.getPrice(), cart.getName(), cart.getImage(), dbResponse);
    }

}
