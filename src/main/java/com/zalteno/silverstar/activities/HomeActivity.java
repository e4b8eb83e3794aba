/*
 * Hosts the main screen: a right-side drawer whose entries swap fragments into the nav host
 * container, a toolbar badge bound to the shared notification counter, and a startup check for a
 * newer app build. onCreate subscribes to messaging topics, restores the counter from preferences
 * and shows the offers fragment. It then handles pending requests left in State (a product or
 * offer to open) or an "update" intent action that jumps to orders. When the server reports a
 * newer version, the APK is downloaded through DownloadManager once storage permission is present.
 * A receiver, kept in a field so onDestroy can unregister it, launches the installer only if the
 * file's package name and signatures match the installed app.
 */
package com.zalteno.silverstar.activities;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zalteno.silverstar.Constants;
import com.zalteno.silverstar.R;
import com.zalteno.silverstar.State;
import com.zalteno.silverstar.activities.ui.Myorders.Myorders;
import com.zalteno.silverstar.activities.ui.Myporfilio.MyPortifilio;
import com.zalteno.silverstar.activities.ui.categories.CategoryFragment;
import com.zalteno.silverstar.activities.ui.contacts.ContactusFragment;
import com.zalteno.silverstar.activities.ui.notifications.NotificationsFragments;
import com.zalteno.silverstar.activities.ui.offers.OffersFragment;
import com.zalteno.silverstar.activities.ui.privacy.PrivacyFragment;
import com.zalteno.silverstar.activities.ui.product.ProductView;
import com.zalteno.silverstar.activities.ui.suggest.SuggestFragment;
import com.zalteno.silverstar.models.AppVersion;
import com.zalteno.silverstar.models.Product;
import com.zalteno.silverstar.models.User;
import com.zalteno.silverstar.network.Api;
import com.zalteno.silverstar.network.ApiClient;

import java.io.File;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

public class HomeActivity extends AppCompatActivity {
    private AppBarConfiguration mAppBarConfiguration;
    /**
     * Static, so each new HomeActivity overwrites these with its own views.
     */
    public static DrawerLayout drawer;
  /**
   * Badge for the unread-notification count. It is set in onCreate and driven by the observer on
   * State.notificationNumber.
   */
  public static   TextView view;

    LinearLayout
            home,
            shop,
            order,
            notification,
            privacy,
            agents,
            contact_us,
            suggest,
            logout;
    /**
     * Full path of the downloaded APK. downloadNewVersion sets it, and the completion receiver
     * reads it again to find the file.
     */
    String destination;
    String applink="";
    /**
     * Non-null only while registered for the APK download, which is how onDestroy knows whether to
     * unregister it.
     */
    BroadcastReceiver onComplete;
    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when the activity is already alive and gets a new intent. An action extra of
        // "update" puts the orders fragment on the back stack. commitAllowingStateLoss is used
        // because this can arrive after state was saved, where a plain commit would throw.
        if (intent.getStringExtra("action") != null) {
            if ("update".equals(intent.getStringExtra("action"))) {
                Myorders myorders = new Myorders();
                getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, myorders).addToBackStack(null).commitAllowingStateLoss();
            }

        }

        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        // Firebase is initialised before the Crashlytics and messaging calls below use it.
        FirebaseApp.initializeApp(getApplicationContext());
        // إرسال الكراشات
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // Asynchronous, so its dialog appears later, once the server answers.
        get_app_version();

     if(getActionBar()!=null) getActionBar().setTitle("");
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

         // اشتراك جميع المستخدمين في مواضيع متنوعة
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                Log.w("HomeTag", "getInstanceId failed", task.getException());
                                return;
                            }

                        }
                    });

            // Below, a topic is also joined by user type: type 1 joins agents and any other type
            // joins users. No type topic is joined when State has no current user.
            FirebaseMessaging.getInstance().subscribeToTopic("your_topic");



        // agents user is subscribed to agents topic to receive our custom notifications .
        if(State.getCurrentUser()!= null)
        if(State.getCurrentUser().getType() == 1){
            FirebaseMessaging.getInstance().subscribeToTopic("agents");
        }else {
            FirebaseMessaging.getInstance().subscribeToTopic("users");
        }

        getBanners();

        // The drawer is assigned only after this, which works because every entry's click calls
        // setupFragment, and that can only happen once onCreate has finished.
        init_view();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");




        drawer = findViewById(R.id.drawer_layout);
        LinearLayout sliderFull=findViewById(R.id.slider_full);
        sliderFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(Gravity.RIGHT);
            }
        });
        if (drawer.isDrawerOpen(Gravity.RIGHT))
            drawer.closeDrawer(Gravity.RIGHT);

        view=findViewById(R.id.tx);
        // The counter saved in the "count" preferences (0 when absent) seeds State so the badge
        // survives restarts. The observer added below still gets this value because LiveData hands
        // the latest value to a newly active observer.
        State.notifiy_counter=getApplicationContext().getSharedPreferences("count",Context.MODE_PRIVATE).getInt("counter",0);
        State.notificationNumber.postValue(State.notifiy_counter);


        State.notificationNumber.observe(HomeActivity.this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Zero or below hides the badge. For example, 3 shows the text "3".
                if (integer>0){
                    view.setVisibility(View.VISIBLE);
                    view.setText(String.valueOf(integer));



                }else {
                    view.setVisibility(View.GONE);

                }
            }
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Widens the solder_id view to the full display width in pixels.
        findViewById(R.id.solder_id).getLayoutParams().width = displayMetrics.widthPixels;





        // Offers is the default content. Any pending update, product or offer request below is
        // pushed on top of it.
        setupFragment(new OffersFragment());


