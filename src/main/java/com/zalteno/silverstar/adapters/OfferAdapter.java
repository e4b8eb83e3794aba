/*
 * Binds offers into rows that show a name, a description, a price, the time left, an image, an
 * add-to-cart button and a share button. Type 4 offers have no end date and show the client price
 * when the current user's type is 2, and the agent price otherwise. Other offers with an end date
 * show their plain price and the days left; once ended, they hide the add button. Adding inserts
 * the offer's product through CartRepository unless checkifexist finds it already in State.carts,
 * in which case the button is disabled. Each bound row also observes the cart LiveData through
 * getCart, so binds must happen while the fragment's view exists.
 */
package com.zalteno.silverstar.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalteno.silverstar.R;
import com.zalteno.silverstar.State;
import com.zalteno.silverstar.data.CartRepository;
import com.zalteno.silverstar.data.entities.Cart;
import com.zalteno.silverstar.listeners.DBResponse;
import com.zalteno.silverstar.models.Offer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OfferAdapter extends ListAdapter<Offer, OfferAdapter.OfferHolder> {


    /**
     * Offers match by offer_id. Contents compare the price, description, name, image and the extra
     * price the current user sees, so State must hold a current user whenever a diff runs.
     */
    static DiffUtil.ItemCallback<Offer> diffCallback = new DiffUtil.ItemCallback<Offer>() {

        @Override
        public boolean areItemsTheSame( Offer oldItem, Offer newItem) {
            return oldItem.getOffer_id()==newItem.getOffer_id();
        }

        public boolean areContentsTheSame(  Offer oldItem,  Offer newItem)
        {
          if( State.getCurrentUser().getType()==2)
          {
              return (oldItem.getClient_price() == newItem.getClient_price()) && oldItem.getPrice() == newItem.getPrice() &&
                      oldItem.getDes().equals(newItem.getDes()) &&
                      oldItem.getName().equals(newItem.getName()) &&
                      oldItem.getImage().equals(newItem.getImage());

          }
          else
          {
              return (oldItem.getAgent_price() == newItem.getAgent_price()) && oldItem.getPrice() == newItem.getPrice() &&
                      oldItem.getDes().equals(newItem.getDes()) &&
                      oldItem.getName().equals(newItem.getName()) &&
                      oldItem.getImage().equals(newItem.getImage());

          }
        }
    };

    /**
     * Shared by every row and overwritten on each type 4 bind. It holds a whole number, because
     * the chosen price is truncated before it is stored.
     */
    double price = 0.0;
    /**
     * Starts as the fragment's context and is replaced by the RecyclerView's context in each
     * onCreateViewHolder; the share buttons start their chooser from it.
     */
    Context context;
    /**
     * One repository serves both the inserts and the cart observation for all rows.
     */
    CartRepository cartRepository;
    Fragment fragment;

    /**
     * The fragment's view is the lifecycle owner for the cart observers in getCart. The repository is
     * built from its context.
     */
    public OfferAdapter(Fragment fragment) {
        super(diffCallback);
        this.fragment = fragment;
        this.context=fragment.getContext();
         cartRepository=new CartRepository(context);
    }

    @NonNull
    @Override
    public OfferHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    this.context=parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_item,parent,false);

        return new OfferHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OfferHolder holder, int position) {

        Offer offer=getItem(position);
      // Locale.US makes the pattern's digits parse the same way whatever the device locale.
      SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        // Type 4 skips the date handling entirely and is bound in the else branch below.
        if(offer.getType()!=4)
        {
            if(offer.getEnd()!=null)
            {
                try {
                   // A string that does not match the pattern throws here; the catch below prints
                   // the trace, and binding stops for this row.
                   Date d2 =simpleDateFormat.parse(offer.getEnd());
              Date currentDate= Calendar.getInstance().getTime();
              // With no parsed date the difference is 0, which the next line turns into 1 day.
              long diff=d2!=null? d2.getTime()-currentDate.getTime():0;
              // days left until the end date, today included
              int days= (int) (((diff/1000)/60/60/24)+1);
              // The end date parses to its midnight, and division truncates toward zero. At noon
              // with the end two days ahead, 1.5 days gives 1+1 = 2. With the end today, -0.5
              // gives 0+1 = 1. With the end yesterday, -1.5 gives -1+1 = 0: the offer has ended,
              // and the else branch shows it so, with no add button.
              if(days>0)
              {
                  holder.add.setVisibility(View.VISIBLE);
                  holder.name.setText(offer.getName());
                  holder.des.setText(offer.getDes());
                  // The plain offer price is truncated for display, so 2999.9 shows as 2999.
                  holder.price.setText((int) (offer.getPrice()) +" ل.س ");
                  // Every bind registers the row's observer on the cart list, tied to the fragment
                  // view's lifecycle.
                  getCart(offer.getProduct_id(), holder.add);
                  holder.share.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                          sharingIntent.setType("text/plain");
                          // The shared text is a link built from the offer id alone.
                          String shareBody = "https://catalog.example/offer_share.php?id="+offer.getOffer_id();
                          sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sharing URL");
                          sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                          // Wraps the send intent in a chooser so the user picks the app, and
                          // starts it from the context field.
                          context.startActivity(Intent.createChooser(sharingIntent, "Share product"));
                      }
                  });
                  Glide.with(holder.itemView).load("http://catalog.example/KM/"+getItem(position).getImage()).fitCenter().into(holder.imageView);
                  // The count of days left is shown followed by a fixed suffix, so 2 days left
                  // shows the number 2.
                  holder.dur.setText(String.valueOf(days)+ " يوم ");

                  holder.add.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          // checkifexist scans State.carts, which is a list separate from the
                          // observed LiveData. When the product is already there, it disables the
                          // button and nothing is inserted.
                          if(!checkifexist(offer.getProduct_id(),holder.add))
                          {
                              // Offers other than type 4 go into the cart at their plain price.
                              // Both callbacks are empty, so the outcome of the insert is not
                              // reported here.
                              cartRepository.insertCart(offer.getProduct_id(),offer.getPrice(), offer.getName(), offer.getImage(),

                                      new DBResponse() {
                                          @Override
                                          public void onSuccess(String msg) {

                                          }

                                          @Override
                                          public void onError(String msg) {

                                          }
                                      });

                          }
                      }
                  });
              }
              else
              {
                  holder.name.setText(offer.getName());
                  holder.des.setText(offer.getDes());
                  holder.price.setText((int) (offer.getPrice()) +" ل.س ");
                  getCart(offer.getProduct_id(), holder.add);
                  Glide.with(holder.itemView).load("http://catalog.example/KM/"+getItem(position).getImage()).fitCenter().into(holder.imageView);
                  holder.dur.setText("انتهى العرض ");
                  // An ended offer still binds its text, image, share button and cart observer;
                  // only the add button is hidden.
                  holder.add.setVisibility(View.GONE);

                  holder.add.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          if(!checkifexist(offer.getProduct_id(),holder.add))
                          {
                              cartRepository.insertCart(offer.getProduct_id(),offer.getPrice(), offer.getName(), offer.getImage(),

                                      new DBResponse() {
                                          @Override
                                          public void onSuccess(String msg) {

                                          }

                                          @Override
                                          public void onError(String msg) {

                                          }
                                      });

                          }
                      }
                  });
                  holder.share.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                          sharingIntent.setType("text/plain");
                          String shareBody = "https://catalog.example/offer_share.php?id="+offer.getOffer_id();
                          sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sharing URL");
                          sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                          context.startActivity(Intent.createChooser(sharingIntent, "Share product"));
                      }
                  });
              }
            }  catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    else {
        holder.add.setVisibility(View.VISIBLE);
        holder.name.setText(offer.getName());
        holder.des.setText(offer.getDes());
        // User type 2 sees the client price, and any other type sees the agent price.
        if(State.getCurrentUser().getType()==2)
        {
             // The cast drops the fraction, so 149.5 is stored as 149.0 in this double field.
             price= (int) (offer.getClient_price());

        }
        else
        {
             price= (int) (offer.getAgent_price());

        }

        holder.price.setText((int) (price)+" ل.س ");

        getCart(offer.getProduct_id(), holder.add);
        Glide.with(holder.itemView).load("http://catalog.example/KM/"+getItem(position).getImage()).fitCenter().into(holder.imageView);
        holder.dur.setText("غير محدد ");

        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkifexist(offer.getProduct_id(),holder.add))
                {
                    // The price is worked out again at click time from the current user, not read
                    // from the shared field, which a later bind may have changed.
                    double price=0;
                    if(State.getCurrentUser().getType()==2)
                    {
                         price= (int) (offer.getClient_price());

                    }
                    else
                    {
                         price= (int) (offer.getAgent_price());

                    }
                    // Type 4 offers go into the cart at the truncated price for this user's type.
                    cartRepository.insertCart(offer.getProduct_id(),price, offer.getName(), offer.getImage(),

                            new DBResponse() {
                                @Override
                                public void onSuccess(String msg) {

                                }

                                @Override
                                public void onError(String msg) {

                                }
                            });

                }
            }
        });
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://catalog.example/offer_share.php?id="+offer.getOffer_id();
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sharing URL");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                context.startActivity(Intent.createChooser(sharingIntent, "Share product"));
            }
        });
    }



}


    /**
     * Runs each time the cart list changes. Both outcomes leave the button enabled. Only
     * checkifexist disables it. A row keeps one observer: the one of its previous offer is removed.
     */
    @SuppressWarnings("unchecked")
    private void getCart(int product_id, ImageButton add) {
        // The button's tag is where the row keeps its LiveData between binds, and the cast relies
        // on nothing else being stored there.
        if (add.getTag() != null)
            ((LiveData<List<Cart>>) add.getTag()).removeObservers(fragment.getViewLifecycleOwner());
        LiveData<List<Cart>> carts = cartRepository.getAllCarts();
        add.setTag(carts);
        // fragment.getViewLifecycleOwner throws when the fragment has no view, so this may run
        // only while that view exists; the observer stops when the view is destroyed.
        carts.observe(fragment.getViewLifecycleOwner(), new Observer<List<Cart>>() {
            @Override
            public void onChanged(List<Cart> carts) {
                // Records whether any cart entry carries this product id; it decides only which
                // enable call runs.
                boolean flag=false;
                for (int i=0;i<carts.size();i++)
                {
                    if( carts.get(i).getProducts_id()==product_id)
                    {
                        add.setEnabled(true);
                        flag=true;
                    }

                }
                if(!flag)
                {

                    add.setEnabled(true);
                }
            }
        });
    }

    /**
     * dur is the view with id offerdate, which shows the days left, the ended text or the undated
     * text.
     */
    class OfferHolder extends RecyclerView.ViewHolder {

        TextView name,des,price,dur;
        ImageButton add,share;

        ImageView imageView;

        public OfferHolder(View itemView) {
            super(itemView);
            des=itemView.findViewById(R.id.des);
            name=itemView.findViewById(R.id.name);
            price=itemView.findViewById(R.id.price);
            dur=itemView.findViewById(R.id.offerdate);
            imageView=itemView.findViewById(R.id.image);
            add=itemView.findViewById(R.id.add);
            share=itemView.findViewById(R.id.share);
        }
    }
    /**
     * Scans State.carts in order and stops at the first entry with this product id. If it finds
     * one, it disables the button and returns true. Otherwise, an empty list included, it enables
     * the button and returns false. With State.carts holding product 7, a click on an offer for
     * product 7 greys the button and inserts nothing.
     */
    private boolean checkifexist(int product_id,ImageButton imageButton)
    {
        for(int i=0;i<State.carts.size();i++)
        {
            if(State.carts.get(i).getProducts_id()==product_id)
            {
                imageButton.setEnabled(false);
                return true;
            }
                }
        imageButton.setEnabled(true);
        return false;
    }

}
