package com.zentaFen.feature.circle.view.marquee;

import android.view.View;

import java.util.List;

/** The items an XMarqueeView rolls through: makes a view for each and fills it. */
public abstract class XMarqueeViewAdapter<T> {

    protected List<T> mDatas;

    public XMarqueeViewAdapter(List<T> datas) {
        this.mDatas = datas;
    }

    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public abstract View onCreateView(XMarqueeView parent);

    public abstract void onBindView(View parent, View convertView, int position);
}
