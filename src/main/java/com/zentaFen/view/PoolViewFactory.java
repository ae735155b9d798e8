/*
 * Contract for creating a view from an inflater and parent, binding an existing view, and
 * animating between two int values.
 */
package com.zentaFen.view;

import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface PoolViewFactory {
    View createView(LayoutInflater inflater,ViewGroup parent);
    boolean setView(View targetView);
    void animate(ObjectAnimator objectAnimator, int from,int to);
}
