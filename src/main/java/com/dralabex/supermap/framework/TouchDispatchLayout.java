/*
 * Passes touches on to an intercept listener after shifting each event vertically by the layout's
 * on-screen offset. When the listener declines, the event goes to the first DialogFragment in the
 * activity that is not a DialogFlutterFragment and has a live dialog. If there is no such
 * fragment, it goes to the hosting activity. When no Activity is found, or the listener accepts,
 * the layout's own handling decides.
 */
package com.dralabex.supermap.framework;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dralabex.module.common.utils.ActivityUtils;

public class TouchDispatchLayout extends SnapshotView {

    static final String TAG = "TouchDispatchLayout";

    private SuperFlutterView.EventInterceptListener eventInterceptListener;


    public TouchDispatchLayout(@NonNull Context context) {
        super(context);
    }

    public TouchDispatchLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchDispatchLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TouchDispatchLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int[] layout = new int[2];
        getLocationOnScreen(layout); //获取在当前屏幕内的绝对坐标
        int height = layout[1];
        // Shifts y by the screen y minus getY. For example, a layout at screen y 200 with getY 50
        // moves the event down by 150.
        event.offsetLocation(0, (int) (height - this.getY()));
        if (eventInterceptListener == null) {
            return super.onTouchEvent(event);
        } else if (!eventInterceptListener.onTouchEvent(event)) {
            //Flutter 没消耗 将事件传递给相应的DialogFragment 或者是 Activity
            Context context = this.getContext();
            // Walks the starting context and then its base contexts. The first context that is
            // an Activity must be a FragmentActivity, or the cast throws.
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    // The first matching dialog fragment takes the event, and the activity is then
                    // skipped.
                    for (Fragment f : ActivityUtils.getFragments((FragmentActivity) context)) {
                        if (f instanceof DialogFragment && !(f instanceof DialogFlutterFragment)
                                && ((DialogFragment) f).getDialog() != null){
                            DialogFragment dialogFragment = ((DialogFragment) f);
                            return dialogFragment.getDialog().dispatchTouchEvent(event);

                        }
                    }
                    // With no matching dialog, the activity dispatches the event itself.
                    return ((Activity) context).dispatchTouchEvent(event);
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            // No Activity was found in the context chain, so the layout handles the event itself.
            return super.onTouchEvent(event);
        } else {
            // The listener accepted the event, but the superclass still decides the return value.
            return super.onTouchEvent(event);
        }
    }

    public void setEventInterceptListener(SuperFlutterView.EventInterceptListener eventInterceptListener) {
        this.eventInterceptListener = eventInterceptListener;
    }
}
