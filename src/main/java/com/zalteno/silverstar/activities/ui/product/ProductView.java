/*
 * Shows one product's details from the fragment arguments and lets the user add it to the local
 * cart, share its link and download its PDF spec. onCreateView does all the wiring. It reads id,
 * price, description, name, file and image from the bundle and picks a sale price by the current
 * user's type. It observes the cart LiveData and State.notificationNumber to keep two badge
 * counters current. Add-to-cart checks State.carts for the product id before inserting through
 * CartViewModel. The PDF download goes through DownloadManager only when write-storage permission
 * is held; otherwise the click requests that permission.
 */
package com.zalteno.silverstar.activities.ui.product;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.zalteno.silverstar.Cart;
import com.zalteno.silverstar.Constants;
import com.zalteno.silverstar.R;
import com.zalteno.silverstar.State;
import com.zalteno.silverstar.activities.Profile;
import com.zalteno.silverstar.activities.ui.categories.CategoryFragment;
import com.zalteno.silverstar.activities.ui.notifications.NotificationsFragments;
import com.zalteno.silverstar.data.CartRepository;
import com.zalteno.silverstar.listeners.DBResponse;

import java.util.List;

public class  ProductView extends Fragment implements DBResponse, View.OnClickListener {
    TextView name, des, price;
    ImageButton cart, drop_down_menu;
    TextView notifiycount,new_price;
    DBResponse dbResponse;
    ImageView imageView;
    /**
     * Product id from the arguments, read at click time by the share links.
     */
    int id;

    /**
     * Saved in onAttach and later used for the download service and for repositories built outside
     * onCreateView.
     */
    Context context;
    ImageView pdf;
    CartRepository cartRepository;
    CartViewModel cartViewModel;
    /**
     * Copied into Constants each time the PDF button is tapped.
     */
    String file, productname;
    ImageButton add_cart;
    ImageView share;
    /**
     * Price string from the arguments, replaced by the sale price when one applies; it is parsed
     * again when the product is added to the cart.
     */
    String pprice;
    LinearLayout lyspec;

    public ProductView() {
        pprice = "";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_view, null);
        if (container != null)
            container.removeAllViews();

         new_price=view.findViewById(R.id.new_price);
        lyspec=view.findViewById(R.id.lyspec);
        pdf = view.findViewById(R.id.pdf);
        // Scoped to this fragment, so the same CartViewModel is returned while the fragment lives.
        cartViewModel = ViewModelProviders.of(this).get(CartViewModel.class);

        if (getActivity() != null)
            getActivity().findViewById(R.id.toolbar).setVisibility(View.GONE);
        add_cart = view.findViewById(R.id.add);

        Bundle bundle = getArguments();

