/*
 * Shows the offers list for the current user's type and keeps it fresh. One request fills it when
 * the view is built, and a Timer re-requests it every 4 seconds, after a 4-second delay, until the
 * view is destroyed. The fragment also wires a header with badges for unread notifications (from
 * shared LiveData and the "count" preferences) and for cart items (from CartRepository LiveData).
 * It also has buttons that open the cart, profile, categories and notifications. A SearchView
 * owned by the activity filters offers by name on submit and restores the full list when the query
 * is cleared or closed.
 */
package com.zalteno.silverstar.activities.ui.offers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalteno.silverstar.R;
import com.zalteno.silverstar.State;
import com.zalteno.silverstar.activities.Profile;
import com.zalteno.silverstar.activities.ui.categories.CategoryFragment;
import com.zalteno.silverstar.activities.ui.notifications.NotificationsFragments;
import com.zalteno.silverstar.adapters.OfferAdapter;
import com.zalteno.silverstar.data.CartRepository;
import com.zalteno.silverstar.data.entities.Cart;
import com.zalteno.silverstar.models.Offer;
import com.zalteno.silverstar.network.Api;
import com.zalteno.silverstar.network.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OffersFragment extends Fragment {
    RecyclerView recyclerView;
    OfferAdapter offerAdapter;
    TextView notification_counter , notifiycount;
    ImageButton drawricon;
    DrawerLayout drawer;
    Context context;
    ImageView iv, menu;
    ImageButton cart,profile,billbutton;
    CartRepository cartRepository;
    private SearchView search;
    /**
     * The last list from the server, null after a response with no body; it is put back into the
     * adapter when the search is cleared or closed.
     */
    List<Offer> offers=new ArrayList<>();
    /**
     * A copy of offers made only by getOffers, so search filters the list from the first load, not
     * from later timer refreshes.
     */
    List<Offer>searchedoffer=new ArrayList<>();
    /**
     * One Timer per fragment instance, shared by every view it creates; each view schedules its
     * own task on it.
     */
    Timer timer = new Timer();
    TimerTask timerTask;
    @Override
    public void onDestroyView() {
        // Relies on onCreateView having assigned timerTask. Only the task is cancelled; the
        // Timer, which the next view schedules on again, is cancelled in onDestroy.
        timerTask.cancel();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // A cancelled Timer takes no new tasks, so it is stopped only here, when the instance
        // itself is finished.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

            // search is the activity's view assigned in onCreateView. Clearing it without
            // submitting fires onQueryTextChange with an empty string when it held text, which
            // puts the full list back.
            search.setQuery("", false);

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context=context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offers, container, false);
        if (container != null) {
            container.removeAllViews();
        }
        // The task runs on the Timer's own thread; updateOffers only enqueues a request, so no
        // view is touched there.
        timerTask = new TimerTask() {
            public void run() {
                updateOffers();
            }
        };
        timer.schedule(timerTask, 4000, 4000);

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        if (container != null) {
            container.removeAllViews();
        }
        toolbar.setVisibility(View.GONE);
        cart = view.findViewById(R.id.cart);
        profile = view.findViewById(R.id.person);
        notifiycount = view.findViewById(R.id.notifiycount);

        cartRepository = new CartRepository(getActivity());
        billbutton = view.findViewById(R.id.bell);
        drawricon = view.findViewById(R.id.dropdown_menu);
        notification_counter = view.findViewById(R.id.notification_counter);





        if (getActivity() != null) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("count", Context.MODE_PRIVATE);
            // Copies the stored unread count into shared State each time the view is built.
            State.notifiy_counter = sharedPreferences.getInt("counter", 0);
            // The owner is the fragment's view, so this observer goes with the view it updates.
            State.notificationNumber.observe(getViewLifecycleOwner(), new Observer<Integer>() {
                @Override
                public void onChanged(Integer integer) {
                    // The badge shows the count only above zero; the 0 posted when the
                    // notifications screen opens hides it.
                    if (integer > 0) {
                        notification_counter.setVisibility(View.VISIBLE);
                        notification_counter.setText(String.valueOf(integer));
                    } else {
                        notification_counter.setVisibility(View.GONE);


                    }

                }
            });
        }


            // This listener is replaced further down, where cart is looked up again.
            cart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), Cart.class);
                    context.startActivity(intent);
                }
            });
            profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent profile = new Intent(getActivity(), Profile.class);
                    startActivity(profile);

                }
            });


            drawricon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoryFragment categoryFragment = new CategoryFragment();

                    if (getFragmentManager() != null) {
                        getFragmentManager().beginTransaction()
                                .replace(R.id.nav_host_fragment, categoryFragment)
                                .addToBackStack("category").commit();
                    }

                }
            });

            billbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() != null) {
                        NotificationsFragments notificationsFragments = new NotificationsFragments();
                        // Unlike the other navigations here, this adds an unnamed back-stack
                        // entry.
                        getFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, notificationsFragments).addToBackStack(null).commit();
                    }

                }
            });
            // Owned by the view lifecycle, so this observer stops with the view. The badge shows
            // the number of stored cart rows and hides at zero.
            cartRepository.getAllCarts().observe(getViewLifecycleOwner(), new Observer<List<com.zalteno.silverstar.data.entities.Cart>>() {
                @Override
                public void onChanged(List<com.zalteno.silverstar.data.entities.Cart> list) {
                    if (list.size() > 0) {
                        notifiycount.setVisibility(View.VISIBLE);
                        notifiycount.setText(String.valueOf(list.size()));

                    } else {
                        notifiycount.setVisibility(View.GONE);


                    }
                }
            });
        // The toolbar was hidden earlier in this same pass, so it ends up visible.
        toolbar.setVisibility(View.VISIBLE);
        cart = view.findViewById(R.id.cart);
        // Replaces the earlier cart listener, so only this one runs, opening
        // com.zalteno.silverstar.Cart.
        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), com.zalteno.silverstar.Cart.class);
                startActivity(intent);
            }
        });
        menu = view.findViewById(R.id.menu);
        recyclerView = view.findViewById(R.id.res);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
          offerAdapter = new OfferAdapter(this);
        recyclerView.setAdapter(offerAdapter);
        getOffers();

        // The SearchView belongs to the activity, so these listeners replace any set on it before
        // and stay on it after this view is gone.
        search = getActivity().findViewById(R.id.search);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                List<Offer> found = new ArrayList<>();
                for (int i = 0; i < searchedoffer.size(); i++) {
                    // Pattern.quote makes the query literal and the match ignores case. For
                    // example, "ring" finds "Gold Ring" anywhere in the name.
                    Pattern titleSearcher = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
                    if (titleSearcher.matcher(searchedoffer.get(i).getName()).find()) {
                        found.add(searchedoffer.get(i));
                    }

                    // This sits inside the loop, so the keyboard is hidden once per offer, and not
                    // at all when searchedoffer is empty.
                    if (getActivity() != null) {
                        InputMethodManager inputManager = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);

                        View viewq = getActivity().getCurrentFocus();
                        /*
                         * If no view is focused, an NPE will be thrown
                         */
                        if (viewq == null) {
                            viewq = new View(getActivity());
                        }
                        inputManager.hideSoftInputFromWindow(viewq.getWindowToken(), 0);

                    }
                }
                // Submitted once, after the list is complete: the differ ignores a list it already
                // holds.
                offerAdapter.submitList(found);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText.isEmpty()) {
                    // Only an empty query resets the list; typing alone never filters, since
                    // filtering waits for submit.
                    offerAdapter.submitList(offers);
                }
                return false;
            }
        });
        search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets the SearchView finish closing as usual.
                offerAdapter.submitList(offers);
                return false;
            }
        });
        return  view;
    }
    private void getOffers() {
        Api api= ApiClient.getApiClient(). create(Api.class);

        // With no user there is no request, since the offer type comes from the user.
        if(State.getCurrentUser()!=null){
            api.getOffers(State.getCurrentUser().getType()).enqueue(new Callback<List<Offer>>() {
                @Override
                public void onResponse(Call<List<Offer>> call, Response<List<Offer>> response) {
                    // Signed out while this loaded: the rows are priced by the user's type
                    if (State.getCurrentUser() == null)
                        return;

                    // A null body leaves searchedoffer as it was, but it clears offers and hands
                    // null to the adapter.
                    offers=response.body();

                    if(offers!=null)
                        searchedoffer=new ArrayList<>(offers);


                    offerAdapter.submitList(response.body());

                }

                @Override
                public void onFailure(Call<List<Offer>> call, Throwable t) {
                    // Only the first load reports failures; timer refreshes fail without a
                    // message.
                    if(getActivity()!=null)
                        Toast.makeText(getActivity(), "تحقق من  إعدادات الاتصال عبر الشبكة ", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    private void updateOffers() {
        Api api= ApiClient.getApiClient(). create(Api.class);

        if(State.getCurrentUser()!=null){
            api.getOffers(State.getCurrentUser().getType()).enqueue(new Callback<List<Offer>>() {
                @Override
                public void onResponse(Call<List<Offer>> call, Response<List<Offer>> response) {
                    if (State.getCurrentUser() == null)
                        return;
                    // offers is overwritten even with a null body, but only a non-null list
                    // reaches the adapter. The rows on screen stay, yet a later cleared search
                    // would submit null.
                    offers=response.body();
                                        if(offers!=null)
                        offerAdapter.submitList(response.body());

                }

                @Override
                public void onFailure(Call<List<Offer>> call, Throwable t) {

                }
            });
        }
    }

}
