package com.zalteno.silverstar.helpers;

import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.zalteno.silverstar.State;
import com.zalteno.silverstar.activities.SignIn;
import com.zalteno.silverstar.models.Offer;
import com.zalteno.silverstar.models.Product;

import java.util.Map;

/**
 * Receives the push messages. With nobody in State, it first restores the user that SignIn saved,
 * and posts nothing when none is saved. It counts each message, remembers what its tap opens (a
 * product for type 1, the offers for type 3) and posts it through SendNotification.
 */
public class NotificationService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (State.getCurrentUser() == null) {
            State.setCurrentUser(SignIn.savedUser(this));
            if (State.getCurrentUser() == null) {
                return;
            }
        }
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        String text = data.get("text");
        String image = data.get("image");
        int type = Integer.parseInt(data.get("type"));

        SharedPreferences count = getSharedPreferences("count", MODE_PRIVATE);
        State.notifiy_counter = count.getInt("counter", 0) + 1;
        count.edit().putInt("counter", State.notifiy_counter).apply();
        State.notificationNumber.postValue(State.notifiy_counter);

        long when = System.currentTimeMillis();
        if (type == 3) {
            Offer offer = new Gson().fromJson(data.get("offer"), Offer.class);
            State.openOffer = true;
            new SendNotification(this, title, "", text, when, offer.getOffer_id(), image, offer, type).execute();
        } else {
            Product product = new Gson().fromJson(data.get("product"), Product.class);
            State.openProduct = product;
            new SendNotification(this, title, "", text, when, product == null ? 0 : product.getProduct_id(), image, product, type).execute();
        }
    }
}
