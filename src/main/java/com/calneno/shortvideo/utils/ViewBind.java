/*
 * Binds model objects to inflated item views for the location, topic, upload and my-video lists,
 * and for the full-screen player page. Each method looks up child views by id and fills text,
 * images and visibility from its arguments. It then attaches click listeners that capture those
 * arguments and call back into MyVideoFragment or TCVideoPlayFragment with the item's position or
 * video id. The class keeps no state; selection marks come from comparing the item position to a
 * checked position passed in by the caller.
 */
package com.calneno.shortvideo.utils;

import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.like.LikeButton;
import com.like.OnLikeListener;
import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.BaseApp;
import com.calneno.shortvideo.base.VideoSDK;
import com.calneno.shortvideo.imageloader.ImageLoaderUtil;
import com.calneno.shortvideo.play.TCVideoPlayFragment;
import com.calneno.shortvideo.play.banner.BannerView;
import com.calneno.shortvideo.play.model.CartInfo;
import com.calneno.shortvideo.play.model.CityInfo;
import com.calneno.shortvideo.play.model.GoodsInfo;
import com.calneno.shortvideo.play.model.ShareInfo;
import com.calneno.shortvideo.play.model.VideoData;
import com.calneno.shortvideo.play.model.VideoInfo;
import com.calneno.shortvideo.publish.MyVideoFragment;
import com.calneno.shortvideo.publish.model.MyVideoGroup;
import com.calneno.shortvideo.publish.model.NearByInfo;
import com.calneno.shortvideo.publish.model.PublishTopicInfo;
import com.calneno.shortvideo.sql.Tables;
import com.calneno.shortvideo.view.RoundImageView;

import java.io.File;

public class ViewBind
{
    /**
     * Shows the check mark only on the row whose position equals checkedPosition; passing a
     * position that no row has, such as -1, leaves every row unchecked.
     */
    public static void bindCityItem(View view, int position, CityInfo info,
        int checkedPosition)
    {
        TextView locationName = view.findViewById(R.id.item_location_name_tv);
        TextView locationDesc = view.findViewById(R.id.item_location_desc_tv);
        ImageView check = view.findViewById(R.id.item_location_check_iv);
        locationName.setText(info.cn_name);
        locationDesc.setText(info.en_name);
        if (position == checkedPosition)
        {
            check.setVisibility(View.VISIBLE);
        }
        else
        {
            check.setVisibility(View.GONE);
        }
    }

    /**
     * Row that offers to create a new location from the typed keyword, formatted into the
     * create_new_location string; it takes part in the same single-selection check as the other
     * rows.
     */
    public static void bindCreateLocationItem(View view, int position,
        String keyword, int checkedPosition)
    {
        TextView locationName = view.findViewById(R.id.item_search_create_tv);
        ImageView check = view.findViewById(R.id.item_search_check_iv);
        locationName.setText(BaseApp.application.getString(
            R.string.create_new_location, keyword));
        if (position == checkedPosition)
        {
            check.setVisibility(View.VISIBLE);
        }
        else
        {
            check.setVisibility(View.GONE);
        }
    }

