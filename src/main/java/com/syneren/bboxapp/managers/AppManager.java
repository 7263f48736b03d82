/*
 * Holds the app's process-wide state as an Android Application subclass that exposes itself
 * through a static instance. That state covers in-memory catalogs of lads, clubs, cards, stadiums,
 * polls and news, the shopping cart, the club feed, user credentials, tokens and endpoint
 * overrides. Screens read and change these lists through methods that mostly hand out copies.
 * Navigation requests travel as EventBus messages rather than direct fragment transactions.
 * Several values are mirrored into preferences through DataManager, so resetData and the getSaved
 * methods can restore them, and onCreate must run first because getInstance returns null until it
 * stores the instance.
 */
package com.syneren.bboxapp.managers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.auth0.android.jwt.JWT;
import com.syneren.bboxapp.R;
import com.syneren.bboxapp.objects.BaseResponses;
import com.syneren.bboxapp.objects.Card;
import com.syneren.bboxapp.objects.Club;
import com.syneren.bboxapp.objects.ClubColors;
import com.syneren.bboxapp.objects.Effects;
import com.syneren.bboxapp.objects.EventBusMessage;
import com.syneren.bboxapp.objects.Lad;
import com.syneren.bboxapp.objects.News;
import com.syneren.bboxapp.objects.Player;
import com.syneren.bboxapp.objects.Poll;
import com.syneren.bboxapp.objects.Stadium;
import com.syneren.bboxapp.objects.User;
import com.bugsnag.android.Bugsnag;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import com.inappstory.sdk.InAppStoryManager;
import com.inappstory.sdk.exceptions.DataException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Android creates one Application object per process and calls its onCreate before any activity
 * starts, which is what lets the static instance act as a singleton.
 */
public class AppManager extends Application {
    private static AppManager appManager;
    /**
     * Returns null if called before onCreate has stored the instance.
     */
    public static AppManager getInstance() {
        return appManager;
    }

    // Constants //
    public static final String SOURCE = "SOURCE";
    /**
     * Bundle keys used by the changeScreen overloads and by screens reading their arguments, so
     * the same constant must be used on both sides.
     */
    public static final String SOURCE_LADS = "SOURCE_LADS";
    public static final String SOURCE_MY_CLUB = "SOURCE_MY_CLUB";
    public static final String LAD = "LAD";
    public static final String POLL = "POLL";
    public static final String MY_LADS = "MY_LADS";
    public static final String STADIUM = "STADIUM";
    public static final String PLAYER = "PLAYER";
    public static final String CARD = "CARD";
    public static final String MY_LADS_LIST = "MY_LADS_LIST";
    public static final String DATA = "DATA";
    public static final String PLAYER_STATS = "PLAYER_STATS";
    public static final String LAD_NUMBER = "LAD_NUMBER";
    public static final String PAGE = "PAGE";
    public static final String PAGE_NAME = "PAGE_NAME";
    public static final String EDITION = "EDITION";
    public static final String IMG_LAD = "IMG_LAD";
    public static final String BACKGROUND_LAD = "BACKGROUND_LAD";

    // App meta data //
    public static final int MAX_PHOTO_SIZE = 500;
    public static final String DEFAULT_PLAYER_IMAGE = "https://cdn.example/default.png";
    /**
     * Alpha passed to Effects.setImageToGrayScale when showMyClubLogo draws the faded club logo.
     */
    public static final float CLUB_BACKGROUND_LOGO_ALPHA = 0.1f;

    // Lists //
    protected List<Lad> lads = new ArrayList<>();
    protected List<Lad> my_lads = new ArrayList<>();
    protected List<Club> clubNames = new ArrayList<>();
    protected List<Card> cards = new ArrayList<>();
    protected List<Stadium> stadiums = new ArrayList<>();
    protected List<Poll> polls = new ArrayList<>();
    protected List<News> news = new ArrayList<>();
    /**
     * Entries are unique by EAN: a repeat addition raises the stored entry's quantity instead of
     * adding a second element.
     */
    protected List<Lad> cart = new ArrayList<>();
    protected List<Club> clubsFeed = new ArrayList<>();
    protected List<ClubColors> clubColors = new ArrayList<>();

    // App Data //
    private boolean AR_AVAILABLE = false;
    private String email = "";
    private String password = "";
    private String firstName = "";
    private String lastName = "";
    private String token = "";
    private String sub = "";
    private String language_code = "en";
    private int clubPages = 0;
    private int clubEntries = 0;
    private int ladSideMeasure = 0;
    private String selectedClubID = "";
    private boolean myLadsMode = true;

    // Endpoints
    public static boolean TESTING_HESTIA = false, TESTING_CONDUIT = false, TESTING_AMPHORA = false;
    /**
     * Override URLs paired with the static TESTING_ flags; resetData reloads both from
     * preferences, and the define_ methods set a flag true whenever a non-empty URL is given.
     */
    protected String hestia = "";
    protected String conduit = "";
    protected String amphora = "";

    // My club //
    private Club myClub;

    private User user;
    private BaseResponses.SignInUserResponse.Tokens tokens;
    private long startTime = 0;
    public static final boolean BUGSNAG_NOTIFY_SERVER_FAILURE = true;

    // TEXT RECOGNITION
    private TextRecognizer recognizer = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before anything else so that any code run below that calls getInstance already
        // sees this object.
        appManager = this;

