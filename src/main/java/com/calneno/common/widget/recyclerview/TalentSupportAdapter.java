package com.calneno.common.widget.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calneno.common.widget.recyclerview.support.LoadMoreSupport;
import com.calneno.common.widget.recyclerview.support.Publisher;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list of items of any classes, each shown by the holder registered for its class. A holder
 * class names its item class as the type argument of TalentSupportHolder and its layout with
 * HolderRes; items that implement TalentItemType pick among the holders registered for their
 * class by type (0 without one). Items with no holder take no room.
 */
public class TalentSupportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** The view type of items that no holder takes. */
    public static final int TYPE_NONE = -1;

    /** One registered holder: the item class it shows and the item type it shows it for. */
    public static class HolderEntry {
        public final Class<? extends TalentSupportHolder> holderClass;
        public final Class<?> dataClass;
        public final int itemType;

        public HolderEntry(Class<? extends TalentSupportHolder> holderClass, Class<?> dataClass, int itemType) {
            this.holderClass = holderClass;
            this.dataClass = dataClass;
            this.itemType = itemType;
        }
    }

    public final List<HolderEntry> holders = new ArrayList<>();
    public final List<Object> items = new ArrayList<>();
    public OnItemClickListener itemClickListener;
    public final TalentSupport talentSupport;

    public TalentSupportAdapter() {
        talentSupport = new TalentSupport(this);
    }

    // ---- holders ----

    public void registerHolderWithType(Class<? extends TalentSupportHolder> holderClass, int itemType) {
        Class<?> dataClass = findDataClass(holderClass);
        for (int i = 0; i < holders.size(); i++) {
            HolderEntry entry = holders.get(i);
            if (entry.dataClass == dataClass && entry.itemType == itemType) {
                // a later registration for the same item class and type replaces the earlier
                holders.set(i, new HolderEntry(holderClass, dataClass, itemType));
                return;
            }
        }
        holders.add(new HolderEntry(holderClass, dataClass, itemType));
    }

    public void registerHolder(Class<? extends TalentSupportHolder> holderClass, int itemType) {
        registerHolderWithType(holderClass, itemType);
    }

    public void registerHolder(Class<? extends TalentSupportHolder> holderClass) {
        registerHolderWithType(holderClass, 0);
    }

    public void register(Class<? extends TalentSupportHolder> holderClass) {
        registerHolderWithType(holderClass, 0);
    }

    public void addHolder(Class<? extends TalentSupportHolder> holderClass) {
        registerHolderWithType(holderClass, 0);
    }

    public void addHolderWithType(Class<? extends TalentSupportHolder> holderClass, int itemType) {
        registerHolderWithType(holderClass, itemType);
    }

    /** The item class a holder shows: the first class type argument up its superclasses. */
    public static Class<?> findDataClass(Class<?> holderClass) {
        Class<?> current = holderClass;
        while (current != null && current != Object.class) {
            Type type = current.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class<?>) arg;
                }
                if (arg instanceof ParameterizedType && ((ParameterizedType) arg).getRawType() instanceof Class) {
                    return (Class<?>) ((ParameterizedType) arg).getRawType();
                }
            }
            current = current.getSuperclass();
        }
        return Object.class;
    }

    public static int itemTypeOf(Object item) {
        return item instanceof TalentItemType ? ((TalentItemType) item).getItemType() : 0;
    }

    // ---- data ----

    public List<Object> getData() {
        return items;
    }

    public List<Object> getItems() { return items; }

    public List<Object> getDataList() { return items; }

    public Object getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public int indexOf(Object item) {
        return items.indexOf(item);
    }

    /** Replaces the items; null empties the list. */
    public void setData(Collection<?> data) {
        setItems(data, true);
    }

    public void setItems(Collection<?> data, boolean notify) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void setItems(Collection<?> data) { setItems(data, true); }

    public void setList(Collection<?> data) { setItems(data, true); }

    public void setDataList(Collection<?> data) { setItems(data, true); }

    /** Adds the items at the end. */
    public void appendData(Collection<?> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        int start = items.size();
        items.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    public void addData(Collection<?> data) { appendData(data); }

    public void addItems(Collection<?> data) { appendData(data); }

    public void add(Collection<?> data) { appendData(data); }

    public void addAll(Collection<?> data) { appendData(data); }

    /** Adds one item at the end. */
    public void addItem(Object item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /** Removes the item at position, when there is one. */
    public void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    /** Inserts the items at position (clamped to the list). */
    public void insertItems(Collection<?> data, int position, boolean notify) {
        if (data == null || data.isEmpty()) {
            return;
        }
        int start = Math.max(0, Math.min(position, items.size()));
        items.addAll(start, data);
        if (notify) {
            notifyItemRangeInserted(start, data.size());
        }
    }

    /** Removes count items from position, as many as there are. */
    public void removeItems(int position, int count, boolean notify) {
        if (position < 0 || position >= items.size() || count <= 0) {
            return;
        }
        int end = Math.min(items.size(), position + count);
        items.subList(position, end).clear();
        if (notify) {
            notifyItemRangeRemoved(position, end - position);
        }
    }

    public void clearItems(boolean notify) {
        items.clear();
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /** Redraws the item when it is in the list. */
    public void updateItem(Object item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    // ---- helpers ----

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public TalentSupport getTalentSupport() {
        return talentSupport;
    }

    public LoadMoreSupport getLoadMoreHelper() {
        return talentSupport.getLoadMoreSupport();
    }

    public Publisher getPublisher() {
        return talentSupport.getPublisher();
    }

    public Publisher getMessageCenter() { return getPublisher(); }

    public Publisher getMessenger() { return getPublisher(); }

    public Publisher getMessageManager() { return getPublisher(); }

    public Publisher getHolderMessageBus() { return getPublisher(); }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item == null) {
            return TYPE_NONE;
        }
        int itemType = itemTypeOf(item);
        for (int i = 0; i < holders.size(); i++) {
            HolderEntry entry = holders.get(i);
            if (entry.dataClass == item.getClass() && entry.itemType == itemType) {
                return i;
            }
        }
        for (int i = 0; i < holders.size(); i++) {
            HolderEntry entry = holders.get(i);
            if (entry.dataClass.isInstance(item) && entry.itemType == itemType) {
                return i;
            }
        }
        return TYPE_NONE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType < 0 || viewType >= holders.size()) {
            return new ZeroHolder(ZeroHolder.createSpace(parent.getContext()));
        }
        Class<? extends TalentSupportHolder> holderClass = holders.get(viewType).holderClass;
        View itemView = inflate(parent, holderClass);
        TalentSupportHolder holder;
        try {
            Constructor<? extends TalentSupportHolder> constructor = holderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            holder = constructor.newInstance(itemView);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + holderClass.getName(), e);
        }
        holder.setPublisher(getPublisher());
        holder.injectViews();
        if (itemClickListener != null) {
            holder.setItemClickListener(itemClickListener);
        }
        return holder;
    }

    public static View inflate(ViewGroup parent, Class<?> holderClass) {
        Context context = parent.getContext();
        HolderRes res = holderClass.getAnnotation(HolderRes.class);
        int layoutId = 0;
        if (res != null) {
            layoutId = res.value();
            if (layoutId == 0 && !res.resName().isEmpty()) {
                layoutId = context.getResources().getIdentifier(res.resName(), "layout", context.getPackageName());
            }
        }
        if (layoutId == 0) {
            throw new IllegalStateException(holderClass.getName() + " names no layout");
        }
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TalentSupportHolder) {
            ((TalentSupportHolder<Object>) holder).onAttached();
            ((TalentSupportHolder<Object>) holder).bind(items.get(position));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty() || !(holder instanceof TalentSupportHolder)) {
            onBindViewHolder(holder, position);
            return;
        }
        TalentSupportHolder<?> talentHolder = (TalentSupportHolder<?>) holder;
        for (Object payload : payloads) {
            talentHolder.onPayload(payload);
        }
    }
}
