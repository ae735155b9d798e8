/*
 * View holders for a two-level landmark chooser. The outer holder shows a landmark type's name and
 * a nested vertical list of that type's landmarks. The nested adapter and holder draw each
 * landmark and handle taps on it. Selection is split: the outer adapter's selectedIndex picks the
 * type row, and its selectedDataIndex picks the landmark inside that row. A tap stamps the row's
 * type string onto the landmark, marks it selected in the nested adapter, posts it on EventBus and
 * stores a boolean preference.
 */
package com.zentaFen.feature.landmark.holder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.landmark.LandmarkChooseBaseAdapter;
import com.zentaFen.feature.landmark.LandmarkChooseListDataAdapter;
import com.zentaFen.feature.landmark.model.LandmarkChooseDataLandmarkInfo;
import com.zentaFen.feature.landmark.model.LandmarkChooseDataLandmarkType;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.BaseRecyclerAdapter;

import org.greenrobot.eventbus.EventBus;

public class LandmarkChooseListDataHolder extends LandmarkChooseBaseAdapter.LandmarkChooseBaseHolder<LandmarkChooseDataLandmarkType> {
    public TextView typeNameView;

    public RecyclerView landmarkListView;

    public LandmarkChooseListDataHolder(@LayoutRes int layout, @NonNull ViewGroup container, BaseRecyclerAdapter.OnItemClickListener listener) {
        super(layout, container, listener);
    }

    @Override
    public void findViews() {
        typeNameView = (TextView) findViewById(R.id.tv_type_name);
        landmarkListView = (RecyclerView) findViewById(R.id.rv_landmark_data);
    }

