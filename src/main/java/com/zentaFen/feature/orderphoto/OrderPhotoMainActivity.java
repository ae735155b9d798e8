/*
 * Shows the photo-upload categories for one order and sends the user to an upload screen for the
 * chosen category. The order id comes from the launching intent extra (read in
 * onBeforSetContentView) or from the choose-order dialog. init, run from onAfterSetContentView,
 * wires the views and calls checkNetworkAndLoad, which leads to loadEntries. The order list is
 * fetched once, cached in orderInfo, and reused every time the dialog opens. Network or empty-data
 * failures swap the list for an error view inflated from a ViewStub, and a successful return from
 * the upload screen reloads the entries.
 */
package com.zentaFen.feature.orderphoto;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.common.base.BaseAppActivity;
import com.zentaFen.feature.orderphoto.model.BottomDoc;
import com.zentaFen.feature.orderphoto.model.Order;
import com.zentaFen.feature.orderphoto.model.OrderInfo;
import com.zentaFen.feature.orderphoto.model.OrderPhotoEntryData;
import com.zentaFen.feature.orderphoto.model.OrderPhotoEntryItem;
import com.zentaFen.feature.orderphoto.upload.OrderPhotoUploadActivity;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.network.xapi.response.NetResponse;
import com.zentaFen.network.xapi.response.NetResponseListener3;
import com.zentaFen.network.xapi.response.Response;
import com.calneno.common.util.NetworkUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.ViewUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;
import com.calneno.order.photo.OrderPhotoUploadTestActivity;

import java.util.List;

/**
 *
 * 订单栏目详情页
 */
public class OrderPhotoMainActivity extends BaseAppActivity {

    /**
     * Key written by getIntent and read back in onBeforSetContentView.
     */
    private static final String orderIdExtraKey = "order_id";
    /**
     * Null or empty means no order chosen yet; it is set from the intent extra, from the dialog on
     * dismissal, or by getSelectedOrder's default.
     */
    @Nullable private String orderId;
    private ImageView backButton;
    private ImageView topbarRightButton;
    private TextView chooseOrderText;    // 订单
    private RecyclerView recyclerView;
    private OrderPhotoEntryAdapter entryAdapter;  // 入口页

    /**
     * Filled by the first successful getOrderInfo response; after that, loadOrders opens the
     * dialog from this cache and does not fetch again.
     */
    private OrderInfo orderInfo;             // 订单详情缓存
    /**
     * The same list object handed to the adapter, including any appended footer item, so
     * onEntryItemClick can index it by adapter position.
     */
    private List<OrderPhotoEntryItem> entryItems;
    private View netErrorView;
    /**
     * Created on the first showChooseOrderDialog call and reused afterwards, keeping one dismiss
     * listener.
     */
    private ChooseOrderDialog chooseOrderDialog;

    /**
     * Returns null when no orders are cached. With no order id, it picks the first order, marks it
     * selected and stores its id. Otherwise it returns the order whose id matches, marked
     * selected, or null when none matches.
     */
    private Order getSelectedOrder() {
        if (null == orderInfo || null == orderInfo.orders || orderInfo.orders.isEmpty()) {
            return null;
        }

        if (TextUtils.isEmpty(orderId)) { // 缺省选中第一项
            Order order = orderInfo.orders.get(0);
            order.isSelected = true;
            orderId = order.id;
            return order;
        }

        for (int i = 0; i < orderInfo.orders.size(); i++) {
            Order order = orderInfo.orders.get(i);
            if (TextUtils.equals(order.id, orderId)) {
                order.isSelected = true;
                return order;
            }
        }

        return null;
    }

    /**
     * Registered in init as the long-press handler on the order text; it opens the test upload
     * screen.
     */
    private boolean onChooseOrderLongClick(View v) {
        OrderPhotoUploadTestActivity.start(this);
        return false;
    }

    /**
     * With an order id, the clicked item's category id and name go to the upload screen under
     * request code 1010, which onActivityResult checks. Without one, the click starts the
     * order-choosing flow instead.
     */
    private void onEntryItemClick(final View view, final int position, final Object... args) {
        if (!TextUtils.isEmpty(orderId)) {
            OrderPhotoEntryItem entryItem = entryItems.get(position);
            Intent intent = OrderPhotoUploadActivity.newIntent(this, orderId, entryItem.categoryId, entryItem.categoryName);
            startActivityForResult(intent, 1010);
        } else { // 需要尝试选择订单
            loadOrders();
        }
    }

