/*
 * Shows a horizontal strip for choosing a fixed-length slice of a music track and reports the
 * chosen start and end times. setMusicInfo splits the track into segmentDuration-long items held
 * in beans, which the adapter built by setupAdapter displays, and then seekTo scrolls the strip to
 * the starting time. Scroll callbacks from the recycler view pass through updateTimeText, which
 * stores startTime and refreshes both time labels, and reach the listener as a range. The complete
 * button reports the stored startTime plus one segment. setupAdapter has to run before
 * setMusicInfo or seekTo, because adapter and layoutManager are only assigned there.
 */
package com.calneno.shortvideo.record.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.editor.time.view.MusicCutterAdapter;
import com.calneno.shortvideo.editor.time.view.MusicCutterAdapter.NativeMusicCutterBean;
import com.calneno.shortvideo.editor.time.view.MusicCutterLayoutManager;
import com.calneno.shortvideo.editor.time.view.MusicCutterRecycleView;
import com.calneno.shortvideo.utils.WK;

import java.util.ArrayList;
import java.util.List;

public class MusicCutterPanelView extends FrameLayout {

    public TextView startTimeText;
    public TextView endTimeText;
    public MusicCutterLayoutManager layoutManager;
    public MusicCutterAdapter adapter;
    public MusicCutterRecycleView recycleView;
    public ImageView cancelButton;
    public ImageView completeButton;
    public MusicCutterPanelListener listener;
    /**
     * Passed to the adapter in setupAdapter. setMusicInfo clears and refills this same list
     * instance and then notifies the adapter, and onFirstVisibleChanged edits its items in place.
     */
    public List<NativeMusicCutterBean> beans = new ArrayList<>();
    public String musicPath;
    public String musicName;
    public long totalDuration;
    /**
     * Start of the selected slice in milliseconds. Only updateTimeText writes it, and the complete
     * button reads it to build the end time.
     */
    public long startTime;
    /**
     * Only setMusicInfo synchronizes on this object; no other method in this class takes it.
     */
    public Object lock = new Object();

    public void stopAnimation() {
        if (recycleView != null) {
            recycleView.pauseAnimators();
        }
    }

    /**
     * Length of one strip item and of the selected slice in milliseconds. It is 15000 by default
     * and is replaced by setupAdapter.
     */
    public long segmentDuration = 15 * 1000;

    public MusicCutterPanelView(Context context) {
        super(context);
        initViews(context);
        initListeners();
    }

