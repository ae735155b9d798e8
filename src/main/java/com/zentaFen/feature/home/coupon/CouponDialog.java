/*
 * Runs a full-width dialog that lets a user claim a coupon, either by entering a phone number or
 * email with a picture captcha and a sent code, or, when already logged in, by showing a
 * claim-again page. Five ViewStubs hold the pages, and all of them inflate through onInflate,
 * which picks a bind method by stub identity and reads the server result from the stub's tag, set
 * earlier by the matching show method. submitCoupon validates the input, posts it, and maps the
 * response code to the failure, again, password or success page. For success and the claim-again
 * code it also logs the user in from the returned account. Each dismissal stores the current time
 * under DISMISS_KEY.
 */
package com.zentaFen.feature.home.coupon;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.zhy.http.okhttp.IOkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.account.PhoneCode;
import com.zentaFen.feature.account.PhoneCodeInfo;
import com.zentaFen.feature.language.LanguageUtils;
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

public class CouponDialog extends BaseDialog implements View.OnClickListener, ViewStub.OnInflateListener {
    /**
     * Set from the optional boolean "is_new" in a successful send-code response.
     */
    private boolean isNewUser;
    /**
     * Starts as "86" and is replaced when the user picks an area code; it is the key into the
     * phone-code map and the first argument of the phone_format string used for validation and
     * submission.
     */
    private String countryCode = "86";
    /**
     * Fixed at construction from LanguageUtils.isChinese(); it switches account hints, input type,
     * validation and the flag sent to the server between phone mode and email mode.
     */
    private final boolean usePhone = LanguageUtils.isChinese();
    /**
     * Length of the send-code countdown in seconds, passed to CaptChaTimer.setTotalSeconds.
     */
    private final long captchaDuration = 60;

    private final Activity activity;
    private final CouponInfo couponInfo;

    private ImageView closeButton; // 关闭按钮

    /**
     * A ViewStub inflates only once, so each page is inflated on first need and afterwards shown
     * or hidden through its group field.
     */
    private ViewStub inputStub;
    private ViewStub succeedStub;
    private ViewStub failedStub;
    private ViewStub againStub;
    private ViewStub pwdStub;

    private EditText accountEt; // 手机/邮箱
    private TextView phoneCodeTv; // 手机码
    private EditText graphicCaptchaEt; // 图形验证码
    private ImageView captchaImage; // 验证码图片
    private EditText captchaCodeEt; // 验证码
    private TextView captchaSendTv; // 发送验证码
    private EditText pwdEt; // 密码

    private RecyclerView phoneCodeList;
    /**
     * Each group stays null until its stub inflates, and the show methods use that null to choose
     * between inflating and toggling visibility. In the logged-in path inputGroup is never set,
     * which is why bindAgainView checks it.
     */
    private View inputGroup;
    private View succeedGroup;
    private View againGroup;
    private View failedGroup;
    private View pwdGroup;
    private View graphicCaptchaGroup;
    private View captchaCodeGroup;

    /**
     * Either the value returned at once by AppUtils or one loaded later on a background thread;
     * populatePhoneCodeList reads it.
     */
    private PhoneCodeInfo phoneCodeInfo;
    /**
     * May be null when countryCode is missing from the map, and validatePhone then accepts any
     * non-empty number.
     */
    private PhoneCode selectedPhoneCode;

    /**
     * Created lazily on the first countdown and reused for later ones.
     */
    private CaptChaTimer captchaTimer;

    /**
     * Preference key under which dismiss() writes the current time.
     */
    public static final String DISMISS_KEY = "coupon_dialog_dismiss";

    public CouponDialog(Activity activity, CouponInfo couponInfo) {
        super(activity, R.style.ZDialog_FullScreen_NonFloating);

        this.activity = activity;
        this.couponInfo = couponInfo;

        // The window background is made transparent so only the layout's own drawing shows, and
        // touches outside the content do not close the dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
    }

