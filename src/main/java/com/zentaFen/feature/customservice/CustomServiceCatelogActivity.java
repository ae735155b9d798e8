/*
 * Shows customer-service catalog entries for the type id passed in the launching intent, as a
 * single paged list. onCreate calls initView before loadQuestions, because initView creates the
 * view model, the adapter and every observer that the first load reports back to. The view model
 * drives the screen through four LiveData streams: the type name sets the title, items replace the
 * whole list, question pages are appended, and tab pages swap one range of rows. Paging runs
 * through the adapter's load-more helper, which asks the view model for the next batch only while
 * it reports more.
 */
package com.zentaFen.feature.customservice;

import android.os.Bundle;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.common.base.BaseAppActivity;
import com.zentaFen.feature.customservice.repository.local.SwitchTabPage;
import com.zentaFen.feature.customservice.support.holder.CSCatelogQAHolder;
import com.zentaFen.feature.customservice.support.holder.CSCatelogTagGroupHolder;
import com.zentaFen.feature.customservice.support.holder.CSSelfServiceHolder;
import com.zentaFen.feature.customservice.viewmodel.CSCatelogViewModel;
import com.zentaFen.util.AppUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.zentaFen.view.refresh.LoadMoreHolder;
import com.calneno.common.tool.net.listener.IProgressDialog;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.support.LoadMore;

import java.util.List;

public class CustomServiceCatelogActivity extends BaseAppActivity implements IProgressDialog {

    public TextView titleView;
    public RecyclerView recyclerView;

    /**
     * Set from the intent's "typeId" extra, which is null if absent; passed unchanged to
     * loadSecondPage.
     */
    public String typeId;
    public CSCatelogViewModel viewModel;


    public final void setTitleText(String text) {
        titleView.setText(text);
    }

    /**
     * Replaces the adapter's entire data, unlike the questions observer, which appends to what is
     * already there.
     */
    public final void showItems(List items) {
        TalentSupportAdapter adapter = (TalentSupportAdapter) recyclerView.getAdapter();
        adapter.setData(items);
    }


    /**
     * Swaps one range of rows for a new list; for example positionStart 3, removeItemCount 5 and
     * two new items drop rows 3–7 and put the new items at 3 and 4. A null page only refreshes the
     * list.
     */
    public final void applyPage(SwitchTabPage page) {
        TalentSupportAdapter adapter = (TalentSupportAdapter) recyclerView.getAdapter();
        // Lets the load-more helper ask for data again now that the page result has arrived.
        adapter.getLoadMoreHelper().requestLoad();
        if (page != null) {
            adapter.removeItems(page.positionStart, page.removeItemCount, false);
            if (page.list != null) {
                adapter.insertItems(page.list, page.positionStart, false);
            }
            // Both edits pass false, and this one full refresh then redraws the list.
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    public void initView() {
        typeId = getIntent().getStringExtra("typeId");
        titleView = findViewById(R.id.toolbar_title);
        titleView.setText("问题分类");
        setTitle("");
        viewModel = ViewModelProviders.of(this).get(CSCatelogViewModel.class);
        recyclerView = findViewById(R.id.listRv);
        // No item animations run, so the range swaps and full refreshes redraw at once.
        recyclerView.setItemAnimator(null);

        // The layout's padding is captured once, so every inset callback adds to the original
        // value and never stacks: with 16px padding and a 48px inset the result stays 64px however
        // often the callback fires, and a negative inset is clamped to 0.
        int pb = recyclerView.getPaddingBottom();
        SystemBarInsetsUtils.setNavigationBarInsetsListener(recyclerView, (v, bottomInset, insets) -> {
            SystemBarInsetsUtils.setPaddingBottom(v, pb + Math.max(0, bottomInset));
        });

        TalentSupportAdapter adapter = new TalentSupportAdapter();
        adapter.register(CSSelfServiceHolder.class);
        adapter.register(CSCatelogTagGroupHolder.class);
        adapter.register(CSCatelogQAHolder.class);
        adapter.register(LoadMoreHolder.class);
        // hasNext gates loadNext, so no further question requests are made once the view model
        // reports no more.
        adapter.getLoadMoreHelper().attach(recyclerView, new LoadMore() {
            @Override
            public int getLoadMode() {
                return 2;
            }

            @Override
            public void loadNext() {
                viewModel.loadMoreQuestions();
            }

            @Override
            public boolean hasNext() {
                return viewModel.isHasNext();
            }
        });
        // Lets the view model's requests show and hide the dialog through showProgress and
        // dismissProgress.
        viewModel.setProgressDialog(this);

        recyclerView.setAdapter(adapter);

        viewModel.getTypeName().observe(this, this::setTitleText);
        viewModel.getItems().observe(this, this::showItems);
        viewModel.getQuestions().observe(this, new Observer<List>() {
            @Override
            public void onChanged(List list) {
                // The page has come, or failed (null): load-more may ask again.
                adapter.getLoadMoreHelper().requestLoad();
                ((TalentSupportAdapter) recyclerView.getAdapter()).appendData(list);
            }
        });

        viewModel.getTabPage().observe(this, this::applyPage);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customservice_catelog);
        AppUtils.setupStatusBar(this);
        initView();
        loadQuestions();
    }

    @Override
    public void showProgress(String msg) {
        showProgressDialog(msg);
    }

    @Override
    public void dismissProgress() {
        hideProgressDialog();
    }

    public void loadQuestions() {
        viewModel.loadSecondPage(typeId);
    }

}
