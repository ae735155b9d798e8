/*
 * Shows a full-screen coupon dialog that collects an account (a phone number or an email address),
 * a picture captcha, a sent verification code and, if the server asks, a password, then submits
 * them to claim a coupon. Each screen (input, success, failure, claim again, password) lives in
 * its own ViewStub, inflated on first use. onInflate sends each inflated stub to its setup method,
 * and the server result travels to that method in the stub's tag. onCreate picks the first screen
 * from the coupon status. After that, submitCoupon's response codes decide which screen replaces
 * the input form. Shared fields such as countryCode, selectedPhoneCode and the *Layout views carry
 * state between these steps, so setupInputView must run before any submit or captcha call.
 */
package com.zentaFen.feature.home.coupon;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dreamtobe.kpswitch.IPanelHeightTarget;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.zhy.http.okhttp.IOkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.account.PhoneCode;
import com.zentaFen.feature.account.PhoneCodeInfo;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.feature.language.widget.EditText;
import com.zentaFen.model.Account;
import com.zentaFen.network.NetConfig;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.network.xapi.response.NetResponseListener2;
import com.zentaFen.tool.AZComparator;
import com.zentaFen.tool.CaptChaTimer;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.util.AppUtils;
import com.zentaFen.util.CookieUtils;
import com.zentaFen.view.dialog.BaseDialog;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.ScreenUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.recyclerview.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The same instance handles clicks for buttons across several stub layouts and listens for
 * inflation of every stub, so onClick branches on view id and onInflate branches on the stub
 * object itself.
 */
public class CouponDialogNew extends BaseDialog implements View.OnClickListener, ViewStub.OnInflateListener{

    /**
     * SharedPreferences key; dismiss() stores the current time in milliseconds under it each time
     * the dialog closes.
     */
    public static final String KEY_DISMISS_TIME = "coupon_dialog_dismiss";
    /**
     * Server data for the entry point. onCreate, onInflate, showAgainState and submitCoupon read
     * fixedEntrance.redPackage from it, and only onCreate checks that chain for null.
     */
    public CouponBean couponBean;
    public RelativeLayout rootLayout;
    public ImageView closeIv;
    public View contentView;
    public ViewStub inputStub;//输入码视图,默认显示
    public ViewStub failedStub;//领取失败
    public ViewStub succeedStub;//领取成功
    public ViewStub pwdStub; // 输入密码
    public ViewStub againStub; //再次领取


    /**
     * Each layout stays null until its stub inflates. The show*Stub methods test that null to
     * choose between inflating the stub and just making the existing layout visible again.
     */
    public View inputLayout;
    public View failedLayout;
    public View succeedLayout;
    public View againLayout;
    public View pwdLayout;

    /**
     * 输入框
     */
    public EditText accountEdit;
    /**
     * 图片验证码输入框
     */
    public EditText captchaGraphicEdit;
    /*验证码*/
    public EditText captchaCodeEdit;
    /**
     * Set only when the password stub inflates. submitCoupon(true) treats a null field as an empty
     * password.
     */
    public EditText pwdEdit;
    public ImageView captchaImage;
    public TextView captchaSendButton;

    public View captchaCodeLayout;
    public View captchaGraphicLayout;

    /**
     * Dialing code without a plus sign, "86" by default. It is the key used to look up
     * selectedPhoneCode and is formatted together with the typed number through
     * R.string.phone_format. onPhoneCodeSelected replaces it.
     */
    public String countryCode = "86";
    /**
     * Filled by loadPhoneCodes, possibly from a background thread. It stays null in email mode.
     */
    public PhoneCodeInfo phoneCodeInfo;
    /**
     * Its regular expression drives checkPhone. When it is null, for example because countryCode
     * is not a key in the loaded map, any non-empty number passes.
     */
    public PhoneCode selectedPhoneCode;

    public TextView phoneCodeView;
    public ImageView arrowView;
    public RecyclerView phoneCodeList;

    /**
     * Screen x and y of the view the dialog was opened from. The close animation shrinks toward
     * this point, and null turns the close button into a plain dismiss.
     */
    public final int[] originLocation;
    public final Activity activity;
    /**
     * Loaded from assets in createContentView and applied to the amount text in setupInputView.
     */
    public Typeface priceTypeface;

    /**
     * Read once, at construction. It chooses phone or email handling in every validation, hint and
     * request below.
     */
    public final boolean phoneMode = LanguageUtils.usePhoneAccount();
    /**
     * Passed to startCountdown after a code was sent successfully.
     */
    public final long captchaIntervalSeconds = 60L; // 验证码间隔
    /**
     * Created on the first countdown and reused by later ones.
     */
    public CaptChaTimer captchaTimer; // 验证码计时
    /**
     * Set from the boolean "is_new" field of a successful sendSignCode response. Otherwise it
     * keeps its last value.
     */
    public boolean newUser;

