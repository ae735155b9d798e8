/*
 * Shows picked images in a grid, optionally followed by one add cell, and forwards taps on images,
 * the add cell and delete badges to a listener. Its state changes only through setSnapshot, which
 * replaces the image list and add flag from a ViewModel snapshot and redraws every item. The add
 * cell sits at the position equal to the image count whenever the flag is set.
 */
package com.zentaFen.feature.driving;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zentaFen.R;

import java.util.ArrayList;
import java.util.List;

public class InputCommunityAnswerPluginAdapter extends RecyclerView.Adapter<InputCommunityAnswerPluginAdapter.ViewHolders> {

    /**
     * Host callbacks; each is skipped when no listener is set, and onImageDeleted receives the
     * snapshot's id rather than a position.
     */
    public interface OnClickListener {

        void onClick();

        void onAddButtonClicked();

        void onImageDeleted(long id);
    }
    /**
     * One layout serves both image cells and the add cell; binding switches which views are
     * visible.
     */
    public static class ViewHolders extends RecyclerView.ViewHolder {

        public ImageView deleteView, imageView, addView ;
         public ViewHolders(View v) {
            super(v);
             imageView = v.findViewById(R.id.input_item);
            addView = v.findViewById(R.id.input_item_add);
            deleteView = v.findViewById(R.id.img_dele);
        }
    }

    public final Context context;
    /**
     * Filled only by setSnapshot; positions 0 to size minus one map to these entries.
     */
    public final List<InputCommunityAnswerImagesViewModel.ImageSnapshot> images = new ArrayList<>();
    /**
     * True by default so the add cell shows before any snapshot arrives.
     */
    public boolean showAddButton = true;
    public OnClickListener clickListener;

    public InputCommunityAnswerPluginAdapter(Context context) {
        this.context = context;
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public int getImageCount() {
        return images.size();
    }

    public final boolean isAddButtonVisible() {
        return showAddButton;
    }

    public void setSnapshot(InputCommunityAnswerImagesViewModel.Snapshot snapshot) {
        // A null snapshot empties the list and shows only the add cell.
        images.clear();
        if (snapshot != null) {
            images.addAll(snapshot.getImages());
            showAddButton = snapshot.getCanAdd();
        } else {
            showAddButton = true;
        }
        notifyDataSetChanged();
    }

    // 根据图片是否满足条件显示添加按钮。
    @Override
    public int getItemCount() {
        // For example, 3 images with the add flag give 4 items, and without it just 3.
        if (isAddButtonVisible()) {
            return getImageCount() + 1;
        }
        return getImageCount();
    }

    // 把xml布局转换为view
    @Override
    @NonNull
    public ViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_input_community_answer_plugin, parent, false);
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        // On a 1080px-wide screen each cell is 270 wide and 337 high, since 1080 / 3.2 = 337.5 is
        // truncated.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        layoutParams.width = screenWidth / 4;
        layoutParams.height = (int) (screenWidth / 3.2);
        v.setLayoutParams(layoutParams);
        return new ViewHolders(v);
    }

    @Override
    public void onBindViewHolder(ViewHolders holder, int pos) {
        // Each branch sets all three views' visibility because holders are recycled between add
        // cells and image cells.
        if (isAddButtonVisible() && pos == getImageCount()) {
            holder.addView.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.GONE);
            // 点击“+”转到相应页面
            holder.addView.setOnClickListener(view -> onAddButtonClick(view));
        } else {
            InputCommunityAnswerImagesViewModel.ImageSnapshot image = images.get(pos);
            // A null entry returns early, so the recycled holder keeps whatever it showed before.
            if (image == null) {
                return;
            }
            //元素2：隐藏“+”
            holder.addView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.VISIBLE);
            // 显示图片
            Glide.with(context).load(image.getPath()).into(holder.imageView); // 加载展示图片......
            holder.imageView.setOnClickListener(view -> onImageClick(view));
            // Delete passes the bound snapshot's id, so the right image is removed even if
            // positions shift.
            holder.deleteView.setOnClickListener(view -> onDeleteClick(image, view));
        }
    }
    // 点击图片
    public final void onImageClick(View v) {
        if (clickListener != null) {
            clickListener.onClick();
        }
    }
    // 点击“ +”
    public final void onAddButtonClick(View v) {
        if (clickListener != null) {
            clickListener.onAddButtonClicked();
        }
    }
    //删除
    public final void onDeleteClick(InputCommunityAnswerImagesViewModel.ImageSnapshot image, View v) {
        if (clickListener != null) {
            clickListener.onImageDeleted(image.getId());
        }
    }

}
