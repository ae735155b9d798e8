/*
 * Lists photo albums in a RecyclerView, one row per Album with a cover loaded by Glide and its
 * name. A tap on a row goes through notifyItemClicked to the OnItemOnClick listener, which is how
 * FolderPhotoFragment hands the chosen bucket id and name to ChoosePhotoActivity.onFolderSelected.
 * Taps are ignored when no listener is set.
 */
package com.zentaFen.feature.imageviewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zentaFen.R;
import com.zentaFen.model.Album;

import java.io.Serializable;
import java.util.List;

public class FolderPhotoAdapter extends RecyclerView.Adapter<FolderPhotoAdapter.CameraViewHolder> {
    /**
     * Held exactly as passed in. getItemCount reads its size, so it must be non-null before the
     * adapter is attached.
     */
    public final List<Album> albums;
    public final Context context;
    public FolderPhotoAdapter.OnItemOnClick onItemOnClickListener;

    public FolderPhotoAdapter(Context context, List<Album> albums) {
        this.context = context;
        this.albums = albums;
    }

    /**
     * The clicked view is passed in but not used; only the bucket id and name reach the listener.
     */
    public final void notifyItemClicked(String bucketId, String bucketName, View view) {
        if (onItemOnClickListener != null) {
            onItemOnClickListener.onFolderSelected(bucketId, bucketName);
        }

    }

    @Override
    public void onBindViewHolder(FolderPhotoAdapter.CameraViewHolder holder, final int position) {
        Album album = albums.get(position);
        final String bucketId = album.getId();
        final String coverUrl = album.getCoverPath();
        final String bucketName = album.getName();
        Glide.with(context).load(coverUrl).into(holder.coverView);
        holder.nameView.setText(bucketName);
        // The click listener is set again on every bind, so a recycled row reports the album it
        // currently shows, not an earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                notifyItemClicked(bucketId, bucketName, v);
            }
        });
    }

    @Override
    @NonNull public FolderPhotoAdapter.CameraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FolderPhotoAdapter.CameraViewHolder viewHolder = new FolderPhotoAdapter.CameraViewHolder(LayoutInflater.from(context).inflate(R.layout.item_folder_photo, parent, false));
        return viewHolder;
    }

    public void setOnItemOnClickListener(FolderPhotoAdapter.OnItemOnClick onItemOnClickListener) {
        this.onItemOnClickListener = onItemOnClickListener;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    /**
     * Caches the cover image and folder name views from item_folder_photo so each bind avoids
     * repeated lookups.
     */
    public static class CameraViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView nameView;

        public CameraViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.photo);
            nameView = (TextView) itemView.findViewById(R.id.folder_name);
        }
    }

    public interface OnItemOnClick extends Serializable {
        void onFolderSelected(String bucketId, String bucketName);
    }
}
