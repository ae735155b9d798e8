/*
 * Starts the short-video screens: each method packs its arguments into an Intent under the KEY_
 * constants and launches the target activity. Methods that take an Activity call startActivity or
 * startActivityForResult directly. Methods that take a Context go through startActivityCompat, so
 * a result returns only when the caller is an Activity. Receiving screens read their extras with
 * these same keys, and results come back with the REQUEST_CODE_ values.
 */
package com.calneno.shortvideo.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calneno.shortvideo.choose.ChooseVideoActivity;
import com.calneno.shortvideo.editor.ChooseMusicActivity;
import com.calneno.shortvideo.editor.TCVideoCutterActivity;
import com.calneno.shortvideo.editor.TCVideoEditorActivity;
import com.calneno.shortvideo.editor.TCVideoPreProcessActivity;
import com.calneno.shortvideo.publish.MyVideoActivity;
import com.calneno.shortvideo.publish.PublishLocationActivity;
import com.calneno.shortvideo.publish.PublishTopicActivity;
import com.calneno.shortvideo.publish.TCVideoPublishActivity;
import com.calneno.shortvideo.record.VideoRecordActivity;
import com.calneno.shortvideo.utils.WK;

public class VideoLauncher {

    /**
     * One key is shared by every launcher: KEY_VIDEO_EDITOR_PATH carries the source video path for
     * the editor, pre-process, publish and cutter screens alike.
     */
    public static final String KEY_VIDEO_EDITOR_PATH = "key_video_editor_path";
    public static final String KEY_RECORD_SELECT_MUSIC = "key_record_select_music";
    /**
     * The editor, pre-process, publish, cutter and chooser launches all use this code, so the
     * request code alone does not tell a caller which flow returned.
     */
    public static final int REQUEST_CODE_VIDEO = 111;
    public static final String KEY_MUSIC_ID = "key_music_id";
    public static final String KEY_RELEASE_SOURCE = "key_release_source";
    public static final String KEY_TOPIC_ID = "key_topic_id";
    public static final String KEY_TOPIC_NAME = "key_topic_name";
    public static final String KEY_BGM_START_TIME = "key_bgm_start_time";
    public static final String KEY_MUSIC_PATH = "key_music_path";
    public static final String KEY_NATIVE_MUSIC_PATH = "key_native_music_path";
    public static final String KEY_NATIVE_MUSIC_NAME = "key_native_music_name";
    public static final String KEY_NATIVE_MUSIC_DURATION = "key_native_music_duration";
    public static final String KEY_VIDEO_FROM_RECORD = "key_video_from_record";
    public static final String KEY_VIDEO_THUMB_PATH = "video_thumb_path";
    public static final String KEY_VIDEO_GENERATE_PATH = "key_video_generate_path";
    public static final String KEY_LAT = "key_lat";
    public static final String KEY_LNG = "key_lng";

    /**
     * Carries an int. startActivityCompat fills it with the request code when it is absent, and
     * startMyVideoForResult sets it to a separate result code.
     */
    public static final String KEY_MY_VIDEO_RESULT_CODE = "key_my_video_result_code";
    public static final int REQUEST_CODE_TOPIC = 102;
    public static final int REQUEST_CODE_LOCATION = 101;
    public static final String KEY_POI_NAME = "key_poi_name";
    public static final String KEY_POI_UID = "key_poi_uid";
    public static final String KEY_CITY_ID = "key_city_id";

    public static final int REQUEST_CODE_RESERVED = 112;
    /**
     * Request code used only by startMusicChooser.
     */
    public static final int REQUEST_CODE_MUSIC = 113;

    /**
     * Calls startActivityForResult directly, so the caller must be an Activity; its
     * onActivityResult receives REQUEST_CODE_VIDEO. startTime is stored as a long under
     * KEY_BGM_START_TIME. Unlike the pre-process launcher, it sends fromRecord but no thumbnail
     * path.
     */
    public static void startVideoEditor(Activity context, String videoPath, boolean selectMusic, String musicId, String releaseSource, String topicId, String topicName, long startTime, String musicPath, boolean fromRecord) {
        Intent intent = new Intent(context, TCVideoEditorActivity.class);
        intent.putExtra(KEY_VIDEO_EDITOR_PATH, videoPath);
        intent.putExtra(KEY_RECORD_SELECT_MUSIC, selectMusic);
        intent.putExtra(KEY_MUSIC_ID, musicId);
        intent.putExtra(KEY_RELEASE_SOURCE, releaseSource);
        intent.putExtra(KEY_TOPIC_ID, topicId);
        intent.putExtra(KEY_TOPIC_NAME, topicName);
        intent.putExtra(KEY_BGM_START_TIME, startTime);
        intent.putExtra(KEY_MUSIC_PATH, musicPath);
        intent.putExtra(KEY_VIDEO_FROM_RECORD, fromRecord);
        context.startActivityForResult(intent, REQUEST_CODE_VIDEO);
    }

