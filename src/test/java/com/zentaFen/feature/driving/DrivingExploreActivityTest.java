package com.zentaFen.feature.driving;

import com.zentaFen.network.LocalApiServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;
import com.sun.net.httpserver.HttpServer;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.driving.qa.fragment.SelectGroupDialogFragment;
import com.zentaFen.feature.driving.qa.holder.CategoriesHolder;
import com.zentaFen.feature.driving.qa.holder.GroupDetailsHolder;
import com.zentaFen.feature.driving.qa.holder.RecommendHolder;
import com.zentaFen.feature.driving.qa.repository.bean.Categories;
import com.zentaFen.feature.driving.qa.repository.bean.GroupDetails;
import com.zentaFen.feature.driving.qa.repository.bean.RecommendEvent;
import com.zentaFen.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The short-video list page: a signed-in user's upload goes through the video picker, and the
 * first finished upload shows the review tip once.
 */
@RunWith(RobolectricTestRunner.class)
public class DrivingExploreActivityTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        server = LocalApiServer.start(exchange -> {
            LocalApiServer.reply(exchange, "{\"code\":500}");
        });
    }

    @After
    public void tearDown() {
        LocalApiServer.stop(server);
    }

    @Test
    public void aSignedInUploadGoesThroughThePickerAndTheFirstOneShowsTheReviewTip() {
        Account account = new Account();
        account.setUserId("5");
        account.setLogined(true);
        ZZCApplication.getInstance().setAccount(account, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrivingExploreActivity.class);
        DrivingExploreActivity activity = Robolectric.buildActivity(DrivingExploreActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.btn_video_upload).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StandardVideoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());

        shadowOf(activity).receiveResult(pick.intent, 111, null);
        assertTrue(activity.reviewDialog.isShowing());
        activity.reviewDialog.dismiss();

        activity.findViewById(R.id.btn_video_upload).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 111, null);
        assertFalse(activity.reviewDialog.isShowing());
    }

    /** The video page plays when its host tells it it is shown, and stops when told it is hidden. */
    @Test
    public void theVideoPagePlaysWhenShownAndStopsWhenHidden() {
        DrivingExploreActivity activity = Robolectric.buildActivity(DrivingExploreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DrivingExploreFragment page = (DrivingExploreFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_content);

        page.onPageHidden();
        assertFalse(page.mPlayWhenCreate);
        page.onPageShown();
        assertTrue(page.mPlayWhenCreate);
    }

    /** A tap on the group name opens the group picker for the group list bound last. */
    @Test
    public void tappingTheGroupNameOpensThePickerOfTheBoundGroups() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = newList(activity, GroupDetailsHolder.class);
        for (String name : new String[]{"Japan", "Thailand"}) {
            GroupDetails group = GsonUtils.fromJson("{\"id\":\"7\",\"name\":\"" + name + "\",\"urls\":{},"
                    + "\"groupList\":{\"groupList\":[{\"id\":\"7\",\"name\":\"" + name + "\"}]}}", GroupDetails.class);
            bindRow(list, group);

            ((GroupDetailsHolder) list.findViewHolderForAdapterPosition(0)).nameView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            SelectGroupDialogFragment picker = (SelectGroupDialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(SelectGroupDialogFragment.TAG);
            assertTrue(picker.getDialog().isShowing());
            assertSame(group.groupList, picker.groupListData);
            picker.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A category row bound again to an item without categories shows no tags of the row before. */
    @Test
    public void aCategoryRowWithoutCategoriesShowsNoTagsOfTheRowBefore() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = newList(activity, CategoriesHolder.class);
        for (String json : new String[]{"{\"categories\":[{\"name\":\"Visa\",\"url\":\"https://a/1\"}]}", "{}"}) {
            bindRow(list, GsonUtils.fromJson(json, Categories.class));
        }

        assertEquals(0, ((CategoriesHolder) list.findViewHolderForAdapterPosition(0)).flowLayout.getChildCount());
    }

    /** A refresh loads the recommended answers once, after their list was made again as the QA page's view is. */
    @Test
    public void aRefreshLoadsTheRecommendationsOnceAfterTheirListIsMadeAgain() throws Exception {
        AtomicInteger loads = new AtomicInteger();
        LocalApiServer.stop(server);
        server = LocalApiServer.start(exchange -> {
            if ("0".equals(LocalApiServer.params(exchange).get("answer"))) loads.incrementAndGet();
            LocalApiServer.reply(exchange, "{\"code\":500}");
        });
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        for (int i = 0; i < 2; i++) {
            RecyclerView list = newList(activity, RecommendHolder.class);
            activity.setContentView(list);
            bindRow(list, new RecommendEvent());
        }
        LocalApiServer.waitFor(() -> loads.get() > 0);
        Thread.sleep(1000);
        loads.set(0);

        RecommendEvent.post(RecommendEvent.ACTION_REFRESH);
        LocalApiServer.waitFor(() -> loads.get() > 0);
        Thread.sleep(1000);
        assertEquals(1, loads.get());
    }

    /** A list of rows of one holder type, as the QA page builds its own. */
    private static RecyclerView newList(AppCompatActivity activity, Class<? extends TalentSupportHolder> holder) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        TalentSupportAdapter adapter = new TalentSupportAdapter();
        adapter.registerHolder(holder);
        list.setAdapter(adapter);
        return list;
    }

    /** Binds the list's one row to item and lays the list out at 720 x 2000 px. */
    private static void bindRow(RecyclerView list, Object item) {
        ((TalentSupportAdapter) list.getAdapter()).setItems(Collections.singletonList(item));
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
    }
}
