/*
 * Shows an image captcha, checks the typed answer with the server and hands a session id to a
 * Callback when the answer passes. onCreate binds the views and calls loadCaptcha. That method
 * builds a new token from the encrypted current time and fetches the image for bizCode and that
 * token, so setBizCode needs to be called before the dialog is created. verifyCaptcha sends
 * bizCode, the typed text and the same token to checkSeccode. Tapping the image clears the input
 * and loads a fresh token and image together, keeping the pair in step.
 */
package com.zentaFen.feature.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonElement;
import com.zentaFen.R;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.network.xapi.response.NetResponseListener2;
import com.zentaFen.network.xapi.response.Response;
import com.zentaFen.view.XTextWatcher;
import com.zentaFen.view.dialog.BaseDialog;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.EncryptUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.util.image.ImageLoader;

/**
 * 图形验证码
 */
public class GraphicCaptchaDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Receives this dialog and the "csessionid" value from a successful check.
     */
    public interface Callback {
        void onVerified(GraphicCaptchaDialog dialog, String csessionId);
    }

    /**
     * Used for the isDestroyed checks in every network callback and as the context for image
     * loading.
     */
    final public Activity activity;
    public EditText captchaInput;
    public ImageView captchaImage;
    public TextView errorText;
    public Button confirmButton;
    public Callback callback;
    public String bizCode;
    /**
     * 加密后的时间戳
     */
    public String captchaToken;

    public GraphicCaptchaDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public View createContentView(ViewGroup parent) {
        return View.inflate(getContext(), R.layout.dialog_graphic_captcha, null);
    }

    /**
     * Returns true as soon as the request is sent, not when the answer is accepted; the outcome
     * arrives only through the callback, errorText or a toast.
     */
    public final boolean verifyCaptcha() {
        String graphicCode = captchaInput.getText().toString().trim();
        if (TextUtils.isEmpty(graphicCode)) {
            ToastUtils.showShortRes(R.string.graphic_captcha_dialog_hint);
            return false;
        }
        // An empty token means no image load has started, so the check is skipped without any
        // message.
        if (TextUtils.isEmpty(captchaToken)) {
            return false;
        }

        NetServerApi.getInstance().checkSeccode(bizCode, graphicCode, captchaToken, new NetResponseListener2<Response<JsonElement>>() {
            @Override
            public void onSuccess(Response<JsonElement> response) {
                if (activity.isDestroyed()) {
                    return;
                }
                // Codes 100 and 101 show the server message inline and leave the dialog open for
                // another try.
                if (response.getCode() == 100 || response.getCode() == 101) {
                    errorText.setText(response.getMessage());
                    errorText.setVisibility(View.VISIBLE);
                    return;
                }

                JsonElement jsonElement = response.getData();
                // Any other non-zero code, or missing data, goes to onError, which shows a fixed
                // failure string rather than the server message.
                if (response.getCode() != 0 || jsonElement == null || jsonElement.isJsonNull()) {
                    onError(response.getMessage(), null);
                    return;
                }

                // With no callback set, a passed check has no visible effect.
                if (callback != null) {
                    String csessionid = null;
                    try {
                        if (jsonElement.isJsonObject()) {
                            // A missing "csessionid" key throws here; the exception is swallowed,
                            // and the empty check below then skips the callback.
                            csessionid = jsonElement.getAsJsonObject().get("csessionid").getAsString();
                        }
                    } catch (Exception ex) {
                    }

                    if (!TextUtils.isEmpty(csessionid)) {
                        callback.onVerified(GraphicCaptchaDialog.this, csessionid);
                    }
                }
            }

            @Override
            public void onError(String message, Throwable exp) {
                if (activity.isDestroyed()) {
                    return;
                }
                ToastUtils.showShort(Utils.getContext().getString(R.string.ali_security_failed));
            }
        });
        return true;
    }

    public final void loadCaptcha() {
        // Replaced on each load, so only an answer to the most recent image can be verified.
        captchaToken = EncryptUtils.encrypt(String.valueOf(DateUtils.getCurrentTime()));

        NetServerApi.getInstance().fetchSeccodeImage(bizCode, captchaToken, new NetResponseListener2<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                if (activity.isDestroyed()) {
                    return;
                }

                // FIT_XY stretches the image to fill the view; the error path switches to
                // CENTER_INSIDE for the placeholder icon.
                captchaImage.setScaleType(ImageView.ScaleType.FIT_XY);
                // Disk caching is turned off, so the captcha bytes are not written to Glide's disk
                // cache.
                RequestOptions requestOptions = RequestOptions
                        .diskCacheStrategyOf(DiskCacheStrategy.NONE);
                ImageLoader
                        .buildRequestWithOptions(activity, bytes, requestOptions)
                        .into(captchaImage);
            }

            @Override
            public void onError(String message, Throwable exp) {
                if (activity.isDestroyed()) {
                    return;
                }
                captchaImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                captchaImage.setImageResource(R.drawable.icon_graphic_captcha);
                ToastUtils.showShort(message);
            }
        });
    }


    public GraphicCaptchaDialog setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public GraphicCaptchaDialog setBizCode(String bizCode) {
        this.bizCode = bizCode;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positiveButton:
                verifyCaptcha();
                break;

            case R.id.negativeButton:
                dismiss();
                break;

            case R.id.iv_captcha_graphic:
                // The old text is cleared because it answered the previous image.
                captchaInput.setText(null);
                loadCaptcha();
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        errorText = (TextView) findViewById(R.id.tv_error);
        captchaInput = (EditText) findViewById(R.id.et_captcha_graphic);
        captchaImage = (ImageView) findViewById(R.id.iv_captcha_graphic);
        confirmButton = (Button) findViewById(R.id.positiveButton);

        captchaImage.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        findViewById(R.id.negativeButton).setOnClickListener(this);

        captchaInput.addTextChangedListener(new XTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Confirm stays enabled only while text is present, and any earlier error is
                // hidden as soon as the user edits.
                confirmButton.setEnabled(s.length() > 0);
                errorText.setVisibility(View.INVISIBLE);
            }
        });

        // The first image is requested as soon as the dialog is created.
        loadCaptcha();
    }
}
