/*
 * Shows a full-height car inspection guide, with a horizontal row of tabs above a vertical list of
 * sections, and each section has a title, a description with highlighted parts and a scaled image.
 * A caller first sets a CarInspectionModel and then calls show, which opens nothing when there are
 * no sections. The first show runs onCreate, which builds both lists, and only after that are the
 * tab labels and sections bound. Tapping a tab selects it in TabAdapter and scrolls the content
 * list so the section at the same index sits at the top. Tapping the backdrop or the close icon
 * cancels the dialog.
 */
package com.zentaFen.feature.orderphoto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.orderphoto.model.CarInspectionModel;
import com.zentaFen.view.dialog.BaseDialog;
import com.calneno.common.util.ScreenUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.recyclerview.BaseRecyclerAdapter;

import java.util.List;

public class CarInspectionGuideDialog extends BaseDialog implements View.OnClickListener{

    public final Activity activity;
    public TextView titleView;
    public ImageView closeImage;
    public RecyclerView tabRecyclerView;
    public RecyclerView contentRecyclerView;
    public CarInspectionModel inspectionModel;
    public LinearLayoutManager layoutManager;
    public View rootView;
    public CarInspectionGuideDialog.TabAdapter tabAdapter;
    public CarInspectionGuideDialog.ContentAdapter contentAdapter;

    /**
     * True while a tab tap is driving the content scroll. It is cleared when the list reaches
     * SCROLL_STATE_IDLE or 500 ms after the tap, whichever comes first.
     */
    public boolean autoScrolling = false;

