package com.zentaFen.view.customWheelView.adaters;

import android.view.View;
import android.view.ViewGroup;

/** What a wheel shows: a number of items and a view for each. */
public interface WheelViewAdapter {
    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);
}
