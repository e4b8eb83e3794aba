/*
 * Shows the current user's orders in a vertical list. onCreateView inflates the layout, starts an
 * asynchronous request for that user's orders and connects a RecyclerView to an OrderAdapter. When
 * the reply arrives, the callback hands the list to that adapter and reveals the empty-state text
 * if the list has no items. A failed request only shows a short toast.
 */
package com.zalteno.silverstar.activities.ui.Myorders;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalteno.silverstar.R;
import com.zalteno.silverstar.State;
import com.zalteno.silverstar.adapters.OrderAdapter;
import com.zalteno.silverstar.models.Order;
import com.zalteno.silverstar.network.Api;
import com.zalteno.silverstar.network.ApiClient;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Myorders extends Fragment {
    OrderAdapter orderAdapter;
    RecyclerView recyclerView;
    Context context;
    /**
     * Empty-state view, which stays hidden unless a successful reply carries zero orders.
     */
    TextView empthy;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.orders, container, false);

        // Removes any views the container already holds before this fragment's view is added to
        // it.
        if (container != null) {
            container.removeAllViews();
        }
        // The request is queued before the adapter and the empty-state view are assigned. Retrofit
        // runs the callback later on the main thread, after this method has returned, so both
        // fields are set by then.
        getOrders();
        recyclerView = view.findViewById(R.id.res);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        orderAdapter = new OrderAdapter();

        // The toolbar belongs to the host activity rather than this layout, so it is looked up
        // through getActivity() and hidden while this screen is shown.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);
        empthy = view.findViewById(R.id.empthy);
        recyclerView.setAdapter(orderAdapter);


        return view;
    }

    private void getOrders() {
        Api api = ApiClient.getApiClient().create(Api.class);
        api.getOrders(State.getCurrentUser().getId()).enqueue(new Callback<List<Order>>() {
            @Override
            public void onResponse(Call<List<Order>> call, Response<List<Order>> response) {
                // The body is passed as is, so an error reply with no body gives the adapter null.
                // The empty-state text appears only for a non-null list whose size is 0.
                orderAdapter.submitList(response.body());
                if (response.body() != null && response.body().size() == 0) {
                    empthy.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(Call<List<Order>> call, Throwable t) {
                // Skips the toast once the fragment is no longer attached, because the toast needs
                // the activity as its context.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "تحقق من  إعدادات الاتصال عبر الشبكة ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
