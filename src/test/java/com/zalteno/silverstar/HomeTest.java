/*
 * Drives the signed-in home activity through its navigation drawer and checks what each screen
 * shows from the test server, using AppTest's signIn, click, shown, text, list and row helpers.
 * Drawer switches are asserted right after the click, while screens that load over the network are
 * checked with waitFor. The badge is tied to the shared State.notificationNumber value and to the
 * counter key in the count preferences, and both are checked from the notifications list. The
 * update prompt is followed through its permission request, code 222, to the download.
 */
package com.zalteno.silverstar;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalteno.silverstar.activities.ui.Myorders.Myorders;
import com.zalteno.silverstar.activities.ui.Myporfilio.MyPortifilio;
import com.zalteno.silverstar.activities.ui.categories.CategoryFragment;
import com.zalteno.silverstar.activities.ui.contacts.ContactusFragment;
import com.zalteno.silverstar.activities.ui.notifications.NotificationsFragments;
import com.zalteno.silverstar.activities.ui.offers.OffersFragment;
import com.zalteno.silverstar.activities.ui.privacy.PrivacyFragment;
import com.zalteno.silverstar.activities.ui.product.ProductView;
import com.zalteno.silverstar.activities.ui.suggest.SuggestFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer home and the screens it opens, the update prompt and the notifications list.
 */
public class HomeTest extends AppTest {

    @Test
    public void drawerItemsOpenTheirScreensAndTheBadgeFollowsTheCounter() {
        Activity home = signIn("0911111111", "agent123");
        // Right after sign-in, before any drawer item is clicked, the home screen shows the offers
        // fragment.
        assertTrue(shown(home) instanceof OffersFragment);
        // items and screens are parallel arrays, so each drawer id must sit at the same index as
        // the fragment class it opens. Home comes last, which brings the screen back to offers.
        int[] items = {R.id.shop, R.id.order, R.id.notification, R.id.privacy, R.id.agents, R.id.contact_us, R.id.suggest, R.id.home};
        Class<?>[] screens = {CategoryFragment.class, Myorders.class, NotificationsFragments.class, PrivacyFragment.class,
                MyPortifilio.class, ContactusFragment.class, SuggestFragment.class, OffersFragment.class};
        for (int i = 0; i < items.length; i++) {
            click(home, items[i]);
            assertEquals(screens[i], shown(home).getClass());
        }
        // Setting the shared value directly is enough to change the badge: 3 shows as the text 3,
        // and 0 hides the view.
        State.notificationNumber.setValue(3);
        assertEquals("3", text(home.getWindow().getDecorView(), R.id.tx));
        State.notificationNumber.setValue(0);
        assertEquals(View.GONE, home.findViewById(R.id.tx).getVisibility());
    }

    @Test
    public void ordersScreenShowsTheEmptyTextForAUserWithNoOrders() {
        Activity home = signIn("0922222222", "client123");
        click(home, R.id.order);
        View orders = shown(home).getView();
        // The orders arrive asynchronously, so the test waits for the empty text instead of
        // checking it at once.
        waitFor(() -> orders.findViewById(R.id.empthy).getVisibility() == View.VISIBLE);
    }

    @Test
    public void portfolioContactAndPrivacyShowTheServersData() {
        Activity home = signIn("0911111111", "agent123");
        click(home, R.id.agents);
        // The second row of the portfolio list must show the server's Office cabling entry.
        assertEquals("Office cabling", text(row(list(home, R.id.res, 3), 1), R.id.name));

        click(home, R.id.contact_us);
        View contact = shown(home).getView();
        // The contact fields fill in only after the request returns, so the email is waited for
        // before the labels and the joined phone line are checked.
        waitFor(() -> text(contact, R.id.email).equals("info@silverstar.example"));
        assertEquals(View.GONE, contact.findViewById(R.id.telelabel).getVisibility());
        assertEquals(View.GONE, contact.findViewById(R.id.aboutlabel).getVisibility());
        assertEquals("011 2220000 - 011 2220001", text(contact, R.id.phone));

        click(home, R.id.privacy);
        View privacy = shown(home).getView();
        waitFor(() -> text(privacy, R.id.policy).startsWith("We keep your name"));
    }

    @Test
    public void screensSurviveErrorAnswersAndFailuresAfterTheyAreLeft() {
        Activity home = signIn("0911111111", "agent123");
        // From here on, GET orders, GET portfolio and GET contact answer with an error. The test
        // has no assertions, so it passes as long as opening each screen and letting its request
        // end with settle() does not crash.
        server.fail("GET orders", "GET portfolio", "GET contact");
        for (int item : new int[]{R.id.order, R.id.agents, R.id.privacy}) {
            click(home, item);
            settle();
        }
        // With the server stopped, each screen is opened and left again with back, so its request
        // ends after the fragment is no longer shown.
        server.stop();
        FragmentManager fragments = ((AppCompatActivity) home).getSupportFragmentManager();
        for (int item : new int[]{R.id.order, R.id.privacy}) {
            click(home, item);
            // Running the pending transactions makes the fragment switch happen now, so the back
            // press pops that screen and not an earlier one.
            fragments.executePendingTransactions();
            home.onBackPressed();
            fragments.executePendingTransactions();
        }
        settle();
    }

    @Test
    public void suggestionsReachTheServerAndEmptyOnesAreRefused() {
        Activity home = signIn("0911111111", "agent123");
        click(home, R.id.suggest);
        View suggest = shown(home).getView();
        // Sending before any text is typed must be refused on the device with a toast.
        suggest.findViewById(R.id.send).performClick();
        assertEquals("الرجاء كتابة الاقتراح", ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) suggest.findViewById(R.id.text)).setText("More LED strips please");
        suggest.findViewById(R.id.send).performClick();
        waitFor(() -> "تم إرسال الاقتراح بنجاح".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void updatePromptAsksForThePermissionThenDownloads() {
        Activity home = signIn("0911111111", "agent123");
        // The update dialog appears by itself after sign-in, so the test waits for it to come up.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(home).getLastRequestedPermission() != null);
        // Robolectric only records the permission request, so the grant is passed back by hand
        // with the same request code 222.
        assertEquals(222, shadowOf(home).getLastRequestedPermission().requestCode);

        home.onRequestPermissionsResult(222, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant, the APK link served as the app version must be the last download
        // started.
        assertEquals("http://files.example/SilverStarApp.apk", lastDownload());
    }

    @Test
    public void notificationsListZeroesTheCounterAndOpensProductsAndOffers() {
        // The stored counter is set to 2 before sign-in, so the badge must start at 2.
        RuntimeEnvironment.getApplication().getSharedPreferences("count", Context.MODE_PRIVATE).edit().putInt("counter", 2).commit();
        Activity home = signIn("0911111111", "agent123");
        waitFor(() -> "2".equals(text(home.getWindow().getDecorView(), R.id.tx)));
        click(home, R.id.notification);
        RecyclerView list = list(home, R.id.res, 2);
        // Opening the list sets both the live counter and the stored counter to 0.
        assertEquals(0, (int) State.notificationNumber.getValue());
        assertEquals(0, home.getSharedPreferences("count", Context.MODE_PRIVATE).getInt("counter", -1));

        // Row 1 is a product notification and opens that product's screen; after going back, row 0
        // opens the offers screen.
        row(list, 1).performClick();
        assertTrue(shown(home) instanceof ProductView);
        assertEquals("HDMI cable 2m", text(shown(home).getView(), R.id.name));
        home.onBackPressed();
        row(list(home, R.id.res, 2), 0).performClick();
        assertTrue(shown(home) instanceof OffersFragment);
    }
}