// Passing each menu ID as a set of Ids because each
// menu should be considered as top level destinations.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_home, R.id.nav_orders,R.id.nav_shop,R.id.nav_call,R.id.privacy,R.id.nav_notifications,R.id.nav_portfilio)
                .setDrawerLayout(drawer)
                .build();
        // nav_host_fragment is both the NavController host and the container that setupFragment
        // replaces directly, so drawer entries do not go through the nav graph.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);

        // Same handling as onNewIntent, but for the intent that first launched the activity.
        if ("update".equals(getIntent().getStringExtra("action")))
            getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, new Myorders()).addToBackStack(null).commit();
        // Open Product
  if(State.openProduct != null || State.openOffer){
      // A pending product or offer may arrive while State has no user, so the user is rebuilt from
      // the "users" preferences. An id of "-1", the default when nothing is stored, means no saved
      // login, and State is left as it was.
      SharedPreferences sharedPreferences= getSharedPreferences("users",MODE_PRIVATE);

      User user=new User(sharedPreferences.getString("name",""),
              sharedPreferences.getString("password",""),
              sharedPreferences.getString("address",""),
              sharedPreferences.getInt("is_verified",-1),
              sharedPreferences.getInt("sms_verified",-1),
              sharedPreferences.getInt("type",-1)
              ,sharedPreferences.getString("phone",""),
              sharedPreferences.getString("created_at","")
      );

      user.setId(sharedPreferences.getString("id","-1"));
      if(!user.getId().equals("-1"))
          State.setCurrentUser(user);


      // A product opens only when a user is known, because its displayed price depends on the user
      // type.
      if(State.getCurrentUser() != null && State.openProduct != null){
          Product product = State.openProduct;
          Bundle bundle=new Bundle();
          bundle.putString("price",String.valueOf( product.getR_app_price()));
          bundle.putInt("id",product.getProduct_id());
          bundle.putString("name",product.getName());
          bundle.putString("des",product.getDes());
          bundle.putString("image",product.getImage());
          // Type 2 sees the r_app price and every other type sees the w_app price, overwriting the
          // price put first in the bundle.
          if( State.getCurrentUser().getType() == 2 ){
              bundle.putString("price",String.valueOf( product.getR_app_price()));
          }else {
              bundle.putString("price",String.valueOf(product.getW_app_price()));
          }
          bundle.putDouble("agent_sale",product.getAgent_sale());
          bundle.putDouble("client_sale",product.getClient_sale());
          bundle.putString("file",product.getFile_des());

          ProductView fragment = new ProductView();
          fragment.setArguments(bundle);
          getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment,fragment).addToBackStack(null).commit();
          // Cleared so the request is used once and not reopened the next time onCreate runs.
          // openOffer is reset the same way below.
          State.openProduct = null;

      }
      else {
          if(State.openOffer){
              OffersFragment offersFragment = new OffersFragment();
              getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment,offersFragment).addToBackStack(null).commit();
             State.openOffer=false;
          }

      }




  }














    }


    /**
     * Binds the drawer entries. Every entry except logout swaps in its fragment through
     * setupFragment, which also closes the drawer.
     */
    private void init_view() {
        home=findViewById(R.id.home);
        shop=findViewById(R.id.shop);
        order=findViewById(R.id.order);
        notification=findViewById(R.id.notification);
        agents=findViewById(R.id.agents);
        contact_us=findViewById(R.id.contact_us);
        privacy=findViewById(R.id.privacy);
        logout=findViewById(R.id.logout);
        suggest=findViewById(R.id.suggest);

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logout erases the saved login in "users" and resets the stored notification
                // counter to 0. It then clears State and opens sign-in, and finish removes this
                // screen so back does not return to it.
                SharedPreferences save= getSharedPreferences("users",MODE_PRIVATE);
                SharedPreferences.Editor editor=save.edit();
                editor.clear().apply();

                State.notifiy_counter=getApplicationContext().getSharedPreferences("count",Context.MODE_PRIVATE).getInt("counter",0);
                SharedPreferences save1= getApplicationContext().getSharedPreferences("count",MODE_PRIVATE);

                SharedPreferences.Editor editor1=save1.edit();
                editor1.putInt("counter",0);
                editor1.apply();

                editor.clear().apply();
                // hide loading indicator;
                findViewById(R.id.progress).setVisibility(View.GONE);
                State.setCurrentUser(null);

                Intent intent=new Intent(getApplicationContext(),SignIn.class);
                startActivity(intent);
                finish();
                findViewById(R.id.progress).setVisibility(View.VISIBLE);
            }
        });


        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupFragment(new OffersFragment());

            }
        });

        shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryFragment fragment = new CategoryFragment();
                setupFragment(fragment);
            }
        });

        order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Myorders myorders = new Myorders();
                    setupFragment(myorders);



            }
        });

        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationsFragments notificationsFragments = new NotificationsFragments();
                setupFragment(notificationsFragments);

            }
        });

        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyFragment privacyFragment = new PrivacyFragment();
                setupFragment(privacyFragment);
            }
        });
        agents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyPortifilio portfolio = new MyPortifilio();
                setupFragment(portfolio);
            }
        });

        contact_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactusFragment contactusFragment = new ContactusFragment();
                setupFragment(contactusFragment);
            }
        });

        suggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupFragment(new SuggestFragment());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
          // Returning true makes the inflated menu show in the toolbar.
          getMenuInflater().inflate(R.menu.home, menu);


        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button toggles the right-side drawer instead of navigating up. Every item
            // is reported as handled.
            case android.R.id.home:
                if (drawer.isDrawerOpen(Gravity.RIGHT))
                    drawer.closeDrawer(Gravity.RIGHT);
                else
                    drawer.openDrawer(Gravity.RIGHT);
                break;

        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Fragment transactions here all add back-stack entries, so back pops them one at a time
        // and leaves the activity only when none remain.
        int fragmentBackStackCount = getSupportFragmentManager().getBackStackEntryCount();
        if (fragmentBackStackCount > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each call adds a back-stack entry, so repeated drawer taps build a history that
     * onBackPressed unwinds.
     */
    public void setupFragment(Fragment fragment){
        getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragment).addToBackStack(null).commit();
        drawer.closeDrawer(Gravity.RIGHT);
    }

    /**
     * Compares the server's version number with version_code. If the server's is higher, for
     * example 5 against 4, a dialog that cannot be cancelled is shown, and its only button starts
     * the download. When storage permission is missing, it requests the permission with code 222
     * instead, and the download then starts from onRequestPermissionsResult.
     */
    private void get_app_version() {
        Api api= ApiClient.getApiClient().create(Api.class);
        api.get_App_Version().enqueue(new Callback<AppVersion>() {
            @EverythingIsNonNull
            @Override
            public void onResponse(Call<AppVersion> call, Response<AppVersion> response) {
                if (response.body() != null) {
                    // current app Version
                    int version_code = 4;
                    if (version_code < response.body().getVersion()) {

                        // Kept in a field because the download may start later, from the
                        // permission callback.
                        applink=response.body().getLink();
                        // showDialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this)
                                .setTitle("تحديث التطبيق")
                                .setMessage("يرجى تحديث التطبيق")
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setCancelable(false)
                                .setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if(checkWritePremission()){
                                            downloadNewVersion();
                                        }else {
                                            ActivityCompat.requestPermissions(HomeActivity.this,new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},222);


                                        }
                                        dialog.cancel();
                                    }
                                });
                        builder.create();
                        builder.show();



                    }
                }
            }

            // Failures are ignored, so no update prompt appears without a response.
            @EverythingIsNonNull
            @Override
            public void onFailure(Call<AppVersion> call, Throwable t) {

            }
        });
    }

    /**
     * Before Android M this permission is granted at install time, so true is returned. From M on,
     * the runtime grant is checked.
     */
    private boolean checkWritePremission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            return result == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults can be empty when the request is interrupted, hence the length checks. Code
        // 222 starts the APK download. Code 111 downloads Constants.file into public Downloads as
        // productname.pdf, then clears both Constants values so the next request starts empty. A
        // denial does nothing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);



        if (grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED &&requestCode ==222){
            downloadNewVersion();

        }
        else if (grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED &&requestCode ==111){

            DownloadManager.Request request=new DownloadManager.Request(Uri.parse("http://files.example/KM/"+ Constants.file));
            request.setDescription("Downloading "+Constants.productname);
            request.setTitle(Constants.productname);

            request.setAllowedOverMetered(true);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Constants.productname + ".pdf");

            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
            Constants.productname="";
            Constants.file ="";

        }
    }

    /**
     * Downloads the APK from applink to a fixed file in public Downloads. It then registers a
     * receiver that waits for that one download to finish.
     */
    public  void downloadNewVersion() {

     destination= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) +"/";
     destination+="SilverStarApp.apk";
       final Uri uri = Uri.parse("file://" + destination);

        //Delete update file if exists
        final File file = new File(destination);
        // An existing file at the same path is deleted first, so the path holds only the new
        // download that the receiver checks and installs.
        if (file.exists())
            file.delete();

        //dowload start
    String url = "http://" + applink;
    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));


    request.setDescription("تحديث التطبيق");   // عشان لما تحمل السوبست يعرض ملف وكتابة دانلود

    request.setTitle("SilverStarApp");

    request.setDestinationUri(uri);
    DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
    // Captured as final so the receiver can match its own download and ignore others.
    final long downloadId = manager.enqueue(request);




