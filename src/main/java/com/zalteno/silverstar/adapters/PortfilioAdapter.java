/*
 * Shows portfolio items in a RecyclerView through ListAdapter. Each bind sets the name and has
 * Glide load the image from a fixed base URL joined with the item's image path.
 */
package com.zalteno.silverstar.adapters;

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
import com.zalteno.silverstar.models.Portfilio;

/**
 * Portfolio grid cells: the item's image and name.
 */
public class PortfilioAdapter extends ListAdapter<Portfilio, PortfilioAdapter.PortfilioHolder> {

    /**
     * Items match by id, and a matching item is rebound only when its name or image path changed.
     * Both getters must return non-null here, because equals is called on the old item's values.
     */
    static DiffUtil.ItemCallback<Portfilio> diffCallback = new DiffUtil.ItemCallback<Portfilio>() {
        @Override
        public boolean areItemsTheSame(Portfilio oldItem, Portfilio newItem) {
            return oldItem.getId() == newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(Portfilio oldItem, Portfilio newItem) {
            return oldItem.getName().equals(newItem.getName()) && oldItem.getImage().equals(newItem.getImage());
        }
    };

    public PortfilioAdapter() {
        super(diffCallback);
    }

    @NonNull
    @Override
    public PortfilioHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.portfilio_item, parent, false);
        return new PortfilioHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PortfilioHolder holder, int position) {
        Portfilio portfilio = getItem(position);
        holder.name.setText(portfilio.getName());
        // The image path is appended to the base URL as stored. fitCenter scales the whole image
        // to fit inside the view without cropping.
        Glide.with(holder.itemView).load("http://catalog.example/KM/" + portfilio.getImage()).fitCenter().into(holder.image);
    }

    /**
     * Caches the row's image and name views.
     */
    class PortfilioHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        public PortfilioHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            name = view.findViewById(R.id.name);
        }
    }
}
