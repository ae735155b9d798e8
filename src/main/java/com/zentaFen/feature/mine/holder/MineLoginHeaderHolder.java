/*
 * Binds the logged-in header of the mine page: avatar, nickname, membership grade area, wallet
 * grid, unread-message icon and an optional WeChat bind/follow bubble. initViews finds the views
 * and points their clicks at this holder. onBindData then stores the MineLoginHeaderItem and fills
 * each section from its member, flp and wallet parts. The click handlers, the notify icon and the
 * bubble all read that stored item, so they follow the last bind. The bubble is inflated from a
 * ViewStub the first time it is needed. While it is visible, the wallet grid's top margin is
 * raised by the bubble's height, and it is lowered again when the bubble hides.
 */
package com.zentaFen.feature.mine.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zentaFen.R;
import com.zentaFen.feature.mine.item.MineLoginHeaderItem;
import com.zentaFen.feature.mine.model.MineLoginBubbleData;
import com.zentaFen.feature.mine.model.MineLoginBubbleDataViewModel;
import com.zentaFen.feature.mine.model.MineLoginDataFlp;
import com.zentaFen.feature.mine.model.MineLoginDataMember;
import com.zentaFen.feature.mine.model.MineLoginDataWallet;
import com.zentaFen.feature.mine.model.MineLoginDataWalletItem;
import com.zentaFen.feature.mine.model.WechatLoginViewModel;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.framework.imageload.ImageLoadListener;
import com.calneno.common.framework.imageload.ImageLoadOption;
import com.calneno.common.framework.imageload.ImageLoadOptionFactory;
import com.calneno.common.framework.imageload.ImageLoaderManager;
import com.calneno.common.framework.livevw.ActionEntity;
import com.calneno.common.framework.livevw.ActionObserver;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.SpanUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.widget.recyclerview.BaseRecyclerAdapter;

import java.util.List;

public class MineLoginHeaderHolder extends MineLoginHolder<MineLoginHeaderItem> {

    public ImageView headImage, gradeImage, notifyImage;

    public TextView usernameText, contentText;

    public RecyclerView walletRecycler;

    public ViewFlipper flipper;

    public RelativeLayout gradeLayout;

    public View oldGradeView;

    public ImageView oldGradeImage;

    public ImageView flpImage;

    public TextView gradeText;

    public TextView flpText;

    public LinearLayout gradeContainer;

    public LinearLayout flpContainer;

    /**
     * Holds the item from the latest onBindData, even when that item is null, so the click
     * handlers and getWalletItem see the current bind rather than an older one.
     */
    public MineLoginHeaderItem item;

    public TextView bindWeChatText;
    /**
     * Set only when the context is a FragmentActivity; otherwise it stays null.
     */
    public MineLoginBubbleDataViewModel bubbleViewModel;
    /**
     * Only actions of type 2 change the notify icon; null entities and other types are ignored.
     */
    public final ActionObserver<MineLoginBubbleData> bubbleObserver = new ActionObserver<MineLoginBubbleData>() {
        @Override
        public void onChanged(@Nullable ActionEntity<MineLoginBubbleData> actionEntity) {
            if(actionEntity == null || actionEntity.type != 2) {
                return;
            }
            updateNotifyIcon(actionEntity.value);
        }
    };

    public MineLoginHeaderHolder(View itemView, BaseRecyclerAdapter.OnItemClickListener listener) {
        super(itemView, listener);
    }

    @Override
    public void initViews() {
        headImage = (ImageView) findViewById(R.id.iv_head_img);
        SystemBarInsetsUtils.applyTopMarginInsets(headImage,
                SystemBarInsetsUtils.getTopMargin(headImage, 0));

        gradeImage = (ImageView) findViewById(R.id.iv_grade);
        gradeImage.setOnClickListener(this);
        notifyImage = (ImageView) findViewById(R.id.iv_notify);
        usernameText = (TextView) findViewById(R.id.tv_username);
        flipper = (ViewFlipper) findViewById(R.id.view_flipper);
        walletRecycler = (RecyclerView) findViewById(R.id.rv_wallet);
        walletRecycler.setFocusableInTouchMode(false);
        gradeLayout = (RelativeLayout) findViewById(R.id.rl_grade);
        oldGradeView = findViewById(R.id.old_grade);

        headImage.setOnClickListener(this);
        notifyImage.setOnClickListener(this);

        oldGradeImage = (ImageView) findViewById(R.id.iv_old_grade);
        flpImage = (ImageView) findViewById(R.id.iv_flp);
        gradeText = (TextView) findViewById(R.id.tv_grade);
        flpText =(TextView) findViewById(R.id.tv_flp);
        gradeContainer = (LinearLayout) findViewById(R.id.ll_grade);
        flpContainer = (LinearLayout) findViewById(R.id.ll_flp);
        // The grade container and the grade image both lead to openGradeLink through onClick.
        gradeContainer.setOnClickListener(this);
        flpContainer.setOnClickListener(this);

        initViewModel();
    }

