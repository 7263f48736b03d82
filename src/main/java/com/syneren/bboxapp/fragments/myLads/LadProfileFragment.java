/*
 * Shows one player's profile, reached either from the lads list or from the club squad, and
 * switches between three panels: profile, biography and stats. The source string from the
 * arguments steers the number, club line, bio, back navigation and where stats come from. The
 * integer mode is the shared state: button listeners and the event handler change it, then call
 * updateMode, which recolours the titles, shows the matching panel and sets the back icon. Stats
 * come either from the lad's own fields or from a BackendManager request whose answer returns as a
 * PLAYER_STATS EventBus message, delivered only between onStart and onStop.
 */
package com.syneren.bboxapp.fragments.myLads;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.activities.MainActivity;
import com.syneren.bboxapp.customViews.LadBiographyView;
import com.syneren.bboxapp.customViews.LadProfileStatsView;
import com.syneren.bboxapp.fragments.myClub.MainMyClubSquadFragment;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.managers.BackendManager;
import com.syneren.bboxapp.objects.Effects;
import com.syneren.bboxapp.objects.EventBusMessage;
import com.syneren.bboxapp.objects.Lad;
import com.syneren.bboxapp.objects.Player;
import com.syneren.bboxapp.objects.PlayerStats;
import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LadProfileFragment extends Fragment {
    private static final int MODE_PROFILE = 0;
    private static final int MODE_BIO = 1;
    private static final int MODE_STATS = 2;
    private static final int MODE_AR = 3;

    /**
     * Every change to mode must be followed by updateMode, or the visible panel and back icon fall
     * out of step with it.
     */
    private int mode = MODE_PROFILE;

    private ImageButton back_btn;
    private RelativeLayout profileView;
    private RelativeLayout biography_btn;
    private RelativeLayout stats_btn;
    private RelativeLayout experiences_btn;
    private LadBiographyView ladProfileBioFragment;
    private LadProfileStatsView ladProfileStatsFragment;

    private Player player;
    private Lad lad;

    // Profile
    private TextView name;
    private TextView number;
    private TextView club;
    private TextView bio;
    private ImageView img;

    private TextView biography;
    private TextView stats;
    private TextView exp;

    /**
     * The empty default keeps the equals calls on source from throwing when no arguments were
     * passed; source then matches neither known value.
     */
    private String source = "";
    /**
     * Copied from the player in onCreateView and handed back to the list screen, so the user
     * returns to the page they came from.
     */
    private int page = 0;

    private int lad_number = 0;
    private String edition = "";
    private String background_lad = "";
    private String img_lad = "";
    /**
     * Set while this page's stats request is unanswered, so only this page takes the PLAYER_STATS
     * event.
     */
    private boolean waitingForStats = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lad_profile, container,false);

        biography = view.findViewById(R.id.biography);
        stats = view.findViewById(R.id.stats);
        exp = view.findViewById(R.id.exp);

        profileView = view.findViewById(R.id.profileView);
        ladProfileBioFragment = view.findViewById(R.id.ladProfileBioFragment);
        ladProfileStatsFragment = view.findViewById(R.id.ladProfileStatsFragment);
        stats_btn = view.findViewById(R.id.stats_btn);
        biography_btn = view.findViewById(R.id.biography_btn);
        experiences_btn = view.findViewById(R.id.experiences_btn);
        back_btn = view.findViewById(R.id.back_btn);
        name = view.findViewById(R.id.name);
        number = view.findViewById(R.id.number);
        club = view.findViewById(R.id.club);
        bio = view.findViewById(R.id.bio);
        img = view.findViewById(R.id.img);

        // Outside the profile panel the back button only returns to the profile. From the profile
        // it navigates to the list named by source, and an unknown source does nothing.
        back_btn.setOnClickListener(view1 -> {
            if (mode == MODE_PROFILE) {
                if (source.equals("SOURCE_LADS")) {
                    AppManager.getInstance().changeScreen(new MainLadsFragment(), page);
                }

                if (source.equals("SOURCE_MY_CLUB")) {
                    AppManager.getInstance().changeScreen(new MainMyClubSquadFragment(), page);
                }
            } else {
                mode = MODE_PROFILE;
                updateMode();
            }
        });

        // Both toggle buttons work the same way: tapping the panel already shown returns to the
        // profile, otherwise that panel opens.
        biography_btn.setOnClickListener(v -> {
            if (mode == MODE_BIO) {
                mode = MODE_PROFILE;
            } else {
                mode = MODE_BIO;
            }
            updateMode();
        });

        stats_btn.setOnClickListener(v -> {
            if (mode == MODE_STATS) {
                mode = MODE_PROFILE;
            } else {
                mode = MODE_STATS;
            }
            updateMode();
        });

        Bundle bundle = getArguments();
        if (bundle != null) {
            player = (Player) bundle.getSerializable("PLAYER");

            source = bundle.getString("SOURCE");

            background_lad = bundle.getString("BACKGROUND_LAD");

            img_lad = bundle.getString("IMG_LAD");

            // Lad, lad number and edition are read only for SOURCE_LADS. For any other source lad
            // stays null, which updateMode uses to pick the club colour and the backend stats
            // path.
            if (source.equals("SOURCE_LADS")) {
                lad = (Lad) bundle.getSerializable("LAD");
                lad_number = bundle.getInt("LAD_NUMBER");
                edition = bundle.getString("EDITION");
            }
        }

        if (player != null) {
            page = player.getPage();

            name.setText(Effects.getOneStringPerLine(player.getPlayer_name()));
            // For lads the number is the lad's own, coloured with the lad's colour, and the club
            // line shows the edition; for squad players number and club come from the player,
            // coloured with my club's colour.
            if (source.equals("SOURCE_LADS")) {
                number.setText(String.valueOf(lad_number));
                club.setText(edition);

                number.setTextColor(lad.getColorInt());
            } else {
                number.setText(player.getNumber());
                number.setTextColor(AppManager.getInstance().getMyClub().getColorInt());

                club.setText(player.getClub());
            }

            if (source.equals("SOURCE_MY_CLUB")) {
                bio.setText(player.getDescription());
            }

            // Without an image URL argument the picture path is built from my club id and the
            // player's entity and loaded with Picasso and a placeholder; otherwise Glide loads the
            // given URL.
            if (img_lad == null || img_lad.equals("")) {
                // Fetch Profile Image
                String player_url = "https://cdn.syneren.com/players/" + AppManager.getInstance().getMyClub().getClub_id()  + "/" + player.getEntity() + "/" + player.getEntity() + ".png";

                Picasso.get().load(player_url).placeholder(R.drawable.player_placeholder).into(img);
            } else {
                Glide.with(requireContext()).load(img_lad).into(img);
            }
            ladProfileBioFragment.setData(player);

            // Hide Bio, Bio Title and Bio Separator if needed
            if (player.getBiography() == null || player.getBiography().equals("")) {
                // Reached only when the biography is null or empty: the biography tab and its
                // separator are hidden, so the bio panel cannot be opened from the tabs.
                TextView biography_title = view.findViewById(R.id.biography_title);
                TextView stats_title = view.findViewById(R.id.stats_title);
                TextView exp_title = view.findViewById(R.id.exp_title);

                View separator1 = view.findViewById(R.id.separator1);

                biography.setVisibility(View.GONE);
                biography_title.setVisibility(View.GONE);

                separator1.setVisibility(View.GONE);
            }

            // The language is read once here and captured by the listener, so a later language
            // change is not seen until the view is recreated.
            String language = AppManager.getInstance().getLanguage();
            experiences_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String scene = "PlayersRealSize_AR";
                    String playerTag = "benfica";
                    String ballTag = "-1";
                    // Scene, language, player tag and ball tag are joined in that fixed order with
                    // '*' as the separator.
                    String argumentsString = scene + "*" + language + "*" + playerTag + "*" + ballTag;
                    MainActivity.Instance.loadUnityWithArguments(v, argumentsString);
                }
            });
        }

        // Runs once at creation so the views match the initial profile mode.
        updateMode();

        return view;
    }

    /**
     * Rebuilds the panel state from mode. Every title is reset first so only the active tab ends
     * up in the accent colour. The accent is my club's colour for SOURCE_MY_CLUB when a club
     * exists, else the lad's colour, else Color.RED.
     */
    private void updateMode() {
        setAllTitleBlack();

        int accent;
        if (source.equals("SOURCE_MY_CLUB") && AppManager.getInstance().getMyClub() != null) {
            accent = AppManager.getInstance().getMyClub().getColorInt();
        } else if (lad != null) {
            accent = lad.getColorInt();
        } else {
            accent = Color.RED;
        }

        if (mode == MODE_PROFILE) {
            back_btn.setImageResource(R.drawable.icon_close);

            profileView.setVisibility(View.VISIBLE);
            ladProfileBioFragment.setVisibility(View.GONE);
            ladProfileStatsFragment.setVisibility(View.GONE);
        }

        if (mode == MODE_BIO) {
            biography.setTextColor(accent);

            profileView.setVisibility(View.GONE);
            ladProfileBioFragment.setVisibility(View.VISIBLE);
            ladProfileStatsFragment.setVisibility(View.GONE);

            back_btn.setImageResource(R.drawable.icon_back);
        }

        if (mode == MODE_STATS) {
            // A lad with all four stats filled is shown from its own fields as a one-element
            // PlayerStats array, with no network call. Otherwise the club id is the lad's when a
            // lad exists, else my club's, and the request carries the lad colour or null.
            if (lad != null && source.equals("SOURCE_LADS") && ladHasStats(lad)) {
                PlayerStats stats_0 = new PlayerStats(lad.getTitles(), lad.getAwards(), lad.getGames(), lad.getGoals(), lad.getColor(), lad.getLeague());
                PlayerStats[] stats_array = new PlayerStats[1];
                stats_array[0] = stats_0;

                ladProfileStatsFragment.setData(stats_array, getActivity());
            } else {
                String clubId = lad != null ? lad.getClubSportradarId() : AppManager.getInstance().getMyClub().getSportradar_id();
                String sportradarId = player.getSportradar_id();
                String color = null;
                if (lad != null) {
                    color = lad.getColor();
                }
                // The flag is set before the request so the event handler accepts the reply; each
                // stats tap sends a new request.
                waitingForStats = true;
                BackendManager.getPlayerStats(clubId, sportradarId, getActivity(), color);
            }

            stats.setTextColor(accent);

            profileView.setVisibility(View.GONE);
            ladProfileBioFragment.setVisibility(View.GONE);

            back_btn.setImageResource(R.drawable.icon_back);
        }
    }

    /**
     * True only if awards, titles, goals and games are all non-empty strings; none of these
     * getters may return null, since equals is called on each result.
     */
    private boolean ladHasStats(Lad lad) {
        return !lad.getAwards().equals("") && !lad.getTitles().equals("") && !lad.getGoals().equals("") && !lad.getGames().equals("");
    }

    private void setAllTitleBlack() {
        biography.setTextColor(getResources().getColor(R.color.lad_profile_titles));
        stats.setTextColor(getResources().getColor(R.color.lad_profile_titles));
        exp.setTextColor(getResources().getColor(R.color.lad_profile_titles));
    }

    /**
     * PLAYER_PROFILE_RESET returns to the profile panel from any mode. PLAYER_STATS is ignored
     * unless this fragment is waiting, and the flag is cleared so a later broadcast meant for
     * another page does not overwrite these stats.
     */
    @Subscribe
    public void onEvent(EventBusMessage m) {
        if (m.getMessage().equals("PLAYER_PROFILE_RESET")) {
            mode = MODE_PROFILE;
            updateMode();
        }

        if (m.getMessage().equals("PLAYER_STATS") && waitingForStats) {
            waitingForStats = false;
            ladProfileStatsFragment.setData(m.getStats(), getActivity());
        }
    }

    /**
     * Registration in onStart and removal in onStop keep events from reaching a stopped fragment;
     * a stats reply arriving while stopped is missed and waitingForStats stays true.
     */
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
    }
}