    /**
     * Returns early only when the user kept the same selection and an order id already exists. If
     * the screen was opened without an id, even an unchanged dismissal adopts the dialog's
     * selected order, updates the header and reloads the entries.
     */
    private void onOrderDialogDismissed(final DialogInterface dialog) {
        if (!chooseOrderDialog.isSelectionChanged() && !TextUtils.isEmpty(orderId)) {
            return;
        }

        final Order selOrder = chooseOrderDialog.getSelectedOrder();
        orderId = selOrder.id;
        updateOrderText(selOrder);

        loadEntries();
    }

    private void refreshEntries() {
        loadEntries();
    }

    /**
     * Requests the entries for the current orderId, which may still be null on first load. A
     * failure or an empty item list shows the error view. Otherwise the list is shown and the
     * header text is refreshed from the order in the response.
     */
    private void loadEntries() {
        final NetServerApi netServerApi = NetServerApi.getInstance();
        netServerApi.getOrderPhotoEntryData(orderId, new NetResponseListener3<Response<OrderPhotoEntryData>>() {

            @Override
            public void onFailure(NetResponse<Response<OrderPhotoEntryData>> resp) {
                showNetError();
            }

            @Override
            public void onSuccess(final NetResponse<Response<OrderPhotoEntryData>> resp) {
                final Response<OrderPhotoEntryData> _resp = resp.getBody();
                OrderPhotoEntryData orderPhotoEntryData = _resp.getData();

                // An empty list is treated the same as a network failure, so the user never sees a
                // blank list.
                if (null == orderPhotoEntryData || null == orderPhotoEntryData.orderPhotoEntryItems || orderPhotoEntryData.orderPhotoEntryItems.size() < 1) {
                    showNetError();
                    return;
                }

                // 底部栏目
                if (null != orderPhotoEntryData.bottomDoc) {
                    // The bottom document is shown as one extra row of type "footer": its title
                    // becomes the row name and its content becomes the row description. It is
                    // appended after all category rows.
                    final OrderPhotoEntryItem doc = new OrderPhotoEntryItem();
                    doc.type = "footer";
                    final BottomDoc bottomDoc = orderPhotoEntryData.bottomDoc;
                    doc.categoryName = bottomDoc.title;
                    doc.categoryDesc = bottomDoc.content;
                    orderPhotoEntryData.orderPhotoEntryItems.add(doc);
                }

                // The adapter data and entryItems are set together so that click positions match
                // the rows shown.
                entryItems = orderPhotoEntryData.orderPhotoEntryItems;
                entryAdapter.setData(entryItems);
                if (null != netErrorView) {
                    netErrorView.setVisibility(View.GONE);
                }
                recyclerView.setVisibility(View.VISIBLE);
                // 同时更新订单显示
                updateOrderText(orderPhotoEntryData.order);
            }
        });
    }

    /**
     * Does nothing unless logged in. A parse failure shows the generic error toast, and an empty
     * order list shows a different toast without caching anything. Only a non-empty list is cached
     * and leads to the dialog.
     */
    private void loadOrders() {
        if(!isLogined()) {
            return;
        }

        // 已经存在缓存数据
        if (null != orderInfo) {
            showChooseOrderDialog();
            return;
        }

        final NetServerApi netServerApi = NetServerApi.getInstance();
        netServerApi.getOrderInfo(new NetResponseListener3<Response<OrderInfo>>() {

            @Override
            public void onFailure(final NetResponse<Response<OrderInfo>> resp) {
                showOrderError();
            }

            @Override
            public void onSuccess(final NetResponse<Response<OrderInfo>> resp) {
                final Response<OrderInfo> _resp = resp.getBody();
                if (_resp.isParseFailed()) {
                    showOrderError();
                    return;
                }

                final OrderInfo orderInfo = _resp.getData();
                if (null == orderInfo || null == orderInfo.orders || orderInfo.orders.size() < 1) {
                    ToastUtils.show(R.string.order_photo_choose_error_tip2);
                    return;
                }

                // The local variable shadows the field, so the field is written through the outer
                // instance.
                OrderPhotoMainActivity.this.orderInfo = orderInfo;
                showChooseOrderDialog();
            }
        });
    }

