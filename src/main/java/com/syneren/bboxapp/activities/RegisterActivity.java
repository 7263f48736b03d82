/*
 * Runs the sign-up screen: it checks the typed fields locally, then passes them to
 * BackendManager.signUp, or lets the user log in with Facebook through the LoginButton. Results
 * come back later as EventBus messages that onEvent turns into navigation or toasts. Events only
 * reach this screen between onStart and onStop. The Facebook login result only reaches its
 * callback because onActivityResult forwards it to callbackManager. The club field is filled from
 * clubListView, whose dialog result writes the chosen club's name into it.
 */
package com.syneren.bboxapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.customViews.ClubListView;
import com.syneren.bboxapp.customViews.CustomEditTextView;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.managers.BackendManager;
import com.syneren.bboxapp.objects.EventBusMessage;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

//Activity to register a new account
public class RegisterActivity extends BaseActivity {
    //@elements
    private ImageButton back;
    private ClubListView clubListView;
    private CustomEditTextView email;
    private CustomEditTextView firstName;
    private CustomEditTextView lastName;
    private CustomEditTextView password;
    private CustomEditTextView passwordConfirm;
    private CustomEditTextView yourClub;
    private Button signIn;
    private TextView login;
    private LoginButton facebook_login;

    /**
     * Created in onCreate before the Facebook callback is registered on it; onActivityResult
     * relies on it being non-null.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        AppManager.getInstance().setBackground(findViewById(R.id.background), this);

        clubListView = findViewById(R.id.clubListView);
        back = findViewById(R.id.back);
        email = findViewById(R.id.email);
        firstName = findViewById(R.id.firstName);
        lastName = findViewById(R.id.lastName);
        password = findViewById(R.id.password);
        passwordConfirm = findViewById(R.id.passwordConfirm);
        yourClub = findViewById(R.id.yourClub);
        signIn = findViewById(R.id.signIn);
        login = findViewById(R.id.login);
        facebook_login = findViewById(R.id.facebook_login);
        clubListView.setActivity(this);



        email.setInputTypeEmail();
        password.setInputTypePassword();
        passwordConfirm.setInputTypePassword();
        // Links the club field to the list view; the picked club comes back through
        // setDialogResult below.
        yourClub.setClubSelector(clubListView);

        // Goes back to IntroActivity and finishes this screen, the same as onBackPressed.
        back.setOnClickListener(v-> {
            startActivity(new Intent(this, IntroActivity.class));
            finish();
        });

        signIn.setOnClickListener(v-> {
            // The checks run in this order and stop at the first empty field; this listener shows
            // no message of its own for them.
            if(email.isEmpty()) return;
            if(passwordConfirm.isEmpty()) return;
            if(password.isEmpty()) return;
            if(firstName.isEmpty()) return;
            if(lastName.isEmpty()) return;

            if(yourClub.isEmpty()) return;
            // A non-empty club is not enough: the text must also match an item from the list.
            if(!yourClub.verifyItemFromList()) return;

            String password1, password2;
            password1 = password.getText();
            password2 = passwordConfirm.getText();

            //if email doesn't have an @ character, show an error
            if( !email.getText().contains("@")){
                Toast.makeText(getApplicationContext(), getString(R.string.emailError), Toast.LENGTH_LONG).show();
                return;
            }

            //if passwords don't match, show an error and clear both fields
            if( !password1.equals(password2) ){
                Toast.makeText(getApplicationContext(), getString(R.string.passwordsDontMatch), Toast.LENGTH_LONG).show();
                password.reset();
                passwordConfirm.reset();
                return;
            }

            //Register and create an account in the backend
            BackendManager.signUp(email.getText(), firstName.getText(), lastName.getText(), password1, this);
        });

        //if user have an account, redirect to login activity
        login.setOnClickListener(v-> {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        });

        // A null club is ignored and the list stays open; otherwise its name fills the field, the
        // list closes and the system UI is hidden again.
        clubListView.setDialogResult((club, type) -> {
            if(club != null) {
                yourClub.setItemFromList(club.getName());
                clubListView.setVisibility(View.GONE);
                AppManager.getInstance().hideSystemUI(this);
            }
        });

        // The Facebook callback registered below and onActivityResult both use this manager.
        callbackManager = CallbackManager.Factory.create();

        // Callback registration
        facebook_login.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                loginResult.getAccessToken();

                //Login with facebook token
                BackendManager.getFbInfo(loginResult, RegisterActivity.this);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                // The toast shows the exception's own text.
                Toast.makeText(getApplicationContext(), exception.toString(), Toast.LENGTH_SHORT).show();
            }
        });

        // The button asks for the public profile and the email address when the user taps it.
        facebook_login.setPermissions(Arrays.asList("public_profile", "email"));

    }

    /**
     * Returns a value from min up to but not including max. With min 1 and max 5, Math.random() *
     * 4 + 1 lies in 1.0 to 4.99…, and the int cast truncates that to 1 through 4.
     */
    public int getRandomNumber(int min,int max) {
        return (int) ((Math.random() * (max - min)) + min);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so backend results arriving while the screen is
        // stopped are not handled here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventBusMessage event){
        if(event.getMessage().equals("SIGN_IN_OK") || event.getMessage().equals("FACEBOOK_LOGIN")){
            //Sign in ok go to the main menu
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

        if(event.getMessage().equals("ACCOUNT_CREATED_FAILURE") || event.getMessage().equals("FACEBOOK_FAILURE")){
            // The event's data is shown as the toast text.
            Toast.makeText(getApplicationContext(), event.getData(), Toast.LENGTH_LONG).show();
        }

        if(event.getMessage().equals("CLUBS_LOADED_OK")){
            //Clubs list loaded
            clubListView.refresh();
        }
        if(event.getMessage().equals("CLUBS_LOADED_FAILED")){
            //Failed to load clubs list
        }

        // FACEBOOK_FAILURE has already shown its toast above; here it also logs the Facebook
        // session out.
        if(event.getMessage().equals("FACEBOOK_FAILURE")){
            LoginManager.getInstance().logOut();
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, IntroActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to the Facebook SDK first, so the callback registered in onCreate
        // receives the login outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
