/*
 * Lists the device's music files and returns the chosen one to the calling activity. Loading
 * starts from requestData, which asks for storage permission; once it is granted, the scan runs on
 * a HandlerThread created in onCreate and the result is handed to onDataLoaded on the main thread.
 * If the permission flow needs a rationale, permissionPending makes onResume ask again after the
 * user comes back. Refresh, load-more and the error view are turned off, so the list is loaded as
 * one page.
 */
package com.calneno.shortvideo.editor;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.BaseApp;
import com.calneno.shortvideo.base.VideoLauncher;
import com.calneno.shortvideo.editor.bgm.MusicFileInfo;
import com.calneno.shortvideo.editor.bgm.MusicFileMgr;
import com.calneno.shortvideo.helper.PermissionManager;
import com.calneno.shortvideo.recycle.RecycleFragment;
import com.calneno.shortvideo.utils.DensityUtil;
import com.calneno.shortvideo.utils.ToastUtil;
import com.calneno.shortvideo.utils.WK;

import java.util.ArrayList;

public class MusicFileFragment extends RecycleFragment<MusicFileInfo> {

    public static final String TAG = MusicFileFragment.class.getSimpleName();
    /**
     * Matched case-sensitively as a substring, so an author such as "<unknown>" also shows the
     * localized placeholder.
     */
    public static final String UNKNOWN_AUTHOR = "unknown";
    /**
     * Worker thread for the file scan; created in onCreate and quit in onDestroy.
     */
    public HandlerThread handlerThread;
    public Handler workHandler;

    /**
     * Set when the rationale dialog is shown; cleared and acted on in onResume.
     */
    public boolean permissionPending = false;
    public PermissionManager permissionManager;

    @Override
    public boolean isItemDecorationEnabled() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.pull_recycle_fragment;
    }

    @Override
    public void initView(View view) {

    }

    @Override
    public void requestData(int offsetLine) {
        // offsetLine is ignored; every request starts from the permission check.
        requestStoragePermission();
    }

    @Override
    public void bindItem(View itemView, final MusicFileInfo musicFileInfo, int position) {
        TextView musicName = itemView.findViewById(R.id.item_music_name_tv);
        TextView musicAuthor = itemView.findViewById(R.id.item_music_author_tv);
        TextView musicDuration = itemView.findViewById(R.id.item_music_duration_tv);
        musicName.setText(musicFileInfo.getMusicName());
        if (WK.isTextEmpty(musicFileInfo.getFileAuthor())
                || musicFileInfo.getFileAuthor().contains(UNKNOWN_AUTHOR)) {
            musicAuthor.setText(R.string.music_unknown_tips);
        } else {
            musicAuthor.setText(musicFileInfo.getFileAuthor());
        }
        // Integer division by 1000 drops the remainder, e.g. 185999 becomes 185 before formatting.
        musicDuration.setText(WK.formatDuration(musicFileInfo.getDuration()/1000));
        // The listener captures this item's info, so a recycled view gets a new listener on each
        // bind.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelectedMusic(musicFileInfo.getFilePath(),
                        musicFileInfo.getDuration(),
                        musicFileInfo.getMusicName());
            }
        });
    }

    public final void loadMusicList() {
        // The file scan runs on handlerThread. onDataLoaded must run on the main thread, so the
        // result is posted back. workHandler only exists after onCreate.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                final ArrayList<MusicFileInfo> tempList = MusicFileMgr.getInstance().getMusicFiles();
                BaseApp.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onDataLoaded(tempList, 0);
                    }
                });
            }
        });
    }

    /**
     * Only paths ending in lower-case ".mp3" are accepted; "song.MP3" or an .m4a file shows a
     * toast and leaves the screen open. The result code passed to setResult is
     * VideoLauncher.REQUEST_CODE_MUSIC.
     */
    public final void finishWithSelectedMusic(String filePath, long duration,String musicName) {
        if (!filePath.endsWith(".mp3")) {
            ToastUtil.showResToast(R.string.music_format_error);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("key_native_music_path", filePath);
        intent.putExtra("key_native_music_duration", duration);
        intent.putExtra("key_native_music_name", musicName);
        getActivity().setResult(VideoLauncher.REQUEST_CODE_MUSIC, intent);
        getActivity().finish();
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Every item but the last gets a 15dp bottom gap; with 4 items, positions 0 to 2
                // get the gap and position 3 gets 0.
                int bottomOffset =  DensityUtil.dpToPx( 15.0F);
                int itemPosition = parent.getChildLayoutPosition(view);
                if (itemPosition == getItemCount() - 1) {
                    outRect.bottom = 0;
                } else {
                    outRect.bottom = bottomOffset;
                }
            }
        };
    }

    @Override
    public int[] getItemLayoutIds() {
        return new int[]{R.layout.item_choose_music_file};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
        // requestStoragePermission and onRequestPermissionsResult both use this manager, so it is
        // built here with the host activity.
        permissionManager = new PermissionManager(getActivity());
    }

    @Override
    public boolean isLoadMoreAllowed() {
        return false;
    }

    @Override
    public boolean isErrorViewEnabled() {
        return false;
    }

    @Override
    public boolean isRefreshEnabled() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting drops a scan that has not started yet; a scan already running still finishes
        // and posts its result.
        handlerThread.getLooper().quit();
        handlerThread.quit();
        permissionManager = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyTextRes(R.string.audio_empty_tips);
        setEmptyTextColor(ContextCompat.getColor(BaseApp.application, R.color.white_50));
        setEmptyDrawable(R.drawable.icon_audio_empty);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return linearLayoutManager;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results arrive here because ChooseMusicActivity forwards them to this fragment.
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void requestStoragePermission() {
        permissionManager.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, "", new PermissionManager.PermissionsCallback() {
            @Override
            public void onRationaleNeeded(String message) {
                // Re-request once the user comes back to this screen
                permissionPending = true;
                showPermissionDialog(getString(R.string.open_media_permission_tips),
                        getString(R.string.open_media_permission_content_tips),
                        getString(R.string.media_error_tips), message);
            }

            @Override
            public void onGranted(String[] permissions) throws SecurityException {
                // Dismissing first keeps a rationale dialog from staying over the list once
                // loading starts.
                dismissPermissionDialog();
                loadMusicList();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before asking again, so only a new rationale sets it for the next
        // resume.
        if (permissionPending) {
            permissionPending = false;
            requestStoragePermission();
        }
    }
}
