package com.calneno.common.widget.recyclerview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calneno.common.widget.recyclerview.support.LoadMore;
import com.calneno.common.widget.recyclerview.support.LoadMoreBean;
import com.calneno.common.widget.recyclerview.support.LoadMoreHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TalentSupportAdapterTest {

    /** A row of two kinds, told apart by its item type. */
    public static class Row implements TalentItemType {
        public final String text;
        public final int type;

        public Row(String text, int type) {
            this.text = text;
            this.type = type;
        }

        @Override
        public int getItemType() {
            return type;
        }
    }

    @HolderRes(android.R.layout.simple_list_item_1)
    public static class PlainHolder extends TalentHolder<Row> {
        public TextView textView;

        public PlainHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initViews() {
            textView = findView(android.R.id.text1);
        }

        @Override
        public void bindData() {
            textView.setText("plain " + data.text);
        }
    }

    @HolderRes(android.R.layout.simple_list_item_1)
    public static class TitleHolder extends TalentHolder<Row> {
        public TitleHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData() {
            ((TextView) findView(android.R.id.text1)).setText("title " + data.text);
        }
    }

    public RecyclerView recyclerView;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        FrameLayout root = new FrameLayout(activity);
        root.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(root);
    }

    public void layout() {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 2000);
    }

    public String textAt(int position) {
        View view = recyclerView.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) view).getText().toString();
    }

    @Test
    public void eachItemIsShownByTheHolderRegisteredForItsClassAndType() {
        TalentSupportAdapter adapter = new TalentSupportAdapter();
        adapter.register(PlainHolder.class);
        adapter.registerHolderWithType(TitleHolder.class, 1);
        adapter.register(LoadMoreHolder.class);
        recyclerView.setAdapter(adapter);

        LoadMoreBean footer = new LoadMoreBean();
        footer.setStatus(LoadMoreBean.STATUS_END);
        List<Object> items = new ArrayList<>(Arrays.asList(new Row("a", 0), new Row("b", 1), 42, footer));
        adapter.setData(items);
        layout();

        assertEquals(4, adapter.getItemCount());
        assertEquals("plain a", textAt(0));
        assertEquals("title b", textAt(1));
        // an item no holder takes is an empty space
        View unknown = recyclerView.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(0, unknown.getHeight());
        assertEquals(LoadMoreBean.TEXT_STATUS_END, textAt(3));
    }

    @Test
    public void aClickReportsTheHolderItsDataAndPosition() {
        TalentSupportAdapter adapter = new TalentSupportAdapter();
        adapter.register(PlainHolder.class);
        List<TalentHolderInfo> clicks = new ArrayList<>();
        adapter.setOnItemClickListener((view, info) -> clicks.add(info));
        recyclerView.setAdapter(adapter);
        Row second = new Row("second", 0);
        adapter.setData(Arrays.asList(new Row("first", 0), second));
        layout();

        recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals(1, clicks.size());
        TalentHolderInfo info = clicks.get(0);
        assertSame(PlainHolder.class, info.holderClass);
        assertSame(second, info.data);
        assertEquals(1, info.position);
        assertTrue(info.holder instanceof PlainHolder);
    }

    @Test
    public void itemsAreInsertedAndRemovedInPlace() {
        TalentSupportAdapter adapter = new TalentSupportAdapter();
        adapter.setData(Arrays.asList("a", "b", "c"));

        adapter.insertItems(Arrays.asList("x", "y"), 1, true);
        assertEquals(Arrays.asList("a", "x", "y", "b", "c"), adapter.getData());

        adapter.removeItems(3, 10, true);
        assertEquals(Arrays.asList("a", "x", "y"), adapter.getData());

        adapter.appendData(Arrays.asList("z"));
        adapter.removeItem(0);
        assertEquals(Arrays.asList("x", "y", "z"), adapter.getData());
    }

    @Test
    public void theNextPageIsAskedForOnceWhileOneIsLoading() {
        TalentSupportAdapter adapter = new TalentSupportAdapter();
        adapter.setData(Arrays.asList("a", "b"));
        AtomicInteger asked = new AtomicInteger();
        adapter.getLoadMoreHelper().attach(recyclerView, new LoadMore() {
            @Override
            public void loadNext() {
                asked.incrementAndGet();
            }

            @Override
            public boolean hasNext() {
                return true;
            }

            @Override
            public int getLoadMode() {
                return LoadMore.TYPE_SCROLL;
            }
        });

        adapter.getLoadMoreHelper().loadNext();
        adapter.getLoadMoreHelper().loadNext();
        assertEquals(1, asked.get());

        // once the page is in, the one after it is asked for
        adapter.appendData(Arrays.asList("c", "d"));
        adapter.getLoadMoreHelper().loadNext();
        assertEquals(2, asked.get());
    }
}
