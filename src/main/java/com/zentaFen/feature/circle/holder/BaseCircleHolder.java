/*
 * Binds one CircleBean post to a feed list item: the author row, topic tags, location, image grid
 * or video cover, the comment preview, the like/comment/share counters and the follow button.
 * injectViews looks up the views and attaches the click handlers, and render fills them from the
 * bound data. Every network action goes through followModel, which render resolves from the
 * hosting fragment's ViewModel on first bind, so the click handlers depend on at least one render
 * having run. User actions end with reportSkim, which posts the note id to the skim endpoint.
 */
package com.zentaFen.feature.circle.holder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.account.AccountManager;
import com.zentaFen.feature.account.LoginActivity;
import com.zentaFen.feature.circle.DiscoveryTabsFragment;
import com.zentaFen.feature.circle.VideoAutoPlayHelper;
import com.zentaFen.feature.circle.bean.CircleBean;
import com.zentaFen.feature.circle.bean.FollowFansBean;
import com.zentaFen.feature.circle.model.DiscoveryModel;
import com.zentaFen.feature.circle.model.FollowModel;
import com.zentaFen.feature.circle.view.CircleFlowLayout;
import com.zentaFen.feature.circle.view.ImageInfo;
import com.zentaFen.feature.circle.view.NineGridView;
import com.zentaFen.feature.circle.view.NineGridViewAdapter;
import com.zentaFen.feature.circle.view.NineGridViewImageLoader;
import com.zentaFen.feature.language.widget.TextView;
import com.zentaFen.feature.mediaviewer.MediaViewerData;
import com.zentaFen.feature.mediaviewer.MediaViewerDataItem;
import com.zentaFen.feature.mediaviewer.MediaViewerDataItemType;
import com.zentaFen.feature.mediaviewer.MediaViewerPluginActivity;
import com.zentaFen.feature.share.ShareBean;
import com.zentaFen.feature.share.ShareInfo;
import com.zentaFen.feature.share.UMShareHandler;
import com.zentaFen.network.zapi.response.ZHttpResponse;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.view.ExpandableTextView;
import com.zentaFen.view.dialog.MenuDialog;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.NetworkUtils;
import com.calneno.common.util.NumberUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;
import com.calneno.shortvideo.player.SuperPlayerActivity;
import com.calneno.shortvideo.player.VideoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic over CircleBean subtypes so that subclasses can bind richer post types while reusing the
 * shared header, footer and click wiring defined here.
 */
public class BaseCircleHolder<T extends CircleBean> extends TalentSupportHolder<T> {
    public ImageView avatarIv;
    public android.widget.TextView nameTv;
    public CircleFlowLayout tagLayout;
    public android.widget.TextView addressTv;
    public android.widget.TextView timeTv;
    public TextView followTv;
    public ImageView moreIv;
    public TextView likeTv;
    public LinearLayout commentList;
    public TextView commentTv;
    public TextView shareTv;
    public NineGridView imagesLayout;
    public FrameLayout videoLayout;
    public ImageView imagesTagIv;
    /**
     * Expandable body text; render passes the bean's contentExpandState so a recycled row shows
     * the post in the state it had before.
     */
    public ExpandableTextView contentTv;
    /**
     * May stay null; render only toggles its visibility when a view has been assigned.
     */
    public View commentDivider;
    /**
     * Created on the first share click and then reused, so its share listener is registered only
     * once per holder.
     */
    public UMShareHandler shareHandler;

    /**
     * Resolved lazily in render and shared by every request this holder sends (follow, like,
     * collect, share count, skim, delete).
     */
    public FollowModel followModel;

    public BaseCircleHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        // The NineGridView loader is global, so it is installed only if no holder has set one yet.
        if (NineGridView.getImageLoader() == null) {
            NineGridView.setImageLoader(new NineGridViewImageLoader());
        }

        avatarIv = findView(R.id.avatarIv);
        nameTv = findView(R.id.nameTv);
        tagLayout = findView(R.id.tagLayout);
        addressTv = findView(R.id.addressTv);
        timeTv = findView(R.id.timeTv);

