/*
 * Lets the user pick one rental order from a list of cards, each showing the car image, dealer,
 * order id, pickup and return dates with addresses, and a day count. setOrders stores the list and
 * picks a default selection, and show then opens the dialog and binds that same list. The
 * selection lives both in selectedOrder and in the isSelected flags of the Order objects. Picking
 * a different order moves the flag, sets orderChosen and dismisses; picking the current order, the
 * backdrop or the close icon cancels, so getOrderChosen stays false.
 */
package com.zentaFen.feature.orderphoto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.orderphoto.model.Order;
import com.zentaFen.view.dialog.BaseDialog;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.recyclerview.BaseRecyclerAdapter;

import java.util.List;

public class ChooseOrderDialog extends BaseDialog implements View.OnClickListener{

    public final Activity activity;
    /**
     * Reset to false on each show and set to true only when the user picks an order other than the
     * current one.
     */
    public boolean orderChosen;
    public View rootView;
    public TextView titleView;
    public ImageView closeImage;
    public RecyclerView recyclerView;
    public List<Order> orders;
    public OrderAdapter orderAdapter;
    public Order selectedOrder;

    public ChooseOrderDialog(Activity context) {
        super(context, true);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.activity = context;
    }

    @Override
    public View createContentView(ViewGroup parent) {
        return View.inflate(getContext(), R.layout.dialog_choose_order, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int width = getDialogWidth();
        View root = createContentView(null);
        setContentView(root);
        // Only the width is forced, so the height is left to the layout.
        root.getLayoutParams().width = width;
        initViews();
    }

    public void initViews() {
        rootView = findViewById(R.id.vg_root);
        titleView = (TextView) findViewById(R.id.titleTv);
        closeImage = (ImageView) findViewById(R.id.closeIv);
        recyclerView = findViewById(R.id.RecyclerView);
        rootView.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Only views with an adapter position get offsets: 10dp on the left, right and
                // bottom, and none on top.
                int position = parent.getChildAdapterPosition(view);
                if (position > -1) {
                    int margin = SizeUtils.dp2px(10);
                    outRect.set(margin, 0, margin, margin);
                }
            }
        });
        orderAdapter = new OrderAdapter(activity);
        orderAdapter.setOnItemClickListener(this::onOrderSelected);
        recyclerView.setAdapter(orderAdapter);
    }

    @Override
    public void show() {
        // An empty or missing list keeps the dialog closed. Showing it would also leave
        // selectedOrder null for onOrderSelected.
        if (orders == null || orders.isEmpty()) return;
        // The first call runs onCreate, which builds orderAdapter, so setData has to come after
        // this line.
        super.show();
        orderChosen = false;
        orderAdapter.setData(orders);
    }

    public boolean getOrderChosen() {
        return orderChosen;
    }

    public Order getSelectedOrder() {
        return selectedOrder;
    }

    /**
     * Call before show. It returns this for chaining and changes the isSelected flags of the given
     * orders.
     */
    public ChooseOrderDialog setOrders(List<Order> orders) {
        this.orders = orders;
        selectDefaultOrder();
        return this;
    }

    /**
     * The first order already flagged wins, so [A off, B on, C on] selects B. If none is flagged,
     * the first order is selected and flagged so the list shows a check mark.
     */
    public final void selectDefaultOrder() {
        if (null == orders || orders.isEmpty()) return;
        for (int i = 0; i < orders.size(); i++) {
            Order order = orders.get(i);
            if (order.isSelected) {
                selectedOrder = order;
                return;
            }
        }
        selectedOrder = orders.get(0);
        selectedOrder.isSelected = true;
    }

    public final void onOrderSelected(View v, int position, Object[] objects) {
        // The position indexes orders directly, which holds because show passes this same list to
        // the adapter.
        Order order = orders.get(position);
        if (order != selectedOrder) {
            selectedOrder.isSelected = false;
            selectedOrder = order;
            selectedOrder.isSelected = true;
            orderChosen = true;
            // dismiss closes the dialog without a cancel event, so callers can tell a real choice
            // from a cancel and read getSelectedOrder.
            dismiss();
        } else {
            // Tapping the order that is already selected changes nothing and is reported as a
            // cancel.
            cancel();
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.vg_root == v.getId()) {
            cancel();
        } else if (R.id.closeIv == v.getId()) {
            cancel();
        }
    }

    public static class OrderAdapter extends BaseRecyclerAdapter<Order> {

        public OrderAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new OrderHolder(inflater.inflate(R.layout.item_order_photo_choose_list, parent, false), itemClickListener);
        }

        @Override
        public int getItemCount() {
            // A null data list counts as 0 items instead of failing.
            if (null == dataList || dataList.isEmpty()) return 0;
            return dataList.size();
        }

        public static class OrderHolder extends BaseRecyclerHolder<Order> {
            public ImageView selectStatusImage;
            public ImageView carImage;
            public TextView dealerView;
            public TextView orderIdView;
            public TextView pickupDateView;
            public TextView returnDateView;
            public TextView intervalDayView;

            public OrderHolder(View itemView, OnItemClickListener clickListener) {
                super(itemView, clickListener);
            }

            @Override
            public void bindViews() {
                selectStatusImage = (ImageView) findViewById(R.id.iv_select_status);
                carImage = (ImageView) findViewById(R.id.iv_car);
                dealerView = (TextView) findViewById(R.id.tv_dealer);
                orderIdView = (TextView) findViewById(R.id.tv_order_id);
                pickupDateView = (TextView) findViewById(R.id.tv_date_pickup);
                returnDateView = (TextView) findViewById(R.id.tv_date_return);
                intervalDayView = (TextView) findViewById(R.id.tv_interval_day);
            }

            @Override
            public void bindData(Context context, int position, Order data) {
                // The selected state drives the check mark, and it follows the isSelected flag
                // that the dialog moves between orders.
                selectStatusImage.setSelected(data.isSelected);
                ImageLoader.loadForContext(context, data.imageUrl).into(carImage);
                orderIdView.setText(context.getString(R.string.order_photo_choose_order_id, data.id));
                dealerView.setText(context.getString(R.string.order_photo_choose_order_dealer, data.dealer));
                pickupDateView.setText(context.getString(R.string.order_photo_choose_order_pickup, data.getPickUpDate(), data.pickUpAddress));
                returnDateView.setText(context.getString(R.string.order_photo_choose_order_return, data.getReturnDate(), data.returnAddress));
                intervalDayView.setText(context.getString(R.string.order_photo_choose_order_days, data.intervalDay));

            }
        }
    }
}
