/*
 * Shows the locally stored cart, keeps its prices in line with the server, and sends it as one
 * order. onCreate observes the cart table through CartRepository, handing each change to the
 * adapter, storing it in cartlist and recomputing the shown total. A timer calls getProducts every
 * few seconds; its result goes into a fresh ProductCache in State and then, through getOffers,
 * into refreshCart. refreshCart rewrites each row's price from the matching product or offer and
 * deletes rows with no match. Those writes come back through the same observer. The order button
 * sends cartlist with the current user's id and phone, and on success opens HomeActivity and
 * clears the table.
 */
package com.zalteno.silverstar;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalteno.silverstar.activities.HomeActivity;
import com.zalteno.silverstar.adapters.CartAdapter;
import com.zalteno.silverstar.cache.ProductCache;
import com.zalteno.silverstar.data.CartRepository;
import com.zalteno.silverstar.listeners.DBResponse;
import com.zalteno.silverstar.models.Offer;
import com.zalteno.silverstar.models.OrderSent;
import com.zalteno.silverstar.models.Product;
import com.zalteno.silverstar.models.VertificationResponse;
import com.zalteno.silverstar.network.Api;
import com.zalteno.silverstar.network.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Cart extends AppCompatActivity {
    RecyclerView recycler;
    Button order;
    List<com.zalteno.silverstar.data.entities.Cart> cartlist = new ArrayList<>();
    public static TextView totalprice;
    TextView cartnum;
    /**
     * Total of price times count over cartlist, rebuilt from zero on every table change.
     */
    double price = 0;
    CartRepository cartRepository;
    ProgressBar progressBar;
    List<Product> products = new ArrayList<>();
    List<Offer> offerList = new ArrayList<>();
    /**
     * Timer runs its task on its own background thread, so getProducts only enqueues requests and
     * the work happens in their callbacks.
     */
    Timer timer = new Timer();
    CartAdapter cartAdapter = new CartAdapter();
    TimerTask timerTask;
    /**
     * Live list of every cart row from CartRepository, observed in onCreate.
     */
    public static LiveData<List<com.zalteno.silverstar.data.entities.Cart>> carts;
    /**
     * Stays null until the observer that refreshCart registers delivers a list; until then
     * refreshCart returns without changes.
     */
    List<com.zalteno.silverstar.data.entities.Cart> allcarts;
    LinearLayout labelprice;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart);


        order = findViewById(R.id.order);

        cartRepository = new CartRepository(getApplicationContext());
        timerTask = new TimerTask() {
            @Override
            public void run() {
                getProducts();

            }
        };
        // First run after 4 seconds, then every 4 seconds until onDestroy cancels the timer.
        timer.schedule(timerTask, 4000, 4000);


        try {
            timer.schedule(timerTask, 3000, 4000);
        }catch (Exception e){
            e.printStackTrace();
        }
        cartRepository = new CartRepository(this);
        labelprice = findViewById(R.id.labelprice);

        CartRepository cartRepository = new CartRepository(this);
        carts = cartRepository.getAllCarts();
        recycler = findViewById(R.id.recycler);
        progressBar = findViewById(R.id.progress);
        totalprice = findViewById(R.id.totalprice);
        cartnum = findViewById(R.id.cartnum);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        cartAdapter = new CartAdapter();
        recycler.setAdapter(cartAdapter);
        order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled and grey until the request answers, so a second tap
                // cannot send the same order again meanwhile.
                order.setEnabled(false);
                order.setBackgroundColor(Color.parseColor("#888888"));
                progressBar.setVisibility(View.VISIBLE);
                // The total is summed at tap time from cartlist. For example, rows 1500 x 2 and
                // 700 x 1 give 3700, which is sent with the order.
                double tprice= 0;
                for (int i = 0; i < cartlist.size(); i++) {
                    Log.d("values",String.valueOf(cartlist.get(i).getProducts_id()));
                    tprice += (cartlist.get(i).getPrice() * cartlist.get(i).getCount());
                }

                Api api = ApiClient.getApiClient().create(Api.class);
                // The user id is held as a string and parsed here, so a non-numeric id throws
                // before any request is made.
                api.order(new OrderSent(cartlist, Integer.parseInt(State.getCurrentUser().getId()), State.getCurrentUser().getPhone(), tprice)).enqueue(new Callback<VertificationResponse>() {
                    @Override
                    public void onResponse(Call<VertificationResponse> call, Response<VertificationResponse> response) {
                        order.setEnabled(true);
                        order.setBackgroundColor(Color.parseColor("#1c75bc"));
                        progressBar.setVisibility(View.GONE);
                        // Only a body with a code above zero counts as accepted. A null body or a
                        // code of zero or less just restores the button, with no message.
                        if (response.body() != null && response.body().getCode() > 0) {
                            Toast.makeText(Cart.this, "تمت الإضافة بنجاح", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                            intent.putExtra("action", "update");
                            startActivity(intent);
                            // The local cart is emptied only after the server accepts the order;
                            // both outcomes restore the button.
                            cartRepository.deleteAll(new DBResponse() {
                                @Override
                                public void onSuccess(String message) {
                                    order.setBackgroundColor(Color.parseColor("#1c75bc"));
                                    order.setEnabled(true);

                                }

                                @Override
                                public void onError(String error) {
                                    order.setBackgroundColor(Color.parseColor("#1c75bc"));
                                    order.setEnabled(true);
                                }
                            });

                        }
                    }

                    @Override
                    public void onFailure(Call<VertificationResponse> call, Throwable t) {
                        // Network or parsing failure: the spinner is hidden and a failure toast is
                        // shown.
                        order.setEnabled(true);
                        order.setBackgroundColor(Color.parseColor("#1c75bc"));
                        progressBar.setVisibility(View.GONE);
                        order.setBackgroundColor(Color.parseColor("#888888"));
                        Log.d("Order", "onResponse: " + t.getMessage());
                        Toast.makeText(Cart.this, "فشلت عملية الإضافة", Toast.LENGTH_SHORT).show();
                    }
                });


            }
        });

        // Each table change replaces cartlist, which is the list the order button sends, so an
        // order always carries the rows last delivered here.
        carts.observe(this, new Observer<List<com.zalteno.silverstar.data.entities.Cart>>() {
            @Override
            public void onChanged(List<com.zalteno.silverstar.data.entities.Cart> carts) {
                cartAdapter.submitList(carts);
                cartAdapter.notifyDataSetChanged();
                cartlist=carts;
                // An empty cart hides the order button and price label and shows cartnum; nothing
                // here shows them again while this screen lives.
                if(cartlist.size()==0){
                    cartnum.setVisibility(View.VISIBLE);
                    order.setVisibility(View.GONE);
                    labelprice.setVisibility(View.GONE);
                }
                price=0;
                for (int i = 0; i < cartlist.size(); i++) {
                    Log.d("values",String.valueOf(cartlist.get(i).getProducts_id()));
                    price += (cartlist.get(i).getPrice() * cartlist.get(i).getCount());
                }
                // The cast to int drops the fraction, so 3700.75 is shown as 3700.
                totalprice.setText(String.valueOf((int)price)+" ل.س ");
            }
        });
    }

    /**
     * Fetches products for the user's type and id. The cache is stored even when the body is null,
     * but offers are fetched only for a non-null list. This method reads State.getCurrentUser()
     * without a null check, so a user must be set before the timer's first run.
     */
    private void getProducts() {
        Api api = ApiClient.getApiClient().create(Api.class);
        api.getProducts(State.getCurrentUser().getType(), State.getCurrentUser().getId()).enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                products = response.body();
                ProductCache cache = new ProductCache();
                // The cache is stamped with the time of this response in epoch milliseconds.
                cache.setDate(System.currentTimeMillis());
                if (products != null)
                    getOffers();
                cache.setProducts(products);
                State.setProductCache(cache);
            }

            // Failures are dropped; the next timer tick sends the request again.
            @Override
            public void onFailure(Call<List<Product>> call, Throwable t) {

            }
        });


    }
    /**
     * Returns quietly when there is no user. Otherwise it passes the offers, together with the
     * products field from the last product response, to refreshCart.
     */
    private void getOffers() {
        if (State.getCurrentUser() == null)
            return;

        ApiClient.getApiClient().create(Api.class).getOffers(State.getCurrentUser().getType()).enqueue(new Callback<List<Offer>>() {
            @Override
            public void onResponse(Call<List<Offer>> call, Response<List<Offer>> response) {
                offerList = response.body();
                if (offerList != null)
                    refreshCart(products, offerList);
            }

            @Override
            public void onFailure(Call<List<Offer>> call, Throwable t) {

            }
        });
    }
    /**
     * Deletes one row and ignores both outcomes; the table observers pick up the removal.
     */
    private void deletfromCart(com.zalteno.silverstar.data.entities.Cart cart) {
        cartRepository.deleteCart(cart, new DBResponse() {
            @Override
            public void onSuccess(String message) {

            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Called from the offers callback. It sets each cart row's price to the current price for the
     * user's type and removes rows whose product is gone. Changes are written through
     * cartRepository and then handed to the adapter.
     */
    private void refreshCart(List<Product> products, List<Offer> offers) {

        // Observed once: from then on allcarts follows the table
        if (allcarts == null)
            cartRepository.getAllCarts().observe(Cart.this, new Observer<List<com.zalteno.silverstar.data.entities.Cart>>() {
                @Override
                public void onChanged(List<com.zalteno.silverstar.data.entities.Cart> carts) {
                    allcarts = carts;
                }
            });

        if (allcarts == null)
            return;

        for (com.zalteno.silverstar.data.entities.Cart userCart : allcarts) {
            boolean exists = false;
            // A null products list skips every row, so nothing is repriced or deleted on that
            // pass.
            if (products == null)
                continue;
            // Offers are appended to a copy of the product list as extra price entries; the
            // cached server list stays as it came
            List<Product> priced = new ArrayList<>(products);
            // Each offer becomes a Product that carries only the id and the price fields for the
            // user's type. Its sale field is the offer's own sale price when the offer type is 4,
            // and -1 otherwise.
            for (Offer offer : offers) {
                Product offerProduct = new Product();
                offerProduct.setProduct_id(offer.getProduct_id());
                // User types 1 and 3 use the w_app_price and agent_sale pair; every other type
                // uses r_app_price and client_sale.
                if (State.getCurrentUser().getType() == 1 || State.getCurrentUser().getType() == 3) {

                    offerProduct.setW_app_price(offer.getPrice());
                    if (offer.getType() == 4)
                        offerProduct.setAgent_sale(offer.getAgent_price());
                    else
                        offerProduct.setAgent_sale(-1);

                } else {
                    offerProduct.setR_app_price(offer.getPrice());
                    if (offer.getType() == 4)
                        offerProduct.setClient_sale(offer.getClient_price());
                    else
                        offerProduct.setClient_sale(-1);
                }
                priced.add(offerProduct);

            }
            // Offer entries come after the server products, so an id matching both is checked
            // against the offer last, and the offer's price is the one left on the row. For
            // example, product 1000 then offer 800 updates the row to 1000 and then to 800.
            for (Product product : priced) {
                if (product.getProduct_id() == userCart.getProducts_id()) {
                    if (State.getCurrentUser().getType() == 1 || State.getCurrentUser().getType() == 3) {
                        // A sale value of -1 means no sale, so the plain app price applies; any
                        // other value is the sale price and takes its place.
                        if (product.getAgent_sale() == -1) {
                            if (product.getW_app_price() != userCart.getPrice()) {
                                //======================================
                                // نعدل قيمة السعر في قاعدة بيانات السلة حسب سعره الجديد
                                //======================================
                                userCart.setPrice(product.getW_app_price());
                                cartRepository.updateCart(userCart, new DBResponse() {
                                    @Override
                                    public void onSuccess(String message) {

                                    }

                                    @Override
                                    public void onError(String error) {

                                    }
                                });

                            }

                        } else if (product.getAgent_sale() != userCart.getPrice()) {
                            //===================================
                            // إذا  قيمة السعر لا تساوي سعر الوكيل أي أنه يملك عرض
                            //==================================
                            userCart.setPrice(product.getAgent_sale());
                            cartRepository.updateCart(userCart, new DBResponse() {
                                @Override
                                public void onSuccess(String message) {

                                }

                                @Override
                                public void onError(String error) {

                                }
                            });

                        }
                        // Any id match keeps the row, even when its price already agreed.
                        exists = true;
                    } else {
                        if (product.getClient_sale() == -1) {
                            if (product.getR_app_price() != userCart.getPrice()) {
                                //======================================
                                // نعدل قيمة السعر في قاعدة بيانات السلة حسب سعره الجديد
                                //======================================
                                userCart.setPrice(product.getR_app_price());
                                cartRepository.updateCart(userCart, new DBResponse() {
                                    @Override
                                    public void onSuccess(String message) {

                                    }

                                    @Override
                                    public void onError(String error) {

                                    }
                                });
                            }
                        } else if (product.getClient_sale() != userCart.getPrice()) {
                            //===================================
                            // إذا  قيمة السعر لا تساوي سعر المستهلك أي أنه يملك عرض
                            //==================================
                            userCart.setPrice(product.getClient_sale());
                            cartRepository.updateCart(userCart, new DBResponse() {
                                @Override
                                public void onSuccess(String message) {

                                }

                                @Override
                                public void onError(String error) {

                                }
                            });

                        }
                        exists = true;
                    }
                }
            }
            // Rows whose product id matched nothing in products or offers are deleted from the
            // table.
            if (!exists) {
                //احذف العنصر من السلة
                deletfromCart(userCart);

            }

        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
        // The adapter gets the rows as changed above; the repository writes reach the onCreate
        // observer separately.
        cartAdapter.submitList(allcarts);

    }
    @Override
    protected void onDestroy() {
        if (!timerTask.cancel()) {
            timerTask.cancel();
        }
        // Cancelling the timer stops further getProducts runs once the screen is destroyed.
        timer.cancel();
        super.onDestroy();
    }
}
