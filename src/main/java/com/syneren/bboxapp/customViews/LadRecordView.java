/*
 * A tile that shows one lad, an empty "add" slot, or one squad player of the user's club, and
 * turns taps into screen changes or event-bus commands. init inflates the layout and leaves the
 * tile INVISIBLE until setLad or setSquad fills it. setLad branches on two values read when it is
 * called: whether the lad is a dummy placeholder, and whether AppManager is in my-lads mode.
 * setSquad reads the club from AppManager to build the player image address. Every tile reports
 * its width spec to AppManager each time it is measured.
 */
package com.syneren.bboxapp.customViews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.fragments.myClub.MyClubSquadPagerFragment;
import com.syneren.bboxapp.fragments.myLads.LadsPagerFragment;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.managers.BackendManager;
import com.syneren.bboxapp.objects.Effects;
import com.syneren.bboxapp.objects.EventBusMessage;
import com.syneren.bboxapp.objects.Lad;
import com.syneren.bboxapp.objects.Player;
import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

public class LadRecordView extends RelativeLayout {

    private TextView number, name;
    /**
     * open, removeLad and background are switched per lad by setLad, while logo is only made
     * visible by setSquad.
     */
    private ImageView img, addClose, background, removeLad , open, logo;
    private TextView position;
    private CardView card;
    private RelativeLayout addBtn;


    public LadRecordView(Context context) {
        super(context);
        init();
    }