//set BroadcastReceiver to install app when .apk is downloaded
    onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_DOWNLOAD_COMPLETE is broadcast for every download, so other ids, or a missing
            // extra giving -1, are skipped.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId)
                return;
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            File toInstall = new File(destination);
            // If the APK's package name or signatures do not match this app, it is deleted and the
            // receiver removed without installing.
            if (!matchesInstalledPackage(toInstall)) {
                toInstall.delete();
                unregisterReceiver(this);
                onComplete = null;
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri apkUri = FileProvider.getUriForFile(HomeActivity.this, getApplicationContext().getPackageName() + ".provider", toInstall);
                install.setDataAndType(apkUri, manager.getMimeTypeForDownloadedFile(downloadId));
            } else {
                install.setDataAndType(uri, manager.getMimeTypeForDownloadedFile(downloadId));
            }
            startActivity(install);
            // Unregistered and set to null so onDestroy does not unregister it again, which would
            // throw.
            unregisterReceiver(this);
            onComplete = null;
            finish();
        }
    };
    registerReceiver(onComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));



}

    /**
     * Returns false when the archive cannot be parsed, has no signatures or names another package.
     * Otherwise it is true only if the archive's and the installed app's signature arrays are
     * equal element by element, in the same order.
     */
    private boolean matchesInstalledPackage(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }














    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A receiver still waiting on a download is removed here so it does not outlive the
        // activity.
        if (onComplete != null)
            unregisterReceiver(onComplete);
        super.onDestroy();
    }

    private void getBanners() {

    }



    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();

    }
}
