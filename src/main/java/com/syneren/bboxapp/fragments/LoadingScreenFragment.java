/*
 * Runs the splash screen while the app's startup data loads, then routes to the home screen if a
 * club is set or to the profile screen if not. onCreateView either starts the logo and star
 * animation or, in dev mode, shows the nyancat image instead. onResume starts the backend loads,
 * and each completion arrives as an EventBus message that sets one of five flags. checkData runs
 * after each flag and acts only once all five are true. It then preloads backgrounds and stadium
 * images, gives squad players their pages and changes the screen. The fragment is subscribed only
 * between onStart and onStop, so a completion posted outside that window never sets its flag.
 */
package com.syneren.bboxapp.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.fragments.profile.MainProfileFragment;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.managers.BackendManager;
import com.syneren.bboxapp.objects.Club;
import com.syneren.bboxapp.objects.Effects;
import com.syneren.bboxapp.objects.EventBusMessage;
import com.syneren.bboxapp.objects.Player;
import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoadingScreenFragment extends Fragment {

    private ImageView top,center,bottom,star1,star2,star3,star4,star5,star6;
    private RelativeLayout layout;
    /**
     * One flag per startup load, set by the matching message in onEvent; checkData needs all five
     * before it leaves this screen.
     */
    private boolean lads = false;
    private boolean myLads = false;
    private boolean cards = false;
    private boolean feed = false;
    private boolean polls = false;
    long startTime;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.loading_fragment, container, false);
        top = v.findViewById(R.id.top);
        center = v.findViewById(R.id.center);
        bottom = v.findViewById(R.id.bottom);
        star1 = v.findViewById(R.id.star1);
        star2 = v.findViewById(R.id.star2);
        star3 = v.findViewById(R.id.star3);
        star4 = v.findViewById(R.id.star4);
        star5 = v.findViewById(R.id.star5);
        star6 = v.findViewById(R.id.star6);
        layout = v.findViewById(R.id.layout);

        // Dev mode hides the animated layout, so animate() and its repeating star cycle never
        // start.
        if (AppManager.getInstance().isDevMode()){
            // This local shadows the layout field; both point to the same view.
            RelativeLayout layout = v.findViewById(R.id.layout);
            layout.setVisibility(View.INVISIBLE);
            ImageView nyancat = v.findViewById(R.id.nyancat);
            nyancat.setVisibility(View.VISIBLE);
            Glide.with(requireContext()).load(R.drawable.nyancat).into(nyancat);
        }else {
            animate();
        }
        return v;
    }

    private void animate(){
        // Staggers the three logo parts 200 ms apart, at 100, 300 and 500 ms, while the star cycle
        // starts at once.
        Effects.postDelayed(()->{
            Effects.blinkView(top, true);
        },100);
        Effects.postDelayed(()->{
            Effects.blinkView(center, true);
        },300);
        Effects.postDelayed(()->{
            Effects.blinkView(bottom, true);
        },500);
        animateStars();

    }

    /**
     * Hides all six stars, then reveals one every 500 ms, from 500 to 3000 ms. It calls itself
     * again at 3500 ms, so the full set stays visible for 500 ms before the next cycle, as long as
     * these stars are still on screen: a view that is destroyed or replaced ends its cycle.
     */
    private void animateStars(){
        star1.setVisibility(View.INVISIBLE);
        star2.setVisibility(View.INVISIBLE);
        star3.setVisibility(View.INVISIBLE);
        star4.setVisibility(View.INVISIBLE);
        star5.setVisibility(View.INVISIBLE);
        star6.setVisibility(View.INVISIBLE);
        Effects.postDelayed(()->{
            star1.setVisibility(View.VISIBLE);
        },500);
        Effects.postDelayed(()->{
            star2.setVisibility(View.VISIBLE);
        },1000);
        Effects.postDelayed(()->{
            star3.setVisibility(View.VISIBLE);
        },1500);
        Effects.postDelayed(()->{
            star4.setVisibility(View.VISIBLE);
        },2000);
        Effects.postDelayed(()->{
            star5.setVisibility(View.VISIBLE);
        },2500);
        Effects.postDelayed(()->{
            star6.setVisibility(View.VISIBLE);
        },3000);

        View shown = star1;
        Effects.postDelayed(()->{
            if (shown.isAttachedToWindow()) animateStars();
        },3500);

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


    @Override
    public void onResume() {
        super.onResume();
        startTime = System.nanoTime();
        Club club = AppManager.getInstance().getMyClub();
        // Club info is requested only when a club is set, and no flag tracks it, so checkData does
        // not wait for it.
        if (club != null){
            BackendManager.getClubInfo(AppManager.getInstance().getMyClub().getSportradar_id());
        }
        BackendManager.loadLads();
        BackendManager.loadMyLads();
        BackendManager.loadCards();
        BackendManager.loadPolls();
        // A feed with one item or none counts as not loaded and is fetched again. A larger feed
        // counts as ready, so its flag is set here instead of waiting for MY_FEED_LOADED.
        if (AppManager.getInstance().getClubsFeed().size()<=1) {
            BackendManager.loadClubsFeed();
        } else {
            feed = true;
            checkData();
        }
    }

    @Subscribe
    public void onEvent(EventBusMessage event){
        // The checks are separate ifs, not else-ifs, so each message is compared against every
        // name, and a matching one sets only its own flag.
        if (event.getMessage().equals("LADS_LOADED")){
            lads = true;
            printElapsedTime("LADS");
            logData("LOADING DATA - lads", lads);
            checkData();
        }
        if (event.getMessage().equals("MY_FEED_LOADED")){
            feed = true;
            printElapsedTime("FEED");
            logData("LOADING DATA - feed", feed);
            checkData();
        }
        if (event.getMessage().equals("MY_LADS_LOADED")){
            myLads = true;
            printElapsedTime("MY LADS");
            logData("LOADING DATA - my lads", myLads);
            checkData();
        }
        if (event.getMessage().equals("CARDS_LOADED")){
            cards = true;
            printElapsedTime("CARDS");
            logData("LOADING DATA - cards", cards);
            checkData();
        }
        if (event.getMessage().equals("POLLS_LOADED")){
            polls = true;
            printElapsedTime("POLLS");
            logData("LOADING DATA - polls", polls);
            checkData();
        }
    }

    public void checkData(){
        // Until all five loads report back this does nothing, so it is safe to call after each
        // message.
        if (lads && feed && myLads && cards && polls){
             preLoadBackground();
             setPlayersPages();
             Club club = AppManager.getInstance().getMyClub();
             if (club != null){
                 // Each stadium image URL is checked for null before it goes to Picasso. fetch()
                 // only warms Picasso's cache, with no target view.
                 if (club.getStadium_image() != null && club.getStadium_image().getFullscreen() != null){
                     Picasso.get().load(club.getStadium_image().getFullscreen()).fetch();
                 }
                 if (club.getStadium_image() != null &&  club.getStadium_image().getCard() != null){
                     Picasso.get().load(club.getStadium_image().getCard()).fetch();
                 }
                 // A set club leads to the home cards, and a missing club to the profile screen,
                 // where presumably a club can be picked.
                 AppManager.getInstance().changeScreen(new MainHomeFragment());
             }else {
                 AppManager.getInstance().changeScreen(new MainProfileFragment());
             }
             printElapsedTime("");
        }
    }

    private void setPlayersPages(){
        int i = 0;
        // Page index is floor((i + 2) / 6), so players 0 to 3 go on page 0, 4 to 9 on page 1 and
        // 10 to 15 on page 2. The first page holds four players and each later page six.
        for (Player p : AppManager.getInstance().loadClubSquad()){
            p.setPage((int) Math.floor((i + 2) / 6.0));
            i++;
        }
    }

    private void logData(String data, boolean condition){
        Log.d("LOADING_SCREEN", data + " " + condition);
    }

    public void printElapsedTime(String source) {
    }

    private void preLoadBackground(){
        // Preloads the four background drawables into Glide's cache before the next screen needs
        // them; requireActivity() throws if the fragment is no longer attached.
        Glide.with(requireActivity()).load(R.drawable.background).preload();
        Glide.with(requireActivity()).load(R.drawable.background_dark).preload();
        Glide.with(requireActivity()).load(R.drawable.lads_background).preload();
        Glide.with(requireActivity()).load(R.drawable.my_club_background).preload();
    }

}
