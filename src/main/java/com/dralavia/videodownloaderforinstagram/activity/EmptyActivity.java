/*
 * Starts MainActivity and then finishes itself in the same onCreate, so this activity is already
 * finished when the user sees MainActivity.
 */
package com.dralavia.videodownloaderforinstagram.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dralavia.videodownloaderforinstagram.MainActivity;

/**
 * 重启主页面的中转页面：打开新的 MainActivity 后立即结束
 */
public class EmptyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP closes the activities above an existing MainActivity in the task instead of
        // stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
