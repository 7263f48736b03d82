/*
 * Signs a user in from an email and password form. A tap on sign in checks that both fields are
 * filled and the email holds an @, clears two flags and calls BackendManager.signIn. Results
 * arrive as EventBus messages while the activity is started: SIGN_IN_OK sets one flag,
 * MY_CLUBS_LOADED or NO_CLUB sets the other, and checkData opens MainActivity once both are set.
 * Back and the register link leave for IntroActivity or RegisterActivity and finish this activity.
 */
package com.syneren.bboxapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.customViews.CustomEditTextView;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.managers.BackendManager;
import com.syneren.bboxapp.objects.EventBusMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

//Activity to sign in with an existing account
public class LoginActivity extends BaseActivity {
    //@elements
    private ImageButton back;
    private CustomEditTextView email;
    private CustomEditTextView password;
    private Button signIn;
    private TextView register;

    /**
     * sign_in is set by SIGN_IN_OK and cleared by any message with an error; checkData needs it
     * together with my_clubs.
     */
    boolean sign_in = false;
    boolean my_clubs = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        AppManager.getInstance().setBackground(findViewById(R.id.background), this);

        back = findViewById(R.id.back);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        signIn = findViewById(R.id.signIn);
        register = findViewById(R.id.register);

        email.setInputTypeEmail();
        password.setInputTypePassword();

        back.setOnClickListener(v-> {
            startActivity(new Intent(this, IntroActivity.class));
            finish();
        });

        signIn.setOnClickListener(v-> {
            // An empty field ends the tap silently, with no message shown.
            if(email.isEmpty()) return;
            if(password.isEmpty()) return;

            //if email doesn't have an @ character, show an error
            if( !email.getText().contains("@")){
                Toast.makeText(getApplicationContext(), getString(R.string.emailError), Toast.LENGTH_LONG).show();
                return;
            }

            // Reset before each attempt, so flags left over from an earlier try cannot open
            // MainActivity on their own.
            sign_in = false;
            my_clubs = false;
            //Sign in, then the user and the user's clubs are loaded
            BackendManager.signIn(email.getText(), password.getText(), this);
        });

        //if user doesn't have an account, redirect to register activity
        register.setOnClickListener(v-> {
            startActivity(new Intent(this, RegisterActivity.class));
            finish();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The activity listens only between onStart and onStop, so messages posted while it is
        // stopped are not handled here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventBusMessage message) {
        if(message.getMessage().equals("SIGN_IN_OK") && !message.hasError()) {
            sign_in = true;
            checkData();
        }

        // NO_CLUB counts as loaded, so a user without a club still gets through.
        if((message.getMessage().equals("MY_CLUBS_LOADED") || message.getMessage().equals("NO_CLUB")) && !message.hasError()) {
            my_clubs = true;
            checkData();
        }
        if(message.getMessage().equals("SIGN_IN_FAILURE")) {
            // The message's data is shown as the failure text.
            Toast.makeText(getApplicationContext(), message.getData(), Toast.LENGTH_LONG).show();
        }

        // Any message with an error clears sign_in, whatever its name, so a later MY_CLUBS_LOADED
        // alone cannot complete the sign-in.
        if(message.hasError()) {
            sign_in = false;
        }
    }

    private void checkData() {
        // Both flags are needed; the order the two events arrive in does not matter.
        if(sign_in && my_clubs) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Does the same as the back button in the layout: IntroActivity opens and this activity
        // finishes.
        startActivity(new Intent(this, IntroActivity.class));
        finish();
    }
}
