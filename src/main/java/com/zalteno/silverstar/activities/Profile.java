/*
 * Fills three text views with the name, phone and address of the user in State. This happens once,
 * at creation, so later changes to State do not show until the screen is recreated.
 */
package com.zalteno.silverstar.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalteno.silverstar.R;
import com.zalteno.silverstar.State;
import com.zalteno.silverstar.models.User;

/**
 * Shows the signed-in user's name, phone and address.
 */
public class Profile extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // State must hold a user before this screen opens.
        User user = State.getCurrentUser();
        ((TextView) findViewById(R.id.name)).setText(user.getName());
        ((TextView) findViewById(R.id.phone)).setText(user.getPhone());
        ((TextView) findViewById(R.id.address)).setText(user.getAddress());
    }
}
