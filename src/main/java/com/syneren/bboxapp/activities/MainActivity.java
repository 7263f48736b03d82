/*
 * Hosts the main screen: a fragment area, a five-tab bottom bar, a cart summary and an AI camera
 * overlay. Tab taps and COMMAND_CHANGE_SCREEN events both go through showFragment, which syncs the
 * mode field and tab highlighting before changeFragment swaps the fragment using its class name as
 * tag. EventBus messages, received only between onStart and onStop, also switch backgrounds,
 * refresh the cart, and show or hide the menu and the camera view. The static Instance points at
 * the latest created activity. onResume sends the user back to IntroActivity when no current user
 * is set.
 */
package com.syneren.bboxapp.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.customViews.AICameraView;
import com.syneren.bboxapp.customViews.CartView;
import com.syneren.bboxapp.fragments.LoadingScreenFragment;
import com.syneren.bboxapp.fragments.MainHomeFragment;
import com.syneren.bboxapp.fragments.experiences.MainExperiencesFragment;
import com.syneren.bboxapp.fragments.myClub.MainMyClubFragment;
import com.syneren.bboxapp.fragments.myLads.MainLadsFragment;
import com.syneren.bboxapp.fragments.products.MainProductsFragment;
import com.syneren.bboxapp.fragments.profile.MainProfileFragment;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.managers.PermissionManager;
import com.syneren.bboxapp.objects.EventBusMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity {

    // CONSTANTES ...................................................................................
    private static final String TAG = "MAIN_ACTIVITY", FRAGMENT = "FRAGMENT";
    /**
     * The mode field records which tab is showing, so that tapping the active tab again returns
     * home instead of reloading it.
     */
    private static final int MODE_HOME = 0, MODE_LADS = 1, MODE_EXP = 2, MODE_PRODUCTS = 3, MODE_MYCLUB = 4, MODE_PROFILE = 5;

    // Permission constants
    private static final int PERMISSION_CAMERA = 0;

    // Reference ....................................................................................
    public static MainActivity Instance;

    // COMPONENTES GUI ..............................................................................
    private int mode = MODE_HOME;
    /**
     * Time of the previous back press in milliseconds; 0 means there has been no press yet.
     */
    private long lastClickTime = 0;
    private LinearLayout bottom_controls;
    private ImageView background, logo;


    private TextView text1, text2, text3, text4, text5;
    private RelativeLayout btn_lads, btn_exp, btn_products, btn_myclub, btn_profile;
    private ImageView img_lads, img_exp, img_products, img_myclub, img_profile;

    private TextView items, price;
    private RelativeLayout cart;
    private ImageView internetWarning;
    private CartView cartView;
    private AICameraView aiCameraView;

    private Fragment currentFragment = null;
    private Toast doubleTap = null;

    /**
     * True from loadUnityWithArguments until a result with request code 1 arrives.
     */
    private boolean isUnityLoaded = false;

    // LIFECYCLE ....................................................................................


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwritten on every create, so it holds the most recently created instance until that
        // instance is destroyed.
        Instance = this;

        AppManager.getInstance().hideSystemUI(this);
        setContentView(R.layout.activity_main);

        background = findViewById(R.id.background);
        AppManager.getInstance().setBackground(background, this);

        // Bottom Controls ......................................................................

        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        text3 = findViewById(R.id.text3);
        text4 = findViewById(R.id.text4);
        text5 = findViewById(R.id.text5);

        btn_lads = findViewById(R.id.btn_lads);
        btn_exp = findViewById(R.id.btn_exp);
        btn_products = findViewById(R.id.btn_products);
        btn_myclub = findViewById(R.id.btn_myclub);
        btn_profile = findViewById(R.id.btn_profile);

        img_lads = findViewById(R.id.img_lads);
        img_exp = findViewById(R.id.img_exp);
        img_products = findViewById(R.id.img_products);
        img_myclub = findViewById(R.id.img_myclub);
        img_profile = findViewById(R.id.img_profile);

        bottom_controls = findViewById(R.id.bottom_controls);
        logo = findViewById(R.id.logo);

        // Cart .................................................................................

        cart = findViewById(R.id.cart);
        internetWarning = findViewById(R.id.internetWarning);

        items = findViewById(R.id.items);
        price = findViewById(R.id.price);
        cartView = findViewById(R.id.cartView);
        aiCameraView = findViewById(R.id.aiCameraView);

        // Tapping either the item count or the price opens the full cart view.
        items.setOnClickListener(view -> cartView.setVisibility(View.VISIBLE));
        price.setOnClickListener(view -> cartView.setVisibility(View.VISIBLE));
        // Fills the cart labels from AppManager before any REFRESH_CART event arrives.
        refreshCart();

        // events
        btn_lads.setOnClickListener(view -> {
            // Tabs ignore taps until both getCurrentUser() and getMyClub() are non-null.
            if(AppManager.getInstance().getCurrentUser() != null && AppManager.getInstance().getMyClub() != null) {
                setButtonPressed(img_lads);
                setTextPressed(text1);
                // On a second tap of the active tab, returnHome clears the highlight that was just
                // applied, so no tab stays lit.
                if (mode == MODE_LADS)
                    returnHome();
                else {
                    // Of the five tabs, only this one sets a flag in AppManager before showing its
                    // fragment.
                    AppManager.getInstance().setMyLadsMode(true);
                    showFragment(new MainLadsFragment());
                    mode = MODE_LADS;
                }
            }
        });

        btn_exp.setOnClickListener(view -> {
            if(AppManager.getInstance().getCurrentUser() != null && AppManager.getInstance().getMyClub() != null) {
                setButtonPressed(img_exp);
                setTextPressed(text2);
                if (mode == MODE_EXP)
                    returnHome();
                else {
                    showFragment(new MainExperiencesFragment());
                    mode = MODE_EXP;
                }
            }
        });

        btn_products.setOnClickListener(view -> {
            if(AppManager.getInstance().getCurrentUser() != null && AppManager.getInstance().getMyClub() != null) {
                setButtonPressed(img_products);
                setTextPressed(text3);
                if (mode == MODE_PRODUCTS)
                    returnHome();
                else {
                    showFragment(new MainProductsFragment());
                    mode = MODE_PRODUCTS;
                }
            }
        });

        btn_myclub.setOnClickListener(view -> {
            if(AppManager.getInstance().getCurrentUser() != null && AppManager.getInstance().getMyClub() != null) {
                setButtonPressed(img_myclub);
                setTextPressed(text4);
                if (mode == MODE_MYCLUB)
                    returnHome();
                else {
                    showFragment(new MainMyClubFragment());
                    mode = MODE_MYCLUB;
                }
            }
        });

        btn_profile.setOnClickListener(view -> {
            if(AppManager.getInstance().getCurrentUser() != null && AppManager.getInstance().getMyClub() != null) {
                setButtonPressed(img_profile);
                setTextPressed(text5);
                if (mode == MODE_PROFILE)
                    returnHome();
                else {
                    showFragment(new MainProfileFragment());
                    mode = MODE_PROFILE;
                }
            }
        });

        // The app starts on the loading screen, and showFragment hides the bottom bar for it.
        showFragment(new LoadingScreenFragment());
    }

    // FRAGMENTS ....................................................................................

    private void refreshCart() {
        // The count is shown as a plain number; the price string is shown exactly as AppManager
        // formats it.
        items.setText(String.valueOf(AppManager.getInstance().getCartSize()));
        price.setText(AppManager.getInstance().getCartPriceEuro());
        cartView.refresh();
    }


    /**
     * Sets the five navigator titles to the text size of the first one
     */
    private void equalizeBottomTitles() {
        // text1's size is the reference for all five titles; if text1 is 36px, every title becomes
        // 36px.
        float mainSize = text1.getTextSize();

        List<TextView> items = new ArrayList<>();
        items.add(text1);
        items.add(text2);
        items.add(text3);
        items.add(text4);
        items.add(text5);

        float maxSize = 0;
        for(TextView item : items) {
            if(item.getTextSize() > maxSize) {
                maxSize = item.getTextSize();
            }
        }
        for(TextView item : items) {
            // The pixel unit is used because getTextSize returns pixels; passing the value as the
            // default sp unit would scale it a second time.
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainSize);
        }
    }

    private void returnHome() {
        setAllButtonsOff();
        showFragment(new MainHomeFragment());
        mode = MODE_HOME;
    }

    private void setAllButtonsOff() {
        // A multiply filter tints each icon with the off color while keeping its shape.
        img_lads.setColorFilter(ContextCompat.getColor(this, R.color.button_off), PorterDuff.Mode.MULTIPLY);
        img_exp.setColorFilter(ContextCompat.getColor(this, R.color.button_off), PorterDuff.Mode.MULTIPLY);
        img_products.setColorFilter(ContextCompat.getColor(this, R.color.button_off), PorterDuff.Mode.MULTIPLY);
        img_myclub.setColorFilter(ContextCompat.getColor(this, R.color.button_off), PorterDuff.Mode.MULTIPLY);
        img_profile.setColorFilter(ContextCompat.getColor(this, R.color.button_off), PorterDuff.Mode.MULTIPLY);

        text1.setTextColor(getResources().getColor(R.color.title_colors_default));
        text2.setTextColor(getResources().getColor(R.color.title_colors_default));
        text3.setTextColor(getResources().getColor(R.color.title_colors_default));
        text4.setTextColor(getResources().getColor(R.color.title_colors_default));
        text5.setTextColor(getResources().getColor(R.color.title_colors_default));
    }

    /**
     * Clears every icon and title first, so exactly one icon ends up lit. setTextPressed must be
     * called after this, or the title reset would wipe the selected color.
     */
    private void setButtonPressed(ImageView img) {
        setAllButtonsOff();
        img.setColorFilter(ContextCompat.getColor(this, R.color.dot_on), PorterDuff.Mode.MULTIPLY);
    }

    private void setTextPressed(TextView txt) {
        txt.setTextColor(getResources().getColor(R.color.title_colors_selected));
    }


    private void showFragment(Fragment fragment) {
        // The bottom bar is hidden only for the loading screen and shown for every other fragment.
        bottom_controls.setVisibility(fragment instanceof LoadingScreenFragment ? View.GONE : View.VISIBLE);

        if(fragment instanceof MainHomeFragment) {
            mode = MODE_HOME;
            setAllButtonsOff();
        }
        // Lets a screen opened by an event, not by a tab tap, still light its matching tab. The
        // block is skipped when that mode is already active.
        if(fragment instanceof MainProductsFragment && mode != MODE_PRODUCTS) {
            mode = MODE_PRODUCTS;
            setAllButtonsOff();
            setButtonPressed(img_products);
            setTextPressed(text3);
        }
        if(fragment instanceof MainExperiencesFragment && mode != MODE_EXP) {
            mode = MODE_EXP;
            setAllButtonsOff();
            setButtonPressed(img_exp);
            setTextPressed(text2);
        }
        // A club logo shown by BACKGROUND_LOGO is hidden again on any screen change.
        if(logo.getVisibility() == View.VISIBLE)
            logo.setVisibility(View.GONE);

        changeFragment(fragment,false, false);
    }

    private void changeFragment(Fragment frag, boolean addToStack, boolean animate) {
        // The class name serves as both the fragment tag and the back-stack name, so at most one
        // tagged instance per class is kept.
        String name = frag.getClass().getName();
        try {
            FragmentManager fm = this.getSupportFragmentManager();

            // Flag 0 pops back to the named entry and keeps it. If that succeeds, or a fragment
            // with the tag is already attached, the new instance is discarded and the existing one
            // stays.
            boolean fragmentPopped = fm.popBackStackImmediate(name, 0);
            if (!fragmentPopped && fm.findFragmentByTag(name) == null) { // fragment not in back stack, create it.

                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragmentsLayout, frag, name);

                if(addToStack)
                    ft.addToBackStack(name);

                // commit throws IllegalStateException once the activity's state is saved; the
                // catch only logs it, and the screen stays as it was.
                ft.commit();
            }
        } catch(IllegalStateException e) {
            Log.w(TAG, "Unable to commit fragment, could be activity as been killed in background. " + e.toString());
        }
    }

    // EVENT BUS ....................................................................................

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

    @Subscribe
    public void onEvent(EventBusMessage message) {

        // The sender supplies the fragment instance to show.
        if(message.getMessage().equals("COMMAND_CHANGE_SCREEN")) {
            showFragment(message.getFragment());
        }
        else if (message.getMessage().equals("COMMAND_CHANGE_BACKGROUND")) {
            // Arrow cases do not fall through, and an unlisted value does nothing. BACKGROUND_LOGO
            // shows the club logo without changing the background.
            switch (message.getData()) {
                case "BACKGROUND_DEFAULT" -> AppManager.getInstance().setBackground(background, this);
                case "BACKGROUND_CLUB" -> AppManager.getInstance().setBackground(background, this);
                case "BACKGROUND_LADS" -> AppManager.getInstance().setBackground(background, this);
                case "BACKGROUND_PROFILE" -> AppManager.getInstance().setBackground(background, this);
                case "BACKGROUND_GREY" -> AppManager.getInstance().setBackground_grey(background, this);
                case "BACKGROUND_LOGO" -> {
                    AppManager.getInstance().showMyClubLogo(logo, this);
                }
                // Store and player share one call, told apart by the boolean flag and the integer
                // carried in the message.
                case "BACKGROUND_STORE" -> AppManager.getInstance().setBackground_lad(background, false, message.getInt());
                case "BACKGROUND_PLAYER" -> AppManager.getInstance().setBackground_lad(background, true, message.getInt());
            }
        }
        else if (message.getMessage().equals("REFRESH_CART")) {
            refreshCart();
        }
        else if(message.getMessage().equals("MAIN_MENU_HIDE")) {
            bottom_controls.setVisibility(View.GONE);
        }
        else if(message.getMessage().equals("MAIN_MENU_SHOW")){
            bottom_controls.setVisibility(View.VISIBLE);
        }
        else if(message.getMessage().equals("COMMAND_SHOW_AI_CAMERA_VIEW")) {
            // The camera opens only in dev mode. Without the permission it is requested here, and
            // the view is shown later from onRequestPermissionsResult.
            if(AppManager.getInstance().isDevMode()) {
                if(PermissionManager.checkPermissionCamera(getApplicationContext()))
                    aiCameraView.show(this);
                else {
                    // Request Camera permission to the User
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
                }
            }
        }
        else if(message.getMessage().equals("COMMAND_HIDE_AI_CAMERA_VIEW")) {
            aiCameraView.hide();
        }

    }

    @Override
    public void onBackPressed() {

        // While Unity is loaded, the whole task is finished first; the timing checks below still
        // run afterwards.
        if(isUnityLoaded)
            finishAffinity();

        // Presses less than 250 ms apart finish the activity, and a toast appears on the first
        // press or after a gap over 1500 ms. For example, a press at 10000 shows the toast, a
        // press at 10200 finishes, and a press at 10800 does neither.
        long clickTime = System.currentTimeMillis();
        if(lastClickTime != 0 && clickTime - lastClickTime < 250)
            finish();
        if(lastClickTime == 0 || clickTime - lastClickTime > 1500) {
            Toast.makeText(this, getString(R.string.doubleTapToExit), Toast.LENGTH_SHORT).show();
        }

        // Always stored, so the next interval is measured from this press.
        lastClickTime = clickTime;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Return to IntroActivity...
        if(AppManager.getInstance().getCurrentUser() == null) {
            startActivity(new Intent(this, IntroActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have taken the reference; only this one's is dropped.
        if(Instance == this) Instance = null;
    }

    // Unity Experience .............................................................................

    /* Load Unity Activity */
    public void loadUnityWithArguments(View v, String arguments) {
        // Set before launching, so a back press made while Unity runs goes through finishAffinity.
        isUnityLoaded = true;
        Intent intent = new Intent( this, MainUnityActivity.class );
        // Brings an already running Unity activity to the front instead of starting a second one.
        intent.setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
        intent.putExtra("arguments", arguments);
        // Request code 1 is the value onActivityResult checks to clear isUnityLoaded.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 1) {
            isUnityLoaded = false;
        }
    }

    // Permissions ..................................................................................

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission Result -> CAMERA
        if(requestCode == PERMISSION_CAMERA) {
            // The view is shown only when the first result is granted; a denial or an empty result
            // leaves it hidden.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                aiCameraView.show(MainActivity.this);
        }
    }


}