    /**
     * Each call builds a new layout manager, divider decoration and nested adapter for this row's
     * landmark list.
     */
    @Override
    public void bind(final Context context, final int position, final LandmarkChooseDataLandmarkType item) {
        if (item == null) {
            return;
        }

        typeNameView.setText(item.getName());

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        landmarkListView.setLayoutManager(layoutManager);

        landmarkListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            //分割线的高度
            public final int dividerHeight = SizeUtils.dp2px(.5f);
            public final int dividerMarginStart = SizeUtils.dp2px(10.f);

            @Override
            public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(canvas, parent, state);
                //获取LayoutManager实例,如果为LinearLayoutManager,那么说明是线性布局
                if (parent.getLayoutManager() instanceof LinearLayoutManager) {
                    int childCount = parent.getChildCount();
                    //最后一个child的index
                    int lastIndex = childCount - 1;
                    final Paint mPaint = new Paint();
                    mPaint.setAntiAlias(true);//抗锯齿
                    mPaint.setColor(ContextCompat.getColor(parent.getContext(), R.color.bg_02));

                    for (int index = 0; index < childCount; index++)
                        //最后一个item不绘制分割线
                        if (index != lastIndex) {
                            View child = parent.getChildAt(index);
                            canvas.drawRect(child.getLeft() + dividerMarginStart, child.getBottom() - dividerHeight, child.getRight(), child.getBottom(), mPaint);
                        }
                }
            }
        });

        LandmarkChooseDataLandmarkAdapter mAdapter = new LandmarkChooseDataLandmarkAdapter(context, item.getType());
        // The cast requires that this holder's adapter be a LandmarkChooseListDataAdapter; any
        // other adapter throws ClassCastException here.
        LandmarkChooseListDataAdapter dataAdapter = (LandmarkChooseListDataAdapter) this.adapter;
        // Only the row whose position equals the outer selectedIndex passes on selectedDataIndex.
        // For example, selectedIndex 2 with selectedDataIndex 5 highlights the sixth landmark of
        // row 2, and every other row keeps the nested adapter's default.
        if (dataAdapter.selectedIndex == position) {
            mAdapter.setSelectedIndex(dataAdapter.selectedDataIndex);
        }
        landmarkListView.setAdapter(mAdapter);
        mAdapter.setItems(item.getList());
    }

    /**
     * Nested adapter for one type's landmarks. It passes its type string to every holder it
     * creates so that a tap can tag the chosen landmark.
     */
    public static class LandmarkChooseDataLandmarkAdapter extends LandmarkChooseBaseAdapter<LandmarkChooseDataLandmarkInfo> {

        /* 必要参数 */
        public String type;

        public LandmarkChooseDataLandmarkAdapter(Context context, String type) {
            super(context);
            this.type = type;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LandmarkChooseDataLandmarkHolder(R.layout.fragment_landmark_choose_list_data_item_data, parent, itemClickListener, type);
        }
    }

    /**
     * Row for one landmark. It shows the Chinese and English names, a selection mark and an
     * optional notice, and it reports taps.
     */
    public static class LandmarkChooseDataLandmarkHolder extends LandmarkChooseBaseAdapter.LandmarkChooseBaseHolder<LandmarkChooseDataLandmarkInfo>
            implements View.OnClickListener {

        /**
         * Last bound item, used by onClick; it is set even when bind then returns early.
         */
        public LandmarkChooseDataLandmarkInfo info;

        /* 控件 & view */
        public TextView nameCnView;

        public TextView nameEnView;

        public ImageView selectTipsView;

        /**
         * Stays null until the first non-empty notice inflates the ViewStub, then is reused. A
         * ViewStub can inflate only once, because inflating replaces the stub in its parent.
         */
        public TextView noticeView;

        public String type;

        public LandmarkChooseDataLandmarkHolder(@LayoutRes int layout, @NonNull ViewGroup container, BaseRecyclerAdapter.OnItemClickListener listener, String type) {
            super(layout, container, listener);
            this.type = type;
        }

        /**
         * Ignores the given listener and routes item clicks to this holder's onClick, not to the
         * adapter's OnItemClickListener.
         */
        @Override
        public void initListener(BaseRecyclerAdapter.OnItemClickListener listener) {
            itemView.setOnClickListener(this);
        }

        @Override
        public void findViews() {
            nameCnView = (TextView) findViewById(R.id.tv_name_cn);
            nameEnView = (TextView) findViewById(R.id.tv_name_en);
            selectTipsView = (ImageView) findViewById(R.id.iv_select_tips);
        }

        @Override
        public void bind(Context context, int position, LandmarkChooseDataLandmarkInfo item) {
            info = item;
            // When dataViewModel is null the row keeps whatever the previous binding displayed.
            if (info == null || dataViewModel == null) {
                return;
            }
            nameCnView.setText(info.getCn());
            nameEnView.setText(info.getEn());

            // Both branches set color and mark, so a recycled row never keeps the old selection
            // styling.
            if (adapter.selectedIndex == position) {
                nameCnView.setTextColor(ContextCompat.getColor(getContext(), R.color.zzc_blue_2871f7));
                selectTipsView.setVisibility(View.VISIBLE);
            } else {
                nameCnView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColor_33));
                selectTipsView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(info.notice)) {
                if (noticeView == null) {
                    // 懒加载提示
                    ViewStub utpVS = (ViewStub) findViewById(R.id.noticeTv);
                    View utpView = utpVS.inflate();
                    noticeView = (TextView) utpView.findViewById(R.id.noticeTv);
                }
                if (noticeView != null) {
                    noticeView.setText(info.notice);
                    noticeView.setVisibility(View.VISIBLE);
                }
            } else {
                // Clearing and hiding the notice stops a recycled row from showing the previous
                // item's notice.
                if (noticeView != null) {
                    noticeView.setText(null);
                    noticeView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (info == null || dataViewModel == null) {
                return;
            }

            // Writes the row's type onto the shared info object before posting, so subscribers
            // receive the category together with the landmark.
            info.type = type;
            adapter.setSelectedIndex(getLayoutPosition());
            // The model object itself is the event, so it reaches subscribers registered for
            // LandmarkChooseDataLandmarkInfo.
            EventBus.getDefault().post(info);
            SPUtils.put("key_app_zzc_user_choice", true);
        }
    }
}
