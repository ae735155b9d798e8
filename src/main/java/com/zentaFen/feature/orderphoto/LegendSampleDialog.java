/*
 * Shows a two-column grid of rounded sample images in a fixed-size dialog and opens the tapped
 * image in a full-screen media viewer. setLegendSample must be called before show; show opens
 * nothing unless the sample has pictures, so onCreate always finds a sample to bind. The grid is
 * filled once in onCreate, so the sample in place at the first show is the one the list displays.
 * Only the close icon dismisses the dialog.
 */
package com.zentaFen.feature.orderphoto;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.mediaviewer.MediaViewerData;
import com.zentaFen.feature.mediaviewer.MediaViewerDataItem;
import com.zentaFen.feature.mediaviewer.MediaViewerDataItemType;
import com.zentaFen.feature.mediaviewer.MediaViewerPluginActivity;
import com.zentaFen.feature.orderphoto.model.LegendSample;
import com.zentaFen.util.Image.ImageLoader;
import com.zentaFen.view.dialog.BaseDialog;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.OnItemClickListener;
import com.calneno.common.widget.recyclerview.TalentHolderInfo;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

import java.util.ArrayList;
import java.util.List;

public class LegendSampleDialog extends BaseDialog implements View.OnClickListener, OnItemClickListener {

    public LegendSample legendSample;
    public final int columnCount = 2;
    /**
     * Every item gets this inset on all four sides, so adjacent items are 15dp apart and the outer
     * edges get 7.5dp.
     */
    public final int itemSpacing = SizeUtils.dp2px(7.5f);

    public LegendSampleDialog(Context context) {
        super(context, true);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public View createContentView(ViewGroup parent) {
        return View.inflate(getContext(), R.layout.dialog_legend_sample, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int width = getDialogWidth();
        View root = createContentView(null);
        // The height is fixed at 500dp regardless of how many images there are.
        int height = SizeUtils.dp2px(500);
        setContentView(root, new ViewGroup.LayoutParams(width, height));
        initViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Window window = getWindow();
        if (null != window) {
            // The bottom animation style is set while the window has focus and cleared to 0 when
            // focus is lost.
            window.setWindowAnimations(hasFocus ? R.style.DialogAnim_Bottom: 0);
        }
    }

    public void initViews() {
        findViewById(R.id.closeIv).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.titleTv);
        // An empty sample title keeps the title text from the layout.
        if (!TextUtils.isEmpty(legendSample.title)) {
            titleView.setText(legendSample.title);
        }
        RecyclerView listView = (RecyclerView) findViewById(R.id.listRv);
        listView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(
                    @NonNull Rect outRect,
                    @NonNull View view,
                    @NonNull RecyclerView parent,
                    @NonNull RecyclerView.State state
            ) {
                int position = parent.getChildAdapterPosition(view);
                // Only views with an adapter position get the spacing.
                if (position >= 0) {
                    outRect.set(itemSpacing, itemSpacing, itemSpacing, itemSpacing);
                }
            }
        });
        TalentSupportAdapter adapter = new TalentSupportAdapter();
        adapter.registerHolder(ViewHolder.class);
        adapter.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        adapter.setData(legendSample.imgs);
    }

    @Override
    public void show() {
        // This check runs before super.show, so onCreate and initViews never run without a sample
        // that has pictures.
        if (!LegendSample.hasSamplePictures(legendSample)) return;
        super.show();
    }

    public LegendSampleDialog setLegendSample(LegendSample sample) {
        this.legendSample = sample;
        return this;
    }

    @HolderRes(R.layout.item_order_photo_legend_sample)
    public static class ViewHolder extends TalentSupportHolder<String> {
        public ImageView imageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void injectViews() {
            imageView = (ImageView) findView(R.id.imageIv);
        }

        @Override
        public void render() {
            // The image string is treated as a URL and shown with 4dp rounded corners.
            ImageLoader.displayRounded(imageView, data, SizeUtils.dp2px(4));
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Clicks from any view other than the close icon are ignored.
        if (vId != R.id.closeIv) {
            return;
        }
        dismiss();
    }

    @Override
    public void onItemClick(View view, TalentHolderInfo holderInfo) {
        // The holder position is the index of the tapped image in legendSample.imgs.
        openMediaViewer(holderInfo.position);
    }

    /**
     * Builds one image item per URL in grid order and opens the viewer at the tapped index. Each
     * item's id is the absolute hash code of its URL as text, so duplicate URLs get the same id.
     */
    public final void openMediaViewer(int index) {
        List<String> imageUrls = legendSample.imgs;
        List<MediaViewerDataItem> data = new ArrayList<>();
        for (int i = 0; i < imageUrls.size(); i++) {
            String url = imageUrls.get(i);
            data.add(
                    new MediaViewerDataItem(
                            MediaViewerDataItemType.IMAGE,
                            String.valueOf(Math.abs(url.hashCode())),
                            null,
                            null,
                            url
                    )
            );
        }
        MediaViewerData mediaViewerData = new MediaViewerData(
                null,
                null,
                data,
                index
        );
        MediaViewerPluginActivity.start(getContext(), mediaViewerData);
    }
}
