/*
 * Search screen in which typed text goes, trimmed, to CSSearchViewModel, and each result list the
 * view model publishes switches the screen between a results list and an empty message. onCreate
 * runs initView before initData because clearResults reads the adapter that initView installs.
 * observeViewModel then subscribes, so each new result replaces the adapter's data. The cancel and
 * clear controls send their clicks to the activity itself, and onClick tells them apart by view
 * id.
 */
package com.zentaFen.feature.customservice;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.common.base.BaseAppActivity;
import com.zentaFen.feature.customservice.repository.bean.CSSearchItem;
import com.zentaFen.feature.customservice.support.holder.CSSearchItemHolder;
import com.zentaFen.feature.customservice.support.holder.CSSearchItemTitleHolder;
import com.zentaFen.feature.customservice.support.holder.CSSearchMoreHolder;
import com.zentaFen.feature.customservice.viewmodel.CSSearchViewModel;
import com.zentaFen.util.AppUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.widget.recyclerview.TalentAdapter;

import java.util.List;

/**
 * 搜索
 */
public class CustomServiceSearchActivity extends BaseAppActivity {
	public EditText searchEt;
	public RecyclerView resultList;

	public TextView cancelTv,defaultTipsTv,emptyTv;
	public ImageView clearIv;

	public CSSearchViewModel viewModel;

	public void observeViewModel(){
		viewModel = ViewModelProviders.of(this).get(CSSearchViewModel.class);
		viewModel.getResults().observe(this,result -> onResultsLoaded(result));
	}


	public void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void initData() {
		clearResults();
		observeViewModel();
	}


	/**
	 * A null list and an empty list both show the empty message; any other list replaces the rows
	 * shown.
	 */
	public final void onResultsLoaded(List result) {
		if (result == null || result.isEmpty()) {
			showEmptyState();
		} else {
			showResultList(result);
		}
	}

	/**
	 * The keyboard's search key sends the current trimmed text again and hides the keyboard.
	 * Returning true consumes that action, and any other action returns false so it is handled
	 * normally.
	 */
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			// 请求搜索结果
			search(searchEt.getText().toString().trim());
			hideKeyboard(v);
			return true;
		}
		return false;
	}

	/**
	 * Only forwards the keyword, so viewModel must already be assigned by observeViewModel before
	 * any search runs.
	 */
	public void search(String keyword) {
		viewModel.updateKeyword(keyword);
	}

	public void initView() {
		resultList = findViewById(R.id.listRv);

		emptyTv = (TextView) findViewById(R.id.searchEmptyTv);
		defaultTipsTv = (TextView) findViewById(R.id.deftipsTv);

		// A vertical list that is not reversed, so the first item sits at the top.
		resultList.setLayoutManager(new LinearLayoutManager(this,
				RecyclerView.VERTICAL, false));
		// Registers the three row holder classes that the adapter can render.
		TalentAdapter adapter = new TalentAdapter();
		adapter.register(CSSearchItemHolder.class);
		adapter.register(CSSearchItemTitleHolder.class);
		adapter.register(CSSearchMoreHolder.class);
		resultList.setAdapter(adapter);


		cancelTv = (TextView) findViewById(R.id.cancelTv);
		// The activity itself is the click listener, and the dispatch happens in onClick.
		cancelTv.setOnClickListener(this);
		clearIv = (ImageView) findViewById(R.id.clearIv);
		clearIv.setOnClickListener(this);
		searchEt = (EditText) findViewById(R.id.searchEt);
		// Listeners are bound only after searchEt is looked up, because bindListeners dereferences
		// it.
		bindListeners();
	}

	public void bindListeners() {
		searchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon hides while the field is empty; INVISIBLE keeps its layout space,
				// so the field does not shift.
				clearIv.setVisibility(s.toString().isEmpty() ? View.INVISIBLE : View.VISIBLE);

				// Every edit triggers a search, so "  ab " searches "ab", and clearing the field
				// searches an empty keyword.
				search(s.toString().trim());
			}
		});

		searchEt.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

	}

	/**
	 * Hides all three areas and empties the adapter's list in place when there is one. It then
	 * notifies the adapter so stale rows disappear.
	 */
	public void clearResults() {
		emptyTv.setVisibility(View.GONE);
		defaultTipsTv.setVisibility(View.GONE);
		resultList.setVisibility(View.GONE);
		List list = ((TalentAdapter)resultList.getAdapter()).getData();
		if(list != null){
			list.clear();
		}
		resultList.getAdapter().notifyDataSetChanged();
	}

	public void showEmptyState() {
		emptyTv.setVisibility(View.VISIBLE);
		defaultTipsTv.setVisibility(View.GONE);
		resultList.setVisibility(View.GONE);
	}

	public void showResultList(List<CSSearchItem> result) {
		emptyTv.setVisibility(View.GONE);
		defaultTipsTv.setVisibility(View.GONE);
		resultList.setVisibility(View.VISIBLE);
		((TalentAdapter)resultList.getAdapter()).setData(result);
	}

	@Override
	public void onAfterSetContentView() {
		super.onAfterSetContentView();

		// The top margin of each view is read and passed back separately, so the search field and
		// the cancel button are each adjusted from their own base margin.
		View searchLayout = findViewById(R.id.searchEt);
		View cancelLayout = findViewById(R.id.cancelTv);

		int searchAdjust = SystemBarInsetsUtils.getTopMargin(searchLayout, 0);
		SystemBarInsetsUtils.applyTopMarginInsets(searchLayout, searchAdjust);

		int cancelAdjust = SystemBarInsetsUtils.getTopMargin(cancelLayout, 0);
		SystemBarInsetsUtils.applyTopMarginInsets(cancelLayout, cancelAdjust);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		// Cancel hides the keyboard before going back so it does not stay open. Clear sets empty
		// text, which fires afterTextChanged and so hides the icon and runs an empty search.
		switch (view.getId()) {
			case R.id.cancelTv:
				hideKeyboard(view);
				CustomServiceSearchActivity.this.onBackPressed();
				break;
			case R.id.clearIv:
				searchEt.setText("");
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, since all of its findViewById lookups depend on
		// it.
		setContentView(R.layout.activity_customservice_search);
		AppUtils.setupStatusBar(this);
		initView();
		initData();
	}


}
