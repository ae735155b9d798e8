/*
 * Builds Glide image requests and matching view backgrounds for ImageViews, with optional
 * placeholder, center crop, and rounding of all or selected corners chosen by CornerType. The
 * ImageView entry points call down a chain, each filling one more default. At the bottom,
 * applyViewAndBuildRequest sets the view's scale type and background, buildRoundedRequest stacks
 * crop and rounding on the placeholder request from buildRequest, and the result goes into the
 * view. Other builders return a RequestBuilder for the caller to finish, scoped to a Context, a
 * platform Fragment or an androidx Fragment. The loader keeps no state between calls.
 */
package com.calneno.common.util.image;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.calneno.common.framework.imageload.glide.transform.GlideCircleTransform;
import com.calneno.common.framework.imageload.glide.transform.GlideRoundedCornersTransformation;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ImageLoader {
    public static void loadWithDefaultBackground(ImageView target, Object model, int cornerRadius, CornerType cornerType) {
        // The default fill is drawn with the same corner shape as the image, so it shows behind
        // transparent or rounded-off parts of the picture.
        loadWithBackgroundColor(target, model, cornerRadius, cornerType, getDefaultBackgroundColor());
    }

    public static void loadWithBackgroundColor(ImageView target, Object model, int cornerRadius, CornerType cornerType, @ColorInt int color) {
        loadWithBackgroundDrawable(target, model, cornerRadius, cornerType, createRoundedBackground(color, cornerRadius, cornerType));
    }

    public static void loadWithBackgroundDrawable(ImageView target, Object model, int cornerRadius, CornerType cornerType, Drawable background) {
        // Passing 0 as placeholder means none: applyViewAndBuildRequest then leaves the scale type
        // alone, and the request sets no placeholder image.
        loadWithPlaceholderAndBackgroundDrawable(target, model, cornerRadius, cornerType, 0, background);
    }

    public static void loadWithPlaceholder(ImageView target, Object model, int cornerRadius, CornerType cornerType, @DrawableRes int placeholderRes) {
        // A null background leaves whatever background the view already has in place.
        loadWithPlaceholderAndBackgroundDrawable(target, model, cornerRadius, cornerType, placeholderRes, null);
    }

    public static void loadWithPlaceholderAndBackgroundColor(ImageView target, Object model, int cornerRadius, CornerType cornerType, @DrawableRes int placeholderRes, @ColorInt int color) {
        loadWithPlaceholderAndBackgroundDrawable(target, model, cornerRadius, cornerType, placeholderRes, createRoundedBackground(color, cornerRadius, cornerType));
    }

    public static void loadWithPlaceholderAndBackgroundDrawable(ImageView target, Object model, int cornerRadius, CornerType cornerType, @DrawableRes int placeholderRes, Drawable background) {
        // into() starts the load at once and replaces any earlier request this ImageView was
        // holding.
        applyViewAndBuildRequest(target, model, cornerRadius, cornerType, placeholderRes, background).into(target);
    }

    /**
     * The radius is in pixels, as GradientDrawable takes it, and 0 or less gives square corners.
     * setCornerRadii reads four x/y pairs in the order top-left, top-right, bottom-right,
     * bottom-left, so each case zeroes the pairs of the corners that stay square. For example,
     * OTHER_TOP_LEFT with radius 12 gives {0,0,12,12,12,12,12,12}.
     */
    public static Drawable createRoundedBackground(@ColorInt int color, int cornerRadius, CornerType cornerType) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(color);
        if (cornerRadius <= 0) {
            return gradientDrawable;
        }

        // A null cornerType rounds all four corners, the same as ALL.
        if (cornerType == null) {
            gradientDrawable.setCornerRadius(cornerRadius);
        } else {
            // There is no default branch, so a CornerType not listed here leaves the rectangle
            // with square corners.
            switch (cornerType) {
                case ALL:
                    gradientDrawable.setCornerRadius(cornerRadius);
                    break;
                case OTHER_TOP_LEFT:
                    gradientDrawable.setCornerRadii(new float[]{
                        0, 0,
                        cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius});
                    break;
                case OTHER_TOP_RIGHT:
                    gradientDrawable.setCornerRadii(new float[]{
                        cornerRadius, cornerRadius,
                        0, 0,
                        cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius});
                    break;
                case OTHER_BOTTOM_RIGHT:
                    gradientDrawable.setCornerRadii(new float[]{
                        cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius,
                        0, 0,
                        cornerRadius, cornerRadius});
                    break;
                case OTHER_BOTTOM_LEFT:
                    gradientDrawable.setCornerRadii(new float[]{
                        cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius,
                        0, 0});
                    break;
                // TOP keeps the first two pairs (top-left, top-right); BOTTOM, LEFT and RIGHT pick
                // their pairs from the same order.
                case TOP:
                    gradientDrawable.setCornerRadii(new float[]{
                        cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius,
                        0, 0,
                        0, 0});
                    break;
                case BOTTOM:
                    gradientDrawable.setCornerRadii(new float[]{
                        0, 0,
                        0, 0,
                        cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius});
                    break;
                case LEFT:
                    gradientDrawable.setCornerRadii(new float[]{
                        cornerRadius, cornerRadius,
                        0, 0,
                        0, 0,
                        cornerRadius, cornerRadius});
                    break;
                case RIGHT:
                    gradientDrawable.setCornerRadii(new float[]{
                        0, 0,
                        cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius,
                        0, 0});
                    break;
                // Diagonal types round two opposite corners: DIAGONAL_FROM_TOP_LEFT keeps top-left
                // and bottom-right, DIAGONAL_FROM_TOP_RIGHT keeps top-right and bottom-left.
                case DIAGONAL_FROM_TOP_LEFT:
                    gradientDrawable.setCornerRadii(new float[]{
                        cornerRadius, cornerRadius,
                        0, 0,
                        cornerRadius, cornerRadius,
                        0, 0});
                    break;
                case DIAGONAL_FROM_TOP_RIGHT:
                    gradientDrawable.setCornerRadii(new float[]{
                        0, 0,
                        cornerRadius, cornerRadius,
                        0, 0,
                        cornerRadius, cornerRadius});
                    break;
                // The single-corner types from here down round only the named corner.
                case TOP_LEFT:
                    gradientDrawable.setCornerRadii(new float[]{
                        cornerRadius, cornerRadius,
                        0, 0,
                        0, 0,
                        0, 0});
                    break;
                case TOP_RIGHT:
                    gradientDrawable.setCornerRadii(new float[]{
                        0, 0,
                        cornerRadius, cornerRadius,
                        0, 0,
                        0, 0});
                    break;
                case BOTTOM_RIGHT:
                    gradientDrawable.setCornerRadii(new float[]{
                        0, 0,
                        0, 0,
                        cornerRadius, cornerRadius,
                        0, 0});
                    break;
                case BOTTOM_LEFT:
                    gradientDrawable.setCornerRadii(new float[]{
                        0, 0,
                        0, 0,
                        0, 0,
                        cornerRadius, cornerRadius});
                    break;
            }
        }
        return gradientDrawable;
    }

    public static Drawable createDefaultRoundedBackground(int radiusDp, CornerType cornerType) {
        // The radius is passed on without conversion, so it is applied in pixels just like
        // createRoundedBackground's cornerRadius.
        return createRoundedBackground(getDefaultBackgroundColor(), radiusDp, cornerType);
    }

    @ColorInt
    public static int getDefaultBackgroundColor() {
        // The top byte is 0xff, so this ARGB colour is fully opaque.
        return 0xfff7fafe;
    }

    public static RequestBuilder<Drawable> loadForFragment(Fragment fragment, Object model) {
        return buildFragmentRequest(fragment, model, 0, true);
    }

    public static RequestBuilder<Drawable> loadForFragmentWithPlaceholder(Fragment fragment, Object model, int placeholderRes) {
        return buildFragmentRequest(fragment, model, placeholderRes, true);
    }

    /**
     * Same option setup as buildRequest, but Glide.with(fragment) ties the load to this platform
     * Fragment's lifecycle, and no check for a dead Context is made.
     */
    public static RequestBuilder<Drawable> buildFragmentRequest(Fragment fragment, Object model, int placeholderRes, boolean showDefaultAnimation) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderRes);

        if (!showDefaultAnimation) {
            //禁用默认渐入动画
            options = options.dontAnimate();
        }

        return Glide.with(fragment).load(model).apply(options);
    }

    public static RequestBuilder<Drawable> buildFragmentRequestWithOptions(Fragment fragment, Object model, RequestOptions options) {
        return Glide.with(fragment).load(model).apply(options);
    }

    /**
     * One transformation is applied as it is; two or more are wrapped in a MultiTransformation
     * that runs them in argument order.
     */
    public static RequestBuilder<Drawable> buildFragmentRequestWithTransformations(Fragment fragment, Object model, Transformation<Bitmap>... transformations) {
        if (transformations.length == 1) {
            return Glide.with(fragment).load(model).apply(RequestOptions.bitmapTransform(transformations[0]));
        }

        MultiTransformation<Bitmap> multiTransformation = new MultiTransformation<>(transformations);
        return Glide.with(fragment).load(model).apply(RequestOptions.bitmapTransform(multiTransformation));
    }

    public static RequestBuilder<Drawable> loadForContext(Context context, Object model) {
        // Goes through buildRequest with no placeholder and the default fade, so a Context that is
        // no longer alive is swapped for the app-wide one.
        return buildRequest(context, model, 0, true);
    }

    /**
     * 先加载原图，加载成功后按原图尺寸和缩放比重新加载到同一目标
     */
    public static RequestBuilder<Drawable> loadWithListener(final Context context,
                                                            final Object model,
                                                            final float scale,
                                                            final ImageLoaderListener imageListener) {
        return loadForContext(context, model).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // A non-null listener takes over the failure: returning true stops Glide from
                // calling the target's own failure handling, so no error drawable is shown. With
                // no listener, false lets Glide handle it as usual.
                if (imageListener != null) {
                    imageListener.onLoadFailed(model, e);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onResourceReady(final Drawable resource, final Object model, final Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // new Handler() binds to the calling thread's Looper, which is the thread Glide
                // delivers this callback on. Posting delays the second load until this callback
                // has returned, because the target still belongs to the request that is finishing.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A finishing or destroyed Activity skips both the second load and the
                        // listener call, so no load is started for a screen that is going away.
                        if (context instanceof Activity) {
                            Activity activity = (Activity) context;
                            if (activity.isFinishing() || activity.isDestroyed()) {
                                return;
                            }
                        }

                        // The first result's intrinsic size drives the override. For a 300x200
                        // image at scale 2, this requests dp2px(150) by dp2px(100). A drawable
                        // with no intrinsic size reports -1, which sends buildSizedRequest into
                        // its noTransformation branch.
                        ImageLoader.buildSizedRequest(context, model, resource.getIntrinsicWidth(), resource.getIntrinsicHeight(), scale, null)
                                .into(target);

                        // The listener receives the first, unsized resource, not the one from the
                        // second load.
                        if (imageListener != null) {
                            imageListener.onResourceReady(model, resource);
                        }
                    }
                });
                // Returning true keeps Glide from putting the first resource into the target, so
                // only the second, sized load fills it.
                return true;
            }
        });
    }

    @Nullable
    public static RequestBuilder<Drawable> loadForContextWithPlaceholder(Context context, Object model, int placeholderRes) {
        // Like loadForContext but with a placeholder resource, where 0 means none.
        return buildRequest(context, model, placeholderRes, true);
    }

    public static RequestBuilder<Drawable> loadWithSize(Context context, Object model, int radiusDp, int scaleDp) {
        // Center-crops and then rounds all four corners by radiusDp through Glide's
        // RoundedCorners, with no placeholder.
        return buildRoundedRequest(context, model, 0, radiusDp, null);
    }

    /**
     * With both sizes positive and scale > 0, the override becomes dp2px(size / scale). For
     * example, width 300 with scale 2 gives dp2px(150f). With either size 0 or less, noTransformation() is
     * applied and the density adjustment below may run instead.
     */
    public static RequestBuilder<Drawable> buildSizedRequest(Context context, Object model, int width, int height, float scale, final ImageLoaderListener imageListener) {
        RequestOptions options;
        if (width > 0 && height > 0) {
            // dontTransform keeps the override size from being paired with any crop or fit
            // transformation.
            options = RequestOptions.overrideOf(
                    scale > 0 ? SizeUtils.dp2px(width / scale) : width,
                    scale > 0 ? SizeUtils.dp2px(height / scale) : height)
                    .dontTransform();
            // With scale reset to 0, the listener's density step runs only when no override was
            // set, so a bitmap that was already sized is not adjusted again by density.
            scale = 0;
        } else {
            options = RequestOptions.noTransformation();
        }
        final float finalScale = scale;

        // Uses Glide.with(context) directly, without buildRequest's fallback for a dead Context
        // and without its placeholder setup.
        return buildRequestWithOptions(context, model, options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (imageListener != null) {
                            imageListener.onLoadFailed(model, e);
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Only a BitmapDrawable has a bitmap density to change; other drawable
                        // types pass through untouched.
                        if (resource instanceof BitmapDrawable) {
                            //按缩放比调整位图的显示密度
                            if (finalScale > 0 && finalScale != SizeUtils.getDensity()) {
                                BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                                // Example: if getDensity() gives 3, finalScale is 2 and the
                                // bitmap's density is 160, the target density becomes (int)(3 / 2
                                // * 160) = 240. The drawable then reports 1.5 times the bitmap's
                                // pixel size.
                                bitmapDrawable.setTargetDensity((int) (SizeUtils.getDensity() / finalScale * ((BitmapDrawable) resource).getBitmap().getDensity()));
                            }
                        }
                        if (imageListener != null) {
                            imageListener.onResourceReady(model, resource);
                        }
                        // Returning false lets Glide put the resource into the target as usual.
                        return false;
                    }
                });
    }

    @Nullable
    public static RequestBuilder<Drawable> buildRoundedRequest(Context context, Object model, int placeholderRes, int radiusDp, CornerType cornerType) {
        BaseRequestOptions<RequestOptions> requestOptions = new RequestOptions();

        List<Transformation<Bitmap>> transformationList = new ArrayList<>();
        // CenterCrop runs first so the corners are cut on the cropped bitmap and land on the
        // visible corners. In the other order, the crop could cut the rounded edges away.
        transformationList.add(new CenterCrop());
        if (radiusDp > 0) {
            // A null cornerType rounds every corner with Glide's RoundedCorners; any set type goes
            // to GlideRoundedCornersTransformation.
            if (cornerType == null) {
                transformationList.add(new RoundedCorners(radiusDp));
            } else {
                transformationList.add(new GlideRoundedCornersTransformation(radiusDp, 0, cornerType));
            }
        }

        // The same MultiTransformation serves plain bitmaps and, through optionalTransform,
        // animated WebP frames. The optional form is skipped for results that are not a
        // WebpDrawable.
        MultiTransformation<Bitmap> multiTransformation = new MultiTransformation<>(transformationList);
        // The return value is not used: a freshly built RequestOptions changes in place, so the
        // transform lands on requestOptions itself.
        requestOptions.transform(multiTransformation);
        //设置webp裁剪
        requestOptions.optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(multiTransformation));

        // The placeholder and fade come from buildRequest; apply then merges the transformations
        // on top, so both sets of options hold.
        RequestBuilder<Drawable> requestBuilder = loadForContextWithPlaceholder(context, model, placeholderRes);
        if (requestBuilder != null) {
            return requestBuilder.apply(requestOptions);
        }
        return null;
    }

    /**
     * The circle step, with its border colour and size, is added only when radiusDp > 0 and runs
     * after the corner rounding. With 0, the image is only center-cropped.
     */
    public static RequestBuilder<Drawable> buildCircleRequest(Context context, Object model, int placeholderRes, int radiusDp, CornerType cornerType, String borderColor, int borderSize) {
        BaseRequestOptions<RequestOptions> requestOptions = new RequestOptions();

        List<Transformation<Bitmap>> transformationList = new ArrayList<>();
        transformationList.add(new CenterCrop());
        if (radiusDp > 0) {
            if (cornerType == null) {
                transformationList.add(new RoundedCorners(radiusDp));
            } else {
                transformationList.add(new GlideRoundedCornersTransformation(radiusDp, 0, cornerType));
            }
            transformationList.add(new GlideCircleTransform(borderColor, borderSize));
        }

        MultiTransformation<Bitmap> multiTransformation = new MultiTransformation<>(transformationList);
        requestOptions.transform(multiTransformation);
        //设置webp裁剪
        requestOptions.optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(multiTransformation));

        return loadForContextWithPlaceholder(context, model, placeholderRes)
                .apply(requestOptions);
    }

    public static RequestBuilder<Drawable> buildRequest(Context context, Object model, int placeholderRes, boolean showDefaultAnimation) {
        // When ActivityUtils reports the Context as not alive, Utils.getContext() is used instead.
        // The load is then no longer tied to that screen's lifecycle, and is not started against a
        // destroyed Activity.
        if (!ActivityUtils.isContextAlive(context)) {
            context = Utils.getContext();
        }

        RequestManager requestManager;
        // FragmentActivity must be tested before Activity because it is a subclass; in the other
        // order, every FragmentActivity would take the Activity overload.
        if (context instanceof FragmentActivity) {
            requestManager = Glide.with((FragmentActivity) context);
        } else if (context instanceof Activity) {
            requestManager = Glide.with((Activity) context);
        } else {
            requestManager = Glide.with(context);
        }

        RequestOptions options = new RequestOptions()
                .placeholder(placeholderRes);

        // dontAnimate drops the fade-in, so the image replaces the placeholder at once.
        if (!showDefaultAnimation) {
            //禁用默认渐入动画
            options = options.dontAnimate();
        }

        return requestManager.load(model).apply(options);
    }

    public static RequestBuilder<Drawable> buildRequestWithOptions(Context context, Object model, RequestOptions options) {
        // The caller's options are applied as given, with no placeholder added and no fallback for
        // a dead Context.
        return Glide.with(context).load(model).apply(options);
    }

    public static RequestBuilder<Drawable> buildRequestWithTransformations(Context context, Object model, Transformation<Bitmap>... transformations) {
        // As in buildFragmentRequestWithTransformations: one transformation is applied directly,
        // and more are chained in argument order.
        if (transformations.length == 1) {
            return Glide.with(context).load(model).apply(RequestOptions.bitmapTransform(transformations[0]));
        }

        MultiTransformation<Bitmap> multiTransformation = new MultiTransformation<>(transformations);
        return Glide.with(context).load(model).apply(RequestOptions.bitmapTransform(multiTransformation));
    }

    public static RequestBuilder<Drawable> loadForSupportFragment(androidx.fragment.app.Fragment fragment, Object model) {
        return buildSupportFragmentRequest(fragment, model, 0, true);
    }

    public static RequestBuilder<Drawable> loadForSupportFragmentWithPlaceholder(androidx.fragment.app.Fragment fragment, Object model, int placeholderRes) {
        return buildSupportFragmentRequest(fragment, model, placeholderRes, true);
    }

    /**
     * androidx Fragment counterpart of buildFragmentRequest, with the same placeholder and
     * animation handling, scoped to that fragment's lifecycle.
     */
    public static RequestBuilder<Drawable> buildSupportFragmentRequest(androidx.fragment.app.Fragment fragment, Object model, int placeholderRes, boolean showDefaultAnimation) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderRes);

        if (!showDefaultAnimation) {
            //禁用默认渐入动画
            options = options.dontAnimate();
        }

        return Glide.with(fragment).load(model).apply(options);
    }

    public static RequestBuilder<Drawable> buildSupportFragmentRequestWithOptions(androidx.fragment.app.Fragment fragment, Object model, RequestOptions options) {
        return Glide.with(fragment).load(model).apply(options);
    }

    public static RequestBuilder<Drawable> buildSupportFragmentRequestWithTransformations(androidx.fragment.app.Fragment fragment, Object model, Transformation<Bitmap>... transformations) {
        // One transformation is applied directly; more are chained in argument order in a
        // MultiTransformation.
        if (transformations.length == 1) {
            return Glide.with(fragment).load(model).apply(RequestOptions.bitmapTransform(transformations[0]));
        }

        MultiTransformation<Bitmap> multiTransformation = new MultiTransformation<>(transformations);
        return Glide.with(fragment).load(model).apply(RequestOptions.bitmapTransform(multiTransformation));
    }


    @Nullable
    public static RequestBuilder<Drawable> applyViewAndBuildRequest(ImageView target,
                                                                    Object model,
                                                                    int cornerRadius,
                                                                    CornerType cornerType,
                                                                    @DrawableRes int placeholderRes,
                                                                    Drawable background) {
        //包含占位图的时候设置为居中显示
        if (placeholderRes != 0) {
            // CENTER_INSIDE stays on the view after the real image arrives. With placeholder 0 the
            // view keeps whatever scale type it had, so a reused view carries its last setting.
            target.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        if (background != null) {
            // The background is set on the view itself, outside the request, so it shows while
            // loading and behind rounded-off areas. It is never cleared here.
            target.setBackground(background);
        }

        // The view's own Context scopes the request; the caller still has to call into(target), as
        // loadWithPlaceholderAndBackgroundDrawable does.
        return buildRoundedRequest(target.getContext(), model, placeholderRes, cornerRadius, cornerType);
    }

    public static RequestBuilder<Drawable> applyViewAndBuildCircleRequest(ImageView target,
                                                                          Object model,
                                                                          int cornerRadius,
                                                                          CornerType cornerType,
                                                                          @DrawableRes int placeholderRes,
                                                                          Drawable background,
                                                                          String borderColor,
                                                                          int borderSize) {
        //包含占位图的时候设置为居中显示
        if (placeholderRes != 0) {
            target.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        if (background != null) {
            target.setBackground(background);
        }

        // Same view setup as applyViewAndBuildRequest, followed by the bordered circle request.
        return buildCircleRequest(target.getContext(), model, placeholderRes, cornerRadius, cornerType, borderColor, borderSize);
    }

    public static void loadIntoView(ImageView target, Object model, int cornerRadius) {
        // Rounds all four corners by cornerRadius, over the default fill colour.
        loadWithDefaultBackground(target, model, cornerRadius, null);
    }

    /**
     * OTHER_ types round every corner except the named one; DIAGONAL_ types round two opposite
     * corners.
     */
    public enum CornerType {
        ALL,
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        TOP,
        BOTTOM,
        LEFT,
        RIGHT,
        OTHER_TOP_LEFT,
        OTHER_TOP_RIGHT,
        OTHER_BOTTOM_LEFT,
        OTHER_BOTTOM_RIGHT,
        DIAGONAL_FROM_TOP_LEFT,
        DIAGONAL_FROM_TOP_RIGHT;

        public static CornerType[] allValues() {
            // The size 15 equals the number of constants, and the entries follow declaration
            // order, matching values(). A new constant must be added here and the size raised, or
            // it is left out.
            CornerType[] corners = new CornerType[15];
            int index = 0;
            corners[index++] = ALL;
            corners[index++] = TOP_LEFT;
            corners[index++] = TOP_RIGHT;
            corners[index++] = BOTTOM_LEFT;
            corners[index++] = BOTTOM_RIGHT;
            corners[index++] = TOP;
            corners[index++] = BOTTOM;
            corners[index++] = LEFT;
            corners[index++] = RIGHT;
            corners[index++] = OTHER_TOP_LEFT;
            corners[index++] = OTHER_TOP_RIGHT;
            corners[index++] = OTHER_BOTTOM_LEFT;
            corners[index++] = OTHER_BOTTOM_RIGHT;
            corners[index++] = DIAGONAL_FROM_TOP_LEFT;
            corners[index++] = DIAGONAL_FROM_TOP_RIGHT;
            return corners;
        }
    }

    /**
     * Receives results from loadWithListener and buildSizedRequest. The throwable can be null,
     * because Glide's GlideException argument is nullable.
     */
    public interface ImageLoaderListener {
        /**
         * 加载失败
         *
         * @param model     加载的model
         * @param throwable 具体异常
         */
        void onLoadFailed(Object model, Throwable throwable);

        /**
         * 加载成功
         */
        void onResourceReady(Object model, Drawable resource);
    }
}
