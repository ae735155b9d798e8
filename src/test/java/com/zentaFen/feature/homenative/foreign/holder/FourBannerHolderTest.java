package com.zentaFen.feature.homenative.foreign.holder;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calneno.common.util.GsonUtils;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.zentaFen.feature.homenative.foreign.bean.FourBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The four-banner row of the rent car pages, bound from the row the server sends.
 */
@RunWith(RobolectricTestRunner.class)
public class FourBannerHolderTest {

    /** An empty entry in the banner list is left out and the others are shown. */
    @Test
    public void anEmptyBannerEntryIsLeftOut() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        TalentSupportAdapter adapter = new TalentSupportAdapter();
        adapter.registerHolder(FourBannerHolder.class);
        list.setAdapter(adapter);
        FourBanner row = GsonUtils.fromJson("{\"listBanner\":["
                + "{\"img\":\"https://img.example/1.png\",\"link\":\"https://m.example/a\"},null,"
                + "{\"img\":\"https://img.example/2.png\"}]}", FourBanner.class);
        adapter.setItems(Collections.singletonList(row));

        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        FourBannerHolder banners = (FourBannerHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("1/2", banners.navigationText.getText().toString());
    }
}