        new CardManager();

        // TEXT RECOGNITION
        if (recognizer == null) {
            // A failure here is only printed and leaves recognizer null, so callers of
            // getRecognizer must handle null.
            try {
                recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Bugsnag //
        Bugsnag.start(getApplicationContext());

        // In App Stories //
        initInAppStories();
    }

    private void initInAppStories() {
        try {
            new InAppStoryManager.Builder().context(getApplicationContext()).create();
        } catch (DataException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the lists through clearLists, the credentials, the user and the club, and replaces
     * the feed. The cart, club colors, tokens and the remember-me preference are not touched.
     * Endpoint flags and URLs are then reread from preferences, so overrides saved by the define_
     * methods survive the reset.
     */
    public void resetData() {
        clearLists();
        token = "";
        email = "";
        password = "";
        firstName = "";
        lastName = "";
        sub = "";
        user = null;
        myClub = null;

        // The feed gets a new list rather than clear(), so a list previously returned by
        // getClubsFeed keeps its old contents.
        clubsFeed = new ArrayList<>();

        TESTING_HESTIA = DataManager.getBooleanPreference("TESTING_HESTIA", getApplicationContext());
        TESTING_CONDUIT = DataManager.getBooleanPreference("TESTING_CONDUIT", getApplicationContext());
        TESTING_AMPHORA = DataManager.getBooleanPreference("TESTING_AMPHORA", getApplicationContext());

        hestia = DataManager.getStringPreference("HESTIA", getApplicationContext());
        conduit = DataManager.getStringPreference("CONDUIT", getApplicationContext());
        amphora = DataManager.getStringPreference("AMPHORA", getApplicationContext());
    }

    public TextRecognizer getRecognizer() {
        return recognizer;
    }

    /**
     * Compares the decimal text of each EAN with the given string, so "0123" does not match an EAN
     * stored as 123; returns null when nothing matches or the catalog is empty.
     */
    public Lad getLadByEAN(String ean) {
        if (!lads.isEmpty()) {
            for (Lad lad : lads) {
                if (String.valueOf(lad.getEan()).equals(ean)) return lad;
            }
        }
        return null;
    }

    /**
     * Each list gets a fresh instance, so copies and live references handed out earlier keep their
     * contents. Cart, feed and club colors are outside this reset.
     */
    public void clearLists() {
        lads = new ArrayList<>();
        clubNames = new ArrayList<>();
        cards = new ArrayList<>();
        stadiums = new ArrayList<>();
        polls = new ArrayList<>();
        news = new ArrayList<>();
        my_lads = new ArrayList<>();
    }

    /**
     * The background helpers load a bundled drawable through Glide bound to the activity, and
     * dontAnimate skips the fade-in. The variants with a placeholder show the plain background
     * until their own drawable is loaded.
     */
    public void setBackground(ImageView img, Activity activity) {
        Glide.with(activity)
                .load(R.drawable.background)
                .dontAnimate()
                .into(img);
    }

    public void setBackground_my_club(ImageView img, Activity activity) {
        Glide.with(activity)
                .load(R.drawable.my_club_background)
                .placeholder(R.drawable.background)
                .dontAnimate()
                .into(img);
    }

    public void setBackground_lads(ImageView img, Activity activity) {
        Glide.with(activity)
                .load(R.drawable.lads_background)
                .placeholder(R.drawable.background)
                .dontAnimate()
                .into(img);
    }

    public void setBackground_profile(ImageView img, Activity activity) {
        Glide.with(activity)
                .load(R.drawable.background_dark)
                .placeholder(R.drawable.background)
                .dontAnimate()
                .into(img);
    }

    /**
     * Pairs with printExecutionTime through the shared startTime, so overlapping measurements
     * overwrite each other.
     */
    public void startMeasuringTime() {
        startTime = System.nanoTime();
    }

    /**
     * Without a preceding startMeasuringTime, startTime is still 0 and the result is just the raw
     * nanoTime value.
     */
    public void printExecutionTime(String activityName) {
        long duration = System.nanoTime() - startTime;
        // Nanoseconds are divided by 1,000,000 with truncation, so 2,750,000 ns logs as 2 mS.
        Log.d("LOADING_SCREEN", activityName+" loading took : "+(duration / 1000000)+"mS\n");
    }

    /**
     * pos indexes the copy returned by getMyLads or getLads, whichever my_lads selects, and must
     * be valid for that list or get throws IndexOutOfBoundsException. Glide is bound to the
     * application context here, so the load is not tied to any activity's lifecycle.
     */
    public void setBackground_lad(ImageView img, boolean my_lads, int pos) {
        List<Lad> ladsList;
        if (my_lads) ladsList = getInstance().getMyLads();
        else ladsList = getInstance().getLads();

        Glide.with(getApplicationContext())
                .load(ladsList.get(pos).getImages().getBackground())
                .dontAnimate()
                .centerCrop()
                .into(img);
    }

    public void setBackground_grey(ImageView img, Activity activity) {
        Glide.with(activity)
                .load(R.drawable.grey_background_placeholder)
                .dontAnimate()
                .into(img);
    }

    /**
     * Requires getMyClub to be non-null. The logo is made visible, loaded from the club's logo
     * source, then greyed and faded with CLUB_BACKGROUND_LOGO_ALPHA.
     */
    public void showMyClubLogo(ImageView logo, Activity activity) {
        logo.setVisibility(View.VISIBLE);
        Glide.with(activity)
                .load(getInstance().getMyClub().getLogo())
                .dontAnimate()
                .into(logo);
        Effects.setImageToGrayScale(logo, CLUB_BACKGROUND_LOGO_ALPHA);
    }

    public String getLanguage() {
        return language_code;
    }

    // ---------------------------------------------------------------------------------------------

    // ----------------------------------------- Navigation ----------------------------------------

    public void changeScreen(Fragment f, Bundle bundle) {
        // Replaces any arguments the fragment already had with the given bundle.
        f.setArguments(bundle);
        changeScreen(f);
    }

    /**
     * Each model overload wraps its object in a new Bundle under its key constant and then
     * delegates to changeScreen(Fragment). A null model returns early, so no navigation event is
     * posted at all.
     */
    public void changeScreen(Fragment f, Lad lad) {
        if (lad == null) return;
        Bundle args = new Bundle();
        args.putSerializable(LAD, lad);
        f.setArguments(args);
        changeScreen(f);
    }

    /**
     * The page travels under PAGE alongside the poll, so the receiving screen gets both from one
     * bundle.
     */
    public void changeScreen(Fragment f, Poll poll, int page) {
        if (poll == null) return;
        Bundle b = new Bundle();
        b.putSerializable(POLL, poll);
        b.putInt(PAGE, page);
        f.setArguments(b);
        changeScreen(f);
    }

    public void changeScreen(Fragment f, Player player) {
        if (player == null) return;
        Bundle args = new Bundle();
        args.putSerializable(PLAYER, player);
        f.setArguments(args);
        changeScreen(f);
    }

    public void changeScreen(Fragment f, Stadium s) {
        if (s == null) return;
        Bundle args = new Bundle();
        args.putSerializable(STADIUM, s);
        f.setArguments(args);
        changeScreen(f);
    }

    public void changeScreen(Fragment f, Stadium s, String data) {
        if (s == null) return;
        Bundle bundle = new Bundle();
        bundle.putSerializable(STADIUM, s);
        bundle.putString(DATA, data);
        f.setArguments(bundle);
        changeScreen(f);
    }

    public void changeScreen(Fragment f, int page) {
        Bundle args = new Bundle();
        args.putInt(PAGE, page);
        f.setArguments(args);
        changeScreen(f);
    }

    public void changeScreen(Fragment f, int page, String data) {
        Bundle args = new Bundle();
        args.putInt(PAGE, page);
        args.putString(DATA, data);
        f.setArguments(args);
        changeScreen(f);
    }

    public void changeScreen(Fragment f, boolean my_lads) {
        Bundle b = new Bundle();
        b.putBoolean(MY_LADS, my_lads);
        f.setArguments(b);
        changeScreen(f);
    }

    /**
     * Every overload ends here: navigation is only requested by posting a COMMAND_CHANGE_SCREEN
     * message carrying the fragment on the default EventBus, and the actual switch is left to
     * whichever subscriber handles that message.
     */
    public void changeScreen(Fragment f) {
        EventBus.getDefault().post(new EventBusMessage("COMMAND_CHANGE_SCREEN", f));
    }

    /**
     * A null array resets the cards to an empty list. Otherwise the new cards are appended to the
     * existing ones, so repeated calls accumulate unless clearLists runs in between.
     */
    public void saveCards(Card[] cards) {
        if (cards == null) {
            this.cards = new ArrayList<>();
            return;
        }
        Collections.addAll(this.cards, cards);
    }

    /**
     * Returns the page number of the first card whose data equals the argument. An empty list and
     * an unknown data value both give 0.
     */
    public int getCardPageByData(String data) {
        if (cards.isEmpty()) return 0;

        for (Card c : cards) {
            if (c.getData().equals(data)) return c.getPage_number();
        }

        return 0;
    }

    /**
     * Counts cards whose page name matches case-insensitively, whether published or not, skipping
     * cards with no page name. The local counter shadows the cards field, which is why the loop
     * reads this.cards.
     */
    public int getCardCount(String page_name) {
        int cards = 0;
        for (Card card : this.cards) {
            if (card.getPage_name() != null && card.getPage_name().equalsIgnoreCase(page_name)) cards++;
        }
        return cards;
    }

    // ---------------------------------------------------------------------------------------------

    // -------------------------------------------- Cart -------------------------------------------

    public List<Lad> getCart() {
        // Returns a copy so callers cannot change the cart's membership, though the Lad objects
        // inside are shared.
        return new ArrayList<>(cart);
    }

    /**
     * Sums quantities rather than entries: two lads with quantities 2 and 3 give 5.
     */
    public int getCartSize() {
        if (cart.isEmpty()) return 0;

        int size = 0;

        for (Lad l : cart) {
            size += l.getCartQuantity();
        }

        return size;
    }

    /**
     * Prices are integer cents: a lad priced 1250 with quantity 2 adds 2500, and 2500/100 formats
     * as "25.00€". The decimal separator follows the default locale because String.format is given
     * none. The int total can overflow for very large sums.
     */
    public String getCartPriceEuro() {
        if (cart.isEmpty()) return "0.00\u20ac";

        int total_price = 0;

        for (Lad l : cart) {
            total_price += l.getPrice_pvp() * l.getCartQuantity();
        }

        return String.format("%.2f", (double)total_price/100)+ "\u20ac";
    }

    /**
     * Matching is by EAN. If the same object is already in the cart, its quantity is kept and then
     * incremented, for example from 1 to 2. A new object first gets quantity 1; if another entry
     * shares its EAN, that entry is incremented and the new object is not stored. Every call posts
     * REFRESH_CART so listeners can redraw.
     */
    public void addToCart(Lad lad) {
        boolean item_exists = false;
        // contains relies on Lad.equals, and this reset keeps an object that is not yet in the
        // cart from bringing an old quantity with it.
        if (!cart.contains(lad)) lad.setCartQuantity(1);
        if (cart.isEmpty()) cart.add(lad);
        else {
            for (Lad l : cart) {
                if (l.getEan() == (lad.getEan())) {
                    l.incrementCartQuantity();
                    item_exists = true;
                    break;
                }
            }
            if (!item_exists) cart.add(lad);
        }

        EventBus.getDefault().post(new EventBusMessage("REFRESH_CART"));
    }

    /**
     * Removes the whole entry with that EAN whatever its quantity. The break right after remove
     * ends the loop before the iterator can detect the change. REFRESH_CART is posted even when
     * nothing matched.
     */
    public void removeFromCart(long ean) {
        if (cart != null && !cart.isEmpty()) {
            for (Lad l : cart) {
                if (l.getEan() == ean) {
                    cart.remove(l);
                    break;
                }
            }
        }
        EventBus.getDefault().post(new EventBusMessage("REFRESH_CART"));
    }

    /**
     * A new list is assigned, so copies returned earlier by getCart keep their contents.
     */
    public void clearCart() {
        cart = new ArrayList<>();
        EventBus.getDefault().post(new EventBusMessage("REFRESH_CART"));
    }


    /**
     * Linear search by club id. It returns null both when no colors are loaded and when the id is
     * unknown, so callers need a fallback color.
     */
    public String getClubColor(String entity_id) {
        if (clubColors.isEmpty()) return null;

        for (ClubColors clubColors : clubColors) {
            if (clubColors.getId().equals(entity_id)) return clubColors.getColor();
        }

        return null;
    }
    // ---------------------------------------------------------------------------------------------

    // --------------------------------------------- LADS ------------------------------------------

    public void addClubColors(List<ClubColors> clubColors) {
        // Keeps the caller's list object itself, so later changes to that list and calls to
        // addClubColor affect each other.
        this.clubColors = clubColors;
    }

    /**
     * Appends the new lads and then re-sorts the whole catalog, so the order is by brand and
     * player name rather than by arrival.
     */
    public void addLads(Lad[] ladsArray) {
        Collections.addAll(lads, ladsArray);
        lads = sortLadsByClub(lads);
    }

    public boolean isMyLad(long ean) {
        for (Lad l : my_lads) {
            if (l.getEan() == ean) return true;
        }

        return false;
    }

    /**
     * Ignores null and any lad whose EAN is already present, which keeps my_lads free of
     * duplicates. The list is not re-sorted, so an added lad goes to the end.
     */
    public void addMyLad(Lad lad) {
        if (lad == null) return;

        boolean lad_added = false;

        if (!my_lads.isEmpty()) {
            for (Lad l : my_lads) {
                if (l.getEan() == lad.getEan()) {
                    lad_added = true;
                    break;
                }
            }
        }

        if (!lad_added) my_lads.add(lad);
    }

    /**
     * Removes only the first entry with a matching EAN; the break right after remove prevents a
     * ConcurrentModificationException.
     */
    public void removeMyLad(Lad lad) {
        if (lad == null || my_lads.isEmpty()) return;
        for (Lad l : my_lads) {
            if (l.getEan() == lad.getEan()) {
                my_lads.remove(l);
                break;
            }
        }
    }

    /**
     * Copies protect the stored order and membership, so changes must go through the add and
     * remove methods.
     */
    public List<Lad> getLads() {
        return new ArrayList<>(lads);
    }

    public List<Lad> getMyLads() {
        return new ArrayList<>(my_lads);
    }

    /**
     * Appends without any duplicate check, so call clearClubs first to replace the set.
     */
    public void addClubs(Club[] clubNames) {
        this.clubNames.addAll(Arrays.asList(clubNames));
    }

    public void clearClubs() {
        clubNames.clear();
    }

    public List<Club> getClubs() {
        return new ArrayList<>(clubNames);
    }
    // ---------------------------------------------------------------------------------------------

    // -------------------------------------------- User -------------------------------------------

    public void saveEmail(String email) {
        // Each save method keeps the value in memory and also persists it under a fixed preference
        // key. The getSaved methods read those keys back, so they still return stored values after
        // resetData has blanked the fields.
        this.email = email;
        DataManager.saveStringPreference("EMAIL", email, getApplicationContext());
    }

    public void savePassword(String password) {
        DataManager.saveStringPreference("PASSWORD", password, getApplicationContext());
        this.password = password;
    }

    public void saveFirstName(String firstName) {
        DataManager.saveStringPreference("FIRST_NAME", firstName, getApplicationContext());
        this.firstName = firstName;
    }

    public void saveLastName(String lastName) {
        DataManager.saveStringPreference("LAST_NAME", lastName, getApplicationContext());
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getSavedEmail(Context context) {
        return DataManager.getStringPreference("EMAIL", context);
    }

    public String getSavedPassword(Context context) {
        return DataManager.getStringPreference("PASSWORD", context);
    }

    public String getSavedFirstName(Context context) {
        return DataManager.getStringPreference("FIRST_NAME", context);
    }

    public String getSavedLastName(Context context) {
        return DataManager.getStringPreference("LAST_NAME", context);
    }
    /**
     * Unlike the other getSaved methods, this one also overwrites the in-memory sub, restoring the
     * value that decodeToken saved.
     */
    public String getSavedSub(Context context) {
        sub = DataManager.getStringPreference("SUB", context);
        return sub;
    }

    public String getPassword() {
        return password;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
    // ---------------------------------------------------------------------------------------------

    // -------------------------------------------- Club -------------------------------------------

    public Club getMyClub() {
        return myClub;
    }

    public void setMyClub(Club myClub) {
        this.myClub = myClub;
    }

    public void setClubPages(int clubPages) {
        this.clubPages = clubPages;
    }

    public int getClubPages() {
        return clubPages;
    }

    public void setClubEntries(int clubEntries) {
        this.clubEntries = clubEntries;
    }

    public int getClubEntries() {
        return clubEntries;
    }
    // ---------------------------------------------------------------------------------------------

    // ------------------------------------------- Stadiums ----------------------------------------

    private static List<Stadium> sortStadiums(List<Stadium> stadiumList) {
        // Sorts the given list in place by lowercase name and returns the same list object.
        if (stadiumList.size() > 0) {
            Collections.sort(stadiumList, (o1, o2) -> o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase()));
        }
        return stadiumList;
    }

    // ---------------------------------------------------------------------------------------------

    public List<Club> getClubNames() {
        return clubNames;
    }

    public void saveUser(User user) {
        this.user = user;
    }

    /**
     * Replaces my_lads outright, unlike addLads which appends, then sorts by brand and player
     * name.
     */
    public void addMyLads(Lad[] lads) {
        my_lads = new ArrayList<>();
        Collections.addAll(my_lads, lads);
        my_lads = sortLadsByClub(my_lads);
    }

    public User getCurrentUser() {
        return user;
    }
    // ---------------------------------------------------------------------------------------------

    // ------------------------------------------ Lad Side measure ---------------------------------

    public void setLadSideMeasure(int ladSideMeasure) {
        this.ladSideMeasure = ladSideMeasure;
    }

    public int getLadSideMeasure() {
        return ladSideMeasure;
    }
    // ---------------------------------------------------------------------------------------------

    // ------------------------------------------ Squad loading ------------------------------------

    public List<Player> loadClubSquad() {
        // Returns an empty list when there is no saved user, no club or no squad. Otherwise it
        // returns a fresh list sorted by position and shirt number.
        List<Player> squad = new ArrayList<>();

        if (user == null) return squad;

        Club club = getInstance().getMyClub();

        if (club == null) return squad;
        if (club.getSquad() != null) Collections.addAll(squad, club.getSquad());

        return sortPlayersByPosition(squad);
    }

    /**
     * Rebuilds and sorts the whole squad on every call.
     */
    public int getSquadSize() {
        return loadClubSquad().size();
    }
    // ---------------------------------------------------------------------------------------------

    // ----------------------------------------------- Main -----------------------------------------

    public void setLastPage(Bundle bundle, ViewPager2 viewPager) {
        // PAGE defaults to 0 when absent. Posting defers the switch to a later turn of the view's
        // UI thread queue, and false jumps straight to the page without a scroll animation.
        if (bundle == null) return;

        int pos = bundle.getInt(PAGE,0);

        try {
            viewPager.post(() -> viewPager.setCurrentItem(pos, false));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public String getSub() {
        return sub;
    }

    /**
     * Builds the home feed from published cards in three groups: cards for my club, then cards of
     * clubs in clubsFeed in feed order, then cards with no club id. Cards of other clubs are
     * dropped, as is every club card while myClub is null. The card with position 1 is then moved
     * to the front, and if several have that position the last one found wins.
     */
    public List<Card> getCards() {
        List<Card> cards_open = new ArrayList<>();
        List<Card> feed_cards = new ArrayList<>();
        List<Card> feed_cards_ordered = new ArrayList<>();
        List<Card> cards_personal = new ArrayList<>();

        if (cards.isEmpty()) return cards_open;

        for (Card c : cards) {
            // A null card ends the scan, so cards stored after it are not considered.
            if (c == null) break;
            if (c.isPublished()) {
                if (c.getClub_id() == null) cards_open.add(c);
                else {
                    if (myClub != null) {
                        if (c.getClub_id().equals(myClub.getClub_id())) cards_personal.add(c);
                        else {
                            if (isClubFeed(c.getClub_id())) feed_cards.add(c);
                        }
                    }
                }
            }
        }

        // With the clubs in the outer loop, feed cards are grouped by the feed's club order: with
        // feed [B, A], every B card comes before any A card, and each group keeps its stored
        // order.
        if (!feed_cards.isEmpty() && clubsFeed.size() > 0) {
            for (Club club : clubsFeed) {
                for (Card card : feed_cards) {
                    if (card.getClub_id().equals(club.getClub_id())) feed_cards_ordered.add(card);
                }
            }
        }

        cards_personal.addAll(feed_cards_ordered);
        cards_personal.addAll(cards_open);

        Card first_card = null;
        int first_card_index = 0;
        // indexOf uses Card.equals and returns the first equal element, and remove(int) takes that
        // element out before it is re-inserted at index 0.
        for (Card card : cards_personal) {
            if (card.getPosition() == 1) {
                first_card = card;
                first_card_index = cards_personal.indexOf(card);
            }
        }
        if (first_card != null) cards_personal.remove(first_card_index);
        if (first_card != null) cards_personal.add(0, first_card);

        return cards_personal;
    }

    private List<Card> sortCardsByPosition(List<Card> cards) {
        // Sorts in place by ascending position, using the difference of the two positions as the
        // comparison result.
        if (cards.size() > 0) {
            Collections.sort(cards, new Comparator<Card>() {
                public int compare(Card o1, Card o2) {return o1.getPosition() - o2.getPosition();}
            });
        }
        return cards;
    }

    /**
     * Adds each stadium that is not already present according to equals, so a repeated load does
     * not duplicate equal entries.
     */
    public void addStadiums(List<Stadium> stadiums) {
        for (Stadium s : stadiums) {
            if (!this.stadiums.contains(s)) this.stadiums.add(s);
        }
    }

    public void addStadiums(Stadium stadium) {
        if (!this.stadiums.contains(stadium)) this.stadiums.add(stadium);
    }

    /**
     * Sorts the stored list in place and returns the list itself, not a copy, so callers share it.
     */
    public List<Stadium> getStadiums() {
        return sortStadiums(stadiums);
    }

    public void addDummyCards() {
        cards.add(new Card("home", 1, 1, 2, "", "WEB"));
        cards.add(new Card("home", 1, 2, 2, "", "STADIUM LIST"));
        cards.add(new Card("home", 1, 3, 1, "", "POLL"));
    }

    public boolean getCardEmpty() {
        return cards.isEmpty();
    }

    /**
     * Returns the highest page number among published cards whose page name matches
     * case-insensitively: pages 1, 3 and 2 give 3. It returns 0 when nothing matches, and also
     * when the scan throws.
     */
    public int getCardPages(String card_name) {
        int page_number = 0;
        if (cards.isEmpty()) return page_number;

        try {
            for (Card card : cards) {
                if (card.isPublished() && card.getPage_name() != null && card.getPage_name().equalsIgnoreCase(card_name)) {
                    if (card.getPage_number() > page_number) page_number = card.getPage_number();
                }
            }

            return page_number;
        }catch (Exception e) {
            return 0;
        }
    }

    public void hideSystemUI(Activity activity) {
        // Hides the keyboard, then requests immersive-sticky fullscreen: content lays out behind
        // the status and navigation bars, both bars hide, and a swipe reveals them only for a
        // while. Exceptions such as a null activity are printed and ignored.
        try {
            hideSoftKeyboard(activity);
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the layout flags so the content does not jump, but drops the hide flags so both bars
     * reappear.
     */
    private void showSystemUI(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /**
     * Tapping the view re-applies immersive mode after the bars were revealed.
     */
    public void setBackgroundToHideSystemUI(View view, final Activity activity) {
        view.setOnClickListener(v -> getInstance().hideSystemUI(activity));
    }

    /**
     * The token of the content view identifies the window whose input method is closed; a null
     * activity or a missing service does nothing.
     */
    public void hideSoftKeyboard(Activity activity) {
        if(activity != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(
                        activity.findViewById(android.R.id.content).getWindowToken(),
                        0
                );
            }
        }
    }

    /**
     * Appends five default-constructed stadiums without clearing; addDummyLads below does the same
     * with fifteen lads.
     */
    public void addDummyStadiums() {
        stadiums.add(new Stadium());
        stadiums.add(new Stadium());
        stadiums.add(new Stadium());
        stadiums.add(new Stadium());
        stadiums.add(new Stadium());
    }

    public void addDummyLads() {
        for (int i = 0; i < 15; i++) {
            lads.add(new Lad());
        }
    }

    /**
     * Prefixes the installed package's versionName with "dev build ". It returns an empty string
     * if the package lookup fails.
     */
    public String getBuildVersion(Context context) {
        String result;
        try {
            result = "dev build "+context.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Appends without a duplicate check. Because getPoll returns the first poll with a given slug,
     * an earlier entry wins over a later duplicate.
     */
    public void savePolls(Poll[] polls) {
        Collections.addAll(this.polls, polls);
    }

    public Poll getPoll(String slug) {
        for (Poll poll : polls) {
            if (poll.getSlug().equals(slug)) return poll;
        }

        return null;
    }

    public void addNews(News news) {
        this.news.add(news);
    }

    /**
     * Returns the cached item with that id. On a miss it calls BackendManager.loadNews(id) and
     * still returns null, so callers must handle null. A null or empty id returns null without
     * starting a load.
     */
    public News getNews(String id) {
        if (id == null || id.equals("")) {
            return null;
        }
        for (News news : news) {
            if (news.getAirtable_id().equals(id)) return news;
        }

        BackendManager.loadNews(id);

        return null;
    }

    /**
     * Requires a saved user; while user is null this throws NullPointerException.
     */
    public void setUserPicture(String picture) {
        user.setPicture(picture);
    }

    /**
     * Compresses losslessly to PNG, where the quality argument has no effect, and encodes with
     * NO_WRAP so the result is a single line without newlines.
     */
    public String imageToBase64(Bitmap img) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        img.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.NO_WRAP);
    }

    public boolean isRememberMe() {
        return DataManager.getBooleanPreference("REMEMBER_ME", false, getApplicationContext());
    }

    public void setRememberMe(boolean remember_me) {
        DataManager.saveBooleanPreference("REMEMBER_ME", remember_me, getApplicationContext());
    }

    /**
     * Only checks that some network is active; checkInternet adds an actual reachability test on
     * top.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Runs one ping to google.com and treats exit code 0 as reachable. waitFor blocks the calling
     * thread until ping exits, so this should not run on the main thread. Any failure to launch
     * the process counts as offline.
     */
    private boolean checkInternet() {
        boolean isConnected = isNetworkConnected();
        if (isConnected) {
            try {
                Process sh = Runtime.getRuntime().exec("ping -c 1 google.com");
                isConnected = (sh.waitFor() == 0);
            }catch (Exception e) {
                isConnected = false;
            }
        }
        return isConnected;
    }

    /**
     * When offline, shows the warning icon and starts its blinking; when online, hides it and
     * stops the blinking. Returns the same connectivity result.
     */
    public boolean checkInternetConnection(ImageView iv_connection_warning) {
        boolean hasConnection = getInstance().checkInternet();
        if (hasConnection) {
            iv_connection_warning.setVisibility(View.GONE);
            Effects.blinkView(iv_connection_warning, false);
            return true;
        }else {
            iv_connection_warning.setVisibility(View.VISIBLE);
            Effects.blinkView(iv_connection_warning, true);
        }
        return false;
    }

    /**
     * Replaces the poll that has the same slug and appends the new one at the end, so the list
     * order changes. Nothing is added when the list is empty or no slug matches.
     */
    public void updatePoll(Poll poll) {
        if (polls.isEmpty()) return;

        for (Poll p : polls) {
            if (p.getSlug().equals(poll.getSlug())) {
                polls.remove(p);
                polls.add(poll);
                break;
            }
        }
    }

    public BaseResponses.SignInUserResponse.Tokens getTokens() {
        return tokens;
    }

    public void saveTokens(BaseResponses.SignInUserResponse.Tokens tokens) {
        this.tokens = tokens;
    }

    /**
     * Parses the token locally and keeps its subject in memory and in the SUB preference, which
     * getSavedSub reads back later. A malformed token makes the JWT constructor throw.
     */
    public void decodeToken(String access_token) {
        JWT jwt = new JWT(access_token);
        sub = jwt.getSubject();
        DataManager.saveStringPreference("SUB", sub,getApplicationContext());
    }
    protected String getSelectedClubID() {
        return selectedClubID;
    }

    public void setSelectedClubID(String selectedClubID) {
        this.selectedClubID = selectedClubID;
    }
    public boolean getMyLadsMode() {
        return myLadsMode;
    }

    public void setMyLadsMode(boolean myLadsMode) {
        this.myLadsMode = myLadsMode;
    }
    public void clearLads() {
        lads = new ArrayList<>();
    }

    //Sorting
    private static List<Lad> sortLadsByClub(List<Lad> ladList) {
        // Sorts in place by lowercase brand followed by player name: brand "Ajax" with player
        // "Berg" gives the key "ajaxberg". A null part appears as "null" in the key through string
        // concatenation.
        if (ladList.size() > 0) {
            Collections.sort(ladList, new Comparator<Lad>() {
                public int compare(Lad o1, Lad o2) {
                    String lad1 = o1.getBrand() + o1.getPlayer_name();
                    String lad2 = o2.getBrand() + o2.getPlayer_name();
                    return lad1.toLowerCase().compareTo(lad2.toLowerCase());
                }
            });
        }

        return ladList;
    }

    /**
     * The key is the position number followed by the name, and players with no name get "zzz ",
     * which sorts after keys starting with digits. The comparison is on text, so position 10 sorts
     * before position 2.
     */
    private static List<Player> sortPlayersByName(List<Player> playerList) {
        if (playerList.size() > 0) {
            Collections.sort(playerList, new Comparator<Player>() {
                public int compare(Player o1, Player o2) {
                    String name_o1 = "zzz ";
                    if (o1.getName() != null) name_o1 = o1.getPositionInt() + o1.getName();
                    String name_o2 = "zzz ";
                    if (o2.getName() != null) name_o2 = o2.getPositionInt() + o2.getName();
                    return name_o1.toLowerCase().compareTo(name_o2.toLowerCase());
                }
            });
        }

        return playerList;
    }
    /**
     * The key is position times 100 plus shirt number: position 1 number 10 gives 110 and position
     * 2 number 7 gives 207. Every player of position 1 therefore comes first as long as numbers
     * stay below 100.
     */
    private static List<Player> sortPlayersByPosition(List<Player> playerList) {
        if (playerList.size() > 0) {
            Collections.sort(playerList, new Comparator<Player>() {
                public int compare(Player o1, Player o2) {return (o1.getPositionInt() * 100 + o1.getNumberInt()) - (o2.getPositionInt() * 100 + o2.getNumberInt());}
            });
        }

        return playerList;
    }

    /**
     * True when any loaded stadium belongs to the club; getStadium below returns the first such
     * stadium, or null.
     */
    protected boolean hasStadium(String club_entity) {
        if (!stadiums.isEmpty())
            for (Stadium stadium : stadiums) {
                if (stadium.getClub_id().equals(club_entity)) return true;
            }

        return false;
    }

    public Stadium getStadium(String club_id) {
        if (stadiums.size() > 0) {
            for (Stadium stadium : stadiums) {
                if (stadium.getClub_id().equals(club_id)) return stadium;
            }
        }

        return null;
    }

    private int card_scroll_pos = 0;
    /**
     * Remembers the card list's scroll offset in memory only, so it is lost when the process ends.
     */
    public void saveCardScroll(int scrollY) {
        card_scroll_pos = scrollY;
    }

    public int getCardScroll() {
        return card_scroll_pos;
    }

    /**
     * Appends to whichever list addClubColors last stored, with no duplicate check; getClubColor
     * returns the first match for an id.
     */
    public void addClubColor(String club_id, String club_color_code) {
        clubColors.add(new ClubColors(club_id, club_color_code));
    }


    /**
     * A non-empty url is kept in memory, persisted, and turns TESTING_HESTIA on. An empty url
     * turns the flag off but leaves the earlier HESTIA preference in place, so resetData reloads
     * that old url while the flag stays false. Conduit and Amphora follow the same pattern.
     */
    public void define_Hestia(String url) {
        hestia = url;

        if (!url.isEmpty()) DataManager.saveStringPreference("HESTIA", url, getApplicationContext());
        TESTING_HESTIA = !url.isEmpty();

        DataManager.saveBooleanPreference("TESTING_HESTIA", TESTING_HESTIA, getApplicationContext());
    }

    public void define_Conduit(String url) {
        conduit = url;
        if (!url.isEmpty()) DataManager.saveStringPreference("CONDUIT", url, getApplicationContext());
        TESTING_CONDUIT = !url.isEmpty();

        DataManager.saveBooleanPreference("TESTING_CONDUIT", TESTING_CONDUIT, getApplicationContext());
    }

    public void define_Amphora(String url) {
        amphora = url;
        if (!url.isEmpty()) DataManager.saveStringPreference("AMPHORA", url, getApplicationContext());
        TESTING_AMPHORA = !url.isEmpty();

        DataManager.saveBooleanPreference("TESTING_AMPHORA", TESTING_AMPHORA, getApplicationContext());
    }

    public String getHestia() {
        return hestia;
    }

    public String getConduit() {
        return conduit;
    }

    public String getAmphora() {
        return amphora;
    }

    public List<Club> getClubsFeed() {
        // Puts my club at index 0 whenever one is set. Feed [B, M, C] with my club M becomes [M,
        // B, C], and if M is absent it is inserted in front. The live list is changed in place and
        // returned.
        if (myClub != null && !clubsFeed.isEmpty() && isClubFeed(myClub.getClub_id())) {
            if (!clubsFeed.get(0).getClub_id().equals(myClub.getClub_id())) {
                for (Club club : clubsFeed) {
                    if (club.getClub_id().equals(myClub.getClub_id())) {
                        // The feed entry is swapped for the myClub object itself, and the break
                        // right after remove stops the loop from continuing over the changed list.
                        clubsFeed.remove(club);
                        clubsFeed.add(0, myClub);
                        break;
                    }
                }
            }
        }
        else if (myClub != null && (clubsFeed.isEmpty() || !isClubFeed(myClub.getClub_id()))) clubsFeed.add(0, myClub);

        return clubsFeed;
    }

    public void setClubsFeed(Club[] clubs) {
        clubsFeed = new ArrayList<>();
        clubsFeed.addAll(Arrays.asList(clubs));
    }

    /**
     * Toggles membership by club id: a club already present is removed, and a new one is appended.
     * My own club is neither added nor removed this way. Returns the live feed.
     */
    public List<Club> addClubFeed(Club club) {
        if (myClub != null && club.getClub_id().equals(myClub.getClub_id())) return clubsFeed;

        for (Club feedClub : clubsFeed) {
            if (feedClub.getClub_id().equals(club.getClub_id())) {
                clubsFeed.remove(feedClub);
                return clubsFeed;
            }
        }
        clubsFeed.add(club);

        return clubsFeed;
    }

    /**
     * A null or empty id is never in the feed; any other id is matched against each feed club's
     * id.
     */
    public boolean isClubFeed(String clubID) {
        if (clubID == null || clubID.isEmpty()) return false;

        for (Club feedClub : clubsFeed) {
            if (feedClub.getClub_id().equals(clubID)) return true;
        }

        return false;
    }

    public void setARAvailability(boolean AR_AVAILABLE) {
        this.AR_AVAILABLE = AR_AVAILABLE;
    }

    public boolean isARAvailable() {
        return AR_AVAILABLE;
    }

    /**
     * Asks the package manager whether the device reports a camera flash.
     */
    public boolean hasFlashlight() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public void setDevMode(boolean dev_mode) {
        // Developer mode is only a persisted flag, and isDevMode reads it back with false as the
        // default when it is unset.
        DataManager.saveBooleanPreference("DEV_MODE", dev_mode, getApplicationContext());
    }

    public boolean isDevMode() {
        return DataManager.getBooleanPreference("DEV_MODE", false, getApplicationContext());
    }

    public String getTestEmail() {
        return "tester@example.com";
    }

    public String getTestPassword() {
        return "TEST_PASSWORD_PLACEHOLDER";
    }
}
