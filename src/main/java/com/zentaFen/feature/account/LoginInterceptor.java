/*
 * Sends a user who is not logged in to the login screen and resumes what they were doing once it
 * closes. A URL is kept in the static pendingUrl and opened by an application-wide lifecycle
 * callback when a LoginActivity is destroyed while logged in. A tapped view is kept in anchorView
 * and clicked again by performPendingClick. interceptUrl and loginForClick return true when they
 * started a login and false when the caller should carry on.
 */
package com.zentaFen.feature.account;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentaFen.common.ZZCApplication;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.util.LogUtils;
import com.calneno.common.util.ActivityUtils;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginInterceptor {
	
	public View anchorView;
	/**
	 * Static, so all instances share it: a second registerLoginRedirect before login closes
	 * replaces the first URL, and the first callback to run opens it and clears it.
	 */
	public static String pendingUrl;
	/**
	 * Matches one percent escape such as %3A anywhere in the text.
	 */
	public static final Pattern PERCENT_ENCODED_PATTERN = Pattern.compile("%[0-9A-Fa-f]{2}");
	
	public final void registerLoginRedirect(Context context,String url) {
		((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
			}
			
			@Override
			public void onActivityStarted(@NonNull Activity activity) {
			}
			
			@Override
			public void onActivityResumed(@NonNull Activity activity) {
			}
			
			@Override
			public void onActivityPaused(@NonNull Activity activity) {
			}
			
			@Override
			public void onActivityStopped(@NonNull Activity activity) {
			}
			
			@Override
			public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
			}
			
			@Override
			public void onActivityDestroyed(@NonNull Activity activity) {
				// The callback ignores other activities and removes itself on the first
				// LoginActivity destroyed, so it acts once; pendingUrl is cleared even when the
				// user left without logging in.
				if (activity instanceof LoginActivity) {
					activity.getApplication().unregisterActivityLifecycleCallbacks(this);
					if (!TextUtils.isEmpty(pendingUrl) && isLoggedIn()) {
						try {
							Matcher matcher = PERCENT_ENCODED_PATTERN.matcher(pendingUrl);
							// The URL is decoded only when it is encoded whole (a %XX escape and no
							// scheme); a URL with a scheme keeps the escapes of its parameters. If
							// decoding throws, the undecoded URL is still opened.
							if (matcher.find() && Uri.parse(pendingUrl).getScheme() == null) {
								//url encoded, e.g. "https%3A%2F%2F..."
								pendingUrl = URLDecoder.decode(pendingUrl, StandardCharsets.UTF_8.name());
							}
						}
						catch (Exception e) {
							LogUtils.error(e.getMessage());
						}
						
						// Opened from the activity now on top, since the LoginActivity is being
						// destroyed.
						AppUrlUtils.routeAndOpen(ZZCApplication.getInstance().getTopActivity(), pendingUrl);
					}
					pendingUrl = null;
				}
			}
		});
		pendingUrl = url;
		LoginActivity.launchLoginWithFlags(context, url, true, false, "");
	}
	
	public final boolean isLoggedIn() {
		return ZZCApplication.getInstance().getAccount().isLogined();
	}
	
	public void performPendingClick(Context context) {
		//需要判断Context和anchorView的Context是否是同一个activity
		if (anchorView != null && context != null && (context == anchorView.getContext() || ActivityUtils.getActivity(context) == ActivityUtils.getActivity(anchorView.getContext()))) {
			clickIfLoggedIn(anchorView);
			// Cleared even when login failed and no click was replayed, so a stored view gets one
			// attempt.
			anchorView = null;
		}
	}
	
	public final boolean clickIfLoggedIn(View view) {
		if (view != null && isLoggedIn()) {
			view.performClick();
			return  true;
		}
		return  false;
	}
	
	/**
	 * False means already logged in and the caller handles the click itself; otherwise anchor is
	 * stored for performPendingClick and login opens with no redirect URL.
	 */
	public boolean loginForClick(@NonNull Context context, @Nullable View anchor) {
		if (isLoggedIn()) {
			return false;
		}
		anchorView = anchor;
		LoginActivity.launchLoginWithFlags(context, "", true, false, "");
		return true;
	}
	
	public boolean loginForView(@NonNull View view) {
		return loginForClick(view.getContext(), view);
	}
	
	public boolean interceptUrl(Context context, String url) {
		if (isLoggedIn()) {
			return false;
		}
		
		// A URL the cordova helper marks as needing login first becomes the redirect as is;
		// otherwise only a path of exactly /account/login.php is intercepted.
		if (org.apache.cordova.util.AppUrlUtils.shouldLoginInFirst(url)) {
			registerLoginRedirect(context, url);
			return true;
		}
		
		try {
			Uri uri = Uri.parse(url);
			if (!TextUtils.equals("/account/login.php", uri.getPath())) {
				return false;
			}
			
			String redirect;
			
			try {
				String argName = org.apache.cordova.util.AppUrlUtils.getZZCAppArgKey();
				
				HashMap<String, String> params = new HashMap<>();
				params.put(argName, "au_user");
				
				// Adds one query parameter named by getZZCAppArgKey with value au_user; if that
				// throws, the redirect is null and nothing opens after login.
				redirect = AppUrlUtils.appendQueryParams(url, params);
			}
			catch (Exception e) {
				redirect = null;
			}
			registerLoginRedirect(context, redirect);
			return true;
		}
		catch (Exception e) {
		
		}
		return false;
	}
}
