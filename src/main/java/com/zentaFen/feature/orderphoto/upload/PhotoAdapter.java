/*
 * Supplies the cells of one label's photo grid from a list of UploadPhoto. Entries whose status is
 * -2 are the add button: they get view type 1 and an AddHolder that draws a fixed icon and
 * caption. All other entries use PhotoHolder, which loads the image and shows the upload status
 * text and colour. Both kinds inflate the same layout, and BaseHolder finds the shared views and
 * keeps the bound photo.
 */
package com.zentaFen.feature.orderphoto.upload;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.zentaFen.R;
import com.zentaFen.feature.orderphoto.model.UploadPhoto;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.recyclerview.BaseRecyclerAdapter;

public class PhotoAdapter extends BaseRecyclerAdapter<UploadPhoto> {
    public PhotoAdapter(Context context) {
        super(context);
    }

    /**
     * The position must be a valid index into the list; a null or empty list reports no add entry.
     */
    public boolean isAddPosition(int position) {
        return null != dataList && dataList.size() > 0 && dataList.get(position).status == -2;
    }

    @Override
    public int getItemCount() {
        if (dataList == null || dataList.isEmpty()) {
            return 0;
        }
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isAddPosition(position)) {
            return 1;
        }
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Separate holder classes per view type keep RecyclerView from reusing a photo cell for an
        // add entry, even though both inflate the same layout.
        if (viewType == 1) {
            View itemView = inflater.inflate(R.layout.item_order_photo_view, parent, false);
            return new AddHolder(itemView, itemClickListener);
        } else {
            View itemView = inflater.inflate(R.layout.item_order_photo_view, parent, false);
            return new PhotoHolder(itemView, itemClickListener);
        }
    }


    public static abstract class BaseHolder extends BaseRecyclerHolder<UploadPhoto> {
        public ImageView photoIv;
        public TextView statusTv;
        public UploadPhoto photo;

        public OrderPhotoLabelDataViewModel viewModel;

        public BaseHolder(View itemView, OnItemClickListener clickListener) {
            super(itemView, clickListener);
        }

        @Override
        public void initView() {
            photoIv = (ImageView) findViewById(R.id.iv_photo);
            statusTv = (TextView) findViewById(R.id.tv_upload_status);
        }

        @Override
        public void bindData(Context context, int position, UploadPhoto data) {
            // Subclasses call this first so the photo field is set before they draw.
            this.photo = data;
        }
    }

    /**
     * +按钮
     */
    public static class AddHolder extends BaseHolder {
        public AddHolder(View itemView, OnItemClickListener clickListener) {
            super(itemView, clickListener);
        }

        @Override
        public void bindData(Context context, int position, UploadPhoto data) {
            super.bindData(context, position, data);
            // CENTER_INSIDE keeps the add icon whole and uncropped inside the cell.
            photoIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            photoIv.setImageResource(R.drawable.icon_order_add_photo);
            statusTv.setText(R.string.order_photo_upload_add);
        }
    }

    public static class PhotoHolder extends BaseHolder {

        public PhotoHolder(View itemView, OnItemClickListener clickListener) {
            super(itemView, clickListener);
        }

        @Override
        public void bindData(Context context, int position, UploadPhoto data) {
            super.bindData(context, position, data);
            // Starts in CENTER_INSIDE so the placeholder is not cropped; the listener switches to
            // CENTER_CROP only once the real image is ready, and returning false from both
            // callbacks lets the loader still put the result or error image on the view.
            photoIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            RequestOptions options = RequestOptions.n1(R.drawable.zzc_placeholder_src);
            RequestListener<Drawable> listener = new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    photoIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    return false;
                }
            };
            // The local path is tried before the remote url. With neither, the empty url is still
            // loaded so the view shows the placeholder and any earlier request is replaced.
            if (!TextUtils.isEmpty(data.path)) {
                ImageLoader.buildRequestWithOptions(context, data.path, options).u1(listener).s1(photoIv);
            } else {
                ImageLoader.buildRequestWithOptions(context, data.url, options).u1(listener).s1(photoIv);
            }
            // Text and colour are both set from status on every bind, so a recycled cell never
            // keeps the previous photo's status.
            statusTv.setText(UploadPhoto.getStatusText(data.status));
            statusTv.setTextColor(UploadPhoto.getStatusColor(data.status));
        }
    }
}
