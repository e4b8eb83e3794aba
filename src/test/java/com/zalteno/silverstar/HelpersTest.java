/*
 * Calls three helpers directly and checks what they do: PhoneHelper's number check and
 * normalising, NotificationHelper's channel set-up and builder, and how DownloadTask reports a bad
 * answer or a bad URL in a toast. The tests run in the Robolectric application set up by AppTest,
 * and the download goes to the test server's base URL.
 */
package com.zalteno.silverstar;

import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.zalteno.silverstar.helpers.DownloadTask;
import com.zalteno.silverstar.helpers.NotificationHelper;
import com.zalteno.silverstar.helpers.PhoneHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The helpers that nothing in the app calls yet, through their public calls.
 */
public class HelpersTest extends AppTest {

    @Test
    public void phoneHelperChecksAndNormalizesNumbers() {
        // These cases show that a ten-digit number starting 09 passes, while one digit short
        // (091234567) or a 99 prefix is rejected.
        assertTrue(PhoneHelper.checkPhone("0912345678"));
        assertFalse(PhoneHelper.checkPhone("091234567"));
        assertFalse(PhoneHelper.checkPhone("9912345678"));
        // The asserts show four cases: a leading 0 is replaced by 963 (0912345678 gives
        // 963912345678), a 0 after 963 is dropped, a number already in that form is left alone,
        // and a + number passes through unchanged.
        assertEquals("963912345678", PhoneHelper.editphone("0912345678"));
        assertEquals("963912345678", PhoneHelper.editphone("9630912345678"));
        assertEquals("963912345678", PhoneHelper.editphone("963912345678"));
        assertEquals("+4412345", PhoneHelper.editphone("+4412345"));
    }

    @Test
    public void notificationHelperMakesItsChannelsAndBuildsWithoutTheIcon() {
        Context context = RuntimeEnvironment.getApplication();
        // Only the constructor runs before the two lookups, so creating the helper alone must
        // register both channels.
        NotificationHelper helper = new NotificationHelper(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(NotificationHelper.channel1ID));
        assertNotNull(manager.getNotificationChannel(NotificationHelper.channel2ID));
        // The image name given last is not provided by the test, so building must still succeed,
        // on channel 1, with no large icon.
        NotificationCompat.Builder builder = helper.getNotificationChannel("Title", "Sub", "Body", 0, 1, "missing.png");
        assertEquals(NotificationHelper.channel1ID, builder.build().getChannelId());
        assertNull(builder.build().getLargeIcon());
    }

    @Test
    public void downloadTaskReportsAFailedAnswerAsText() {
        // The test server answers this path with 404, and the toast must carry that status line.
        new DownloadTask(RuntimeEnvironment.getApplication(), "specs").execute(server.baseUrl() + "specs.pdf");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Server returned HTTP 404 Not Found", ShadowToast.getTextOfLatestToast());
        new DownloadTask(RuntimeEnvironment.getApplication(), "specs").execute("not a url");
        // The earlier 404 toast is still the latest one, so the wait is for a text not starting
        // with Server rather than for any toast at all.
        waitFor(() -> !ShadowToast.getTextOfLatestToast().startsWith("Server"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.net.MalformedURLException"));
    }
}
