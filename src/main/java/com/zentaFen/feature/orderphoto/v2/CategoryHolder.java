/*
 * Draws one category as a titled grid of two or three photo cells, each made of a background
 * image, a title image, two overlay layers and a photo-count text. Cell sizes are computed once
 * from the screen width and held in static fields; render then picks the two-cell or three-cell
 * arrangement by action count, resizes and shows or hides cells, writes the counts and sets
 * per-type title images from a language-specific table. A tap on a cell maps its view id back to
 * an action, records an analytics click and opens the upload screen with the order id from the
 * activity-scoped view model.
 */
package com.zentaFen.feature.orderphoto.v2;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.feature.orderphoto.model.Action;
import com.zentaFen.feature.orderphoto.model.Category;
import com.zentaFen.feature.orderphoto.v2.upload.OrderPhotoUploadActivityNew;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.DisplayAnimUtils;
import com.calneno.common.util.ScreenUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

/**
 * item_order_photo_main_category ItemHolder
 * <p>
 * 按动作数量显示双方格或三方格布局
 * </p>
 */
@HolderRes(R.layout.item_order_photo_main_category)
public class CategoryHolder extends TalentSupportHolder<Category> implements View.OnClickListener {

    public TextView titleView;
    // 大方格1（背景图 + 标题 + 白色层）
    public ImageView bigBg1, bigBg1Title;
    public View bigBg1White, bigBg1WhiteBlue;
    public TextView bigBg1WhiteTitle;
    // 大方格2（背景图 + 标题 + 白色层）
    public ImageView bigBg2, bigBg2Title;
    public View bigBg2White, bigBg2WhiteBlue;
    public TextView bigBg2WhiteTitle;
    // 小方格1（背景图 + 标题 + 白色层）
    public ImageView smallBg1, smallBg1Title;
    public View smallBg1White, smallBg1WhiteBlue;
    public TextView smallBg1WhiteTitle;
    // 小方格2（背景图 + 标题 + 白色层）
    public ImageView smallBg2, smallBg2Title;
    public View smallBg2White, smallBg2WhiteBlue;
    public TextView smallBg2WhiteTitle;

    /**
     * Shared with other holders in the same activity because it comes from an activity-scoped
     * ViewModelProvider.
     */
    public OrderPhotoViewModel viewModel;

    /**
     * Picked once in injectViews from the current language; bindPhotoCount appends the count and a
     * closing parenthesis to it.
     */
    public String titlePrefix;

    /**
     * Width-to-height ratios: each cell height is bigWidth divided by one of these, so a smaller
     * ratio gives a taller cell.
     */
    public static final float RATIO_BIG_SQUARE = 0.8168317F;
    public static final float RATIO_MEDIUM_TALL = 1.1538461F;
    public static final float RATIO_SMALL_TALL = 1.7368422F;

    /**
     * Both are in dp and converted in computeSizes: padding on each side plus one gap between the
     * two columns.
     */
    public static final int HORIZONTAL_PADDING_DP = 15;
    public static final int INNER_SPACING_DP = 15;

    /**
     * Pixel sizes shared by all instances; written only by computeSizes and valid once
     * sizesComputed is true.
     */
    public static int bigWidth;
    public static int bigHeight;
    public static int mediumHeight;
    public static int smallHeight;
    public static boolean sizesComputed = false;

    public CategoryHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        titleView = (TextView) findView(R.id.titleTv);

        // 大方格1
        bigBg1 = (ImageView) findView(R.id.big_bg_1);
        // Only the four background images take clicks; onClick tells them apart by view id.
        bigBg1.setOnClickListener(this);
        bigBg1Title = (ImageView) findView(R.id.big_bg_1_title);
        bigBg1White = findView(R.id.big_bg_1_white);
        bigBg1WhiteBlue = findView(R.id.big_bg_1_white_blue);
        bigBg1WhiteTitle = (TextView) findView(R.id.big_bg_1_white_title);

        // 大方格2
        bigBg2 = (ImageView) findView(R.id.big_bg_2);
        bigBg2.setOnClickListener(this);
        bigBg2Title = (ImageView) findView(R.id.big_bg_2_title);
        bigBg2White = findView(R.id.big_bg_2_white);
        bigBg2WhiteBlue = findView(R.id.big_bg_2_white_blue);
        bigBg2WhiteTitle = (TextView) findView(R.id.big_bg_2_white_title);