        followTv = findView(R.id.followTv);
        followTv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // loginForClick returning true means the click was taken over by the login flow,
                // so the follow request runs only when it returns false.
                if (!AccountManager.getInstance().loginInterceptor.loginForClick(v.getContext(), null)) {
                    // An offline device or a post without an author stops here; checkNetwork
                    // already shows the toast for the offline case.
                    if (!checkNetwork() || data.user == null) {
                        return;
                    }
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("user_id",data.user.user_id);
                    ZResponseDataObserver dataObserver = new ZResponseDataObserver<FollowFansBean>(followModel) {
                        @Override
                        public void showErrorToast(ZHttpResponse<FollowFansBean> response) {
                            // A 401 response sends the user to the login screen; any other failed
                            // response shows the generic network error.
                            if (response != null && response.code == 401) {
                                LoginActivity.launchLoginWithFlags(getContext(), "", true, false, "");
                            } else {
                                ToastUtils.showShortRes(R.string.network_error);
                            }
                        }

                        @Override
                        public void onSuccess(FollowFansBean followFansBean) {
                            // The server's returned follow_type replaces the local one, and
                            // updateFollowButton redraws icon, colour and label from it.
                            data.user.follow_type = followFansBean.follow_type;
                            updateFollowButton();
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.showShortRes(R.string.network_error);
                        }
                    };
                    // A follow_type of 0 sends a follow request; any other value sends an unfollow
                    // request.
                    if (data.user.follow_type == 0) {
                        followModel.requestFollow(jsonObject.toString(), dataObserver);
                    } else {
                        followModel.requestUnfollow(jsonObject.toString(), dataObserver);
                    }
                }
            }
        });

        moreIv = findView(R.id.moreIv);
        moreIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showMoreMenu();
            }
        });

        shareTv = findView(R.id.shareTv);
        commentTv = findView(R.id.commentTv);
        likeTv = findView(R.id.likeTv);
        imagesLayout = findView(R.id.imagesLayout);
        videoLayout = findView(R.id.videoLayout);
        imagesTagIv = findView(R.id.imagesTagIv);

        avatarIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                openUser();
            }
        });
        nameTv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                openUser();
            }
        });
        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onItemClick();
            }
        });

        findView(R.id.likeLayout).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (AccountManager.getInstance().loginInterceptor.loginForClick(v.getContext(), null)) {
                    return;
                }

                // The like state is flipped locally before the request is posted and no result is
                // awaited. For example, whether 0 with num 4 becomes whether 1 with num 5, and the
                // holder posts to /note/v1/like/{id}.
                CircleBean.LikeCollectBean bean = data.getLike();
                if (bean.whether == 0) {
                    bean.whether = 1;
                    bean.num++;
                    followModel.postGateway(String.format("/note/v1/like/%s", data.id), "");

                } else {
                    bean.whether = 0;
                    bean.num--;
                    followModel.postGateway(String.format("/note/v1/unlike/%s", data.id), "");
                }

                reportSkim();
                // Redraws the icon and count from the state that was just changed above.
                bindLike();
            }
        });

        // One listener is shared by the comment preview list and the comment button, and both open
        // the post's comment URL.
        OnSingleClickListener commentClick = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // urlWithCurrentTime adds the playback position when this row's video is the one
                // auto-playing.
                AppUrlUtils.openUrlIfValid(ActivityUtils.getFragmentActivity(getContext()), urlWithCurrentTime(data.getComment().url), false);
                reportSkim();
            }
        };

        commentList = findView(R.id.commentList);
        commentList.setOnClickListener(commentClick);
        findView(R.id.commentLayout).setOnClickListener(commentClick);

        findView(R.id.shareLayout).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ShareBean bean = data.getShare();
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.setImageFilePath(ZZCApplication.getInstance().getResources().getString(R.string.driving_share_ui_title));
                shareInfo.setShareTitle(bean.title);
                shareInfo.setShareContent(bean.content);
                shareInfo.setShareIcon(bean.img);
                shareInfo.setShareURL(bean.url);
                shareInfo.setSharePlatforms(bean.platforms);
                if (shareHandler == null) {
                    shareHandler = new UMShareHandler();
                    // The listener reads data when the callback fires. Only status 0 increments
                    // the share count, refreshes the label and reports the share with the note id.
                    shareHandler.setOnShareListener(sharePluginInfo -> {
                        if (sharePluginInfo.getShareStatus() == 0) {
                            int count = ++(data.getShare().num);
                            setCountOrText(shareTv, count, R.string.driving_circle_share);
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("note_id", data.id);
                            followModel.postGateway("/note/v2/note_share", jsonObject.toString());
                        }
                    });
                }
                // Passes the plain Activity from the common util's ActivityUtils, not the
                // FragmentActivity helper used elsewhere in this class.
                shareHandler.share(com.calneno.common.util.ActivityUtils.getActivity(getContext()), shareInfo);
                reportSkim();
            }
        });

        contentTv = findView(R.id.contentTv);
    }

    /**
     * Opens the author's profile URL and records a skim. Nothing happens when the post has no
     * user.
     */
    public final void openUser() {
        if (data.user != null) {
            AppUrlUtils.openUrlIfValid(ActivityUtils.getFragmentActivity(getContext()), data.user.url, false);
            reportSkim();
        }
    }

    /**
     * 图片区域完全可见则返回true
     */
    public boolean isGridFullyVisible() {
        // Uses the grid's computed height rather than the view height, so the check ignores
        // padding or extra space around the grid.
        final int gridHeight = imagesLayout.getGridHeight();
        Rect rect = new Rect();
        imagesLayout.getLocalVisibleRect(rect);
        // The local visible rect covers only the part of imagesLayout that is on screen, so its
        // height equals gridHeight only when nothing is clipped.
        boolean moreHalfVisible = (rect.bottom - rect.top == gridHeight);
        return moreHalfVisible;
    }

    /**
     * 占一半了则返回true
     */
    public boolean isGridHalfVisible() {
        final int gridHeight = imagesLayout.getGridHeight();
        Rect rect = new Rect();
        imagesLayout.getLocalVisibleRect(rect);
        // The half is computed with integer division. For a 301px grid the threshold is 150px, so
        // 150 visible pixels is enough.
        boolean moreHalfVisible = (rect.bottom - rect.top >= (gridHeight / 2));
        return moreHalfVisible;
    }

    /**
     * Makes the video container visible and sizes it to the image grid's width and height, then
     * adds the player view filling the container and centred.
     */
    public void addVideoView(View view) {
        videoLayout.setVisibility(View.VISIBLE);
        // Assumes the container's parent is a ConstraintLayout; the cast fails if the layout uses
        // another parent type.
        ConstraintLayout.LayoutParams lpFrame = (ConstraintLayout.LayoutParams) videoLayout.getLayoutParams();

        lpFrame.width = imagesLayout.getGridWidth();
        lpFrame.height = imagesLayout.getGridHeight();
        videoLayout.setLayoutParams(lpFrame);

        FrameLayout.LayoutParams lpPlayer = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        (lpPlayer).gravity = Gravity.CENTER;
        videoLayout.addView(view, lpPlayer);
    }

    /**
     * Shows the no-connection toast itself, so callers only need to return when it yields false.
     */
    public boolean checkNetwork() {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShortRes(R.string.network_no_connected);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Opens the post's detail URL on a tap anywhere on the row. An empty url makes the tap do
     * nothing and records no skim.
     */
    public void onItemClick() {
        if (!TextUtils.isEmpty(data.url)) {
            AppUrlUtils.openUrlIfValid(ActivityUtils.getFragmentActivity(getContext()), urlWithCurrentTime(data.url), false);
            reportSkim();
        }
    }

    /**
     * Adds the auto-play position only when the helper's playing position equals this holder's
     * adapter position. For example, url "…?id=5" at position 3 with the helper playing position 3
     * at time 1200 becomes "…?id=5&currentTime=1200"; at any other position the url is returned
     * unchanged.
     */
    public final String urlWithCurrentTime(String url) {
        int currentPosition = getAdapterPosition();
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(url);
        if (VideoAutoPlayHelper.getInstance().getPosition() == currentPosition) {
            // The parameter is joined with '&', so it is added after the query that the given url
            // already carries.
            sBuilder.append("&currentTime=");
            sBuilder.append(VideoAutoPlayHelper.getInstance().getPlaybackTime());
        }
        return sBuilder.toString();
    }

    /**
     * Called by render and after every like toggle, so icon and count always come from
     * data.getLike().
     */
    public final void bindLike() {
        // Whether 0 shows the plain like icon; any other value shows the selected icon.
        likeTv.setCompoundDrawablesWithIntrinsicBounds(data.getLike().whether == 0 ? R.drawable.icon_circle_like : R.drawable.icon_circle_like_select, 0, 0, 0);
        setCountOrText(likeTv, data.getLike().num, R.string.driving_circle_like);
    }

    /**
     * Builds a comment line with a 13dp font, a 1.2 line-spacing multiplier and an end ellipsis.
     * render sets the maximum line count per case.
     */
    public final android.widget.TextView createCommentTextView() {
        android.widget.TextView textView = new android.widget.TextView(getContext());
        textView.setIncludeFontPadding(false);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setLineSpacing(0, 1.2f);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColor_33));
        return textView;
    }

    /**
     * Inflates a topic chip showing "#" plus the title and linking to the topic URL. The context
     * must be an Activity, because the cast to Activity is made to reach its layout inflater.
     */
    public final android.widget.TextView createTopicView(String topicTitle, String topicUrl) {
        // Inflating with a null parent means the chip's root layout params are not applied; the
        // tag layout lays the chip out when it is added.
        android.widget.TextView view = (android.widget.TextView) ((Activity) getContext()).getLayoutInflater().inflate(R.layout.item_circle_topic, null);
        // The chip is marked as selected as soon as it is built, before it is added to the tag
        // layout.
        view.setSelected(true);
        view.setText("#" + topicTitle);
        view.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                AppUrlUtils.openUrlIfValid(ActivityUtils.getFragmentActivity(v.getContext()), topicUrl, false);
                reportSkim();
            }
        });
        return view;
    }

    /**
     * Builds the menu from the post's state, in this order: collect or collected when a collect
     * bean exists, report when a report URL exists, and delete only for the current user's own
     * post. Because entries can be missing, positions shift, and onMenuItemClick matches entries
     * by title.
     */
    public final void showMoreMenu() {
        final Context context = getContext();
        MenuDialog dialog = new MenuDialog(getContext());

        final ArrayList<MenuDialog.Menu> menus = new ArrayList<>();
        if (data.collect != null) {
            String name = context.getString(data.collect.whether == 0 ? R.string.driving_circle_collect : R.string.driving_circle_collected);
            menus.add(new MenuDialog.Menu(name));
        }

        if (!TextUtils.isEmpty(data.report_url)) {
            String report = context.getString(R.string.driving_circle_report);
            menus.add(new MenuDialog.Menu(report));
        }
        if (data.isMe()) {
            String delete = context.getString(R.string.driving_circle_delete);
            menus.add(new MenuDialog.Menu(delete));
        }

        dialog.setMenus(menus);
        // Passes the same menus list that was shown, so the clicked position indexes the entry the
        // user saw.
        dialog.setOnItemClickListener((dialog1, view, position) -> onMenuItemClick(menus, context, dialog1, view, position));
        dialog.show();
        reportSkim();
    }

    /**
     * Finds the action by comparing the clicked title with the localized strings, so every entry
     * needs a distinct string resource. Unlike the like button, the collect states change locally
     * only after the server reports success.
     */
    public final void onMenuItemClick(ArrayList<MenuDialog.Menu> menus, Context context, MenuDialog dialog, View view, int position) {
        MenuDialog.Menu menu = menus.get(position);
        // Only the collect branch checks login; uncollect, report and delete run without that
        // check.
        if (context.getString(R.string.driving_circle_collect).equals(menu.title)) {
            if (AccountManager.getInstance().loginInterceptor.loginForClick(view.getContext(), null)) {
                return;
            }
            followModel.postGatewayRequest(String.format("/note/v1/collect/%s", data.id),
                    "", new ZResponseDataObserver(followModel) {
                        @Override
                        public void showErrorToast(ZHttpResponse response) {
                            ToastUtils.showShortRes(R.string.network_error);
                        }

                        @Override
                        public void onSuccess(Object circleBean) {
                            // Called only on success, so a failed request leaves whether and num
                            // unchanged and the menu keeps offering collect.
                            data.collect.whether = 1;
                            data.collect.num++;
                            ToastUtils.showShortRes(R.string.driving_circle_collected_success);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.showShortRes(R.string.network_error);
                        }
                    });

        } else if (context.getString(R.string.driving_circle_collected).equals(menu.title)) {
            followModel.postGatewayRequest(String.format("/note/v1/un_collect/%s",data.id),
                    "", new ZResponseDataObserver(followModel){
                        @Override
                        public void showErrorToast(ZHttpResponse response) {
                            ToastUtils.showShortRes(R.string.network_error);
                        }

                        @Override
                        public void onSuccess(Object circleBean) {
                            data.collect.whether = 0;
                            data.collect.num--;
                            ToastUtils.showShortRes(R.string.driving_circle_collected_cancel);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.showShortRes(R.string.network_error);
                        }
                    });
        } else if (context.getString(R.string.driving_circle_report).equals(menu.title)) {
            AppUrlUtils.routeAndOpen(context, data.report_url);
        } else if (context.getString(R.string.driving_circle_delete).equals(menu.title)) {
            // Deletion is handed to the model with the whole bean; this holder does not hide or
            // remove the row itself.
            followModel.deleteCircle(data);

        }
    }

    /**
     * Posts the note id under "ids" to the skim endpoint. It is called after each user interaction
     * handled in this class and needs followModel to be set already.
     */
    public void reportSkim() {
        JsonObject object = new JsonObject();
        object.addProperty("ids", data.id);
        followModel.postGateway("/note/v1/skim", object.toString());
    }

    public final void updateFollowButton() {
        // A negative follow_type, a missing user or showFollow being false hides the button.
        // Otherwise the button is shown.
        if (data.showFollow && data.user != null && data.user.follow_type >= 0) {
            followTv.setVisibility(View.VISIBLE);
            // A follow_type of 0 shows the add icon, red text and the not-followed label.
            if (data.user.follow_type == 0) {
                followTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_circle_follow_add, 0, 0, 0);
                followTv.setTextColor(ContextCompat.getColor(getContext(), R.color.zzc_red_ff5424));
                followTv.setText(R.string.follow_recommend_un_focus);

            } else {
                followTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // Every non-zero follow_type clears the icon and uses this fixed ARGB colour.
                followTv.setTextColor(0x4D696E7C);
                // A follow_type of 3 chooses the mutual-follow label; every other non-zero value
                // uses the plain followed label.
                followTv.setText(data.user.follow_type == 3 ? R.string.follow_recommend_focus_each_other : R.string.follow_recommend_focus);
            }
        } else {
            followTv.setVisibility(View.GONE);
        }
    }

    /**
     * Lets the grid refresh its no-Wi-Fi state when connectivity changes. It does nothing if
     * injectViews has not assigned imagesLayout yet.
     */
    public void refreshNoWifi() {
        if (imagesLayout != null) {
            imagesLayout.updateNoWifiIfNeed();
        }
    }

    /**
     * A positive count is shown through NumberUtils.formatWan; zero or a negative count shows the
     * label resource instead, so a post with no likes reads as the word for like rather than 0.
     */
    public final void setCountOrText(TextView view, int count, @StringRes int resTxtId) {
        if (count > 0) {
            view.setText(NumberUtils.formatWan(count));
        } else {
            view.setText(resTxtId);
        }
    }

    /**
     * Turns every CircleImgBean into an ImageInfo for the nine-grid. An empty or null image list
     * hides both the grid and the type tag.
     */
    public void bindImages() {
        if (data.imgs != null && !data.imgs.isEmpty()) {
            imagesLayout.setVisibility(View.VISIBLE);

            final List<ImageInfo> imageInfo = new ArrayList<>();
            for (int i = 0, len = data.imgs.size(); i < len; i++) {
                CircleBean.CircleImgBean image = data.imgs.get(i);

                ImageInfo info = new ImageInfo();
                info.type = data.type;
                info.thumbnailUrl = image.thumbnail;
                info.bigImageUrl = image.img;
                // Each image receives the post's overall width and height, not a size of its own;
                // the adapter call below passes the same pair.
                info.imageViewWidth = data.width;
                info.imageViewHeight = data.height;
                imageInfo.add(info);
            }

            imagesLayout.setAdapter(new NineGridViewAdapter(getContext(), imageInfo) {
                @Override
                public void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
                    // The grid reports the tapped index, which openMedia uses as the starting page
                    // of the image viewer.
                    openMedia(imageInfo, index);
                }
            }, data.width, data.height);

            // The type tag icon is shown only when a type_label with a non-empty icon URL is
            // present, and it loads without any transformation.
            if (data.type_label == null || TextUtils.isEmpty(data.type_label.icon)) {
                imagesTagIv.setVisibility(View.GONE);
            } else {
                imagesTagIv.setVisibility(View.VISIBLE);
                ImageLoader.buildRequestWithOptions(getContext(), data.type_label.icon, RequestOptions.noTransformation()).into(imagesTagIv);
            }

        } else {
            imagesLayout.setVisibility(View.GONE);
            imagesTagIv.setVisibility(View.GONE);
        }
    }

    /**
     * A post with video opens the player whatever was tapped; otherwise the tapped image opens in
     * the media viewer starting at position. A null or empty list with no video does nothing.
     */
    public void openMedia(List<ImageInfo> imageInfos, int position) {
        if (data.hasVideo()) {
            String coverUrl = null;
            if (imageInfos != null && imageInfos.size() > 0) {
                ImageInfo imageInfo = imageInfos.get(0);
                // The cover prefers the first image's full URL and falls back to its thumbnail
                // when that is empty.
                coverUrl = TextUtils.isEmpty(imageInfo.bigImageUrl) ? imageInfo.thumbnailUrl : imageInfo.bigImageUrl;
            }

            VideoModel model = new VideoModel();
            model.videoUrl = data.video.video_url;
            model.coverUrl = coverUrl;
            SuperPlayerActivity.start(getContext(), model);
            reportSkim();
        } else if (imageInfos != null && imageInfos.size() > 0) {
            final List<MediaViewerDataItem> mediaItems = new ArrayList<>();
            for (int i = 0, len = imageInfos.size(); i < len; i++) {
                ImageInfo info = imageInfos.get(i);
                // The same full-then-thumbnail fallback applies to each viewer item, so every
                // image gets a URL as long as either field is set.
                String origin = TextUtils.isEmpty(info.bigImageUrl) ? info.thumbnailUrl : info.bigImageUrl;
                mediaItems.add(new MediaViewerDataItem(MediaViewerDataItemType.IMAGE, null, null, null, origin));
            }

            // This local named data shadows the holder's data field for the rest of the branch;
            // reportSkim still reads the field.
            MediaViewerData data = new MediaViewerData(null, null, mediaItems, position);
            MediaViewerPluginActivity.start(getContext(), data);
            reportSkim();
        }
    }

    /**
     * Called for each bind, including rebinding a recycled holder, so every view that varies
     * between posts is reset here rather than only filled in.
     */
    @Override
    public void render() {
        // The tag that is searched depends on showFollow. A DiscoveryTabsFragment hands over its
        // current child, which provides a DiscoveryModel; any other fragment provides a
        // FollowModel. The context must be a FragmentActivity for the cast.
        if (followModel == null) {
            String fragmentTag = data.showFollow ? "zjq_discovery_page" : "zjq_follow_page";
            FragmentManager fragmentManager = ((FragmentActivity)(getContext())).getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
            if(fragment instanceof DiscoveryTabsFragment){
                Fragment item = ((DiscoveryTabsFragment) fragment).getCurrentFragment();
                followModel = ViewModelProviders.of(item).get(DiscoveryModel.class);
            }else{
                followModel = ViewModelProviders.of(fragment).get(FollowModel.class);
            }
        }

        // In a staggered grid each post takes the full row width instead of a single column.
        if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
        }

        // With no user the avatar and name are left untouched, so a recycled row can still show
        // the previous post's author.
        if(data.user != null){
            ImageLoader.loadWithPlaceholder(avatarIv, data.user.avatar, SizeUtils.dp2px(18), null, R.drawable.feed_head_default);
            nameTv.setText(data.user.nickname);
        }

        // Clearing and hiding the tag layout first keeps topics from a previous bind from carrying
        // over into this one.
        tagLayout.removeAllViews();
        tagLayout.setVisibility(View.GONE);
        if (data.topics != null && data.topics.size() > 0) {
            tagLayout.setVisibility(View.VISIBLE);
            for (CircleBean.CircleTopicBean bean : data.topics) {
                tagLayout.addView(createTopicView(bean.title, bean.url));
            }
        }

        // The location row is hidden when the location bean has an empty name.
        if (TextUtils.isEmpty(data.getLocation().name)) {
            addressTv.setVisibility(View.GONE);
        } else {
            addressTv.setText(data.getLocation().name);
            addressTv.setVisibility(View.VISIBLE);
        }

        bindImages();
        // add_time is parsed by the common DateUtils and formatted by the app's own DateUtils into
        // a relative time label.
        timeTv.setText(com.zentaFen.util.DateUtils.formatRecentTime(DateUtils.parseTime(data.add_time)));
        updateFollowButton();
        CircleBean.CommentBean comment = data.getComment();
        // A null or empty comment list hides both the divider and the preview list, though the
        // comment counter below is still set.
        if (comment.list == null || comment.list.isEmpty()) {
            if (commentDivider != null) {
                commentDivider.setVisibility(View.GONE);
            }
            commentList.setVisibility(View.GONE);
        } else {
            if (commentDivider != null) {
                commentDivider.setVisibility(View.VISIBLE);
            }
            commentList.setVisibility(View.VISIBLE);
            // Old comment lines are removed before adding new ones, because the holder may still
            // hold the lines of a previous post.
            commentList.removeAllViews();
            // A single comment may wrap to two lines. With several comments each gets one line,
            // and every line after the first gets an 8dp top margin.
            if (comment.list.size() == 1) {
                CircleBean.CommentItem one = comment.list.get(0);
                android.widget.TextView commentText = createCommentTextView();
                commentText.setMaxLines(2);
                commentText.setText(one.buildNicknameContent());
                commentList.addView(commentText);
            } else {
                for (int i = 0; i < comment.list.size(); i++) {
                    CircleBean.CommentItem one = comment.list.get(i);
                    android.widget.TextView commentText = createCommentTextView();
                    commentText.setMaxLines(1);

                    commentText.setText(one.buildNicknameContent());
                    if (i == 0) {
                        commentList.addView(commentText);
                    } else {
                        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                                ConstraintLayout.LayoutParams.WRAP_CONTENT);
                        lparams.topMargin = SizeUtils.dp2px(8);
                        commentList.addView(commentText, lparams);
                    }
                }
            }
        }

        // Counters are set on every bind, so a zero count restores the text label even on a
        // recycled row.
        setCountOrText(commentTv, comment.num, R.string.driving_circle_comment);
        setCountOrText(shareTv, data.getShare().num, R.string.driving_circle_share);
        bindLike();

        // Empty content hides the body text.
        if (TextUtils.isEmpty(data.content)) {
            contentTv.setVisibility(View.GONE);
        } else {
            // Posts of type 3 skip setting the expand hint; all other types use to_expand_hint.
            if (data.type != 3) {
                contentTv.setToExpandHint(getContext().getString(R.string.to_expand_hint));
            }
            contentTv.setExpandableText(data.content, 0, data.contentExpandState);
            contentTv.setVisibility(View.VISIBLE);
        }
    }
}