    /**
     * Uses the full-screen non-floating style with a translucent dark window background (alpha
     * 0x99). Taps outside the content do not close the dialog.
     */
    public CouponDialogNew(Activity activity, CouponBean couponBean, final int[] originLocation) {
        super(activity, R.style.ZDialog_FullScreen_NonFloating);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0x99171629));
        }
        setCanceledOnTouchOutside(false);
        this.activity = activity;
        this.couponBean = couponBean;
        this.originLocation = originLocation;
    }

    @Override
    public int getDialogWidth() {
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public View createContentView(ViewGroup parent) {
        View content = View.inflate(getContext(), R.layout.dialog_coupon_new, null);
        content.setLayoutParams(new ViewGroup.LayoutParams(getDialogWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        priceTypeface = Typeface.createFromAsset(getContext().getAssets(), "DIN-Bold.TTF");
        return content;
    }

    @Override
    public void dismiss() {
        //关闭弹窗时记录一下时间
        SPUtils.put(KEY_DISMISS_TIME, DateUtils.currentTimeMillis());
        super.dismiss();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clears the old answer before fetching a new image, so the typed text never pairs
            // with the wrong picture.
            case R.id.iv_captcha_graphic:
                captchaGraphicEdit.setText(null);
                refreshCaptcha();
                break;
            // Clears any earlier code before requesting a new one.
            case R.id.tv_captcha_send:
                captchaCodeEdit.setText(null);
                sendCaptcha();
                break;
            case R.id.arrow:
            case R.id.tv_phone_code:
                // Opens the list when it is currently GONE and closes it otherwise. The arrow and
                // code listeners are attached only in phone mode, so phoneCodeList is bound
                // whenever this case runs.
                togglePhoneCodeList(phoneCodeList.getVisibility() == View.GONE);
                break;
            // Tapping the account field collapses the list and brings the captcha rows back.
            case R.id.et_account:
                togglePhoneCodeList(false);
                break;
            // Collapses the list first so the captcha rows are visible again, then submits without
            // a password.
            case R.id.btn_pick:
                togglePhoneCodeList(false);
                submitCoupon(false);
                break;
            case R.id.btn_pwd_pick:
                submitCoupon(true);
                break;
            case R.id.closeIv:
                // Without an origin point there is nothing to animate toward.
                if (originLocation == null) {
                    dismiss();
                    return;
                }
                // 获取目标view的位置
                int[] rootLocation = new int[2];
                contentView.getLocationOnScreen(rootLocation);
                DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
                // Offsets from the screen centre to the origin, using integer halves of the screen
                // size. Example: on a 1080x1920 screen with origin (100, 300), tranX = 540 - 100 =
                // 440 and tranY = 960 - 300 = 660. Translating by (-440, -660) while scaling to 0
                // shrinks the dialog into that point.
                float tranX = metrics.widthPixels / 2 - originLocation[0];
                float tranY = metrics.heightPixels / 2 - originLocation[1];
                ObjectAnimator animTranX = ObjectAnimator.ofFloat(rootLayout, "translationX", -tranX); // 水平方向偏移，负值向左偏移
                ObjectAnimator animTranY = ObjectAnimator.ofFloat(rootLayout, "translationY", -tranY); // 竖直方向偏移，负值向上偏移
                ObjectAnimator animSX = ObjectAnimator.ofFloat(rootLayout, "scaleX", 0f);
                ObjectAnimator animSY = ObjectAnimator.ofFloat(rootLayout, "scaleY", 0f);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(animSX, animSY, animTranX, animTranY);
                // Translation and scale run together for 200 ms. dismiss waits for the end or a
                // cancel, so the shrink is visible before the window disappears.
                set.setDuration(200L);
                set.start();
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        dismiss();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        dismiss();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = findViewById(R.id.rl_root);
        closeIv = findViewById(R.id.closeIv);
        closeIv.setOnClickListener(this);
        inputStub = findViewById(R.id.vs_coupon_input);
        succeedStub = findViewById(R.id.vs_coupon_succeed);
        failedStub = findViewById(R.id.vs_coupon_failed);
        againStub = findViewById(R.id.vs_coupon_again);
        pwdStub = findViewById(R.id.vs_coupon_pwd);
        contentView = findViewById(R.id.vg_content);


        // If any link of the coupon data chain is missing, no stub is inflated and only the close
        // button works.
        if (couponBean == null || couponBean.fixedEntrance == null || couponBean.fixedEntrance.redPackage == null ||
                couponBean.fixedEntrance.redPackage.couponInfo == null) {
            return;
        }
        switch (couponBean.fixedEntrance.redPackage.couponInfo.status) {
            // Status 0 shows the input form. Setting the listener before inflate() is what makes
            // onInflate run setupInputView.
            case 0:
                inputStub.setOnInflateListener(this);
                inputStub.inflate();
                break;
            // Status 1 inflates nothing, so the dialog shows only its frame and close button.
            case 1:
                break;
            // Statuses 2 and 3 show the claim-again screen. The stub has no tag here, so
            // showAgainState reads its text and status from couponBean.
            case 2:
            case 3:
                againStub.setOnInflateListener(this);
                againStub.inflate();
                break;
        }

    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {

        if (stub == inputStub) {
            setupInputView(inflated, couponBean.fixedEntrance.redPackage.attribute);
        } else if (stub == succeedStub) {
            setupSucceedView(inflated, (CouponResultNew) stub.getTag());
        } else if (stub == failedStub) {
            showFailedState(inflated, (CouponResultNew) stub.getTag());
        } else if (stub == againStub) {
            showAgainState(inflated, stub.getTag());
        } else if (stub == pwdStub) {
            setupPwdView(inflated, stub.getTag());
        }
    }

    /**
     * Binds the input form: amount and labels from attr, the account field set up for phone or
     * email, the captcha views and the phone code list. It ends by fetching the first captcha
     * image.
     */
    public void setupInputView(View content, final CouponBean.Attribute attr) {

        inputLayout = content.findViewById(R.id.vg_coupon_input);

        // When the soft keyboard opens or closes, KeyboardUtil calls scrollForInput so the form
        // stays above the keyboard.
        KeyboardUtil.attach(activity, (IPanelHeightTarget) content.findViewById(R.id.vg_coupon_input_wrapper),
                (open) -> CouponDialogNew.this.scrollForInput(open));
        ((TextView) content.findViewById(R.id.tv_yuan)).setText(attr.currency);
        TextView priceView = content.findViewById(R.id.priceTv);
        priceView.setTypeface(priceTypeface);
        priceView.setText(attr.amount);
        ((TextView) content.findViewById(R.id.tv_label)).setText(attr.label);
        TextView pickButton = content.findViewById(R.id.btn_pick);
        // An empty tip is replaced with the default pick text and written back into attr, so the
        // bean keeps the default.
        if (TextUtils.isEmpty(attr.tip)) {
            attr.tip = getContext().getString(R.string.coupon_pick);
        }
        pickButton.setText(attr.tip);
        pickButton.setOnClickListener(this);


        // 用户信息设置
        accountEdit = content.findViewById(R.id.et_account);
        phoneCodeView = content.findViewById(R.id.tv_phone_code);
        captchaCodeEdit = content.findViewById(R.id.et_captcha_code);
        arrowView = content.findViewById(R.id.arrow);

        // Phone mode shows the dialing code selector and arrow, uses phone hints and switches the
        // keyboard to phone input.
        if (phoneMode) {
            phoneCodeView.setOnClickListener(this);
            arrowView.setOnClickListener(this);
            phoneCodeView.setVisibility(View.VISIBLE);
            accountEdit.setHint(R.string.coupon_input_phone);
            captchaCodeEdit.setHint(R.string.coupon_input_captcha_phone);
            accountEdit.setInputType(EditorInfo.TYPE_CLASS_PHONE);

            arrowView.setVisibility(View.VISIBLE);
        } else {
            // Email mode hides the selector and arrow. The arrow has no click listener in this
            // mode, so the phone code list can never be toggled.
            phoneCodeView.setVisibility(View.GONE);
            accountEdit.setHint(R.string.coupon_input_email);
            accountEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            arrowView.setVisibility(View.GONE);
        }
        accountEdit.setOnClickListener(this);

        captchaGraphicEdit = content.findViewById(R.id.et_captcha_graphic);
        captchaGraphicLayout = content.findViewById(R.id.vg_captcha_graphic);
        captchaCodeLayout = content.findViewById(R.id.vg_captcha_code);
        // The code list is bound and loaded only in phone mode. In email mode phoneCodeList stays
        // null, and togglePhoneCodeList returns before using it.
        if (phoneMode) {
            phoneCodeList = content.findViewById(R.id.rv_phone_code);
            loadPhoneCodes();
        }

        captchaImage = content.findViewById(R.id.iv_captcha_graphic);
        captchaImage.setOnClickListener(this);
        captchaSendButton = content.findViewById(R.id.tv_captcha_send);
        captchaSendButton.setOnClickListener(this);


        // Fetches the first picture captcha as soon as the form exists.
        refreshCaptcha();

    }

    /**
     * Rejects an empty number with a hint toast. If a code is selected and has a pattern, the
     * number is formatted with countryCode and must fully match that pattern. No selection or an
     * empty pattern accepts any non-empty input.
     */
    private boolean checkPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShortRes(R.string.coupon_input_phone);
            return false;
        }
        if (selectedPhoneCode != null) {
            String regular = selectedPhoneCode.getRegular();
            if (!TextUtils.isEmpty(regular)) {
                int len = regular.length() - 1;
                // Strips enclosing slashes from a pattern written in /.../ style. Example: "/abc/"
                // has len 4, with '/' at index 0 and index 4, so substring(1, 4) gives "abc". A
                // pattern without both slashes is used as is.
                if (regular.indexOf('/') == 0 && regular.lastIndexOf('/') == len) {
                    regular = regular.substring(1, len);
                }
                if (!Utils.getContext().getString(R.string.phone_format, countryCode, phone).matches(regular)) {
                    ToastUtils.showShortRes(R.string.login_phone_error);
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * First tries AppUtils.getPhoneCodeInfo(true) on the calling thread. A null result moves the
     * load to a new thread that calls it with false.
     */
    private void loadPhoneCodes() {
        phoneCodeInfo = AppUtils.getPhoneCodeInfo(true);
        if (phoneCodeInfo == null) {
            new Thread(() -> CouponDialogNew.this.loadPhoneCodesAsync()).start();
        } else {
            // The lookup may return null if countryCode is not a key, which leaves checkPhone
            // without a pattern.
            selectedPhoneCode = phoneCodeInfo.getPhoneCodes().get(countryCode);
            setupPhoneCodeList();
        }
    }

    /**
     * Sorts all codes with AZComparator, then puts the common codes at the front. The click lambda
     * captures this same list, so a tapped position indexes exactly what the adapter shows.
     */
    private void setupPhoneCodeList() {
        ArrayList<PhoneCode> list = new ArrayList<>(phoneCodeInfo.getPhoneCodes().values());
        Collections.sort(list, new AZComparator());
        HashMap<String, PhoneCode> hotPhoneCodeList = phoneCodeInfo.getCommonPhoneCodes();
        if (hotPhoneCodeList != null && !hotPhoneCodeList.isEmpty()) {
            list.addAll(0, hotPhoneCodeList.values());
        }
        phoneCodeList.setLayoutManager(new LinearLayoutManager(activity));
        phoneCodeList.setHasFixedSize(true);
        PhoneCodeAdapter adapter = new PhoneCodeAdapter(activity);
        adapter.setOnItemClickListener((view, position, obj) -> this.onPhoneCodeSelected(list, view, position, obj));
        phoneCodeList.setAdapter(adapter);
        adapter.setData(list);
    }

    /**
     * Runs on a background thread and assigns both fields there. Only the RecyclerView setup is
     * posted back to the UI thread. A null result leaves the list empty.
     */
    private void loadPhoneCodesAsync() {
        phoneCodeInfo = AppUtils.getPhoneCodeInfo(false);
        if (phoneCodeInfo != null) {
            selectedPhoneCode = phoneCodeInfo.getPhoneCodes().get(countryCode);
            activity.runOnUiThread(() -> CouponDialogNew.this.setupPhoneCodeList());
        }
    }

    /**
     * Updates the visible code label and countryCode from the tapped entry, then collapses the
     * list so the captcha rows return.
     */
    private void onPhoneCodeSelected(ArrayList<PhoneCode> list, View view, int pos, Object[] types) {

        selectedPhoneCode = list.get(pos);
        phoneCodeView.setText(Utils.getContext().getString(R.string.phone_code, selectedPhoneCode.getCode()));
        countryCode = selectedPhoneCode.getCode();
        togglePhoneCodeList(false);
    }

    /**
     * Only meaningful in phone mode. A zero-duration rotation snaps the arrow between 0 and -180
     * degrees. Showing the list hides both captcha rows so the list takes their space, and hiding
     * it restores them.
     */
    private void togglePhoneCodeList(boolean show) {
        if (!phoneMode) {
            return;
        }
        if (show) {
            arrowView.animate().setDuration(0).rotation(-180).start();
            phoneCodeList.setVisibility(View.VISIBLE);
            captchaGraphicLayout.setVisibility(View.GONE);
            captchaCodeLayout.setVisibility(View.GONE);

        } else {
            arrowView.animate().setDuration(0).rotation(0).start();
            phoneCodeList.setVisibility(View.GONE);
            captchaGraphicLayout.setVisibility(View.VISIBLE);
            captchaCodeLayout.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Downloads a captcha image as raw bytes. The timestamp query makes every request URL
     * distinct, and the callback runs on the main thread.
     */
    private void refreshCaptcha() {
        String requestUrl = NetConfig.getBaseUrl() + "/seccode.php?from=m&time=" + DateUtils.currentTimeMillis();
        IOkHttpUtils.get().url(requestUrl).build()
                .setCallbackInMainThread(true)
                .execute(new Callback<byte[]>() {

                    // Captured in onBefore, so onResponse can sync the cookies set for exactly
                    // that request URL.
                    HttpUrl httpUrl;

                    @Override
                    public void onResponse(byte[] data, int id) {
                        // Skips loading if the activity has been destroyed while the request was
                        // in flight.
                        if (CouponDialogNew.this.activity.isDestroyed()) {
                            return;
                        }
                        // Disk caching is off, so a new image is always shown rather than a stored
                        // earlier one.
                        RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE);
                        ImageLoader.buildRequestWithOptions(CouponDialogNew.this.activity, data, options).into(captchaImage);
                        CookieUtils.syncCookiesFromUrl(httpUrl);
                    }

                    @Override
                    public byte[] parseNetworkResponse(Response response, int id) throws Exception {
                        return response.body().bytes();
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        httpUrl = request.url();
                    }

                    // Failures are ignored: the image keeps whatever it showed before, and the
                    // user can tap it to retry.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                });
    }

    /**
     * Checks only that the sent code is non-empty. The hint text depends on phone or email mode.
     */
    private boolean checkCaptchaInput(String inputText) {
        if (TextUtils.isEmpty(inputText)) {
            ToastUtils.showShortRes(phoneMode ? R.string.coupon_input_captcha_phone : R.string.coupon_input_captcha_email);
            return false;
        }
        return true;
    }

    /**
     * Checks only that the picture captcha answer is non-empty.
     */
    private boolean checkGraphicCaptcha(String inputText) {
        if (TextUtils.isEmpty(inputText)) {
            ToastUtils.showShortRes(R.string.coupon_input_captcha_graphic);
            return false;
        }
        return true;
    }

    /**
     * Rejects an empty address, then matches it against the pattern stored under "email_re",
     * falling back to the built-in default when nothing is stored. Slash stripping works as in
     * checkPhone, and a stored empty pattern disables the format check.
     */
    private boolean checkEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            ToastUtils.showShortRes(R.string.coupon_input_captcha_email);
            return false;
        } else {
            String regular = SPUtils.getString("email_re", "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
            if (!TextUtils.isEmpty(regular)) {
                int len = regular.length() - 1;
                if (regular.indexOf('/') == 0 && regular.lastIndexOf('/') == len) {
                    regular = regular.substring(1, len);
                }
                if (!email.matches(regular)) {
                    ToastUtils.showShortRes(R.string.login_email_error);
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Validates in a fixed order: account, picture captcha, sent code, then the password when
     * withPwd is set. The first failure shows a toast and stops the submit. A null edit field
     * counts as empty input.
     */
    private void submitCoupon(boolean withPwd) {
        String account = accountEdit == null ? null : accountEdit.getText().toString().trim();

        if (phoneMode) {
            if (!checkPhone(account)) {
                return;
            }
            // In phone mode the request carries the formatted number built from countryCode, not
            // the raw digits.
            account = Utils.getContext().getString(R.string.phone_format, countryCode, account);
        } else {
            if (!checkEmail(account)) {
                return;
            }

        }

        String captcha = captchaGraphicEdit == null ? null : captchaGraphicEdit.getText().toString().trim();
        if (!checkGraphicCaptcha(captcha)) {
            return;
        }

        String smsCode = captchaCodeEdit == null ? null : captchaCodeEdit.getText().toString().trim();
        if (!checkCaptchaInput(smsCode)) {
            return;
        }

        String pwd = null;
        if (withPwd) {
            pwd = pwdEdit == null ? null : pwdEdit.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                ToastUtils.showShortRes(R.string.coupon_input_pwd);
                return;
            }

        }

        // Sends the coupon type from couponBean with all the collected fields. The password is
        // null unless this is the password step.
        NetServerApi.getInstance().deliverCouponNew(account, captcha, smsCode, pwd, phoneMode,
                couponBean.fixedEntrance.redPackage.type,
                new NetResponseListener2<com.zentaFen.network.xapi.response.Response<CouponResultNew>>() {

                    // Recorded in onRequest and later passed to saveLoginFromCoupon, which syncs
                    // cookies for that URL.
                    HttpUrl httpUrl;

                    @Override
                    public void onRequest(Request request, int id) {
                        httpUrl = request.url();
                    }

                    @Override
                    public void onSuccess(com.zentaFen.network.xapi.response.Response<CouponResultNew> response) {
                        int code = response.getCode();
                        // Codes 700, 701, 702 and 501 keep the user on the form. A password
                        // attempt falls back to the input layout, the server message is shown as a
                        // toast, and a new picture captcha is fetched.
                        if (code == 700 || code == 701 || code == 702 || code == 501) {
                            if (withPwd) {
                                pwdLayout.setVisibility(View.GONE);
                                inputLayout.setVisibility(View.VISIBLE);
                            }
                            onError(response.getMessage(), null);

                            // 验证失败刷新图形验证码
                            refreshCaptcha();
                        } else {
                            // Any other code ends a password attempt by hiding the password layout
                            // before the result screen is chosen.
                            if (withPwd) {
                                pwdLayout.setVisibility(View.GONE);
                            }

                            CouponResultNew result = response.getData();
                            // A response without data still shows the failure screen, using an
                            // empty result object.
                            if (result == null) {
                                result = new CouponResultNew();
                                showFailedStub(result);
                            } else {
                                // The top-level message fills an empty result message, except for
                                // code 603.
                                if (code != 603 && TextUtils.isEmpty(result.message)) { // 603不要处理
                                    result.message = response.getMessage();
                                }
                                // Routes by code: 602 shows the claim-again screen and saves the
                                // login, 603 asks for a password, any other non-zero code shows
                                // the failure screen, and 0 shows the success screen and saves the
                                // login. Example: after 603 the user types a password and taps
                                // btn_pwd_pick, which runs submitCoupon(true) and resends every
                                // field plus the password.
                                if (code == 602) {
                                    // 再次领取
                                    showAgainStub(result);
                                    saveLoginFromCoupon(httpUrl, result);
                                } else if (code == 603) {
                                    // 走输入密码页面
                                    showPwdStub(result);
                                } else if (code != 0) {
                                    // 领取失败
                                    showFailedStub(result);
                                } else {
                                    // 领取成功
                                    showSucceedStub(result);
                                    saveLoginFromCoupon(httpUrl, result);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String message, Throwable throwable) {
                        ToastUtils.showShort(message);
                    }
                });
    }

    /**
     * Needs the same account and picture captcha checks as submitCoupon, but no sent code. A phone
     * account is formatted with countryCode before sending.
     */
    private void sendCaptcha() {
        String account = accountEdit == null ? null : accountEdit.getText().toString().trim();
        if (phoneMode) {
            if (!checkPhone(account)) {
                return;
            }
            account = Utils.getContext().getString(R.string.phone_format, countryCode, account);
        } else {
            if (!checkEmail(account)) {
                return;
            }
        }

        String captcha = captchaGraphicEdit == null ? null : captchaGraphicEdit.getText().toString().trim();
        if (!checkGraphicCaptcha(captcha)) {
            return;
        }

        NetServerApi.getInstance().sendSignCode(account, captcha, phoneMode,
                new NetResponseListener2<com.zentaFen.network.xapi.response.Response<JsonElement>>() {
            @Override
            public void onSuccess(com.zentaFen.network.xapi.response.Response<JsonElement> response) {
                // A non-zero code goes through onError, which shows the message and also fetches a
                // new picture captcha.
                if (response.getCode() != 0) {
                    onError(response.getMessage(), null);
                } else {
                    JsonElement data = response.getData();
                    // Reads "is_new" only when data is an object and the field is a boolean
                    // primitive. Any other shape leaves newUser unchanged.
                    if (data != null && data.isJsonObject()) {
                        data = data.getAsJsonObject().get("is_new");
                        if (data != null && data.isJsonPrimitive()) {
                            JsonPrimitive primitive = data.getAsJsonPrimitive();
                            if (primitive.isBoolean()) {
                                newUser = primitive.getAsBoolean();
                            }
                        }
                    }
                    // The countdown starts only after a successful send.
                    startCountdown(captchaIntervalSeconds);
                }
            }

            @Override
            public void onError(String message, Throwable throwable) {
                ToastUtils.showShort(message);
                // 验证失败刷新图形验证码
                refreshCaptcha();
            }
        });
    }

    /**
     * Creates the timer and its callback once, then resets the total and restarts it on every
     * call. The onStart label uses the totalSeconds captured at creation. The send button stays
     * disabled from onStart until onFinish, which blocks repeat sends during the countdown.
     */
    private void startCountdown(long totalSeconds) {
        if (captchaTimer == null) {
            captchaTimer = new CaptChaTimer();
            captchaTimer.setCallback(new CaptChaTimer.OnCaptChaCallback() {

                @Override
                public void onStart() {
                    captchaSendButton.setText(Utils.getContext().getString(R.string.coupon_resend_captcha, String.valueOf(totalSeconds)));
                    captchaSendButton.setEnabled(false);
                }

                @Override
                public void onTick(long secUntilFinished) {
                    captchaSendButton.setText(Utils.getContext().getString(R.string.coupon_resend_captcha, String.valueOf(secUntilFinished)));
                }

                @Override
                public void onFinish() {
                    captchaSendButton.setText(R.string.coupon_send_captcha);
                    captchaSendButton.setEnabled(true);
                }
            });
        }

        captchaTimer.setTotalSeconds(totalSeconds);
        captchaTimer.start();
    }


    /**
     * Opens the coupon's button link only when one is present, and closes the dialog either way.
     */
    public final void onUseCouponClick(final CouponInfoNew couponInfoNew, View view) {
        if (couponInfoNew.button != null && !TextUtils.isEmpty(couponInfoNew.button.link)) {
            AppUrlUtils.openUrlIfValid(activity, couponInfoNew.button.link, false);
        }
        dismiss();
    }


    /**
     * Hides the input form and fills the success screen. An empty status title is replaced by the
     * default and written back into the result. The label is set only when non-empty. The button
     * falls back to the use-now text. A two-column grid of coupon items appears only when the list
     * has entries.
     */
    public void setupSucceedView(View content, CouponResultNew result) {

        inputLayout.setVisibility(View.GONE);
        succeedLayout = content.findViewById(R.id.vg_coupon_succeed);
        CouponInfoNew couponInfoNew = result.couponInfo;
        TextView topStatusView = content.findViewById(R.id.titleTv);
        if (TextUtils.isEmpty(couponInfoNew.statusTitle)) {
            couponInfoNew.statusTitle = getContext().getString(R.string.coupon_pick_succeed);
        }
        topStatusView.setText(couponInfoNew.statusTitle);

        TextView subTitle = content.findViewById(R.id.subTitleTv);
        if (!TextUtils.isEmpty(couponInfoNew.label)) {
        subTitle.setText(couponInfoNew.label);
        }

        TextView button = content.findViewById(R.id.btn_browser);
        if (couponInfoNew.button != null && !TextUtils.isEmpty(couponInfoNew.button.btnText)) {
            button.setText(couponInfoNew.button.btnText);
        } else {
            button.setText(getContext().getString(R.string.coupon_use_right_away));
        }
        button.setOnClickListener(v -> CouponDialogNew.this.onUseCouponClick(couponInfoNew, v));


        if (couponInfoNew.list != null && couponInfoNew.list.size() > 0){
            RecyclerView rv = content.findViewById(R.id.recycler_view);
            rv.setLayoutManager(new GridLayoutManager(getContext(), 2));
            final BaseRecyclerAdapter<CouponItemNew> adapter = new CouponDetailAdapter(activity);
            rv.setAdapter(adapter);
            adapter.setData(couponInfoNew.list);
        }
    }

    /**
     * Hides the input form and shows the password screen. The title comes from pw_title when the
     * result provides one. The pick button routes through onClick as btn_pwd_pick, and keyboard
     * changes call scrollForPwd.
     */
    public void setupPwdView(View content, Object object) {
        inputLayout.setVisibility(View.GONE);
        pwdLayout = content.findViewById(R.id.vg_coupon_pwd);
        TextView msgView = content.findViewById(R.id.tv_msg);
        pwdEdit = content.findViewById(R.id.et_pwd);
        TextView button = content.findViewById(R.id.btn_pwd_pick);
        if (object instanceof CouponResultNew) {
            CouponResultNew result = (CouponResultNew) object;
            if (!TextUtils.isEmpty(result.pw_title)) {
                msgView.setText(result.pw_title);
            }
        }
        button.setOnClickListener(this);
        KeyboardUtil.attach(activity, (IPanelHeightTarget) content.findViewById(R.id.vg_coupon_pwd_wrapper),
                (open) -> CouponDialogNew.this.scrollForPwd(open));
    }

    /**
     * Scrolls the whole window by the keyboard height minus the free space below the password
     * layout, so the layout's bottom lines up with the keyboard's top. If that space exceeds the
     * keyboard height, the value is negative.
     */
    public final void scrollForPwd(boolean visible) {
        if (visible) {
            // Example: if KeyboardUtil.getKeyboardHeight(activity) gives 800 and getOverlapHeight gives 300, the
            // decor view scrolls up by 500 px. A closed keyboard resets the scroll to 0.
            getWindow().getDecorView().scrollTo(0, KeyboardUtil.getKeyboardHeight(activity) - getOverlapHeight(pwdLayout));
        } else {
            getWindow().getDecorView().scrollTo(0, 0);
        }
    }

    /**
     * The same keyboard scroll as scrollForPwd, measured against the input form instead.
     */
    public final void scrollForInput(boolean visible) {
        if (visible) {
            getWindow().getDecorView().scrollTo(0, KeyboardUtil.getKeyboardHeight(activity) - getOverlapHeight(inputLayout));
        } else {
            getWindow().getDecorView().scrollTo(0, 0);
        }
    }


    /**
     * Returns the pixels between the view's bottom edge and the screen bottom. Example: screen
     * height 1920, view top at y 1200 and measured height 420 give 1920 - 1200 - 420 = 300.
     */
    public int getOverlapHeight(@NonNull View view) {
        int[] vars = new int[2];
        view.getLocationOnScreen(vars);
        DisplayMetrics metrics = ScreenUtils.getDisplayMetrics();
        return metrics.heightPixels - vars[1] - view.getMeasuredHeight();
    }

    /**
     * Returns from the failure screen to the input form. The edit fields are the same views, so
     * earlier input is still there.
     */
    public final void onRetryClick(View view) {
        failedLayout.setVisibility(View.GONE);
        inputLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the input form and fills the failure screen. Empty title and label are replaced by
     * defaults and written back into the result, and the button falls back to the return text and
     * leads back to the form.
     */
    public void showFailedState(View content, CouponResultNew result) {
        inputLayout.setVisibility(View.GONE);

        failedLayout = content.findViewById(R.id.vg_coupon_failed);
        CouponInfoNew couponInfoNew = result.couponInfo;

        TextView topStatusView = content.findViewById(R.id.titleTv);
        if (TextUtils.isEmpty(couponInfoNew.statusTitle)) {
            couponInfoNew.statusTitle = getContext().getString(R.string.coupon_pick_failed);
        }
        topStatusView.setText(couponInfoNew.statusTitle);

        TextView subTitle = content.findViewById(R.id.subTitleTv);
        if (TextUtils.isEmpty(couponInfoNew.label)) {
            couponInfoNew.label = getContext().getString(R.string.coupon_pick_failed_desc);
        }
        subTitle.setText(couponInfoNew.label);

        TextView button = content.findViewById(R.id.btn_browser);
        if (couponInfoNew.button != null && !TextUtils.isEmpty(couponInfoNew.button.btnText)) {
            button.setText(couponInfoNew.button.btnText);
        } else {
            button.setText(getContext().getString(R.string.coupon_return));
        }
        button.setOnClickListener(v -> CouponDialogNew.this.onRetryClick(v));
    }

    /**
     * Opens the link only when it is non-empty, and dismisses the dialog either way.
     */
    public final void onOpenLink(String link, View v) {
        if (!TextUtils.isEmpty(link)) {
            AppUrlUtils.openUrlIfValid(activity, link, false);
        }
        dismiss();
    }

    /**
     * Takes its text from the server result when one was tagged on the stub. Otherwise it uses
     * couponBean, the onCreate path for statuses 2 and 3. Status is read only on the couponBean
     * path, so the title icon appears only there. The input layout may not exist on that path,
     * hence the null check.
     */
    public void showAgainState(View content, Object object) {
        if (null != inputLayout)
            inputLayout.setVisibility(View.GONE);

        againLayout = content.findViewById(R.id.vg_coupon_again);
        String title = null;
        String label = null;
        String buttonTxt = null;
        String buttonLink = null;
        int status = 0;
        if (object instanceof CouponResultNew) {
            CouponInfoNew couponInfoNew = ((CouponResultNew) object).couponInfo;
            title = couponInfoNew.statusTitle;//状态文案
            label = couponInfoNew.label;//描述文案
            if (couponInfoNew.button != null) {
                buttonTxt = couponInfoNew.button.btnText;
                buttonLink = couponInfoNew.button.link;
            }
        } else {
            CouponInfoNew couponInfoNew = couponBean.fixedEntrance.redPackage.couponInfo;
            if (couponInfoNew != null) {
                title = couponInfoNew.statusTitle;//状态文案
                label = couponInfoNew.label;//描述文案
                status = couponInfoNew.status;
                if (couponInfoNew.button != null) {
                    buttonTxt = couponInfoNew.button.btnText;
                    buttonLink = couponInfoNew.button.link;
                }
            }
        }

        //标题
        TextView titleView = (TextView) content.findViewById(R.id.titleTv);
        if (titleView != null && !TextUtils.isEmpty(title))
            titleView.setText(title);

        //标题下面的描述
        TextView subTitle = (TextView) content.findViewById(R.id.subTitleTv);
        if (!TextUtils.isEmpty(label))
            subTitle.setText(label);

        //标题前面的icon
        int drawableResID = 0;
        // Status 2 uses the success icon and status 3 the warning icon. Any other status leaves
        // drawableResID at 0, and no icon is set.
        if (status == 2)
            drawableResID = R.drawable.icon_coupon_success;
        else if (status == 3)
            drawableResID = R.drawable.icon_coupon_warn;
        if (drawableResID != 0) {
            Drawable icon = Utils.getContext().getResources().getDrawable(drawableResID);
            // setCompoundDrawables needs explicit bounds. The icon is a 20dp square, for example
            // 60x60 px at a density of 3.
            icon.setBounds(0, 0, SizeUtils.dp2px(20), SizeUtils.dp2px(20));
            titleView.setCompoundDrawables(icon, null, null, null);
        }

        TextView button = (TextView) content.findViewById(R.id.btn_browser);
        button.setText(TextUtils.isEmpty(buttonTxt) ? getContext().getString(R.string.coupon_use_right_away) : buttonTxt);
        //按钮的点击事件
        final String lk = buttonLink;
        button.setOnClickListener(v -> CouponDialogNew.this.onOpenLink(lk, v));

    }

    /**
     * The tag must be set before inflate(), because onInflate reads it. The first call inflates
     * the stub and binds the result. Later calls only switch visibility on the layout already
     * bound, since a ViewStub can inflate just once.
     */
    public final void showSucceedStub(CouponResultNew couponInfo) {
        succeedStub.setTag(couponInfo);
        if (succeedLayout == null) {
            succeedStub.setOnInflateListener(this);
            succeedStub.inflate();
        } else {
            inputLayout.setVisibility(View.GONE);
            succeedLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same flow as showSucceedStub for the failure screen.
     */
    public final void showFailedStub(CouponResultNew couponInfo) {
        failedStub.setTag(couponInfo);
        if (failedLayout == null) {
            failedStub.setOnInflateListener(this);
            failedStub.inflate();
        } else {
            inputLayout.setVisibility(View.GONE);
            failedLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same flow for the claim-again screen. A layout already inflated from onCreate is reused as
     * bound there.
     */
    public final void showAgainStub(CouponResultNew couponInfo) {

        againStub.setTag(couponInfo);

        if (againLayout == null) {
            againStub.setOnInflateListener(this);
            againStub.inflate();
        } else {
            inputLayout.setVisibility(View.GONE);
            againLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same flow for the password screen. A second 603 re-shows the existing layout and keeps its
     * title.
     */
    public final void showPwdStub(CouponResultNew couponInfo) {
        pwdStub.setTag(couponInfo);

        if (pwdLayout == null) {
            pwdStub.setOnInflateListener(this);
            pwdStub.inflate();
        } else {
            inputLayout.setVisibility(View.GONE);
            pwdLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only when the result carries an account with a non-empty user id. It copies login
     * state, user id and cookie hosts into the application's current account, and marks it new if
     * either the account or the result says so. Cookies are then synced for the request URL before
     * Account.login is called with an empty string.
     */
    public final void saveLoginFromCoupon(HttpUrl httpUrl, CouponResultNew result) {
        Account oldAcoount = ZZCApplication.getInstance().getAccount();
        Account newAccount = result.account;
        if (newAccount != null && !TextUtils.isEmpty(newAccount.getUserId())) {
            oldAcoount.setLogined(true);
            oldAcoount.setUserId(newAccount.getUserId());
            oldAcoount.setCookieHosts(newAccount.getCookieHosts());
            oldAcoount.setNewUser(newAccount.isNewUser() || result.isNewUser);
            CookieUtils.syncCookiesForAccount(httpUrl, oldAcoount);
            Account.login(activity, oldAcoount, "");
        }
    }
}