    @Override
    public int getDialogWidth() {
        // Always the full screen width in pixels; createContentView uses the same value for the
        // layout width.
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public View createContentView(ViewGroup container) {
        // Inflated with no parent, so the layout params are set here: screen width and
        // parent-matching height.
        final View view = View.inflate(getContext(), R.layout.dialog_coupon, null);
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(getDialogWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        closeButton = findViewById(R.id.closeIv);
        closeButton.setOnClickListener(this);

        inputStub = findViewById(R.id.vs_coupon_input);
        succeedStub = findViewById(R.id.vs_coupon_succeed);
        failedStub = findViewById(R.id.vs_coupon_failed);
        againStub = findViewById(R.id.vs_coupon_again);
        pwdStub = findViewById(R.id.vs_coupon_pwd);

        // The first page depends on login state. A logged-out user gets the input form. A
        // logged-in user gets the claim-again page with a null tag, so bindAgainView takes its
        // text from couponInfo. Each listener is set right before inflate so that onInflate
        // receives the callback.
        if (!this.couponInfo.content.isLogin) {
            inputStub.setOnInflateListener(this);
            inputStub.inflate();
        } else {
            againStub.setOnInflateListener(this);
            againStub.inflate();
        }
    }

    /** 加载手机码信息 */
    private void loadPhoneCodeInfo() {
        // Runs on the thread started by initPhoneCodes after the first lookup (with true) returned
        // null. The list is filled on the UI thread because it touches a RecyclerView. If this
        // lookup is also null, the list stays empty.
        phoneCodeInfo = AppUtils.getPhoneCodeInfo(false);

        if (phoneCodeInfo != null) {
            // Looks up the default entry for the current country code, which may yield null.
            this.selectedPhoneCode = phoneCodeInfo.getPhoneCodes().get(countryCode);
            activity.runOnUiThread(this::populatePhoneCodeList);
        }
    }

    private void initPhoneCodes() {
        // Tries the immediate lookup first; on null it defers to a background load and returns, so
        // the list and selection are filled later.
        this.phoneCodeInfo = AppUtils.getPhoneCodeInfo(true);
        if (this.phoneCodeInfo == null) {
            new Thread(this::loadPhoneCodeInfo).start();
            return;
        }

        this.selectedPhoneCode = phoneCodeInfo.getPhoneCodes().get(countryCode);

        populatePhoneCodeList();
    }

    /** 填充手机区号 */
    private void populatePhoneCodeList() {
        // 所有手机码
        final ArrayList<PhoneCode> allPhoneCodes = new ArrayList<>(phoneCodeInfo.getPhoneCodes().values());
        // The whole set is sorted A to Z, then the common codes are inserted at index 0 so they
        // come first. A code present in both maps appears twice.
        Collections.sort(allPhoneCodes, new AZComparator());
        // 常用手机码
        final HashMap<String, PhoneCode> commonPhoneCodes = phoneCodeInfo.getCommonPhoneCodes();
        if (commonPhoneCodes != null && !commonPhoneCodes.isEmpty()) {
            allPhoneCodes.addAll(0, commonPhoneCodes.values());
        }
        // The layout manager and adapter are rebuilt on each call, because this method can run
        // from either initPhoneCodes or the background load.
        phoneCodeList.setLayoutManager(new LinearLayoutManager(activity));
        phoneCodeList.setHasFixedSize(true);
        final BaseRecyclerAdapter<PhoneCode> adapter = new PhoneCodeAdapter(activity);
        // The lambda captures allPhoneCodes, so a click position indexes the same list the adapter
        // shows.
        adapter.setOnItemClickListener((view, position, dataItems) -> selectPhoneCode(allPhoneCodes, view, position, dataItems));
        phoneCodeList.setAdapter(adapter);
        adapter.setData(allPhoneCodes);
    }

    /** 选择手机区号 */
    @SuppressWarnings({"unused", "unchecked"})
    private void selectPhoneCode(ArrayList<PhoneCode> phoneCodes, View itemView, int position, Object[] dataItems) {
        // The selected entry also updates countryCode, so later validation and submission use the
        // new prefix. The list is then hidden, which brings the captcha rows back.
        this.selectedPhoneCode = phoneCodes.get(position);
        phoneCodeTv.setText(Utils.getApp().getString(R.string.phone_code, selectedPhoneCode.getCode()));
        this.countryCode = selectedPhoneCode.getCode(); // 保存区号
        togglePhoneCodeList(false);
    }

    /** 打开链接后关闭弹窗 */
    private void onOpenLink(String link, android.view.View v) {
        // With an empty link the dialog is only dismissed; both cases end in dismiss().
        if (!TextUtils.isEmpty(link)) {
            AppUrlUtils.openUrl(activity, link, false);
        }
        dismiss();
    }

    /** 返回输入页，重新输入信息 */
    private void backToInput(android.view.View view) {
        // Returns from the failure page to the form; the typed fields keep their contents.
        failedGroup.setVisibility(android.view.View.GONE);
        inputGroup.setVisibility(android.view.View.VISIBLE);
    }

    /** 领取成功后点击*立即使用*打开链接 */
    private void onResultLinkClick(CouponResult couponResult, android.view.View view) {
        // The link is read when the button is clicked, from the result bound in bindSucceedView.
        final String link = couponResult.getButtonLink();
        if (!TextUtils.isEmpty(link)) {
            AppUrlUtils.openUrl(activity, link, false);
        }
        dismiss();
    }

    /** 加载验证码图片 */
    private void loadGraphicCaptcha() {
        // The current time is appended so each load uses a distinct URL and a fresh image is
        // fetched.
        final String s = NetConfig.getBaseUrl() + "/seccode.php?from=m&time=" + DateUtils.currentTime();
        // Callbacks run on the main thread so the image view can be set directly. A failed load
        // leaves the previous image in place.
        IOkHttpUtils.get()
                .url(s)
                .build()
                .setCallbackInMainThread(true)
                .execute(new Callback<byte[]>() {
                    private HttpUrl requestUrl;

                    @Override
                    public void onBefore(Request request, int id) {
                        // Stored so onResponse can sync the cookies for the exact URL that
                        // produced the image.
                        requestUrl = request.url();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(byte[] response, int id) {
                        // Skips the image load when the activity is already destroyed.
                        if (activity.isDestroyed()) {
                            return;
                        }
                        // Disk caching is off because every captcha image is different.
                        final RequestOptions requestOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE);
                        ImageLoader.buildRequestWithOptions(activity, response, requestOptions).into(captchaImage);
                        CookieUtils.syncCookiesFromUrl(requestUrl);
                    }

                    @Override
                    public byte[] parseNetworkResponse(final Response response, int id) throws Exception {
                        // The body is read into bytes here, before onResponse receives it.
                        return response.body().bytes();
                    }
                });
    }

    /** 绑定再次领取视图 */
    private void bindAgainView(android.view.View root, Object data) {
        // Hides the form when it exists. When this page is the first one after login, inputGroup
        // is null.
        if (inputGroup != null) {
            inputGroup.setVisibility(android.view.View.GONE);
        }
        againGroup = root.findViewById(R.id.vg_coupon_again);

        String subTitle;
        CouponInfo.Attribute attribute;
        final String title;
        final String message; // 提示语
        CharSequence tip; // 按钮文案
        String link; // 跳转地址
        // data is a CouponResult when the server answered 602 through showAgainView, and null when
        // onCreate inflated this page for a logged-in user. In the null case title, label and the
        // optional button come from the coupon attribute.
        if (data instanceof CouponResult) {
            final CouponResult couponResult = ((CouponResult) data);

            message = couponResult.message;
            tip = couponResult.getButtonText();
            link = couponResult.getButtonLink();
            title = couponResult.title;
        } else {
            attribute = couponInfo.content.attribute;
            title = attribute.title;
            message = attribute.label;
            tip = null;
            link = null;
            final CouponButton button = attribute.button;
            if (button != null) {
                tip = button.btnText;
                link = button.link;
            }
        }

        final TextView titleTv = root.findViewById(R.id.titleTv);
        // The title and subtitle are only replaced when non-empty, so the layout's own text stays
        // otherwise.
        if (titleTv != null && !TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }

        final TextView subTitleTv = root.findViewById(R.id.subTitleTv);
        subTitle = message;
        if (!TextUtils.isEmpty(subTitle)) {
            subTitleTv.setText(subTitle);
        }

        final TextView browserTv = root.findViewById(R.id.btn_browser);
        // Falls back to the "use now" string. A null link still gives a working button that just
        // dismisses through onOpenLink.
        if (TextUtils.isEmpty(tip)) {
            tip = getContext().getString(R.string.coupon_use_right_away);
        }
        browserTv.setText(tip);
        // Copied to an effectively final local so the lambda can capture it.
        final String finalUrl = link;
        browserTv.setOnClickListener(view -> onOpenLink(finalUrl, view));
    }

    /** 绑定领取失败功能 */
    private void bindFailedView(android.view.View rootView, CouponResult couponResult) {
        // Each empty field is filled with a default string, and the default is written back into
        // couponResult so the object holds the text that is shown.
        inputGroup.setVisibility(android.view.View.GONE);
        failedGroup = rootView.findViewById(R.id.vg_coupon_failed);

        final TextView titleTv = rootView.findViewById(R.id.titleTv);
        String title = couponResult.title;
        if (TextUtils.isEmpty(title)) {
            title = getContext().getString(R.string.coupon_pick_failed);
            couponResult.title = title;
        }
        titleTv.setText(title);

        final TextView subTitleTv = rootView.findViewById(R.id.subTitleTv);
        String message = couponResult.message;
        if (TextUtils.isEmpty(message)) {
            message = getContext().getString(R.string.coupon_pick_failed_desc);
            couponResult.message = message;
        }
        subTitleTv.setText(message);

        final TextView browserTv = rootView.findViewById(R.id.btn_browser);
        String tip = couponResult.getButtonText();
        if (TextUtils.isEmpty(tip)) {
            tip = getContext().getString(R.string.coupon_return);
            couponResult.btnText = tip;
        }
        browserTv.setText(tip);

        // The button leads back to the form instead of opening a link.
        browserTv.setOnClickListener(this::backToInput);
    }

    /** 获取优惠劵，填写信息 */
    private void bindInputView(android.view.View rootView, CouponInfo.Attribute attribute) {
        // Fills the form from the coupon attribute: currency, amount, label and the claim button
        // text.
        inputGroup = rootView.findViewById(R.id.vg_coupon_input);

        final TextView currencyTv = rootView.findViewById(R.id.tv_yuan);
        currencyTv.setText(attribute.currency);

        final TextView amountTv = rootView.findViewById(R.id.priceTv);
        amountTv.setText(attribute.amount);

        final TextView labelTv = rootView.findViewById(R.id.tv_label);
        labelTv.setText(attribute.label);

        final TextView tipTv = rootView.findViewById(R.id.btn_pick);
        String tip = attribute.tip;
        // An empty tip becomes the default claim text and is stored back into the attribute.
        if (TextUtils.isEmpty(tip)) {
            tip = getContext().getString(R.string.coupon_pick);
            attribute.tip = tip;
        }
        tipTv.setText(tip);
        // The claim button is routed through onClick as btn_pick.
        tipTv.setOnClickListener(this);

        this.accountEt = rootView.findViewById(R.id.et_account);
        this.phoneCodeTv = rootView.findViewById(R.id.tv_phone_code);
        this.captchaCodeEt = rootView.findViewById(R.id.et_captcha_code);
        // Phone mode shows the area-code button and uses phone hints and phone input. Email mode
        // hides the area code and uses email input, and the code field keeps its layout hint.
        if (usePhone) {
            phoneCodeTv.setOnClickListener(this);
            phoneCodeTv.setVisibility(android.view.View.VISIBLE);
            accountEt.setHint(R.string.coupon_input_phone);
            captchaCodeEt.setHint(R.string.coupon_input_captcha_phone);
            accountEt.setInputType(InputType.TYPE_CLASS_PHONE); // 切换到手机数字输入模式
        } else {
            phoneCodeTv.setVisibility(android.view.View.GONE);
            accountEt.setHint(R.string.coupon_input_email);
            accountEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS); // 切换到邮箱输入模式
        }
        // Tapping the account field hides the area-code list.
        this.accountEt.setOnClickListener(this);
        this.graphicCaptchaEt = rootView.findViewById(R.id.et_captcha_graphic);

        this.graphicCaptchaGroup = rootView.findViewById(R.id.vg_captcha_graphic);
        this.captchaCodeGroup = rootView.findViewById(R.id.vg_captcha_code);

        // The area-code list is only set up in phone mode; togglePhoneCodeList returns early in
        // email mode, so the list is never touched there.
        if (usePhone) {
            phoneCodeList = rootView.findViewById(R.id.rv_phone_code);
            // 初始加载手机码信息
            initPhoneCodes();
        }

        captchaImage = rootView.findViewById(R.id.iv_captcha_graphic);
        captchaImage.setOnClickListener(this);
        captchaSendTv = rootView.findViewById(R.id.tv_captcha_send);
        captchaSendTv.setOnClickListener(this);

        // The first captcha image is requested as soon as the form is built.
        loadGraphicCaptcha();
    }

    /** 领取密码输入 */
    private void bindPwdView(android.view.View rootView, Object data) {
        // Hides the form and shows the server's message and button text when data is a
        // CouponResult, with a default button text if empty. The button submits with the password
        // through onClick.
        inputGroup.setVisibility(android.view.View.GONE);
        pwdGroup = rootView.findViewById(R.id.vg_coupon_pwd);

        final TextView messageTv = rootView.findViewById(R.id.tv_msg);
        pwdEt = rootView.findViewById(R.id.et_pwd);
        final TextView btnTv = rootView.findViewById(R.id.btn_pwd_pick);
        if (data instanceof CouponResult) {
            final CouponResult result = ((CouponResult) data);
            String message = result.message;
            if (!TextUtils.isEmpty(message)) {
                messageTv.setText(message);
            }
            CharSequence btnText = result.getButtonText();
            if (TextUtils.isEmpty(btnText)) {
                btnText = getContext().getString(R.string.coupon_pick_pwd);
            }
            btnTv.setText(btnText);
        }
        btnTv.setOnClickListener(this);
    }

    /** 绑定领取成功功能 */
    private void bindSucceedView(android.view.View root, CouponResult couponResult) {
        // Only the title and button text get defaults; an empty message leaves the layout's
        // subtitle unchanged.
        inputGroup.setVisibility(android.view.View.GONE);
        succeedGroup = root.findViewById(R.id.vg_coupon_succeed);

        final TextView titleTv = root.findViewById(R.id.titleTv);
        String title = couponResult.title;
        if (TextUtils.isEmpty(title)) {
            title = getContext().getString(R.string.coupon_pick_succeed);
            couponResult.title = title;
        }
        titleTv.setText(title);

        final TextView subTitleTv = root.findViewById(R.id.subTitleTv);
        final String message = couponResult.message;
        if (!TextUtils.isEmpty(message)) {
            subTitleTv.setText(message);
        }

        final TextView browserTv = root.findViewById(R.id.btn_browser);
        String tip = couponResult.getButtonText();
        if (TextUtils.isEmpty(tip)) {
            tip = getContext().getString(R.string.coupon_use_right_away);
            couponResult.btnText = tip;
        }
        browserTv.setText(tip);
        // The click handler captures this result, so the link is read from it when clicked.
        browserTv.setOnClickListener(v -> onResultLinkClick(couponResult, v));
    }


    /** 提交领取优惠劵的请求 */
    private void submitCoupon(boolean pwd) {
        // 手机号 / 邮箱
        final String name = accountEt == null ? null : accountEt.getText().toString().trim();
        // 提交的账号
        final String account;
        // Checks run in order: account, picture captcha, sent code, then the password when pwd is
        // true. The first failure shows its own toast and stops. In phone mode the account is sent
        // in the same phone_format form that validatePhone matched.
        if (usePhone) {
            if (!validatePhone(name)) {
                return;
            }
            account = Utils.getApp().getString(R.string.phone_format, countryCode, name);
        } else {
            if (!validateEmail(name)) {
                return;
            }
            account = name;
        }
        final String captcha = graphicCaptchaEt == null ? null : graphicCaptchaEt.getText().toString().trim();
        if (!validateGraphicCaptcha(captcha)) {
            return;
        }
        // 手机或邮箱验证码
        final String code = captchaCodeEt == null ? null : captchaCodeEt.getText().toString().trim();
        if (!validateCaptcha(code)) {
            return;
        }
        // The password is read and required only for a submission from the password page.
        String pwdTxt = null;
        if (pwd) {
            pwdTxt = pwdEt == null ? null : pwdEt.getText().toString().trim();
            if (TextUtils.isEmpty(pwdTxt)) {
                ToastUtils.showShortRes(R.string.coupon_input_pwd);
                return;
            }
        }
        final String pwdValue = pwdTxt;

        // Sends the account, both codes, the optional password, the phone or email mode and the
        // coupon type.
        NetServerApi.getInstance()
                .pickCoupon(account, captcha, code, pwdValue, usePhone, couponInfo.content.couponType,
                        new NetResponseListener2<com.zentaFen.network.xapi.response.Response<CouponResult>>() {
                    // Kept from onRequest so loginWithCouponResult can sync cookies for the same
                    // URL.
                    private HttpUrl requestUrl;

                    @Override public void onRequest(Request request, int requestId) {
                        requestUrl = request.url();
                    }

                    @Override
                    public void onSuccess(com.zentaFen.network.xapi.response.Response<CouponResult> response) {
                        // Codes 700, 701, 702 and 501 are treated as input errors. The message is
                        // toasted, a new captcha is loaded, and a submission from the password
                        // page goes back to the form. For example, 701 after a password submit
                        // hides the password page, shows the form and refreshes the image.
                        final int code = response.getCode();
                        switch (code) {
                            case 700:
                            case 701:
                            case 702:
                            case 501: {
                                if (pwd) {
                                    pwdGroup.setVisibility(android.view.View.GONE);
                                    inputGroup.setVisibility(android.view.View.VISIBLE);
                                }
                                onError(response.getMessage(), null);
                                loadGraphicCaptcha();
                                return;
                            }
                        }

                        // For every other code the password page is hidden before the next page is
                        // chosen.
                        if (pwd) {
                            pwdGroup.setVisibility(android.view.View.GONE);
                        }

                        final CouponResult couponResult = response.getData();
                        // Missing data shows the failure page with an empty result, so
                        // bindFailedView fills in all of its defaults.
                        if (couponResult == null) {
                            showFailure(new CouponResult());
                            return;
                        }

                        // Except for 603, an empty result message takes the response message. The
                        // password page shows only the data's own message.
                        if (code != 603 && TextUtils.isEmpty(couponResult.message)) {
                            couponResult.message = response.getMessage();
                        }

                        // 602 shows the claim-again page and logs in, 603 asks for a password, and
                        // 0 shows success and logs in. Any other code, for example 604, shows the
                        // failure page.
                        switch (code) {
                            case 602: { // 再次领取
                                showAgainView(couponResult);
                                loginWithCouponResult(requestUrl, couponResult);
                                break;
                            }
                            case 603: { // 需要输入密码
                                showPwdView(couponResult);
                                break;
                            }
                            default: {
                                if (code != 0) { // 失败
                                    showFailure(couponResult);
                                } else { // 成功
                                    showSucceedView(couponResult);
                                    loginWithCouponResult(requestUrl, couponResult);
                                }
                                break;
                            }
                        }
                    }

                    @Override
                    public void onError(String message, Throwable tr) {
                        // Also called directly by the input-error branch with a null throwable; it
                        // only shows the message.
                        ToastUtils.showShort(message);
                    }
                });
    }

    /** 模拟领取后请求返回结果数据，用于测试 */
    private void mockClaimResult(boolean pwd) {
        // Builds a fixed response with code 0, a message, a link and three coupon items, then runs
        // the same dispatch as submitCoupon but without login or the message fallback.
        final com.zentaFen.network.xapi.response.Response<CouponResult> response = new com.zentaFen.network.xapi.response.Response<>();
        response.setCode(0);
        response.setMessage("恭喜获得500元红包，快去使用吧！");

        final CouponResult couponResult = new CouponResult();
        couponResult.message = response.getMessage();
        couponResult.title = "领取成功";
        couponResult.link = "http://m.coupons.example/vip/coupon.php?type=common";
        couponResult.btnText = "立即使用";

        couponResult.coupons = new ArrayList<>();
        final CouponItem couponItem1 = new CouponItem();
        couponItem1.currency = "￥";
        couponItem1.amount = "100";
        couponItem1.label = "酒店频道可用，满1000-100领取后7天内有效";
        couponResult.coupons.add(couponItem1);

        final CouponItem couponItem2 = new CouponItem();
        couponItem2.currency = "￥";
        couponItem2.amount = "20";
        couponItem2.label = "酒店频道可用，满1000-100领取后7天内有效";
        couponResult.coupons.add(couponItem2);

        final CouponItem couponItem3 = new CouponItem();
        couponItem3.currency = "￥";
        couponItem3.amount = "5";
        couponItem3.label = "酒店频道可用，满1000-100领取后7天内有效";
        couponResult.coupons.add(couponItem3);

        response.setData(couponResult);

        final int code = response.getCode();
        // The code is set to 0 above, so this branch is not taken as built.
        switch (code) {
            case 700:
            case 701:
            case 702:
            case 501: {
                if (pwd) {
                    pwdGroup.setVisibility(android.view.View.GONE);
                    inputGroup.setVisibility(android.view.View.VISIBLE);
                }
                ToastUtils.showShort(response.getMessage());
                loadGraphicCaptcha();
                return;
            }
        }

        if (pwd) {
            pwdGroup.setVisibility(android.view.View.GONE);
        }

        final CouponResult result = response.getData();
        if (result == null) {
            showFailure(new CouponResult());
            return;
        }

        // With code 0 the default case runs and ends in showSucceedView.
        switch (code) {
            case 602: { // 再次领取
                showAgainView(result);
                break;
            }
            case 603: { // 需要输入密码
                showPwdView(result);
                break;
            }
            default: {
                if (code != 0) { // 失败
                    showFailure(result);
                } else { // 成功
                    showSucceedView(result);
                }
                break;
            }
        }
    }

    @Override
    public void onClick(android.view.View view) {
        // Dispatches clicks by view id for every view that was given this listener.
        switch (view.getId()) {
            case R.id.btn_pick: { // 领取优惠劵
                // The area-code list is hidden first so the captcha rows are visible again when
                // the submission starts.
                togglePhoneCodeList(false);
                submitCoupon(false);
                break;
            }
            case R.id.btn_pwd_pick: {
                submitCoupon(true);
                break;
            }
            case R.id.closeIv: { // 关闭
                dismiss();
                break;
            }
            case R.id.et_account: { // 手机号 / 邮箱
                togglePhoneCodeList(false);
                break;
            }
            case R.id.iv_captcha_graphic: {
                // 刷新图形验证码
                graphicCaptchaEt.setText(null);
                loadGraphicCaptcha();
                break;
            }
            case R.id.tv_captcha_send: { // 发送验证码
                // The old code is cleared before a new one is requested.
                captchaCodeEt.setText(null);
                sendCaptcha();
                break;
            }
            case R.id.tv_phone_code: { // 选择手机码
                // The expression is true exactly when the list is GONE, so a hidden list opens and
                // any other state closes it.
                togglePhoneCodeList(!(phoneCodeList.getVisibility() != View.GONE));
                break;
            }
        }
    }

    /** 判断手机号是否有效 */
    private boolean validatePhone(String phone) {
        // An empty number is refused with a toast. Without a selected code or a pattern, any
        // non-empty number passes.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShortRes(R.string.coupon_input_phone);
            return false;
        }
        if (selectedPhoneCode != null) {
            String regex = selectedPhoneCode.getRegular();
            if (!TextUtils.isEmpty(regex)) {
                // For Java
                // Regex must remove "/" prefix and suffix.
                final int index = regex.length() - 1;
                // A pattern wrapped in slashes is unwrapped. For "/abc/", the length is 5 and the
                // index is 4; the slashes sit at 0 and 4, so substring(1, 4) gives "abc". A
                // pattern without both slashes is used as is.
                regex = (regex.indexOf('/') == 0 && regex.lastIndexOf('/') == index) ? regex.substring(1, index) : regex;
                // The pattern is matched against the formatted string that includes the country
                // code, and String.matches needs the whole string to match.
                if(!Utils.getApp().getString(R.string.phone_format, countryCode, phone).matches(regex)) {
                    ToastUtils.showShortRes(R.string.login_phone_error);
                    return false;
                }
            }
        }
        return true;
    }

