/*
 * Lists product categories for the current user in a two-column grid and filters them through the
 * host activity's search box. getCategories fetches the list for the user's type and id, stores it
 * in the categories field and builds a fresh adapter. The search listeners then narrow or restore
 * what that adapter shows, and they read the categories field at call time, so they always work on
 * the latest reply. Tapping a category opens CategoryProductsFragment with that category's id and
 * name.
 */
package com.zalteno.silverstar.activities.ui.categories;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalteno.silverstar.R;
import com.zalteno.silverstar.State;
import com.zalteno.silverstar.activities.ui.CategoryProducts.CategoryProductsFragment;
import com.zalteno.silverstar.adapters.CategoryAdapter;
import com.zalteno.silverstar.listeners.OnClickListener;
import com.zalteno.silverstar.models.Category;
import com.zalteno.silverstar.network.Api;
import com.zalteno.silverstar.network.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryFragment extends Fragment implements OnClickListener {
    RecyclerView res;
    /**
     * categories holds the full fetched list. Filtering builds new lists from it and leaves the
     * list itself unchanged.
     */
    List<Category> categories = new ArrayList<>(), searchedcategory = new ArrayList<>();
    /**
     * Replaced in onResponse. The listeners read this field when they run, so they reach the
     * replacement adapter.
     */
    CategoryAdapter categoryAdapter = new CategoryAdapter();
    private SearchView search;

    /**
     * Empties the activity's search text whenever this screen comes back, without submitting a
     * query.
     */
    public void onResume() {
        super.onResume();
        search.setQuery("", false);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        if (container != null) {
            container.removeAllViews();
        }
        res = view.findViewById(R.id.res);
        // Queued before the search listeners are set. The reply arrives later on the main thread.
        getCategories(State.getCurrentUser().getType());
        // The search box lives in the activity layout, so each new view of this fragment
        // re-registers its listeners on the same widget and replaces the earlier ones.
        search = getActivity().findViewById(R.id.search);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // This local list shadows the field, which is why the field is reached as
                // CategoryFragment.this.categories.
                List<Category> categories = new ArrayList<>();
                for (int i = 0; i < CategoryFragment.this.categories.size(); i++) {
                    // Pattern.quote makes the query literal, so characters such as '.' or '*'
                    // match only themselves. With CASE_INSENSITIVE, find() acts as a substring
                    // test: "ring" matches both "Rings" and "Earrings".
                    Pattern pattern = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(CategoryFragment.this.categories.get(i).getName());
                    if (matcher.find()) {
                        categories.add(CategoryFragment.this.categories.get(i));
                    }

                }
                // Submitted once, after the list is complete: the differ ignores a list it already
                // holds, so one that keeps growing must not be handed to it.
                categoryAdapter.submitList(categories);
                //Hide keyboard
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    View view = getActivity().getCurrentFocus();
                    // If no view has focus, a new unattached View supplies the window token.
                    if (view == null)
                        view = new View(getActivity());
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Returning true marks the submit as handled, so SearchView does not run its own
                // submit action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the text restores the full list. Any non-empty text waits for a submit
                // before it filters.
                if (newText.isEmpty())
                    categoryAdapter.submitList(categories);
                // Returning false leaves the default handling of the text change to SearchView.
                return false;
            }
        });
        search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search restores the full list. Returning false lets SearchView clear
                // and collapse as it normally does.
                categoryAdapter.submitList(categories);
                return false;
            }
        });
        search.clearFocus();
        return view;
    }

    private void getCategories(int type) {
        Api api = ApiClient.getApiClient().create(Api.class);
        api.getCategories(type, State.getCurrentUser().getId()).enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                // Filtering, clearing and closing all read this field, so they work on the latest
                // response.
                // An error answer (no body) keeps the list it had.
                if (response.body() != null)
                    categories = response.body();
                // Each reply gets a new adapter and layout manager, so the grid is rebuilt from
                // the current list.
                categoryAdapter = new CategoryAdapter();
                res.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                res.setAdapter(categoryAdapter);
                categoryAdapter.submitList(categories);
                // Taps on a category are routed to OnClick below.
                categoryAdapter.setOnClickListener(CategoryFragment.this::OnClick);
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "تحقق من  إعدادات الاتصال عبر الشبكة ", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void OnClick(Category category) {
        CategoryProductsFragment productsFragment = new CategoryProductsFragment();
        Bundle bundle = new Bundle();
        // The target fragment receives the category through these two arguments, under the keys
        // "id" and "name".
        bundle.putInt("id", category.getCat_id());
        bundle.putString("name", category.getName());
        productsFragment.setArguments(bundle);
        // getFragmentManager() is null when the fragment is detached. The replacement is pushed
        // onto the back stack, so Back returns to the category grid.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, productsFragment).addToBackStack(null).commit();
        }
    }
}
