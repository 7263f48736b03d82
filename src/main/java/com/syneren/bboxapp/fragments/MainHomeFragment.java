/*
 * Shows the home feed as a vertical list of cards taken from AppManager.getCards(), each drawn by
 * a CardDataView. Creating the view posts a command asking for the lads background.
 * Pull-to-refresh clears AppManager's lists and returns to a new LoadingScreenFragment, which
 * repeats every startup load. A saved layout manager state, if given, restores the list's scroll
 * position. The class also holds a spacing decoration, a story loader and a font helper.
 */
package com.syneren.bboxapp.fragments;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.customViews.CardDataView;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.Card;
import com.syneren.bboxapp.objects.EventBusMessage;
import com.inappstory.sdk.exceptions.DataException;
import com.inappstory.sdk.stories.ui.list.StoriesList;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class MainHomeFragment extends Fragment {

    private DataAdapter adapter;
    private RecyclerView recyclerView;
    private static final String LAYOUT_MANAGER_STATE = "LAYOUT_MANAGER_STATE";
    private Parcelable mLayoutManagerState;
    private StoriesList storiesList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Posted on every view creation, so whichever subscriber handles this command switches the
        // background each time home is shown.
        EventBus.getDefault().post(new EventBusMessage("COMMAND_CHANGE_BACKGROUND", "BACKGROUND_LADS"));

        View view = inflater.inflate(R.layout.card_recycler_view, container, false);

        SwipeRefreshLayout pullToRefresh = view.findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnRefreshListener(() -> {
            // The new LoadingScreenFragment starts with all its flags false and reissues every
            // backend load, so the list is rebuilt from fresh data.
            AppManager.getInstance().clearLists();
            AppManager.getInstance().changeScreen(new LoadingScreenFragment());
            // The spinner is stopped by hand, since this fragment is being replaced and will never
            // see the refresh finish.
            pullToRefresh.setRefreshing(false);
        });
        recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new DataAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // Must come after adapter is assigned, because setData calls resetOptions, which writes
        // through the fragment's adapter field rather than through this.
        adapter.setData(AppManager.getInstance().getCards());
        if (savedInstanceState != null) {
            // Restore the saved layout manager state.
            mLayoutManagerState = savedInstanceState
                    .getParcelable(LAYOUT_MANAGER_STATE);
            // The layout manager was set above, so requireNonNull only guards the nullable return
            // type.
            Objects.requireNonNull(recyclerView.getLayoutManager()).onRestoreInstanceState(mLayoutManagerState);
        }

        return view;
    }

    private void loadStories(){
        // A DataException from the story list is caught and printed, so a failed story load never
        // reaches the caller.
        try {
            storiesList.loadStories();
        } catch (DataException e) {
            e.printStackTrace();
        }
    }

    private Typeface createTypeface(){
        Typeface fontRegular = Typeface.createFromAsset(requireActivity().getAssets(), "bebas_neue_regular.otf");

        // On API 26 (O) and later the font comes from the font resource; below that the one built
        // from the asset file is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return getResources().getFont(R.font.bebas_neue_regular);
        }else {
            return fontRegular;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public class DataAdapter extends RecyclerView.Adapter<DataAdapter.VH> {
        private List<Card> cards = new ArrayList<>();

        public DataAdapter() {
            // Stable ids are the positions themselves (see getItemId), so an item's id changes
            // whenever items before it are added or removed.
            setHasStableIds(true);
        }

        public void setData(List<Card> cards) {
            resetOptions();
            // Null or empty input leaves the fresh empty list from resetOptions, so the list shows
            // no cards. Other input is kept as the same list object, not a copy.
            if(cards != null && !cards.isEmpty()) {
                this.cards = cards;
                notifyDataSetChanged();
            } else {
                notifyDataSetChanged();
            }
        }

        public void resetOptions(){
            adapter.cards = new ArrayList<>();
        }

        // Create new views (invoked by the layout manager)
        @Override
        public DataAdapter.VH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_record, parent, false);

            return new VH(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, final int position) {

            if (getItemCount() == 0) return;

            final Card card = cards.get(position);
            // A null entry in the list is skipped without calling setup.
            if (card == null) return;

            holder.card.setup(card);
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class VH extends RecyclerView.ViewHolder{
            CardDataView card;
            public VH(View itemView) {
                super(itemView);
                card = itemView.findViewById(R.id.card);
            }
        }
    }

    /**
     * Pads every item by space on the left, right and bottom, but only the first item at the top.
     * With space 8 there is 8 px above the first card and 8 px between cards, not 16.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;

            // Check if it's the top element and add top margin
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = space;
            } else {
                outRect.top = 0;
            }
        }
    }

}
