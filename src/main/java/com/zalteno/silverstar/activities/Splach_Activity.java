/*
 * Shows a full-screen splash of five images that slide in with the same top_animate animation,
 * then moves on to SignIn. A Handler posts the animation setup 10 ms after onCreate, giving the
 * images durations from 1000 to 3000 ms in 500 ms steps so they arrive one after another. A
 * separate thread waits out the splash time, then starts SignIn and finishes this activity.
 */
package com.zalteno.silverstar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalteno.silverstar.R;

public class Splach_Activity extends AppCompatActivity {

    /**
     * Five separate Animation objects are loaded because each image needs its own duration; one
     * shared instance would give all images the same timing.
     */
    Animation topAnimate, topAnimate2, topAnimate3, topAnimate4, topAnimate5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar so the splash layout fills the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splach);

        topAnimate = AnimationUtils.loadAnimation(this, R.anim.top_animate);
        topAnimate2 = AnimationUtils.loadAnimation(this, R.anim.top_animate);
        topAnimate3 = AnimationUtils.loadAnimation(this, R.anim.top_animate);
        topAnimate4 = AnimationUtils.loadAnimation(this, R.anim.top_animate);
        topAnimate5 = AnimationUtils.loadAnimation(this, R.anim.top_animate);

        ImageView layout1 = findViewById(R.id.item1);
        ImageView layout2 = findViewById(R.id.item2);
        ImageView layout3 = findViewById(R.id.item3);
        ImageView layout4 = findViewById(R.id.item4);
        ImageView layout5 = findViewById(R.id.item5);


        new Handler().postDelayed(new Runnable() {
            @Override
                public void run() {

                topAnimate.setDuration(1000);
                topAnimate2.setDuration(1500);
                topAnimate3.setDuration(2000);
                topAnimate4.setDuration(2500);
                topAnimate5.setDuration(3000);

                layout1.setAnimation(topAnimate);
                layout2.setAnimation(topAnimate2);
                layout3.setAnimation(topAnimate3);
                layout4.setAnimation(topAnimate4);
                layout5.setAnimation(topAnimate5);



                }
        }, 10);

        // The wait runs on its own thread so the sleep does not block the main thread while the
        // animations play.
        Thread splashTimer = new Thread() {

            public void run() {
                try {
                    // Show the splash for 5.3 seconds, then open the sign-in screen
                    sleep(5300);


                    Intent i = new Intent(Splach_Activity.this, SignIn.class);
                    startActivity(i);


                    finish();


                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // finally runs on every path, so the splash closes even when the sleep is
                    // interrupted; in that case SignIn is not started.
                    finish();
                }
            }
        };
        splashTimer.start();

    }

}
