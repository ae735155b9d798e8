package com.zentaFen.feature.circle.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calneno.common.util.SizeUtils;

import java.util.List;

/**
 * Lays a note's images out in a grid of up to three columns and nine cells; a tenth image and
 * more show as "+N" on the last cell. One image keeps the note's aspect ratio, at most
 * singleImageSize wide (0: the full width).
 */
public class NineGridView extends ViewGroup {

    public interface ImageLoader {
        void onDisplayImage(Context context, ImageView imageView, String url, boolean showShadow);

        Bitmap getCacheImage(String url);
    }

    public static final int MAX_SIZE = 9;
    private static ImageLoader imageLoader;

    private final int gridSpacing = SizeUtils.dp2px(4);
    private int singleImageSize = SizeUtils.dp2px(290);
    private int noteWidth;
    private int noteHeight;
    private int columnCount;
    private int rowCount;
    private int gridWidth;
    private int gridHeight;
    private NineGridViewAdapter adapter;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    public static void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    public void setSingleImageSizeDp(int dp) {
        singleImageSize = SizeUtils.dp2px(dp);
    }

    public int getGridWidth() {
        return gridWidth;
    }

    public int getGridHeight() {
        return gridHeight;
    }

    public void setAdapter(NineGridViewAdapter adapter, int width, int height) {
        this.adapter = adapter;
        this.noteWidth = width;
        this.noteHeight = height;
        removeAllViews();
        final List<ImageInfo> infos = adapter == null ? null : adapter.getImageInfo();
        if (infos == null || infos.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        int shown = Math.min(infos.size(), MAX_SIZE);
        columnCount = shown == 4 ? 2 : Math.min(shown, 3);
        rowCount = (shown + columnCount - 1) / columnCount;
        for (int i = 0; i < shown; i++) {
            final int index = i;
            NineGridViewWrapper child = adapter.generateImageView(getContext());
            child.setScaleType(ImageView.ScaleType.CENTER_CROP);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NineGridView.this.adapter.onImageItemClick(getContext(), NineGridView.this, index, infos);
                }
            });
            if (i == shown - 1 && infos.size() > MAX_SIZE) {
                child.setMoreNum(infos.size() - MAX_SIZE);
            }
            addView(child);
            if (imageLoader != null) {
                imageLoader.onDisplayImage(getContext(), child, infos.get(i).thumbnailUrl, false);
            }
        }
        requestLayout();
    }

    /** Redraws the cells so that a video cell shows or drops the mobile-data badge. */
    public void updateNoWifiIfNeed() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int total = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        if (count == 0 || total <= 0) {
            gridWidth = gridHeight = 0;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
            return;
        }
        int cellWidth;
        int cellHeight;
        if (count == 1) {
            cellWidth = singleImageSize > 0 ? Math.min(singleImageSize, total) : total;
            cellHeight = noteWidth > 0 && noteHeight > 0 ? cellWidth * noteHeight / noteWidth : cellWidth;
        } else {
            cellWidth = cellHeight = (total - gridSpacing * 2) / 3;
        }
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
        gridWidth = cellWidth * columnCount + gridSpacing * (columnCount - 1);
        gridHeight = cellHeight * rowCount + gridSpacing * (rowCount - 1);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), gridHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int row = i / columnCount;
            int column = i % columnCount;
            int left = getPaddingLeft() + column * (child.getMeasuredWidth() + gridSpacing);
            int top = getPaddingTop() + row * (child.getMeasuredHeight() + gridSpacing);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
