/*
 * Shows one card's detail screen, switching between a profile panel, a biography panel and a paged
 * stats panel through the mode field and updateMode. onCreateView reads the "PLAYER" and "LAD"
 * arguments, fills name, number, edition and picture, and wires the back, biography and stats
 * buttons so that tapping a selected tab returns to the profile. Stats come from the card's own
 * fields when all four are filled; otherwise DataManager.getPlayerStats is called and the result
 * arrives later as a "PLAYER_STATS" EventBus message. The fragment is on the bus only between
 * onStart and onStop, and back from profile mode posts a change-screen message to MainLadsFragment
 * with the saved page.
 */
package com.beldevik;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syneren.bboxapp.objects.Effects;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LadProfileFragment extends Fragment {
    /**
     * mode picks which panel updateMode shows; the button handlers only ever set MODE_PROFILE,
     * MODE_BIO or MODE_STATS.
     */
    private static final int MODE_PROFILE = 0;
    private static final int MODE_BIO = 1;
    private static final int MODE_STATS = 2;
    private static final int MODE_AR = 3;

    private Player player;
    private Lad lad;
    private RelativeLayout profileView;
    private LadBiographyView ladProfileBioFragment;
    private LadProfileStatsView ladProfileStatsFragment;
    private int mode = MODE_PROFILE;

    private RelativeLayout stats_btn;
    private RelativeLayout biography_btn;
    private RelativeLayout experiences_btn;
    private ImageButton back_btn;

    private TextView stats;
    private TextView biography;
    private TextView exp;

    private TextView name;
    private TextView number;
    private TextView club;
    private TextView bio;
    private ImageView img;

    /**
     * Copied from the player so the back message returns the list to the same page.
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
        View view = inflater.inflate(R.layout.sdk_fragment_lad_profile, container, false);
        this.biography = view.findViewById(R.id.biography);
        this.stats = view.findViewById(R.id.stats);
        this.exp = view.findViewById(R.id.exp);
        this.profileView = view.findViewById(R.id.profileView);
        this.ladProfileBioFragment = view.findViewById(R.id.ladProfileBioFragment);
        this.ladProfileStatsFragment = view.findViewById(R.id.ladProfileStatsFragment);
        this.stats_btn = view.findViewById(R.id.stats_btn);
        this.biography_btn = view.findViewById(R.id.biography_btn);
        this.experiences_btn = view.findViewById(R.id.experiences_btn);
        this.back_btn = view.findViewById(R.id.back_btn);
        this.name = view.findViewById(R.id.name);
        this.number = view.findViewById(R.id.number);
        this.club = view.findViewById(R.id.club);
        this.bio = view.findViewById(R.id.bio);
        this.img = view.findViewById(R.id.img);

        // Back works in two levels: from bio or stats it returns to the profile panel, and only
        // from the profile panel does it leave the screen.
        back_btn.setOnClickListener(view1 -> {
            if (mode == MODE_PROFILE) {
                EventBus.getDefault().post(new EventBusMessage("COMMAND_CHANGE_SCREEN", new MainLadsFragment(), page));
            } else {
                mode = MODE_PROFILE;
                updateMode();
            }
        });
        biography_btn.setOnClickListener(view1 -> {
            if (mode == MODE_BIO) {
                mode = MODE_PROFILE;
            } else {
                mode = MODE_BIO;
            }
            updateMode();
        });
        stats_btn.setOnClickListener(view1 -> {
            if (mode == MODE_STATS) {
                mode = MODE_PROFILE;
            } else {
                mode = MODE_STATS;
            }
            updateMode();
        });

        Bundle bundle = getArguments();
        // Both arguments are optional; without a lad, lad_number, edition and the image URLs keep
        // their defaults of 0 and empty strings.
        if(bundle != null) {
            player = (Player) bundle.getSerializable("PLAYER");
            lad = (Lad) bundle.getSerializable("LAD");
            if (lad != null) {
                background_lad = lad.getImages().getBackgroundURL();
                img_lad = lad.getImages().getPlayerURL();
                lad_number = lad.getNumber();
                edition = lad.getEdition();
            }
        }
        // All text and image filling depends on a player; without one, updateMode still runs so
        // the profile panel is shown.
        if (player != null) {
            page = player.getPage();

            name.setText(Effects.getOneStringPerLine(player.getPlayer_name()));
            number.setText(String.valueOf(lad_number));
            club.setText(edition);
            number.setTextColor(lad.getColorInt());

            // A lad picture URL is loaded with Glide; otherwise Picasso loads a URL built from the
            // stored CLUB_ID preference and the player's entity, with a placeholder shown while it
            // loads.
            if (img_lad != null && !img_lad.equals("")) {
                Glide.with(requireContext())
                        .load(img_lad)
                        .into(img);
            } else {
                String url = (  "https://cdn.playerimages.example/players/" +
                                PreferenceManager.getDefaultSharedPreferences(getContext()).getString( "CLUB_ID", null) + "/" +
                                player.getEntity() + "/" +
                                player.getEntity() + ".png");
                Picasso.get().load(url)
                        .placeholder(R.drawable.player_placeholder)
                        .into(img);
            }
            ladProfileBioFragment.setData(player);

            // With no biography text, the biography tab, its title and the first separator are
            // hidden so the empty panel can't be opened.
            if (player.getBiography() == null || player.getBiography().equals("")) {

                TextView biography_title = view.findViewById(R.id.biography_title);
                TextView stats_title = view.findViewById(R.id.stats_title);
                TextView exp_title = view.findViewById(R.id.exp_title);

                View separator1 = view.findViewById(R.id.separator1);

                biography.setVisibility(View.GONE);
                biography_title.setVisibility(View.GONE);
                separator1.setVisibility(View.GONE);
            }
            experiences_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
        // Applies the starting MODE_PROFILE layout once all views are bound.
        updateMode();
        return view;
    }

    private void updateMode() {
        // Every title is reset to red first, so only the title of the current mode gets the card
        // colour; without a lad the colour stays Color.RED.
        setAllTitlesRed();
        int color = Color.RED;
        if (lad != null) color = lad.getColorInt();

        if (mode == MODE_PROFILE) {
            back_btn.setImageResource(R.drawable.icon_close);
            profileView.setVisibility(View.VISIBLE);
            ladProfileBioFragment.setVisibility(View.GONE);
            ladProfileStatsFragment.setVisibility(View.GONE);
        }
        if (mode == MODE_BIO) {
            biography.setTextColor(color);
            profileView.setVisibility(View.GONE);
            ladProfileBioFragment.setVisibility(View.VISIBLE);
            ladProfileStatsFragment.setVisibility(View.GONE);
            back_btn.setImageResource(R.drawable.icon_back);
        }
        if (mode == MODE_STATS) {
            // The card's own stats are used only when all four strings are non-empty, packed into
            // one PlayerStats so the pager shows a single page.
            if (lad != null && ladHasStats(lad)) {
                PlayerStats[] stats = new PlayerStats[1];
                stats[0] = new PlayerStats(
                        lad.getTitles(),
                        lad.getAwards(),
                        lad.getGames(),
                        lad.getGoals(),
                        lad.getColor(),
                        lad.getLeague()
                );
                ladProfileStatsFragment.setData(stats, getActivity());
            } else if (lad != null && player != null) {
                // Stats are delivered later through a "PLAYER_STATS" event
                waitingForStats = true;
                // Needs both the card's club id and the player's id; the stats view stays hidden
                // until setData runs, since it makes itself visible there.
                DataManager.getPlayerStats(
                        lad.getClubSportradarId(),
                        player.getSportradar_id(),
                        getActivity(),
                        lad != null ? lad.getColor() : null);
            }
            // Stats mode does not show ladProfileStatsFragment itself; it appears only once its
            // setData runs, at once for card stats or when the event arrives.
            stats.setTextColor(color);
            profileView.setVisibility(View.GONE);
            ladProfileBioFragment.setVisibility(View.GONE);
            back_btn.setImageResource(R.drawable.icon_back);
        }
    }

    private boolean ladHasStats(Lad lad) {
        // Any one empty field fails the check; titles "2", awards "1", games "", goals "5" gives
        // false and leads to a stats request.
        return !lad.getAwards().equals("") &&
                !lad.getTitles().equals("") &&
                !lad.getGoals().equals("") &&
                !lad.getGames().equals("");
    }

    private void setAllTitlesRed() {
        // Red is the unselected title colour; updateMode recolours the selected one after this
        // call.
        biography.setTextColor(Color.RED);
        stats.setTextColor(Color.RED);
        exp.setTextColor(Color.RED);
    }

    @Subscribe
    public void onEvent(EventBusMessage s) {
        // PLAYER_PROFILE_RESET returns to the profile panel from any mode.
        if (s.getMessage().equals("PLAYER_PROFILE_RESET")) {
            mode = MODE_PROFILE;
            updateMode();
        }
        if (s.getMessage().equals("PLAYER_STATS") && waitingForStats) {
            // The flag is cleared before use, so a second PLAYER_STATS message for the same
            // request is ignored.
            waitingForStats = false;
            // A null or empty stats array is accepted; LadProfileStatsView.setData replaces it
            // with one default entry.
            ladProfileStatsFragment.setData(s.getStats(), getActivity());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so messages posted while the fragment is stopped never
        // reach onEvent.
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
