/*
 * Stand-in for the Unity player activity: the Unity engine and its experiences are not rebuilt.
 * It shows the "arguments" extra it was started with and closes on back, so that
 * MainActivity.loadUnityWithArguments and its onActivityResult run as with the real player.
 */
package com.syneren.bboxapp.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class MainUnityActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setBackgroundColor(Color.BLACK);
        text.setTextColor(Color.WHITE);
        text.setText("Unity experience\n" + getIntent().getStringExtra("arguments"));
        setContentView(text);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
