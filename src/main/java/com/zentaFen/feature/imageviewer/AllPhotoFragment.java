/*
 * Fragment that shows one image bucket as a 4-column grid backed by AllPhotoAdapter. newInstance
 * puts bucketId and need_camera in the arguments and passes the listener, selection and limits
 * through setters. onCreateView loads the bucket on ImageCompressExecutor's thread and finishes
 * the activity if loading fails. It can also put a camera cell first, then posts showAdapter to
 * the UI thread. showAdapter relies on recyclerView, which onViewCreated sets after onCreateView
 * returns.
 */
package com.zentaFen.feature.imageviewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.view.PhotoPicker.ImageStore;
import com.calneno.common.tool.image.ImageCompressExecutor;

import java.util.List;

public class AllPhotoFragment extends Fragment {

    public RecyclerView recyclerView;
    public List<ImageStore.ImageInfo> images;
    public List<String> selectedPaths;

    public AllPhotoAdapter adapter;

    /**
     * Default limit used when the caller does not set one.
     */
    public int maxSelect = 9;
    public int alreadyCount;

    public AllPhotoAdapter.OnItemCheckListener checkListener;

    /**
     * Shortcut with limit 9, nothing already chosen and no camera cell.
     */
    public static AllPhotoFragment newInstance(AllPhotoAdapter.OnItemCheckListener checkListener, String bucketId, List<String> selectedPaths) {
        return newInstance(checkListener, bucketId, selectedPaths, 9, 0);
    }

    public static AllPhotoFragment newInstance(AllPhotoAdapter.OnItemCheckListener checkListener, String bucketId, List<String> selectedPaths, int maxSelectCount, int alreadyCount) {
        return newInstance(checkListener, bucketId, selectedPaths, maxSelectCount, alreadyCount, false);
    }

    public static AllPhotoFragment newInstance(AllPhotoAdapter.OnItemCheckListener checkListener, String bucketId, List<String> selectedPaths, int maxSelectCount, int alreadyCount, boolean needCamera) {
        // Only bucketId and need_camera go into the arguments; the listener, selection and counts
        // are held in plain fields.
        Bundle args = new Bundle();
        args.putString("bucketId", bucketId);
        args.putBoolean("need_camera", needCamera);
        AllPhotoFragment allPhotoFragment = new AllPhotoFragment();
        allPhotoFragment.setCheckListener(checkListener);
        allPhotoFragment.setSelectedPaths(selectedPaths);
        allPhotoFragment.setMaxSelect(maxSelectCount);
        allPhotoFragment.setAlreadyCount(alreadyCount);
        allPhotoFragment.setArguments(args);
        return allPhotoFragment;
    }

    public void setAlreadyCount(int alreadyCount) {
        this.alreadyCount = alreadyCount;
    }

    public void setSelectedPaths(List<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
    }

    public void setMaxSelect(int maxSelect) {
        this.maxSelect = maxSelect;
    }

    public void setCheckListener(AllPhotoAdapter.OnItemCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        // The bucket is read off the UI thread; images is assigned there and read later by
        // showAdapter on the UI thread.
        ImageCompressExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bundle args = getArguments();
                try {
                    String bucketId = args.getString("bucketId");
                    // Any exception, like a null result, leads to the activity being finished
                    // below.
                    images = ImageStore.getBucketImages(getActivity(), bucketId);
                } catch (Exception e) {
                    images = null;
                }
                if (images == null) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        // finish must run on the UI thread, so it is posted there from the worker.
                        activity.runOnUiThread(activity::finish);
                    }
                    return;
                }
                boolean needCamera = args.getBoolean("need_camera", false);
                if (needCamera) {
                    // A placeholder with type 1 at index 0 makes the adapter draw a camera cell as
                    // the first grid item.
                    ImageStore.ImageInfo cameraImage = new ImageStore.ImageInfo();
                    cameraImage.type = 1;
                    images.add(0, cameraImage);
                }
                // Skips the UI update when the activity is gone or destroyed, so showAdapter never
                // runs without one.
                if (getActivity() != null && !getActivity().isDestroyed()) {
                    getActivity().runOnUiThread(this::showAdapter);
                }
            }

            private void showAdapter() {
                // Both branches end with the same alreadyCount, since the four-argument
                // constructor passes 0.
                if (alreadyCount > 0) {
                    adapter = new AllPhotoAdapter(getActivity(), images, selectedPaths, maxSelect, alreadyCount);
                } else {
                    adapter = new AllPhotoAdapter(getActivity(), images, selectedPaths, maxSelect);
                }
                adapter.setCheckListener(checkListener);
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the fragment's listener reference; an adapter already built keeps the one given to
        // it in showAdapter.
        this.checkListener = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before showAdapter runs, since showAdapter attaches the layout manager and
        // adapter to it.
        recyclerView = (RecyclerView) view.findViewById(R.id.camera_rv);
    }
}
