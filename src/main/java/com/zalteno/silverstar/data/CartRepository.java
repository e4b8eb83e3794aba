/*
 * Wraps CartDao for the rest of the app. Reads come back as LiveData that also updates
 * State.carts. Each write is queued on one background thread shared by all repositories, then
 * reports success or the exception's message to a DBResponse on the main thread.
 */
package com.zalteno.silverstar.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.zalteno.silverstar.State;
import com.zalteno.silverstar.data.entities.Cart;
import com.zalteno.silverstar.listeners.DBResponse;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads and writes the cart table. Writes run off the main thread and report back on it.
 */
public class CartRepository {
    /**
     * Because it is static and single-threaded, writes from any instance run one at a time, in the
     * order they were queued.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final CartDao cartDao;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CartRepository(Context context) {
        cartDao = CartDatabase.getInstance(context).cartDao();
    }

    /**
     * Follows the table; each new list is also kept in State.carts.
     */
    public LiveData<List<Cart>> getAllCarts() {
        return Transformations.map(cartDao.getAll(), carts -> {
            State.carts = carts;
            return carts;
        });
    }

    public void insertCart(int productId, double price, String name, String image, DBResponse dbResponse) {
        // Rows added here start with count 1. Their id is left at 0, so Room generates it.
        run(() -> cartDao.insert(new Cart(productId, price, name, 1, image)), dbResponse);
    }

    public void updateCart(Cart cart, DBResponse dbResponse) {
        run(() -> cartDao.update(cart), dbResponse);
    }

    public void deleteCart(Cart cart, DBResponse dbResponse) {
        run(() -> cartDao.delete(cart), dbResponse);
    }

    public void deleteAll(DBResponse dbResponse) {
        run(cartDao::deleteAll, dbResponse);
    }

    /**
     * Only RuntimeExceptions are caught; Room reports SQLite failures as these.
     */
    private void run(Runnable write, DBResponse dbResponse) {
        executor.execute(() -> {
            try {
                write.run();
                handler.post(() -> dbResponse.onSuccess("done"));
            } catch (RuntimeException e) {
                handler.post(() -> dbResponse.onError(e.getMessage()));
            }
        });
    }
}
