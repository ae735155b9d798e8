/*
 * Shares the fields inherited from ShareBase to Weibo through the Weibo SDK held by ShareManager.
 * share() prepares a bitmap, either decoded at once from imageBytes or downloaded on the IO thread
 * from imageUrl, and then starts Weibo authorization. When authorization completes,
 * SelfWbAuthListener saves a valid token and builds a message from the text and the bitmap on the
 * UI thread, then sends it. Activity results are passed back to the SDK through listeners
 * registered on a BaseActivity context. The context must be an Activity, since it is cast to one
 * for every SDK call.
 */
package com.dralabex.map.share.independent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AccessTokenHelper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.dralabex.map.ShareManager;
import com.dralabex.map.share.R;
import com.dralabex.module.common.activity.BaseActivity;
import com.dralabex.module.common.network.okhttp.OkHttp3Utils;
import com.dralabex.module.common.system.ToastUtil;
import com.dralabex.module.common.thread.IOThread;
import com.dralabex.module.common.thread.UiThread;

import java.io.IOException;

import okhttp3.Request;

public class ShareWeibo extends ShareBase {

  /**
   * Image attached to the message; it may be set directly, decoded from bytes or filled in by the
   * background download.
   */
  public Bitmap bitmap;
  public ShareWeibo(Context context) {
    super(context);
  }

  @Override
  public void share() {
    loadLocalBitmap();
    // forward activity results to the Weibo authorization flow
    if (context instanceof BaseActivity) {
      ((BaseActivity) context).addActivityResultListener((requestCode, resultCode, data) -> handleAuthResult(requestCode, resultCode, data));
    }
    // The listener registered just above must exist before authorize starts, so the authorization
    // result can reach authorizeCallback.
    ShareManager.getWbApi().authorize((Activity) context, new SelfWbAuthListener());
  }

  public final void loadLocalBitmap() {
    // A bitmap already supplied through setBitmap or an earlier load is kept, and neither decoding
    // nor download runs again.
    if (bitmap != null) return;
    if (imageBytes != null && imageBytes.length > 0) {
      bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length); 
    } else {
      // The download runs off the calling thread, so bitmap is only assigned when downloadBitmap
      // finishes.
      IOThread.execute(() -> downloadBitmap());
    }
  }
  
  public final void downloadBitmap() {
    // With no URL the bitmap stays null and buildImageObject later returns an ImageObject without
    // image data.
    if (TextUtils.isEmpty(imageUrl)) return;
    try {
      Request request = new Request.Builder()
          .url(imageUrl).build();
      // Blocks until the whole body is read; decodeStream yields null for data it cannot decode,
      // which leaves the message without an image.
      bitmap = BitmapFactory.decodeStream(OkHttp3Utils.getClient().newCall(request).execute().body().byteStream());
    } catch (IOException e) { 
      e.printStackTrace();
    }
  }
  
  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
  }
  
  public final void handleAuthResult(int requestCode, int resultCode, Intent data) {
    ShareManager.getWbApi().authorizeCallback((Activity)context, requestCode, resultCode, data);
  }
  
  public final ImageObject buildImageObject() {
    ImageObject imageObject = new ImageObject();
    if (bitmap != null) {
      imageObject.setImageData(bitmap);
    }
    return imageObject;
  }

  public final TextObject buildTextObject() {
    if (topic != null || tag != null || description != null) {
      TextObject textObject = new TextObject();
      // Topic is wrapped in hashes and followed directly by tag and description, e.g. topic "map",
      // tag "x", description "y" gives "#map#xy".
      textObject.text = "#" + topic + "#" + tag + description;
      return textObject;
    }
    // A null textObject means the message carries no text part.
    return null;
  }

  public class SelfWbAuthListener implements WbAuthListener {

    @Override
    public void onComplete(final Oauth2AccessToken token) {
      // The SDK callback may come from another thread, so building and sending the message is
      // moved to the UI thread.
      UiThread.post(() -> shareAfterAuth(token));
    }

    @Override
    public void onError(UiError uiError) {
      ToastUtil.show(context, context.getString(R.string.auth_failed), Toast. LENGTH_SHORT);
    }

    @Override
    public void onCancel() {
      ToastUtil.show(context, context.getString(R.string.auth_cancel), Toast. LENGTH_SHORT);
    }
    
    public final void shareAfterAuth(Oauth2AccessToken token) {
      // Only a valid token is persisted, but the share is attempted either way.
      if (token.isSessionValid()) {
        AccessTokenHelper.writeAccessToken(context, token);
      } 
      WeiboMultiMessage msg = new WeiboMultiMessage();
      msg.textObject = buildTextObject();
      msg.imageObject = buildImageObject();
      
      // route the share result back to the activity's WbShareCallback
      if (context instanceof BaseActivity && context instanceof WbShareCallback) {
        ((BaseActivity) context).addActivityResultListener((requestCode, resultCode, data) -> handleShareResult(requestCode, resultCode, data));
      }
      ShareManager.getWbApi().shareMessage((Activity)context, msg, false);
    }
    
    public final void handleShareResult(int requestCode, int resultCode, Intent data) {
      // Delivers the share outcome to the context acting as WbShareCallback, which the check in
      // shareAfterAuth guaranteed.
      ShareManager.getWbApi().doResultIntent(data, (WbShareCallback) context);
    }
  }
}