    private boolean validateEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            ToastUtils.showShortRes(R.string.coupon_input_email);
            return false;
        }
        // Reads the pattern stored under "email_re", with a built-in default. It gets the same
        // slash unwrapping and whole-string matching as validatePhone.
        String regex = SPUtils.getString("email_re", "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
        if (!TextUtils.isEmpty(regex)) {
            // For Java
            // Regex must remove "/" prefix and suffix.
            final int index = regex.length() - 1;
            regex = (regex.indexOf('/') == 0 && regex.lastIndexOf('/') == index) ? regex.substring(1, index) : regex;
            if(!email.matches(regex)) {
                ToastUtils.showShortRes(R.string.login_email_error);
                return false;
            }
        }
        return true;
    }

    /** 校验图形验证码是否为空 */
    private boolean validateGraphicCaptcha(String code) {
        // Only checks that the picture captcha is non-empty; its value is checked by the server.
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShortRes(R.string.coupon_input_captcha_graphic);
            return false;
        }
        return true;
    }
    private boolean validateCaptcha(String text) {
        if (TextUtils.isEmpty(text)) {
            // The toast wording follows phone or email mode.
            ToastUtils.showShortRes(usePhone ? R.string.coupon_input_captcha_phone : R.string.coupon_input_captcha_email);
            return false;
        }
        return true;
    }

    /** 发送验证码 */
    private void sendCaptcha() {
        // Uses the same account and picture-captcha checks as submitCoupon but needs no sent code,
        // since this call requests that code.
        final String name = accountEt == null ? null : accountEt.getText().toString().trim();
        final String account;
        if (usePhone) {
            if (!validatePhone(name)) {
                return;
            }
            account = Utils.getApp().getString(R.string.phone_format, countryCode, name);
        } else {
            if (!validateEmail(name)) {
                return;
            }
            account = name;
        }
        final String captcha = graphicCaptchaEt == null ? null : graphicCaptchaEt.getText().toString().trim();
        if (!validateGraphicCaptcha(captcha)) {
            return;
        }
        // 校验通过后发送验证码
        NetServerApi.getInstance()
                .sendCouponCaptcha(account, captcha, usePhone, new NetResponseListener2<com.zentaFen.network.xapi.response.Response<JsonElement>>() {
                    @Override
                    public void onSuccess(com.zentaFen.network.xapi.response.Response<JsonElement> response) {
                        // On code 0 an optional boolean "is_new" in the data object is recorded,
                        // and the countdown starts whether or not the flag is present. Any other
                        // code goes to onError.
                        if (response.getCode() == 0) {
                            final JsonElement data = response.getData();
                            if (data != null && data.isJsonObject()) {
                                final JsonObject object = data.getAsJsonObject();
                                final JsonElement element = object.get("is_new");
                                if (element != null && element.isJsonPrimitive()) {
                                    final JsonPrimitive primitive = element.getAsJsonPrimitive();
                                    if (primitive.isBoolean()) {
                                        setNewUser(primitive.getAsBoolean());
                                    }
                                }
                            }
                            startCaptchaCountdown(captchaDuration);
                        } else {
                            onError(response.getMessage(), null);
                        }
                    }

                    @Override
                    public void onError(String message, Throwable tr) {
                        // Both failure paths toast and load a new captcha image.
                        ToastUtils.showShort(message);
                        loadGraphicCaptcha();
                    }
                });
    }

    /** 领取失败，弹出失败页面 */
    private void showFailure(CouponResult couponResult) { // 优惠劵领取失败视图
        // The tag is set before inflating so onInflate can hand it to the bind method. Only the
        // first call inflates and binds; later calls just switch visibility, so the page keeps the
        // text bound the first time.
        failedStub.setTag(couponResult);

        if (failedGroup == null) {
            failedStub.setOnInflateListener(this);
            failedStub.inflate();
        } else {
            inputGroup.setVisibility(android.view.View.GONE);
            failedGroup.setVisibility(android.view.View.VISIBLE);
        }
    }

    /** 显示再次领取视图 */
    private void showAgainView(CouponResult couponResult) { // 再次领取优惠劵视图
        // Same inflate-once pattern as showFailure: the tag carries the result to bindAgainView,
        // and later calls only toggle visibility.
        againStub.setTag(couponResult);

        if (againGroup == null) {
            againStub.setOnInflateListener(this);
            againStub.inflate();
        } else {
            inputGroup.setVisibility(android.view.View.GONE);
            againGroup.setVisibility(android.view.View.VISIBLE);
        }
    }

    /** 需要输入密码，显示输入密码视图 */
    private void showPwdView(CouponResult couponResult) { // 领取优惠劵再次输入密码视图
        // Same inflate-once pattern; bindPwdView reads the result from this tag.
        pwdStub.setTag(couponResult);

        if (pwdGroup == null) {
            pwdStub.setOnInflateListener(this);
            pwdStub.inflate();
        } else {
            inputGroup.setVisibility(android.view.View.GONE);
            pwdGroup.setVisibility(android.view.View.VISIBLE);
        }
    }

    /** 领取成功，显示成功视图 */
    private void showSucceedView(CouponResult couponResult) { // 领取优惠劵成功视图
        // Same inflate-once pattern; bindSucceedView reads the result from this tag.
        succeedStub.setTag(couponResult);

        if (succeedGroup == null) {
            succeedStub.setOnInflateListener(this);
            succeedStub.inflate();
        } else {
            inputGroup.setVisibility(android.view.View.GONE);
            succeedGroup.setVisibility(android.view.View.VISIBLE);
        }
    }

    /** 开始验证码倒计时 */
    private void startCaptchaCountdown(long second) {
        // The timer and its callback are made once. onStart disables the send button until
        // onFinish enables it again, so no new code can be requested during the countdown.
        if (captchaTimer == null) {
            captchaTimer = new CaptChaTimer();
            captchaTimer.setCallback(new CaptChaTimer.OnCaptChaCallback() {
                @Override public void onTick(long remaining) {
                    captchaSendTv.setText(
                            Utils.getApp().getString(R.string.coupon_resend_captcha, String.valueOf(remaining)));
                }

                @Override public void onFinish() {
                    captchaSendTv.setText(R.string.coupon_send_captcha);
                    captchaSendTv.setEnabled(true);
                }

                @Override public void onStart() {
                    captchaSendTv.setText(
                            Utils.getApp().getString(R.string.coupon_resend_captcha, String.valueOf(second)));
                    captchaSendTv.setEnabled(false);
                }
            });
        }
        // Each call resets the total and starts the count again.
        captchaTimer.setTotalSeconds(second);
        captchaTimer.start();
    }

    /** 从优惠劵领取返回结果登录 */
    private void loginWithCouponResult(HttpUrl url, CouponResult couponResult) {
        // Login happens only when the result carries an account with a non-empty user id. Its id
        // and cookie hosts are copied into the application's account, and the user counts as new
        // if either the account or the result says so. Cookies are synced for the claim request
        // URL before the login call.
        final Account account = ZZCApplication.getInstance().getAccount();
        final Account oldAccount = couponResult.account;
        final boolean canLogin = oldAccount != null && !TextUtils.isEmpty(oldAccount.getUserId());
        if (canLogin) {
            account.setLogined(true);
            account.setUserId(oldAccount.getUserId());
            account.setCookieHosts(oldAccount.getCookieHosts());
            account.setNewUser(oldAccount.isNewUser() || couponResult.isNewUser);
            // 更新cookie
            CookieUtils.syncCookiesForAccount(url, account);
            // 登陆
            Account.login(activity, account, "");
        }
    }

    /**
     * Compares stub identity to choose the bind method. Every page except the input form gets its
     * data from the stub's tag.
     */
    @Override public void onInflate(ViewStub stub, android.view.View inflated) {
        if (stub == inputStub) {
            bindInputView(inflated, couponInfo.content.attribute);
        } else if (stub == succeedStub) { // 优惠劵成功视图
            bindSucceedView(inflated, (CouponResult) stub.getTag());
        } else if (stub == failedStub) { // 优惠劵领取失败视图
            bindFailedView(inflated, (CouponResult) stub.getTag());
        } else if (stub == againStub) { // 再次领取优惠劵视图
            bindAgainView(inflated, stub.getTag());
        } else if (stub == pwdStub) { // 领取优惠劵再次输入密码视图
            bindPwdView(inflated, stub.getTag());
        }
    }

    /** 隐藏或显示区号列表。true:显示;false:隐藏 */
    private void togglePhoneCodeList(boolean show) {
        // Does nothing in email mode. Showing the list hides both captcha rows so the list takes
        // their space, and hiding it restores them.
        if (!usePhone) {
            return;
        }
        if (show) {
            phoneCodeList.setVisibility(android.view.View.VISIBLE);
            graphicCaptchaGroup.setVisibility(android.view.View.GONE);
            captchaCodeGroup.setVisibility(android.view.View.GONE);
        } else {
            phoneCodeList.setVisibility(android.view.View.GONE);
            graphicCaptchaGroup.setVisibility(android.view.View.VISIBLE);
            captchaCodeGroup.setVisibility(android.view.View.VISIBLE);
        }
    }

    @Override
    public void dismiss() {
        // The time is stored before the real dismissal. The close button, link buttons and result
        // buttons all close the dialog through this method.
        SPUtils.put(DISMISS_KEY, DateUtils.currentTime());
        super.dismiss();
    }

    /** 设置是否为新用户 */
    private void setNewUser(boolean isNewUser) {
        // Only stores the flag from the send-code response.
        this.isNewUser = isNewUser;
    }
}
