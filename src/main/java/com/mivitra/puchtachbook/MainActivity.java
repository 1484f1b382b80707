/*
 * Shows a splash screen that fades the logo and, after about one second on a background thread,
 * opens MainMenu when a saved session flag is set or WelcomeSliderActivity otherwise.
 */
package com.mivitra.puchtachbook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    public SharedPreferences prefs;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        prefs = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);

        // The fade runs 1000 ms from clear to opaque and then plays once in reverse, about 2000 ms
        // in all. The switch after 1000 ms therefore comes near full opacity.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatCount(1);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        findViewById(R.id.logo).startAnimation(alphaAnimation);

        Thread thread = new Thread(){
            @Override
            public void run(){
                try {
                    // The wait runs off the main thread so the animation keeps playing. An
                    // interrupt only cuts it short, because the finally block still chooses the
                    // next screen.
                    sleep(1000);

                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                finally {
                    // A saved session goes straight to MainMenu, otherwise to the welcome slider.
                    // finish keeps the splash out of the back stack. A splash that was left or
                    // rotated away meanwhile opens nothing.
                    if (isFinishing() || isDestroyed()) return;
                    if(prefs.getBoolean("my_account_session", false)) {
                        Intent i = new Intent(
                                MainActivity.this,
                                MainMenu.class);
                        startActivity(i);
                        finish();
                    } else {
                        Intent i = new Intent(
                                MainActivity.this,
                                WelcomeSliderActivity.class);
                        startActivity(i);
                        finish();
                    }
                }
            }
        };
        thread.start();


    }
}