    public CarInspectionGuideDialog(Activity context) {
        super(context, true);
        this.activity = context;
        // The transparent background leaves only the inflated layout visible, and
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decor. Both steps are
        // skipped if the dialog has no window.
        Window window = this.getWindow();
        if (null != window) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public View createContentView(ViewGroup parent) {
        return View.inflate(getContext(), R.layout.dialog_car_inspection_guide, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The width comes from getDialogWidth and the height is the full display height in pixels,
        // for example 2400 on a 1080x2400 screen. Both are applied only when the root has layout
        // params.
        int width = getDialogWidth();
        View root = createContentView(null);
        setContentView(root);
        if (null != root.getLayoutParams()) {
            root.getLayoutParams().width = width;
            root.getLayoutParams().height = getContext().getResources().getDisplayMetrics().heightPixels;
        }
        // This must follow setContentView, because findViewById searches the content that was just
        // set.
        initViews();
    }

    public void initViews() {
        rootView = findViewById(R.id.vg_root);
        closeImage = findViewById(R.id.closeIv);
        titleView = findViewById(R.id.titleTv);
        tabRecyclerView = findViewById(R.id.rv_tabs);
        contentRecyclerView = findViewById(R.id.rv_content);
        if (rootView != null) {
            rootView.setOnClickListener(this);
        }
        if (null != closeImage) {
            closeImage.setOnClickListener(this);
        }
        // Tabs are built before the content list, but onTabSelected needs contentAdapter and
        // layoutManager. This works because a tab can only be tapped after show has bound the
        // data, and by then both exist.
        initTabs();
        initContentList();
    }

    public final void initContentList() {
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        contentRecyclerView.setLayoutManager(layoutManager);
        contentRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Leaves a 20dp gap below every section, the last one included.
                outRect.bottom = SizeUtils.dp2px(20);
            }
        });
        contentAdapter = new CarInspectionGuideDialog.ContentAdapter(activity);
        contentRecyclerView.setAdapter(contentAdapter);
        contentRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When the list comes to rest, any tab-driven scroll is over, so the flag drops
                // without waiting for the 500 ms timer.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    autoScrolling = false;
                }
            }
        });
    }

    public final void initTabs() {
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        tabRecyclerView.setLayoutManager(manager);
        tabAdapter = new CarInspectionGuideDialog.TabAdapter(activity);
        // Tab clicks arrive with the adapter position, which onTabSelected treats as a section
        // index.
        tabAdapter.setOnItemClickListener(this::onTabSelected);
        tabRecyclerView.setAdapter(tabAdapter);
    }

    @Override
    public void show() {
        // With no model, or a model without sections, show returns quietly and the dialog never
        // opens.
        if (null == inspectionModel) return;
        if (null == inspectionModel.sections || inspectionModel.sections.isEmpty()) return;
        // On the first call super.show runs onCreate, which creates tabAdapter and contentAdapter.
        // Binding data before this line would reach adapters that are still null.
        super.show();
        tabAdapter.setData(inspectionModel.tabs);
        // Moves the highlight back to the first tab on every show. It does nothing if the first
        // tab is already selected.
        tabAdapter.setSelectedPosition(0);
        contentAdapter.setData(inspectionModel.sections);
    }

    public final void onTabSelected(View v, int position, Object[] objects) {
        // -1 means the tap had no adapter position. Tabs and sections are separate lists, so a tab
        // index beyond the section count is ignored; for example, with 5 tabs and 4 sections,
        // tapping index 4 does nothing.
        if (position == -1 || position >= contentAdapter.getItemCount()) {
            return;
        }
        tabAdapter.setSelectedPosition(position);
        autoScrolling = true;
        // An offset of 0 puts the top of the chosen section flush with the top of the list.
        layoutManager.scrollToPositionWithOffset(position, 0);
        // This is a fallback for scrolls that never report an idle state, so the flag cannot stay
        // set.
        contentRecyclerView.postDelayed(()-> autoScrolling = false, 500);
    }

    /**
     * Must be called before show, because show reads the model to decide whether to open. It
     * returns this so the calls can be chained.
     */
    public CarInspectionGuideDialog setInspectionModel(CarInspectionModel inspectionModel) {
        this.inspectionModel = inspectionModel;
        return this;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // The backdrop and the close icon both cancel, which also fires any cancel listener.
        if (vId == R.id.vg_root || vId == R.id.closeIv) {
            cancel();
        }
    }

    public static class TabAdapter extends BaseRecyclerAdapter<String> {
        public int selectedPosition = 0;
        public TabAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TabHolder(inflater.inflate(R.layout.item_inspection_tab, parent, false), itemClickListener);
        }

        /**
         * Notifying the old and the new position rebinds both tabs; for example, moving from 0 to
         * 2 refreshes items 0 and 2. Selecting the current position does nothing.
         */
        public void setSelectedPosition(int position) {
            if (selectedPosition != position) {
                int old = selectedPosition;
                selectedPosition = position;
                notifyItemChanged(old);
                notifyItemChanged(selectedPosition);
            }
        }

        public class TabHolder extends BaseRecyclerHolder<String> {
            public TextView tabNameView;
            public View indicatorView;
            public TabHolder(View itemView, OnItemClickListener clickListener) {
                super(itemView, clickListener);
            }

            @Override
            public void bindViews() {
                tabNameView = (TextView) findViewById(R.id.tv_tab_name);
                indicatorView = findViewById(R.id.v_indicator);
            }

            @Override
            public void bindData(Context context, int position, String data) {
                tabNameView.setText(data);
                int selected = selectedPosition;
                // The value 0 or 1 also serves as the typeface style, where 0 is Typeface.NORMAL
                // and 1 is Typeface.BOLD.
                int select = 0;
                if (position == selected) {
                    select = 1;
                }
                tabNameView.setSelected(select != 0);
                tabNameView.setTypeface(null, select);
                if (indicatorView != null) {
                    // INVISIBLE keeps the indicator's space, so a tab's height does not change
                    // when it is selected.
                    indicatorView.setVisibility(select == 0 ? View.INVISIBLE : View.VISIBLE);
                }
                int itemCount = getItemCount();
                if (itemCount > 0) {
                    // Each tab gets an equal share of the screen width, for example 270 px each
                    // for 4 tabs on a 1080 px screen. Integer division drops the remainder, so
                    // with 7 tabs each is 154 px and 2 px stay empty.
                    int width = ScreenUtils.getDisplayMetrics().widthPixels / itemCount;
                    ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                    layoutParams.width = width;
                    itemView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    public static class ContentAdapter extends BaseRecyclerAdapter<CarInspectionModel.Section> {

        public ContentAdapter(Context context) {
            super(context);
        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Section rows are created with no click listener.
            return new ContentHolder(inflater.inflate(R.layout.item_inspection_content, parent, false), null);
        }

        public static class ContentHolder extends BaseRecyclerHolder<CarInspectionModel.Section> {
            public TextView titleView;
            public ImageView imageView;
            public TextView descriptionView;

            public ContentHolder(View itemView, OnItemClickListener clickListener) {
                super(itemView, clickListener);
            }

            @Override
            public void bindViews() {
                titleView = (TextView) findViewById(R.id.tv_section_title);
                imageView = (ImageView) findViewById(R.id.iv_content_image);
                descriptionView = (TextView) findViewById(R.id.tv_description);
            }

            @Override
            public void bindData(Context context, int position, CarInspectionModel.Section data) {
                titleView.setText(data.title);
                List<CarInspectionModel.DescriptionContent> descriptionContents = data.contents;
                if (null != descriptionContents && !descriptionContents.isEmpty()) {
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    int highLightColor = Color.parseColor("#FFF5CA");
                    // Text pieces are appended in order, and null or empty pieces are skipped. A
                    // highlighted piece gets a span over its own range in the builder; for
                    // example, "Check " takes 0–6 and a highlighted "tyres" takes 6–11. The span
                    // receives the same range because it compares it with each line's offsets.
                    for (CarInspectionModel.DescriptionContent descriptionContent : data.contents) {
                        if (null == descriptionContent || TextUtils.isEmpty(descriptionContent.text)) continue;
                        int start = builder.length();
                        builder.append(descriptionContent.text);
                        int end = builder.length();
                        if (descriptionContent.isHighlighted()) {
                            builder.setSpan(
                                    new HalfHeightBackgroundSpan(highLightColor, start, end),
                                    start,
                                    end,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            );
                        }
                    }
                    descriptionView.setText(builder);
                } else {
                    // Clearing the text keeps a recycled holder from showing the previous
                    // section's description.
                    descriptionView.setText("");
                }
                int width = data.imageWidth;
                int height = data.imageHeight;
                if (width > 0 && height > 0) {
                    // The image keeps its aspect ratio across the screen width minus 30dp. For
                    // example, at 3x density 1080 − 90 = 990 px, and an 800x600 image gets 990 ×
                    // 0.75 = 742 px. Without both dimensions, the existing layout params are left
                    // unchanged.
                    int realHeight = (int) ((ScreenUtils.getDisplayMetrics().widthPixels - SizeUtils.dp2px(30)) * ((float) height / (float) width));
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = realHeight;
                    imageView.setLayoutParams(layoutParams);
                }
                ImageLoader.loadForContext(context, data.imageUrl).into(imageView);
            }
        }
    }
}
