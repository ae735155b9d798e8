package com.zentaFen.feature.customservice;

import com.zentaFen.network.LocalApiServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calneno.common.util.Utils;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.sun.net.httpserver.HttpServer;
import com.zentaFen.feature.customservice.repository.bean.CSCatelogDetail;
import com.zentaFen.feature.customservice.repository.bean.CSCatelogQuestionPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The FAQ catalogue ("kf/faqCategory?typeId"): the page asks the API (a local server here) for
 * the category's second page and lists its label group and questions under the category's name.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomServiceCatelogActivityTest {

    private HttpServer server;
    private volatile String requested;

    @Before
    public void setUp() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        server = LocalApiServer.start(exchange -> {
            String body = "{\"code\":500}";
            if (exchange.getRequestURI().getPath().endsWith("/getSecondPage")) {
                requested = exchange.getRequestURI().getQuery();
                body = "{\"code\":0,\"data\":{\"typeId\":\"7\",\"typeName\":\"Refunds\",\"hasNext\":0,"
                        + "\"nextPage\":\"2\",\"label\":{\"title\":\"Topics\",\"selectedLabelId\":\"b\","
                        + "\"list\":[{\"id\":\"a\",\"labelText\":\"A\"},{\"id\":\"b\",\"labelText\":\"B\"}]},"
                        + "\"list\":[{\"id\":\"q1\",\"title\":\"How do I get a refund?\"}]}}";
            }
            LocalApiServer.reply(exchange, body);
        });
    }

    @After
    public void tearDown() {
        LocalApiServer.stop(server);
    }

    @Test
    public void categoryPageListsItsLabelsAndQuestions() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomServiceCatelogActivity.class)
                .putExtra("typeId", "7");
        CustomServiceCatelogActivity activity =
                Robolectric.buildActivity(CustomServiceCatelogActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && !"Refunds".contentEquals(activity.titleView.getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Refunds", activity.titleView.getText().toString());
        assertTrue(requested.contains("typeId=7"));

        List<?> items = ((TalentSupportAdapter) activity.recyclerView.getAdapter()).getData();
        CSCatelogDetail.LabelGroup labels = (CSCatelogDetail.LabelGroup) items.get(0);
        // The label the server selected is marked and remembered as the default tab.
        assertEquals(1, labels._defSelected);
        assertTrue(labels.list.get(1)._selected);
        CSCatelogQuestionPage.CSQuestion question = (CSCatelogQuestionPage.CSQuestion) items.get(1);
        assertEquals("How do I get a refund?", question.title);
        assertEquals("客服-Refunds", question.category);
    }
}
