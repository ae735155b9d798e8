package com.zentaFen.feature.homenative.search.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.search.bean.SearchHistoryImageBean;
import com.zentaFen.feature.homenative.search.bean.SearchHistoryItemBean;
import com.zentaFen.feature.homenative.search.bean.SearchHistoryListBean;
import com.zentaFen.feature.homenative.search.util.SearchUrlUtils;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;
import com.calneno.common.widget.recyclerview.support.HolderMessage;
import com.calneno.common.widget.recyclerview.support.Subscriber;

/**
 * The search history section: past searches in a grid, ending with a "clear" entry. A tap on the
 * clear entry publishes this section's bean, which the page takes as a request to clear history.
 */
@HolderRes(R.layout.item_search_history)
public class SearchHistoryHolder extends TalentSupportHolder<SearchHistoryListBean> {

    public TextView titleView;
    public RecyclerView recyclerView;
    public TalentSupportAdapter adapter;

    public SearchHistoryHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        titleView = findView(R.id.tvTitle);
        recyclerView = findView(R.id.rvHistory);
        recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
        adapter = new TalentSupportAdapter();
        adapter.registerHolder(ItemHolder.class);
        adapter.registerHolder(ClearHolder.class);
        adapter.getMessageManager().subscribe(new Subscriber() {
            @Override
            public void onMessage(HolderMessage message) {
                if (message.getHolderClass() == ClearHolder.class) {
                    publish(data);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void render() {
        titleView.setText(data.title);
        adapter.setData(data.list);
    }

    /**
     * One past search; a tap searches it again without adding it to the history a second time.
     */
    @HolderRes(R.layout.item_search_history_word)
    public static class ItemHolder extends TalentSupportHolder<SearchHistoryItemBean> {
        public TextView wordView;

        public ItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void injectViews() {
            wordView = findView(R.id.tvHot);
            itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    SearchUrlUtils.openSearchUrl(itemView.getContext(), data.url, data.content, true);
                }
            });
        }

        @Override
        public void render() {
            wordView.setText(data.content);
        }
    }

    /**
     * The trailing clear entry.
     */
    @HolderRes(R.layout.item_search_history_clear)
    public static class ClearHolder extends TalentSupportHolder<SearchHistoryImageBean> {

        public ClearHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void injectViews() {
            itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    publish(null);
                }
            });
        }

        @Override
        public void render() {
        }
    }
}
