/*
 * Builds the Room database for carts once per process and returns the same instance to every
 * caller.
 */
package com.zalteno.silverstar.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.zalteno.silverstar.data.entities.Cart;

/**
 * The cart's file database, so the cart survives a restart.
 */
@Database(entities = {Cart.class}, version = 1, exportSchema = false)
public abstract class CartDatabase extends RoomDatabase {
    private static CartDatabase instance;

    public abstract CartDao cartDao();

    // synchronized stops two threads from building two instances. The application context is used
    // so the database does not hold on to an activity.
    public static synchronized CartDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), CartDatabase.class, "cart.db").build();
        }
        return instance;
    }
}
