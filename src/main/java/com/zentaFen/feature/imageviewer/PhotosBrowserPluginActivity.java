/*
 * Shows a swipeable full-screen gallery of the photos in a PhotosPluginInfo, either as a plain
 * viewer or as a preview where the user ticks photos to send. Callers build the Intent through the
 * static factories, which store the plugin info as JSON in default SharedPreferences rather than
 * in the Intent. In onCreate, loadArguments reads that JSON back, or parses a JSON array under
 * SP_KEY_PHOTO_LIST when EXTRA_IMAGE_VIEW is set. The inner pager adapter reads the shared
 * pluginInfo for page count, images and titles, and page changes update the counter, the
 * description panels and the checkbox. The selection goes back to the caller through setResult on
 * back or submit.
 */
package com.zentaFen.feature.imageviewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.zentaFen.R;
import com.zentaFen.common.base.LegacyBackPressCompat;
import com.zentaFen.model.PhotosPluginInfo;
import com.zentaFen.util.LogUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.zentaFen.view.PhotoViewPager;
import com.calneno.common.util.DisplayAnimUtils;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.ScreenUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.util.image.ImageUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.browser.ui.XSystemWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 【功能描述】：内嵌javascript调用本地摄影元素时调用的图片浏览Activity
 */

public class PhotosBrowserPluginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Intent extra keys read by loadArguments. EXTRA_IMAGE_VIEW selects the JSON-array source, and
     * EXTRA_IS_PREVIEW turns on selection mode.
     */
    public static final String EXTRA_IMAGE_VIEW = "zzc.extras.imageview";
    public static final String EXTRA_IS_PREVIEW = "zzc.extras.ispreview";
    public static final String EXTRA_PREVIEW_STRINGS = "zzc.extras.ispreview.strings";
    public static final String EXTRA_PHOTOS_PLUGIN_INFO = "zzc.extras.photosPluginInfo";
    public static final String EXTRA_HAS_CHOOSE_NUM = "zzc.extras.hasChooseNum";
    public static final String EXTRA_SEND_TEXT = "zzc.extras.sendtext";
    public static final String EXTRA_MAXIMUM = "zzc.extras.maximum";
    /**
     * Key in SPUtils storage for a JSON array holding the title, the photo objects and a 1-based
     * show index kept as a string.
     */
    public static final String SP_KEY_PHOTO_LIST = "com.zentaFen.activity.mbrowser.PhotosBrowserPluginActivity";
    public PhotoViewPager viewPager;
    /**
     * Shared by the activity and the adapter. It is null until loadArguments runs, and onCreate
     * dereferences it after that call.
     */
    public PhotosPluginInfo pluginInfo;
    public PhotosViewPagerAdapter pagerAdapter;
    /**
     * maxCount caps chosenCount (photos picked before this screen opened) plus the size of
     * selectedUrls. currentIndex follows the page selected in the pager.
     */
    public int currentIndex, maxCount = 9, chosenCount;
    /**
     * Set only by the assignment inside the else-if condition of loadArguments, so it stays false
     * in the EXTRA_IMAGE_VIEW branch.
     */
    public boolean previewMode;
    public TextView numText;
    public TextView descriptionText;
    public RelativeLayout previewLayout;
    public XSystemWebView webView;
    public ConstraintLayout webRoot;
    public LinearLayout webContainer;
    public LinearLayout maskTop;
    public LinearLayout maskBottom;
    public RelativeLayout previewBottom;
    public TextView previewButton;
    public TextView submitButton;
    public CheckBox checkBox;
    public ImageView backButton;
    /**
     * Kept so that a new save prompt can dismiss the old one and onDestroy can close an open one.
     */
    public AlertDialog saveDialog;

    /*选择的图片字符串集合*/
    public ArrayList<String> selectedUrls;

    /**
     * Optional label that replaces the default send text in updateSendButton.
     */
    public String sendText;

    /**
     * Returns an Intent with no extras of its own. The plugin info is serialised to JSON and
     * written to default SharedPreferences under EXTRA_PHOTOS_PLUGIN_INFO, where loadArguments
     * reads it back. apply() updates the in-memory preferences at once, so a later read in this
     * process sees the value.
     */
    public static Intent createIntent(Context packageContext, PhotosPluginInfo pluginInfo) {
        Intent intent = new Intent(packageContext, PhotosBrowserPluginActivity.class);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Utils.getContext());
        sharedPreferences
                .edit()
                .putString(EXTRA_PHOTOS_PLUGIN_INFO, GsonUtils.toJson(pluginInfo))
                .apply();
        return intent;
    }

    /**
     * Builds on createIntent and adds the preview data: the already selected URLs, the preview
     * flag, the cap and the number chosen beforehand. The keys match those loadArguments reads.
     */
    public static Intent createPreviewIntent(Context context, PhotosPluginInfo photosPluginInfo, ArrayList<String> selectedUrls,
                                             boolean isPreView, int maxCount, int chooseNum) {
        Intent intent = createIntent(context, photosPluginInfo);
        intent.putStringArrayListExtra(EXTRA_PREVIEW_STRINGS, selectedUrls);
        intent.putExtra(EXTRA_IS_PREVIEW, isPreView);
        intent.putExtra("zzc.extras.maximum", maxCount);
        intent.putExtra("zzc.extras.hasChooseNum", chooseNum);
        return intent;
    }

    public static Intent createPreviewIntentWithText(Context context, PhotosPluginInfo photosPluginInfo, ArrayList<String> selectedUrls,
                                                     boolean isPreView, int maxCount, int chooseNum, String sendText) {
        Intent intent = createPreviewIntent(context, photosPluginInfo, selectedUrls, isPreView, maxCount, chooseNum);
        // The custom send label is added only when non-empty, so null or "" leaves the default
        // label.
        if (!TextUtils.isEmpty(sendText)) {
            intent.putExtra("zzc.extras.sendtext", sendText);
        }
        return intent;
    }

    /**
     * 载入intent参数
     */
    private void loadArguments() {
        // Chooses one of three sources: the SPUtils JSON array for EXTRA_IMAGE_VIEW, the
        // preferences JSON plus preview extras when EXTRA_IS_PREVIEW is set, or the preferences
        // JSON alone. With no Intent, pluginInfo stays null.
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        if (intent.getBooleanExtra(EXTRA_IMAGE_VIEW, false)) {
            pluginInfo = new PhotosPluginInfo();
            // Index 0 holds the title, index 1 an array of objects with url and optional
            // description and descHTML, and index 2 the show index. When the stored string is
            // empty, pluginInfo stays a freshly constructed object.
            String photosGsonString = SPUtils.getString(SP_KEY_PHOTO_LIST, null);
            try {
                if (!TextUtils.isEmpty(photosGsonString)) {
                    JSONArray array = new JSONArray(photosGsonString);
                    String title = array.getString(0);
                    String showIndexStr = array.getString(2);
                    int showIndex = 0;
                    // The stored index is 1-based. For example, "3" becomes page 2 and "0" stays
                    // 0, while "-1" or "a" fails isDigitsOnly and falls back to 0.
                    if (!TextUtils.isEmpty(showIndexStr) && TextUtils.isDigitsOnly(showIndexStr)) {
                        showIndex = Integer.parseInt(showIndexStr);
                        if (showIndex > 0) {
                            showIndex--;
                        }
                    }
                    JSONArray photosArray = array.getJSONArray(1);
                    List<PhotosPluginInfo.PhotosEntity> photos = new ArrayList<>();
                    for (int i = 0; i < photosArray.length(); i++) {
                        PhotosPluginInfo.PhotosEntity entity = new PhotosPluginInfo.PhotosEntity();
                        JSONObject object = photosArray.getJSONObject(i);
                        // getString throws JSONException when url is missing. That ends the loop
                        // before the setters below, so none of the photos parsed so far are kept.
                        entity.setUrl(object.getString("url"));
                        if (object.has("description")) {
                            entity.setDescription(object.getString("description"));
                        }
                        if (object.has("descHTML")) {
                            entity.setDescHTML(object.getString("descHTML"));
                        }
                        photos.add(entity);
                    }
                    pluginInfo.setTitle(title);
                    pluginInfo.setPhotos(photos);
                    pluginInfo.setShowIndex(showIndex);
                }
            } catch (JSONException e) {
                // Parse errors are only printed, and pluginInfo is left without a title, photos or
                // show index.
                e.printStackTrace();
            }
        } else if (previewMode = intent.getBooleanExtra(EXTRA_IS_PREVIEW, false)) {
            // The assignment in the condition above stores the preview flag. The selected list
            // comes from the Intent extras, and toggleSelection edits it in place.
            selectedUrls = getIntent().getStringArrayListExtra(EXTRA_PREVIEW_STRINGS);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Utils.getContext());
            String string = sp.getString(EXTRA_PHOTOS_PLUGIN_INFO, null);
            pluginInfo = GsonUtils.fromJson(string, PhotosPluginInfo.class);
            // maxCount keeps its default of 9 when the extra is absent. chosenCount defaults to 0.
            maxCount = getIntent().getIntExtra("zzc.extras.maximum", maxCount);
            chosenCount = getIntent().getIntExtra("zzc.extras.hasChooseNum", 0);
            sendText = getIntent().getStringExtra("zzc.extras.sendtext");
        } else {
            // In plain viewer mode only the plugin info is read. selectedUrls stays null, which
            // turns off syncCheckBox, toggleSelection and the selection result on back.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Utils.getContext());
            String string = sp.getString(EXTRA_PHOTOS_PLUGIN_INFO, null);
            pluginInfo = GsonUtils.fromJson(string, PhotosPluginInfo.class);
        }
    }

    /**
     * Touch handler for the description web view. Lifting the finger hides both masks that the
     * scroll listener showed. Returning false lets the web view still process the touch, so
     * scrolling keeps working.
     */
    private boolean onImageTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            maskTop.setVisibility(View.GONE);
            maskBottom.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * 同步复选框
     *
     * @param position
     */
    public final void syncCheckBox(int position) {
        // Acts only when a selection list exists, that is, in preview mode. The checkbox shows
        // whether this page's URL is already chosen, matched by string, so photos sharing a URL
        // share one checked state.
        if (selectedUrls != null) {
            String url = pluginInfo.getPhotos().get(position).getUrl();
            checkBox.setChecked(selectedUrls.contains(url));
            updateSendButton();
        }
    }

    /**
     * 点击选择
     *
     * @param position
     */
    public final void toggleSelection(int position) {
        if (selectedUrls != null) {
            String url = pluginInfo.getPhotos().get(position).getUrl();
            if (selectedUrls.contains(url)) { // 已经选中 则 取消选中
                checkBox.setChecked(false);
                selectedUrls.remove(url);
            } else { // 未选中，执行选中操作
                // Example: with maxCount 9, chosenCount 7 and two selected, 2 + 7 = 9 is not below
                // 9. The pick is refused, and the toast shows 9 - 7 = 2 as the allowed number.
                if ((selectedUrls.size() + chosenCount) < maxCount) {  // 校验数量
                    checkBox.setChecked(true);
                    selectedUrls.add(url);
                } else {
                    // The click has already toggled the box, so it is forced back to unchecked.
                    checkBox.setChecked(false);
                    ToastUtils.showShort(getString(R.string.common_select_up_image, String.valueOf(maxCount - chosenCount)));
                }
            }
            updateSendButton();
        }
    }

    /**
     * 是否保存图片弹框
     */
    public final void showSaveDialog(final ImageView imageView) {
        // Any earlier dialog is closed first so that only one prompt shows. Errors while building
        // or showing it are logged rather than thrown.
        try {
            if (saveDialog != null && saveDialog.isShowing()) {
                saveDialog.dismiss();
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("是否保存相片到相册？");
            builder.setTitle("保存提示");
            builder.setCancelable(true);
            builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Saves whatever the ImageView currently displays, through ImageUtils with the
                    // application context.
                    ImageUtils.saveImageViewToGallery(Utils.getContext(), imageView);
                }
            });

            builder.setNegativeButton("取消", null);
            saveDialog = builder.create();
            saveDialog.show();
        } catch (Exception e) {
            LogUtils.errorWithThrowable("save image error", e);
        }
    }

    /**
     * 更新发送按钮数量
     */
    public final void updateSendButton() {
        String btnSendTitle;
        // Uses the custom label when one was passed, otherwise the default send string.
        if (TextUtils.isEmpty(sendText)) {
            btnSendTitle = getString(R.string.common_send);
        } else {
            btnSendTitle = sendText;
        }

        // selectedUrls must be non-null here, and both callers check that first. Example: with no
        // custom text, 3 chosen, maxCount 9 and chosenCount 2, the send label is followed by
        // "(3/7)", where 7 is the room left for this screen.
        if (selectedUrls.size() > 0) {
            // 有选中项目需要发送，按钮可选
            submitButton.setEnabled(true);
            btnSendTitle += "(" + selectedUrls.size() + "/" + (maxCount - chosenCount) + ")";
            submitButton.setText(btnSendTitle);
        } else {
            // 没有选中需要发送的项
            submitButton.setText(btnSendTitle);
        }
    }

    private void applyInsets() {
        // Base sizes are read once, before any listener runs. The inset callbacks add the bar size
        // to these saved values, so repeated inset dispatches do not keep growing the views.
        int previewLayoutBaseHeight = SystemBarInsetsUtils.getLayoutHeight(previewLayout, getResources().getDimensionPixelSize(R.dimen.app_topbar_height));
        SystemBarInsetsUtils.applyHeightInsetsWithTranslation(previewLayout, previewLayoutBaseHeight);
        SystemBarInsetsUtils.applyTopPaddingInsets(numText, numText == null ? 0 : numText.getPaddingTop());

        int previewBottomBaseHeight = SystemBarInsetsUtils.getLayoutHeight(previewBottom, getResources().getDimensionPixelSize(R.dimen.app_topbar_height));
        int previewBottomPaddingBottom = previewBottom == null ? 0 : previewBottom.getPaddingBottom();
        // The bottom bar grows by the navigation bar height and pads its content by the same
        // amount, so its buttons stay above that bar.
        SystemBarInsetsUtils.setNavigationBarInsetsListener(previewBottom, (view, bar, insets) -> {
            SystemBarInsetsUtils.setHeight(view, previewBottomBaseHeight + bar);
            SystemBarInsetsUtils.setPaddingBottom(view, previewBottomPaddingBottom + bar);
        });

        // The web description area is pushed up by the navigation bar height, starting from its
        // original bottom margin.
        int webRootBaseMarginBottom = SystemBarInsetsUtils.getBottomMargin(webRoot, 0);
        SystemBarInsetsUtils.setNavigationBarInsetsListener(webRoot, (view, bar, insets) ->
                SystemBarInsetsUtils.setBottomMargin(view, webRootBaseMarginBottom + bar));
    }

    /**
     * 重写返回事件
     */
    @Override
    public void onBackPressed() {
        // The selection is handed back with result code RESULT_IMG_CHANGED under "backImg" only when something
        // is selected. Otherwise the result stays at its default.
        if (selectedUrls != null && selectedUrls.size() > 0) {
            Intent returnResult = new Intent();
            returnResult.putStringArrayListExtra("backImg", selectedUrls);
            setResult(ChoosePhotoActivity.RESULT_IMG_CHANGED, returnResult);
        }
        super.onBackPressed();
        // The exit transition is requested after the default back handling has started finishing
        // the activity.
        DisplayAnimUtils.applyExitTransition(PhotosBrowserPluginActivity.this);
    }

    /**
     * 设置点击事件按钮
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.isCheck) {
            toggleSelection(currentIndex);
        } else if (id == R.id.submit_btn) {
            // Submit returns the selection as a String array under "param_data" with RESULT_OK.
            // When nothing is chosen, it returns only the current page's URL.
            String[] file;
            if (selectedUrls != null && selectedUrls.size() > 0) {
                file = selectedUrls.toArray(new String[selectedUrls.size()]);
            } else {
                file = new String[]{pluginInfo.getPhotos().get(currentIndex).getUrl()};
            }
            Intent data = new Intent();
            data.putExtra("param_data", file);
            setResult(Activity.RESULT_OK, data);
            finish();
        } else if (id == R.id.back) {
            // Back goes through onBackPressed, so the selection result is set the same way as with
            // the system back action.
            onBackPressed();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LegacyBackPressCompat.installBackCallback(this);
        SystemBarInsetsUtils.makeWindowEdgeToEdge(this);
        setContentView(R.layout.activity_photos_browser_plugin);

        StatusBarUtils.setStatusBarColor(this, Color.BLACK, 0);
        viewPager = (PhotoViewPager) findViewById(R.id.pbrowser_vp);
        numText = (TextView) findViewById(R.id.num);
        descriptionText = (TextView) findViewById(R.id.description);
        previewLayout = (RelativeLayout) findViewById(R.id.preview_layout);
        webRoot = (ConstraintLayout) findViewById(R.id.root_web);
        webContainer = (LinearLayout) findViewById(R.id.ll_web);
        maskTop = (LinearLayout) findViewById(R.id.maskWeb1);
        maskBottom = (LinearLayout) findViewById(R.id.maskWeb2);

        // The web view is created in code and placed in webContainer, replacing anything the
        // layout put there. It fills the container and has zoom and scroll bars turned off.
        webView = new XSystemWebView(this);
        webView.setBackgroundColor(Color.TRANSPARENT);

        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);  // 隐藏原生的缩放控件for 3.0 later
        webSettings.setSupportZoom(false);   // 支持缩放，false将不能缩放
        webSettings.setDisplayZoomControls(false);  //隐藏原生的缩放控件

        webView.setHorizontalScrollBarEnabled(false);   // 不显示横滚动条
        webView.setVerticalScrollBarEnabled(false); // 不显示竖滚动条

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);

        webView.setOnTouchListener(this::onImageTouch);
        webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Any vertical scroll to a non-zero offset shows the top and bottom masks, and
                // onImageTouch hides them again on release.
                if (scrollY != oldScrollY && scrollY != 0) {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);
                }
            }
        });
        webContainer.removeAllViews();
        webContainer.addView(webView);

        previewBottom = (RelativeLayout) findViewById(R.id.preview_bottom);
        submitButton = (TextView) findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(this);

        checkBox = (CheckBox) findViewById(R.id.isCheck);
        checkBox.setOnClickListener(this);

        previewButton = (TextView) findViewById(R.id.preview);
        previewButton.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        // Inset handling depends only on views, so it can be set up before the arguments load.
        applyInsets();

        // Must run before the adapter is created, because getCount and every page read pluginInfo.
        loadArguments();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // For example, position 0 of 5 pages shows "1/5".
                String s = position + 1 + "/" + pagerAdapter.getCount();
                numText.setText(s);

                // A plain description wins over descHTML. For a page with neither, both panels
                // stay as the previous page left them.
                if (pluginInfo != null && pluginInfo.getPhotos() != null && pluginInfo.getPhotos().get(position) != null) {
                    if (!TextUtils.isEmpty(pluginInfo.getPhotos().get(position).getDescription())) {
                        webRoot.setVisibility(View.GONE);
                        previewBottom.setVisibility(View.VISIBLE);
                        descriptionText.setText(pagerAdapter.getPageTitle(position));
                    } else if (!TextUtils.isEmpty(pluginInfo.getPhotos().get(position).getDescHTML())) {
                        previewBottom.setVisibility(View.GONE);
                        webRoot.setVisibility(View.VISIBLE);
                        String desc = pluginInfo.getPhotos().get(position).getDescHTML();
                        webView.loadDataWithBaseURL(null, desc, "text/html", "utf-8", null);
                    }
                }
                // currentIndex is the page that the checkbox and submit handlers act on.
                currentIndex = position;
                syncCheckBox(position);
            }
        });
        pagerAdapter = new PhotosViewPagerAdapter(PhotosBrowserPluginActivity.this);
        viewPager.setAdapter(pagerAdapter);
        int size = pagerAdapter.getCount();
        // The counter is written here only for more than one photo. With one photo, numText keeps
        // its layout text.
        if (size > 1) {
            String showNum = "1/" + size;
            numText.setText(showNum);
        }
        // pluginInfo must be non-null here. The show index is already 0-based.
        currentIndex = pluginInfo.getShowIndex();
        // Page 0's title is shown first. If the show index differs, setCurrentItem fires
        // onPageSelected, which replaces it.
        descriptionText.setText(pagerAdapter.getPageTitle(0));
        viewPager.setCurrentItem(currentIndex);
        // Keeps two pages on each side of the current one alive, so up to five pages hold loaded
        // images.
        viewPager.setOffscreenPageLimit(2);

        // Restores the checkbox and the send label when the caller passed a non-empty selection.
        if (selectedUrls != null && selectedUrls.size() > 0) {
            syncCheckBox(currentIndex);
            updateSendButton();
        }

        // Preview mode shows the top bar and submit button and hides the counter and description.
        // Viewer mode does the reverse.
        if (previewMode) { // 预览模式
            previewLayout.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            descriptionText.setVisibility(View.GONE);
            numText.setVisibility(View.GONE);
        } else {
            previewLayout.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            numText.setVisibility(View.VISIBLE);
            descriptionText.setVisibility(View.VISIBLE);
        }

        // This configures the description panels for the page shown first, since onPageSelected
        // is not called when that is page 0.
        int shown = viewPager.getCurrentItem();
        // With no photo list, or a null entry at the shown index, the panels are left as laid out.
        if (pluginInfo.getPhotos() == null || pluginInfo.getPhotos().get(shown) == null) {
            return;
        }

        if (!TextUtils.isEmpty(pluginInfo.getPhotos().get(shown).getDescription())) {
            webRoot.setVisibility(View.GONE);
            previewBottom.setVisibility(View.VISIBLE);
            descriptionText.setText(pagerAdapter.getPageTitle(shown));
        } else if (!TextUtils.isEmpty(pluginInfo.getPhotos().get(shown).getDescHTML())) {
            previewBottom.setVisibility(View.GONE);
            webRoot.setVisibility(View.VISIBLE);
            String desc = pluginInfo.getPhotos().get(shown).getDescHTML();
            webView.loadDataWithBaseURL(null, desc, "text/html", "utf-8", null);
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the activity.
        if (saveDialog != null && saveDialog.isShowing()) {
            saveDialog.dismiss();
            saveDialog = null;
        }
        // The web view is stopped, its clients are cleared, and it is detached from its parent
        // before destroy, then the reference is dropped.
        if (webView != null) {
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webContainer.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Builds one page per photo from the activity's pluginInfo. Each page's root view also serves
     * as the pager's key object.
     */
    public class PhotosViewPagerAdapter extends PagerAdapter {

        public final Context context;

        public PhotosViewPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // A missing plugin info or photo list gives an empty pager.
            if (pluginInfo == null) {
                return 0;
            }
            if (pluginInfo.getPhotos() == null) {
                return 0;
            }
            return pluginInfo.getPhotos().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Works because instantiateItem returns the page view itself as the key.
            return (view == o);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and added to the container at the end. That same view is
            // returned as the page key.
            View layout = LayoutInflater.from(context).inflate(R.layout.photos_browser_item, null);

            final PhotoView photoView = (PhotoView) layout.findViewById(R.id.photoView);
            // Lets the user zoom up to ten times the base scale.
            photoView.setMaximumScale(10);
            final ProgressBar bar = (ProgressBar) layout.findViewById(R.id.loading);

            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    // In preview mode a tap toggles the top and bottom bars, and INVISIBLE keeps
                    // their space. In viewer mode a tap closes the screen with the exit animation.
                    if (previewMode) {
                        if (previewLayout.getVisibility() == View.VISIBLE) {
                            previewLayout.setVisibility(View.INVISIBLE);
                        } else {
                            previewLayout.setVisibility(View.VISIBLE);
                        }
                        if (previewBottom.getVisibility() == View.VISIBLE) {
                            previewBottom.setVisibility(View.INVISIBLE);
                        } else {
                            previewBottom.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ((Activity) context).finish();
                        DisplayAnimUtils.applyExitTransition((Activity) context);
                    }
                }
            });

            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press offers saving only in viewer mode. Returning false leaves the
                    // event unconsumed.
                    if (!previewMode) {
                        showSaveDialog(photoView);
                    }
                    return false;
                }
            });

            String url = pluginInfo.getPhotos().get(position).getUrl();
            //先判断是否是base64
            int dataImgIndex = url.indexOf("data:image/jpg;base64,");
            if (dataImgIndex != -1) {
                //Glide加载base64需要用到这个编码方式
                byte[] ba = Base64.decode(url.substring(dataImgIndex + "data:image/jpg;base64,".length()).getBytes(), Base64.DEFAULT);
                // Both callbacks hide the spinner and return false, so Glide still sets the result
                // or error drawable on the PhotoView.
                Glide.with(context).load(ba).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                        bar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        bar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(photoView);
            } else if (url.startsWith("http")) {
                Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        bar.setVisibility(View.GONE);
                        int imgWidth = resource.getWidth();  // 图片宽度
                        int imgHeight = resource.getHeight();  // 图片高度

                        DisplayMetrics dm = ScreenUtils.getDisplayMetrics();
                        int screenWidth = dm.widthPixels;   // 屏幕宽度
                        int screenHeight = dm.heightPixels; // 屏幕高度

                        // Example: on a 1080x1920 screen, a 1080x4000 image exceeds the height. It
                        // is written at JPEG quality 100 to longImage.jpg in the app's files
                        // directory and shown from that file. An 800x600 image is set directly.
                        // All oversized pages use this one file name.
                        if (imgWidth > screenWidth || imgHeight > screenHeight) {  // 长、宽图的处理
                            File path = new File(PhotosViewPagerAdapter.this.context.getFilesDir(), "/longImage.jpg");

                            if (!path.exists()) {
                                try {
                                    path.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            FileOutputStream os = null;
                            try {
                                // FileOutputStream replaces earlier contents of the file. The
                                // finally block closes the stream whether or not compress and
                                // setImageURI succeed.
                                os = new FileOutputStream(path);
                                resource.compress(Bitmap.CompressFormat.JPEG, 100, os);
                                photoView.setImageURI(Uri.fromFile(path));
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } finally {
                                if (os != null) {
                                    try {
                                        os.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            photoView.setImageBitmap(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // On failure only the spinner is hidden, and the page keeps whatever the
                        // PhotoView showed before.
                        bar.setVisibility(View.GONE);
                    }
                });
            } else {
                Glide.with(context).load(url).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                        bar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        bar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(photoView);
            }

            // The page must be added to the container before it is returned, as PagerAdapter
            // requires.
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns the plain description, which may be null. With no photo list, it returns an
            // empty string.
            List<PhotosPluginInfo.PhotosEntity> photos = pluginInfo.getPhotos();
            if (photos == null) {
                return "";
            }
            return photos.get(position).getDescription();
        }
    }
}
