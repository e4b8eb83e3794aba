/*
 * Exercises the cart through the screens and through CartRepository directly, reading both the
 * cart view and State.carts. Rows written with stored before sign-in stand for a cart left from an
 * earlier run. The stub server then supplies the prices, and totals are read from the totalprice
 * text. Orders are placed against a failing server, a stopped server and a restarted one.
 */
package com.zalteno.silverstar;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalteno.silverstar.activities.ui.Myorders.Myorders;
import com.zalteno.silverstar.data.CartDatabase;
import com.zalteno.silverstar.data.CartRepository;
import com.zalteno.silverstar.listeners.DBResponse;
import com.zalteno.silverstar.stub.ShopServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding to the cart, the cart screen, its prices following the server, and placing an order.
 */
public class CartTest extends AppTest {

    /**
     * Callback for repository inserts whose outcome these tests never check.
     */
    private static final DBResponse IGNORE = new DBResponse() {
        @Override
        public void onSuccess(String message) {
        }

        @Override
        public void onError(String error) {
        }
    };

    /**
     * Writes a cart row through the repository with the given price. The app may later replace
     * that price with the server's.
     */
    private static void stored(int productId, double price, String name) {
        new CartRepository(RuntimeEnvironment.getApplication()).insertCart(productId, price, name, "p.png", IGNORE);
    }

    private static Activity openCart(Activity home) {
        shown(home).getView().findViewById(R.id.cart).performClick();
        return next(home);
    }

    /**
     * Waits until the cart holds count rows, then measures and lays out the list so that row() can
     * find view holders for them.
     */
    private static RecyclerView rows(Activity cart, int count) {
        RecyclerView list = cart.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == count);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    private static String total(Activity cart) {
        return text(cart.getWindow().getDecorView(), R.id.totalprice);
    }

    @Test
    public void addFromTheProductPageAndTheOffersOnlyOnce() {
        Activity home = signIn("0911111111", "agent123");
        click(home, R.id.shop);
        row(list(home, R.id.res, 3), 0).performClick();
        row(list(home, R.id.res, 2), 1).performClick();
        View page = shown(home).getView();
        page.findViewById(R.id.add).performClick();
        // The agent's price for this product is 900. The second tap on add below must not add
        // another row.
        waitFor(() -> State.carts.size() == 1);
        assertEquals(900, State.carts.get(0).getPrice(), 0);
        page.findViewById(R.id.add).performClick();

        click(home, R.id.home);
        RecyclerView offers = list(home, R.id.res, 5);
        row(offers, 1).findViewById(R.id.add).performClick();
        waitFor(() -> State.carts.size() == 2);
        assertEquals(420, State.carts.get(1).getPrice(), 0);
        // After one tap, offer row 0's add is disabled. With the repeated product-page tap, the
        // cart still ends with two rows.
        row(offers, 0).findViewById(R.id.add).performClick();
        assertFalse(row(offers, 0).findViewById(R.id.add).isEnabled());
        assertEquals(2, rows(openCart(home), 2).getAdapter().getItemCount());
    }

    @Test
    public void cartCountsTotalsAndDeletionsLastAcrossARestart() throws Exception {
        stored(105, 20000, "LED bulb pack x50");
        stored(104, 2400, "LED strip 5m");
        Activity home = signIn("0911111111", "agent123");
        Activity cart = openCart(home);
        RecyclerView list = rows(cart, 2);
        waitFor(() -> total(cart).equals("22400 ل.س "));
        // The starting total is 20000 + 2400 = 22400. Minus at count 1 leaves 1. Then plus, plus,
        // minus gives 2, so the total is 20000 + 2 × 2400 = 24800.
        row(list, 1).findViewById(R.id.minus).performClick();
        assertEquals("1", text(row(list, 1), R.id.count));
        row(list, 1).findViewById(R.id.add).performClick();
        row(list, 1).findViewById(R.id.add).performClick();
        row(list, 1).findViewById(R.id.minus).performClick();
        assertEquals("2", text(row(list, 1), R.id.count));
        assertEquals("24800 ل.س ", total(cart));
        // Deleting row 0, the 20000 item, leaves the 2400 item at count 2. One more add makes 3 ×
        // 2400 = 7200.
        row(list, 0).findViewById(R.id.delete).performClick();
        // A frame is drawn before the differ's result arrives, as on a device
        long end = System.currentTimeMillis() + 20000;
        while (((Cart) cart).cartlist.size() != 1 && System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).runOneTask();
        // Measuring and laying out again makes the list's rows match the single row left after the
        // removal.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        rows(cart, 1);
        row(list, 0).findViewById(R.id.add).performClick();
        assertEquals("7200 ل.س ", total(cart));

        // Dropping the database singleton makes the reopened cart read its rows from storage. The
        // count of 3 and the total of 7200 must therefore have been saved.
        reset(CartDatabase.class, "instance", null);
        Activity again = openCart(home);
        waitFor(() -> total(again).equals("7200 ل.س "));
        assertEquals("3", text(row(rows(again, 1), 0), R.id.count));
    }

    @Test
    public void cartPricesFollowTheServer() {
        stored(101, 1, "HDMI cable 2m");
        stored(999, 10, "Gone from the shop");
        Activity home = signIn("0911111111", "agent123");
        // While offers fail, the stored price 1 for product 101 stays even after three product
        // requests. After server.fail() with no argument, the cart drops 999 and 101 takes 1300.
        server.fail("GET offers");
        Activity cart = openCart(home);
        rows(cart, 2);
        waitFor(() -> server.hits("GET products") >= 3);
        assertEquals(1, State.carts.get(0).getPrice(), 0);

        server.fail();
        waitFor(() -> State.carts.size() == 1 && State.carts.get(0).getPrice() == 1300);
        rows(cart, 1);
    }

    @Test
    public void orderReachesTheServerEmptiesTheCartAndShowsInTheOrders() throws Exception {
        stored(105, 20000, "LED bulb pack x50");
        Activity home = signIn("0911111111", "agent123");
        Activity cart = openCart(home);
        rows(cart, 1);
        // A failed order answer, and then a stopped server, must each leave the order button
        // usable. After the second, the failure toast shows and the cart row stays.
        server.fail("POST order");
        click(cart, R.id.order);
        waitFor(() -> cart.findViewById(R.id.order).isEnabled());
        server.stop();
        click(cart, R.id.order);
        waitFor(() -> cart.findViewById(R.id.order).isEnabled());
        assertEquals("فشلت عملية الإضافة", ShadowToast.getTextOfLatestToast());
        rows(cart, 1);

        // The new server reuses the old port because ApiClient keeps its Retrofit, and with it the
        // base URL, between calls. The regex takes the port: a base URL ending in :54321/ gives
        // 54321.
        int port = Integer.parseInt(server.baseUrl().replaceAll(".*:(\\d+)/.*", "$1"));
        server = new ShopServer(Paths.get("stubs/shop-data.json"));
        server.start(port);
        click(cart, R.id.order);
        // Success shows the cart badge and asks for an update intent. The test hands that intent
        // to the running home activity, which must switch to the orders screen listing the 20000
        // order.
        waitFor(() -> cart.findViewById(R.id.cartnum).getVisibility() == View.VISIBLE);
        Intent update = shadowOf(cart).getNextStartedActivity();
        assertEquals("update", update.getStringExtra("action"));
        deliver(home, update);
        assertTrue(shown(home) instanceof Myorders);
        RecyclerView orders = list(home, R.id.res, 1);
        assertEquals("20000 ل.س ", text(row(orders, 0), R.id.total));
    }
}
