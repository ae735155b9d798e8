package com.zentaFen.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zentaFen.R;
import com.zentaFen.view.customWheelView.views.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Picking from a wheel: the item turned to the middle is highlighted and confirmed. */
@RunWith(RobolectricTestRunner.class)
public class PickTextDialogTest {

    @Test
    public void theWheelsItemIsPicked() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PickTextDialog dialog = new PickTextDialog(activity, Arrays.asList("1 day", "2 days", "3 days"));
        List<String> picked = new ArrayList<>();
        dialog.setOnPickListener((d, item) -> picked.add(item));
        dialog.show();

        WheelView wheel = dialog.findViewById(R.id.wheelview_text);
        wheel.setCurrentItem(2);
        assertEquals("3 days", dialog.getSelectedItem());

        float largest = 0;
        String largestText = null;
        for (android.view.View view : dialog.adapter.getItemViews()) {
            TextView text = (TextView) view;
            if (text.getTextSize() > largest) {
                largest = text.getTextSize();
                largestText = text.getText().toString();
            }
        }
        assertEquals("the middle item is the highlighted one", "3 days", largestText);

        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals(Arrays.asList("3 days"), picked);
    }

    @Test
    public void cancelClosesTheWheelWithoutAPick() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PickTextDialog dialog = new PickTextDialog(activity, Arrays.asList("1 day", "2 days"));
        List<String> picked = new ArrayList<>();
        dialog.setOnPickListener((d, item) -> picked.add(item));
        dialog.show();

        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(picked.isEmpty());
    }
}
