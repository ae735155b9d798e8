/*
 * Binds each list row to a MusicCutterItemView showing its play type and duration. When auto-play
 * is on, it starts the playback sweep on the row at position 0 through the owning
 * MusicCutterRecycleView. The animator is built only after that row is laid out, so its end width
 * is the real row width. setAutoPlay clears the stored row, which makes a start that is still
 * pending do nothing. The recycler view turns auto-play off on every scroll state change.
 */
package com.calneno.shortvideo.editor.time.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.recycle.RecycleAdapter;

import java.util.List;

public class MusicCutterAdapter extends RecycleAdapter<MusicCutterAdapter.NativeMusicCutterBean> {

    public MusicCutterRecycleView recycleView;
    public MusicCutterItemView firstItemView;
    public boolean autoPlay = false;
    public long duration;
    public boolean repeat;

    public MusicCutterAdapter(Context context, MusicCutterRecycleView recycleView, List<NativeMusicCutterBean> data, long duration, boolean repeat) {
        super(context, data, new int[]{R.layout.item_musci_cutter});
        this.recycleView = recycleView;
        this.duration = duration;
        this.repeat = repeat;
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    @Override
    public boolean isHeaderVisible() {
        return false;
    }

    @Override
    public void bindItem(View convertView, NativeMusicCutterBean data, int position) {
        MusicCutterItemView musicCutterItemView = convertView.findViewById(R.id.music_cutter_item_view);
        // Recycled views can carry progress from another row; this resets it without a redraw
        // because setPlayType two lines below invalidates anyway.
        musicCutterItemView.setPlayWidthOnly(0);
        musicCutterItemView.clearAnimation();
        musicCutterItemView.setPlayType(data.playType);
        musicCutterItemView.setDuration(data.duration);
        if (position == 0 && autoPlay) {
            this.firstItemView = musicCutterItemView;

            // Posted so that getWidth() is read after layout, when the row has its measured width.
            musicCutterItemView.post(new Runnable() {
                @Override
                public void run() {
                    if (firstItemView != null) {
                        ObjectAnimator firstAnimator = recycleView.createAnimator(firstItemView, "playWidth", 0, firstItemView.getWidth(), duration);
                        // -1 is ValueAnimator.INFINITE, so with repeat the sweep loops and the
                        // listener added by setFirstAnimator reports each loop.
                        firstAnimator.setRepeatCount(repeat ? -1 : 0);
                        recycleView.setFirstAnimator(firstAnimator);

                        recycleView.startFirstAnimator();
                    }
                }
            });


        }

    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (this.firstItemView != null) {
            this.firstItemView = null;
        }
    }

    public static class NativeMusicCutterBean {
        public int playType, duration;
    }
}
