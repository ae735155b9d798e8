/*
 * Recycler adapter that shows each SharePluginInfo as a text label with a 46 dp icon drawn above
 * it. onCreateViewHolder inflates the layout from getItemLayoutId, which subclasses can override,
 * and gives the adapter's item click listener to each ItemHolder. bindData prefers the remote icon
 * string and falls back to the local drawable resource.
 */
package com.zentaFen.feature.share;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zentaFen.R;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.recyclerview.BaseRecyclerAdapter;

public class SharePluginAdapter extends BaseRecyclerAdapter<SharePluginInfo> {

    public SharePluginAdapter(Context context) {
        super(context);
    }

    /**
     * Overridable hook; ShareBitmapDialog returns a different row layout while keeping the same
     * binding.
     */
    public int getItemLayoutId() {
        return R.layout.item_share_plugin;
    }

    @Override
    public @NonNull
    BaseRecyclerAdapter.BaseRecyclerHolder<SharePluginInfo> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses inflater and onItemClickListener from BaseRecyclerAdapter; the row layout must
        // contain a share_item TextView for findViews to find.
        return new ItemHolder(this.inflater.inflate(this.getItemLayoutId(), parent, false), this.onItemClickListener);
    }

    public static class ItemHolder extends BaseRecyclerAdapter.BaseRecyclerHolder<SharePluginInfo> {

        public TextView titleView;

        public ItemHolder(View itemView, BaseRecyclerAdapter.OnItemClickListener listener) {
            super(itemView, listener);
        }

        /**
         * Static wrapper so the anonymous Glide target can apply the icon to the outer holder.
         */
        public static void setIconDrawable(ItemHolder holder, Drawable drawable) {
            holder.applyIcon(drawable);
        }

        @Override
        public void findViews() {
            titleView = findViewById(R.id.share_item);
        }

        @Override
        public void bindData(final Context context, int dataIndex, final SharePluginInfo info) {
            // A null entry leaves the row's previous text and icon untouched.
            if (info == null) return;
            titleView.setText(info.name);
            if (!TextUtils.isEmpty(info.icon)) {
                // Loads the icon string through ImageLoader; a failed load uses drawableId when it
                // is not zero.
                ImageLoader.loadForContext(context, info.icon).into(new SimpleTarget<Drawable>() {

                    @Override
                    public void onResourceReady(Drawable resource, final Transition<? super Drawable> transition) {
                        setIconDrawable(ItemHolder.this, resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // fall back to the local icon
                        if (info.drawableId != 0) {
                            setIconDrawable(ItemHolder.this, ContextCompat.getDrawable(titleView.getContext(), info.drawableId));
                        }
                    }
                });
            } else if (info.drawableId != 0) {
                applyIcon(ContextCompat.getDrawable(titleView.getContext(), info.drawableId));
            }
        }

        public final void applyIcon(Drawable drawable) {
            if (drawable == null) return;
            int size = SizeUtils.dp2px(46);
            // Bounds must be set before setCompoundDrawables, which draws using the drawable's
            // existing bounds; the icon goes in the top slot, above the label.
            drawable.setBounds(0, 0, size, size);
            titleView.setCompoundDrawables(null, drawable, null, null);
        }
    }
}