        // 小方格1
        smallBg1 = (ImageView) findView(R.id.small_bg_1);
        smallBg1.setOnClickListener(this);
        smallBg1Title = (ImageView) findView(R.id.small_bg_1_title);
        smallBg1White = findView(R.id.small_bg_1_white);
        smallBg1WhiteBlue = findView(R.id.small_bg_1_white_blue);
        smallBg1WhiteTitle = (TextView) findView(R.id.small_bg_1_white_title);

        // 小方格2
        smallBg2 = (ImageView) findView(R.id.small_bg_2);
        smallBg2.setOnClickListener(this);
        smallBg2Title = (ImageView) findView(R.id.small_bg_2_title);
        smallBg2White = findView(R.id.small_bg_2_white);
        smallBg2WhiteBlue = findView(R.id.small_bg_2_white_blue);
        smallBg2WhiteTitle = (TextView) findView(R.id.small_bg_2_white_title);

        titlePrefix = LanguageUtils.isSimplifiedChinese() ? "拍照上传 (" : "拍照上傳 (";
        // 获取 ViewModel
        if (viewModel == null) {
            FragmentActivity activity = ActivityUtils.getFragmentActivity(itemView.getContext());
            viewModel = new ViewModelProvider(activity).get(OrderPhotoViewModel.class);
        }

