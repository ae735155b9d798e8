/*
 * Drives the shared top section of the home screen for car rental. It covers the pick-up and
 * return rows, their dates, an optional driver-age switch, a featured search image pair and a
 * strip of keyword tags. injectViews must run before render or any setter, because every other
 * method works through the view fields it fills. render reads data, formats both timestamps,
 * restores the driver-age state from SPUtils and then hands the featured images and keyword list
 * to setSearchFeatured and setKeywords. City and landmark setters may start an async translation,
 * whose result is written back only if the language and text are unchanged, and then the arrow
 * icons are re-aligned.
 */
package com.zentaFen.feature.homenative;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.zentaFen.R;
import com.zentaFen.feature.homenative.bean.BaseHeaderBean;
import com.zentaFen.feature.homenative.bean.ImageBean;
import com.zentaFen.feature.homenative.bean.SearchFeaturedBean;
import com.zentaFen.feature.language.LanguageManager;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.network.xapi.response.NetResponseListener;
import com.zentaFen.util.Image.CompoundDrawablesViewTarget;
import com.zentaFen.view.AutoShrinkTextView;
import com.zentaFen.view.KeywordFlowLayout;
import com.zentaFen.view.SlideButton;
import com.zentaFen.view.dialog.AlertDialog;
import com.zentaFen.view.dialog.PickAgeDialog;
import com.zentaFen.view.dialog.PickTextDialog;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.view.CommonSlideButton;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

import java.util.List;
import java.util.Locale;

/**
 * Header 基类：承接取还车城市、日期、驾驶员年龄、搜索推荐图与关键字标签等共用逻辑。
 */