    private void initViewModel() {
        // The view model is scoped to the activity, so every holder in that activity gets the same
        // instance; any other context leaves bubbleViewModel null.
        if (getContext() != null && getContext() instanceof FragmentActivity) {
            bubbleViewModel = ViewModelProviders.of((FragmentActivity)getContext()).get(MineLoginBubbleDataViewModel.class);
        }
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        // Each id maps to a view that uses this holder as its listener. bindWeChatTv only becomes
        // clickable after the bubble stub is inflated in onBindWeChatInflated.
        int id = v.getId();
        switch (id) {
            case R.id.iv_grade:
            case R.id.ll_grade:
                openGradeLink();
                break;
            case R.id.iv_head_img:
                //跳转个人主页
                openProfile();
                break;
            case R.id.iv_notify:
                openNotifyLink();
                break;
            case R.id.ll_flp:
                openFlpLink();
                break;
            case R.id.bindWeChatTv:
                //绑定微信
                onBindWeChatClick();
                break;
        }
    }

    /**
     * Each open method does nothing without a context or a bound item, and otherwise passes its
     * chosen link to AppUrlUtils.openUrlIfValid.
     */
    public final void openProfile() {
        if (getContext() != null && item != null) {
            MineLoginDataMember member = item.getMember();
            if (member != null) {
                AppUrlUtils.openUrlIfValid(getContext(), member.profileUrl, false);
            }
        }
    }

    public final void openGradeLink() {
        if (getContext() != null && item != null) {
            MineLoginDataMember member = item.getMember();
            if (member != null) {
                AppUrlUtils.openUrlIfValid(getContext(), member.gradeUrl, false);
            }
        }
    }

    public final void openNotifyLink() {
        if (getContext() != null && item != null) {
            AppUrlUtils.openUrlIfValid(getContext(), item.getUnReadMsgLink(), false);
        }
    }

    public final void openFlpLink() {
        if (getContext() != null && item != null) {
            MineLoginDataFlp flp = item.getFlp();
            if (flp != null) {
                AppUrlUtils.openUrlIfValid(getContext(), flp.getLink(), false);
            }
        }
    }

