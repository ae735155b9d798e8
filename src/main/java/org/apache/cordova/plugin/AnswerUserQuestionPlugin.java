/*
 * Fills the native message input with an "@username" chip when the page asks to answer a question
 * or to mention someone. Both actions store the request JSON and a mention flag on the Cordova
 * interface for other code to read. On the UI thread they find send_message in the hosting
 * fragment's view or the activity, replace its text with a placeholder covered by an image span
 * drawn by createDrawble, move the cursor to the end and show the keyboard. The mention action
 * keeps text typed after the chip; the answer action clears it.
 */
package org.apache.cordova.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.zentaFen.R;
import com.zentaFen.util.ImageSpannUtils.ClickableMovementMethod;
import com.zentaFen.view.viewspan.MyClickableImageSpan;
import com.calneno.common.util.SizeUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.browser.ui.IControllerView;
import org.apache.cordova.plugin.base.BasePlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerUserQuestionPlugin extends BasePlugin {

    public static final String KEY_ANSWER_USER_QUESTION = "answerUserQuestion";
    public static final String KEY_REFER_SOMEONE = "group_referSomeone";
    /**
     * The placeholder text plus this marker sit under the chip image, so neither shows; splitting
     * on the marker later recovers what was typed after the chip.
     */
    public static final String SPLIT_FLAG = "<flagg;>";
    public static final String SPLIT_FLAG_String = "answerUserQuestionSplit";

    private String userName;

    /**
     * These fields are read by the posted UI task, so a newer answer request arriving first
     * replaces the values it uses.
     */
    private String jsonString;
    private JSONObject jsonObject;
    private String title;
    private String question_id;

    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, KEY_ANSWER_USER_QUESTION)) {
            jsonString = args.optString(0);
            // Invalid JSON, or a missing question_id, title or username, throws here before
            // anything is stored or posted.
            jsonObject = new JSONObject(jsonString);
            question_id = jsonObject.getString("question_id");
            title = jsonObject.getString("title");
            userName = jsonObject.getString("username");
            cordova.getActivity().runOnUiThread(() -> {
                EmojiconEditText send_message;
                IControllerView host = getHost();
                if (host instanceof Fragment) {
                    // Assumes the fragment already has its view; getView() is not checked for
                    // null.
                    send_message = ((Fragment) host).getView().findViewById(R.id.send_message);
                } else {
                    send_message = cordova.getActivity().findViewById(R.id.send_message);
                }
                // Without an input field the answer action stops here, before anything is stored.
                if (send_message == null) {
                    return;
                }
                send_message.setText("");
                jsonObject.remove("title");
                cordova.putObjectFromPlugin(KEY_ANSWER_USER_QUESTION, jsonString);
                cordova.putObjectFromPlugin(KEY_REFER_SOMEONE, false);

                // The span runs from 0 to the full length, so the whole placeholder is drawn as
                // the chip.
                SpannableString spannableString = new SpannableString(SPLIT_FLAG_String + SPLIT_FLAG);
                BitmapDrawable drawable = createDrawble(cordova.getActivity(), userName);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                MyClickableImageSpan myClickableImageSpan = new MyClickableImageSpan(drawable, 0);
                spannableString.setSpan(myClickableImageSpan, 0, spannableString.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The web view stops taking focus so the keyboard goes to the input.
                webView.getView().setFocusable(false);
                send_message.setMovementMethod(ClickableMovementMethod.getInstance());
                send_message.setText(spannableString);
                // The trailing space separates the chip from text typed next.
                send_message.append(" ");
                send_message.setFocusableInTouchMode(true);
                send_message.setFocusable(true);
                send_message.setSelection(send_message.getText().toString().length());
                KeyboardUtil.showKeyboard(send_message);
            });
            return true;
        } else if (TextUtils.equals(action, KEY_REFER_SOMEONE)) {
            // The first raw argument must be a JSON object with a username, or a JSONException is
            // thrown.
            JSONArray jsonArray = args.getBaseArgs();
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            userName = jsonObject.getString("username");
            // Stored before the UI lookup, so these values are set even when no input field is
            // found.
            cordova.putObjectFromPlugin(KEY_ANSWER_USER_QUESTION, jsonObject.toString());
            cordova.putObjectFromPlugin(KEY_REFER_SOMEONE, true);
            cordova.getActivity().runOnUiThread(() -> {
                EmojiconEditText send_message;
                IControllerView host = getHost();
                if (host instanceof Fragment) {
                    send_message = ((Fragment) host).getView().findViewById(R.id.send_message);
                } else {
                    send_message = cordova.getActivity().findViewById(R.id.send_message);
                }
                if (send_message == null) {
                    return;
                }
                String content = send_message.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    // Example: "answerUserQuestionSplit<flagg;> hi" splits into the placeholder
                    // and " hi", so " hi" is kept; text with no marker is kept whole.
                    String[] contents = content.split(SPLIT_FLAG);
                    if (contents.length > 1) {
                        content = contents[1];
                    }
                }
                send_message.setText("");

                SpannableString spannableString = new SpannableString(SPLIT_FLAG_String + SPLIT_FLAG);
                BitmapDrawable drawable = createDrawble(cordova.getActivity(), userName);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                MyClickableImageSpan myClickableImageSpan = new MyClickableImageSpan(drawable, 0);
                spannableString.setSpan(myClickableImageSpan, 0, spannableString.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                webView.getView().setFocusable(false);
                send_message.setMovementMethod(ClickableMovementMethod.getInstance());
                send_message.setText(spannableString);
                send_message.append(" ");
                send_message.append(content);
                send_message.setFocusableInTouchMode(true);
                // Unlike the answer action, this one explicitly requests focus for the input.
                send_message.requestFocus();
                send_message.setSelection(send_message.getText().toString().length());
                KeyboardUtil.showKeyboard(send_message);
            });
            return true;
        }
        return super.execute(action, args, callbackContext);
    }

    /**
     * Builds the chip image by inflating a layout, setting "@" plus the name, and rendering the
     * view off-screen. Width comes from an unconstrained measure while height is fixed at 16dp.
     */
    private BitmapDrawable createDrawble(Context context, String userName) {
        View layDelete = LayoutInflater.from(context).inflate(R.layout.layout_send_message_dele, null);
        int height = SizeUtils.dp2px(16);
        EmojiconTextView textView = layDelete.findViewById(org.apache.cordova.R.id.text);
        textView.setText("@" + userName);
        // The same unspecified spec is used for both dimensions; the measured height is then
        // ignored in favour of the 16dp value.
        int measureSpecWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        layDelete.measure(measureSpecWidth, measureSpecWidth);
        layDelete.layout(0, 0, layDelete.getMeasuredWidth(), height);
        Bitmap bitmap = Bitmap.createBitmap(layDelete.getMeasuredWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-layDelete.getScrollX(), -layDelete.getScrollY());
        layDelete.draw(canvas);
        layDelete.setDrawingCacheEnabled(true);
        Bitmap drawingCache = layDelete.getDrawingCache();
        // A mutable copy is taken so the returned drawable still has its pixels after
        // destroyDrawingCache releases the cache.
        Bitmap drawingCopy = drawingCache.copy(Bitmap.Config.ARGB_8888, true);
        layDelete.destroyDrawingCache();
        return new BitmapDrawable(context.getResources(), drawingCopy);
    }
}
