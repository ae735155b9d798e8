/*
 * Guide overlay component for the follow hint, with the same anchor and fit position as
 * DiscoveryCircleComponent but different offsets.
 */
package com.zentaFen.feature.circle.view;

import android.view.LayoutInflater;
import android.view.View;

import com.binioter.guideview.Component;
import com.zentaFen.R;

/**
 * 发现页的引导浮层
 */
public class DiscoveryFollowComponent implements Component {

    @Override
    public View getView(LayoutInflater inflater) {
        // Inflated without a parent, so root layout params in the layout file are dropped.
        return inflater.inflate(R.layout.discovery_follow_guide, null);
    }

    /**
     * 浮层相对于目标控件的位置
     */
    @Override
    public int getAnchor() {
        return 4;
    }

    @Override
    public int getFitPosition() {
        return 48;
    }

    @Override
    public int getXOffset() {
        return 53;
    }

    @Override
    public int getYOffset() {
        return 27;
    }

}