    /**
     * Sends the same music and topic extras as the editor launcher plus the thumbnail path, but no
     * KEY_VIDEO_FROM_RECORD.
     */
    public static void startVideoPreProcess(Activity context, String videoPath, String thumbPath, boolean selectMusic, String musicId, String releaseSource, String topicId, String topicName, long startTime, String musicPath) {
        Intent intent = new Intent(context, TCVideoPreProcessActivity.class);
        intent.putExtra(KEY_VIDEO_THUMB_PATH, thumbPath);
        intent.putExtra(KEY_VIDEO_EDITOR_PATH, videoPath);
        intent.putExtra(KEY_RECORD_SELECT_MUSIC, selectMusic);
        intent.putExtra(KEY_MUSIC_ID, musicId);
        intent.putExtra(KEY_RELEASE_SOURCE, releaseSource);
        intent.putExtra(KEY_TOPIC_ID, topicId);
        intent.putExtra(KEY_TOPIC_NAME, topicName);
        intent.putExtra(KEY_BGM_START_TIME, startTime);
        intent.putExtra(KEY_MUSIC_PATH, musicPath);
        context.startActivityForResult(intent, REQUEST_CODE_VIDEO);
    }

    /**
     * Sends the generated video path and the music id, but no music selection flag or BGM start
     * time.
     */
    public static void startVideoPublish(Activity context, String videoPath, String thumbPath, String musicId, String videoGeneratePath, String releaseSource, String topicId, String topicName, boolean fromRecord) {
        Intent intent = new Intent(context, TCVideoPublishActivity.class);
        intent.putExtra(KEY_VIDEO_THUMB_PATH, thumbPath);
        intent.putExtra(KEY_VIDEO_EDITOR_PATH, videoPath);
        intent.putExtra(KEY_MUSIC_ID, musicId);
        intent.putExtra(KEY_VIDEO_GENERATE_PATH, videoGeneratePath);
        intent.putExtra(KEY_RELEASE_SOURCE, releaseSource);
        intent.putExtra(KEY_TOPIC_ID, topicId);
        intent.putExtra(KEY_TOPIC_NAME, topicName);
        intent.putExtra(KEY_VIDEO_FROM_RECORD, fromRecord);
        context.startActivityForResult(intent, REQUEST_CODE_VIDEO);
    }

    /**
     * Coordinates travel as double extras. From an Activity the picker returns under
     * REQUEST_CODE_LOCATION and also receives KEY_MY_VIDEO_RESULT_CODE = 101.
     */
    public static void startLocationPicker(Context context, double lat, double lng) {
        Intent intent = new Intent(context, PublishLocationActivity.class);
        intent.putExtra(KEY_LAT, lat);
        intent.putExtra(KEY_LNG, lng);
        startActivityCompat(context, intent, REQUEST_CODE_LOCATION);
    }

    /**
     * Sends no extras of its own; from an Activity, startActivityCompat adds
     * KEY_MY_VIDEO_RESULT_CODE = 102.
     */
    public static void startTopicChooser(Context context) {
        Intent intent = new Intent(context, PublishTopicActivity.class);
        startActivityCompat(context, intent, REQUEST_CODE_TOPIC);
    }

    /**
     * Plain start with no extras, so no result comes back.
     */
    public static void startMyVideo(Activity context) {
        Intent intent = new Intent(context, MyVideoActivity.class);
        context.startActivity(intent);
    }

    /**
     * Result comes back under REQUEST_CODE_MUSIC, which is 113.
     */
    public static void startMusicChooser(Activity context) {
        Intent intent = new Intent(context, ChooseMusicActivity.class);
        context.startActivityForResult(intent, REQUEST_CODE_MUSIC);
    }

