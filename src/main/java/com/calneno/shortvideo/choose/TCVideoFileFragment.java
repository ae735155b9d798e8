/*
 * Lists the device's videos in a four-column grid and opens the cutter for the one that is tapped.
 * requestData runs TCVideoFileMgr.loadVideos on a private HandlerThread and posts the list back to
 * the main thread through onDataLoaded. That thread is created in onCreate and quit in onDestroy,
 * so loads can only be posted between those two calls. bindItem shows a thumbnail and duration,
 * and on tap it checks the SDK's minimum and a five-minute maximum before launching the cutter,
 * with or without topic data. loadVideos ignores the page, and paging, refresh and the error view
 * are all switched off.
 */
package com.calneno.shortvideo.choose;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.BaseApp;
import com.calneno.shortvideo.base.VideoLauncher;
import com.calneno.shortvideo.base.VideoSDK;
import com.calneno.shortvideo.imageloader.ImageLoaderUtil;
import com.calneno.shortvideo.recycle.RecycleFragment;
import com.calneno.shortvideo.utils.WK;
import com.calneno.shortvideo.utils.DensityUtil;
import com.calneno.shortvideo.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;

public class TCVideoFileFragment extends RecycleFragment<TCVideoFileInfo> {
    /**
     * Maximum clip length in milliseconds: 5 * 60 * 1000 = 300000 ms, which is five minutes.
     */
    public static final int MAX_DURATION = 5 * 60 * 1000;
    public static final String TAG = "TCVideoFileFragment";
    /**
     * Background thread and handler used by requestData. They are created in onCreate, and the
     * looper is quit in onDestroy.
     */
    public HandlerThread handlerThread;
    public Handler workHandler;
    /**
     * Filled from the arguments in onCreate. These stay null when there are no arguments; when
     * arguments exist, missing keys become empty strings.
     */
    public String releaseSource;
    public String topicId;
    public String topicName;

    /**
     * Shared by the grid layout manager and by the item decoration's last-column test.
     */
    public static final int COLUMN_COUNT = 4;

    @Override
    public boolean isItemDecorationEnabled() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.pull_recycle_fragment;
    }

    @Override
    public void requestData(final int page) {
        // The media-store query runs on the worker thread. Its result is posted back so that
        // onDataLoaded updates views on the main thread, and the page value passes through
        // unchanged.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                final ArrayList<TCVideoFileInfo> videos = TCVideoFileMgr.getInstance(getActivity()).loadVideos();
                BaseApp.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onDataLoaded(videos, page);
                    }
                });
            }
        });
    }

    @Override
    public void bindItem(View itemView, final TCVideoFileInfo info, int position) {
        ImageView iv = itemView.findViewById(R.id.item_choose_thumb_iv);
        TextView tv = itemView.findViewById(R.id.item_choose_duration_iv);

        // The thumbnail is loaded from the video file itself. The third argument is the default
        // product icon when the SDK theme color is 0, and otherwise the theme color value itself.
        ImageLoaderUtil.getInstance().displayImage(iv, Uri.fromFile(new File(info.getFilePath())),
                VideoSDK.getInstance().getThemeColor() == 0 ? R.drawable.icon_product_default : VideoSDK.getInstance().getThemeColor());
        // Duration is stored in milliseconds, so it is cut to whole seconds before formatting. For
        // example, 83500 ms becomes 83.
        tv.setText(WK.formatDuration(info.getDuration() / 1000));

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //小于videoMinDuration不允许编辑
                if (info.getDuration() < VideoSDK.getInstance().getRecordTimeoutMs()) {
                    // The minimum comes from getRecordTimeoutMs and is shown in seconds. For
                    // example, 3000 ms appears as 3.
                    ToastUtil.showToast(getString(R.string.video_duration_error_tips, (VideoSDK.getInstance().getRecordTimeoutMs() / 1000)));
                    return;
                }

                // Only clips strictly longer than 300000 ms are rejected, so a clip of exactly
                // five minutes passes.
                if (info.getDuration() > MAX_DURATION) {
                    ToastUtil.showResToast(R.string.video_too_long_tips);
                    return;
                }
                // Topic id and name are forwarded only when a release source was supplied.
                if (WK.isTextEmpty(releaseSource)) {
                    VideoLauncher.startVideoCutter(getActivity(), info.getFilePath());
                } else {
                    VideoLauncher.startVideoCutterWithTopic(getActivity(), info.getFilePath(), releaseSource, topicId, topicName);
                }
                // The event is reported only after a launch, because both duration checks return
                // before reaching it.
                VideoSDK.getInstance().reportEvent(1, 1);
            }
        });
    }

    @Override
    public void initView(View rootView) {

    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every cell gets 3dp on the left and top. Only cells in the last column (position
                // % 4 == 3, such as positions 3, 7 and 11) also get right spacing, so each row has
                // a gutter at both ends.
                int spacing = DensityUtil.dpToPx(3f);
                outRect.left = spacing;
                outRect.top = spacing;
                if (parent.getChildLayoutPosition(view) % COLUMN_COUNT == COLUMN_COUNT - 1) {
                    outRect.right = spacing;
                } else {
                    outRect.right = 0;
                }
            }
        };
    }

    @Override
    public int[] getItemLayoutIds() {
        return new int[]{R.layout.item_choose_video_file};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The thread must be started before getLooper is called, and workHandler must exist before
        // requestData posts to it.
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Each value defaults to an empty string when its key is missing from the bundle.
            releaseSource = bundle.getString("key_release_source", "");
            topicId = bundle.getString("key_topic_id", "");
            topicName = bundle.getString("key_topic_name", "");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper discards loads that are queued but not yet started.
        handlerThread.getLooper().quit();
        handlerThread.quit();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty-state text, color and icon show when loadVideos returns no entries.
        setEmptyTextRes(R.string.media_empty_tips);
        setEmptyTextColor(ContextCompat.getColor(BaseApp.application, R.color.white_50));
        setEmptyDrawable(R.drawable.icon_media_empty);

    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // Four columns, matching the COLUMN_COUNT used by the decoration.
        return new GridLayoutManager(getActivity(), COLUMN_COUNT);
    }

    @Override
    public boolean isErrorViewEnabled() {
        return false;
    }

    @Override
    public boolean isLoadMoreAllowed() {
        return false;
    }

    @Override
    public boolean isRefreshEnabled() {
        return false;
    }

}