        // Render relies on these sizes, so the first holder created computes them here.
        computeSizes();
    }

    /**
     * Runs its body once per process; later calls return at the flag. Example: with a 1080 px wide
     * screen and dp2px(15) giving 45, available is 1080 - 90 - 45 = 945, bigWidth is 472,
     * bigHeight is 472 / 0.8168317 = 577, mediumHeight 409 and smallHeight 271 after truncation.
     */
    public static void computeSizes() {
        if (sizesComputed) {
            return;
        }
        int screenWidth = ScreenUtils.getDisplayMetrics().widthPixels;
        int available = screenWidth - SizeUtils.dp2px(HORIZONTAL_PADDING_DP) * 2 - SizeUtils.dp2px(INNER_SPACING_DP);
        // Integer division drops an odd pixel, and the casts below truncate rather than round.
        bigWidth = available / 2;
        bigHeight = (int) (bigWidth / RATIO_BIG_SQUARE);
        mediumHeight = (int) (bigWidth / RATIO_MEDIUM_TALL);
        smallHeight = (int) (bigWidth / RATIO_SMALL_TALL);
        sizesComputed = true;
    }

    @Override
    public void render() {
        titleView.setText(data.categoryName);
        // Counts other than 2 or 3 skip both branches, leaving sizes, images and visibility as the
        // recycled view last had them; title images are still applied.
        int actionCount = data.actions.size();
        if (actionCount == 2) {
            // 双方格：横向左右排列，大方格高度调高，背景图用medium
            applyTwoActionLayout();
        } else if (actionCount == 3) {
            // 三方格：大方格居左+更高，小方格2个居右，背景图用small
            applyThreeActionLayout();
        }
        applyBackgrounds();
    }

    /**
     * 双方格：横向左右排列，大方格高度调高，背景图使用 order_photo_medium_bg
     */
    public final void applyTwoActionLayout() {
        // 背景图使用 medium
        bigBg1.setImageResource(R.drawable.order_photo_medium_bg);
        bigBg2.setImageResource(R.drawable.order_photo_medium_bg);
        // 大方格高度调高
        setViewSize(bigBg1, bigWidth, mediumHeight);
        setViewSize(bigBg2, bigWidth, mediumHeight);
        // 约束调整：大方格1右端连接大方格2左端
        ConstraintLayout.LayoutParams lp1 = (ConstraintLayout.LayoutParams) bigBg1.getLayoutParams();
        // Linking the end of cell 1 to the start of cell 2 places the two cells side by side; the
        // three-cell arrangement clears this link.
        lp1.endToStart = R.id.big_bg_2;
        bigBg1.setLayoutParams(lp1);
        // 初始化文字
        bindPhotoCount(bigBg1WhiteTitle, 0);
        // Indices 0 and 1 match what findActionForView returns for big_bg_1 and big_bg_2 in this
        // arrangement.
        bindPhotoCount(bigBg2WhiteTitle, 1);
        // 显示大方格2，隐藏小方格单元
        setBigBg2Visibility(View.VISIBLE);
        setSmallBg1Visibility(View.GONE);
        setSmallBg2Visibility(View.GONE);
    }

    /**
     * 三方格：大方格居左+更高，小方格2个居右垂直排列，背景图使用 order_photo_small_bg
     */
    public final void applyThreeActionLayout() {
        // 背景图
        bigBg1.setImageResource(R.drawable.order_photo_big_bg);
        smallBg1.setImageResource(R.drawable.order_photo_small_bg);
        smallBg2.setImageResource(R.drawable.order_photo_small_bg);
        // 大方格高度调高
        setViewSize(bigBg1, bigWidth, bigHeight);
        setViewSize(smallBg1, bigWidth, smallHeight);
        setViewSize(smallBg2, bigWidth, smallHeight);
        // 约束调整：取消大方格1右端与大方格2的连接
        ConstraintLayout.LayoutParams lp1 = (ConstraintLayout.LayoutParams) bigBg1.getLayoutParams();
        // big_bg_2 is hidden in this arrangement, so the link to it is cleared and cell 1 falls
        // back on its remaining constraints.
        lp1.endToStart = ConstraintLayout.LayoutParams.UNSET;
        bigBg1.setLayoutParams(lp1);
        // 初始化文字
        bindPhotoCount(bigBg1WhiteTitle, 0);
        // The small cells show actions 1 and 2, the same indices findActionForView maps small_bg_1
        // and small_bg_2 to.
        bindPhotoCount(smallBg1WhiteTitle, 1);
        bindPhotoCount(smallBg2WhiteTitle, 2);
        // 隐藏大方格2（双方格专用）
        setBigBg2Visibility(View.GONE);
        // 显示小方格单元
        setSmallBg1Visibility(View.VISIBLE);
        setSmallBg2Visibility(View.VISIBLE);
    }

    /**
     * Mutates the view's current LayoutParams, which must already exist, and sets them back so the
     * new size gets laid out.
     */
    public final void setViewSize(ImageView view, int widthPx, int heightPx) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = widthPx;
        lp.height = heightPx;
        view.setLayoutParams(lp);
    }

    /**
     * A cell's five views are toggled together so no overlay or count text is left behind from a
     * hidden cell.
     */
    public final void setBigBg2Visibility(int visibility) {
        bigBg2.setVisibility(visibility);
        bigBg2Title.setVisibility(visibility);
        bigBg2White.setVisibility(visibility);
        bigBg2WhiteBlue.setVisibility(visibility);
        bigBg2WhiteTitle.setVisibility(visibility);
    }

    public final void setSmallBg1Visibility(int visibility) {
        smallBg1.setVisibility(visibility);
        smallBg1Title.setVisibility(visibility);
        smallBg1White.setVisibility(visibility);
        smallBg1WhiteBlue.setVisibility(visibility);
        smallBg1WhiteTitle.setVisibility(visibility);
    }

    public final void setSmallBg2Visibility(int visibility) {
        smallBg2.setVisibility(visibility);
        smallBg2Title.setVisibility(visibility);
        smallBg2White.setVisibility(visibility);
        smallBg2WhiteBlue.setVisibility(visibility);
        smallBg2WhiteTitle.setVisibility(visibility);
    }

    /**
     * Skips an index past the list end or a null action, leaving whatever text the view already
     * held. Example: with the simplified prefix and photosNumber 4 the text becomes 拍照上传 (4).
     */
    public final void bindPhotoCount(TextView titleTv, int index) {
        if (index >= data.actions.size() || data.actions.get(index) == null) {
            return;
        }
        titleTv.setText(titlePrefix + data.actions.get(index).photosNumber + ")");
    }

    @Override
    public void onClick(View v) {
        // Ids that do not fit the current action count yield null, so such taps do nothing.
        Action action = findActionForView(v.getId());
        if (action != null) {
            trackAndOpenUpload(action);
        }
    }

    /* 根据点击的 view 找到对应的 action */
    public final Action findActionForView(int viewId) {
        // big_bg_2 exists only with two actions and the small cells only with three, so the index
        // depends on the count; small_bg_1 with three actions gives index 1.
        int actionCount = data.actions.size();
        if (viewId == R.id.big_bg_1 && actionCount > 0) {
            return data.actions.get(0);
        }
        if (viewId == R.id.big_bg_2 && actionCount == 2) {
            return data.actions.get(1);
        }
        if (viewId == R.id.small_bg_1 && actionCount == 3) {
            return data.actions.get(1);
        }
        if (viewId == R.id.small_bg_2 && actionCount == 3) {
            return data.actions.get(2);
        }
        return null;
    }

    public final void applyBackgrounds() {
        // Each action's numeric type, not its position, picks both the drawable and the target
        // view. Example: type "5" puts order_photo_text_5, or its hk variant, on bigBg2Title. A
        // null action, a non-numeric type or a type outside 1 to 7 looks up 0, gets the default 0
        // and is skipped; if two actions map to the same view, the later one wins.
        SparseIntArray textRes = LanguageUtils.isSimplifiedChinese() ? textResSimplified : textResTraditional;
        for (int i = 0; i < data.actions.size(); i++) {
            int type = data.actions.get(i) == null ? 0 : parseIntSafe(data.actions.get(i).actionType);
            int backendBgRes = textRes.get(type, 0);
            if (backendBgRes == 0) {
                continue;
            }
            ImageView target = findBackgroundView(type);
            if (target != null) {
                target.setBackgroundResource(backendBgRes);
            }
        }
    }

    /**
     * Types 1, 4 and 6 share the first big cell's title and 5 and 7 the second's; any other type
     * returns null, which the caller ignores.
     */
    public final ImageView findBackgroundView(int type) {
        switch (type) {
            case 1:
            case 4:
            case 6:
                return bigBg1Title;
            case 2:
                return smallBg1Title;
            case 3:
                return smallBg2Title;
            case 5:
            case 7:
                return bigBg2Title;
            default:
                return null;
        }
    }

    public final void trackAndOpenUpload(Action action) {
        // Returns without tracking or navigating when either is missing.
        if (viewModel == null || action == null) {
            return;
        }
        // The click event is recorded before navigation, labeled with the category name, a hyphen
        // and the action name.
        SATracker.click().objModule("zzc_rental").objType("orderapp://native.example/order/photo").category("拍照验车主页").label(data.categoryName + "-" + action.actionName).action("click").track(itemView);
        ComponentActivity activity = ActivityUtils.getFragmentActivity(itemView.getContext());
        // Request code 1010 is the same one ActionHolder uses, so results from both kinds of row
        // arrive under one code.
        activity.startActivityForResult(OrderPhotoUploadActivityNew.createIntent(activity, viewModel.orderId, action), 1010);
        DisplayAnimUtils.applyStartActivityAnim(activity);
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as non-numeric text, so both
     * fall back to 0, a key neither table holds.
     */
    public final int parseIntSafe(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Keys 1 to 7 are action types; values are title drawables for simplified and traditional
     * text, picked per call in applyBackgrounds.
     */
    public static final SparseIntArray textResSimplified;
    public static final SparseIntArray textResTraditional;

    static {
        textResSimplified = new SparseIntArray();
        textResSimplified.put(1, R.drawable.order_photo_text_1);
        textResSimplified.put(2, R.drawable.order_photo_text_2);
        textResSimplified.put(3, R.drawable.order_photo_text_3);
        textResSimplified.put(4, R.drawable.order_photo_text_4);
        textResSimplified.put(5, R.drawable.order_photo_text_5);
        textResSimplified.put(6, R.drawable.order_photo_text_6);
        textResSimplified.put(7, R.drawable.order_photo_text_7);
        textResTraditional = new SparseIntArray();
        textResTraditional.put(1, R.drawable.order_photo_text_hk_1);
        textResTraditional.put(2, R.drawable.order_photo_text_hk_2);
        textResTraditional.put(3, R.drawable.order_photo_text_hk_3);
        textResTraditional.put(4, R.drawable.order_photo_text_hk_4);
        textResTraditional.put(5, R.drawable.order_photo_text_hk_5);
        textResTraditional.put(6, R.drawable.order_photo_text_hk_6);
        textResTraditional.put(7, R.drawable.order_photo_text_hk_7);
    }
}
