/*
 * Walks through the offers on the home screen, the shop's category and product lists, and the
 * product page. It signs in as the agent or the client account to compare the prices each one
 * sees. Lists are awaited by row count, and search goes through the toolbar's SearchView. Shares
 * and downloads are read back from the intents and DownloadManager requests the app leaves behind.
 * Price texts end with a space after the currency, and the comparisons include it.
 */
package com.zalteno.silverstar;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.zalteno.silverstar.activities.ui.categories.CategoryFragment;
import com.zalteno.silverstar.activities.ui.notifications.NotificationsFragments;
import com.zalteno.silverstar.activities.ui.product.ProductView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offers (the home screen), the shop's categories and products, and the product page.
 */
public class CatalogTest extends AppTest {

    /**
     * Submits only a non-empty query. An empty query just clears the field, which must bring the
     * full list back.
     */
    private static void search(Activity home, String query) {
        ((SearchView) home.findViewById(R.id.search)).setQuery(query, !query.isEmpty());
    }

    /**
     * Sharing goes through a chooser, so the text is read from the intent wrapped in its
     * EXTRA_INTENT.
     */
    private static String sharedText(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void offersShowTheClientsPricesAndTheDaysLeft() {
        Activity home = signIn("0922222222", "client123");
        // The client sees offer 0 at 1050, where the agent sees 850. Row 2 reads as ended and
        // hides add, while row 3 shows one day left and keeps it.
        RecyclerView offers = list(home, R.id.res, 5);
        assertEquals("1050 ل.س ", text(row(offers, 0), R.id.price));
        assertEquals("غير محدد ", text(row(offers, 0), R.id.offerdate));
        assertEquals("انتهى العرض ", text(row(offers, 2), R.id.offerdate));
        assertEquals(View.GONE, row(offers, 2).findViewById(R.id.add).getVisibility());
        assertEquals(View.VISIBLE, row(offers, 3).findViewById(R.id.add).getVisibility());
        assertEquals("1 يوم ", text(row(offers, 3), R.id.offerdate));
        assertEquals("5 يوم ", text(row(offers, 4), R.id.offerdate));
        assertEquals("950 ل.س ", text(row(offers, 4), R.id.price));
    }

    @Test
    public void offersSearchShareAndRefresh() {
        Activity home = signIn("0911111111", "agent123");
        RecyclerView offers = list(home, R.id.res, 5);
        assertEquals("850 ل.س ", text(row(offers, 0), R.id.price));
        row(offers, 0).findViewById(R.id.share).performClick();
        // The share text carries the offer id, 201 for row 0.
        assertEquals("https://catalog.example/offer_share.php?id=201", sharedText(home));

        // Searching bulb narrows five offers to one, and clearing the search restores five.
        search(home, "bulb");
        list(home, R.id.res, 1);
        search(home, "");
        list(home, R.id.res, 5);

        // With no tap at all, the adapter must later receive a different list object, and that
        // marks the refresh.
        List<?> shownList = ((ListAdapter<?, ?>) offers.getAdapter()).getCurrentList();
        waitFor(() -> ((ListAdapter<?, ?>) offers.getAdapter()).getCurrentList() != shownList);
        assertNotSame(shownList, ((ListAdapter<?, ?>) offers.getAdapter()).getCurrentList());
    }

    @Test
    public void shopListsTheTypesCategoriesThenProductsThenTheProductPage() {
        Activity home = signIn("0922222222", "client123");
        click(home, R.id.shop);
        // The client sees two categories, and an Arabic query keeps one. Row 0 opens the cables
        // category with two products. Searching usb leaves one, whose page strikes through 1200
        // and shows 1100.
        RecyclerView categories = list(home, R.id.res, 2);
        search(home, "إنارة");
        categories = list(home, R.id.res, 1);
        search(home, "");
        categories = list(home, R.id.res, 2);
        row(categories, 0).performClick();

        RecyclerView products = list(home, R.id.res, 2);
        assertEquals("كابلات", text(shown(home).getView(), R.id.title));
        assertEquals("1800 ل.س ", text(row(products, 0), R.id.price));
        search(home, "usb");
        products = list(home, R.id.res, 1);
        row(products, 0).performClick();

        View page = shown(home).getView();
        assertTrue(shown(home) instanceof ProductView);
        TextView price = page.findViewById(R.id.price);
        assertEquals("1200 ل.س ", price.getText().toString());
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("1100 ل.س ", text(page, R.id.new_price));
    }

    /**
     * With categories failing, and later category_products failing, searching must still work.
     * settle waits until the failed calls have been handled. The second visit to the shop lists
     * three rows, and usb over the failed product list finds zero.
     */
    @Test
    public void shopSearchesSurviveErrorAnswers() {
        Activity home = signIn("0911111111", "agent123");
        server.fail("GET categories");
        click(home, R.id.shop);
        settle();
        search(home, "cable");
        server.fail("GET category_products");
        click(home, R.id.shop);
        row(list(home, R.id.res, 3), 0).performClick();
        settle();
        search(home, "usb");
        list(home, R.id.res, 0);
    }

    @Test
    public void productPageDownloadsTheFileSharesAndOpensTheHeaderScreens() {
        Activity home = signIn("0911111111", "agent123");
        click(home, R.id.shop);
        row(list(home, R.id.res, 3), 1).performClick();
        row(list(home, R.id.res, 2), 0).performClick();
        View page = shown(home).getView();
        // This product has no new price, so only 500 shows and new_price is gone.
        assertEquals("500 ل.س ", text(page, R.id.price));
        assertEquals(View.GONE, page.findViewById(R.id.new_price).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.pdf).getVisibility());

        // Without the storage permission, the download waits on request 111. The granted result
        // starts it from files.example, while a permission that is already granted starts it from
        // store.example, as the two asserts expect.
        page.findViewById(R.id.pdf).performClick();
        assertEquals(111, shadowOf(home).getLastRequestedPermission().requestCode);
        home.onRequestPermissionsResult(111, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("http://files.example/KM/specs/led-bulb-12w.pdf", lastDownload());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.findViewById(R.id.pdf).performClick();
        assertEquals("http://store.example/KM/specs/led-bulb-12w.pdf", lastDownload());

        // The header buttons open Cart and Profile as activities. The bell swaps the notifications
        // screen in inside home.
        page.findViewById(R.id.share).performClick();
        assertEquals("https://store.example/product_share.php?id=103", sharedText(home));
        page.findViewById(R.id.cart).performClick();
        assertEquals("Cart", next(home).getClass().getSimpleName());
        page.findViewById(R.id.person).performClick();
        assertEquals("Profile", next(home).getClass().getSimpleName());
        page.findViewById(R.id.bell).performClick();
        assertTrue(shown(home) instanceof NotificationsFragments);
        // After going back, a new count reaches only the counter of the shown screen. The page
        // view taken earlier keeps its old text.
        home.onBackPressed();
        State.notificationNumber.setValue(5);
        assertEquals("5", text(shown(home).getView(), R.id.notification_counter));
        assertNotEquals("5", text(page, R.id.notification_counter));
        // The dropdown menu returns to the categories screen.
        shown(home).getView().findViewById(R.id.dropdown_menu).performClick();
        assertTrue(shown(home) instanceof CategoryFragment);
    }
}
