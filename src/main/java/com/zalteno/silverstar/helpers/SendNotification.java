/*
 * Downloads an image in the background, then posts a notification that opens HomeActivity with
 * extras describing a product or an offer. The constructors only store fields; doInBackground
 * ignores its arguments and fetches the stored image URL, falling back to the bundled logo.
 * onPostExecute, on the main thread, hands the bitmap to init_intent, which fills the bundle
 * according to type, registers the qqq channel and posts the notification. Every notification is
 * posted with id 22, so each new one replaces the previous.
 */
package com.zalteno.silverstar.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.zalteno.silverstar.R;
import com.zalteno.silverstar.State;
import com.zalteno.silverstar.activities.HomeActivity;
import com.zalteno.silverstar.models.Offer;
import com.zalteno.silverstar.models.Product;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SendNotification extends AsyncTask<String, Void, Bitmap> {

    Context ctx;
    String tilte, text;
    int id;
    String image;
    Product product;
    Offer offer;
    /**
     * Selects the extras: 1 reads product, 3 reads offer, and any other value opens HomeActivity
     * with no extras.
     */
    int type;
    Intent intent;
    /**
     * Zero for the constructors without it; init_intent posts the same notification whatever its
     * value.
     */
    int w1;

    public SendNotification(Context ctx, String title, String subTitle, String text, long when, int id, String image, Product product, int type) {
        this.ctx = ctx;
        this.tilte = title;
        this.text = text;
        this.id = id;
        this.image = image;
        this.product = product;
        this.type = type;

    }

    public SendNotification(Context ctx, String title, String subTitle, String text, long when, int id, String image, Product product, int type, int w1) {
        this.ctx = ctx;
        this.tilte = title;
        this.text = text;
        this.id = id;
        this.image = image;
        this.product = product;
        this.type = type;
        this.w1 = w1;

    }

    public SendNotification(Context ctx, String title, String subTitle, String text, long when, int id, String image, Offer offer, int type) {
        this.ctx = ctx;
        this.tilte = title;
        this.text = text;
        this.id = id;
        this.image = image;
        this.offer = offer;
        this.type = type;

    }

    public SendNotification(Context ctx, String title, String subTitle, String text, long when, int id, String image, Offer offer, int type, int w1) {
        this.ctx = ctx;
        this.tilte = title;
        this.text = text;
        this.id = id;
        this.image = image;
        this.offer = offer;
        this.type = type;
        this.w1 = w1;

    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        try {
            // A null or malformed image string throws here and lands in the catch, giving the logo
            // instead.
            URL url = new URL(image);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (Exception e) {
            Bitmap myBitmap = BitmapFactory.decodeResource(ctx.getResources(),
                    R.drawable.logo);
            return myBitmap;
        }

    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // Runs on the main thread after the download, so building and posting the notification
        // needs no extra thread handling.
        init_intent(ctx, bitmap);


    }

    private void init_intent(Context context, Bitmap img) {

        Intent intent = new Intent(ctx.getApplicationContext(), com.zalteno.silverstar.activities.HomeActivity.class);


        Bundle bundle = new Bundle();
        // Type 1 requires product and State.getCurrentUser() to be non-null, otherwise a
        // NullPointerException is thrown on the main thread.
        if (type == 1) {
            if (State.getCurrentUser().getType() == 1) {
                bundle.putString("price", String.valueOf(product.getR_app_price()));
            }

            bundle.putInt("id", product.getProduct_id());
            bundle.putString("name", product.getName());
            bundle.putString("des", product.getDes());
            bundle.putString("image", product.getImage());
            // This put replaces any price set above: user type 2 ends with the R price, every
            // other type, including 1, ends with the W price.
            if (State.getCurrentUser().getType() == 2) {
                bundle.putString("price", String.valueOf(product.getR_app_price()));
            } else {
                bundle.putString("price", String.valueOf(product.getW_app_price()));
            }
            bundle.putString("open", "product");
            intent.putExtras(bundle);

        } else if (type == 3) {

            // Type 3 requires a non-null offer; numeric fields are stored as strings, matching the
            // price key used for products.
            bundle.putInt("id", offer.getOffer_id());
            bundle.putString("price", String.valueOf(offer.getPrice()));
            bundle.putString("des", offer.getDes());
            bundle.putString("start", offer.getStart());
            bundle.putString("end", offer.getEnd());
            bundle.putString("visible", String.valueOf(offer.getVisible()));
            bundle.putString("open", "offer");


            intent.putExtras(bundle);

        }
        // Without NEW_TASK, this relies on ctx being able to start the activity when the
        // notification is tapped.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // PendingIntent matching ignores extras, so an existing one is updated with these.
        final PendingIntent pIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is re-registered on every post; the system keeps one channel per id, so
            // qqq is not duplicated.
            String CHANNEL_ID = "qqq";
            String CHANNEL_NAME = "abcd";
            String CHANNEL_DESCRIPTION = "lll";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(CHANNEL_DESCRIPTION);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        if (w1 == 0) {
            Notification notification = new NotificationCompat.Builder(context, "qqq")
                    .setContentTitle(tilte)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND)
                    .setContentIntent(pIntent)
                    .setLargeIcon(img)
                    .setContentIntent(pIntent)
                    .setSmallIcon(R.mipmap.ic_launcheraa).build();
            // Building the helper also registers its two channels on API 26 and later, though this
            // notification is posted to qqq.
            NotificationHelper notificationHelper = new NotificationHelper(context.getApplicationContext());
            notificationHelper.getManger().notify(22, notification);
        } else {
            Notification notification = new NotificationCompat.Builder(context, "qqq")
                    .setContentTitle(tilte)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND)
                    .setContentIntent(pIntent)
                    .setLargeIcon(img)
                    .setContentIntent(pIntent)
                    .setSmallIcon(R.mipmap.ic_launcheraa).build();
            NotificationHelper notificationHelper = new NotificationHelper(context.getApplicationContext());
            notificationHelper.getManger().notify(22, notification);
        }
    }

}
