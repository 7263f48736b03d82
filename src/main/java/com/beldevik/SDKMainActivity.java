/*
 * Hosts one fragment container and swaps screens in it, starting with MainLadsFragment and later
 * showing any fragment delivered by an EventBus message. The activity registers with the default
 * EventBus in onStart and unregisters in onStop, so onEvent receives messages only while the
 * activity is started. Each screen change hides the logo and goes through changeFragment, which
 * uses the fragment's class name as both tag and back-stack name.
 */
package com.beldevik;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SDKMainActivity extends AppCompatActivity {

    private static final String TAG = "SDK_MAIN_ACTIVITY";
    private ImageView background, logo;
    private boolean isUnityLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_activity_main);
        background = findViewById(R.id.background);
        logo = findViewById(R.id.logo);

        background.setBackgroundResource(R.drawable.background);
        showFragment(new MainLadsFragment());
    }

    private void showFragment(Fragment fragment) {
        if (logo.getVisibility() == View.VISIBLE) {
            logo.setVisibility(View.GONE);
        }
        changeFragment(fragment, false, false);
    }

    /**
     * If the back stack holds an entry named after this fragment's class, popBackStackImmediate
     * returns to it and no transaction is made. Otherwise a replace runs only when no fragment
     * already carries that tag, so asking for the class already on screen does nothing. The only
     * caller passes saveInBackstack false, so this class adds no back-stack entries and the pop
     * normally finds nothing.
     */
    private void changeFragment(Fragment frag, boolean saveInBackstack, boolean animate) {
        final String backstackStateName = frag.getClass().getName();
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            boolean fragmentPopped = fragmentManager.popBackStackImmediate(backstackStateName, 0);
            if (!fragmentPopped && fragmentManager.findFragmentByTag(backstackStateName) == null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.fragmentsLayout, frag, backstackStateName);
                if (saveInBackstack) {
                    ft.addToBackStack(backstackStateName);
                }
                ft.commit();
            }
        } catch (IllegalStateException ex) {
            Log.w(TAG, "Unable to commit fragment, could be activity as been killed in background. " + ex.toString());
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscribe
    public void onEvent(EventBusMessage message) {
        // Other message texts are ignored.
        if (message.getMessage().equals("COMMAND_CHANGE_SCREEN")) {
            showFragment(message.getFragment());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