    /**
     * With an Activity context, starts for result and also writes the request code under
     * KEY_MY_VIDEO_RESULT_CODE unless the intent already carries that extra. With any other
     * context it starts in a new task, so no result returns and that extra is not added.
     */
    public static void startActivityCompat(Context context, Intent intent, int requestCode) {
        if (context instanceof Activity) {
            // Keeps a value that is already present. Example: startMyVideoForResult(activity, 5,
            // 7) leaves the extra at 7 and starts for result with request code 5.
            if (!intent.hasExtra(KEY_MY_VIDEO_RESULT_CODE)) {
                intent.putExtra(KEY_MY_VIDEO_RESULT_CODE, requestCode);
            }
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            // Outside an Activity Android refuses a start without a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The two codes go to different places: requestCode becomes the activity request code and
     * resultCode becomes the extra. From a non-Activity context the extra is still sent, but no
     * result returns.
     */
    public static void startMyVideoForResult(Context context, int requestCode, int resultCode) {
        Intent intent = new Intent(context, MyVideoActivity.class);
        intent.putExtra(KEY_MY_VIDEO_RESULT_CODE, resultCode);
        startActivityCompat(context, intent, requestCode);
    }

    /**
     * Sends only the two paths, with no music, topic or source extras.
     */
    public static void startVideoPublishWithThumb(Context context, String videoPath, String thumbPath) {
        Intent intent = new Intent(context, TCVideoPublishActivity.class);
        intent.putExtra(KEY_VIDEO_THUMB_PATH, thumbPath);
        intent.putExtra(KEY_VIDEO_EDITOR_PATH, videoPath);
        startActivityCompat(context, intent, REQUEST_CODE_VIDEO);
    }

    /**
     * Sends only the video path.
     */
    public static void startVideoCutter(Context context, String videoPath) {
        Intent intent = new Intent(context, TCVideoCutterActivity.class);
        intent.putExtra(KEY_VIDEO_EDITOR_PATH, videoPath);
        startActivityCompat(context, intent, REQUEST_CODE_VIDEO);
    }

    /**
     * Sends no extras of its own, apart from the result-code extra added for Activity callers.
     */
    public static void startVideoChooser(Context context) {
        Intent intent = new Intent(context, ChooseVideoActivity.class);
        startActivityCompat(context, intent, REQUEST_CODE_VIDEO);
    }

    /**
     * Plain start with no extras and no result.
     */
    public static void startVideoRecord(Activity context) {
        Intent intent = new Intent(context, VideoRecordActivity.class);
        context.startActivity(intent);
    }

    /**
     * When WK.isTextEmpty reports the topic id empty, the title is cleared too, so a
     * title never travels without its id. Example: id "" with title "x" sends "" and "".
     */
    public static void startVideoRecordWithTopic(Activity context, String releaseSource, String topicId, String topicTitle) {
        if (WK.isTextEmpty(topicId)) {
            topicId = "";
            topicTitle = "";
        }
        Intent intent = new Intent(context, VideoRecordActivity.class);
        intent.putExtra(KEY_RELEASE_SOURCE, releaseSource);
        intent.putExtra(KEY_TOPIC_ID, topicId);
        intent.putExtra(KEY_TOPIC_NAME, topicTitle);
        context.startActivity(intent);
    }

    /**
     * Clears the title with an empty id, like the record launcher, but goes through
     * startActivityCompat, so a non-Activity context also works.
     */
    public static void startVideoChooserWithTopic(Context context, String releaseSource, String topicId, String topicTitle) {
        if (WK.isTextEmpty(topicId)) {
            topicId = "";
            topicTitle = "";
        }
        Intent intent = new Intent(context, ChooseVideoActivity.class);
        intent.putExtra(KEY_RELEASE_SOURCE, releaseSource);
        intent.putExtra(KEY_TOPIC_ID, topicId);
        intent.putExtra(KEY_TOPIC_NAME, topicTitle);
        startActivityCompat(context, intent, REQUEST_CODE_VIDEO);
    }

    /**
     * Passes the topic id and title as given, without the empty-id clearing that the chooser and
     * record launchers apply.
     */
    public static void startVideoCutterWithTopic(Context context, String videoPath, String releaseSource, String topicId, String topicTitle) {
        Intent intent = new Intent(context, TCVideoCutterActivity.class);
        intent.putExtra(KEY_VIDEO_EDITOR_PATH, videoPath);
        intent.putExtra(KEY_RELEASE_SOURCE, releaseSource);
        intent.putExtra(KEY_TOPIC_ID, topicId);
        intent.putExtra(KEY_TOPIC_NAME, topicTitle);
        startActivityCompat(context, intent, REQUEST_CODE_VIDEO);
    }

    /**
     * Also passes the topic fields unchanged, together with both paths and the source.
     */
    public static void startVideoPublishWithTopic(Context context, String videoPath, String thumbPath, String releaseSource, String topicId, String topicName) {
        Intent intent = new Intent(context, TCVideoPublishActivity.class);
        intent.putExtra(KEY_VIDEO_THUMB_PATH, thumbPath);
        intent.putExtra(KEY_VIDEO_EDITOR_PATH, videoPath);
        intent.putExtra(KEY_RELEASE_SOURCE, releaseSource);
        intent.putExtra(KEY_TOPIC_ID, topicId);
        intent.putExtra(KEY_TOPIC_NAME, topicName);
        startActivityCompat(context, intent, REQUEST_CODE_VIDEO);
    }
}
