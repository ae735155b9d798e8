/*
 * Shows a video feed for one video by hosting a DrivingExploreFragment and giving it request
 * settings built from the launching intent. Callers start it through launch, createIntent or
 * createPushIntent, which store string extras under the KEY_ constants. onCreate and onNewIntent
 * both call readIntentExtras and then initViews, so the fragment is configured from the latest
 * intent. initViews builds the fragment's argument bundle: the play-page URL for the current
 * environment, plus request parameters with the user id merged into apiParams. handleIndexResponse
 * checks the raw response the fragment hands back and reports success or failure through
 * onVideoInfoLoaded.
 */
package com.zentaFen.feature.videoviewer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.common.base.BaseAppActivity;
import com.zentaFen.feature.driving.DrivingExploreFragment;
import com.zentaFen.network.NetConfig;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;
import com.calneno.shortvideo.network.ParameterizedTypeImpl;
import com.calneno.shortvideo.network.Response;
import com.calneno.shortvideo.play.TCVideoPlayFragment;
import com.calneno.shortvideo.play.model.RequestParamData;
import com.calneno.shortvideo.play.model.VideoIndexGroup;
import com.calneno.shortvideo.play.model.status.IndexChildStatusGroup;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Hosts a DrivingExploreFragment that loads its video list from the play-page URL. The fragment
 * hands the raw response back to handleIndexResponse, which parses it and calls onVideoInfoLoaded.
 */
public class VideoViewerPluginActivity extends BaseAppActivity {

    /**
     * Used as the transaction tag for the hosted fragment. It is evaluated per instance, so a
     * subclass gets its own simple name.
     */
    public final String tag = getClass().getSimpleName();

    /**
     * getPlayPageUrl chooses between these two hosts: the first when NetConfig reports the online
     * environment, the second otherwise. Both get PLAY_PAGE_PATH appended.
     */
    public static final String API_BASE_URL     = "https://api.videoplatform.example";
    public static final String API_DEV_BASE_URL = "https://api-dev.videoplatform.example";
    public static final String PLAY_PAGE_PATH   = "/?m=api/v1.5/SampleTravel/SampleApp/Video/PlayPage";

    /**
     * Extra keys shared by the intent builders and readIntentExtras. initViews also reuses
     * KEY_API_PARAMS and KEY_PAGE as request parameter names, and passes KEY_VIDEO_ID to the
     * fragment as the name of the video id key.
     */
    public static final String KEY_VIDEO_ID     = "videoId";
    public static final String KEY_VIDEO_IMAGE  = "videoImage";
    public static final String KEY_API_PARAMS   = "apiParams";
    public static final String KEY_PAGE         = "page";
    public static final String KEY_REFER        = "refer";
    public static final String KEY_IS_PUSH      = "isPush";

    /**
     * JSON key that addUserId looks for in apiParams. A value already present is never
     * overwritten.
     */
    public static final String USER_ID_KEY      = "userid";

    /**
     * Copies of the intent extras; each is null when its extra is absent. readIntentExtras writes
     * them and initViews reads them. initViews replaces apiParams with its user-id-merged form.
     */
    public String videoId;
    public String videoImage;
    public String apiParams;
    public String page;
    public String refer;
    public String isPush;

    /**
     * Null until the first initViews call. After that it is reused, so a later intent reconfigures
     * the same fragment instead of adding another.
     */
    public DrivingExploreFragment exploreFragment;

    /**
     * Builds the normal launch intent. It carries no isPush extra, so isPush reads back as null on
     * this path.
     */
    public static Intent createIntent(Context context, String videoId, String videoImage, String apiParams, String page, String refer) {
        Intent intent = new Intent(context, VideoViewerPluginActivity.class);
        intent.putExtra(KEY_VIDEO_ID, videoId);
        intent.putExtra(KEY_VIDEO_IMAGE, videoImage);
        intent.putExtra(KEY_API_PARAMS, apiParams);
        intent.putExtra(KEY_PAGE, page);
        intent.putExtra(KEY_REFER, refer);
        return intent;
    }

