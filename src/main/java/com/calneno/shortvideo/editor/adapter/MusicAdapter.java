/*
 * A music picker adapter that starts with an empty list and row 1 selected. Each row is drawn from
 * the bean's netType: 1 shows the name and a cover loaded from its URL, 0 shows a no-music entry,
 * -1 shows the name with a default local icon, and any other value shows a prompt to choose local
 * music. Whether a row can be selected comes from the bean's canSelect flag.
 */
package com.calneno.shortvideo.editor.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.VideoSDK;
import com.calneno.shortvideo.imageloader.ImageLoaderUtil;
import com.calneno.shortvideo.publish.model.MusicGroup;
import com.calneno.shortvideo.view.RoundImageView;

import java.util.ArrayList;

public class MusicAdapter extends AbstractFilterAdapter<MusicGroup.MusicBean> {

    public MusicAdapter(Context context) {
        super(context, new ArrayList<MusicGroup.MusicBean>());
        // Both fields start at row 1 rather than 0, so resetToPrevious also returns to row 1.
        selectedPosition = lastSelectedPosition = 1;
    }

    @Override
    public void bindItemContent(MusicGroup.MusicBean musicBean, RoundImageView iv, TextView tvDesc, ImageView ivSelect) {
        iv.setCornerRadii(1, 1, 1, 1);
        // netType 1 and -1 use one check icon, and every other value uses the other.
        if (musicBean.netType == 1 || musicBean.netType == -1) {
            ivSelect.setImageResource(R.drawable.icon_music_cutter_select);
        } else {
            ivSelect.setImageResource(R.drawable.icon_remote_music_select);
        }
        if (musicBean.netType == 1) {
            tvDesc.setText(musicBean.music_name);
            // The placeholder is the SDK's icon resource when that is nonzero, and otherwise the
            // default avatar.
            ImageLoaderUtil.getInstance().displayImage(iv,musicBean.music_cover_url,VideoSDK.getInstance().getIconResId()==0?R.drawable.icon_avatar_default:VideoSDK.getInstance().getIconResId());
        } else if (musicBean.netType == 0) {
            tvDesc.setText(R.string.no_need_music);
            iv.setImageResource(R.drawable.icon_music_unneed);
        } else if (musicBean.netType == -1) {
            tvDesc.setText(musicBean.music_name);
            iv.setImageResource(R.drawable.icon_native_music_default);
        }else {
            tvDesc.setText(R.string.native_choose_music_tips);
            iv.setImageResource(R.drawable.icon_native_music);
        }
    }

    @Override
    public boolean isSelectable(MusicGroup.MusicBean musicBean) {
        return musicBean.canSelect;
    }
}
