/*
 * Turns the MediaViewer action's arguments into MediaViewerData and opens
 * MediaViewerPluginActivity with it. The arguments are a title, a title colour, a JSON array of
 * media entries and a start index. For each entry, "type" chooses IMAGE or VIDEO and the
 * "media_info" object supplies id, desc, url and cover_img. Entries of any other type are dropped.
 * The action returns true without sending any callback.
 */
package org.apache.cordova.plugin;

import android.text.TextUtils;

import com.zentaFen.feature.mediaviewer.MediaViewerData;
import com.zentaFen.feature.mediaviewer.MediaViewerDataItem;
import com.zentaFen.feature.mediaviewer.MediaViewerDataItemType;
import com.zentaFen.feature.mediaviewer.MediaViewerPluginActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MediaViewer
 */
public class MediaViewerPlugin extends BasePlugin {

    private static final String ACTION_MEDIA_VIEWER = "MediaViewer";

    private static final String MEDIA_TYPE_IMAGE = "image";
    private static final String MEDIA_TYPE_VIDEO = "video";


    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        if (TextUtils.equals(action, ACTION_MEDIA_VIEWER)) {
            String title = args.optString(0);
            String titleColor = args.optString(1);
            JSONArray medias = args.optJSONArray(2);
            // optInt gives 0 when absent. The index is stored as given and is not shifted when
            // entries are dropped; e.g. with [image, "audio", video] the list holds two items
            // while an index of 2 stays 2.
            int currIndex = args.optInt(3);
            List<MediaViewerDataItem> mediaViewerDataItems = new ArrayList<>();

            int count = medias.length();
            for (int i = 0; i < count; i++) {
                JSONObject mediaDic = medias.optJSONObject(i);
                String type = mediaDic.optString("type");
                JSONObject meidaInfDic = mediaDic.optJSONObject("media_info");
                // Both branches read the same four fields; only the item type differs.
                if (MEDIA_TYPE_IMAGE.equals(type)) {
                    mediaViewerDataItems.add(new MediaViewerDataItem(
                            MediaViewerDataItemType.IMAGE,
                            meidaInfDic.optString("id"),
                            meidaInfDic.optString("desc"),
                            meidaInfDic.optString("url"),
                            meidaInfDic.optString("cover_img")));
                } else if (MEDIA_TYPE_VIDEO.equals(type)) {
                    mediaViewerDataItems.add(new MediaViewerDataItem(
                            MediaViewerDataItemType.VIDEO,
                            meidaInfDic.optString("id"),
                            meidaInfDic.optString("desc"),
                            meidaInfDic.optString("url"),
                            meidaInfDic.optString("cover_img")));
                }
            }
            MediaViewerData mediaViewerData = new MediaViewerData(title, titleColor, mediaViewerDataItems, currIndex);

            // The activity is started on the UI thread with the data built above.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MediaViewerPluginActivity.start(cordova.getActivity(), mediaViewerData);
                }
            });

            return true;
        }

        return super.execute(action, args, callbackContext);
    }
}
