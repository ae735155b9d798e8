/*
 * Binds a CharterAdvantageBean to a fixed card with a main title and four advantage slots.
 * injectViews looks up the card title and the title, content and icon views of each slot, and
 * render fills them from the bean. The bean's advantageList is mapped by position onto slots 1 to
 * 4, so the list order decides which slot shows which entry. render relies on the fields that
 * injectViews has already assigned.
 */
package com.zentaFen.feature.homenative.chartercar.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentaFen.R;
import com.zentaFen.feature.homenative.chartercar.bean.CharterAdvantageBean;
import com.zentaFen.feature.homenative.foreign.bean.HomeInfo;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_home_charter_advantage)
public class CharterAdvantageHolder extends TalentSupportHolder<CharterAdvantageBean> {

    /**
     * Heading of the whole card, set from the bean's title on each render.
     */
    public TextView mainTitleView;
    /**
     * Each advantageN group of title, content and icon views makes up one slot, and slot N shows
     * the list entry at index N-1.
     */
    public TextView advantage1TitleView;
    public TextView advantage1ContentView;
    public ImageView advantage1IconView;
    public TextView advantage2TitleView;
    public TextView advantage2ContentView;
    public ImageView advantage2IconView;
    public TextView advantage3TitleView;
    public TextView advantage3ContentView;
    public ImageView advantage3IconView;
    public TextView advantage4TitleView;
    public TextView advantage4ContentView;
    public ImageView advantage4IconView;

    public CharterAdvantageHolder(View view) {
        super(view);
    }

    @Override
    public void injectViews() {
        mainTitleView = (TextView) findView(R.id.titleTv);
        advantage1TitleView = (TextView) findView(R.id.titleTv1);
        advantage1ContentView = (TextView) findView(R.id.contentTv1);
        advantage1IconView = (ImageView) findView(R.id.advantageIv1);
        advantage2TitleView = (TextView) findView(R.id.titleTv2);
        advantage2ContentView = (TextView) findView(R.id.contentTv2);
        advantage2IconView = (ImageView) findView(R.id.advantageIv2);
        advantage3TitleView = (TextView) findView(R.id.titleTv3);
        advantage3ContentView = (TextView) findView(R.id.contentTv3);
        advantage3IconView = (ImageView) findView(R.id.advantageIv3);
        advantage4TitleView = (TextView) findView(R.id.titleTv4);
        advantage4ContentView = (TextView) findView(R.id.contentTv4);
        advantage4IconView = (ImageView) findView(R.id.advantageIv4);
    }

    @Override
    public void render() {
        mainTitleView.setText(data.title);
        // A null list leaves the four slots unwritten; only the main title is set in that case.
        if (data.advantageList != null) {
            // Loops over the whole list, but the switch has cases only for indices 0 to 3. A list
            // of six entries fills the four slots and passes over indices 4 and 5 without effect.
            for (int i = 0; i < data.advantageList.size(); i++) {
                HomeInfo advantage = data.advantageList.get(i);
                // A null entry skips just its own slot. For example, with entries [a, null, c],
                // slots 1 and 3 are written and slot 2 is not touched.
                if (advantage != null) {
                    switch (i) {
                        case 0:
                            advantage1TitleView.setText(advantage.title);
                            advantage1ContentView.setText(advantage.content);
                            // The icon is the entry's img, loaded with Glide against the item
                            // view's context. If loading fails, bg_error is shown in its place.
                            Glide.with(itemView.getContext())
                                    .load(advantage.img)
                                    .apply(new RequestOptions().error(R.drawable.bg_error))
                                    .into(advantage1IconView);
                            break;
                        case 1:
                            advantage2TitleView.setText(advantage.title);
                            advantage2ContentView.setText(advantage.content);
                            Glide.with(itemView.getContext())
                                    .load(advantage.img)
                                    .apply(new RequestOptions().error(R.drawable.bg_error))
                                    .into(advantage2IconView);
                            break;
                        case 2:
                            advantage3TitleView.setText(advantage.title);
                            advantage3ContentView.setText(advantage.content);
                            Glide.with(itemView.getContext())
                                    .load(advantage.img)
                                    .apply(new RequestOptions().error(R.drawable.bg_error))
                                    .into(advantage3IconView);
                            break;
                        case 3:
                            advantage4TitleView.setText(advantage.title);
                            advantage4ContentView.setText(advantage.content);
                            Glide.with(itemView.getContext())
                                    .load(advantage.img)
                                    .apply(new RequestOptions().error(R.drawable.bg_error))
                                    .into(advantage4IconView);
                            break;
                    }
                }
            }
        }
    }
}
