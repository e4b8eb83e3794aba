package com.zalteno.silverstar;

import androidx.lifecycle.MutableLiveData;

import com.zalteno.silverstar.cache.ProductCache;
import com.zalteno.silverstar.data.entities.Cart;
import com.zalteno.silverstar.models.Product;
import com.zalteno.silverstar.models.User;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide state: the signed-in user, the unread notification count, what a tapped notification
 * opens, and the stored cart rows.
 */
public class State {
    private static User currentUser;
    private static ProductCache productCache;
    public static int notifiy_counter = 0;
    public static MutableLiveData<Integer> notificationNumber = new MutableLiveData<>(0);
    public static Product openProduct;
    public static boolean openOffer = false;
    /**
     * Follows the cart table while CartRepository.getAllCarts is observed.
     */
    public static List<Cart> carts = new ArrayList<>();

    public static User getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(User user) {
        currentUser = user;
    }

    public static void setProductCache(ProductCache cache) {
        productCache = cache;
    }
}