    /**
     * When offline it shows the error view and sends no request. Otherwise it hides the error
     * view, if one was inflated, before reloading.
     */
    private void checkNetworkAndLoad() {
        if (!NetworkUtils.isConnected()) {
            showNetError();
            return;
        }

        if (null != netErrorView) {
            netErrorView.setVisibility(View.GONE);
        }
        recyclerView.setVisibility(View.VISIBLE);

        refreshEntries();
    }

    /**
     * The extra is left out for an empty id, so the new screen starts with no order and falls back
     * to choosing one.
     */
    public static Intent getIntent(final Context context, final String orderId) {
        final Intent intent = new Intent(context, OrderPhotoMainActivity.class);
        if (!TextUtils.isEmpty(orderId)) {
            intent.putExtra(orderIdExtraKey, orderId);
        }
        return intent;
    }

    /**
     * Skips showing the dialog when isOnTop() is false, for example when an order response arrives
     * after another screen has opened. Each call passes the cached orders again.
     */
    private void showChooseOrderDialog() {
        if (!isOnTop()) {
            return;
        }

        if (null == chooseOrderDialog) {
            chooseOrderDialog = new ChooseOrderDialog(this);
            chooseOrderDialog.setOnDismissListener(this::onOrderDialogDismissed);
        }

        chooseOrderDialog.setOrders(orderInfo.orders);
        chooseOrderDialog.show();
    }

    /**
     * A null order leaves the previous header text in place. The format string receives the id,
     * the summary and the pick-up address.
     */
    private void updateOrderText(final Order order) {
        if (null == order) {
            return;
        }

        // 更新订单信息显示
        chooseOrderText.setText(getString(R.string.order_photo_choose_order_tip2, order.id, order.getSummary(), order.pickUpAddress));
    }

    private void init() {
        StatusBarUtils.setColor(this, ContextCompat.getColor(this, R.color.zzc_blue_4e7cdd), 0);

        backButton = findViewById(R.id.iv_back);
        topbarRightButton = findViewById(R.id.iv_topbar_right);
        chooseOrderText = findViewById(R.id.tv_choose_order);
        recyclerView = findViewById(R.id.RecyclerView);

        backButton.setOnClickListener(this);
        topbarRightButton.setOnClickListener(this);
        chooseOrderText.setOnClickListener(this);
        // The order text is clickable only when logged in, which matches the login check in
        // loadOrders.
        chooseOrderText.setEnabled(isLogined());
        ViewUtils.setOnLongPressListener(chooseOrderText, 10000L, this::onChooseOrderLongClick);


        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // 分隔线
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                final int childPosition = parent.getChildAdapterPosition(view);
                // A position of -1 means the view is not bound to an adapter item; every bound
                // row, the footer included, gets a 2dp bottom gap.
                if (childPosition > -1) {
                    outRect.bottom = SizeUtils.dp2px(2.0F);
                }
            }
        });

        // 适配器
        entryAdapter = new OrderPhotoEntryAdapter(this);
        entryAdapter.setOnItemClickListener(this::onEntryItemClick);
        recyclerView.setAdapter(entryAdapter);

        // Starts the first load only after the adapter exists, because loadEntries calls
        // entryAdapter.setData.
        checkNetworkAndLoad();
    }

    /**
     * The stub is inflated on the first error only; later calls reuse netErrorView, which is why
     * other methods null-check it.
     */
    private void showNetError() {
        recyclerView.setVisibility(View.GONE);
        if (null == netErrorView) {
            ViewStub viewStub = findViewById(R.id.netErrorLayout);
            netErrorView = viewStub.inflate();
        }
        netErrorView.setVisibility(View.VISIBLE);
    }

    private void showOrderError() {
        ToastUtils.show(R.string.order_photo_choose_error_tip);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the upload screen for request 1010 finished with RESULT_OK and the
        // network is up; a cancelled upload keeps the current list.
        if (1010 == requestCode && RESULT_OK == resultCode
            && NetworkUtils.isConnected()) {
            checkNetworkAndLoad();
        }
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Override
    protected void onAfterSetContentView() {
        super.onAfterSetContentView();
        init();
    }

    @Override
    protected void onBeforSetContentView() {
        super.onBeforSetContentView();
        final Intent intent = getIntent();
        if (intent.hasExtra(orderIdExtraKey)) {
            orderId = intent.getStringExtra(orderIdExtraKey);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the back button and the order text have cases; a click on the top-bar right button
        // gets only super.onClick.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_choose_order:
                loadOrders();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_photo_main);
    }

}
