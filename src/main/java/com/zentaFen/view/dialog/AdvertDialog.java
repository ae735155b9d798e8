/*
 * Shows a full-screen, transparent dialog that pages through a list of advert images in a
 * ViewPager and reports taps on an advert or on the close button to an OnClickListener. onCreate
 * connects a ViewPagerHandler to the pager, the indicator layout and the list, then installs
 * AdvertAdapter. The adapter builds one ImageView per page and loads its bitmap through Glide,
 * using the retry chain in loadImage. The suppressed flag is shared by the pages: once every
 * attempt for a page fails it is set, a dismiss message is queued on the weak handler, and show()
 * refuses to open the dialog again. A successful load turns on auto scroll and makes the close
 * button visible.
 */
package com.zentaFen.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.zentaFen.R;
import com.zentaFen.model.AdvertInfo;
import com.zentaFen.tool.ViewPagerHandler;
import com.calneno.common.util.ScreenUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class AdvertDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Message code queued by loadImage after all attempts for a page fail; dismiss() and an advert
     * tap remove any still-pending one.
     */
    public static final int DISMISS_WHAT = 100;
    public final List<AdvertInfo.AdvertEntity> advertList;
    public OnClickListener clickListener;
    public ImageView closeButton;
    public final Activity activity;
    // 图片加载失败后置为true，不再显示弹窗
    public boolean suppressed;
    /**
     * Created with the looper of the thread that constructs the dialog. Glide callbacks post their
     * follow-up work here, so retries and the second display load run as separate steps on that
     * looper.
     */
    public final Handler handler = new WeakHandler(this);
    public ViewPagerHandler<AdvertInfo.AdvertEntity> pagerHandler;
    public ViewPager viewPager;
    public LinearLayout navigationLayout;

    @Override
    public int getDialogWidth() {
        // Full display width in pixels, used by createContentView as the root view's layout width.
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The list must hold at least one entry, because onCreate reads the first entry's timeout.
     */
    public AdvertDialog(Activity context, List<AdvertInfo.AdvertEntity> list) {
        super(context, R.style.ZDialog_FullScreen_NonFloating);
        activity = context;
        // A transparent window background leaves only the inflated layout visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        advertList = list;
        //点击非广告区域不消失
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View createContentView(ViewGroup rootView) {
        // The layout is inflated without a parent, so its layout params are set here explicitly:
        // full display width and parent height.
        View root = View.inflate(getContext(), R.layout.dialog_advert, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(getDialogWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(params);
        return root;
    }

    @Override
    public void dismiss() {
        // Pending dismiss messages are dropped first, so the handler cannot call dismiss again
        // later. Any exception from stopping the pager or from the dismiss itself is printed and
        // swallowed.
        try {
            handler.removeMessages(DISMISS_WHAT);
            pagerHandler.stop();
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setClickListener(OnClickListener onClickListener) {
        clickListener = onClickListener;
    }

    public void setAutoScroll(boolean scroll) {
        pagerHandler.setAutoScroll(scroll);
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener. Closing is left to the
        // OnClickListener; the dialog does not dismiss itself here.
        if (v.getId() == R.id.advert_close) {
            if (clickListener != null) clickListener.onCloseClick(AdvertDialog.this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewPager = findViewById(R.id.vp_advert);
        viewPager.requestLayout();
        navigationLayout = findViewById(R.id.ll_banner_navigation);
        closeButton = findViewById(R.id.advert_close);
        pagerHandler = new ViewPagerHandler<>(getContext(), viewPager);
        // A single advert gets no page indicator.
        pagerHandler.setIndicator(advertList.size() == 1 ? null : navigationLayout);
        pagerHandler.setData(advertList);
        // Starts the pager with the first advert's timeout value; the adapter is attached after
        // this call.
        pagerHandler.start(null, null, advertList.get(0).getTimeOut());
        pagerHandler.setAdapter(new AdvertAdapter());
        closeButton.setOnClickListener(this);
    }

    @Override
    public void show() {
        // Blocks showing once loadImage has given up on a page, and skips a second show while the
        // dialog is already open.
        if (suppressed || isShowing()) return;
        super.show();
    }

    /**
     * onAdClick receives the tapped advert's link URL; neither callback dismisses the dialog.
     */
    public interface OnClickListener {
        void onAdClick(Dialog dialog, String link);

        void onCloseClick(Dialog dialog);
    }

    public static class WeakHandler extends Handler {
        public WeakReference<AdvertDialog> dialogRef;

        public WeakHandler(AdvertDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AdvertDialog dialog = dialogRef.get();
            // A collected dialog makes queued messages no-ops; only DISMISS_WHAT triggers an
            // action.
            if (dialog == null) return;
            if (msg.what == DISMISS_WHAT) dialog.dismiss();
        }
    }

    /**
     * Page count comes from pagerHandler, and each pager position is mapped to an advertList index
     * with getRealPosition before any list access.
     */
    public class AdvertAdapter extends PagerAdapter {
        /**
         * Height of the first bitmap that finished loading; later bitmaps scale their corner
         * radius against it. Zero until then.
         */
        public int referenceHeight;

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pagerHandler.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // realPosition is captured by the click listener and by the whole load chain, so taps
            // and retries for this page refer to the same advert.
            final int realPosition = pagerHandler.getRealPosition(position);
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            loadImage(getContext(), imageView, realPosition, 0);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap cancels a queued failure-dismiss before the listener is notified; with
                    // no listener the tap does nothing else.
                    handler.removeMessages(DISMISS_WHAT);
                    if (clickListener == null) return;
                    AdvertInfo.AdvertEntity advertEntity = advertList.get(realPosition);
                    clickListener.onAdClick(AdvertDialog.this, advertEntity.getLinkUrl());
                }
            });
            container.addView(imageView);
            return imageView;
        }

        /**
         * 加载广告图片
         * 本地缓存存在时，前两次尝试读取本地缓存，之后读取url地址<br/>
         * 第二次读取本地缓存失败时删除缓存文件，删除成功或文件已不存在则从头重新加载<br/>
         * 超过最大尝试次数后关闭弹窗<br/>
         * 加载成功后，开启自动轮播并显示关闭按钮<br/>
         */
        public final void loadImage(final Context context, final ImageView imageView, int realPosition, final int attempt) {
            // Ends the chain once any page has given up, including loads that were already posted
            // to the handler.
            if (suppressed) return;
            AdvertInfo.AdvertEntity advertEntity = advertList.get(realPosition);
            final File imageFile = TextUtils.isEmpty(advertEntity.getImgPath()) ? null : new File(advertEntity.getImgPath());
            // Without a usable local file there are two attempts, both from the URL. With one
            // there are four: attempts 0 and 1 read the file, and attempts 2 and 3 read the URL.
            int maxAttempts = imageFile == null || !imageFile.exists() ? 2 : 4;
            // For example, with a cached file, attempt 4 lands here. The dialog is marked
            // suppressed, and a single dismiss message is queued, replacing any pending one.
            if (attempt >= maxAttempts) {
                suppressed = true;
                handler.removeMessages(DISMISS_WHAT);
                handler.sendEmptyMessage(DISMISS_WHAT);
                return;
            }
            final boolean useFile = imageFile != null && imageFile.exists() && attempt < 2;
            // The requested size is 84% of the screen width by half the screen height; on a
            // 1080x1920 screen that is round(907.2) = 907 by 960.
            final Point point = ScreenUtils.getScreenSize(activity);
            Glide.with(context).asBitmap()
                    .load(useFile ? advertEntity.getImgPath() : advertEntity.getImgUrl())
                    .apply(RequestOptions.overrideOf(Math.round(point.x * 0.84f), point.y / 2)
                            .diskCacheStrategy(useFile ? DiskCacheStrategy.NONE : DiskCacheStrategy.ALL).dontAnimate())
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Only the second file attempt (attempt 1), whose model is exactly the
                            // file's path, takes this branch.
                            if (attempt == 1 && model instanceof String && imageFile != null && TextUtils.equals(imageFile.getPath(), (String) model)) {//加载本地缓存文件失败
                                try {
                                    // If the file cannot be deleted, the chain moves on to attempt
                                    // 2, the first URL attempt.
                                    if (imageFile.exists() && !imageFile.delete()) {//没有删除成功
                                        loadNextAttempt(context, imageView, realPosition, attempt);
                                        return true;
                                    }
                                    // After a successful delete, or when the file is already gone,
                                    // the chain restarts at attempt 0. With no file, maxAttempts
                                    // is 2, so the URL gets two fresh tries.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            reloadAdvert(context, imageView, realPosition);
                                        }
                                    });//删除成功，尝试读取新图片
                                    return true;
                                } catch (Exception e1) {
                                    // An exception while deleting falls through to the normal next
                                    // attempt below.
                                    e1.printStackTrace();
                                }
                            }
                            // Any other failure advances the counter by one. Returning true keeps
                            // Glide from passing the failure on to the target.
                            loadNextAttempt(context, imageView, realPosition, attempt);
                            return true;
                        }

                        private void loadNextAttempt(final Context context, final ImageView imageView, final int realPosition, final int attempt) {
                            // Posted so that the next request starts outside Glide's callback.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadImage(context, imageView, realPosition, attempt + 1);
                                }
                            });
                        }

                        /**
                         * 删除本地缓存后重新加载
                         */
                        private void reloadAdvert(final Context context, final ImageView imageView, int realPosition) {
                            loadImage(context, imageView, realPosition, 0);
                        }

                        // Re-encodes the loaded bitmap as JPEG bytes and loads those bytes into
                        // the original target, with rounded corners, at the bitmap's own size.
                        // This second load is what puts the image on the page. Showing a page also
                        // turns on auto scroll and makes the close button visible.
                        private void displayBanner(final Context context, final Bitmap resource, int width, int height, int roundRadius, final Target<Bitmap> target) {
                            Glide.with(context).asBitmap()
                                    .load(ImageUtils.bitmapToBytes(resource, Bitmap.CompressFormat.JPEG))
                                    .apply(RequestOptions.noTransformation()
                                            .override(width, height)
                                            .transform(new RoundedCorners(roundRadius)))
                                    .into(target);
                            pagerHandler.setAutoScroll(true);
                            closeButton.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public boolean onResourceReady(final Bitmap resource, Object model, final Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            int width = resource.getWidth();
                            int height = resource.getHeight();
                            // The pager shrinks to the smallest bitmap height below half the
                            // screen height, and a non-positive height such as MATCH_PARENT is
                            // replaced by the first qualifying one. On a 1920-pixel-high screen, a
                            // 700-pixel bitmap sets the pager to 700 and a later 600-pixel one
                            // lowers it to 600. A 1000-pixel one is ignored.
                            if (height < point.y / 2 // 图片高度小于屏幕一半
                                    && (viewPager.getLayoutParams().height > height || viewPager.getLayoutParams().height <= 0)) { //最小的图片高度
                                viewPager.getLayoutParams().height = height;
                            }
                            int roundRadius = SizeUtils.dpToPx(4f);
                            // Corner radius scales with the height ratio: if 4dp is 12px and the
                            // reference height is 600, a 300-pixel-high bitmap gets (300/600)*12 =
                            // 6px.
                            if (referenceHeight <= 0) referenceHeight = height;
                            else if (referenceHeight != height) {
                                roundRadius = (int) ((float) height / referenceHeight * roundRadius);
                            }
                            final int finalHeight = height, finalWidth = width, finalRadius = roundRadius;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    displayBanner(context, resource, finalWidth, finalHeight, finalRadius, target);
                                }
                            });
                            // Returning true keeps Glide from setting this bitmap on the target
                            // itself; the posted displayBanner load does that instead.
                            return true;
                        }
                    }).into(imageView);
        }
    }
}