    public MusicCutterPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        initListeners();
    }

    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_music_cutter, this);
        cancelButton = (ImageView) findViewById(R.id.music_cutter_cancel_iv);
        completeButton = (ImageView) findViewById(R.id.music_cutter_complete_iv);
        startTimeText = (TextView) findViewById(R.id.music_cutter_start_time_tv);
        endTimeText = (TextView) findViewById(R.id.music_cutter_end_time_tv);
        recycleView = (MusicCutterRecycleView) findViewById(R.id.music_cutter_recycle_view);
    }

    public final void initListeners() {
        recycleView.setScrollChangeListener(new MusicCutterRecycleView.ScrollChangedListener() {

            @Override
            public void onFirstVisibleChanged(int firstItem) {
                // Items before the first visible one get playType 1 and the rest get 0. With
                // firstItem 2 and four items, the types become 1, 1, 0, 0.
                int size = beans.size();
                for (int i = 0; i < size; i++) {
                    if (i < firstItem) {
                        beans.get(i).playType = 1;
                    } else {
                        beans.get(i).playType = 0;
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onProgressChanged(int selectedPosition, int scrollPx, long timeProgress) {
                updateTimeText(timeProgress);
                if (listener != null) {
                    // The reported range always spans exactly one segmentDuration from
                    // timeProgress, so 20000 gives 20000 to 35000.
                    listener.onRangeChanged(timeProgress, timeProgress + segmentDuration);
                }
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        completeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Sends the last startTime stored by updateTimeText rather than a position
                    // read from the strip at click time.
                    listener.onComplete(musicPath, musicName, totalDuration, startTime, startTime + segmentDuration);
                }
            }
        });
    }

    /**
     * Stores the start and shows both ends in whole seconds. A start of 20500 with a 15000 segment
     * passes 20 and 35 to WK.formatDuration, because the divisions by 1000 truncate.
     */
    public final void updateTimeText(long startTime) {
        this.startTime = startTime;
        startTimeText.setText(WK.formatDuration(startTime / 1000));
        endTimeText.setText(WK.formatDuration((startTime + segmentDuration) / 1000));
    }

    public void startAnimation() {
        if (recycleView != null) {
            recycleView.updateVisibleItems();
        }
    }

    public void setMusicInfo(final String musicPath, final String musicName, final long totalDuration, long startTime) {
        synchronized (lock) {
            this.musicPath = musicPath;
            this.musicName = musicName;
            this.totalDuration = totalDuration;
            beans.clear();
            // One item per segment; the last item holds the remainder
            int size = (int) Math.ceil(totalDuration * 1.0f / segmentDuration);
            int lastDuration = (int) (totalDuration % segmentDuration);
            List<NativeMusicCutterBean> tempList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                NativeMusicCutterBean bean = new NativeMusicCutterBean();
                bean.playType = 0;
                if (i == size - 1) {
                    // An exact multiple leaves lastDuration at 0, so the last item gets a full
                    // segment: 30000 ms gives two 15000 items.
                    bean.duration = (int) (lastDuration == 0 ? segmentDuration : lastDuration);
                } else {
                    bean.duration = (int) segmentDuration;
                }
                tempList.add(bean);
            }
            beans.addAll(tempList);
            // Scales the remainder to the screen width, multiplying before the integer division. A
            // 10000 remainder of a 15000 segment gives two thirds of screenWidth, and an exact
            // multiple gives 0.
            recycleView.setLastScreenItemWidth(lastDuration * recycleView.screenWidth / (int) segmentDuration);
            // Autoplay is turned on only when the track opens at its very beginning.
            adapter.setAutoPlay(startTime == 0);
            adapter.notifyDataSetChanged();
            // seekTo rewrites startTime through updateTimeText, so the labels match the new track
            // before any scroll callback arrives.
            seekTo(startTime);

        }
    }

    public void setupAdapter(long segmentDuration, boolean isMix) {
        // Stored first so the recycler view's animation parameters and the new adapter both
        // receive the same segment length.
        this.segmentDuration = segmentDuration;
        recycleView.setAnimParams(segmentDuration, isMix);
        adapter = new MusicCutterAdapter(getContext(), recycleView, beans, this.segmentDuration, isMix);
        layoutManager = new MusicCutterLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycleView.setLayoutManager(layoutManager);
        recycleView.setAdapter(adapter);
        recycleView.setLinearLayoutManager(layoutManager);
    }

    public void pauseAnimation() {
        if (recycleView != null) {
            recycleView.cancelAnimators();
        }
    }

    public void resumeAnimation() {
        if (recycleView != null) {
            recycleView.resumeAnimators();
        }
    }

    public void setMusicCutterListener(MusicCutterPanelListener listener) {
        this.listener = listener;
    }

    public void setAnimRepeatListener(MusicCutterRecycleView.AnimRepeatListener listener) {
        if (recycleView != null) {
            recycleView.setAnimRepeatListener(listener);
        }
    }

    /**
     * Splits progress into whole segments and a remainder. 40000 with 15000 segments scrolls to
     * item 2, sets the distance to 2 screenWidths, and sets the offset to 10000/15000 of
     * screenWidth, about two thirds. A progress of 0 or below returns to item 0 with zero
     * distance.
     */
    public void seekTo(long progress) {
        updateTimeText(progress);
        layoutManager.setScrollEnabled(true);
        if (progress > 0) {
            int scrolledDuration = (int) (progress / segmentDuration);
            long scrollPercent = progress % segmentDuration;
            recycleView.setScrollOffset((int) (scrollPercent * recycleView.screenWidth * 1.0f / segmentDuration));
            recycleView.setScrollDistance(recycleView.screenWidth * scrolledDuration);
            layoutManager.scrollToPosition(scrolledDuration);
        } else {
            recycleView.scrollToPosition(0);
            recycleView.setScrollDistance(0);
        }
    }

    public interface MusicCutterPanelListener {
        void onRangeChanged(long startTime, long endTime);

        void onComplete(String musicPath, String musicName, long duration, long startTime, long endTime);

        void onCancel();
    }

}
