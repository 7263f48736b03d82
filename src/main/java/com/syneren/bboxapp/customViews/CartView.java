/*
 * A bottom-sheet-style cart screen that inflates cart_layout and lists the items that AppManager
 * holds in its cart, one row each, with name, quantity and price. init() wires the views and then
 * calls refresh(), which re-reads the cart and the total from AppManager and pushes them into the
 * inner adapter. Tapping a row's remove icon asks AppManager to drop that item by its EAN, and the
 * close icon hides the whole view.
 */
package com.syneren.bboxapp.customViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.objects.Club;
import com.syneren.bboxapp.objects.Lad;

import java.util.ArrayList;
import java.util.List;

public class CartView extends RelativeLayout {

    private List<Lad> cart;
    private DataAdapter adapter;
    private TextView total_price;
    private TextView shipping_price;

    /**
     * Stored by setDialogResult(); nothing in this class invokes it.
     */
    private CartView.OnMyDialogResult mDialogResult;
    public interface OnMyDialogResult{
        void onOptionset(Club club, int position);
    }

    public CartView(Context context) {
        super(context);
        init();
    }

    public CartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Pulls the cart list and the euro-formatted total from AppManager each time, so the screen
     * shows whatever the manager holds at the moment of the call. The shipping label is always set
     * to the same literal text.
     */
    public void refresh() {

        cart = AppManager.getInstance().getCart();
        adapter.setData(cart);

        total_price.setText(AppManager.getInstance().getCartPriceEuro());
        shipping_price.setText("5.00€");


    }

    /**
     * Every constructor ends here, so the layout and listeners exist before any caller can use the
     * view. The adapter must be created before refresh() runs, because refresh() calls
     * adapter.setData().
     */
    private void init() {

        inflate(getContext(), R.layout.cart_layout,this);

        total_price = findViewById(R.id.total_price);
        shipping_price = findViewById(R.id.shipping_price);

        ImageView close = findViewById(R.id.close);
        // Closing only changes visibility; the cart contents in AppManager are left as they are.
        close.setOnClickListener(v-> exit());

        Button check_out = findViewById(R.id.check_out);
        check_out.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new CartView.DataAdapter();
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        // Nested scrolling is turned off so the list scrolls together with its parent instead of
        // on its own.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        refresh();

    }

    public void setDialogResult(CartView.OnMyDialogResult dialogResult){
        mDialogResult = dialogResult;
    }

    /**
     * Hides the view with GONE, so it also stops taking layout space.
     */
    public void exit() {

        setVisibility(GONE);

    }

    /**
     * Shows the cart rows. Its list starts empty, so getItemCount() returns 0 until setData() gets
     * a non-empty list.
     */
    public class DataAdapter extends RecyclerView.Adapter<CartView.DataAdapter.VH> {

        private List<Lad> cart = new ArrayList<>();

        /**
         * A null or empty list leaves the adapter with a fresh empty list from resetOptions(), so
         * getItemCount() stays valid. Any other list is kept by reference, not copied.
         */
        public void setData(List<Lad> cart) {

            resetOptions();
            if (cart == null || cart.isEmpty()) {
                notifyDataSetChanged();
                return;
            }
            this.cart = cart;
            notifyDataSetChanged();

        }

        public void resetOptions(){

            // Reaches the list through the outer adapter field. This view creates exactly one
            // adapter, so that field is this same instance.
            adapter.cart = new ArrayList<>();

        }

        public class VH extends RecyclerView.ViewHolder {

            TextView name;
            TextView price;
            TextView quantity;
            ImageView remove;

            public VH(View v) {

                super(v);

                this.name = v.findViewById(R.id.name);
                this.price = v.findViewById(R.id.price);
                this.quantity = v.findViewById(R.id.quantity);
                this.remove = v.findViewById(R.id.remove);

            }

        }

        @NonNull
        @Override
        public CartView.DataAdapter.VH onCreateViewHolder(ViewGroup parent, int viewType ) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_record, parent, false);
            CartView.DataAdapter.VH vh = new CartView.DataAdapter.VH(view);

            vh.remove.setOnClickListener(v -> {
                // getAdapterPosition() is negative while the row is being removed or rebound, so
                // taps in that state are ignored. The removal goes through AppManager only; this
                // adapter's list changes when refresh() reloads it.
                if (vh.getAdapterPosition() >= 0) {

                    Lad value = cart.get(vh.getAdapterPosition());
                    AppManager.getInstance().removeFromCart(value.getEan());

                }
            });

            return  vh;

        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull CartView.DataAdapter.VH holder, int position) {

            if (getItemCount() == 0)
                return;

            Lad val = cart.get(position);

            if(val == null)
                return;

            holder.name.setText(val.getPlayer_name());
            holder.quantity.setText(String.valueOf(val.getCartQuantity()));
            holder.price.setText(val.getPrice_pvp_euro());

        }

        @Override
        public int getItemCount() {

            return cart.size();

        }


    }

}
