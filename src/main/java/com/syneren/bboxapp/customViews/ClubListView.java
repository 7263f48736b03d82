/*
 * A card overlay for picking a club by name search, or for editing the user's club feed. In plain
 * mode, typing queries the backend, and tapping a row reports the club through OnMyDialogResult,
 * records it as the selected club and closes the view. In feed manager mode, the view switches
 * between the saved feed, which can be reordered by dragging (row 0 stays fixed), and a search
 * list where clubs are added through the selector icon. The two flags feedManagerMode and
 * feedManagerSearching together choose which containers, icons and click handlers are active. On
 * exit, a feed that differs from the snapshot taken at opening is sent to the backend.
 */
package com.syneren.bboxapp.customViews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.managers.BackendManager;
import com.syneren.bboxapp.objects.Club;
import com.syneren.bboxapp.objects.Effects;
import com.syneren.bboxapp.objects.EventBusMessage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class ClubListView extends CardView {

    private RecyclerView recyclerView;
    private EditText searchTxt;
    private TextView cancel;
    private RelativeLayout container;
    private RelativeLayout container_manageFeed;
    private RelativeLayout layout_manageFeed;

    private List<Club> options;
    private DataAdapter adapter;

    /**
     * The club from the last plain-mode tap; it is passed to mDialogResult just before the view
     * exits.
     */
    private Club result;

    /**
     * When true, the view edits the club feed instead of picking a single club.
     */
    private boolean feedManagerMode = false;
    /**
     * Only meaningful in feed manager mode: true shows the search list, false shows the editable
     * feed.
     */
    private boolean feedManagerSearching = false;
    private Activity activity;
    /**
     * A copy of the feed taken when feed manager mode opens, and refreshed after each upload;
     * exit() compares against it to decide whether the feed changed.
     */
    private List<Club> original_feed;
    /**
     * The latest backend search. It is cancelled before a new one starts, so only the newest query
     * is left running.
     */
    private Call<Club[]> call;
    private ItemTouchHelper itemTouchHelper;

    private ClubListView.OnMyDialogResult mDialogResult;
    public interface OnMyDialogResult{
        void onOptionset(Club club, int position);
    }

    public ClubListView(Context context) {
        super(context);
        init();
    }

    public ClubListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClubListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * The adapter gets the new clubs only while there is search text, so a result that arrives
     * after the field was cleared does not bring the list back.
     */
    public void refresh() {

        options = AppManager.getInstance().getClubNames();

        if (!searchTxt.getText().toString().isEmpty())
            adapter.setData(options);

    }

    /**
     * Does nothing outside feed manager mode. When searching, it shows the search container, hides
     * the feed controls, and empties the query and the list. When not searching, it shows the feed
     * controls and reloads the saved feed into the adapter, where setData() moves the user's club
     * to row 0.
     */
    public void updateFeedManager() {

        if(feedManagerMode) {

            container.setVisibility(feedManagerSearching ? View.VISIBLE : View.INVISIBLE);
            container_manageFeed.setVisibility(feedManagerSearching ? View.GONE : View.VISIBLE);
            layout_manageFeed.setVisibility(feedManagerSearching ? View.GONE : View.VISIBLE);

            if(feedManagerSearching){

                // Clearing the field also fires onTextChanged with an empty string, which clears
                // the loaded clubs in AppManager.
                searchTxt.setText("");
                options = new ArrayList<>();
                adapter.resetOptions();

            }
            else{

                searchTxt.setHint(getResources().getString(R.string.searchFeed));
                adapter.setData(AppManager.getInstance().getClubsFeed());

            }

        }

    }

    private void init() {

        inflate(getContext(), R.layout.club_list_view,this);

        searchTxt = findViewById(R.id.searchTxt);
        recyclerView = findViewById(R.id.recyclerView);
        cancel = findViewById(R.id.cancel);
        container = findViewById(R.id.container);
        container_manageFeed = findViewById(R.id.container_manageFeed);
        layout_manageFeed = findViewById(R.id.layout_manageFeed);

        ImageView close = findViewById(R.id.close);
        // In feed manager mode, close goes back from search to the feed, and a second close from
        // the feed exits.
        close.setOnClickListener(v-> {

            if(feedManagerMode){

                feedManagerSearching = false;

                updateFeedManager();

            }
            else {

                exit();

            }

        });

        cancel.setOnClickListener(v -> exit());

        // Opens search within the feed editor and moves keyboard focus to the search field.
        layout_manageFeed.setOnClickListener(v -> {

            feedManagerSearching = true;
            updateFeedManager();
            Effects.getFocusOnEditText(searchTxt, getContext());

        });

        adapter = new ClubListView.DataAdapter();
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        searchTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only non-empty text starts a query, and the earlier request is cancelled first,
                // so every keystroke replaces the pending search.
                if(!s.toString().equals("")){

                    if(call != null)
                        call.cancel();

                    call = BackendManager.loadClubs(s.toString());

                }

                // Text of zero to two characters, such as "ab", clears the stored results and
                // posts the loaded event. In feed manager mode it also puts the saved feed back
                // into the list, instead of leaving it empty.
                if(s.toString().length() <= 2){

                    AppManager.getInstance().clearClubs();

                    EventBus.getDefault().post(new EventBusMessage("CLUBS_LOADED_OK"));

                    if(feedManagerMode)
                        adapter.setData(AppManager.getInstance().getClubsFeed());

                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

    }

    public void setDialogResult(ClubListView.OnMyDialogResult dialogResult){
        mDialogResult = dialogResult;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * feedManagerSearching is set and updateFeedManager() is called while feedManagerMode still
     * holds its old value. If the view was last left in feed manager mode, this puts it back on
     * the search layout before plain mode is set.
     */
    public void openOnMyClubMode(){

        EventBus.getDefault().post(new EventBusMessage("MAIN_MENU_HIDE"));

        searchTxt.setHint(getResources().getString(R.string.search));
        options = new ArrayList<>();
        adapter.resetOptions();

        feedManagerSearching = true;
        updateFeedManager();

        feedManagerMode = false;

        setVisibility(VISIBLE);

    }

    /**
     * Runs for the cancel button, the close icon and a completed plain-mode pick. It resets the
     * search state in the same order as openOnMyClubMode().
     */
    public void exit() {

        EventBus.getDefault().post(new EventBusMessage("MAIN_MENU_SHOW"));

        searchTxt.setHint(getResources().getString(R.string.search));
        options = new ArrayList<>();
        adapter.resetOptions();

        feedManagerSearching = true;
        updateFeedManager();

        // List.equals compares elements in order, so a feed whose clubs were only reordered by
        // dragging still counts as changed and gets uploaded.
        if(feedManagerMode)
            if(!AppManager.getInstance().getClubsFeed().equals(original_feed)){

                BackendManager.updateClubsFeed(activity);
                original_feed = new ArrayList<>(AppManager.getInstance().getClubsFeed());

            }

        feedManagerMode = false;

        setVisibility(GONE);

    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Focus goes to the search field only when typing is the main action, that is in plain
        // mode or while searching the feed.
        if(visibility == VISIBLE){

            if(!feedManagerMode || feedManagerSearching)
                Effects.getFocusOnEditText(searchTxt, getContext());

        }

    }

    public void openOnFeedManagerMode(Activity activity) {

        EventBus.getDefault().post(new EventBusMessage("MAIN_MENU_HIDE"));
        setActivity(activity);
        // A copy is stored, so later changes to AppManager's feed list show up as a difference in
        // exit().
        original_feed = new ArrayList<>(AppManager.getInstance().getClubsFeed());

        feedManagerMode = true;
        feedManagerSearching = false;

        searchTxt.setHint(getResources().getString(R.string.searchFeed));

        adapter.setData(AppManager.getInstance().getClubsFeed());

        setVisibility(VISIBLE);

        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, 0) {

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {

                // Swaps one step at a time as the row passes its neighbours, e.g. dragging row 3
                // onto row 2 swaps entries 3 and 2 in the adapter's list. It returns false even
                // after moving, so the helper keeps sending onMove for each further row the drag
                // passes.
                if(feedManagerMode && !feedManagerSearching) {
                    int fromPosition = viewHolder.getAdapterPosition();
                    int toPosition = target.getAdapterPosition();

                    // The first row holds the user's own club and stays pinned
                    if (fromPosition == 0 || toPosition == 0)
                        return false;

                    Collections.swap(adapter.options, fromPosition, toPosition);
                    Objects.requireNonNull(recyclerView.getAdapter()).notifyItemMoved(fromPosition, toPosition);
                    return false;
                }
                return false;

            }

            @Override
            public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {

                if(!searchTxt.getText().toString().isEmpty())
                    return 0;

                return super.getSwipeDirs(recyclerView, viewHolder);

            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView,
                                        RecyclerView.ViewHolder viewHolder) {

                // Only vertical drags are allowed, and there is no swipe. Row 0 and everything in
                // search mode get no drag flags at all.
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                if(viewHolder.getAdapterPosition() == 0)
                    dragFlags = 0;

                return makeMovementFlags(feedManagerSearching ? 0 : dragFlags, 0);

            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

            }

        };

        // The helper of an earlier opening is detached, so only one handles the drags.
        if(itemTouchHelper != null)
            itemTouchHelper.attachToRecyclerView(null);
        itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        updateFeedManager();

    }

    public class DataAdapter extends RecyclerView.Adapter<ClubListView.DataAdapter.VH> {

        private List<Club> options = new ArrayList<>();

        /**
         * resetOptions() notifies once, and this method notifies again after storing the new list.
         * The list is kept by reference, so the drag swaps and the move to top change the caller's
         * list, which is AppManager's feed when called with getClubsFeed().
         */
        public void setData(List<Club> options) {

            resetOptions();
            this.options = options;
            if (options == null || options.isEmpty()) {
                notifyDataSetChanged();
                return;
            }

            if(feedManagerMode)
                moveMyClubToTop();

            notifyDataSetChanged();

        }

        /**
         * The loop records the index of the club whose id matches the user's club, and then swaps
         * that club with row 0. For example, if the user's club is at index 3, it moves to 0 and
         * the former first club moves to 3. Nothing moves when there is no user club, no match, or
         * the club is already first.
         */
        private void moveMyClubToTop() {

            int original_position = -1;

            for(Club c : options)
                if(AppManager.getInstance().getMyClub() != null)
                    if(c.getClub_id().equals(AppManager.getInstance().getMyClub().getClub_id()))
                        original_position = options.indexOf(c);

            if(original_position > 0)
                Collections.swap(options, original_position, 0);

        }

        public void resetOptions(){

            // Goes through the outer adapter field, which refers to this same instance.
            adapter.options = new ArrayList<>();

            notifyDataSetChanged();

        }

        public class VH extends RecyclerView.ViewHolder {

            TextView name;
            ImageView logo;
            ImageView selector;
            ImageView drag_icon;

            public VH(View v) {

                super(v);

                this.name = v.findViewById(R.id.name);
                this.logo = v.findViewById(R.id.logo);
                this.selector = v.findViewById(R.id.selector);
                this.drag_icon = v.findViewById(R.id.drag_icon);

            }

        }

        @Override
        public int getItemViewType(int position) {

            // Tying the view type to the mode makes the RecyclerView keep separate holder pools,
            // so the click handler chosen in onCreateViewHolder always matches the current mode.
            return feedManagerMode ? 1 : 0;

        }

        @NonNull
        @Override
        public ClubListView.DataAdapter.VH onCreateViewHolder(ViewGroup parent, int viewType ) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.club_list_record, parent, false);
            ClubListView.DataAdapter.VH vh = new ClubListView.DataAdapter.VH(view);

            // The listener is chosen from the mode at creation time. The mode is the view type, so
            // a holder is reused only in the mode it was made for.
            if(viewType == 1) {

                vh.selector.setOnClickListener(v -> {

                    if (vh.getAdapterPosition() >= 0) {

                        // Inside the adapter, options is this adapter's own list, so the clicked
                        // club is read from the search results. The list returned by AppManager
                        // replaces it until updateFeedManager() loads the feed again.
                        options = AppManager.getInstance().addClubFeed(options.get(vh.getAdapterPosition()));
                        feedManagerSearching = false;
                        updateFeedManager();

                    }

                });

            }else {

                vh.itemView.setOnClickListener(v -> {

                    if (vh.getAdapterPosition() >= 0) {

                        result = options.get(vh.getAdapterPosition());

                        AppManager.getInstance().setSelectedClubID(result.getClub_id());

                        // A listener must be set through setDialogResult() before any plain-mode
                        // row is tapped, since it is called here without a null check.
                        mDialogResult.onOptionset(result, options.indexOf(result));

                        exit();

                    }

                });

            }

            return  vh;

        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull ClubListView.DataAdapter.VH holder, int position) {

            if (getItemCount() == 0)
                return;

            Club val = options.get(position);

            if(val == null)
                return;

            holder.name.setText(val.getName());

            // The logo is loaded only for a non-null, non-empty URL.
            if(val.getLogo() != null)
                if(!val.getLogo().equals(""))
                    Picasso.get()
                            .load(val.getLogo())
                            .into(holder.logo);

            if(feedManagerMode) {

                // With an empty search field the list is the saved feed, so each row shows the
                // close icon. In search results, the icon depends on whether the club is already
                // in the feed.
                if (searchTxt.getText().toString().equals(""))
                    holder.selector.setImageResource(R.drawable.icon_close);
                else
                    holder.selector.setImageResource(AppManager.getInstance().isClubFeed(val.getClub_id()) ? R.drawable.icon_close : R.drawable.icon_add);
                holder.selector.setVisibility(VISIBLE);

                holder.drag_icon.setVisibility(feedManagerMode && !feedManagerSearching ? VISIBLE : GONE);

                if (position == 0)
                    holder.drag_icon.setVisibility(GONE);

                // Expects AppManager to have a user club whenever feed manager mode is bound.
                // Hiding the selector on that row keeps the pinned club from being changed through
                // it.
                if (val.getClub_id().equals(AppManager.getInstance().getMyClub().getClub_id()))
                    holder.selector.setVisibility(INVISIBLE);

            }
            else{

                holder.selector.setVisibility(GONE);
                holder.drag_icon.setVisibility(GONE);

            }

        }

        @Override
        public int getItemCount() {

            return options.size();

        }


    }

}
