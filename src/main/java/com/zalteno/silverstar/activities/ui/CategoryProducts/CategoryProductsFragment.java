/*
 * Shows the products of one category, whose id and name come from the fragment arguments, and lets
 * the user search them by name. onCreateView wires the toolbar buttons, the badge observers and
 * the activity's SearchView, then calls getProducts, which loads the list for the current user's
 * type into both the products field and the adapter. Search works only on the products field:
 * submitting a query filters it into a new list, and clearing or closing the search restores it.
 * Tapping a product builds an argument bundle and replaces this fragment with ProductView on the
 * back stack.
 */
package com.zalteno.silverstar.activities.ui.CategoryProducts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalteno.silverstar.R;
import com.zalteno.silverstar.State;
import com.zalteno.silverstar.activities.Profile;
import com.zalteno.silverstar.activities.ui.categories.CategoryFragment;
import com.zalteno.silverstar.activities.ui.notifications.NotificationsFragments;
import com.zalteno.silverstar.activities.ui.product.ProductView;
import com.zalteno.silverstar.adapters.ProductsAdapter;
import com.zalteno.silverstar.data.CartRepository;
import com.zalteno.silverstar.data.entities.Cart;
import com.zalteno.silverstar.listeners.OnProductListener;
import com.zalteno.silverstar.models.Product;
import com.zalteno.silverstar.network.Api;
import com.zalteno.silverstar.network.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryProductsFragment extends Fragment implements OnProductListener {
    private SearchView search;
    ProductsAdapter productsAdapter;
    RecyclerView recyclerView;
    /**
     * Starts empty, so a search submitted before the first server response finds nothing.
     */
    List<Product> products = new ArrayList<>();
    /**
     * Category id read from the arguments in onCreateView; getProducts and the timer task both
     * request this category.
     */
    int id;
    OnProductListener onProductListener;
    TextView title;
    TextView notifiycount;
    /**
     * When run, timerTask reloads this category for the current user's type on the Timer's thread;
     * onDestroy cancels both.
     */
    Timer timer = new Timer();
    TimerTask timerTask;
    private ImageButton drawricon;

    private ImageButton profile;
    private ImageButton billbutton;
    ImageButton cart;

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the query without submitting it goes through onQueryTextChange when the text
        // changes, which shows the full list again.
        search.setQuery("", false);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();


    }

    @Override
    public void onDestroy() {
        if (!timerTask.cancel()) {
            timerTask.cancel();
        }
        // Cancelling the Timer ends its background thread and drops any scheduled task, so nothing
        // calls getProducts from it after the fragment is gone.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_category_products, container, false);
        recyclerView = root.findViewById(R.id.res);
        title = root.findViewById(R.id.title);
        cart = root.findViewById(R.id.cart);
        profile = root.findViewById(R.id.person);
        onProductListener = this;
        CartRepository cartRepository = new CartRepository(getActivity());

        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Uses the id field as set in onCreateView, so it must run after the arguments are
                // read.
                getProducts(id, State.getCurrentUser().getType());
            }
        };


        productsAdapter = new ProductsAdapter(getContext());
        // Views left in the container are removed before this fragment's root is returned.
        if (null != container) {
            container.removeAllViews();
        }
        TextView notification_counter;
        notification_counter = root.findViewById(R.id.notification_counter);
        if (getActivity() != null) {
            // The saved notification count from the "count" preferences is copied into
            // State.notifiy_counter; the badge itself follows State.notificationNumber, shown only
            // for values above 0 and tied to the view lifecycle so the observer goes away with the
            // view.
            SharedPreferences pref = getActivity().getSharedPreferences("count", 0);
            State.notifiy_counter = pref.getInt("counter", 0);
            State.notificationNumber.observe(getViewLifecycleOwner(), new Observer<Integer>() {
                @Override
                public void onChanged(Integer number) {
                    if (number > 0) {
                        notification_counter.setVisibility(View.VISIBLE);
                        notification_counter.setText(String.valueOf(number));
                    } else {
                        notification_counter.setVisibility(View.GONE);
                    }
                }
            });
        }
        drawricon = root.findViewById(R.id.dropdown_menu);
        notifiycount=root.findViewById(R.id.notifiycount);
        profile = root.findViewById(R.id.person);
        billbutton = root.findViewById(R.id.bell);

        drawricon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment categoryFragment = new CategoryFragment();
                if (getFragmentManager() != null) {
                    // Replaces this screen in nav_host_fragment with CategoryFragment and records
                    // it on the back stack as "category", so back returns to this product list.
                    getFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, categoryFragment).addToBackStack("category").commit();

                }

            }

        });

        billbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Fragment billFragment = new NotificationsFragments();
                    getFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, billFragment).addToBackStack(null).commit();
                }
            }
        });


        // The SearchView lives in the hosting activity's layout, not in this fragment's root, so
        // this fragment needs an activity that has a view with id search.
        search = getActivity().findViewById(R.id.search);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                List<Product> f_list = new ArrayList<>();
                for (int i = 0; i < products.size(); i++) {
                    // Pattern.quote turns the query into a literal, case-insensitive substring
                    // test on the product name: "A.B" matches a name containing "a.b" but not
                    // "axb", and regex characters in the query cannot break the pattern.
                    Pattern p = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
                    Matcher m = p.matcher(products.get(i).getName());
                    boolean isTarget = m.find();
                    if (isTarget) {
                        f_list.add(products.get(i));
                    }

                }

                // The filtered result is a new list, so products itself stays whole for the later
                // restore.
                productsAdapter.submitList(f_list);
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    //Find the currently focused view, so we can grab the correct window token later
                    View view = getActivity().getCurrentFocus();

                    if (view == null) {
                        view = new View(getActivity());
                    }
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Returning true marks the submit as handled, so SearchView does not run its own
                // default submit action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only an empty query restores the full list; typing other text does not filter
                // until the query is submitted.
                if (newText.isEmpty()) {
                    productsAdapter.submitList(products);
                }
                return false;
            }
        });

        search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search shows the full list again; returning false lets SearchView go
                // on with its normal close handling.
                productsAdapter.submitList(products);
                return false;
            }
        });

        search.clearFocus();


        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), Profile.class);
                startActivity(i);
            }
        });
        // The cart badge shows the number of Cart rows from CartRepository and hides at 0;
        // observing with the view lifecycle owner stops updates once the view is destroyed.
        cartRepository.getAllCarts().observe(getViewLifecycleOwner(), new Observer<List<Cart>>() {
            @Override
            public void onChanged(List<Cart> carts) {
                if (carts.size() > 0) {
                    notifiycount.setVisibility(View.VISIBLE);
                    notifiycount.setText(String.valueOf(carts.size()));
                } else {
                    notifiycount.setVisibility(View.GONE);
                }
            }
        });
        cart = root.findViewById(R.id.cart);
        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), com.zalteno.silverstar.Cart.class);
                startActivity(i);
            }
        });
        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), com.zalteno.silverstar.Cart.class);
                startActivity(i);
            }
        });


        productsAdapter.setOnProductListener(this);
        Bundle b = getArguments();
        // Arguments must be set, with an int "id" and a string "name"; a missing id reads as 0
        // from the Bundle.
        id = b.getInt("id");
        String name = b.getString("name");
        title.setText(name);


        CartRepository repository = new CartRepository(getActivity());
        notifiycount = root.findViewById(R.id.notifiycount);


        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        repository.getAllCarts().observe(getViewLifecycleOwner(), new Observer<List<Cart>>() {
            @Override
            public void onChanged(List<Cart> carts) {
                if (carts.size() > 0) {
                    notifiycount.setVisibility(View.VISIBLE);
                    notifiycount.setText(String.valueOf(carts.size()));
                } else {
                    notifiycount.setVisibility(View.GONE);
                }

            }
        });

        recyclerView.setAdapter(productsAdapter);
        // First load of the list; State must already hold a current user, since its type is sent
        // with the request.
        getProducts(id, State.getCurrentUser().getType());


        return root;
    }

    /**
     * Requests the products of category id for user type type asynchronously; Retrofit delivers
     * the callbacks on the main thread, so they can update the adapter directly.
     */
    void getProducts(int id, int type) {
        ApiClient.getApiClient().create(Api.class).getCategoryProduct(id, type).enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                List<Product> prods = response.body();
                // products keeps the latest unfiltered server list. Search filters from this list
                // and restores back to it; an error answer (no body) leaves it as it was.
                if (prods != null)
                    products = prods;
                // The listener is set again on each response so taps on the new list reach this
                // fragment's onProductClick.
                productsAdapter.setOnProductListener(onProductListener);
                productsAdapter.submitList(prods);
            }

            @Override
            public void onFailure(Call<List<Product>> call, Throwable t) {
                // The toast is shown only while the fragment is attached, since getActivity
                // returns null after detach.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "تحقق من  إعدادات الاتصال عبر الشبكة ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onProductClick(Product model) {
        ProductView productView = new ProductView();
        Bundle b = new Bundle();
        b.putInt("id", model.getProduct_id());
        b.putString("name", model.getName());
        b.putString("des", model.getDes());
        // The price depends on the current user's type: type 2 gets getR_app_price and any other
        // type getW_app_price, either one passed on as text through String.valueOf.
        if (State.getCurrentUser().getType() == 2) {
            b.putString("price", String.valueOf(model.getR_app_price()));

        } else {
            b.putString("price", String.valueOf(model.getW_app_price()));

        }
        b.putString("image", model.getImage());
        b.putString("file", model.getFile_des());
        b.putDouble("agent_sale", model.getAgent_sale());
        b.putDouble("client_sale", model.getClient_sale());
        productView.setArguments(b);
        // Added to the back stack, so back returns from ProductView to this category list.
        getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.nav_host_fragment, productView).commit();


    }

}
