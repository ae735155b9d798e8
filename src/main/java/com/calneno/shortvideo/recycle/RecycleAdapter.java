/*
 * Adapter over a list of items with one extra trailing slot, typed TYPE_HEADER, that hosts
 * headerLayout. Subclasses bind rows through bindItem and decide the slot's visibility through
 * isHeaderVisible. List changes run under lock, and most then call notifyDataSetChanged, while
 * removeItem leaves notifying to the caller. Any view type other than the slot's is an index into
 * layoutIds.
 */
package com.calneno.shortvideo.recycle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.calneno.shortvideo.utils.WK;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class RecycleAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * View type of the trailing slot; onCreateViewHolder handles it before indexing layoutIds.
     */
    public static final int TYPE_HEADER = 100001;
    public final Object lock = new Object();
    public Context context;
    public LayoutInflater inflater;
    /**
     * Indexed by view type in onCreateViewHolder, so every type a subclass returns other than
     * TYPE_HEADER must lie in 0..length-1; the default type 0 uses the first id.
     */
    public int[] layoutIds;
    public List<T> items;
    public RelativeLayout headerLayout;
    public View headerView;

    public RecycleAdapter(Context context, int... layoutIds) {
        this(context, new ArrayList<T>(), layoutIds);
    }

    public RecycleAdapter(Context context, List<T> items, int... layoutIds) {
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutIds = layoutIds;
        this.items = items;
    }


    public abstract void bindItem(View view, T item, int position);

    public abstract boolean isHeaderVisible();

    public void addItems(Collection<? extends T> collection) {
        synchronized (lock) {
            appendCollection(collection);
        }
        notifyDataSetChanged();
    }

    public void addItemsArray(T... elements) {
        synchronized (lock) {
            appendArray(elements);
        }
        notifyDataSetChanged();
    }

    /**
     * Does nothing for an empty collection or a null list, so setItems with an empty collection
     * leaves the list cleared.
     */
    public final void appendCollection(Collection<? extends T> collection) {
        if (!WK.isCollectionEmpty(collection)) {
            final List<T> items = getList();
            if (items != null) {
                items.addAll(collection);
            }
        }
    }

    public final void appendArray(T... elements) {
        if (!WK.isArrayEmpty(elements)) {
            final List<T> items = getList();
            if (items != null) {
                Collections.addAll(items, elements);
            }
        }
    }


    /**
     * Replaces whatever the slot held, so the slot contains at most one header view; a null view
     * is ignored.
     */
    public final void addHeaderView(View mHeaderView) {
        if (mHeaderView == null) {
            return;
        }
        if (headerLayout == null) {
            headerLayout = new RelativeLayout(context);
        }
        removeHeaderViews();
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        headerLayout.addView(mHeaderView, layoutParams);
    }

    /**
     * Adds without the empty check of appendCollection and calls notifyDataSetChanged while still
     * holding lock.
     */
    public void appendItems(Collection<? extends T> items) {
        synchronized (lock) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // Example: five items with the slot present give six positions, the slot being position 5.
        return items.size() + getHeaderCount();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void clearItems() {
        synchronized (lock) {
            clearList();
        }
        notifyDataSetChanged();
    }

    public final void clearList() {
        final List<T> items = getList();
        if (items != null) {
            items.clear();
        }
    }

    public final List<T> getList() {
        return items;
    }

    public List<T> getItems() {
        return getList();
    }


    public int getHeaderCount() {
        // The slot exists only when hasHeader is true and there is at least one item, so an empty
        // list shows no slot.
        return hasHeader() ? (items.isEmpty() ? 0 : 1) : 0;
    }

    public int indexOf(T t) {
        return items.indexOf(t);
    }



    public boolean hasHeader() {
        return true;
    }


    @Override
    public int getItemViewType(int position) {
        // The slot is the position just past the last item.
        if (getHeaderCount() > 0 && position == items.size()) {
            return TYPE_HEADER;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {
        // The slot's holder is rebound to apply isHeaderVisible each time; any other position must
        // be below items.size() because it indexes items directly.
        final int viewType = baseViewHolder.getItemViewType();
        switch (viewType) {
            case TYPE_HEADER:
                baseViewHolder.setItemVisible(isHeaderVisible());
                break;
            default:
                View convertView = baseViewHolder.itemView;
                bindItem(convertView, items.get(position), position);
                break;
        }

    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                // Every slot holder wraps the same headerLayout instance, created here if
                // addHeaderView has not run yet.
                if (headerLayout == null) {
                    headerLayout = new RelativeLayout(context);
                }
                return new BaseViewHolder(headerLayout);
            default:
                final View view = inflater.inflate(layoutIds[viewType], parent, false);
                return new BaseViewHolder(view);
        }

    }

    /**
     * Needs headerLayout to exist; addHeaderView creates it just before calling this.
     */
    public final void removeHeaderViews() {
        headerLayout.removeAllViews();
    }


    /**
     * Does not notify the adapter; RecycleFragment.removeItem follows it with notifyDataChanged.
     */
    public void removeItem(int position) {
        synchronized (lock) {
            getList().remove(position);
        }
    }


    /**
     * Clears and refills under one lock, so no other locked call sees the list half replaced.
     */
    public void setItems(Collection<? extends T> items) {
        synchronized (lock) {
            clearList();
            appendCollection(items);
        }
        notifyDataSetChanged();
    }

    public void setHeaderLayout(int layoutId) {
        final View view = WK.inflateView(context, layoutId);
        setHeaderView(view);
    }
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        addHeaderView(this.headerView);
    }
}
