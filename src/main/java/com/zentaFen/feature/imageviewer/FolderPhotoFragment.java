/*
 * Shows the device's albums as a vertical list for the picker. onCreateView inflates the layout
 * and queues loadAlbums on ImageCompressExecutor. The query runs there, and initRecyclerView is
 * then posted to the UI thread to attach a FolderPhotoAdapter wired to the listener given to
 * newInstance.
 */
package com.zentaFen.feature.imageviewer;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.model.Album;
import com.zentaFen.view.PhotoPicker.ImageStore;
import com.calneno.common.tool.image.ImageCompressExecutor;
import com.calneno.common.util.ActivityUtils;

import java.util.List;

/**
 * 相册Fragment
 */

public class FolderPhotoFragment extends Fragment {
    /**
     * Stays null until loadAlbums finishes, which is why initRecyclerView runs only from there.
     */
    public List<Album> albums;
    public FolderPhotoAdapter adapter;
    public FolderPhotoAdapter.OnItemOnClick listener;
    public RecyclerView recyclerView;

    /**
     * The listener is kept in a field, not in fragment arguments.
     */
    public static FolderPhotoFragment newInstance(FolderPhotoAdapter.OnItemOnClick listener) {
        FolderPhotoFragment fragment = new FolderPhotoFragment();
        fragment.setListener(listener);
        return fragment;
    }

    /**
     * Must run on the UI thread after albums and recyclerView are set; loadAlbums posts it that
     * way.
     */
    public final void initRecyclerView() {
        adapter = new FolderPhotoAdapter(getActivity(), albums);
        adapter.setOnItemOnClickListener(listener);
        LinearLayoutManager laymgr = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(laymgr);
        recyclerView.setAdapter(adapter);
    }

    public void setListener(FolderPhotoAdapter.OnItemOnClick listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        recyclerView = view.findViewById(R.id.camera_rv);
        ImageCompressExecutor.getInstance().execute(this::loadAlbums);
        return view;
    }

    public final void loadAlbums() {
        Activity activity = getActivity();
        // Skips the query if the host activity is already gone when the background task starts.
        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }

        albums = ImageStore.queryAlbums(activity);
        // The adapter is attached on the UI thread because views may only be changed there.
        activity.runOnUiThread(this::initRecyclerView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops this fragment's reference to the listener once the fragment is destroyed.
        listener = null;
    }
}
