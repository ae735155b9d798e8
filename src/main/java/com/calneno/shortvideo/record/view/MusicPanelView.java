/*
 * Presents a horizontal music picker with two volume bars, one for the microphone and one for
 * music, plus a loading area that showContent hides once the list arrives. Construction inflates
 * the layout, wires the bars and list items, and starts a load from MusicDataManager. Success
 * fills the adapter and switches to the content area, while failure shows a refresh control that
 * retries the load. Bar movements reach volumeListener as fractions of 100, and item events pass
 * on to itemClickListener. Every list built here starts with the same two fixed entries, so real
 * music begins at index 2.
 */
package com.calneno.shortvideo.record.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.VideoSDK;
import com.calneno.shortvideo.editor.adapter.AbstractFilterAdapter;
import com.calneno.shortvideo.editor.adapter.MusicAdapter;
import com.calneno.shortvideo.editor.bgm.MusicDataManager;
import com.calneno.shortvideo.publish.model.MusicGroup;
import com.calneno.shortvideo.utils.DensityUtil;
import com.calneno.shortvideo.utils.WK;

import java.util.ArrayList;
import java.util.List;

public class MusicPanelView extends FrameLayout {
    /**
     * Passed to setInitialSelection in showLocalMusic. 2 is the index of the first entry after the
     * two fixed ones in that list.
     */
    public static final int DEFAULT_MODE = 2;
    public RecyclerView musicList;
    public MusicAdapter musicAdapter;
    public SeekBar micSeekBar;
    public SeekBar musicSeekBar;
    public ImageView musicIcon;
    public ImageView micIcon;
    public VolumeChangeListener volumeListener;
    public LinearLayout loadingLayout;
    public ProgressBar loadingProgress;
    public TextView refreshText;
    public TextView loadingTips;
    public LinearLayout contentLayout;
    /**
     * True on the record screen, false on the editor. Chooses between the two event ids of each
     * reportEvent pair in this class.
     */
    public boolean fromRecord = true;
    public AbstractFilterAdapter.FilterItemClickListener itemClickListener;

    public MusicPanelView(Context context) {
        super(context);
        initViews(context);
    }

    public MusicPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Divides the bar position by 100, so a progress of 50 reads as 0.5. initViews starts both
     * bars at 100.
     */
    public float getMicProgress() {
        return micSeekBar.getProgress() / 100f;
    }

    public float getMusicProgress() {
        return musicSeekBar.getProgress() / 100f;
    }

