package com.zentaFen.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * A looping banner: the pager opens in the middle of the loop on the chosen item, pages map back
 * to their items, and the dot of the shown item is the selected one.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewPagerHandlerTest {

    @Test
    public void loopingBannerMapsPagesToItems() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        LinearLayout dots = new LinearLayout(activity);
        ViewPagerHandler<String> handler = new ViewPagerHandler<>(activity, pager);
        handler.setAutoLoop(true);
        handler.setIndicatorContainer(dots);
        handler.setCurrentIndex(1);
        handler.setData(Arrays.asList("a", "b", "c"));
        handler.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return handler.getCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView view = new TextView(container.getContext());
                view.setText(handler.getData().get(handler.getRealPosition(position)));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        assertEquals(3 * ViewPagerHandler.LOOP_FACTOR, handler.getCount());
        assertEquals(1, handler.getRealPosition(pager.getCurrentItem()));
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(1).isSelected());

        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        assertTrue(dots.getChildAt(2).isSelected());
        assertFalse(dots.getChildAt(1).isSelected());

        handler.setData(Arrays.asList("only"));
        assertEquals("one item does not loop", 1, handler.getCount());
        assertEquals(View.GONE, dots.getVisibility());
    }
}
