/*
 * Runs the native home search screen: a text field whose input drives suggestion lookups, a main
 * list of default sections, and a second list of suggestions shown in its place while text is
 * entered. Each text change calls HomeSearchModel.searchAssociate. The model's two LiveData
 * streams come back through showSearchResults (default sections) and showAssociateList
 * (suggestions), and both of these hide the loading view. The IME search action hands a keyword to
 * SearchUrlUtils.openSearchUrl. Loading and error views are ViewStubs inflated the first time they
 * are shown, and the page is registered with EventBus from onCreate to onDestroy.
 */
package com.zentaFen.feature.homenative.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SubScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.common.base.BaseAppActivity;
import com.zentaFen.feature.homenative.search.bean.SearchHistoryListBean;
import com.zentaFen.feature.homenative.search.bean.UrlBean;
import com.zentaFen.feature.homenative.search.event.SearchChangeEvent;
import com.zentaFen.feature.homenative.search.holder.SearchAssociateHolder;
import com.zentaFen.feature.homenative.search.holder.SearchAssociateMoreHolder;
import com.zentaFen.feature.homenative.search.holder.SearchHistoryHolder;
import com.zentaFen.feature.homenative.search.holder.SearchHotHolder;
import com.zentaFen.feature.homenative.search.holder.SearchRecommendHolder;
import com.zentaFen.feature.homenative.search.util.SearchUrlUtils;
import com.zentaFen.feature.link.LinkActivity;
import com.zentaFen.network.NetErrorPage;
import com.zentaFen.tool.analytics.PageAnalytics;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.zentaFen.view.XTextWatcher;
import com.calneno.common.util.KeyboardUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.support.HolderMessage;
import com.calneno.common.widget.recyclerview.support.Subscriber;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@PageAnalytics
public class HomeSearchActivity extends BaseAppActivity implements SubScreenAutoTracker {
    /**
     * The same title string is reused by getTrackProperties, so the tracked page title and this
     * value always match.
     */
    @Override
    public CharSequence getPageTitle(Context context) {
        return "搜索页";
    }

    public AppCompatEditText searchEditText;
    public TextView cancelView;
    public RecyclerView searchRecyclerView;
    public RecyclerView searchGoRecyclerView;
    public View loadingLayout;
    public NetErrorPage errorPage;
    public Handler handler;
    public ImageView clearIcon;
    public HomeSearchModel viewModel;
    /**
     * Shown only as the hint; it becomes a query only through the empty-field fallback in the
     * editor action.
     */
    public String initialKeyword;
    /**
     * Passed to openSearchUrl only when the query was not typed.
     */
    public UrlBean urlData;
    public boolean searchChanged;
    /**
     * Set by every text change, including programmatic setText("") calls, and never reset to false
     * in this class.
     */
    public boolean typed;

