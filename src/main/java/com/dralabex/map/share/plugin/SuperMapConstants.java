/*
 * String keys that a parameter map uses to describe a share, followed by the values allowed for
 * the share type key and the target media key. SuperMapSharePlugin reads these through a static
 * import.
 */
package com.dralabex.map.share.plugin;

interface SuperMapConstants {
  String KEY_SHARE_TYPE = "shareType";
  String KEY_SHARE_MEDIA_TYPE = "shareMediaType";
  String KEY_TITLE = "title";
  String KEY_DESCRIPTION = "description";
  String KEY_THUMBNAIL = "thumbnail";
  String KEY_IMAGE = "image";
  String KEY_SHARE_URL = "shareUrl";
  String KEY_MINI_PROGRAM_ID = "miniProgramId";
  String KEY_MINI_PROGRAM_PATH = "miniProgramPath";

  /**
   * Values accepted under KEY_SHARE_TYPE.
   */
  String KEY_SHARE_WEB_PAGE = "shareWebPage";
  String KEY_SHARE_MINI_PROGRAM = "shareMiniProgram";
  String KEY_SHARE_IMAGE = "shareImage";
  /**
   * Values accepted under KEY_SHARE_MEDIA_TYPE.
   */
  String MEDIA_WECHAT = "WECHAT";
  String MEDIA_WECHAT_MOMENT = "WECHAT_MOMENT";
  String MEDIA_QQ = "QQ";
  String MEDIA_QQ_ZONE = "QQ_ZONE";
  String MEDIA_WEIBO = "WEIBO";

}
