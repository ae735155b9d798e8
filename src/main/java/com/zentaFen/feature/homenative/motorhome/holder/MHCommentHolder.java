/*
 * Binds one comment card in a horizontal row. injectViews looks up the views once and builds the
 * avatar request options, and render then copies the bean's nickname, time, content and location
 * into text views and loads two images. The comment photo goes through ImageLoader with rounded
 * top corners only. The avatar goes through Glide with a circle transform and uses the avatar
 * drawable as both placeholder and error image. render uses fields set in injectViews, so
 * injectViews has to run first.
 */
package com.zentaFen.feature.homenative.motorhome.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentaFen.R;
import com.zentaFen.feature.homenative.BaseRoundCornerHolder;
import com.zentaFen.feature.homenative.motorhome.bean.MHCommentBean;
import com.calneno.common.framework.imageload.glide.transform.GlideCircleTransform;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.recyclerview.HolderRes;

@HolderRes(R.layout.item_motor_home_comment)
public class MHCommentHolder extends BaseRoundCornerHolder<MHCommentBean> {
    public ImageView commentImage;
    public ImageView avatarImage;
    public TextView nickText;
    public TextView timeText;
    public TextView contentText;
    public TextView addressText;

    /**
     * Placeholder and error settings for the avatar, built once per holder in injectViews; render
     * adds the circle transform to them each time it loads an avatar.
     */
    public RequestOptions avatarOptions;

    public MHCommentHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        // The base round-corner holder sets itself up before this holder looks up its own views.
        super.injectViews();

        avatarOptions = new RequestOptions()
                .placeholder(R.drawable.ic_avatar)
                .error(R.drawable.ic_avatar);

        commentImage = (ImageView) findView(R.id.motor_comment_image_iv);
        avatarImage = (ImageView) findView(R.id.motor_comment_avatar_iv);
        nickText = (TextView) findView(R.id.motor_comment_nick_tv);
        timeText = (TextView) findView(R.id.motor_comment_time_tv);
        contentText = (TextView) findView(R.id.motor_comment_content_tv);
        addressText = (TextView) findView(R.id.motor_comment_address_tv);
    }

    @Override
    public void render() {
        nickText.setText(data.nickName);
        timeText.setText(data.time);
        contentText.setText(data.content);
        addressText.setText(data.location);

        // radiusSmall comes from the base holder, and CornerType.TOP limits the rounding to the
        // two upper corners of the comment photo.
        ImageLoader.loadWithDefaultBackground(commentImage, data.img, radiusSmall, ImageLoader.CornerType.TOP);
        Glide.with(itemView.getContext())
                .load(data.avater)
                .apply(avatarOptions.transform(new GlideCircleTransform()))
                .into(avatarImage);
    }
}
