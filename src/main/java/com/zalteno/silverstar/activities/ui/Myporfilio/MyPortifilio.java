/*
 * Shows portfolio entries in a three-column grid. onCreateView binds the RecyclerView, hides the
 * host activity's toolbar and starts the request. getPortFilio creates the PortfilioAdapter,
 * fetches the list asynchronously and attaches the adapter only when the reply arrives, so the
 * grid stays empty until then. A failed request shows a toast.
 */
package com.zalteno.silverstar.activities.ui.Myporfilio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalteno.silverstar.R;
import com.zalteno.silverstar.adapters.PortfilioAdapter;
import com.zalteno.silverstar.models.Portfilio;
import com.zalteno.silverstar.network.Api;
import com.zalteno.silverstar.network.ApiClient;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyPortifilio extends Fragment {

    /**
     * Created afresh on each getPortFilio call, so each new view of the fragment gets its own
     * adapter.
     */
    PortfilioAdapter portfolioAdapter;

    RecyclerView recyclerView;
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_portifilio, container, false);
        recyclerView = view.findViewById(R.id.res);
        // Lays the items out three per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        if (container != null) {
            container.removeAllViews();
        }

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);
        getPortFilio();
        return view;
    }

    /**
     * The request carries no user or filter argument.
     */
    private void getPortFilio() {
        portfolioAdapter = new PortfilioAdapter();
        Api api = ApiClient.getApiClient().create(Api.class);
        api.get_portfolio().enqueue(new Callback<List<Portfilio>>() {
            @Override
            public void onResponse(Call<List<Portfilio>> call, Response<List<Portfilio>> response) {
                // The body is passed as is, including null on an error reply. The adapter is
                // attached to the grid in either case.
                portfolioAdapter.submitList(response.body());
                if (response.body() != null && response.body().size() == 0) {

                }
                recyclerView.setAdapter(portfolioAdapter);
            }

            @Override
            public void onFailure(Call<List<Portfilio>> call, Throwable t) {
                // Shows the toast only while the fragment is still attached.
                if (getContext() != null) {
                    Toast.makeText(getActivity(), "تحقق من  إعدادات الاتصال عبر الشبكة ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