    public static Intent createPushIntent(Context context, String videoId, String videoImage, String apiParams, String page, String refer, String isPush) {
        Intent intent = new Intent(context, VideoViewerPluginActivity.class);
        intent.putExtra(KEY_VIDEO_ID, videoId);
        intent.putExtra(KEY_VIDEO_IMAGE, videoImage);
        intent.putExtra(KEY_API_PARAMS, apiParams);
        intent.putExtra(KEY_PAGE, page);
        intent.putExtra(KEY_REFER, refer);
        intent.putExtra(KEY_IS_PUSH, isPush);
        // NEW_TASK lets this intent be started from a non-activity context. setFlags replaces any
        // earlier flags rather than adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Overwrites all six fields from the current intent. When the intent or its extras are
     * missing, the previous values are kept rather than cleared.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                videoId = extras.getString(KEY_VIDEO_ID);
                videoImage = extras.getString(KEY_VIDEO_IMAGE);
                apiParams = extras.getString(KEY_API_PARAMS);
                page = extras.getString(KEY_PAGE);
                refer = extras.getString(KEY_REFER);
                isPush = extras.getString(KEY_IS_PUSH);
            }
        }
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);

        // True here means a fragment already exists from an earlier call, as after onNewIntent. It
        // is then reloaded instead of being added again.
        boolean isRestoredInstance = true;
        if (exploreFragment == null) {
            isRestoredInstance = false;
            exploreFragment = new DrivingExploreFragment();
        }

        // A fresh bundle is built on every call, so the new intent's values replace the old ones.
        Bundle bundle = new Bundle();
        bundle.putSerializable("videoPageType", TCVideoPlayFragment.PageType.EXTERNAL_URL);
        bundle.putBoolean("isPlayWhenCreate", true);
        bundle.putString("video_module_source", refer);

        // The key name and its value are passed to the fragment as two separate entries.
        bundle.putString("external_key_video_id", KEY_VIDEO_ID);
        bundle.putString("external_value_video_id", videoId);

        bundle.putString("is_push", isPush);

        ArrayList<RequestParamData> paramDatas = new ArrayList<>();
        paramDatas.add(new RequestParamData("app_type", "zzc"));
        paramDatas.add(new RequestParamData("app_sys", "android"));
        paramDatas.add(new RequestParamData("app_channel", ""));

        // Runs before the value goes into the parameter list, so the request carries the user id.
        // The merged string is also stored back into apiParams, so a repeated call finds the key
        // already present and leaves it alone.
        apiParams = addUserId(apiParams);
        paramDatas.add(new RequestParamData(KEY_API_PARAMS, apiParams));
        paramDatas.add(new RequestParamData(KEY_PAGE, page));
        bundle.putString("external_request_url", getPlayPageUrl());
        bundle.putParcelableArrayList("external_request_param", paramDatas);
        // This value matches the name of the next_page field that handleIndexResponse hands back
        // to the fragment.
        bundle.putString("external_key_next_page", "next_page");

        // An existing fragment only reloads from the new bundle. The parse callback and the
        // fragment transaction run once, when the fragment is first created: that is when it is
        // wired to handleIndexResponse and placed in fl_content.
        if (isRestoredInstance) {
            exploreFragment.loadFromBundle(bundle);
        } else {
            exploreFragment.setArguments(bundle);
            exploreFragment.setParseResponseEvent(this::handleIndexResponse);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, exploreFragment, tag).commit();
        }
    }


    /**
     * Does nothing for a null context. This path adds no NEW_TASK flag, unlike createPushIntent.
     */
    public static void launch(Context context, String videoId, String videoImage, String apiParams, String page, String refer) {
        if (context == null) {
            return;
        }
        Intent intent = createIntent(context, videoId, videoImage, apiParams, page, refer);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    // Adds the current user's id to the JSON params unless already present
    public final String addUserId(String params) {
        // If parsing or the put throws, the input string is returned unchanged. Otherwise the
        // object is re-serialized even when no key was added. Example: {"page":"1"} becomes
        // {"page":"1","userid":<current user id>}.
        String resultJson = params;
        try {
            JSONObject jsonParams = new JSONObject(params);
            if (!jsonParams.has(USER_ID_KEY)) {
                jsonParams.put(USER_ID_KEY, ZZCApplication.getInstance().getAccount().getUserId());
            }
            resultJson = jsonParams.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultJson;
    }

    /**
     * Returns the chosen host plus PLAY_PAGE_PATH. initViews calls it each time it rebuilds the
     * bundle.
     */
    public final String getPlayPageUrl() {
        if (NetConfig.isOnlineEnv()) {
            return API_BASE_URL + PLAY_PAGE_PATH;
        } else {
            return API_DEV_BASE_URL + PLAY_PAGE_PATH;
        }
    }

    /**
     * Parses the response as Response, with VideoIndexGroup as data and IndexChildStatusGroup as
     * status, then applies two gates. Any failure reports false with an empty list, null cart info
     * and an empty next page. That includes a parse exception, which leaves the result null.
     */
    public final void handleIndexResponse(String response) {
        Response resTuTuIndex = null;
        try {
            final Type type = new ParameterizedTypeImpl(Response.class,
                    new Type[] {VideoIndexGroup.class, IndexChildStatusGroup.class});
            resTuTuIndex = new Gson().fromJson(response, type);
        } catch (Exception  e) {
            e.printStackTrace();
        }
        // Status gate: childIndex must exist with status 200 and code 0. For example, status 200
        // with code 1 fails here.
        if (resTuTuIndex == null
                || resTuTuIndex.getStatus() == null
                || ((IndexChildStatusGroup)resTuTuIndex.getStatus()).childIndex == null
                || ((IndexChildStatusGroup)resTuTuIndex.getStatus()).childIndex.status != 200
                || ((IndexChildStatusGroup)resTuTuIndex.getStatus()).childIndex.code != 0) {
            exploreFragment.onVideoInfoLoaded(false, new ArrayList<>(), null, "");
            return;
        }

        // Data gate: the top-level code must be 0 and videoIndex.data.list must be non-empty. An
        // empty list counts as a failure, not as an empty success.
        if (resTuTuIndex.getCode() != 0 || resTuTuIndex.getData() == null
                || ((VideoIndexGroup)resTuTuIndex.getData()).videoIndex == null
                || ((VideoIndexGroup)resTuTuIndex.getData()).videoIndex.data == null
                || ((VideoIndexGroup)resTuTuIndex.getData()).videoIndex.data.list == null
                || ((VideoIndexGroup)resTuTuIndex.getData()).videoIndex.data.list.isEmpty()) {
            exploreFragment.onVideoInfoLoaded(false, new ArrayList<>(), null, "");
            return;
        }

        // Reached only when both gates pass. Hands over the list together with cart_info and
        // next_page from the same data object.
        exploreFragment.onVideoInfoLoaded(true, ((VideoIndexGroup)resTuTuIndex.getData()).videoIndex.data.list,
                ((VideoIndexGroup)resTuTuIndex.getData()).videoIndex.data.cart_info,
                ((VideoIndexGroup)resTuTuIndex.getData()).videoIndex.data.next_page);
    }


    @Override
    public void onAfterSetContentView() {
        super.onAfterSetContentView();
        // Sets the back button's top margin from the window insets, starting from 0, so the button
        // clears the status bar.
        SystemBarInsetsUtils.applyTopMarginInsets(findViewById(R.id.iv_back), 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoviewer_plugin);
        StatusBarUtils.setColor(this, Color.BLACK, 0);
        // Extras must be read first, because initViews builds the fragment bundle from these
        // fields.
        readIntentExtras();
        initViews();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which readIntentExtras relies on.
        // Without it, the old extras would be read again.
        setIntent(intent);
        readIntentExtras();
        initViews();
    }
}
