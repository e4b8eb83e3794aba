/*
 * Shows the saved Cart entities as rows and lets the user delete an entry or change its count.
 * Each bind wires the row's buttons. Delete hands the bound Cart to CartRepository.deleteCart.
 * Plus and minus change the count in the row and on the matching Cart object in the current list,
 * recompute the total over every entry and write it into the static totalprice view of the class
 * com.zalteno.silverstar.Cart. They then save the changed entry through CartRepository.updateCart.
 * Each click starts from the count shown in the row, so that text must stay in step with the
 * entity.
 */
package com.zalteno.silverstar.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalteno.silverstar.R;
import com.zalteno.silverstar.data.CartRepository;
import com.zalteno.silverstar.data.entities.Cart;
import com.zalteno.silverstar.listeners.DBResponse;

import java.util.List;

public class CartAdapter extends ListAdapter<Cart, CartAdapter.CartViewHolder> {


    /**
     * Rows match by entity id, and their contents count as unchanged whenever the price is equal,
     * so a new list in which only the count or name differs does not rebind that row.
     */
    static DiffUtil.ItemCallback<Cart> diffCallback = new DiffUtil.ItemCallback<Cart>() {

        @Override
        public boolean areItemsTheSame( Cart oldItem, Cart newItem) {
            return oldItem.getId()==newItem.getId();
        }

        public boolean areContentsTheSame(  Cart oldItem,  Cart newItem) {
            return oldItem.getPrice()==newItem.getPrice();
        }
    };
    private Context context;

    public CartAdapter() {
        super(diffCallback);
    }

    @NonNull
    @Override
    public CartViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_item,parent,false);

        return new CartViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CartViewHolder holder, int position) {
        // The delete click later removes this Cart object, the one captured at bind time.
        Cart cart =getItem(position);
        holder.name.setText(getItem(position).getName());
        // The price is truncated to a whole number before the suffix is added, so 1250.75 shows as
        // 1250.
        holder. price.setText((int)getItem(position).getPrice()+" ل.س ");
        holder. count.setText(String.valueOf(getItem(position).getCount()));

        // The stored image value is appended to a fixed base URL, and Glide scales the result to
        // fit the ImageView.
        Glide.with(holder.itemView).load("http://catalog.example/KM/"+getItem(position).getImage()).fitCenter().into(holder.image);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both callbacks are empty, so nothing here removes the row; it changes only when
                // a new list reaches the adapter.
                new CartRepository(holder.itemView.getContext()).deleteCart(cart, new DBResponse() {
                    @Override
                    public void onSuccess(String msg) {

                    }

                    @Override
                    public void onError(String msg) {

                    }
                });
            }
        });
        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next count comes from the row's text, not from the entity: a row showing 3
                // becomes 4.
                int count=Integer.parseInt(holder.count.getText().toString())+1;
                holder.count.setText(String.valueOf(count));
                List<Cart>carts=getCurrentList();
                // getCurrentList hands back the adapter's list, so this changes the same Cart
                // object the row is bound to, and the loop below already sees the new count.
                carts.get(holder.getAdapterPosition()).setCount(count);
                int price=0;
                for (int i=0;i<carts.size();i++)
                {
                    Log.d("values", String.valueOf(carts.get(i).getProducts_id()));
                    // The total is the sum of price times count over every entry: prices 100 and
                    // 50 with counts 4 and 1 give 450.
                    price+=(carts.get(i).getPrice()*carts.get(i).getCount());

                }
              getCurrentList().get(holder.getAdapterPosition()).setCount(count);



                  // totalprice is a static view on another class, so that screen must have set it
                  // before any click here.
                  com.zalteno.silverstar.Cart.totalprice.setText(String.valueOf(price)+" ل.س ");
                // Saves the entry whose count just changed; the callbacks only log the outcome.
                new CartRepository(holder.    itemView.getContext()).updateCart(getCurrentList().get(holder.getAdapterPosition()), new DBResponse() {
                  @Override
                  public void onSuccess(String msg) {
                      Log.d("updatw", "succ: ");
                  }

                  @Override
                  public void onError(String msg) {
                      Log.d("updatw", "failure: ");
                  }
              }
              );
            }


        });
        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count=Integer.parseInt(holder.count.getText().toString());
                // A count of 1 is left as it is, so the minus button never takes an entry below 1.
                if (count>1) {
                     count =count-1;
                    List<Cart>carts=getCurrentList();
                    carts.get(holder.getAdapterPosition()).setCount(count);
                    holder.count.setText(String.valueOf(count));

                    int price=0;
                    for (int i=0;i<carts.size();i++)
                    {

                        Log.d("values", String.valueOf(carts.get(i).getProducts_id()));
                        price+=(carts.get(i).getPrice()*carts.get(i).getCount());

                    }
                    getCurrentList().get(holder.getAdapterPosition()).setCount(count);


                    // The line after updateCart replaces this text with the suffixed total, and
                    // that is the text the view keeps.
                    com.zalteno.silverstar.Cart.totalprice.setText(String.valueOf(price));

                    new CartRepository(holder.  itemView.getContext()).updateCart(carts.get(holder.getAdapterPosition()), new DBResponse() {
                        @Override
                        public void onSuccess(String msg) {
                        }

                        @Override
                        public void onError(String msg) {
                        }
                    });

                    com.zalteno.silverstar.Cart.totalprice.setText(String.valueOf(price)+" ل.س ");

                }
            }
        });

    }



    /**
     * Holds the row's views. They are looked up once when the row is created, so each bind can
     * reuse them.
     */
    class CartViewHolder extends RecyclerView.ViewHolder {

        private Button delete;
    private ImageView image;
        private TextView name, price, count;
        private ImageButton add, minus;

        public CartViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            price = view.findViewById(R.id.price);
            add = view.findViewById(R.id.add);
            minus = view.findViewById(R.id.minus);
            count = view.findViewById(R.id.count);
            delete = view.findViewById(R.id.delete);
            image=view.findViewById(R.id.image);
        }
    }

}
