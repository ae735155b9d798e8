/*
 * Launches a WeChat mini program from an Android context and reports failure as a string. It
 * builds an API object from the static appId, then checks that the app is installed and that its
 * supported API level reaches a fixed threshold. It then checks userName before sending the launch
 * request. Each failed check returns a message, and success returns null.
 */
package com.dralabex.map.share;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信跳转到小程序
 */
public class LaunchMiniProgramUtil {
  /**
   * Read by every launchMiniProgram call when it creates the API object, so an assignment affects
   * all later launches.
   */
  public static String appId;

  /**
   * @param userName      小程序的userName，不能为空
   * @param path          小程序页面路径，为null时传空字符串
   * @param miniprogramType 小程序类型
   * @return 错误信息，成功时为null
   */
  public static String launchMiniProgram(Context mContext, String userName, String path, int miniprogramType) {

    //1.创建IWXAPI
    IWXAPI api = WXAPIFactory.createWXAPI(mContext, appId);

    //2.微信是否安装，版本是否支持小程序跳转
    if (!api.isWXAppInstalled()) {
      return mContext.getResources().getString(R.string.wechat_mini_pro_no_install);
    } else if (api.getWXAppSupportAPI() < 620757000) {
      return "微信版本过低，不支持唤起小程序，请安装最新版";
    }

    //3.判断
    if (!TextUtils.isEmpty(userName)) {
      WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
      req.userName = userName;
      req.path = path == null ? "" : path;
      req.miniprogramType = miniprogramType;
      //4.发送跳转请求
      api.sendReq(req);
    } else {
      // TextUtils.isEmpty treats both null and "" as empty, so either value returns this message
      // and no request is sent.
      return "userName不能为空";
    }
    return null;//成功
  }
}
