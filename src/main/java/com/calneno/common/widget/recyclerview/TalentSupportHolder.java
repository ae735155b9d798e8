/*
 * Base view holder for RecyclerView items that stores an item's data and draws it through a
 * subclass's render hook. bind stores the data and then calls render, unless the host Activity is
 * finishing or destroyed. injectViews can fill view fields by reflection. setItemClickListener
 * routes item clicks to a listener. publish sends the holder's class, data and an extra value
 * through a shared Publisher to its subscribers.
 */
package com.calneno.common.widget.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.widget.recyclerview.support.Publisher;

import java.lang.reflect.Field;

public abstract class TalentSupportHolder<T> extends RecyclerView.ViewHolder {

    /**
     * Set by bind before render runs, so render and click handlers read the item most recently
     * bound.
     */
    public T data;
    /**
     * Read at click time rather than captured, so a later call to setItemClickListener takes
     * effect without replacing the view's click handler.
     */
    public OnItemClickListener itemClickListener;
    public String tag = TalentHolder.class.getSimpleName();
    /**
     * Stays null until setPublisher is called; publish does nothing until then.
     */
    public Publisher publisher;

    public TalentSupportHolder(View itemView) {
        super(itemView);
    }

    //子类重定义该方法，绑定点击时间等
    public abstract void render();


    /**
     * Empty by default; subclasses override it to apply partial updates.
     */
    public void onPayload(Object payloads) {
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /**
     * Only fields declared on the runtime subclass are scanned, not inherited ones. Each field
     * marked AutoView is matched to a view whose id resource name equals the field name. For
     * example, a field named title receives the view with id title. Fields whose view is not found
     * keep their current value.
     */
    public void injectViews() {
        Field[] fields = this.getClass().getDeclaredFields();
        if (fields != null) {

            Resources resources = itemView.getResources();
            String packageName = itemView.getContext().getPackageName();

            try {
                for (int i = 0; i < fields.length; i++) {

                    AutoView viewInject = fields[i].getAnnotation(AutoView.class);
                    if (viewInject != null) {
                        String fieldName = fields[i].getName();

                        //通过view的id的名称查找控件，id名称与变量名称相同
                        View view = itemView.findViewById(
                                resources.getIdentifier(fieldName, "id", packageName));

                        if (view != null) {
                            fields[i].setAccessible(true);//设置允许属性
                            fields[i].set(this, view);
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                // The catch sits outside the loop, so an access failure stops injection of the
                // remaining fields.
                e.printStackTrace();
            }
        }

    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        if (itemClickListener != null) {
            // If the view already has a click handler, only the field is updated. The existing
            // handler, from an earlier call or a subclass such as LoadMoreHolder, is kept.
            if (itemView.hasOnClickListeners()) {
                return;
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so the position reflects the
                    // adapter state at the moment of the click.
                    TalentHolderInfo holderInfo = new TalentHolderInfo(TalentSupportHolder.this, TalentSupportHolder.this.data, getAdapterPosition());
                    TalentSupportHolder.this.itemClickListener.onItemClick(v, holderInfo);

                }
            });
        }
    }

    public void setPublisher(Publisher publisher) {
        this.publisher = publisher;
    }

    /**
     * The runtime class is sent, so subscribers can tell which holder type raised the message.
     */
    public void publish(Object extra) {
        if (publisher != null) {
            publisher.publish(getClass(), data, extra);
        }
    }

    /**
     * The method's T is independent of the holder's data type T and is inferred from the
     * assignment target.
     */
    public <T extends View> T findView(int id) {

        return itemView.findViewById(id);
    }

    /**
     * Empty hook for subclasses.
     */
    public void onAttached() {

    }

    /**
     * Final, so every subclass gets the same ordering: data is stored first and render runs
     * second.
     */
    public final void bind(T data) {
        this.data = data;
        Activity activity = ActivityUtils.findActivity(getContext());
        // When no Activity is found, render still runs. When one is found and is finishing or
        // destroyed, the data is kept but drawing is skipped.
        if (activity != null && (activity.isFinishing()||activity.isDestroyed())) {
            Log.w("TalentSupportHolder","activity is finishing or destroyed.");
        } else {
            render();
        }
    }
}