    public TalentSupportAdapter searchAdapter;
    public TalentSupportAdapter searchGoAdapter;

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 for both animations makes the page close without a transition.
        overridePendingTransition(0, 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(SearchChangeEvent event) {
        // EventBus registration happens at the start of onCreate, before initViewModel, so events
        // that arrive before the model exists are ignored.
        if (viewModel == null) {
            return;
        }
        searchChanged = true;
    }

    @Override
    public void onAfterSetContentView() {
        super.onAfterSetContentView();
        View H5HeadBack = findViewById(R.id.head);
        SystemBarInsetsUtils.applyHeightInsets(H5HeadBack, SystemBarInsetsUtils.getLayoutHeight(H5HeadBack, 0));
        applyBottomInset(R.id.searchRv);
        applyBottomInset(R.id.searchGoRv);
    }

    /**
     * The view's current bottom padding is passed as the base value for the inset, or 0 when the
     * id is not found in the layout.
     */
    public final void applyBottomInset(int viewId) {
        View recyclerView = findViewById(viewId);
        SystemBarInsetsUtils.applyBottomPaddingInsets(
                recyclerView,
                recyclerView == null ? 0 : recyclerView.getPaddingBottom());
    }

    /**
     * Returning false leaves the touch unconsumed, so the suggestion list still scrolls and
     * handles clicks while the keyboard is dismissed.
     */
    public final boolean hideKeyboardOnTouch(View v, MotionEvent event) {
        KeyboardUtils.hideKeyboard(HomeSearchActivity.this);
        return false;
    }

    public static final String DEV_SEARCH_URL =
            "https://m-poi-dev.carrental.example/dralabex/webapp/global/search?ZZCAppArg=topBar_Remove,webviewStart_StatusBar,iconStyle_Black";
    public static final String SEARCH_URL =
            "https://m.carrental.example/dralabex/webapp/global/search?ZZCAppArg=topBar_Remove,webviewStart_StatusBar,iconStyle_Black";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Both extras are optional; without "keyword" no hint is set and the empty-field fallback
        // in the editor action never applies.
        if (getIntent().hasExtra("keyword")) {
            initialKeyword = getIntent().getStringExtra("keyword");
        }
        if (getIntent().hasExtra("data")) {
            urlData = (UrlBean) getIntent().getSerializableExtra("data");
        }
        setContentView(R.layout.activity_home_search);

        // The first LiveData delivery hides this again.
        showLoading(true);
        cancelView = findViewById(R.id.cancelTv);
        cancelView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        searchEditText = findViewById(R.id.searchEt);
        clearIcon = findViewById(R.id.clearIv);
        clearIcon.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Clearing the text also fires the text watcher, which performs the same list
                // swap, hides the icon and sets typed.
                searchEditText.setText("");
                searchGoRecyclerView.setVisibility(View.GONE);
                searchRecyclerView.setVisibility(View.VISIBLE);
            }
        });
        if (!TextUtils.isEmpty(initialKeyword)) {
            searchEditText.setHint(initialKeyword);
        }
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.requestFocus();

        // This list shows the default sections posted to the model's associateData.
        searchRecyclerView = findViewById(R.id.searchRv);
        searchRecyclerView.setItemAnimator(null);
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        searchRecyclerView.setLayoutManager(layoutManager);
        searchAdapter = new TalentSupportAdapter();
        searchAdapter.register(SearchHistoryHolder.class);
        searchAdapter.register(SearchRecommendHolder.class);
        searchAdapter.register(SearchHotHolder.class);
        searchRecyclerView.setAdapter(searchAdapter);
        // Only a holder message whose extra is a SearchHistoryListBean triggers the server-side
        // clear, and other messages are ignored. The rows already shown are not removed here.
        searchAdapter.getMessageManager().subscribe(new Subscriber() {
            @Override
            public void onMessage(HolderMessage message) {
                if (message == null || !(message.getExtra() instanceof SearchHistoryListBean)) {
                    return;
                }
                viewModel.clearSearchHistory();
            }
        });
        // Created on the main thread and used only for the delayed keyboard call; onDestroy clears
        // it and sets it to null.
        handler = new Handler();
        searchGoRecyclerView = findViewById(R.id.searchGoRv);
        searchGoRecyclerView.setItemAnimator(null);
        LinearLayoutManager goLayoutManager =
                new LinearLayoutManager(this);

        goLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        searchGoRecyclerView.setLayoutManager(goLayoutManager);
        searchGoAdapter = new TalentSupportAdapter();
        searchGoAdapter.register(SearchAssociateHolder.class);
        searchGoAdapter.register(SearchAssociateMoreHolder.class);
        searchGoRecyclerView.setAdapter(searchGoAdapter);

        // Runs after both adapters exist, because the observers write into them.
        initViewModel();
        setupInputListeners();

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any other action returns false, so the default editor handling still runs.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                String keyWord = searchEditText.getText().toString().trim();
                // A typed query is opened without urlData, and an empty field opens nothing.
                if (typed) {
                    if (!TextUtils.isEmpty(keyWord)) {
                        SearchUrlUtils.openSearchUrl(HomeSearchActivity.this, null, keyWord, false);
                    }
                } else {
                    // Example: the field is empty, initialKeyword is "X" and typed is false, so
                    // the trimmed hint "X" is searched with urlData.
                    if (TextUtils.isEmpty(keyWord) && !TextUtils.isEmpty(initialKeyword)) {
                        keyWord = searchEditText.getHint().toString().trim();
                    }
                    if (!TextUtils.isEmpty(keyWord)) {
                        SearchUrlUtils.openSearchUrl(HomeSearchActivity.this, urlData, keyWord, false);
                    }
                }
                // Returns true for the search action even when nothing was opened, so the action
                // is always consumed.
                return true;
            }
        });
        searchGoRecyclerView.setOnTouchListener((v, event) -> hideKeyboardOnTouch(v, event));

        // Close an older search page that sits just below a LinkActivity on the stack
        List<Activity> activities = ZZCApplication.getInstance().getActivityStack();
        int length = activities.size();
        // Example: with 5 entries, index 2 must be a HomeSearchActivity and index 3 a LinkActivity
        // for index 2 to be finished; with 3 or fewer entries nothing is checked.
        if (length > 3) {
            Activity activity = activities.get(length - 3);
            if (activity instanceof HomeSearchActivity) {
                Activity firstPageActivity = activities.get(length - 2);
                if (firstPageActivity instanceof LinkActivity) {
                    activity.finish();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (handler != null) {
            // Drops a pending keyboard runnable, and the null value makes onPageResume skip
            // posting a new one.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void initViewModel() {
        // The provider scopes the model to this activity. Adding it as an observer triggers its
        // onCreate, which loads the default sections.
        viewModel = ViewModelProviders.of(this).get(HomeSearchModel.class);
        getLifecycle().addObserver(viewModel);
        // The streams cross their names: associate LiveData carries the default sections from
        // loadHomeSearch into the main list, while home LiveData carries the keyword suggestions.
        viewModel.getAssociateLiveData().observe(this,
                this::showSearchResults);
        viewModel.getHomeLiveData().observe(this, this::showAssociateList);
    }

    private void onFocusChange(View v, boolean hasFocus) {
        // Losing focus empties the field, and through the watcher this brings the default list
        // back.
        if (!hasFocus) {
            searchEditText.setText("");
        }
    }

    private void showSearchResults(List data) {
        showLoading(false);
        // The model posts null when the default load fails, and an empty list is treated the same
        // way, so both show the error page.
        if (data == null || data.isEmpty()) {
            showErrorPage(true);
        } else {
            searchAdapter.setData(data);
            // If the error page was never inflated, this call returns early and the main list
            // keeps its current visibility.
            showErrorPage(false);
        }
    }

    private void showAssociateList(List data) {
        showLoading(false);
        // A null list leaves both lists unchanged, although loading has already been hidden.
        if (data == null) {
            return;
        }
        searchRecyclerView.setVisibility(View.GONE);
        searchGoAdapter.setData(data);
        clearIcon.setVisibility(View.VISIBLE);
        searchGoRecyclerView.setVisibility(View.VISIBLE);
    }

    private void setupInputListeners() {
        searchEditText.addTextChangedListener(new XTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                typed = true;
                String value = s.toString().trim();
                if (!TextUtils.isEmpty(value)) {
                    // The limit applies to the trimmed text: 61 characters show a toast and send
                    // no request, while 60 characters are sent.
                    if (value.length() <= 60) {
                        viewModel.searchAssociate(value);
                        // Loading stays visible until homeData delivers, and the model posts only
                        // for the latest keyword, so an older reply cannot hide it early.
                        showLoading(true);
                    } else {
                        ToastUtils.showLong("超过最大字数限制");
                    }
                } else {
                    searchRecyclerView.setVisibility(View.VISIBLE);
                    searchGoRecyclerView.setVisibility(View.GONE);
                }
                // Uses the untrimmed text: "   " sends no request but still shows the clear icon.
                clearIcon.setVisibility(s.toString().isEmpty() ? View.INVISIBLE : View.VISIBLE);
            }
        });

        searchEditText.setOnFocusChangeListener((v, hasFocus) -> onFocusChange(v, hasFocus));
    }

    private void showErrorPage(boolean visi) {
        // A ViewStub can be inflated only once, so the inflated view is cached. Hiding before the
        // first inflation does nothing.
        if (errorPage == null) {
            if (visi == false) {
                return;
            }
            ViewStub viewStub = findViewById(R.id.netErrorLayout);
            errorPage = (NetErrorPage) viewStub.inflate();
        }
        errorPage.setVisibility(visi ? View.VISIBLE : View.GONE);
        // The error page and the main list are never visible together.
        searchRecyclerView.setVisibility(visi ? View.GONE : View.VISIBLE);
    }

    private void showLoading(boolean visi) {
        if (loadingLayout == null) {
            if (visi == false) {
                return;
            }
            ViewStub viewStub = findViewById(R.id.loadingLayout);
            loadingLayout = viewStub.inflate();
        }
        loadingLayout.setVisibility(visi ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageResume(boolean isCodeByOther) {
        // The keyboard is shown 100 ms later through the handler. This is skipped when
        // isCodeByOther is true or after onDestroy has cleared the handler.
        if (isCodeByOther == false && handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(searchEditText);
                }
            }, 100);
        }

        // The flag set by onMainEvent is cleared here, and nothing else in this class reads it.
        if (isCodeByOther == false && searchChanged) {
            searchChanged = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboardForView(HomeSearchActivity.this, searchEditText);
        // Clearing the text fires the watcher, so on return the default list is visible and the
        // clear icon is hidden; typed also becomes true.
        searchEditText.setText("");
    }

    @Override
    public JSONObject getTrackProperties() {
        return SATracker.page().objModule("zzc_rental").url("carrental://native.example/search").title(getPageTitle(this).toString()).build();
    }
}