    public LadRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LadRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.lad_record, this);

        number = findViewById(R.id.number);
        name = findViewById(R.id.name);
        img = findViewById(R.id.img);
        card = findViewById(R.id.card);
        position = findViewById(R.id.position);
        background = findViewById(R.id.background);
        addBtn = findViewById(R.id.addBtn);
        open = findViewById(R.id.open);
        addClose = findViewById(R.id.addClose);
        removeLad = findViewById(R.id.removeLad);
        logo = findViewById(R.id.logo);
        // INVISIBLE rather than GONE, so an unbound tile still holds its place in the layout until
        // a bind method shows it.
        setVisibility(View.INVISIBLE);
    }

    public void setLad(Lad t, Activity activity) {
        // The mode is read once here and captured by the click listener below, so a later mode
        // switch changes nothing on tap until setLad runs again.
        boolean isMyLadMode = AppManager.getInstance().getMyLadsMode();

        // A null lad leaves the tile in its current state, which is still hidden if it was never
        // bound.
        if (t == null) return;
        setVisibility(View.VISIBLE);
        // There are four outcomes. A dummy slot opens the add/buy flow in my-lads mode, or
        // otherwise switches into that mode and asks for the add screen. A real lad opens the lads
        // pager in my-lads mode. Outside that mode, a real lad switches mode if it is already
        // owned or is added through the backend, and then the camera view is hidden.
        setOnClickListener(v -> {
            if (t.isDummy()) {
                if (isMyLadMode) {
                    EventBus.getDefault().post(new EventBusMessage("COMMAND_SHOW_ADD_OR_BUY_LADS", true));
                } else {
                    AppManager.getInstance().setMyLadsMode(true);
                    EventBus.getDefault().post(new EventBusMessage("COMMAND_SHOW_ADD_LAD"));
                }
            } else {
                if(isMyLadMode) {
                    // The pager position is the lad's index in AppManager's my-lads list, found
                    // with indexOf.
                    AppManager.getInstance().changeScreen(new LadsPagerFragment(),AppManager.getInstance().getMyLads().indexOf(t));
                } else {
                    if(AppManager.getInstance().isMyLad(t.getEan())) {
                        AppManager.getInstance().setMyLadsMode(true);
                        EventBus.getDefault().post(new EventBusMessage("COMMAND_SHOW_ADD_LAD"));
                    } else {
                        // The lad is not owned yet, so it goes to addRemoveLad with true; removal
                        // instead runs through the confirmation event posted from removeLad.
                        BackendManager.addRemoveLad(t,true,activity);
                    }
                    EventBus.getDefault().post(new EventBusMessage("COMMAND_HIDE_AI_CAMERA_VIEW"));
                }
            }
        });
        name.setText(Effects.getOneStringPerLine(t.getPlayer_name()));
        number.setText(String.valueOf(t.getNumber()));
        // Position text is only set when a Player is attached, so otherwise the tile keeps the
        // text from its previous bind.
        if (t.getPlayer() != null) position.setText(t.getPlayer().getPosition());
        // Dummy slots show only the add button. Real lads show position, number, background and
        // the open icon, and the remove icon only in my-lads mode.
        addBtn.setVisibility(t.isDummy() ? View.VISIBLE : View.GONE);
        position.setVisibility(t.isDummy() ? View.GONE : View.VISIBLE);
        number.setVisibility(t.isDummy() ? View.GONE : View.VISIBLE);
        background.setVisibility(t.isDummy() ? View.GONE : View.VISIBLE);
        removeLad.setVisibility(isMyLadMode && !t.isDummy() ? View.VISIBLE : View.GONE);
        open.setVisibility(!t.isDummy() ? View.VISIBLE : View.GONE);
        // This icon follows the mode, not the lad: add in my-lads mode, close otherwise.
        Picasso.get().load(isMyLadMode ? R.drawable.icon_add : R.drawable.icon_close).into(addClose);
        if (t.isDummy()) {
            // A dummy card is flattened into a transparent card with no elevation.
            card.setCardBackgroundColor(Color.TRANSPARENT);
            card.setCardElevation(0);
        } else {
            // A null images object, a null URL or an empty URL all fall back to the bundled
            // placeholder; the background image follows the same rule.
            if (t.getImages() != null && t.getImages().getPlayer() != null && !t.getImages().getPlayer().equals("")) {
                Picasso.get().load(t.getImages().getPlayer()).into(img);
            } else Picasso.get().load(R.drawable.player_placeholder).into(img);
            if (t.getImages() != null && t.getImages().getBackground() != null && !t.getImages().getBackground().equals(""))
                Picasso.get().load(t.getImages().getBackground()).placeholder(R.drawable.grey_background_placeholder).into(background);
            else Picasso.get().load(R.drawable.grey_background_placeholder).into(background);
        }
        // Posts a confirmation request that carries this lad and false; the listener is attached
        // even while removeLad is hidden.
        removeLad.setOnClickListener(v -> EventBus.getDefault().post(new EventBusMessage("COMMAND_SHOW_ADD_LAD_CONFIRMATION", false, t)));
    }

    /**
     * Binds a club squad player: the add and remove controls are hidden, the logo is shown, and a
     * tap opens the club squad pager at the player's index in AppManager's loaded squad.
     */
    public void setSquad(Player t) {
        setVisibility(View.VISIBLE);
        name.setText(Effects.getOneStringPerLine(t.getPlayer_name()));
        number.setText(String.valueOf(t.getNumber()));
        position.setText(t.getPosition());
        addBtn.setVisibility(View.GONE);
        removeLad.setVisibility(View.GONE);
        // The image address combines the club id with the player's entity, which is used as both
        // the folder name and the file name.
        String url = "https://cdn.club-media.example/players/"+AppManager.getInstance().getMyClub().getClub_id()+"/"+t.getEntity()+"/"+t.getEntity()+".png";
        Picasso.get().load(url).placeholder(R.drawable.player_placeholder).into(img);
        logo.setVisibility(View.VISIBLE);
        Glide.with(getContext()).load(R.drawable.grey_background_placeholder).dontAnimate().into(background);
        Glide.with(getContext()).load(AppManager.getInstance().getMyClub().getLogo()).dontAnimate().into(logo);
        // The grayscale effect with factor 0.1f is applied right after the logo load is started.
        Effects.setImageToGrayScale(logo,0.1f);
        setOnClickListener(v -> {
            AppManager.getInstance().changeScreen(new MyClubSquadPagerFragment(),AppManager.getInstance().loadClubSquad().indexOf(t));
        });
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec measures the tile against its width in both
        // directions, so an exact width gives a square tile.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        // AppManager receives the raw MeasureSpec, which packs mode and size together, and every
        // tile's measure pass overwrites it.
        AppManager.getInstance().setLadSideMeasure(widthMeasureSpec);
    }
}