        drop_down_menu = view.findViewById(R.id.dropdown_menu);
        drop_down_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getFragmentManager() != null) {
                    Fragment categoryFragment = new CategoryFragment();
                    getFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, categoryFragment).addToBackStack(null).commit();
                }
            }
        });

        cart = view.findViewById(R.id.cart);
        notifiycount = view.findViewById(R.id.notifiycount);
        cartRepository=new CartRepository(getActivity());
        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), Cart.class);
                startActivity(intent);
            }
        });

        // Tied to the view lifecycle, so updates stop once the view is destroyed; three cart rows
        // show the badge with "3", and an empty list hides it.
        cartRepository.getAllCarts().observe(getViewLifecycleOwner(), new Observer<List<com.zalteno.silverstar.data.entities.Cart>>() {
            @Override
            public void onChanged(List<com.zalteno.silverstar.data.entities.Cart> carts) {
                if (carts.size() > 0) {
                    notifiycount.setVisibility(View.VISIBLE);
                    notifiycount.setText(String.valueOf(carts.size()));
                } else
                    notifiycount.setVisibility(View.GONE);
            }
        });


        TextView notification_counter = view.findViewById(R.id.notification_counter);
        if (getActivity() != null) {

            // Seeds the shared counter from the "count" preferences, with 0 when nothing was saved
            // yet.
            State.notifiy_counter = getActivity().getSharedPreferences("count", Context.MODE_PRIVATE).getInt("counter", 0);
            State.notificationNumber.observe(getViewLifecycleOwner(), new Observer<Integer>() {
                @Override
                public void onChanged(Integer integer) {
                    // Zero or negative counts hide the badge.
                    if (integer > 0) {
                        notification_counter.setVisibility(View.VISIBLE);
                        notification_counter.setText(String.valueOf(integer));
                    } else
                        notification_counter.setVisibility(View.GONE);
                }
            });
        }

        dbResponse = this;
        add_cart = view.findViewById(R.id.add);
        name = view.findViewById(R.id.name);
        des = view.findViewById(R.id.des);
        price = view.findViewById(R.id.price);

        share = view.findViewById(R.id.share);

        ImageButton notifiy_bell = view.findViewById(R.id.bell);
        ImageButton person = view.findViewById(R.id.person);

        person.setOnClickListener(v -> {
            Intent profile_screen = new Intent(getActivity(), Profile.class);
            startActivity(profile_screen);
        });

        notifiy_bell.setOnClickListener(v -> {
            if((getActivity() != null) & (getFragmentManager() != null) ) {
                Fragment notificationsFragments = new NotificationsFragments();
                getFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, notificationsFragments).addToBackStack(null).commit();
            }
        });


        share.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
            // id is read when the user taps, after it has been assigned from the arguments further
            // down.
            intent.putExtra(Intent.EXTRA_TEXT, "https://store.example/product_share.php?id=" + id);
            startActivity(Intent.createChooser(intent, "Share product"));
        });


        imageView = view.findViewById(R.id.image);

        // The arguments bundle must be present; getInt yields 0 when "id" is absent.
        int product_id = bundle.getInt("id");
        id = product_id;
        pprice = bundle.getString("price");

        // The cast truncates toward zero: "1500.75" becomes 1500. A missing or non-numeric price
        // string throws here.
        int truncatedNumber = (int) Double.parseDouble(pprice);

        price.setText(String.valueOf(truncatedNumber + " ل.س "));
        String d = bundle.getString("des");
        des.setText(d);
        productname = bundle.getString("name");
        file = bundle.getString("file");
        name.setText(bundle.getString("name"));
        String path = bundle.getString("image");
        // User type 2 takes client_sale, every other type takes agent_sale. The default -1 marks
        // an absent sale. With price "2000" and client_sale 1800.0, the old price is struck
        // through, new_price shows 1800, and pprice becomes "1800.0", so the cart stores the sale
        // price.
        if (State.getCurrentUser().getType() == 2) {
            if (bundle.getDouble("client_sale", -1) != -1) {
                new_price.setVisibility(View.VISIBLE);
               price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                new_price.setText(String.valueOf((int)bundle.getDouble("client_sale")+" ل.س "));
                pprice=String.valueOf(bundle.getDouble("client_sale"));
            }
        } else {
            if (bundle.getDouble("agent_sale", -1) != -1) {
                new_price.setVisibility(View.VISIBLE);
               price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                new_price.setText(String.valueOf((int)bundle.getDouble("agent_sale")+" ل.س "));
                pprice=String.valueOf(bundle.getDouble("agent_sale"));
            }
        }

        // The image path from the arguments is appended to the server's base folder.
        Glide.with(getActivity()).load("http://store.example/KM/" + path).fitCenter().into(imageView);

        add_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the shared State.carts list; when the product id is already there, the
                // click does nothing.
                boolean isexist = false;
                for (int i = 0; i < State.carts.size(); i++) {
                    if (State.carts.get(i).getProducts_id() == product_id)
                        isexist = true;
                }
                if (!isexist) {
                    String productName = bundle.getString("name");
                    // Added with quantity 1 and the price from pprice, which may already be the
                    // sale price.
                    com.zalteno.silverstar.data.entities.Cart cart = new com.zalteno.silverstar.data.entities.Cart(product_id, Double.parseDouble(pprice), productName, 1, path);

                    // Both insert outcomes are ignored, so the screen gives no feedback.
                    cartViewModel.insert(cart, new DBResponse() {
                        @Override
                        public void onSuccess(String response) {

                        }

                        @Override
                        public void onError(String error) {
                        }
                    });
                }


            }
        });


        //downloading pdf file
        if (!bundle.getString("file", "").equals("")) {
            // The PDF button and spec layout appear only for a non-empty "file" argument; a
            // missing key counts as empty.
            pdf.setVisibility(View.VISIBLE);
            lyspec.setVisibility(View.VISIBLE);

        }
        // Attached even when the button stays hidden.
        pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pd = "http://store.example/KM/" + bundle.getString("file");

                // Set before the permission check, so they change even when the click only
                // requests permission.
                Constants.productname = productname;
                Constants.file = file;
                if (checkWritePremission()) {


                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(pd));

                    request.setDescription("Downloading " + bundle.getString("name"));
                    request.setTitle(bundle.getString("name"));

                    request.setAllowedOverMetered(true);

                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                    // Saved in the public Downloads folder as the product name plus ".pdf".
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, bundle.getString("name") + ".pdf");

                    // Uses the context kept from onAttach.
                    DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

                    manager.enqueue(request);

                } else {
                    if (getActivity() != null) {
                        // The result callback does not start the download, so after granting, the
                        // user must tap again.
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
                    }
                }

            }
        });


        return view;

    }

    /**
     * Observes a separate repository's cart list with the fragment as lifecycle owner and scans it
     * for product_id, setting add_cart's enabled state on each change.
     */
    private void getCart(int product_id) {
        CartRepository cartRepository = new CartRepository(context);

        cartRepository.getAllCarts().observe(ProductView.this, new Observer<List<com.zalteno.silverstar.data.entities.Cart>>() {
            @Override
            public void onChanged(List<com.zalteno.silverstar.data.entities.Cart> carts) {
                boolean isexist = true;
                for (int i = 0; i < carts.size(); i++) {
                    if (carts.get(i).getProducts_id() == product_id) {
                        add_cart.setEnabled(false);
                        isexist = false;
                    }
                }
                if (!isexist) {
                    add_cart.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onSuccess(String response) {

    }


    @Override
    public void onError(String error) {

    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("whatsapp://send?text=https://store.example/product_share.php?id=" + id)));
    }

    /**
     * getValue is a synchronous read and gives null until the LiveData holds a value; in that case
     * this returns false.
     */
    private boolean checkifexist(int id) {
        CartRepository cartRepository = new CartRepository(context);
        LiveData<List<com.zalteno.silverstar.data.entities.Cart>> cartsLiveData = cartRepository.getAllCarts();
        List<com.zalteno.silverstar.data.entities.Cart> carts = cartsLiveData.getValue();

        if (carts != null) {
            for (com.zalteno.silverstar.data.entities.Cart cart : carts) {
                if (cart.getProducts_id() == id)
                    return true;
            }
        }
        return false;
    }

    /**
     * Below API 23 the permission is granted at install time, so true is returned; a detached
     * fragment gets false.
     */
    private boolean checkWritePremission() {
        if (getActivity() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                int result = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (result == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else
                    return false;
            } else {
                return true;
            }
        } else
            return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is read, into a local variable.
        if (grantResults.length > 0) {
            int permissionToStorage = grantResults[0];
        }
    }
}
