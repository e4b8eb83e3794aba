/*
 * Room generates the cart table's queries from these declarations.
 */
package com.zalteno.silverstar.data;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.zalteno.silverstar.data.entities.Cart;

import java.util.List;

@Dao
public interface CartDao {
    /**
     * While observed, Room runs this query again and emits a new list each time the cart table
     * changes.
     */
    @Query("SELECT * FROM cart")
    LiveData<List<Cart>> getAll();

    @Insert
    void insert(Cart cart);

    @Update
    void update(Cart cart);

    @Delete
    void delete(Cart cart);

    @Query("DELETE FROM cart")
    void deleteAll();
}
