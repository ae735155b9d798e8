/*
 * A panel with two tabs, a horizontal filter list and a seek bar, which passes choices to
 * listeners and reports usage events through VideoSDK. initViews inflates the layout, builds nine
 * filter entries from a string array and FILTER_ICONS, and wires up the adapter, the tabs and the
 * seek bar. A filter selection goes to itemClickListener and is then reported. Seek bar progress
 * is turned into an intensity from 0 to 9 for beautifyChangeListener. setBeautifyEnabled hides the
 * second tab and changes which event codes the report methods send.
 */
package com.calneno.shortvideo.record.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.BaseApp;
import com.calneno.shortvideo.base.VideoSDK;
import com.calneno.shortvideo.editor.adapter.AbstractFilterAdapter;
import com.calneno.shortvideo.editor.adapter.FilterAdapter;
import com.calneno.shortvideo.record.VideoRecordActivity;
import com.calneno.shortvideo.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class BeautifyPanelView extends FrameLayout {

    /**
     * Index i pairs with filterNames[i] in initFilterList, so both must hold at least nine entries
     * in the same order.
     */
    public final static int[] FILTER_ICONS = {
            R.drawable.ic_orginal,  // 原图
            R.drawable.ic_langman,  // 浪漫
            R.drawable.ic_qingxin,  // 清新
            R.drawable.ic_weimei,   // 唯美
            R.drawable.ic_fennen,   // 粉嫩
            R.drawable.ic_huaijiu,  // 怀旧
            R.drawable.ic_landiao,  // 蓝调
            R.drawable.ic_qingliang, // 清凉
            R.drawable.ic_rixi,     // 日系
    };

    /**
     * Loaded from R.array.gpu_filter_string before the list is built; initFilterList reads indices
     * 0 to 8.
     */
    public String[] filterNames;

    public TextView filterTab;
    public View titleDivider;
    public TextView beautifyTab;

    public LinearLayout beautifySelectView;
    public SeekBar seekBar;
    public TextView seekBarText;

    public RecyclerView filterList;

    /**
     * Gets filter selections passed on from the adapter; may be null.
     */
    public AbstractFilterAdapter.FilterItemClickListener itemClickListener;

    /**
     * Filled by initFilterList before the adapter is created, then handed to FilterAdapter as its
     * data.
     */
    public List<FilterAdapter.FilterBean> filterBeans = new ArrayList<>();
    public FilterAdapter filterAdapter;

    /**
     * Gets intensity values from 0 to 9 from the seek bar; may be null.
     */
    public BeautifyChangeListener beautifyChangeListener;
    /**
     * Chooses the event codes that both report methods send; it becomes false when
     * setBeautifyEnabled(true) hides the tab.
     */
    public boolean beautifyEnabled = true;


    public interface BeautifyChangeListener{
        void onIntensityChanged(int value);
    }

    public BeautifyPanelView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public BeautifyPanelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public final void initViews(Context context){
        // Must be loaded before initFilterList, which indexes this array.
        filterNames = getResources().getStringArray(R.array.gpu_filter_string);
        LayoutInflater.from(context).inflate(R.layout.view_beautify_panel, this);
        filterTab = findViewById(R.id.beautify_filter_tv);
        titleDivider = findViewById(R.id.beautify_title_divider_view);
        beautifyTab = findViewById(R.id.beautify_beautify_tv);
        // The filter tab starts selected, which matches the list being shown while the beautify
        // select view below is hidden.
        filterTab.setSelected(true);

        // Fills filterBeans before the adapter is built further down.
        initFilterList();

        beautifySelectView = findViewById(R.id.beautify_beautify_select_view);
        beautifySelectView.setVisibility(GONE);
        seekBar = findViewById(R.id.beautify_seek_bar);
        seekBarText = findViewById(R.id.beautify_seek_bar_tv);

        // Right after this lookup the default change animation is switched off, so an item
        // reported as changed redraws in place instead of cross-fading.
        filterList = findViewById(R.id.beautify_filter_select_view);
        ((SimpleItemAnimator) filterList.getItemAnimator()).setSupportsChangeAnimations(false);
        filterList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        filterList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Every item gets 15dp on its right, and only the first also gets 15dp on its
                // left, so items sit 15dp apart, not 30, and the list has 15dp padding at both
                // ends.
                int space = DensityUtil.dpToPx(15);
                outRect.right = space;
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.left = space;
                } else {
                    outRect.left = 0;
                }
            }
        });

        filterAdapter = new FilterAdapter(getContext(), filterBeans);
        filterAdapter.setOnItemClickListener(new AbstractFilterAdapter.FilterItemClickListener<FilterAdapter.FilterBean>() {
            @Override
            public void onItemClick(FilterAdapter.FilterBean bean, int position) {
            }

            @Override
            public void onItemSelected(FilterAdapter.FilterBean bean, int position) {
                // The outer listener hears the selection first and the event is reported after it;
                // with a null listener the report is still sent.
                if (itemClickListener != null) {
                    itemClickListener.onItemSelected(bean, position);
                }
                reportBeautifyClick();
            }
        });
        filterList.setAdapter(filterAdapter);

        filterTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(true);
            }
        });

        beautifyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(false);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows the raw progress through the percent format string.
                seekBarText.setText(BaseApp.application.getString(R.string.percent_format, progress));
                // Integer division maps progress 0 to 9 onto 0, 45 onto 4 and 99 onto 9; progress
                // 100 would give 10, so it is set to 9 to keep the intensity within 0 to 9.
                int intensity = progress == 100 ? 9 : progress / 10;
                // Fires for user drags and for programmatic progress changes alike, because
                // fromUser is ignored.
                if (beautifyChangeListener != null) {
                    beautifyChangeListener.onIntensityChanged(intensity);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // One report goes out per drag, when the touch ends, not for each progress step.
                reportFilterClick();
            }
        });
    }

    /**
     * Sends nothing when beautify is disabled or the context is not a VideoRecordActivity;
     * otherwise camera type 0 sends code 24 and any other type sends 25.
     */
    public final void reportFilterClick(){
        if(beautifyEnabled && getContext() instanceof VideoRecordActivity){
            int cameraType = ((VideoRecordActivity) getContext()).getCameraType();
            if(cameraType == 0){
                VideoSDK.getInstance().reportEvent(1, 24);
            }else{
                VideoSDK.getInstance().reportEvent(1, 25);
            }
        }
    }

    /**
     * Unlike reportFilterClick, the disabled case still reports, with code 23 and no context
     * check. When enabled, it needs a VideoRecordActivity context and sends 21 for camera type 0,
     * or 22 for any other type.
     */
    public final void reportBeautifyClick(){
        if(beautifyEnabled) {
            if(getContext() instanceof VideoRecordActivity){
                int cameraType = ((VideoRecordActivity) getContext()).getCameraType();
                if(cameraType == 0){
                    VideoSDK.getInstance().reportEvent(1, 21);
                }else{
                    VideoSDK.getInstance().reportEvent(1, 22);
                }
            }
        }else{
            VideoSDK.getInstance().reportEvent(1, 23);
        }
    }

    public final void initFilterList() {
        // The count is fixed at nine, so a names array or icon array with fewer entries throws
        // ArrayIndexOutOfBoundsException during construction.
        for (int i = 0; i < 9; i++) {
            FilterAdapter.FilterBean filter = new FilterAdapter.FilterBean();
            filter.description = filterNames[i];
            filter.imageResId = FILTER_ICONS[i];
            filterBeans.add(filter);
        }
    }

    /**
     * The parameter is inverted: true hides the beautify tab and its divider and sets
     * beautifyEnabled to false. The content views keep their current visibility.
     */
    public void setBeautifyEnabled(boolean gone){
        beautifyEnabled = !gone;
        beautifyTab.setVisibility(gone ? View.GONE : View.VISIBLE);
        titleDivider.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    /**
     * Selection state and visibility change together: true shows the filter list and false shows
     * the beautify select view, so exactly one of them is visible afterwards.
     */
    public final void switchTab(boolean showFilters){
        filterTab.setSelected(showFilters);
        beautifyTab.setSelected(!showFilters);
        if(showFilters){
            filterList.setVisibility(VISIBLE);
            beautifySelectView.setVisibility(GONE);

        }else{
            filterList.setVisibility(GONE);
            beautifySelectView.setVisibility(VISIBLE);
        }
    }

    public void setBeautifyChangeListener(BeautifyChangeListener listener){
        this.beautifyChangeListener = listener;
    }

    public void setCurrentSelectPos(int pos){
        // Scrolls the list to pos first and then has the adapter select it; pos is expected to be
        // one of the nine entry indices.
        if(filterAdapter != null){
            filterList.scrollToPosition(pos);
            filterAdapter.selectPosition(pos);
        }
    }

    public void setItemClickListener(AbstractFilterAdapter.FilterItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