public abstract class BaseHeaderHolder<T extends BaseHeaderBean> extends TalentSupportHolder<T>
        implements View.OnClickListener, CommonSlideButton.OnSlideListener, CompoundButton.OnCheckedChangeListener {
    public HomeTopbarView topbarView;
    public SlideButton slideButton;
    /**
     * These text views shrink their text to a set width: 90dp for cities and 200dp for landmarks
     * in injectViews. refreshPickupLandmarkWidth and refreshReturnLandmarkWidth can later replace
     * that width with the laid-out width.
     */
    public AutoShrinkTextView pickupCityTv, pickupLandmarkTv, returnCityTv, returnLandmarkTv;
    public ImageView pickupCityArrow, pickupLandmarkArrow, returnCityArrow, returnLandmarkArrow;
    public TextView pickupTv;
    public View divider;
    public ConstraintLayout returnLayout;

    public TextView dayCountTv;

    public View pickupDateLayout;
    public TextView pickupDayTv;
    public TextView pickupTimeTv;
    public TextView pickupWeekTv;
    public View returnDateLayout;
    public TextView returnDayTv;
    public TextView returnTimeTv;
    public TextView returnWeekTv;
    public View driverAgeChooseLayout;
    public TextView driverAgeValueTv;
    public CheckBox driverAgeCheckBox;
    /**
     * Mirrors the checkbox and the persisted "driver_age_check" flag. onClick reads it to decide
     * between turning the option off and opening the age dialog, so every path that changes the
     * checkbox also updates this field.
     */
    public boolean driverAgeChecked;

    public TextView searchTv;
    public ImageView searchFeaturedIv;
    /** 副推图，本类不做初始化，由子类赋值 */
    public ImageView subFeaturedIv;
    public KeywordFlowLayout keywordLayout;

    public BaseHeaderHolder(View itemView) {
        super(itemView);
    }

    /** 子类返回 true 以启用城市/地标文案的运行时翻译 */
    public boolean isTranslationEnabled() {
        // With the default false, translateText returns at once, so setPickupCity and the other
        // setters only set the text.
        return false;
    }

    /**
     * True whenever the current language is anything other than simplified Chinese. It gates both
     * runtime translation and the 周 to 週 weekday swap in render.
     */
    public final boolean shouldUseSimplifiedChinese() {
        return !LanguageUtils.isSimplifiedChinese();
    }

    /**
     * A null bean hides both images. Otherwise each image is shown only after its URL loads, and
     * each is hidden on an empty URL or a failed load. The sub image is handled only when a
     * subclass has assigned subFeaturedIv.
     */
    public void setSearchFeatured(SearchFeaturedBean searchFeatured) {
        if (searchFeatured != null) {
            // 加载主图
            if (!TextUtils.isEmpty(searchFeatured.img)) {
                ImageLoader.loadForContext(getContext(), searchFeatured.img)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                searchFeaturedIv.setVisibility(View.GONE);
                                // Returning true marks the failure as handled, so Glide does not
                                // put an error drawable into the view, which is already hidden.
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                searchFeaturedIv.setVisibility(View.VISIBLE);
                                onMainImageLoaded();
                                // Returning false lets Glide go on and set the loaded drawable
                                // into searchFeaturedIv.
                                return false;
                            }
                        })
                        .into(searchFeaturedIv);
            } else {
                // The sub-image block below still runs after this, so a non-empty subImg can make
                // the sub image visible again on its own.
                searchFeaturedIv.setVisibility(View.GONE);
                if (subFeaturedIv != null) subFeaturedIv.setVisibility(View.GONE);
            }

            // 加载副图
            if (subFeaturedIv != null) {
                if (!TextUtils.isEmpty(searchFeatured.subImg)) {
                    ImageLoader.loadForContext(getContext(), searchFeatured.subImg)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    subFeaturedIv.setVisibility(View.GONE);
                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    subFeaturedIv.setVisibility(View.VISIBLE);
                                    return false;
                                }
                            })
                            .into(subFeaturedIv);
                } else {
                    subFeaturedIv.setVisibility(View.GONE);
                }
            }
        } else {
            searchFeaturedIv.setVisibility(View.GONE);
            if (subFeaturedIv != null) subFeaturedIv.setVisibility(View.GONE);
        }
    }

    /** 异地还车开关：展示或隐藏还车区域 */
    @Override
    public void onSlide(boolean slidState) {
        // The slide switch state maps directly to the return rows: true shows the return area,
        // pick-up title and divider, and false hides all three.
        setHeaderVisible(slidState);
    }

    /** 设置还车区域、取车标题与分隔线是否展示 */
    public void setHeaderVisible(boolean visible) {
        setRowsVisibility(visible ? View.VISIBLE : View.GONE);
    }
    /** 控制还车区域、取车标题与分隔线的显示状态 */
    public void setRowsVisibility(int visibility) {
        // These three views always share one visibility, so showing or hiding the return area also
        // toggles the pick-up title and the divider.
        returnLayout.setVisibility(visibility);
        pickupTv.setVisibility(visibility);
        divider.setVisibility(visibility);
    }

    /** 传给顶栏的 Tab 显示开关，默认 true，子类可重写 */
    public boolean showHomeTabs() {
        // Read once in injectViews and passed to the top bar together with the homeTabsView, so
        // overriding it only matters before views are injected.
        return true;
    }

    @Override
    public void injectViews() {
        topbarView = (HomeTopbarView) findView(R.id.topbarLayout);
        // Passes true together with the tabs view and the showHomeTabs flag.
        topbarView.setHeaderState(true, findView(R.id.homeTabsView), showHomeTabs());

        slideButton = (SlideButton) findView(R.id.slideButton);
        slideButton.setOnSlideListener(this);

        pickupTv = (TextView) findView(R.id.pickupTv);
        pickupCityTv = (AutoShrinkTextView) findView(R.id.pickupCityTv);
        pickupCityTv.setOnClickListener(this);
        // Starting shrink width for the city text; the landmark views get 200dp just below.
        pickupCityTv.setViewWidth(SizeUtils.dp2px(90.0F));
        pickupCityArrow = (ImageView) findView(R.id.pickupCityArrow);
        pickupCityArrow.setOnClickListener(this);
        pickupLandmarkTv = (AutoShrinkTextView) findView(R.id.pickupLandmarkTv);
        pickupLandmarkTv.setViewWidth(SizeUtils.dp2px(200.0F));
        pickupLandmarkTv.setOnClickListener(this);
        pickupLandmarkArrow = (ImageView) findView(R.id.pickupLandmarkArrow);
        pickupLandmarkArrow.setOnClickListener(this);
        returnCityTv = (AutoShrinkTextView) findView(R.id.returnCityTv);
        returnCityTv.setOnClickListener(this);
        returnCityTv.setViewWidth(SizeUtils.dp2px(90.0F));
        returnCityArrow = (ImageView) findView(R.id.returnCityArrow);
        returnCityArrow.setOnClickListener(this);
        returnLandmarkTv = (AutoShrinkTextView) findView(R.id.returnLandmarkTv);
        returnLandmarkTv.setViewWidth(SizeUtils.dp2px(200.0F));
        returnLandmarkTv.setOnClickListener(this);
        returnLandmarkArrow = (ImageView) findView(R.id.returnLandmarkArrow);
        returnLandmarkArrow.setOnClickListener(this);
        returnLayout = (ConstraintLayout) findView(R.id.returnCl);
        divider = findView(R.id.line1);

        dayCountTv = (TextView) findView(R.id.dayCountTv);
        pickupDayTv = (TextView) findView(R.id.pickupDayTv);
        pickupDateLayout = findView(R.id.pickupDateLayout);
        pickupDateLayout.setOnClickListener(this);
        pickupTimeTv = (TextView) findView(R.id.pickupTimeTv);
        pickupWeekTv = (TextView) findView(R.id.pickupWeekTv);
        returnDateLayout = findView(R.id.returnDateLayout);
        returnDateLayout.setOnClickListener(this);
        returnDayTv = (TextView) findView(R.id.returnDayTv);
        returnTimeTv = (TextView) findView(R.id.returnTimeTv);
        returnWeekTv = (TextView) findView(R.id.returnWeekTv);

        View driverAgeWhatIv = findView(R.id.driverAgeWhatIv);
        // The driver-age views are optional in the layout. When driverAgeChooseLayout is absent,
        // driverAgeValueTv and driverAgeCheckBox stay null, and render skips the driver-age block
        // by checking driverAgeValueTv.
        if (driverAgeWhatIv != null) driverAgeWhatIv.setOnClickListener(this);
        driverAgeChooseLayout = findView(R.id.driverAgeChooseLayout);
        if (driverAgeChooseLayout != null) {
            driverAgeChooseLayout.setOnClickListener(this);
            driverAgeValueTv = (TextView) findView(R.id.driverAgeValueTv);
            driverAgeCheckBox = (CheckBox) findView(R.id.driverAgeCheckBox);
            // The checked-change listener does nothing. The toggling itself happens in onClick,
            // which this click listener routes to.
            driverAgeCheckBox.setOnCheckedChangeListener(this);
            driverAgeCheckBox.setOnClickListener(this);
        }
        searchTv = (TextView) findView(R.id.searchTv);
        searchTv.setOnClickListener(this);
        searchFeaturedIv = (ImageView) findView(R.id.searchFeaturedIv);
        searchFeaturedIv.setOnClickListener(this);
        keywordLayout = (KeywordFlowLayout) findView(R.id.keywordLayout);
    }

    /** 主图加载成功后的回调，默认空实现 */
    public void onMainImageLoaded() {
    }

    @Override
    public void render() {
        topbarView.setMarqueeIfNeed(true);

        Locale curLocale = LanguageManager.getInstance().getLocale();
        // The pattern always yields three space-separated parts: day, time and weekday. For a
        // Chinese locale a pick-up time might format as "10月1日 09:30 周三", giving the day "10月1日",
        // the time "09:30" and the weekday "周三".
        String tailFormat = "M月d日 HH:mm EEE";
        String month_day = DateUtils.formatWithLocale(data.pickupTimestamp, tailFormat, curLocale);
        // 非简体中文时将 "周" 替换为 "週"
        if (shouldUseSimplifiedChinese()) {
            // In a traditional-Chinese locale the weekday "周三" becomes "週三". The check passes for
            // every language other than simplified Chinese, but only strings containing 周 change.
            month_day = month_day.replace("周", "週");
        }
        String[] pickupAry = month_day.split(" ");
        // 中文语言下日期使用两位月日格式（如 10月01日）
        boolean isChinese = curLocale != null && "zh".equalsIgnoreCase(curLocale.getLanguage());
        if (isChinese) {
            String tailMMdd = "MM月dd日";
            pickupDayTv.setText(DateUtils.formatWithLocale(data.pickupTimestamp, tailMMdd, curLocale));
        } else {
            pickupDayTv.setText(pickupAry[0]);
        }
        // The time and weekday always come from the split parts, whatever the language.
        pickupTimeTv.setText(pickupAry[1]);
        pickupWeekTv.setText(pickupAry[2]);

        // The return timestamp goes through the same format, weekday swap and split as the pick-up
        // one.
        month_day = DateUtils.formatWithLocale(data.returnTimestamp, tailFormat, curLocale);
        if (shouldUseSimplifiedChinese()) {
            month_day = month_day.replace("周", "週");
        }
        String[] returnAry = month_day.split(" ");
        if (isChinese) {
            String tailMMdd = "MM月dd日";
            returnDayTv.setText(DateUtils.formatWithLocale(data.returnTimestamp, tailMMdd, curLocale));
        } else {
            returnDayTv.setText(returnAry[0]);
        }
        returnTimeTv.setText(returnAry[1]);
        returnWeekTv.setText(returnAry[2]);

        if (driverAgeValueTv != null) {
            // The stored age range, or "30-65" when none has been saved, fills the label.
            String ageRange = SPUtils.getString("driver_age_value", "30-65");
            driverAgeValueTv.setText(getContext().getString(R.string.app_home_driver_age_value, ageRange));
            // render can only show the choose layout here, never hide it. The layout appears when
            // a value has been stored and the saved check flag is true.
            if (SPUtils.contains("driver_age_value") && SPUtils.getBoolean("driver_age_check", false)) {
                driverAgeChooseLayout.setVisibility(View.VISIBLE);
            }
            driverAgeCheckBox.setChecked(SPUtils.getBoolean("driver_age_check", false));
            // Kept in step with the checkbox so the next checkbox click toggles from the persisted
            // state.
            driverAgeChecked = SPUtils.getBoolean("driver_age_check", false);
        }

        setSearchFeatured(data.searchFeatured);

        // 渲染 keywordLayout 标签
        setKeywords(data.getFeatureImages());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    /** 设置取车城市文案，并按需进行运行时翻译 */
    public void setPickupCity(CharSequence city) {
        // The pick-up setters pass true so that, after translation, the pick-up row's arrows are
        // re-aligned.
        setAndTranslate(pickupCityTv, city, true);
    }

    /** 设置取车地标文案，并按需进行运行时翻译 */
    public void setPickupLandmark(CharSequence landmark) {
        setAndTranslate(pickupLandmarkTv, landmark, true);
    }

    /** 设置还车城市文案，并按需进行运行时翻译 */
    public void setReturnCity(CharSequence city) {
        // The return setters pass false, which makes alignPickupArrows work on the return row
        // instead.
        setAndTranslate(returnCityTv, city, false);
    }

    /** 设置还车地标文案，并按需进行运行时翻译 */
    public void setReturnLandmark(CharSequence landmark) {
        setAndTranslate(returnLandmarkTv, landmark, false);
    }

    /** 布局完成后以取车地标的实际宽度作为缩放宽度，并重新对齐取车行图标 */
    public void refreshPickupLandmarkWidth() {
        // Posting waits until the view has been laid out, so getWidth returns the measured width
        // rather than 0 before the first layout.
        pickupLandmarkTv.post(() -> {
            int width = pickupLandmarkTv.getWidth();
            pickupLandmarkTv.setViewWidth(width);
            alignPickupArrows(true);
        });
    }

    /** 布局完成后以还车地标的实际宽度作为缩放宽度，并重新对齐还车行图标 */
    public void refreshReturnLandmarkWidth() {
        returnLandmarkTv.post(() -> {
            int width = returnLandmarkTv.getWidth();
            returnLandmarkTv.setViewWidth(width);
            alignPickupArrows(false);
        });
    }

    public final void setAndTranslate(AutoShrinkTextView tv, CharSequence text, boolean isPickup) {
        // The text is shown right away. A null text is treated as an empty string for translation,
        // which then does nothing.
        if (tv == null) return;
        tv.setText(text);
        translateText(tv, text == null ? "" : text.toString(), isPickup);
    }

    public final void translateText(AutoShrinkTextView tv, String originalText, boolean isPickup) {
        // Translation needs three things: a subclass that enables it, non-empty text, and a
        // language other than simplified Chinese.
        if (!isTranslationEnabled() || TextUtils.isEmpty(originalText) || !shouldUseSimplifiedChinese()) return;
        // The language is captured at request time so applyTranslation can drop a result that
        // arrives after the user has switched language.
        final String lang = LanguageUtils.getCurrentLanguage();
        NetServerApi.getInstance().translateText(originalText, lang, new NetResponseListener<String>() {
            @Override
            public void onSuccess(String translatedText) {
                if (TextUtils.isEmpty(translatedText) || tv == null) return;
                // The result is posted to the view so it is applied on the UI thread. An empty
                // result, or an error (onError does nothing), leaves the original text in place.
                tv.post(() -> applyTranslation(lang, tv, originalText, translatedText, isPickup));
            }

            @Override
            public void onError(String error, Throwable throwable) {
            }
        });
    }

    /** 翻译回填：校验语言和原文一致性，再写入翻译结果并重排方向图标 */
    private void applyTranslation(String lang, AutoShrinkTextView tv, String originalText, String translatedText, boolean isPickup) {
        // The translation is discarded if the language changed while the request was in flight.
        if (!TextUtils.equals(lang, LanguageUtils.getCurrentLanguage())) return;
        // It is also discarded if the view no longer shows the original text, for example because
        // a newer setter call replaced it. A late response therefore cannot overwrite newer
        // content.
        if (!TextUtils.equals(tv.getText().toString(), originalText)) return;
        tv.setText(translatedText);
        // 翻译引起行数变化后重新校正方向图标位置
        alignPickupArrows(isPickup);
    }

    /** 根据行属性（pickup/return）调用对应的图标对齐方法 */
    public void alignPickupArrows(boolean isPickup) {
        if (isPickup) {
            alignArrowToText(pickupCityTv, pickupCityArrow);
            alignArrowAndText(pickupCityTv, pickupLandmarkTv, pickupLandmarkArrow);
        } else {
            alignArrowToText(returnCityTv, returnCityArrow);
            alignArrowAndText(returnCityTv, returnLandmarkTv, returnLandmarkArrow);
        }
    }

    /**
     * 将图标放在文本右侧：
     * 单行时与文本垂直居中，多行时与文本顶部对齐
     */
    public void alignArrowToText(AutoShrinkTextView tv, ImageView arrow) {
        if (tv == null || arrow == null) return;
        // Posted so that getLineCount reflects the laid-out text. Before layout the count may not
        // be known yet.
        tv.post(() -> {
            int lineCount = tv.getLineCount();
            int tvId = tv.getId();
            ConstraintLayout.LayoutParams arrowLp = (ConstraintLayout.LayoutParams) arrow.getLayoutParams();
            arrowLp.topToTop    = tvId;
            // 多行时解除底部约束，仅顶部对齐；单行时上下约束到文本以垂直居中
            arrowLp.bottomToBottom = (lineCount > 1) ? -1 : tvId;
            arrowLp.leftToRight = tvId;
            // Clearing the right-to-right link leaves the arrow positioned only by its left edge,
            // just after the text.
            arrowLp.rightToRight = -1;
            arrow.setLayoutParams(arrowLp);
        });
    }

    /**
     * 渲染 keywordLayout 的标签列表，尽量复用已有 View：
     * - 对已存在的 view，仅更新文字与图标；
     * - 多余的 view 从尾部移除；
     * - 数量不足时动态创建新 view。
     */
    public void setKeywords(List<ImageBean> keywords) {
        // A null or empty list clears all tags and hides the strip.
        if (keywords == null || keywords.isEmpty()) {
            keywordLayout.removeAllViews();
            keywordLayout.setVisibility(View.GONE);
            return;
        }
        keywordLayout.setVisibility(View.VISIBLE);
        int existCount = keywordLayout.getChildCount();
        int size = keywords.size();

        // 标签数量变化 → 需要重新布局
        boolean rebuild = existCount != size;
        if (!rebuild && existCount > 0) {
            TextView firstTv = (TextView) keywordLayout.getChildAt(0);
            // With an unchanged count, only the first label is compared. If it differs, the whole
            // list is treated as new and the layout is readjusted.
            if (!keywords.get(0).name.equals(firstTv.getText().toString())) {
                rebuild = true; // 首个标签文字变化视为数据源已切换
            }
        }

        for (int i = 0; i < size; i++) {
            ImageBean kw = keywords.get(i);
            String text = kw.name;

            TextView tv;
            // Existing child views are reused by index, and only the missing tail is inflated. The
            // right margin is therefore set only on newly created views.
            if (i < existCount) {
                tv = (TextView) keywordLayout.getChildAt(i);
            } else {
                tv = (TextView) View.inflate(keywordLayout.getContext(), R.layout.item_home_header_keyword, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // 除最后一项外都需要右边距
                if (i < size - 1) lp.rightMargin = SizeUtils.dp2px(13.0F);
                keywordLayout.addView(tv, lp);
            }

            tv.setText(text);
            // 有图片地址时加载网络图标，否则使用默认图标
            if (TextUtils.isEmpty(kw.img)) {
                // Keywords without an image URL get the default green check icon at its intrinsic
                // size.
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gou_green, 0, 0, 0);
            } else {
                // The same default icon serves as placeholder and error drawable, so a failed load
                // still shows an icon.
                ImageLoader.buildRequestWithOptions(getContext(), kw.img,
                                RequestOptions.placeholderOf(R.drawable.ic_gou_green)
                                        .error(R.drawable.ic_gou_green))
                        .into(new CompoundDrawablesViewTarget<TextView>(tv) {
                            @Override
                            public void setDrawable(Drawable drawable) {
                                // A null drawable leaves the current compound drawable in place.
                                // Otherwise the icon is forced to 14dp by 14dp, whatever the
                                // image's own size.
                                if (drawable != null) {
                                    // 图标固定为 14dp 见方
                                    int minHeight = SizeUtils.dp2px(14.0F);
                                    int width = SizeUtils.dp2px(14.0F);
                                    drawable.setBounds(0, 0, width, minHeight);
                                    getView().setCompoundDrawables(drawable, null, null, null);
                                }
                            }
                        });
            }
        }

        // 删除多余的 view
        if (size < existCount) {
            // Surplus trailing views are dropped. For example, 5 existing and 3 keywords: views
            // 0–2 are updated and removeViews(3, 2) removes the last two.
            keywordLayout.removeViews(size, existCount - size);
        }

        // The flow layout's adjustment is reset only when the count or the first label changed.
        // Same-size updates keep the current layout.
        if (rebuild) keywordLayout.resetAdjustment();
    }

    /**
     * 对齐下方文本与其图标：
     * 图标以 tvBottom 为基准，单行时垂直居中，多行时顶部对齐；
     * 两个文本都为单行时 tvBottom 与 tvTop 垂直居中，否则与 tvTop 顶部对齐
     */
    public void alignArrowAndText(AutoShrinkTextView tvTop, AutoShrinkTextView tvBottom, ImageView arrow) {
        if (tvTop == null || tvBottom == null || arrow == null) return;
        // Posted so that both line counts come from the laid-out text.
        tvBottom.post(() -> {
            int topLineCount = tvTop.getLineCount();
            int bottomLineCount = tvBottom.getLineCount();
            int tvTopId = tvTop.getId();
            int tvBottomId = tvBottom.getId();

            // 图标基准为 tvBottom，多行时解除底部约束，单行时垂直居中
            ConstraintLayout.LayoutParams arrowLp = (ConstraintLayout.LayoutParams) arrow.getLayoutParams();
            arrowLp.topToTop    = tvBottomId;
            // As in alignArrowToText, the arrow centres on a single-line bottom text and pins to
            // the top of a multi-line one.
            arrowLp.bottomToBottom = (bottomLineCount > 1) ? -1 : tvBottomId;
            arrow.setLayoutParams(arrowLp);

            ConstraintLayout.LayoutParams tvBottomLp = (ConstraintLayout.LayoutParams) tvBottom.getLayoutParams();
            // The bottom text is always tied to the top text's top. Its bottom is also tied, which
            // centres it, only when both texts are single-line. For example, a 2-line city with a
            // 1-line landmark takes the second branch and only top-aligns.
            if (bottomLineCount > 1) {
                // tvBottom 多行时：顶部对齐 tvTop，底部释放
                tvBottomLp.topToTop    = tvTopId;
                tvBottomLp.bottomToBottom = -1;
            } else if (topLineCount > 1) {
                // tvTop 多行 + tvBottom 单行 → 顶部对齐，底部释放
                tvBottomLp.topToTop    = tvTopId;
                tvBottomLp.bottomToBottom = -1;
            } else {
                // 两者都是单行 → 垂直居中
                tvBottomLp.topToTop    = tvTopId;
                tvBottomLp.bottomToBottom = tvTopId;
            }
            tvBottom.setLayoutParams(tvBottomLp);
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.driverAgeCheckBox) {
            // The flag, not the checkbox state, picks the branch. Turning it off hides the age row
            // and persists false. Turning it on only ticks the box and opens the dialog; the value
            // and flag are persisted once an age is picked.
            if (driverAgeChecked) {
                //关闭
                driverAgeChecked = false;
                driverAgeCheckBox.setChecked(false);
                driverAgeChooseLayout.setVisibility(View.GONE);
                SPUtils.putBoolean("driver_age_check", false);
            } else {
                //打开
                driverAgeChecked = true;
                driverAgeCheckBox.setChecked(true);
                showAgeDialog();
            }
        }
    }

    /**
     * searchFeatured 类型为 search 时返回其 extraParam（为 null 时返回空串），
     * 否则返回 null。
     */
    @Nullable
    public String getSearchKeyword() {
        // The result has three forms: null when there is no data or feature bean or the type is
        // not "search", an empty string when extraParam is null, and extraParam otherwise.
        if (data != null && data.searchFeatured != null) {
            //有 searchFeatured，且类型为 search 时，使用 extraParam 作为搜索关键字
            SearchFeaturedBean featured = data.searchFeatured;
            if (TextUtils.equals("search", featured.type)) {
                return featured.extraParam == null ? "" : featured.extraParam;
            }
        }
        return null;
    }

    public void showAgeDialog() {
        PickAgeDialog pickAgeDialog = new PickAgeDialog(getContext());
        pickAgeDialog.setTitle(R.string.app_home_driver_age);
        // The dialog opens on the saved range, or "30-65" when none is stored.
        pickAgeDialog.selectItem(SPUtils.getString("driver_age_value", "30-65"));
        pickAgeDialog.setOnPickListener((dialog, pickData) -> onAgePicked(dialog, pickData));
        // The dismiss handler decides whether the option stays on, using the choose layout's
        // visibility as the sign that an age was picked.
        pickAgeDialog.setOnDismissListener(dialog -> onAgeDialogDismissed(dialog));
        pickAgeDialog.show();
    }

    /** 选择年龄后处理 */
    public final void onAgePicked(PickTextDialog dialog, String pickData) {
        // Making the layout visible is what onAgeDialogDismissed later checks, so this step keeps
        // the switch on after the dialog closes.
        driverAgeChooseLayout.setVisibility(View.VISIBLE);
        driverAgeValueTv.setText(getContext().getString(R.string.app_home_driver_age_value, pickData));
        SPUtils.putString("driver_age_value", pickData);

        driverAgeCheckBox.setChecked(true);
        driverAgeChecked = true;
        SPUtils.putBoolean("driver_age_check", true);
    }

    /** 关闭后处理：没选择时恢复为关闭状态 */
    public final void onAgeDialogDismissed(DialogInterface dialog) {
        // The layout is still hidden only when no age was picked since onClick last hid it. In
        // that case the checkbox, the field and the stored flag all go back to off.
        if (driverAgeChooseLayout.getVisibility() != View.VISIBLE) {
            driverAgeCheckBox.setChecked(false);
            driverAgeChecked = false;
            SPUtils.putBoolean("driver_age_check", false);
        }
    }

    public void showAgeWhyDialog() {
        Context context = getContext();
        // The message margins are 14dp left and right, 5dp on top and 15dp at the bottom.
        Rect marginsRect = new Rect(SizeUtils.dp2px(14.0F), SizeUtils.dp2px(5.0F), SizeUtils.dp2px(14.0F), SizeUtils.dp2px(15.0F));
        AlertDialog alertDialog = new AlertDialog(getContext(), R.style.HomeAgeDialog) {
            @Override
            public int getDialogWidth() {
                // The dialog width is fixed at 300dp, whatever the screen width.
                return SizeUtils.dp2px(300.0F);
            }
        };
        alertDialog.setRootBackground(R.drawable.bg_home_header_age_item);
        alertDialog.setTitleStyleWithDivider(context.getString(R.string.app_home_driver_why),
                17f, ContextCompat.getColor(context, R.color.textColor_33),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.CENTER_HORIZONTAL, false);

        alertDialog.setMessageFull(context.getString(R.string.app_home_driver_ask), Gravity.CENTER,
                14f, ContextCompat.getColor(context, R.color.textColor_33), marginsRect);

        alertDialog.setPositiveButtonStyled(context.getString(R.string.common_confirm),
                17f, ContextCompat.getColor(context, R.color.zzc_blue_2871f7), R.drawable.bg_home_header_age_item, null);
        // Passing null for the negative button leaves the confirm button as the only action.
        alertDialog.setNegativeButton(null, null);
        alertDialog.show();
    }
}
