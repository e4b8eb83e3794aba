/*
 * Feeds Firebase data messages to NotificationService and checks the notification it posts under
 * id 22, the counter it raises, and the screen its tap intent opens. deliver builds a message with
 * a title, text, type, image and a JSON payload under a key, passes it to onMessageReceived, and
 * waits until notification 22 differs from the one posted before. That wait is what lets one test
 * deliver twice. Type 1 carries a product and type 3 an offer, and one test ends the process first
 * to check that the signed-in user is restored from storage.
 */
package com.zalteno.silverstar;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.zalteno.silverstar.activities.ui.offers.OffersFragment;
import com.zalteno.silverstar.activities.ui.product.ProductView;
import com.zalteno.silverstar.helpers.NotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Firebase start-up, a push message arriving at the messaging service, and its tap.
 */
public class PushTest extends AppTest {
    /**
     * These prices are the ones the tests read back: the agent account sees 2500 and the client
     * account sees 3000.
     */
    private static final String PRODUCT = "{\"product_id\":104,\"name\":\"LED strip 5m\",\"des\":\"d\",\"image\":\"s.png\","
            + "\"file_des\":\"\",\"w_app_price\":2500,\"r_app_price\":3000,\"agent_sale\":-1,\"client_sale\":2700}";

    private static final String OFFER = "{\"offer_id\":205,\"product_id\":102,\"name\":\"Cable days\",\"des\":\"d\",\"image\":\"o.png\","
            + "\"price\":950,\"type\":1,\"start\":\"2026-01-01\",\"end\":\"2026-01-09\",\"visible\":1}";

    private Notification deliver(String type, String key, String json) {
        RemoteMessage message = new RemoteMessage.Builder("shop@gcm.googleapis.com")
                .addData("title", "New").addData("text", "Something new").addData("type", type)
                .addData("image", server.baseUrl() + "no-image.png").addData(key, json).build();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Keeping the previous notification lets the wait below notice a replacement under the
        // same id 22.
        Notification before = shadowOf(manager).getNotification(22);
        // The service is created through its lifecycle by setupService, and the message is then
        // handed to it directly.
        Robolectric.setupService(NotificationService.class).onMessageReceived(message);
        waitFor(() -> shadowOf(manager).getNotification(22) != before);
        return shadowOf(manager).getNotification(22);
    }

    @Test
    public void homeStartsFirebase() {
        signIn("0911111111", "agent123");
        // Signing in must leave at least one FirebaseApp initialised.
        assertFalse(FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty());
    }

    @Test
    public void productMessageIsCountedPostedAndItsTapOpensTheProduct() {
        Activity home = signIn("0911111111", "agent123");
        Notification notification = deliver("1", "product", PRODUCT);
        assertEquals("New", shadowOf(notification).getContentTitle());
        assertNotNull(notification.getLargeIcon());
        // One message raises the live counter, the stored counter and the badge text to 1
        // together.
        assertEquals(1, (int) State.notificationNumber.getValue());
        assertEquals(1, home.getSharedPreferences("count", Context.MODE_PRIVATE).getInt("counter", 0));
        assertEquals("1", text(home.getWindow().getDecorView(), R.id.tx));

        // A tap is imitated by starting the Intent saved in the notification's PendingIntent.
        Activity opened = start(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(shown(opened) instanceof ProductView);
        // The agent account sees the 2500 price in the app's formatted text, which ends with a
        // space.
        assertEquals("2500 ل.س ", text(shown(opened).getView(), R.id.price));
        Notification offer = deliver("3", "offer", OFFER);
        assertEquals("offer", shadowOf(offer.contentIntent).getSavedIntent().getStringExtra("open"));
    }

    @Test
    public void productMessageAfterTheProcessEndedRestoresTheSavedUser() {
        Activity home = signIn("0922222222", "client123");
        // The process ends before the message arrives, so the client price 3000.0 in the intent
        // must come from the user saved in preferences, and it is passed as a string.
        endProcess();
        Notification notification = deliver("1", "product", PRODUCT);
        assertEquals("3000.0", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("price"));
        Activity opened = start(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals("3000 ل.س ", text(shown(opened).getView(), R.id.price));

        // With the users preferences cleared and the process ended again, no user can be restored.
        // A bare product message is still counted but opens no product.
        home.getSharedPreferences("users", Context.MODE_PRIVATE).edit().clear().commit();
        endProcess();
        // openProduct is cleared first, so the null check below can only reflect this message.
        State.openProduct = null;
        Robolectric.setupService(NotificationService.class).onMessageReceived(new RemoteMessage.Builder("shop@gcm.googleapis.com")
                .addData("title", "New").addData("type", "1").addData("product", "{\"product_id\":104}").build());
        assertEquals(1, (int) State.notificationNumber.getValue());
        assertNull(State.openProduct);
    }

    @Test
    public void offerMessageTapOpensTheOffers() {
        signIn("0911111111", "agent123");
        Notification notification = deliver("3", "offer", OFFER);
        // The offer message sets the shared openOffer flag. Opening its tap intent shows offers
        // with two back stack entries and clears the flag again.
        assertTrue(State.openOffer);
        Activity opened = start(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(shown(opened) instanceof OffersFragment);
        assertEquals(2, ((AppCompatActivity) opened).getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(State.openOffer);
    }
}
