/*
 * Acts as a pass-through activity that stores itself in a static field and finishes at once. On a
 * normal launch it forwards to SplashActivity, while a launch carrying the "restart" extra only
 * refreshes the stored reference. getActiveActivity returns that stored instance; if none is
 * stored yet, it relaunches this activity and hands back the caller's activity instead.
 */
package com.dralavia.videodownloaderforinstagram;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import unnamed.PrettyLogger;

public class MainTabActivity extends AppCompatActivity {

    private static MainTabActivity instance;

    private static void restartActivity(Context context) {
        ComponentName componentName;
        Intent intent = new Intent();
        intent.putExtra("restart", true);
        componentName = new ComponentName(context.getApplicationContext(), MainTabActivity.class);
        intent.setComponent(componentName);
        context.startActivity(intent);
        PrettyLogger.log("restart activity");
    }

    public static Activity getActiveActivity(Activity activity) {
        if (instance == null) {
            restartActivity(activity);
        } else {
            activity = instance;
        }
        return activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        Intent intent = getIntent();
        // A restart launch skips the splash, so it only records the instance and finishes.
        if (intent != null && intent.getBooleanExtra("restart", false)) {
        } else {
            startActivity(new Intent(this, SplashActivity.class));
        }
        finish();
    }
}
