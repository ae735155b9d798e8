/*
 * Turns a string map of share parameters into a call on ShareUtils. shareFromParams reads the
 * share type and target media, fills ShareUtils with content for a mini program, an image or a web
 * page, and then shares to the platform code given by mediaTypeToCode. Every share type runs only
 * after ShareUtils reports that WeChat sharing is ready.
 */
package com.dralabex.map.share.plugin;

import static com.dralabex.map.share.plugin.SuperMapConstants.*;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dralabex.map.share.ShareUtils;
import com.dralabex.module.common.image.BitmapUtils;

import java.util.Map;

public class SuperMapSharePlugin {

    //目前参数shareType：shareWebPage、shareMiniProgram、shareImage
    //shareMediaType：WECHAT、WECHAT_MOMENT、WEIBO、QQ、QQ_ZONE

    public static int mediaTypeToCode(String mediaType){

        // Codes 1001 to 1005 match CODE_1001 to CODE_1005 in ShareBottomMenu: WeChat, Moments,
        // Weibo, QQ and QQ Zone.
        switch (mediaType){

            case MEDIA_WECHAT:

                return 1001;
            case MEDIA_WECHAT_MOMENT:

                return 1002;
            case MEDIA_WEIBO:

                return 1003;
            case MEDIA_QQ:

                return 1004;
            case MEDIA_QQ_ZONE:

                return 1005;

            default:
                // An unrecognised media string falls back to the WeChat code.
                return 1001;
        }


    }

    public static void shareFromParams(Activity activity, Map<String, String> params) {
        // A null activity or a null or empty map makes the call do nothing.
        if (activity == null || params == null || params.isEmpty()) {
            return;
        }

        String shareType = params.get(KEY_SHARE_TYPE);
        String targetMediaType = params.get(KEY_SHARE_MEDIA_TYPE);
        ShareUtils shareUtils = new ShareUtils(activity);
        // The gate is the WeChat check for every share type, including Weibo and QQ targets.
        if (shareUtils.checkWeChatShareReady(activity)) {
            switch (shareType){
                case KEY_SHARE_MINI_PROGRAM:

                    String title = params.get(KEY_TITLE);
                    // The mini program share always sends an empty description, even when the map
                    // holds one.
                    String description = "";
                    String miniProgramId = params.get(KEY_MINI_PROGRAM_ID);
                    String miniProgramPath = params.get(KEY_MINI_PROGRAM_PATH);
                    String shareUrl = params.get(KEY_SHARE_URL);
                    String thumbnail = params.get(KEY_THUMBNAIL);

                    shareUtils.setMiniProgram(title,description,miniProgramId,miniProgramPath,shareUrl,thumbnail);//相较于web分享无description参数
                    shareUtils.shareByMedia(mediaTypeToCode(targetMediaType), null);

                    break;

                case KEY_SHARE_IMAGE:

                    String image = params.get(KEY_IMAGE);
                    //分享本地图片文件⬇️
                    if(!TextUtils.isEmpty(image)&&image.startsWith("file://")){

                        shareUtils.setImageContent("", "",
                                BitmapUtils.decodeFileWithRotation(image.substring(7), new BitmapFactory.Options())
                        );

                    }else {
                        // Any image value that is not a file URL is passed as the thumbnail of a
                        // web share, with empty title, description and link.
                        shareUtils.setWebContent("", "", image, "");

                    }

                    shareUtils.shareByMedia(mediaTypeToCode(targetMediaType), null);

                    break;

                case KEY_SHARE_WEB_PAGE:

                    String webTitle = params.get(KEY_TITLE);
                    String webDescription = params.get(KEY_DESCRIPTION);
                    String webThumbnail = params.get(KEY_THUMBNAIL);
                    String webShareUrl = params.get(KEY_SHARE_URL);

                    shareUtils.setWebContent(webTitle,webDescription,webThumbnail,webShareUrl);
                    shareUtils.shareByMedia(mediaTypeToCode(targetMediaType), null);

                    // A share type outside the three cases matches nothing, so no share happens.
                    break;

            }
        }
    }


}
