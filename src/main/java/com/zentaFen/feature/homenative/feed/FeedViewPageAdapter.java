/*
 * Supplies one FeedFragment page per sub-title of a feed tab. Each fragment gets that sub-title's
 * id, name and source along with the adapter-wide scope, category, sub type, destination type and
 * extra parameter. The setters for those shared values do not refresh the pages, so they only
 * affect fragments created afterwards. Replacing the sub-title list does refresh the pager.
 */
package com.zentaFen.feature.homenative.feed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zentaFen.common.base.CustomFragmentPageAdapter;
import com.zentaFen.feature.homenative.foreign.bean.FeedTabs;

import java.util.ArrayList;
import java.util.List;

class FeedViewPageAdapter extends CustomFragmentPageAdapter {

    public final String scope;
    public int feedCategory;
    public int subType;
    public String destType;
    public String extraParam;
    public List<FeedTabs.FeedTabSubTitle> subTitles;

    public FeedViewPageAdapter(FragmentManager fm, String scope) {
        super(fm);
        this.scope = scope;
    }

    @Override
    public Fragment getItem(int position) {
        // Requires subTitles to be set; getCount covers the null case, but this method does not.
        FeedTabs.FeedTabSubTitle subTitle = subTitles.get(position);
        return FeedFragment.newInstance(subTitle.titleId,
                subTitle.title, this.scope, this.feedCategory, destType, this.subType, subTitle.sourceId, extraParam);
    }

    @Override
    public int getCount() {
        return subTitles == null ? 0 : subTitles.size();
    }

    @Override
    public String getFragmentTag(int position) {
        // Scope and category are part of the tag, so the same titleId under different scopes or
        // categories maps to separate fragments.
        return "feed_sub_" + scope + "_" + feedCategory + "_" + subTitles.get(position).titleId;
    }

    public void setFeedCategory(int feedCategory) {
        this.feedCategory = feedCategory;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setDestType(String destType) {
        this.destType = destType;
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    public void clearSubTitles() {
        // Uses an empty list instead of null, so the count drops to 0 while the indexed methods
        // stay usable.
        subTitles = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setSubTitles(List<FeedTabs.FeedTabSubTitle> subTitles) {
        this.subTitles = subTitles;
        notifyDataSetChanged();
    }

}