    /**
     * Binds an unfinished upload row from a database record: mState 1 counts as uploading, and any
     * other value as interrupted, which shows the continue button and a different progress
     * drawable.
     */
    public static void bindUploadItem(View view,
        final Tables.UploadRecord record, final int position,
        final MyVideoFragment fragment)
    {
        ImageView ivThumb = view.findViewById(R.id.item_my_db_thumb_iv);
        ProgressBar pgBar = view.findViewById(R.id.item_my_db_bar);
        TextView continueTV = view.findViewById(R.id.item_my_db_continue_tv);
        TextView stateTV = view.findViewById(R.id.item_my_db_state_tv);
        ImageView ivDelete = view.findViewById(R.id.item_my_db_delete_iv);

        if (record.mState == 1)
        {
            stateTV.setText(R.string.uploading_tips);
            continueTV.setVisibility(View.GONE);
            pgBar.setProgressDrawable(
                BaseApp.application.getResources().getDrawable(
                    R.drawable.upload_bar_color));
        }
        else
        {
            stateTV.setText(R.string.upload_disconnect_tips);
            continueTV.setVisibility(View.VISIBLE);
            pgBar.setProgressDrawable(
                BaseApp.application.getResources().getDrawable(
                    R.drawable.upload_bar_disconnect_color));
        }
        // Retry hands the captured record and position back to the fragment, which restarts the
        // upload.
        continueTV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fragment.retryUpload(record, position);
            }
        });

        pgBar.setProgress(record.getProgress());
        // The cover is loaded from a local file path, so coverPath must be non-null; a zero theme
        // color selects the bundled default placeholder, otherwise the returned value itself is
        // passed as the placeholder resource.
        Uri uri = Uri.fromFile(new File(record.coverPath));
        int themeColor = VideoSDK.getInstance().getThemeColor();
        int defaultImgResId =
            (themeColor == 0)
                ? R.drawable.icon_myworks_video_default
                : themeColor;
        ImageLoaderUtil.getInstance().displayImage(ivThumb, uri,
            defaultImgResId);
        ivDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fragment.showDeleteUploadDialog(record, position);
            }
        });
    }

    /**
     * Location result row: the description combines distance and address through a format string,
     * and the first occurrence of the search key in the name is colored.
     */
    public static void bindNearbyItem(View view, int position, NearByInfo info,
        int selectedPos, String key)
    {
        TextView locationName = view.findViewById(R.id.item_location_name_tv);
        TextView locationDesc = view.findViewById(R.id.item_location_desc_tv);
        ImageView check = view.findViewById(R.id.item_location_check_iv);
        locationDesc.setText(BaseApp.application.getString(
            R.string.poi_desc_distance_format, info.line_distance,
            info.address));
        if (position == selectedPos)
        {
            check.setVisibility(View.VISIBLE);
        }
        else
        {
            check.setVisibility(View.GONE);
        }

        // Only the first match is highlighted, and key must be non-null. Example: name "Central
        // Park" with key "Park" gives index 8, so the color span covers 8 to 12; an empty key
        // matches at 0 and produces an empty span.
        if (info.cn_name.contains(key))
        {
            SpannableString spanTitle = new SpannableString(info.cn_name);
            int index = info.cn_name.indexOf(key);
            spanTitle.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(
                    BaseApp.application, R.color.search_key_word_color)),
                index, index + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            locationName.setText(spanTitle);
        }
        else
        {
            locationName.setText(info.cn_name);
        }
    }

    /**
     * Binds one of the user's own videos, choosing between the review warning overlay, the play
     * icon and the under-review tip from the status and suggestion fields.
     */
    public static void bindMyVideoItem(View view,
        final MyVideoGroup.MyVideoData videoInfo, final int position,
        final MyVideoFragment fragment)
    {
        ImageView ivThumb = view.findViewById(R.id.item_my_thumb_iv);
        ImageView ivPlay = view.findViewById(R.id.item_my_play_iv);
        ImageView ivDelete = view.findViewById(R.id.item_my_delete_iv);
        ImageView ivShare = view.findViewById(R.id.item_my_share_iv);
        FrameLayout mSexPornFl = view.findViewById(R.id.item_my_sex_warn_fl);
        TextView mSexRes=view.findViewById(R.id.item_my_sex_reason_tv);
        TextView mReviewTips = view.findViewById(R.id.item_my_review_tips_tv);
        VideoInfo videoMsg = videoInfo.video_info;
        String suggestion = videoMsg.suggestion;
        int status = videoMsg.status;
        // The tip and the share button are reset to hidden first, so a recycled row keeps no
        // earlier state; only the status 0 case without a block suggestion shows the tip again.
        mReviewTips.setVisibility(View.GONE);
        ivShare.setVisibility(View.GONE);
        mSexRes.setText(videoInfo.video_info.reason_content);
        // 审核状态 0 审核中 1 审核通过 2 审核失败 审核建议字段值pass为审核通过，block为审核失败,review为人工审核
        if (status == 0)
        {
            // 显示违规
            if (!WK.isTextEmpty(suggestion) && TextUtils.equals(
                suggestion, "block"))
            {
                // Still under review but already flagged block: the warning overlay replaces the
                // play icon.
                mSexPornFl.setVisibility(View.VISIBLE);
                ivPlay.setVisibility(View.GONE);
                mReviewTips.setVisibility(View.GONE);
            }
            else
            {
                mSexPornFl.setVisibility(View.GONE);
                ivPlay.setVisibility(View.VISIBLE);
                mReviewTips.setVisibility(View.VISIBLE);
            }
        }
        else if (status == 2)
        {
            // A failed review shows the overlay with the reason text set above; the tip stays
            // hidden from the reset.
            mSexPornFl.setVisibility(View.VISIBLE);
            ivPlay.setVisibility(View.GONE);
        }
        else
        {
            // Any other status, including 1 for approved, shows the play icon and no overlay.
            mSexPornFl.setVisibility(View.GONE);
            ivPlay.setVisibility(View.VISIBLE);
        }
        int themeColor = VideoSDK.getInstance().getThemeColor();
        int defaultImgResId = (themeColor == 0)
            ? R.drawable.icon_myworks_video_default
            : themeColor;
        ImageLoaderUtil.getInstance().displayImage(ivThumb,
            videoInfo.video_info.cover_url, defaultImgResId);

        // The row click reads status again at click time. It opens the detail page only for
        // approved videos, or for videos under review with a non-empty suggestion other than
        // block. A status 0 row with an empty suggestion shows the play icon, but clicking it does
        // nothing.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                VideoInfo videoMsg = videoInfo.video_info;
                String suggestion = videoMsg.suggestion;
                int status = videoMsg.status;
                if (status == 1 || (status == 0 && !WK.isTextEmpty(
                    suggestion) && !TextUtils.equals(suggestion,
                    "block")))
                {
                    fragment.openWorkDetail(videoInfo.video_info, position);
                }
            }
        });

        // Delete is offered for every status; the fragment shows the confirmation dialog.
        ivDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fragment.showDeleteVideoDialog(videoInfo.video_info, position);
            }
        });
        ivShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fragment.onVideoClicked(videoInfo.video_info);
            }
        });
    }

    /**
     * Topic row: the description is cut to its first 60 characters and followed by a newline and
     * the formatted start and end dates, or shows only the date line when there is no description.
     */
    public static void bindTopicItem(View view, int position,
        PublishTopicInfo info, int checkedPosition)
    {
        TextView titleTV = view.findViewById(R.id.item_topic_name_tv);
        TextView descTV = view.findViewById(R.id.item_topic_desc_tv);
        TextView joinTV = view.findViewById(R.id.item_topic_join_tv);
        ImageView check = view.findViewById(R.id.item_topic_check_iv);

        StringBuilder builder = new StringBuilder();
        if (!WK.isTextEmpty(info.topic_desc))
        {
            // Example: a 75-character description keeps characters 0 to 59, with the date line on
            // the next row.
            if (info.topic_desc.length() > 60)
            {
                builder.append(
                    info.topic_desc.substring(0, 60));
            }
            else
            {
                builder.append(info.topic_desc);
            }
            builder.append("\n");
        }
        builder.append(BaseApp.application.getString(R.string.from_end_time_tips,
            TimeUtils.formatDate(info.activity_start_date),
            TimeUtils.formatDate(info.activity_end_date)));
        descTV.setText(builder.toString());
        titleTV.setText(info.topic_title);
        joinTV.setText(BaseApp.application.getString(
            R.string.join_format_tips, info.being_involved_num));

        if (position == checkedPosition)
        {
            check.setVisibility(View.VISIBLE);
        }
        else
        {
            check.setVisibility(View.GONE);
        }
    }

    /**
     * Binds one full-screen player page and its click handlers. It fills the cover, like state,
     * counts, topic, author, description, address and POI, goods banner and warning label. The
     * handlers route jumps, sharing and likes to playFragment with this video's id or position.
     */
    public static void bindPlayerView(View view, final int position,
        final VideoData data, final CartInfo cartInfo, final boolean isXYMode,final TCVideoPlayFragment playFragment)
    {
        LikeButton likeButton = view.findViewById(R.id.player_heart_btn);
        ImageView ivCover = view.findViewById(R.id.player_cover_iv);
        final TextView warnTV = view.findViewById(R.id.player_warn_tv);
        LinearLayout ll_sell = view.findViewById(R.id.player_right_menu_ll);
        LinearLayout item_bottom_menu_ll = view.findViewById(R.id.item_bottom_menu_ll);
        BannerView banner = view.findViewById(R.id.goods_banner);
        final TextView heartTV = view.findViewById(R.id.player_heart_tv);
        TextView shareTV = view.findViewById(R.id.player_share_tv);
        TextView msgTV = view.findViewById(R.id.player_msg_tv);
        ImageView cartImageView = view.findViewById(R.id.player_cart_iv);
        View topic_layout = view.findViewById(R.id.player_topic_layout);
        TextView themeTV = view.findViewById(R.id.player_theme_tv);
        final RoundImageView avatarTV = view.findViewById(R.id.player_avatar_rv);
        final TextView nickTV = view.findViewById(R.id.player_nick_tv);
        final TextView descTV = view.findViewById(R.id.player_desc_tv);
        TextView addressTV = view.findViewById(R.id.player_address_tv);
        TextView poiTV = view.findViewById(R.id.player_poi_tv);

        //封面
        ImageLoaderUtil.getInstance().displayUrl(ivCover, data.video_info.cover_url);
        // XY mode hides the warning, the side menu and the bottom menu. After wiring the tap
        // handler it returns, so none of the fields or handlers below are bound in that mode.
        warnTV.setVisibility(isXYMode ? View.GONE : View.VISIBLE);
        ll_sell.setVisibility(isXYMode ? View.GONE : View.VISIBLE);
        item_bottom_menu_ll.setVisibility(isXYMode ? View.GONE : View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the page toggles playback of this video, in either mode.
                playFragment.onPlayToggle(data.video_info.video_id);
            }
        });
        if (isXYMode)
        {
            return;
        }

        if (WK.isTextEmpty(data.video_info.avatar_url))
        {
            //设置头像 没有头像不显示
            avatarTV.setVisibility(View.GONE);
        }
        else
        {
            avatarTV.setVisibility(View.VISIBLE);
            // A zero icon id from VideoSDK falls back to the bundled default avatar placeholder.
            int defaultIconResId = VideoSDK.getInstance().getIconResId()==0? R.drawable.icon_avatar_default :VideoSDK.getInstance().getIconResId();
            ImageLoaderUtil.getInstance().displayImage(avatarTV, data.video_info.avatar_url, defaultIconResId);
        }

        if (WK.isCollectionEmpty(data.goods_list))
        {
            //商品
            banner.setVisibility(View.GONE);
            banner.stopAutoRun();
        }
        else
        {
            banner.setVisibility(View.VISIBLE);
            // The banner gets the fragment's activity and the goods list; tapping an item opens
            // that item's url through openJumpUrl with this video's id.
            banner.setData(playFragment.getActivity(), data.goods_list);
        }
        banner.setOnItemClickListener(new BannerView.OnItemClickListener()
        {
            @Override
            public void onItemClick(int position, GoodsInfo goodsInfo)
            {
                playFragment.openJumpUrl(data.video_info.video_id, goodsInfo.url);
            }
        });

        //点赞
        likeButton.setLiked(data.video_info.is_praise != 0);
        // A liked video has its button disabled, so it can be liked once but not unliked from
        // here; this is why unLiked below does nothing.
        likeButton.setEnabled(data.video_info.is_praise == 0);
        //点赞数
        heartTV.setText(data.video_info.show_praise_num);
        //分享
        shareTV.setText(data.video_info.show_share_num);

        //主题
        if (WK.isCollectionEmpty(data.topic_list) || !VideoSDK.getInstance().isEnableUpload())
        {
            topic_layout.setVisibility(View.GONE);
        }
        else
        {
            // Only the first topic is used. A null first entry hides the row, just as an empty
            // list or disabled upload does.
            if (data.topic_list.get(0) != null)
            {
                topic_layout.setVisibility(View.VISIBLE);
                themeTV.setText(data.topic_list.get(0).topic_title);
            }
            else
            {
                topic_layout.setVisibility(View.GONE);
            }
        }

        //昵称
        if (WK.isTextEmpty(data.video_info.nickname))
        {
            nickTV.setVisibility(View.GONE);
        }
        else
        {
            nickTV.setVisibility(View.VISIBLE);
            nickTV.setText(data.video_info.nickname);
        }

        //描述
        if (!WK.isTextEmpty(data.video_info.video_desc))
        {
            descTV.setVisibility(View.VISIBLE);
            descTV.setText(data.video_info.video_desc);
        }
        else
        {
            descTV.setVisibility(View.GONE);
        }

        //地址
        boolean isCityNameEmpty = data.city_info == null ||WK.isTextEmpty(data.city_info.cn_name);
        boolean isRegionNameEmpty = data.region_info == null || WK.isTextEmpty(data.region_info.cn_name);
        boolean isPoiNameEmpty = data.poi_info == null || WK.isTextEmpty(data.poi_info.cn_name);
        // The address text is built as region, then a dimmed " | " separator only when both names
        // exist, then city; each name carries its own clickable span. Example: region "Chaoyang"
        // and city "Beijing" give a region span of 0 to 8, a separator of 8 to 11 and a city span
        // of 11 to 18.
        SpannableStringBuilder address = new SpannableStringBuilder();
        if (!isRegionNameEmpty)
        {
            address.append(data.region_info.cn_name);
            address.setSpan(new Clickable(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    playFragment.openJumpUrl(data.video_info.video_id, data.region_info.url);
                }
            }), 0, data.region_info.cn_name.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!isRegionNameEmpty && !isCityNameEmpty)
        {
            address.append(" | ");
            // The separator span covers the last three characters just appended, which are exactly
            // " | ".
            address.setSpan(new ForegroundColorSpan(ContextCompat.getColor(
                BaseApp.application, R.color.white_50)),
                address.toString().length() - 3,
                address.toString().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!isCityNameEmpty)
        {
            address.append(data.city_info.cn_name);
            // The city span is measured from the end because its start depends on whether the
            // region and separator came first.
            address.setSpan(new Clickable(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    playFragment.openJumpUrl(data.video_info.video_id, data.city_info.url);
                }
            }),
                address.toString().length() - data.city_info.cn_name.length(),
                address.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // An empty builder means neither region nor city had a name, so the line is hidden.
        if (WK.isTextEmpty(address.toString()))
        {
            addressTV.setVisibility(View.GONE);
        }
        else
        {
            addressTV.setVisibility(View.VISIBLE);
            addressTV.setText(address);
            // LinkMovementMethod lets touches reach the spans inside the text; focus is then
            // turned off, since setting a movement method can change the view's focusable state.
            addressTV.setMovementMethod(LinkMovementMethod.getInstance());
            addressTV.setFocusable(false);
        }
        if (isPoiNameEmpty)
        {
            //无POI
            poiTV.setVisibility(View.GONE);
        }
        else
        {
            poiTV.setVisibility(View.VISIBLE);
            poiTV.setText(data.poi_info.cn_name);
        }

        //视频标签提示
        if (!WK.isCollectionEmpty(data.label_list))
        {
            // Only the first label is checked: it needs type danger and a non-empty hint to show
            // the warning; any other first label hides it, even if later labels qualify.
            if ("danger".equals(data.label_list.get(0).type) && !WK.isTextEmpty(
                data.label_list.get(0).hint))
            {
                warnTV.setVisibility(View.VISIBLE);
                warnTV.setText(data.label_list.get(0).hint);
            }
            else
            {
                warnTV.setVisibility(View.GONE);
            }
        }
        else
        {
            warnTV.setVisibility(View.GONE);
        }

        //poi点击
        poiTV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This handler reads poi_info at click time. The POI text is only visible when
                // poi_info exists with a name, and an empty url shows a toast instead of jumping.
                if (WK.isTextEmpty(data.poi_info.url))
                {
                    ToastUtil.showResToast(R.string.no_poi_tips);
                    return;
                }
                playFragment.openJumpUrl(data.video_info.video_id, data.poi_info.url);
            }
        });

        //分享点击
        shareTV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Nothing is shared without a share url. Title and content default to string
                // resources, with the content formatted from the nickname or an empty string.
                // Non-empty values from share_info replace these defaults. Platform, photo, url
                // and status are passed through as they are.
                ShareInfo info = data.share_info;
                if (info == null || WK.isTextEmpty(info.url))
                {
                    return;
                }
                String nickName = "";
                if (data.video_info != null && !WK.isTextEmpty(
                    data.video_info.nickname))
                {
                    nickName = data.video_info.nickname;
                }
                String defaultContent =
                    BaseApp.application.getString(R.string.video_share_content,
                        nickName);
                String defaultTitle =
                    BaseApp.application.getString(R.string.video_share_title);
                if (data.share_info != null)
                {
                    if (!WK.isTextEmpty(data.share_info.title))
                    {
                        defaultTitle = data.share_info.title;
                    }
                    if (!WK.isTextEmpty(data.share_info.content))
                    {
                        defaultContent = data.share_info.content;
                    }
                }
                playFragment.onVideoEventClick(position,
                    data.video_info.video_id,
                    data.share_info.platform,
                    defaultTitle,
                    defaultContent,
                    data.share_info.photo,
                    data.share_info.url,
                    data.video_info.status);
            }
        });
        //话题点击
        topic_layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                playFragment.openJumpUrl(data.video_info.video_id, data.topic_list.get(0).url);
            }
        });
        //商品橱窗点击
        cartImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cart jumps need a cartInfo; when it is null the tap is ignored.
                if (cartInfo != null)
                {
                    playFragment.openJumpUrl(data.video_info.video_id, cartInfo.url);
                }
            }
        });

        likeButton.setOnLikeListener(new OnLikeListener()
        {
            @Override
            public void unLiked(LikeButton likeButton)
            {
            }

            @Override
            public void liked(LikeButton likeButton)
            {
                // Reaching the liked state reports the video id and page position to the fragment.
                playFragment.likeVideo(data.video_info.video_id, position);
            }

            // Returning true consumes the tap so nothing is liked, and the login flow is started
            // first; a logged-in user gets false, so the like goes on to liked.
            @Override
            public boolean onInterceptClick(LikeButton likeButton)
            {
                if (VideoSDK.getInstance().isLoggedIn())
                {
                    return false;
                }
                else
                {
                    VideoSDK.getInstance().login(playFragment.getActivity());
                }
                return true;
            }
        });
        // A View keeps one click listener, so this replaces the topic handler set above; this
        // version also skips an empty list, a null first topic or an empty url.
        topic_layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!WK.isCollectionEmpty(
                    data.topic_list) && data.topic_list.get(0) != null)
                {
                    String url = data.topic_list.get(0).url;
                    if (WK.isTextEmpty(url))
                    {
                        return;
                    }
                    playFragment.openJumpUrl(data.video_info.video_id, url);
                }
            }
        });
    }
}
