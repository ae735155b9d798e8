/*
 * Ties the camera detection screens to adverts supplied by the server. registerListeners installs
 * callbacks on the CameraScanHelper instance, and creating a CameraDetectActivity starts loadAds.
 * loadAds sends a GET to a production or development endpoint, chosen by NetConfig.isOnlineEnv(),
 * and asks for the callback on the main thread. The common advert image is loaded into activity.a,
 * and a click on it opens the advert link. When a detection ends with a count of zero, the ads are
 * fetched again and the alert advert also appears in an AdvertDialog; no state is kept between
 * calls, since each step receives the activity it acts on.
 */
package com.zentaFen.feature.cameradetect;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zhy.http.okhttp.IOkHttpUtils;
import com.zentaFen.model.AdvertInfo;
import com.zentaFen.network.NetConfig;
import com.zentaFen.network.xapi.response.Response;
import com.zentaFen.network.xapi.response.ResponseCallback2;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.view.dialog.AdvertDialog;
import com.calneno.camera.detect.CameraDetectActivity;
import com.calneno.camera.detect.CameraScanHelper;
import com.calneno.camera.detect.IAnalysisListener;
import com.calneno.camera.detect.ICommonListener;
import com.calneno.camera.detect.UserGuideActivity;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.util.statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class CameraDetectUtils {
	private static final String featureName = "一键检测摄像头";

	/**
	 * Installs an analysis listener and a common listener. onCreateActivity is overloaded: the
	 * UserGuideActivity version only calls StatusBarUtils.w, while the CameraDetectActivity
	 * version starts the first ad load.
	 */
	public static void registerListeners() {
		//统计
		CameraScanHelper.getInstance().setAnalysicListener(new IAnalysisListener() {
			@Override
			public void clickEventAnalysis(String s, String s1) {
			}

			@Override
			public void showEventAnalysis(String s, String s1) {
			}

			@Override
			public void resultEventAnalysis(String s, String s1, String s2, long l) {
			}
		});

		//通用监听
		CameraScanHelper.getInstance().setCommonListener(new ICommonListener() {
			@Override
			public void onCreateActivity(UserGuideActivity activity) {
				StatusBarUtils.w(activity, true);
			}

			@Override
			public void onCreateActivity(CameraDetectActivity activity) {
				loadAds(activity, false);
			}

			@Override
			public void onDetectSucceed(CameraDetectActivity activity, int count) {
				//检测结果为0时，同时显示弹窗广告
				if (count == 0) {
					loadAds(activity, true);
				}
			}
		});
	}

	/**
	 * reload only decides whether the alert advert is shown; every call sends a fresh request and
	 * shows the common advert again. Activity creation passes false, and a zero-count result
	 * passes true.
	 */
	private static void loadAds(CameraDetectActivity activity, boolean reload) {
		IOkHttpUtils.get()
				.url(NetConfig.isOnlineEnv() ?
						"https://s-api.zentafen.com/api/privilege/cameraSniffer/ads" :
						"https://s-api-dev.uid-devx.zentafen.net/api/privilege/cameraSniffer/ads"
				)
				.build()
				.setCallbackInMainThread(true)
				.execute(new ResponseCallback2<CameraDetectAdvertData>() {

					@Override
					public void onResponse(Response<CameraDetectAdvertData> response, int id) {
						super.onResponse(response, id);
						// Checked when the response arrives, not when the request was sent: a null
						// response, null data or a false ActivityUtils.f(activity) shows nothing.
						if (response == null || response.getData() == null || !ActivityUtils.f(activity)) {
							return;
						}
						CameraDetectAdvertData data = response.getData();
						// Runs on both loads, so a zero-count result also reloads the inline
						// image.
						showCommonAdvert(activity, data.common);
						if (reload) {
							showAlertAdvert(activity, data.alert);
						}
					}
				});
	}

	/**
	 * 显示普通样式广告
	 */
	private static void showCommonAdvert(CameraDetectActivity activity, CameraDetectAdvert common) {
		// A null advert or an empty pic leaves activity.a untouched, including any click listener
		// from an earlier call.
		if (common == null || TextUtils.isEmpty(common.pic)) {
			return;
		}
		ImageLoader.l(
				activity,
				common.pic,
				0,
				SizeUtils.dp2px(4.0F))
				.p1(new RequestListener<Drawable>() {
					@Override
					public boolean a(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						if (ActivityUtils.f(activity)) {
							activity.a.setOnClickListener(null);
						}
						return false;
					}

					@Override
					public boolean b(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						return false;
					}
				})
				.n1(activity.a);
		// Set after the load call returns, so a click opens common.link until the override above
		// clears it.
		activity.a.setOnClickListener(v -> {
			onAdvertClicked(activity, common, v);
		});
	}

	/**
	 * 显示弹窗样式广告
	 */
	private static void showAlertAdvert(CameraDetectActivity activity, CameraDetectAdvert alert) {
		if (alert == null || TextUtils.isEmpty(alert.pic)) {
			return;
		}
		// AdvertDialog takes a list, so the single alert advert is wrapped as one AdvertEntity
		// carrying its pic and link.
		List<AdvertInfo.AdvertEntity> listLoadingForAdvert = new ArrayList<>();
		AdvertInfo.AdvertEntity entity = new AdvertInfo.AdvertEntity();
		entity.setImgUrl(alert.pic);
		entity.setLinkUrl(alert.link);
		listLoadingForAdvert.add(entity);
		AdvertDialog advertDialog = new AdvertDialog(activity, listLoadingForAdvert);
		// The first override only dismisses; the second dismisses and then opens the url it
		// receives through AppUrlUtils.l.
		advertDialog.m(new AdvertDialog.OnClickListener() {
			@Override
			public void a(Dialog dialog) {
				dialog.dismiss();
			}

			@Override
			public void b(Dialog dialog, String url) {
				dialog.dismiss();
				AppUrlUtils.l(activity, url);
			}
		});
		advertDialog.show();
	}

	/**
	 * 广告点击
	 */
	private static void onAdvertClicked(CameraDetectActivity activity, CameraDetectAdvert advert, View v) {
		AppUrlUtils.l(activity, advert.link);
	}

	/**
	 * 加载跳转客户端接口
	 */
	private static void loadClientCode(CameraDetectActivity activity) {
		IOkHttpUtils.get()
				.url(NetConfig.isOnlineEnv() ?
						"https://s-api.zentafen.com/api/privilege/cameraSniffer/clientCode" :
						"https://s-api-dev.uid-devx.zentafen.net/api/privilege/cameraSniffer/clientCode"
				)
				.addParams("platform", "1")
				.build()
				.setCallbackInMainThread(true)
				.execute(new ResponseCallback2<CameraDetectVideoData>() {

					@Override
					public void onResponse(Response<CameraDetectVideoData> response, int id) {
						super.onResponse(response, id);
						if (response == null || response.getData() == null || !ActivityUtils.f(activity)) {
							return;
						}
						CameraDetectVideoData data = response.getData();
						if (!data.hasSlotAndUserId()) {
							return;
						}
						activity.d.setCheckBtnState(true);
						activity.d.b.setTag(data);
						if (!TextUtils.isEmpty(data.btnText)) {
							activity.d.b.setText(data.btnText);
						}
						activity.d.b.setOnClickListener(v -> {
							onVideoClicked(activity, data, v);
						});
					}
				});
	}

	/**
	 * 视频点击
	 */
	private static void onVideoClicked(CameraDetectActivity activity, CameraDetectVideoData data, View v) {
		openVideo(activity, data);
	}

	/**
	 * 打开视频
	 */
	private static void openVideo(CameraDetectActivity activity, CameraDetectVideoData data) {
	}
}
