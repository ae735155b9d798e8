/*
 * A RecyclerView row bound to MineLoginHeadData. initView chooses one of two header layouts by
 * language, routes every tappable view to this holder's single onClick, and builds a four-column
 * wallet grid with its own adapter and divider decoration. bindData fills that grid from the bound
 * wallet list, re-applies the layout choice and obtains the activity-scoped MineLoginViewModelNew.
 * onClick sends avatar, name and info taps to login and opens pages for the recommend and settings
 * buttons. For the customer-service bubble it builds a hotline dialog from JSON read through
 * SPUtils.
 */
package com.zentaFen.feature.mine.holder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.account.LoginActivity;
import com.zentaFen.feature.customservice.repository.bean.CSHotLineList;
import com.zentaFen.feature.customservice.support.dialog.CSBookCallDialog;
import com.zentaFen.feature.customservice.support.dialog.CSPhoneBusyDialog;
import com.zentaFen.feature.customservice.support.dialog.CSPhoneCallDialog;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.feature.language.widget.TextView;
import com.zentaFen.feature.mine.model.MineLoginHeadData;
import com.zentaFen.feature.mine.model.MineLoginViewModelNew;
import com.zentaFen.network.NetConfig;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.util.statusbar.StatusBarUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

import java.util.List;

@HolderRes(R.layout.fragment_mine_logout_tag_new1)
public class MineLogoutHeaderHolder extends TalentSupportHolder<MineLoginHeadData> implements View.OnClickListener {

    /**
     * Cached from itemView in initView. It is used for the wallet grid layout manager, for opening
     * URLs and for creating the hotline dialog.
     */
    private Context context;

    /**
     * Two alternative headers: tidlLayout is shown when LanguageUtils.isTidlLanguage() is true,
     * infoLayout otherwise. Both feed the same onClick.
     */
    private View tidlLayout, infoLayout;
    private RecyclerView walletList;

    public MineLogoutHeaderHolder(View view) {
        super(view);
    }

    /**
     * Stays null until bindData or the bubble click calls initViewModel, which is why onClick
     * checks it before use.
     */
    private MineLoginViewModelNew viewModel;

    /**
     * Scoped to the activity, so it shares state with other holders there. Created in bindData, or
     * when the customer-service bubble needs it before the first bind.
     */
    private void initViewModel() {
        viewModel = ViewModelProviders.of(ActivityUtils.findActivity(itemView.getContext())).get(MineLoginViewModelNew.class);
    }

    /**
     * All four login cases in onClick end here, starting LoginActivity with null, two false flags
     * and an empty string.
     */
    private void openLogin() {
        LoginActivity.start(itemView.getContext(), null, false, false, "");
    }

    @Override
    public void initView() {
        context = itemView.getContext();

        tidlLayout = findView(R.id.layout_tidl);
        infoLayout = findView(R.id.layout_info);

        ImageView ivHead = tidlLayout.findViewById(R.id.ivHead);
        ivHead.setOnClickListener(this);

        ImageView ivTwoRecommend1 = tidlLayout.findViewById(R.id.ivTwoRecommend1);
        ivTwoRecommend1.setOnClickListener(this);
        ImageView ivTwoRecommend2 = tidlLayout.findViewById(R.id.ivTwoRecommend2);
        ivTwoRecommend2.setOnClickListener(this);

        // The else branch only hides tidlLayout. infoLayout becomes visible in bindData, which
        // sets both visibilities on each bind.
        if( LanguageUtils.isTidlLanguage() ){
            tidlLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);
            ivTwoRecommend1.setImageResource(R.drawable.icon_account_tidl1);
            ivTwoRecommend2.setImageResource(R.drawable.icon_account_tidl2);
        }else{
            tidlLayout.setVisibility(View.GONE);
        }

        infoLayout.setOnClickListener(this);
        ImageView logoutHeadImg = findView(R.id.iv_head_img);
        TextView logoutUsername = findView(R.id.tv_username);
        walletList = findView(R.id.rv_wallet);
        ImageView logoutSet = findView(R.id.iv_set);
        logoutHeadImg.setOnClickListener(this);
        logoutUsername.setOnClickListener(this);
        logoutSet.setOnClickListener(this);

        // The status bar height is added to the avatar's existing top margin so the header content
        // clears the status bar. Running this again on the same view would push the avatar down a
        // second time.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) logoutHeadImg.getLayoutParams();
        marginLayoutParams.topMargin += StatusBarUtils.getStatusBarHeight(Utils.getApp());
        logoutHeadImg.setLayoutParams(marginLayoutParams);

        findView(R.id.mine_cs_bubble).setOnClickListener(this);
        ((ImageView) findView(R.id.iv_cs_bg)).setBackgroundResource(R.drawable.bg_service_personal);

