/*
 * RecyclerView adapter for a photo grid where each item is either a camera cell (type 1) or an
 * image that Glide loads from its path. Selection lives in the selectedPaths list, which is
 * changed in place when an image is tapped. The combined count of selected and already-chosen
 * images is kept below maxSelect, and each change is reported to
 * OnItemCheckListener.onSelectionChanged. Taps on the camera cell or on an image's scale icon go
 * to onImageClick with the full list and position.
 */
package com.zentaFen.feature.imageviewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zentaFen.R;
import com.calneno.common.util.ValidateUtils;
import com.zentaFen.view.PhotoPicker.ImageStore;
import com.calneno.common.util.ToastUtils;

import java.util.List;

public class AllPhotoAdapter extends RecyclerView.Adapter<AllPhotoAdapter.CameraViewHolder> {

    public final Context context;
    public final List<ImageStore.ImageInfo> images;
    /**
     * The caller's list, changed in place so the caller sees each toggle; null turns tap selection
     * off entirely.
     */
    public List<String> selectedPaths;

    /**
     * 最多可选择数量
     */
    public int maxSelect;

    /**
     * 当前已经选择的图片数量
     */
    public int alreadyCount;

    public OnItemCheckListener checkListener;

    public AllPhotoAdapter(Context context, List<ImageStore.ImageInfo> images, List<String> selectedPaths, int maxSelect) {
        this(context, images, selectedPaths, maxSelect, 0);
    }

    public AllPhotoAdapter(Context context, List<ImageStore.ImageInfo> images, List<String> selectedPaths, int maxSelect, int alreadyCount) {
        this.context = context;
        this.images = images;
        this.selectedPaths = selectedPaths;
        this.maxSelect = maxSelect;
        this.alreadyCount = alreadyCount;
    }

    @Override
    public int getItemCount() {
        // A null or empty list shows no items.
        return ValidateUtils.isNotEmptyList(images) ? images.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The item type comes from info.type, so camera cells and photos are recycled separately
        // even though onCreateViewHolder inflates the same layout for both.
        if (images != null && !images.isEmpty()) {
            ImageStore.ImageInfo info = images.get(position);
            if (info != null)
                return info.type;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(CameraViewHolder holder, int position) {
        ImageStore.ImageInfo info = images.get(position);
        // Camera cell: hides the scale icon and shows a centred camera icon on a line-colour
        // background.
        if (info.type == 1) {
            holder.scaleView.setVisibility(View.GONE);
            holder.photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.photoView.setImageResource(R.drawable.icon_camera2);
            holder.photoView.setBackgroundResource(R.color.line_color);
            holder.photoView.setOnClickListener(v -> onCameraClick(position, v));
        } else {
            String path = info.getPath();
            ImageView photoView = holder.photoView;
            // Tapping the photo toggles its selection; the holder is passed so the check mark can
            // change without rebinding.
            photoView.setOnClickListener(v -> onPhotoClick(path, holder, v));
            Glide.with(context)
                    .load(path)
                    .into(photoView);
            // The check mark reflects selectedPaths at bind time, so recycled holders do not keep
            // a stale mark.
            if (selectedPaths != null && selectedPaths.contains(path)) {
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.checkView.setVisibility(View.GONE);
            }
            // The scale icon opens a preview at this position instead of changing selection.
            holder.scaleView.setOnClickListener(v -> onCheckClick(position, v));
        }
    }

    public final void onCameraClick(int position, View v) {
        if (checkListener != null) {
            checkListener.onImageClick(images, position);
        }
    }

    public final void onPhotoClick(String path, CameraViewHolder holder, View v) {
        if (selectedPaths != null) {
            if (selectedPaths.contains(path)) {
                selectedPaths.remove(path);
                holder.checkView.setVisibility(View.GONE);
            } else {
                // Example: maxSelect 9, alreadyCount 3. With 5 selected, 8 < 9 and the path is
                // added. With 6 selected, 9 < 9 fails and the toast shows 9 - 3 = 6.
                if (selectedPaths.size() + alreadyCount < maxSelect) {
                    selectedPaths.add(path);
                    holder.checkView.setVisibility(View.VISIBLE);
                } else {
                    ToastUtils.showShort(context.getString(R.string.common_select_up_image, String.valueOf(maxSelect - alreadyCount)));
                }
            }
            // Called after every tap, including one refused by the limit, with the same list
            // instance.
            if (null != checkListener) checkListener.onSelectionChanged(selectedPaths);
        }
    }

    public final void onCheckClick(int position, View v) {
        if (checkListener != null) {
            checkListener.onImageClick(images, position);
        }
    }

    @NonNull
    @Override
    public CameraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used; every item uses item_all_photo.
        View view = LayoutInflater.from(context).inflate(R.layout.item_all_photo, parent, false);
        CameraViewHolder holder = new CameraViewHolder(view);
        return holder;
    }

    public static class CameraViewHolder extends RecyclerView.ViewHolder {

        public ImageView photoView;
        public ImageView checkView;
        public ImageView scaleView;

        public CameraViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.photo);
            checkView = (ImageView) itemView.findViewById(R.id.check_img);
            scaleView = (ImageView) itemView.findViewById(R.id.scale_img);
        }
    }

    /**
     * Replaces the list reference and rebinds every item so check marks match the new paths.
     */
    public void setSelectedPaths(List<String> paths) {
        selectedPaths = paths;
        notifyDataSetChanged();
    }

    public void setCheckListener(OnItemCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public interface OnItemCheckListener {
        /**
         * 选择状态发生变化
         *
         * @param paths toggle之后的已选择的列表
         */
        void onSelectionChanged(List<String> paths);

        /**
         * 预览点击item
         *
         * @param images   所有图片
         * @param position images位置
         */
        void onImageClick(List<ImageStore.ImageInfo> images, int position);
    }
}
