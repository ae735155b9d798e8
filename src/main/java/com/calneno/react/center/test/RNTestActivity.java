/*
 * Builds and shows a debug screen that lists React Native bundles. onCreate sets up the up button,
 * the inset padding and dark status bar icons, then hands the rows from buildItems to
 * RNTestAdapter. buildItems turns the RNCenter configuration and the bundles found in assets into
 * a flat list of JSONObject rows. Each row's itemViewType picks its holder: 1 for spacers, 4 for
 * section titles, and bundle entries carry none, so they become bundle rows. While building, it
 * also checks whether the bundle names stored in RNDebugConfig still match a listed row, and
 * clears those that do not.
 */
package com.calneno.react.center.test;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calneno.react.center.R;
import com.calneno.react.center.RNCenter;
import com.calneno.react.center.RNUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RNTestActivity extends AppCompatActivity implements RNTestAdapter.OnItemClickListener {

	public RecyclerView recyclerView;

	/**
	 * Scales by the screen density and adds 0.5 before truncating, which rounds positive values to
	 * the nearest pixel; at density 2.625, 12dp gives 31.5 + 0.5 = 32px.
	 */
	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public final void setupWindowInsets() {
		// Fixed gap kept under the last row, e.g. 72px at density 3 (24 × 3 + 0.5, truncated).
		int paddingBottom = dpToPx(this, 24f);
		TypedValue typedValue = new TypedValue();
		// Height comes from the theme's actionBarSize attribute, with 44dp as the fallback; both
		// sizes are fixed here once and captured by the listener below.
		int actionbarSize = getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize,
		                                                typedValue,
		                                                true)
		                    ? TypedValue.complexToDimensionPixelSize(typedValue.data,
		                                                             getResources().getDisplayMetrics())
		                    : dpToPx(this, 44f);

		ViewCompat.setOnApplyWindowInsetsListener(recyclerView, (v, insets) -> {
			// 获取安全区域和键盘高度
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());

			// 统一设置底部Padding=固定间距+(安全区域||键盘高度)
			int bottom = Math.max(systemBars.bottom, ime.bottom) + paddingBottom;
			// Keeps the first row below both the action bar and the status bar; left and right
			// padding stay as they were.
			int top = actionbarSize + (systemBars.top > 0 ? systemBars.top : 0);
			v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), bottom);
			// Returned unconsumed, so child views still receive the insets.
			return insets;
		});

		// Asks for an insets pass now, so the padding is applied once the view is attached rather
		// than only on a later insets change.
		ViewCompat.requestApplyInsets(recyclerView);
	}

	/**
	 * Builds the ZZCRNCenter row from assets alone: if its entry file is not in assets, the object
	 * holds only bundleName and exists=false; otherwise it also gets the assets source, path and
	 * warning text.
	 */
	public final JSONObject createBundleInfo() throws Exception {
		JSONObject bundleObj = new JSONObject();
		String centerBundlePath = RNUtils.getBundleEntryPath("ZZCRNCenter");
		boolean existsInAssets = RNUtils.hasAssetBundle(getApplicationContext(),
		                                             centerBundlePath);
		bundleObj.put("bundleName", "ZZCRNCenter");
		bundleObj.put("exists", existsInAssets);
		if (existsInAssets) {
			bundleObj.put("from",
			              "assets");
			bundleObj.put("bundlePath",
			              centerBundlePath);
			bundleObj.put("warning",
			              "此bundle只预置在assets中，未在RNCenter接口中配置热更新！");
		}
		return bundleObj;
	}

	/**
	 * Returns rows in display order: a 12dp spacer, a section title (in debug mode followed by a
	 * type 0 'none' row), a spacer, each Android bundle from the configuration, then each assets
	 * bundle not in bundleMap, each followed by a divider, with the ZZCRNCenter row held back and
	 * placed last. On any exception the stack trace is printed and the rows built so far are
	 * returned, and the RNDebugConfig clean-up at the end may not run.
	 */
	public final ArrayList<JSONObject> buildItems() {
		ArrayList<JSONObject> items = new ArrayList<>();
		try {
			// 间隔
			Object itemView = new JSONObject();
			((JSONObject) itemView).put(RNTestConstants.KEY_ITEM_VIEW_TYPE,
			                            1);
			((JSONObject) itemView).put(RNTestConstants.KEY_DIVIDER_HEIGHT,
			                            dpToPx(this, 12f));
			items.add((JSONObject) itemView);

			if (RNCenter.getInstance().getDebuggable()) {
				// 可选Bundle Title
				itemView = new JSONObject();
				((JSONObject) itemView).put(RNTestConstants.KEY_ITEM_VIEW_TYPE,
				                            4);
				((JSONObject) itemView).put(RNTestConstants.KEY_TITLE,
				                            "选择Bundle");
				items.add((JSONObject) itemView);

				// 无Bundle
				itemView = new JSONObject();
				((JSONObject) itemView).put(RNTestConstants.KEY_ITEM_VIEW_TYPE,
				                            0);
				((JSONObject) itemView).put(RNTestConstants.KEY_TITLE,
				                            "无（默认）");
				items.add((JSONObject) itemView);
			} else {
				// 可选Bundle Title
				itemView = new JSONObject();
				((JSONObject) itemView).put(RNTestConstants.KEY_ITEM_VIEW_TYPE,
				                            4);
				((JSONObject) itemView).put(RNTestConstants.KEY_TITLE,
				                            "Bundle列表");
				((JSONObject) itemView).put(RNTestConstants.KEY_DESCRIPTION,
				                            "Bundle信息");
				items.add((JSONObject) itemView);
			}

			// 间隔
			itemView = new JSONObject();
			((JSONObject) itemView).put(RNTestConstants.KEY_ITEM_VIEW_TYPE,
			                            1);
			items.add((JSONObject) itemView);

			String codePushName = RNDebugConfig.getExpandedBundle();
			String optionName = RNDebugConfig.getSelectedBundle();
			// isCodePushExists tracks optionName (the selected bundle) and isOptionExists tracks
			// codePushName (the expanded bundle); each starts true when its stored name is empty,
			// as there is then nothing to clear, and otherwise turns true once a listed row has
			// that name.
			boolean isCodePushExists = TextUtils.isEmpty(optionName);
			boolean isOptionExists = TextUtils.isEmpty(codePushName);

			// 加载配置中的Bundle列表
			JSONObject configs = RNCenter.getInstance().getConfiguration();
			JSONObject preJSON = null;
			JSONObject bundleMap = null;
			if (configs != null && configs.length() > 0) {
				JSONArray bundles = configs.optJSONArray("bundles");
				if (bundles != null && bundles.length() > 0) {
					bundleMap = configs.optJSONObject("bundleMap");
					// Parsing a copy means the rows handed to the adapter are separate objects
					// from the configuration's own JSON.
					JSONArray bundlesTemp = new JSONArray(bundles.toString());
					for (int i = 0; i < bundlesTemp.length(); i++) {
						JSONObject bundle;
						if ((bundle = bundlesTemp.optJSONObject(i)) != null) {
							String os = bundle.optString("os");
							// Only entries whose os is android, ignoring case, are listed or
							// counted when matching the stored names.
							if ("android".equalsIgnoreCase(os)) {
								String bundleName = bundle.optString("bundleName");
								if (!isCodePushExists && TextUtils.equals(bundleName,
								                                          optionName)) {
									isCodePushExists = true;
								}
								if (!isOptionExists && TextUtils.equals(bundleName,
								                                        codePushName)) {
									isOptionExists = true;
								}

								// With several entries named ZZCRNCenter the last one wins, and an
								// assets bundle of that name below replaces it unless bundleMap
								// contains the name.
								if (TextUtils.equals("ZZCRNCenter",
								                     bundleName)) {
									preJSON = bundle;
								} else {
									items.add(bundle);
									JSONObject divider = new JSONObject();
									divider.put(RNTestConstants.KEY_ITEM_VIEW_TYPE,
									            1);
									items.add(divider);
								}
							}
						}
					}
				}
			}

			// 加载assets中剩余的Bundle
			ArrayList<String> assets =
					RNUtils.getAssetBundles(getApplicationContext());
			String bundleName;
			for (int i = 0; i < assets.size(); i++) {
				String bundlePath = assets.get(i);
				bundleName = RNUtils.getFileBaseName(bundlePath);
				// Assets bundles whose base name is a key of bundleMap are skipped; with no
				// bundleMap every assets bundle is listed.
				if (!(bundleMap != null && bundleMap.has(bundleName))) {
					if (!isCodePushExists && TextUtils.equals(bundleName,
					                                          optionName)) {
						isCodePushExists = true;
					}
					if (!isOptionExists && TextUtils.equals(bundleName,
					                                        codePushName)) {
						isOptionExists = true;
					}

					JSONObject bundleObj = new JSONObject();
					bundleObj.put("bundleName",
					              bundleName);
					bundleObj.put("exists",
					              true);
					bundleObj.put("from",
					              "assets");
					bundleObj.put("bundlePath",
					              bundlePath);
					bundleObj.put("warning",
					              "此bundle只预置在assets中，未在RNCenter接口中配置热更新！");

					if (TextUtils.equals("ZZCRNCenter",
					                     bundleName)) {
						preJSON = bundleObj;
					} else {
						items.add(bundleObj);
						JSONObject divider = new JSONObject();
						divider.put(RNTestConstants.KEY_ITEM_VIEW_TYPE,
						            1);
						items.add(divider);
					}
				}
			}

			// Only debug mode falls back to createBundleInfo, so otherwise ZZCRNCenter appears
			// only when configured or found in assets.
			if (RNCenter.getInstance().getDebuggable() && preJSON == null) {
				preJSON = createBundleInfo();
			}

			if (preJSON != null) {
				if (!isCodePushExists && TextUtils.equals("ZZCRNCenter",
				                                          optionName)) {
					isCodePushExists = true;
				}
				if (!isOptionExists && TextUtils.equals("ZZCRNCenter",
				                                        codePushName)) {
					isOptionExists = true;
				}

				items.add(preJSON);
				JSONObject divider = new JSONObject();
				divider.put(RNTestConstants.KEY_ITEM_VIEW_TYPE,
				            1);
				items.add(divider);
			}

			// A stored name that matched no listed row is cleared; e.g. a selected name 'foo' with
			// no 'foo' row is wiped here, so it is not left selected.
			if (!isCodePushExists) {
				RNDebugConfig.clearSelectedBundle();
			}
			if (!isOptionExists) {
				RNDebugConfig.clearExpandedBundle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_react_test);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

		setupWindowInsets();
		// 将状态栏图标切换为深色
		WindowInsetsControllerCompat windowInsetsControllerCompat = ViewCompat.getWindowInsetsController(getWindow().getDecorView());
		if (windowInsetsControllerCompat != null) {
			windowInsetsControllerCompat.setAppearanceLightStatusBars(true);
		}

		ArrayList<JSONObject> items;
		// The layout manager and adapter are attached only when rows were returned; an empty list
		// leaves the RecyclerView without an adapter.
		if ((items = buildItems()).size() > 0) {
			// 初始化控件
			recyclerView.setLayoutManager(new LinearLayoutManager(this));
			RNTestAdapter adapter = new RNTestAdapter();
			// Must be set before setAdapter, because each holder copies the listener when it is
			// created.
			adapter.setOnItemClickListener(this);
			adapter.setItems(items);
			recyclerView.setAdapter(adapter);
		}
	}

	@Override
	public void onItemClick(RecyclerView.ViewHolder holder,
	                        View view,
	                        JSONObject data,
	                        int position) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow enabled in onCreate arrives as android.R.id.home and acts like the back
		// button.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
