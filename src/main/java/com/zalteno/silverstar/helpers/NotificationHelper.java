/*
 * Wraps a context to register two notification channels and build notifications that open
 * HomeActivity. On API 26 and later the constructor creates both channels, and getManger caches
 * the NotificationManager used for that. getNotificationChannel downloads a large icon over the
 * network synchronously and builds a channel1ID notification. If that download fails it builds the
 * same notification without a large icon, so callers always get a builder back. The download means
 * it belongs off the main thread; there, Android raises NetworkOnMainThreadException, which the
 * last catch turns into the no-icon result.
 */
package com.zalteno.silverstar.helpers;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zalteno.silverstar.R;
import com.zalteno.silverstar.activities.HomeActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NotificationHelper extends ContextWrapper {

    public static final String channel1ID = "channel1ID";
    public static final String channel1Name = "channel 1";

    public static final String channel2ID = "channel2ID";
    public static final String channel2Name = "channel 2";

    public NotificationManager mManger;
    private static final int REQUEST_OPEN = 99;

    public NotificationHelper(Context base) {
        super(base);

        // NotificationChannel and createNotificationChannel exist only from API 26, so older
        // devices skip channel setup.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createChannels();
        }

    }

    /**
     * Runs on every construction; the system keeps one channel per id, so repeated calls with the
     * same ids add no channels.
     */
    private void createChannels() {

        NotificationChannel channel1 = new NotificationChannel(channel1ID, channel1Name, NotificationManager.IMPORTANCE_DEFAULT);
        channel1.enableLights(true);
        channel1.enableVibration(true);
        channel1.setLightColor(getResources().getColor(R.color.primary_color));
        channel1.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getManger().createNotificationChannel(channel1);

        NotificationChannel channel2 = new NotificationChannel(channel2ID, channel2Name, NotificationManager.IMPORTANCE_DEFAULT);
        channel2.enableLights(true);
        channel2.enableVibration(true);
        channel2.setLightColor(getResources().getColor(R.color.primary_color));
        channel2.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getManger().createNotificationChannel(channel2);
    }

    /**
     * Created lazily on first use and reused afterwards, so createChannels and callers share one
     * manager reference.
     */
    public NotificationManager getManger() {
        if (mManger == null) {
            mManger = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        }

        return mManger;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public NotificationCompat.Builder getNotificationChannel(String title, String subText, String body, long when,
                                                             int id, String icon_url

    ) {

        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);

        // CLEAR_TOP with SINGLE_TOP delivers the tap to an existing HomeActivity instance instead
        // of stacking a new one; NEW_TASK allows starting it from the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with no extras and FLAG_IMMUTABLE means every notification built here
        // shares the same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // Starts as the launcher icon and is replaced by the downloaded image when the request
        // succeeds.
        Bitmap photo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launchera);
        try {
            // icon_url is appended as a path under a fixed host, so a null value becomes the
            // literal text null in the URL.
            URL url = new URL("http://images.example/KM/" + icon_url);

            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();

            // decodeStream returns null when the response is not a decodable image, and
            // setLargeIcon then receives null.
            photo = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();

            // Posted on channel1ID; channel2 is created in createChannels but this builder never
            // uses it.
            NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(), channel1ID)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setSubText(subText)

                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND)
                    .setLargeIcon(photo)

                    .setSmallIcon(R.mipmap.ic_launchera);

            return notification;

        } catch (MalformedURLException e) {
            // without the downloaded icon, build the notification with no large icon

            NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(), channel1ID)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setSubText(subText)

                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND)

                    .setSmallIcon(R.mipmap.ic_launchera);

            return notification;

        } catch (IOException e) {
            // I/O failures such as an unreachable host or an error response build the same
            // notification without a large icon.
            NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(), channel1ID)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setSubText(subText)

                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND)

                    .setSmallIcon(R.mipmap.ic_launchera);

            return notification;
        } catch (Exception e) {
            // Catches everything else, including runtime exceptions from network access on the
            // main thread, and logs the trace before falling back.
            e.printStackTrace();
            NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(), channel1ID)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setSubText(subText)

                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND)

                    .setSmallIcon(R.mipmap.ic_launchera);

            return notification;
        }
    }
}
