package com.zentaFen.view.customWheelView.adaters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A wheel adapter of text items. Each item is inflated from itemResource (its TextView is
 * itemTextResource, or the root when that is 0); the current item's text is maxTextSize (sp), the
 * others' minTextSize.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    public final Context context;
    public final LayoutInflater inflater;
    public int itemResource;
    public int itemTextResource;
    public int currentIndex;
    public int maxTextSize;
    public int minTextSize;
    /** The item views the wheel shows now. */
    public final ArrayList<View> itemViews = new ArrayList<>();

    public AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource, int currentIndex, int maxTextSize, int minTextSize) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.currentIndex = currentIndex;
        this.maxTextSize = maxTextSize;
        this.minTextSize = minTextSize;
    }

    public abstract CharSequence getItemText(int index);

    /** Subclasses give the count here or in getItemsCount. */
    public int getItemCount() {
        return 0;
    }

    @Override
    public int getItemsCount() {
        return getItemCount();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        return getItemView(index, convertView, parent);
    }

    public View getItemView(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = convertView != null ? convertView : inflater.inflate(itemResource, parent, false);
        TextView textView = getTextView(view, itemTextResource);
        if (textView != null) {
            CharSequence text = getItemText(index);
            textView.setText(text == null ? "" : text);
            configureTextView(textView, index);
        }
        if (!itemViews.contains(view)) {
            itemViews.add(view);
        }
        return view;
    }

    public ArrayList<View> getItemViews() {
        return itemViews;
    }

    /** Styles an item's text; by default through configureItemView. */
    public void configureTextView(TextView view, int index) {
        configureItemView(view, index);
    }

    public void configureItemView(TextView view, int index) {
        int size = index == currentIndex ? maxTextSize : minTextSize;
        if (size > 0) {
            view.setTextSize(size);
        }
    }

    public TextView getTextView(View view, int textResource) {
        if (textResource == 0 && view instanceof TextView) {
            return (TextView) view;
        }
        View found = textResource == 0 ? null : view.findViewById(textResource);
        return found instanceof TextView ? (TextView) found : null;
    }
}
