/*
 * Shows the signed-in user's notifications in a list and turns taps on them into navigation.
 * Building the view hides the activity toolbar and HomeActivity.view, resets the stored unread
 * count to zero and starts one asynchronous request. The list gets its adapter only when a
 * response with a body arrives. A product tap opens a ProductView filled from that product, and an
 * offer tap opens the offers screen. Both replace the fragment in nav_host_fragment and add the
 * step to the back stack.
 */
package com.zalteno.silverstar.activities.ui.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalteno.silverstar.R;
import com.zalteno.silverstar.State;
import com.zalteno.silverstar.activities.HomeActivity;
import com.zalteno.silverstar.activities.ui.offers.OffersFragment;
import com.zalteno.silverstar.activities.ui.product.ProductView;
import com.zalteno.silverstar.adapters.NotificatonAdapter;
import com.zalteno.silverstar.listeners.OnOfferListener;
import com.zalteno.silverstar.listeners.OnProductListener;
import com.zalteno.silverstar.models.Offer;
import com.zalteno.silverstar.models.Product;
import com.zalteno.silverstar.network.Api;
import com.zalteno.silverstar.network.ApiClient;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsFragments extends Fragment implements OnProductListener , OnOfferListener {
    RecyclerView res;
    RecyclerView.LayoutManager layoutManager;
    NotificatonAdapter notificatonAdapter;
    TextView empty;
    Context context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for the preferences write and the error toast, which need a context even inside the
        // network callback.
        this.context=context;
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragments_notifications,container,false);
        // The inflated view is not yet attached (attachToRoot is false), so this only clears
        // whatever the container held before.
        if (container != null) {
            container.removeAllViews();
        }
        empty=view.findViewById(R.id.empty);
        res=view.findViewById(R.id.res);
        layoutManager=new LinearLayoutManager(getActivity());
        res.setLayoutManager(layoutManager);
        Toolbar toolbar=getActivity().findViewById(R.id.toolbar);

        toolbar.setVisibility(View.GONE);
        notificatonAdapter=new NotificatonAdapter();
        notificatonAdapter.setOnProductListener(this);
        // A method reference to this fragment's own onOfferClick, so it behaves the same as
        // passing this.
        notificatonAdapter.setOnOfferListener(this::onOfferClick);
        HomeActivity.view.setVisibility(View.GONE);

        // Opening this screen counts as reading the notifications. The "counter" value in the
        // "count" preferences goes to 0 and the shared LiveData gets 0, which the offers screen's
        // observer turns into a hidden badge.
        SharedPreferences sharedPreferences=context.getSharedPreferences("count",Context.MODE_PRIVATE);
        SharedPreferences.Editor  editor=sharedPreferences.edit();
        editor.putInt("counter",0);
        editor.apply();
        State.notificationNumber.postValue(0);




        getNotifications();



        return view;
    }

    private void getNotifications() {
        Api api=  ApiClient.getApiClient(). create(Api.class);

         // The request is keyed by the current user's type and creation time, and Retrofit
         // delivers the result to onResponse or onFailure on the main thread.
         api.getUserNotification(State.getCurrentUser().getType(), State.getCurrentUser().getCreated_at()).enqueue(new Callback<List<com.zalteno.silverstar.models.Notification>>() {
             @Override
             public void onResponse(Call<List<com.zalteno.silverstar.models.Notification>> call, Response<List<com.zalteno.silverstar.models.Notification>> response) {
                 if(response.body()!=null){
                     // Replaces the listener set in onCreateView, so from here product rows open a
                     // ProductView; the adapter is attached only after this, so no row can be
                     // tapped earlier.
                     notificatonAdapter.setOnProductListener(new OnProductListener() {
                         @Override
                         public void onProductClick(Product product) {

                             // getFragmentManager is null once the fragment is detached, so a tap
                             // then does nothing.
                             if(getFragmentManager()!=null) {
                                 Bundle bundle = new Bundle();
                                 bundle.putInt("id", product.getProduct_id());
                                 bundle.putString("name", product.getName());
                                 bundle.putString("des", product.getDes());
                                 // Users of type 2 get getR_app_price and every other type gets
                                 // getW_app_price; either one is passed as text.
                                 if(State.getCurrentUser().getType()==2) {
                                     bundle.putString("price", String.valueOf(product.getR_app_price()));
                                 }
                                 else {
                                     bundle.putString("price", String.valueOf(product.getW_app_price()));

                                 }
                                bundle.putString("image",product.getImage());
                                 bundle.putDouble("agent_sale",product.getAgent_sale());
                                 bundle.putDouble("client_sale",product.getClient_sale());
                                 bundle.putString("file",product.getFile_des());

                                 ProductView productView = new ProductView();
                                 productView.setArguments(bundle);
                                 getFragmentManager().beginTransaction()
                                         .replace(R.id.nav_host_fragment, productView)
                                         .addToBackStack("name").commit();
                             }

                         }
                     });
                     // The adapter is attached only here, so a response without a body leaves the
                     // list with no adapter.
                     res.setAdapter(notificatonAdapter);
                     notificatonAdapter.submitList(response.body());
                     // The empty label shows only for a successful, empty list; a null body, as
                     // with an HTTP error, shows a toast instead.
                     if(response.body().size()==0)
                         empty.setVisibility(View.VISIBLE);
                 }
                 else {
                     Toast.makeText(context, "حدث خطأ ما", Toast.LENGTH_SHORT).show();
                 }
             }

             @Override
             public void onFailure(Call<List<com.zalteno.silverstar.models.Notification>> call, Throwable t) {
                 // No toast if the fragment has already left its activity.
                 if(getActivity()!=null)
                     Toast.makeText(getActivity(), "تحقق من  إعدادات الاتصال عبر الشبكة ", Toast.LENGTH_SHORT).show();
             }
         });
    }

    // Product clicks are handled by the listener set once the notifications have loaded
    @Override
    public void onProductClick(Product product) {
    }

    @Override
    public void onOfferClick(Offer offer) {
        // The clicked offer is not used: every offer row opens the full offers screen.
        OffersFragment offersFragment=new OffersFragment();
        if(getFragmentManager()!=null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.nav_host_fragment, offersFragment)
                    .addToBackStack("name").commit();
        }

    }
}
