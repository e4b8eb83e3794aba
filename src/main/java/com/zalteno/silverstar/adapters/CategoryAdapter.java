/*
 * Shows categories as cards, each with a name and an image loaded with Glide, and passes the
 * tapped Category to the OnClickListener given to setOnClickListener. A tap on a card's root view
 * goes through its holder to that listener.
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
import com.zalteno.silverstar.listeners.OnClickListener;
import com.zalteno.silverstar.models.Category;

public class CategoryAdapter extends ListAdapter<Category, CategoryAdapter.CategoryViewHolder> {


    /**
     * Categories match by cat_id, but their contents never count as equal, so each diff rebinds
     * every matched card.
     */
    static DiffUtil.ItemCallback<Category> diffCallback = new DiffUtil.ItemCallback<Category>() {

        @Override
        public boolean areItemsTheSame( Category oldItem, Category newItem) {
            return oldItem.getCat_id()==newItem.getCat_id();
        }

        public boolean areContentsTheSame(  Category oldItem,  Category newItem) {
            return false;
        }
    };
    /**
     * Must be set before any card is tapped, because onClick calls it without a null check.
     */
    OnClickListener onClickListener;
    private Context context;

    public void setOnClickListener(OnClickListener onClickListener)
    {
        this.onClickListener=onClickListener;
    }
    public CategoryAdapter() {
        super(diffCallback);
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_card,parent,false);

        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {

        holder.name.setText(getItem(position).getName());

        // The photo path is appended to a fixed base URL and scaled to fit the card's image.
        Glide.with(holder.itemView).load("http://catalog.example/KM/"+getItem(position).getPhoto()).fitCenter().into(holder.image);


    }



    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView image;
        private TextView name;

        public CategoryViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            image=view.findViewById(R.id.image);
            // The whole card is the tap target, not just the image or the name.
            view.setOnClickListener(this::onClick);
        }

        @Override
        public void onClick(View v) {
            // Reads the item at the holder's current adapter position, so the listener gets the
            // category shown when the tap happens.
            onClickListener.OnClick(getItem(getAdapterPosition()));
        }
    }

}
