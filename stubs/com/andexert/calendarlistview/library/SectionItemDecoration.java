// Stand-in for the calendar list view library (com.andexert.calendarlistview), which is not
// served: keeps the title of the month at the top of the list drawn over it. Written from the callers.
package com.andexert.calendarlistview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class SectionItemDecoration extends RecyclerView.ItemDecoration {

    public final boolean sticky;
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint backgroundPaint = new Paint();
    public final int height;

    public SectionItemDecoration(Context context, boolean sticky) {
        this.sticky = sticky;
        float density = context.getResources().getDisplayMetrics().density;
        height = (int) (40 * density);
        textPaint.setTextSize(14 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
        backgroundPaint.setColor(Color.WHITE);
    }

    /** Number of sections. */
    public abstract int getSectionCount();

    /** Title of the section at position. */
    public abstract String getSectionTitle(int position);

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!sticky || parent.getChildCount() == 0) {
            return;
        }
        int position = parent.getChildAdapterPosition(parent.getChildAt(0));
        if (position < 0 || position >= getSectionCount()) {
            return;
        }
        canvas.drawRect(0, 0, parent.getWidth(), height, backgroundPaint);
        canvas.drawText(getSectionTitle(position), parent.getWidth() / 2f, height / 2f + textPaint.getTextSize() / 3f, textPaint);
    }
}
