/*
 * Shows products in a RecyclerView through ListAdapter and reports taps to an OnProductListener.
 * Each bind reads the user's type from State to pick which price to show, prints that price as a
 * whole number, and has Glide load the image from a fixed base URL.
 */
package com.zalteno.silverstar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalteno.silverstar.R;
import com.zalteno.silverstar.State;
import com.zalteno.silverstar.listeners.OnProductListener;
import com.zalteno.silverstar.models.Product;

/**
 * Product rows. Users of type 2 see r_app_price and every other type w_app_price. A tap hands the
 * product to the listener.
 */
public class ProductsAdapter extends ListAdapter<Product, ProductsAdapter.ProductHolder> {

    /**
     * Products match by id and are rebound when the name or either price changes, so a change to a
     * price this user does not see still rebinds the row.
     */
    static DiffUtil.ItemCallback<Product> diffCallback = new DiffUtil.ItemCallback<Product>() {
        @Override
        public boolean areItemsTheSame(Product oldItem, Product newItem) {
            return oldItem.getProduct_id() == newItem.getProduct_id();
        }

        @Override
        public boolean areContentsTheSame(Product oldItem, Product newItem) {
            return oldItem.getName().equals(newItem.getName())
                    && oldItem.getW_app_price() == newItem.getW_app_price()
                    && oldItem.getR_app_price() == newItem.getR_app_price();
        }
    };
    /**
     * This is the context Glide loads through on every bind.
     */
    Context context;
    OnProductListener onProductListener;

    public ProductsAdapter(Context context) {
        super(diffCallback);
        this.context = context;
    }

    /**
     * Set this before the first tap, since the holder calls the listener without a check.
     */
    public void setOnProductListener(OnProductListener onProductListener) {
        this.onProductListener = onProductListener;
    }

    @NonNull
    @Override
    public ProductHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_item, parent, false);
        return new ProductHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductHolder holder, int position) {
        Product product = getItem(position);
        holder.name.setText(product.getName());
        // State must hold a user when rows bind. For example, a product with r_app_price 1200.5
        // and w_app_price 1000 shows 1200 to a type 2 user and 1000 to any other type.
        double price = State.getCurrentUser().getType() == 2 ? product.getR_app_price() : product.getW_app_price();
        holder.price.setText((int) price + " ل.س ");
        Glide.with(context).load("http://catalog.example/KM/" + product.getImage()).fitCenter().into(holder.image);
    }

    class ProductHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name, price;
        ImageView image;

        public ProductHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            price = view.findViewById(R.id.price);
            image = view.findViewById(R.id.image);
            // The whole row is the tap target.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so the listener gets the product that row shows
            // now, even after the list changed.
            onProductListener.onProductClick(getItem(getAdapterPosition()));
        }
    }
}
