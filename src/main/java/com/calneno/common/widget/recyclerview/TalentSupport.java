/*
 * Wires load-more, null-item and publisher helpers onto a TalentSupportAdapter once, in the
 * constructor, by registering both holder types, wrapping the adapter in a LoadMoreSupport and
 * observing its data changes; the getters then return these same instances.
 */
package com.calneno.common.widget.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

import com.calneno.common.widget.recyclerview.support.LoadMoreBean;
import com.calneno.common.widget.recyclerview.support.LoadMoreHolder;
import com.calneno.common.widget.recyclerview.support.LoadMoreSupport;
import com.calneno.common.widget.recyclerview.support.NullHolder;
import com.calneno.common.widget.recyclerview.support.NullObject;
import com.calneno.common.widget.recyclerview.support.Publisher;

public class TalentSupport {
    private final LoadMoreSupport loadMoreSupport;
    private final NullObject nullObject = new NullObject();
    private final Publisher publisher;

    public TalentSupport(TalentSupportAdapter adapter) {
        //注册
        adapter.registerHolder(NullHolder.class);
        adapter.registerHolder(LoadMoreHolder.class);

        loadMoreSupport = new LoadMoreSupport(adapter);
        publisher = new Publisher();

        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Only onChanged is overridden, so a full refresh such as notifyDataSetChanged
                // resets load-more state, while item-range notifications leave it unchanged.
                loadMoreSupport.resetToLoadMore();
            }
        });
    }

    public LoadMoreSupport getLoadMoreSupport() {
        return loadMoreSupport;
    }

    public NullObject getNullObject() {
        return nullObject;
    }

    public Publisher getPublisher() {
        return publisher;
    }

    public LoadMoreBean getLoadMoreBean() {
        return loadMoreSupport.getLoadMoreBean();
    }

}
