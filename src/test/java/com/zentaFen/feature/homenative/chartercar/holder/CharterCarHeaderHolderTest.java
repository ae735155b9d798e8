package com.zentaFen.feature.homenative.chartercar.holder;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calneno.common.util.SPUtils;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.zentaFen.R;
import com.zentaFen.feature.homenative.chartercar.bean.CharterCarHeaderBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/**
 * The search box of the chartered tab before the server has sent its limits: the customized-trip
 * form, restored as the last tab used, is tapped while the header still has no search box data.
 */
@RunWith(RobolectricTestRunner.class)
public class CharterCarHeaderHolderTest {

    @Test
    public void thePeopleRowWaitsForTheSearchBox() {
        SPUtils.put("m_zzc_user_selected", "ZZCCustomizedAppLocalStorage");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        TalentSupportAdapter adapter = new TalentSupportAdapter();
        adapter.registerHolder(CharterCarHeaderHolder.class);
        list.setAdapter(adapter);
        // the header the chartered page shows until the server answers
        adapter.setItems(Collections.singletonList(new CharterCarHeaderBean()));
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        CharterCarHeaderHolder header = (CharterCarHeaderHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals(View.VISIBLE, header.customizedLayout.getVisibility());

        // no people limits yet: the tap is ignored instead of reading the missing search box
        header.itemView.findViewById(R.id.customizedPeopleLayout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, header.customizedLayout.getVisibility());
    }
}
