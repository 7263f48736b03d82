/*
 * Shows an intro screen whose login and register controls send the user to another app's store
 * listing, and every resume does the same. It tries the market: scheme first and falls back to the
 * web store page when no activity handles it. While started, it listens on the default EventBus: a
 * sign-in message and a club-loaded message each set a flag, and it opens MainActivity and
 * finishes only once both are set. A Facebook login message opens MainActivity directly, and any
 * message carrying an error clears the sign-in flag.
 */
package com.syneren.bboxapp.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.Effects;
import com.syneren.bboxapp.objects.EventBusMessage;
import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class IntroActivity extends BaseActivity {

    /**
     * Set by an error-free SIGN_IN_OK and cleared by any message that has an error.
     */
    boolean sign_in = false;
    /**
     * Set by an error-free MY_CLUBS_LOADED or NO_CLUB and never cleared in this class.
     */
    boolean my_clubs = false;

    int clicks = 0;
    String code = "";
    /**
     * Keeps code as a sliding window: once it holds eight characters the oldest is dropped before
     * appending, so with one-character inputs the ninth call pushes out the first.
     */
    private void addToSequence(String number) {
        if (code.length() >= 8) {
            code = code.substring(1);
            code += number;
        } else {
            code += number;
        }

        if(checkSequence()) {
            Effects.vibratePhone(150, IntroActivity.this);
        }
    }

    /**
     * Only an exactly eight-character buffer equal to the fixed sequence counts as a match.
     */
    private boolean checkSequence() {
        if(code.length() == 8)
            return code.equals("UUDDLRLR");
        else
            return false;
    }


    private CallbackManager callbackManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        Button login = findViewById(R.id.login);
        TextView register = findViewById(R.id.register);
        ImageView logo = findViewById(R.id.logo);
        Glide.with(getApplicationContext()).load(R.drawable.logo).into(logo);
        ImageView experience = findViewById(R.id.experience);
        Glide.with(getApplicationContext()).load(R.drawable.experience).into(experience);
        ImageView experience2 = findViewById(R.id.experience2);
        Glide.with(getApplicationContext()).load(R.drawable.brought).into(experience2);


        // Both entry points lead to the store listing rather than to any sign-in flow.
        login.setOnClickListener(view -> downloadNewApp());
        register.setOnClickListener(view -> downloadNewApp());

        // Clears AppManager's shared data each time the intro screen is created.
        AppManager.getInstance().setBackground(findViewById(R.id.background), this);
        AppManager.getInstance().resetData();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so coming back from the store opens it again.
        downloadNewApp();
    }

    private void downloadNewApp() {
        try {
            // The market: scheme needs an installed store app; when none can handle it,
            // ActivityNotFoundException triggers the web fallback.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mylads.app")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mylads.app")));
        }
    }


    /**
     * The checks are independent ifs, not else-ifs. For example, an error-free SIGN_IN_OK followed
     * by an error-free MY_CLUBS_LOADED opens MainActivity on the second message.
     */
    @Subscribe
    public void onEvent(EventBusMessage message) {
        if(message.getMessage().equals("SIGN_IN_OK") && !message.hasError()) {
            sign_in = true;
            checkData();
        }

        if((message.getMessage().equals("MY_CLUBS_LOADED") || message.getMessage().equals("NO_CLUB")) && !message.hasError()) {
            my_clubs = true;
            checkData();
        }
        if(message.getMessage().equals("SIGN_IN_FAILURE")) {
            Toast.makeText(getApplicationContext(), message.getData(), Toast.LENGTH_LONG).show();
        }
        if(message.getMessage().equals("FACEBOOK_LOGIN")) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        if(message.getMessage().equals("FACEBOOK_FAILURE")) {
            LoginManager.getInstance().logOut();
        }


        // This runs after the checks above, so an errored message of any type drops an earlier
        // sign-in, and checkData then waits for a new SIGN_IN_OK.
        if(message.hasError()) {
            sign_in = false;
        }
    }

    private void checkData() {
        if(sign_in && my_clubs) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are handled only between onStart and onStop, while the screen is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