    /**
     * Click handling and enabled state change together on each bar, along with the enabled state
     * of the matching icon, so each bar and its icon stay in step.
     */
    public void setControlsEnabled(boolean isMicEnabled, boolean isMusicEnabled) {
        micSeekBar.setClickable(isMicEnabled);
        micSeekBar.setEnabled(isMicEnabled);
        musicSeekBar.setClickable(isMusicEnabled);
        musicSeekBar.setEnabled(isMusicEnabled);
        micIcon.setEnabled(isMicEnabled);
        musicIcon.setEnabled(isMusicEnabled);
    }

    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_music_panel, this);
        contentLayout = (LinearLayout) findViewById(R.id.music_content_ll);
        loadingLayout = (LinearLayout) findViewById(R.id.music_loading_layout);
        loadingProgress = (ProgressBar) findViewById(R.id.music_loading_progress);
        refreshText = (TextView) findViewById(R.id.music_refresh_iv);
        loadingTips = (TextView) findViewById(R.id.music_loading_tips_tv);
        micIcon = (ImageView) findViewById(R.id.mic_icon_iv);
        musicIcon = (ImageView) findViewById(R.id.music_icon_iv);
        micSeekBar = (SeekBar) findViewById(R.id.music_micro_bar);
        musicSeekBar = (SeekBar) findViewById(R.id.music_volume_bar);
        musicList = (RecyclerView) findViewById(R.id.music_select_view);
        // Both bars get the same padding, 10 dp on the left and 7 dp on the right, with no
        // vertical padding.
        int left = DensityUtil.dpToPx(10);
        int right = DensityUtil.dpToPx(7);
        micSeekBar.setPadding(left, 0, right, 0);
        musicSeekBar.setPadding(left, 0, right, 0);
        // Set before initListeners attaches the bar listeners, so this initial value never reaches
        // volumeListener.
        micSeekBar.setProgress(100);
        musicSeekBar.setProgress(100);
        ((SimpleItemAnimator) musicList.getItemAnimator()).setSupportsChangeAnimations(false);
        musicList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        musicList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item gets 15 dp on its right, and only the first item also gets 15 dp on
                // its left. This leaves 15 dp at both ends of the row and between items.
                outRect.right = DensityUtil.dpToPx(15);
                int itemPosition = parent.getChildLayoutPosition(view);
                if (itemPosition == 0) {
                    outRect.left = DensityUtil.dpToPx(15);
                } else {
                    outRect.left = 0;
                }
            }
        });
        musicAdapter = new MusicAdapter(getContext());
        musicAdapter.setOnItemClickListener(new AbstractFilterAdapter.FilterItemClickListener<MusicGroup.MusicBean>() {
            @Override
            public void onItemSelected(MusicGroup.MusicBean data, int position) {
                if (itemClickListener != null) {
                    itemClickListener.onItemSelected(data, position);
                }
                // Reported after forwarding, even when no listener is set. onItemClick reports
                // nothing.
                VideoSDK.getInstance().reportEvent(1, fromRecord ? 29 : 30);
            }

            @Override
            public void onItemClick(MusicGroup.MusicBean data, int position) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(data, position);
                }
            }
        });
        musicList.setAdapter(musicAdapter);
        // Listeners are attached before the first load, so the refresh control already works if
        // that load fails.
        initListeners();
        loadMusicData();
    }

    public final void initListeners() {
        refreshText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // showLoading hides the refresh control, so it cannot be tapped again until the
                // retry fails and calls showRefresh.
                showLoading();
                loadMusicData();
            }
        });
        micSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (volumeListener != null) {
                    // Called on every progress change, including changes made in code, because
                    // fromUser is not checked. The mic bar always passes false.
                    volumeListener.onVolumeChanged(progress / 100f, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The event goes out once when a drag ends, not on each step of the drag.
                VideoSDK.getInstance().reportEvent(1, fromRecord ? 31 : 32);
            }
        });
        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (volumeListener != null) {
                    volumeListener.onVolumeChanged(progress / 100f, true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                VideoSDK.getInstance().reportEvent(1, fromRecord ? 33 : 34);

            }
        });
    }

    public final void loadMusicData() {
        MusicDataManager.getInstance().loadMusicList(new MusicDataManager.MusicResultListener() {
            @Override
            public void onResult(List<MusicGroup.MusicBean> musicList, boolean isSuccess) {
                if (isSuccess) {
                    List<MusicGroup.MusicBean> list = new ArrayList<>();
                    MusicGroup.MusicBean noMusic = new MusicGroup.MusicBean();
                    // The first fixed entry has netType -2 and cannot be selected, and the second
                    // has netType 0. Recent music follows only when MusicDataManager has some, and
                    // the fetched list comes last.
                    noMusic.netType = -2;
                    noMusic.canSelect = false;
                    list.add(noMusic);
                    MusicGroup.MusicBean localMusic = new MusicGroup.MusicBean();
                    localMusic.netType = 0;
                    list.add(localMusic);
                    if (!WK.isCollectionEmpty(MusicDataManager.getInstance().getRecentMusic())) {
                        list.addAll(MusicDataManager.getInstance().getRecentMusic());
                    }
                    list.addAll(musicList);
                    musicAdapter.setItems(list);
                    showContent();
                } else {
                    // On failure the adapter keeps its previous items, and only the loading area's
                    // children change.
                    showRefresh();
                }
            }
        });
    }

    public void release() {
        if (musicAdapter != null) {
            musicAdapter.resetToPrevious();
        }
    }

    public final void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Changes only the loading area's children; the visibility of loadingLayout and contentLayout
     * is left as it was.
     */
    public final void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        refreshText.setVisibility(View.GONE);
        loadingTips.setVisibility(View.VISIBLE);
    }

    public final void showRefresh() {
        loadingProgress.setVisibility(View.GONE);
        refreshText.setVisibility(View.VISIBLE);
        loadingTips.setVisibility(View.GONE);
    }

    public void showLocalMusic() {
        // Unlike loadMusicData, this skips recent music and uses getAllMusic. The initial
        // selection is set before setItems replaces the items.
        List<MusicGroup.MusicBean> musicList = MusicDataManager.getInstance().getAllMusic();
        List<MusicGroup.MusicBean> list = new ArrayList<>();
        MusicGroup.MusicBean noMusic = new MusicGroup.MusicBean();
        noMusic.netType = -2;
        noMusic.canSelect = false;
        list.add(noMusic);
        MusicGroup.MusicBean localMusic = new MusicGroup.MusicBean();
        localMusic.netType = 0;
        list.add(localMusic);
        list.addAll(musicList);
        musicAdapter.setInitialSelection(DEFAULT_MODE);
        musicAdapter.setItems(list);
    }

    /**
     * Selects the first item whose music_id equals networkId, so among duplicates the earliest
     * wins. With no match, or a match at index 0, select stays 0: the list scrolls to the start
     * while index 1, the netType 0 entry, is selected.
     */
    public void setCurrentSelectMusicId(String networkId) {
        if (musicAdapter != null) {
            List<MusicGroup.MusicBean> list = musicAdapter.getItems();
            int select = 0;
            if (!WK.isCollectionEmpty(list)) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    MusicGroup.MusicBean bean = list.get(i);
                    if (bean != null && networkId.equals(bean.music_id)) {
                        select = i;
                        break;
                    }
                }
            }
            musicList.scrollToPosition(select);
            musicAdapter.selectPosition(select == 0 ? 1 : select);
        }
    }

    public void setFromRecord(boolean fromRecord) {
        this.fromRecord = fromRecord;
    }

    public void setMusicItemClickListener(AbstractFilterAdapter.FilterItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setVolumeChangeListener(VolumeChangeListener listener) {
        volumeListener = listener;
    }

    public interface VolumeChangeListener {
        /**
         * isMusicVolume is true for the music bar and false for the mic bar.
         */
        void onVolumeChanged(float progress, boolean isMusicVolume);
    }
}
