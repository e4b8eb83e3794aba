/*
 * Lists notifications with their text, an image and a title chosen from the notification type, and
 * routes each tap to one of two listeners. Type 1 notifications open their product through
 * OnProductListener, and every other type opens its offer through OnOfferListener. Both listeners
 * are set from outside and called without null checks, so each must be set before rows of its kind
 * can be tapped.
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
import com.zalteno.silverstar.listeners.OnOfferListener;
import com.zalteno.silverstar.listeners.OnProductListener;
import com.zalteno.silverstar.models.Notification;

public class NotificatonAdapter extends ListAdapter<Notification, NotificatonAdapter.NotificationHolder> {


    /**
     * Notifications match by notifiy_id, and their contents count as equal when the text is equal,
     * so a changed image or type alone does not rebind the row.
     */
    static DiffUtil.ItemCallback<Notification> diffCallback = new DiffUtil.ItemCallback<Notification>() {

        @Override
        public boolean areItemsTheSame( Notification oldItem, Notification newItem) {
            return oldItem.getNotifiy_id()==newItem.getNotifiy_id();
        }

        public boolean areContentsTheSame(  Notification oldItem,  Notification newItem) {
            return oldItem.getText().equals(newItem.getText());
        }
    };
/**
 * Receives taps on type 1 rows.
 */
OnProductListener onProductListener;
/**
 * Receives taps on rows of every type other than 1.
 */
OnOfferListener onOfferListener;

    public NotificatonAdapter() {
        super(diffCallback);
    }

    @NonNull
    @Override
    public NotificationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notificaton_item,parent,false);

        return new NotificationHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationHolder holder, int position) {

        Notification notification=getItem(position);
        holder.text.setText(notification.getText());
        // The image value is appended to a fixed base URL, and Glide scales it to fit.
        Glide.with(holder.itemView).load("http://catalog.example/KM/"+getItem(position).getImage()).fitCenter().into(holder.imageView);
       // A title is set only for types 1 and 3. Other types have none.
       if(notification.getType()==1)
       {
           holder.title.setText("تم إضافة المنتج ");
       }
       else  if(notification.getType()==3)
           holder.title.setText("تم إضافة عرض ");
       else
           holder.title.setText("");
       }

    public void setOnProductListener(OnProductListener onProductListener) {
        this.onProductListener = onProductListener;
    }

    public void setOnOfferListener(OnOfferListener onOfferListener) {
        this.onOfferListener = onOfferListener;
    }

    class NotificationHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView text;
        ImageView imageView;
    TextView title;
        public NotificationHolder(View view) {
            super(view);

            imageView=view.findViewById(R.id.iv);
             text=view.findViewById(R.id.text);
             title=view.findViewById(R.id.title);
             // The holder itself handles taps on the whole row.
             view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A row that is being removed or is not yet laid out has no position, so the tap is
            // dropped instead of reading the list at index -1.
            if(getAdapterPosition()==RecyclerView.NO_POSITION)
                return;
            // Any type other than 1, including type 3 and the untitled types, goes to the offer
            // listener with the notification's offer.
            if(getItem(getAdapterPosition()).getType()==1)
                onProductListener.onProductClick(getCurrentList().get(getAdapterPosition()).getProduct());
            else
                onOfferListener.onOfferClick(getCurrentList().get(getAdapterPosition()).getOffer());

               }
    }
}
