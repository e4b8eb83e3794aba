package com.zalteno.silverstar;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalteno.silverstar.data.CartDatabase;
import com.zalteno.silverstar.network.ApiClient;
import com.zalteno.silverstar.stub.ShopServer;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against a fresh stub shop server on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ShopServer server;
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        server = new ShopServer(Paths.get("stubs/shop-data.json"));
        server.start(0);
        System.setProperty("silverstar.domain", server.baseUrl());
        reset(ApiClient.class, "retrofit", null);
        reset(CartDatabase.class, "instance", null);
        State.setCurrentUser(null);
        State.openProduct = null;
        State.openOffer = false;
        State.notificationNumber.setValue(0);
    }

    @After
    public void stopServer() {
        endProcess();
        server.stop();
    }

    /** Ends the app's process as Android does: its activities are destroyed and State forgets the user. */
    protected static void endProcess() {
        controllers.values().forEach(ActivityController::close);
        controllers.clear();
        State.setCurrentUser(null);
    }

    static void reset(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Idles the main looper until the condition holds (network, Room and timers run on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until no request of the app is running and their answers have been handed on. */
    protected static void settle() {
        Dispatcher dispatcher = ((OkHttpClient) ApiClient.getApiClient().callFactory()).dispatcher();
        waitFor(() -> dispatcher.runningCallsCount() == 0);
        waitFor(() -> true);
    }

    /** Starts the launcher activity as a device would and follows the splash to its next screen. */
    protected Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Activity splash = start(new Intent(main).setClassName(info.activityInfo.packageName, info.activityInfo.name));
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return next(splash);
    }

    /** Starts the activity that the given one asked for last. */
    protected static Activity next(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Hands an intent to a running activity, as a reused single-task instance gets it. */
    protected static void deliver(Activity running, Intent intent) {
        controllers.get(running).newIntent(intent);
    }

    @SuppressWarnings("unchecked")
    protected static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** From the launcher to the home screen, signed in with the given phone and password. */
    protected Activity signIn(String phone, String password) {
        Activity signIn = launch();
        type(signIn, R.id.phone, phone);
        type(signIn, R.id.pass, password);
        click(signIn, R.id.login);
        Activity home = next(signIn);
        assertEquals("HomeActivity", home.getClass().getSimpleName());
        return home;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The screen that the home activity shows now. */
    protected static Fragment shown(Activity home) {
        waitFor(() -> true);
        return ((AppCompatActivity) home).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    /** Waits for the list of the shown screen to hold the given number of rows. */
    protected static RecyclerView list(Activity home, int id, int rows) {
        RecyclerView list = shown(home).getView().findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    protected static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The address of the last download handed to DownloadManager, or null. */
    protected static String lastDownload() {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        int count = shadowOf(manager).getRequestCount();
        return count == 0 ? null : shadowOf(shadowOf(manager).getRequest(count - 1)).getUri().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
