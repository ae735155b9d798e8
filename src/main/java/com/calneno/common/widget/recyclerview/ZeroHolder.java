/*
 * Holder whose createSpace view is a Space of zero width and height, letting an adapter position
 * exist without taking up room on screen.
 */
package com.calneno.common.widget.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.legacy.widget.Space;
import androidx.recyclerview.widget.RecyclerView;

public final class ZeroHolder extends RecyclerView.ViewHolder {

    public ZeroHolder(View itemView) {
        super(itemView);

    }


    public static View createSpace(Context context) {
        View zero = new Space(context);
        // Plain ViewGroup.LayoutParams with 0 for both sizes, so the item is laid out with no
        // area.
        zero.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        return zero;
    }
}
