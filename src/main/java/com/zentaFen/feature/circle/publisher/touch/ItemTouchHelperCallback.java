/*
 * Base ItemTouchHelper callback that picks drag directions from the RecyclerView's layout manager
 * and lets subclasses veto single holders by overriding isHolderDraggable. When the helper asks
 * getMovementFlags about a holder, the method also stores that holder's draggability in
 * dragEnabled, and isLongPressDragEnabled reports that stored value. onMove accepts a move only
 * when both holders are draggable, and swiping is switched off.
 */
package com.zentaFen.feature.circle.publisher.touch;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
    public boolean dragEnabled = true;

    public boolean isHolderDraggable(@NonNull RecyclerView.ViewHolder viewHolder) {
        return true;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Overwritten on every flag query, so dragEnabled reflects whichever holder was asked
        // about last.
        dragEnabled = isHolderDraggable(viewHolder);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int dragFlags = 0;
        int swipeFlags = 0;
        // Checked before LinearLayoutManager because GridLayoutManager is a subclass of it; a grid
        // allows dragging in all four directions and no swiping.
        if (layoutManager instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else if (layoutManager instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            } else if (orientation == LinearLayoutManager.VERTICAL) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
            return makeMovementFlags(dragFlags, swipeFlags);
        }
        // Any other layout manager gets no movement flags, so its items cannot be dragged at all.
        return 0;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // Only answers whether the drop is allowed; no adapter data is reordered here.
        return isHolderDraggable(source) && isHolderDraggable(target);
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