    @Override
    public void onBindData(Context context, int position, MineLoginHeaderItem item) {
        // The item is stored before the null check, so a null bind also clears the item the click
        // handlers use.
        this.item = item;
        if (item == null) {
              return;
        }
        MineLoginDataMember member = item.getMember();
        MineLoginDataFlp flp = item.getFlp();
        MineLoginDataWallet wallet = item.getWallet();
        // Without member or wallet data the method returns before touching any view, so the header
        // keeps whatever the previous bind showed.
        if (member == null || wallet == null) return;

        int memberVersion = item.getMemberVersion();
        // Version 1 needs flp data: it shows the old grade row with the grade and flp icons and
        // titles, and hides the newer grade image and rights layout. Version 2 uses the grade
        // image plus the flipper instead. Any other version leaves the grade area as it was.
        if (memberVersion == 1 && flp != null) {
            oldGradeView.setVisibility(View.VISIBLE);
            gradeImage.setVisibility(View.GONE);
            gradeLayout.setVisibility(View.GONE);
            ImageLoaderManager.getDefaultImageLoader()
                    .displayImage(member.gradeLevelImgUrl,
                            ImageLoadOptionFactory.createResultCenterCrop(R.drawable.mine_login_member_default), oldGradeImage);
            ImageLoaderManager.getDefaultImageLoader()
                    .displayImage(flp.getIconUrl(),
                            ImageLoadOptionFactory.createResultCenterCrop(R.drawable.mine_login_flp_default), flpImage);
            gradeText.setText(member.gradeLevelStr);
            flpText.setText(flp.getTitle());
        } else if (memberVersion == 2) {
            oldGradeView.setVisibility(View.GONE);
            // The grade image and the rights layout are shown only after the grade image loads,
            // and hidden if the load fails; start and cancel change nothing.
            ImageLoadListener imageLoadListener = new ImageLoadListener() {
                @Override
                public void onStart(String uri, ImageLoadOption option) {

                }

                @Override
                public void onCancel(String uri, ImageLoadOption option) {

                }

                @Override
                public void onSuccess(String uri, ImageLoadOption option, Bitmap loadedImage) {
                    if (gradeImage != null && gradeLayout != null) {
                        gradeImage.setVisibility(View.VISIBLE);
                        gradeLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(String uri, ImageLoadOption option, Exception e) {
                    if (gradeImage != null && gradeLayout != null) {
                        gradeImage.setVisibility(View.GONE);
                        gradeLayout.setVisibility(View.GONE);
                    }
                }
            };
            ImageLoaderManager.getDefaultImageLoader()
                    .loadImage(member.gradeLevelImgUrl, ImageLoadOptionFactory.createResultCenterCrop(R.drawable.mine_card_common_bg), gradeImage, imageLoadListener);
            // When the rights list is non-empty, the flipper is rebuilt on every bind, and
            // removeAllViews stops pages from earlier binds from piling up.
            if (member.levelRightsList != null && !member.levelRightsList.isEmpty()) {
                gradeLayout.setVisibility(View.VISIBLE);
                flipper.removeAllViews();
                for (int i = 0; i < member.levelRightsList.size(); i++) {
                    // Null entries are skipped, but each page is tagged with its index in
                    // levelRightsList, not its page position. With entries A, null, C the pages
                    // are tagged 0 and 2, so the click handler still reads C's link.
                    if (member.levelRightsList.get(i) != null) {
                        View flipperView = LayoutInflater.from(getContext())
                                .inflate(R.layout.fragment_mine_login_item_member_view_flipper, null);
                        contentText = (TextView) flipperView.findViewById(R.id.tv_content);
                        contentText.setText(member.levelRightsList.get(i).item);
                        //设置轮播链接
                        final int rightsIndex = i;
                        flipperView.setTag(rightsIndex);
                        // A tap opens the itemLink of whichever page the flipper is showing at
                        // that moment, found through that page's tag.
                        gradeLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                View current = flipper.getCurrentView();
                                if (current != null && current.getTag() instanceof Integer) {
                                    AppUrlUtils.openUrlIfValid(ActivityUtils.a(v.getContext()), member.levelRightsList.get((Integer) current.getTag()).itemLink, false);
                                }
                            }
                        });
                        flipper.addView(flipperView);
                    }
                }
                // Pages rotate every 2000 ms.
                flipper.setFlipInterval(2000);
                flipper.startFlipping();
            } else {
                gradeLayout.setVisibility(View.GONE);
            }
        }
        ImageLoaderManager.getDefaultImageLoader()
                .displayImage(member.avatar,
                        ImageLoadOptionFactory.createCircleTransform(R.drawable.mine_login_head_default, "#66FFFFFF", 2.0F),
                        headImage);
        usernameText.setText(member.nickName);
        //钱包
        int count = 3;
        if (wallet.getList() == null || wallet.getList().isEmpty()) {
            count = 3;
        } else {
            count = wallet.getList().size() < 5 ?  wallet.getList().size() : 5;
        }
        GridLayoutManager manager = new GridLayoutManager(context, count, RecyclerView.VERTICAL, false);
        walletRecycler.setLayoutManager(manager);
        // Every bind adds a new decoration, so the previous one at index 0 is removed first;
        // otherwise offsets and dividers would stack up with each rebind.
        if (walletRecycler.getItemDecorationCount() > 0) {
            walletRecycler.removeItemDecorationAt(0);
        }
        walletRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {

            // The divider width and the vertical inset come from SizeUtils.b and are fixed when
            // the decoration is created.
            private final int spacing = SizeUtils.b(0.5F);
            private final int inset = SizeUtils.b(9.0F) ;
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                RecyclerView.LayoutManager manager = parent.getLayoutManager();
                if (manager instanceof GridLayoutManager) {

                    GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
                    int spanCount = gridLayoutManager.getSpanCount();
                    int childAdapterPosition = parent.getChildAdapterPosition(view);

                    // Every cell except the last in its row gets a right offset of spacing. With 3
                    // columns, positions 0 and 1 get it, 2 does not, then 3 and 4 do again.
                    if ((childAdapterPosition + 1) % spanCount != 0) {
                        outRect.right = spacing;
                    }
                }
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                RecyclerView.LayoutManager manager = parent.getLayoutManager();
                if (manager instanceof GridLayoutManager) {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
                    int childCount = parent.getChildCount();
                    int spanCount = gridLayoutManager.getSpanCount();
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColor(0x7fffffff);
                    // Draws a half-transparent white bar, spacing wide, to the right of each child
                    // except every spanCount-th, shortened by inset at the top and bottom. It
                    // counts by the child's index among attached children, not by adapter
                    // position.
                    for (int i = 0; i < childCount; i++) {
                        if (((i + 1) % spanCount != 0)) {
                            View childAt = parent.getChildAt(i);
                            c.drawRect(childAt.getRight(), childAt.getTop() + inset, childAt.getRight() + spacing, childAt.getBottom() - inset, paint);
                        }
                    }
                }
            }
        });
        // The notify icon and the bubble are refreshed last because both read the item stored at
        // the start of the bind.
        refreshNotifyIcon();
        updateWeChatBubble();
    }

    public final void updateWeChatBubble() {
        MineLoginDataMember member = item.getMember();
        // The bubble is shown only if the WeChat app is installed, the member has bubble data, and
        // the member is either not bound or not following.
        boolean displayWechatBubble = WXAPIFactory.createWXAPI(Utils.a(), null).isWXAppInstalled() &&
                member.wechatBubble != null &&
                (!member.isBindWechat || !member.isFollowWechat);
        //显示
        if (displayWechatBubble) {
            // On first show the stub is inflated, and its listener runs onBindWeChatInflated,
            // which finds the text view and shows the bubble. Later binds reuse that view and pass
            // whether it is already visible, so the margin is not raised twice.
            if (bindWeChatText == null) {
                ViewStub bindVs = (ViewStub) itemView.findViewById(R.id.bindWeChatVs);
                bindVs.setOnInflateListener((viewStub, view) -> onBindWeChatInflated(viewStub, view));
                // inflate后会回调onBindWeChatInflated
                bindVs.inflate();
            } else {
                boolean shown = bindWeChatText.getVisibility() == View.VISIBLE;
                setWeChatBubbleText(shown);
            }
        } else {
            //隐藏
            if (null != bindWeChatText && bindWeChatText.getVisibility() == View.VISIBLE) {
                bindWeChatText.setVisibility(View.GONE);
                ((ViewGroup.MarginLayoutParams) walletRecycler.getLayoutParams()).topMargin -= bindWeChatText.getLayoutParams().height;
            }
        }
    }

    public final void onBindWeChatInflated(ViewStub viewStub, View view) {
        bindWeChatText = (TextView) view.findViewById(R.id.bindWeChatTv);
        bindWeChatText.setOnClickListener(this);
        //首次显示
        setWeChatBubbleText(false);
    }

    /**
     * shown says whether the bubble is already visible; only when it is false does the bubble
     * become visible and the margin rise. For a height of 40: first show adds 40, a rebind while
     * visible adds 0, and the hide removes 40.
     */
    public final void setWeChatBubbleText(boolean shown) {
        // 首次显示进行一些变换
        if (!shown) {
            bindWeChatText.setVisibility(View.VISIBLE);
            ((ViewGroup.MarginLayoutParams) walletRecycler.getLayoutParams()).topMargin += bindWeChatText.getLayoutParams().height;
        }
        MineLoginDataMember member = item.getMember();
        String text1, text2;
        // The server's title and subtitle are used only when both are non-empty. Otherwise both
        // texts come from local strings, chosen by whether WeChat is already bound.
        if(TextUtils.isEmpty(member.wechatBubble.title) || TextUtils.isEmpty(member.wechatBubble.subTitle)) {
            if(!member.isBindWechat) {
                // 未绑定微信
                text1 = getContext().getString(R.string.mine_bind_phone_wechat);
                text2 = getContext().getString(R.string.mine_bind_phone_wechat_go);
            }
            else {
                // 已绑定微信
                text1 = getContext().getString(R.string.mine_follow_phone_wechat);
                text2 = getContext().getString(R.string.mine_follow_phone_wechat_go);
            }
        }
        else {
            text1 = member.wechatBubble.title;
            text2 = member.wechatBubble.subTitle;
        }

        // Joins the two texts with a full-width comma; the blue colour is passed to H after the
        // second text.
        SpannableStringBuilder spannableStringBuilder = new SpanUtils()
                .a(text1)
                .a("，")
                .a(text2)
                .H(ContextCompat.getColor(getContext(), R.color.zzc_blue_476bd7))
                .p();
        bindWeChatText.setText(spannableStringBuilder);
    }

    public final void onBindWeChatClick() {
        // A tap first dismisses the bubble and undoes its margin raise. An unbound member then
        // starts the WeChat info fetch through the activity-scoped WechatLoginViewModel, while a
        // bound member gets the follow URL opened.
        if (bindWeChatText.getVisibility() == View.VISIBLE) {
            bindWeChatText.setVisibility(View.GONE);
            ((ViewGroup.MarginLayoutParams) walletRecycler.getLayoutParams()).topMargin -= bindWeChatText.getLayoutParams().height;
        }
        MineLoginDataMember member = item.getMember();
        if(!member.isBindWechat) {
            // 获取微信信息
            WechatLoginViewModel wechatLoginViewModel = ViewModelProviders.of((FragmentActivity) getContext())
                    .get(WechatLoginViewModel.class);
            wechatLoginViewModel.fetchWechatInfoForBind();
        }
        else {
            // 已绑定未关注，打开关注链接
            AppUrlUtils.openUrlIfValid(getContext(), member.wechatBubble.followWechatUrl, false);
        }
    }

    public void setFlipping(boolean flipping) {

        // Guards against calls that arrive before initViews has found the flipper.
        if (flipper == null) {
            return;
        }

        if (flipping) {
            flipper.startFlipping();
        }else{
            flipper.stopFlipping();
        }
    }

    /**
     * Takes the count from bubble data pushed through the observer, whereas refreshNotifyIcon
     * reads the bound item; both apply the same rule.
     */
    public final void updateNotifyIcon(MineLoginBubbleData bubble) {
        if (notifyImage != null && bubble != null) {
            int unReadMsgNum = 0;
            // A null or non-numeric count throws, is logged and leaves the count at 0. So "3"
            // shows the new-message icon, while "", "abc" or "0" show the normal one.
            try {
                unReadMsgNum = Integer.valueOf(bubble.getUnReadMsg());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (unReadMsgNum > 0) {
                notifyImage.setImageResource(R.drawable.mine_login_notify_new);
            } else {
                notifyImage.setImageResource(R.drawable.mine_login_notify_normal);
            }
        }
    }

    /**
     * Reads the unread count from the bound item, with the same parsing and fallback to 0 as
     * updateNotifyIcon.
     */
    public final void refreshNotifyIcon() {
        if (notifyImage != null && item != null) {
            int unReadMsgNum = 0;
            try {
                unReadMsgNum = Integer.valueOf(item.getUnReadMsgNum());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (unReadMsgNum > 0) {
                notifyImage.setImageResource(R.drawable.mine_login_notify_new);
            } else {
                notifyImage.setImageResource(R.drawable.mine_login_notify_normal);
            }
        }
    }

    /**
     * Returns the wallet entry at position, or null when there is no item, no wallet, no list, or
     * the position falls outside 0 to size minus 1.
     */
    public final MineLoginDataWalletItem getWalletItem(int position) {
        if (item == null) {
            return null;
        }
        MineLoginDataWallet wallet = item.getWallet();
        if (wallet == null) {
            return null;
        }

        List<MineLoginDataWalletItem> list = wallet.getList();
        if (list != null && position >= 0 && position < list.size()) {
            return list.get(position);
        }
        return null;

    }
}