        // Four spans. The decoration below reads getSpanCount, so changing this number also
        // changes which cells get a divider.
        GridLayoutManager walletLayoutManager = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);
        walletList.setLayoutManager(walletLayoutManager);
        walletList.addItemDecoration(new RecyclerView.ItemDecoration() {
            // dp2px runs once, when the decoration is created, giving a 0.5dp-wide line inset 9dp
            // from the cell's top and bottom.
            private final int dividerWidth = SizeUtils.dp2px(0.5f);
            private final int dividerInset = SizeUtils.dp2px(9f);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
                    // Positions start at 0, so column = position + 1. With 4 spans, positions 0, 1
                    // and 2 get a right gap and position 3 (column 4) does not. NO_POSITION (-1)
                    // gives column 0, which is divisible by 4 and gets no gap.
                    int position = parent.getChildAdapterPosition(view);
                    int column = position + 1;
                    if (column % gridManager.getSpanCount() != 0) {
                        outRect.right = dividerWidth;
                    }
                }
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
                    // Paints a divider inside the right-hand gap reserved by getItemOffsets. It
                    // runs from the child's right edge, dividerWidth wide, shortened by
                    // dividerInset at top and bottom. For example, a 100px-tall cell with a 27px
                    // inset gets a 46px line. The index counts laid-out children, not adapter
                    // positions.
                    int count = parent.getChildCount();
                    int spanCount = gridManager.getSpanCount();
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColor(Integer.MAX_VALUE);
                    for (int i = 0; i < count; i++) {
                        int column = i + 1;
                        if (column % spanCount != 0) {
                            View childView = parent.getChildAt(i);
                            c.drawRect(childView.getRight(),
                                    childView.getTop() + dividerInset,
                                    childView.getRight() + dividerWidth,
                                    childView.getBottom() - dividerInset,
                                    paint
                            );
                        }
                    }
                }
            }
        });

        // Each wallet entry is drawn by MineLogoutWalletHolder. Items arrive later through
        // setItems in bindData.
        TalentSupportAdapter walletAdapter = new TalentSupportAdapter();
        walletAdapter.register(MineLogoutWalletHolder.class);
        walletList.setAdapter(walletAdapter);
    }

    @Override
    public void bindData() {
        if (data == null) {
            return;
        }

        // Fetched on every bind; the provider returns the same activity-scoped instance each time.
        initViewModel();

        if( data != null && walletList.getAdapter() != null ) {
            TalentSupportAdapter walletAdapter = (TalentSupportAdapter) walletList.getAdapter();
            // Replaces the grid's items with the bound wallet list. The adapter is the one
            // installed in initView, which makes the cast hold.
            walletAdapter.setItems(data.mMineLoginDataWallet.getList());
        }

        // Re-checking the language on each bind keeps a recycled holder's header in step. This is
        // also the only place that makes infoLayout visible.
        if( LanguageUtils.isTidlLanguage() ){
            tidlLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);
        }else{
            infoLayout.setVisibility(View.VISIBLE);
            tidlLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        // Switching on view ids works because every listener registered in initView is this
        // holder.
        switch (view.getId()) {
            case R.id.iv_head_img:
            case R.id.tv_username:
            case R.id.ivHead:
            case R.id.layout_info:
                openLogin();
                break;
            //=============TIDL=============
            case R.id.ivTwoRecommend1:
                // The first address is used unless NetConfig.isOnline() returns true, in which
                // case the second replaces it.
                String androidUrl = "https://tidl.rental-test.example/m/serve/boundLicense";
                if (NetConfig.isOnline()) {
                    androidUrl = "https://tidl.rental-prod.example/m/serve/boundLicense";
                } 
                AppUrlUtils.openUrl(context, androidUrl, false);
                break;
            case R.id.ivTwoRecommend2:
                // Builds the page address from the mobile host: the first "m" is replaced by
                // "drive" and a fixed path is appended. For example, "ab.m.cd" has its "m" at
                // index 3 and becomes "ab.drive.cd" plus the path. indexOf gives -1 when there is
                // no "m" and 0 when the host starts with one; both fail the check and nothing
                // opens.
                StringBuilder builder = NetConfig.getMobileHostBuilder();
                int typeIndex = builder.indexOf("m");
                if (typeIndex > 0) {
                    builder.replace(typeIndex, typeIndex + 1, "drive");
                    builder.append("/m/Topic/Desc");
                    AppUrlUtils.openUrl(context, builder.toString(), false);
                }
                break;
            case R.id.iv_set:
                // The settings page address is NetConfig's base URL followed by a fixed path and
                // query.
                String webUrl = NetConfig.getBaseUrl() + "/v2/?m=account/settings";
                AppUrlUtils.openUrl(context, webUrl, false);
                break;
            case R.id.mine_cs_bubble:
                // The view model is told about the click only if it already exists. When the
                // bubble is tapped before any bind, this call is skipped, but the model is still
                // created further down for filtering.
                if (viewModel != null) {
                    viewModel.onCsBubbleClick();
                }
                // An empty stored value, a null parse result or an empty filtered list each end
                // the click without a dialog.
                String csDialogData = SPUtils.getString("key_cs_dialog_data", "");
                if (!TextUtils.isEmpty(csDialogData)) {
                    CSHotLineList hotLineList = GsonUtils.fromJson(csDialogData, CSHotLineList.class);
                    if (hotLineList == null) {
                        return;
                    }
                    if (viewModel == null) {
                        initViewModel();
                    }
                    List cs = viewModel.filterHotLines(hotLineList);
                    if (cs.isEmpty()) {
                        return;
                    }
                    // A true result from CSPhoneCallDialog.refreshHotLines ends the click, and so
                    // does an existing CSBookCallDialog or CSPhoneBusyDialog instance. A new call
                    // dialog is created only when all three checks pass.
                    if (CSPhoneCallDialog.refreshHotLines(cs)) {
                        return;
                    }
                    if (CSBookCallDialog.getInstance() != null) {
                        return;
                    }
                    if (CSPhoneBusyDialog.getInstance() != null) {
                        return;
                    }
                    CSPhoneCallDialog dialog = CSPhoneCallDialog.create(context);
                    dialog.setHotLines(cs);
                    dialog.show();
                }
                break;
        }
    }

}
