/*
 * Runs a dialog where the user sets three passenger counts (adults, children, babies) with minus
 * and plus buttons and then confirms them. onCreate inflates the layout and binds every view and
 * click handler. bindPeopleItems must run after onCreate, because it fills the labels, limits and
 * starting counts from a list of beans and from stored values. Each button press goes through a
 * changeXCount method, which clamps the count to its min and max, writes it back to the count
 * TextView, and then refreshes the minus button and the summary line. On confirm, the three count
 * texts are passed to the listener as strings.
 */
package com.zentaFen.feature.rentcar;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.chartercar.CustomizedLocalStorage;
import com.zentaFen.feature.homenative.chartercar.bean.CharterSearchBoxBean;
import com.zentaFen.view.dialog.BaseDialog;

import java.util.List;

/**
 * @apiNote 包车选择乘车人数弹窗
 */
public class CustomizedPeopleDialog extends BaseDialog implements View.OnClickListener {

    public TextView adultNameTv; // 成人名称
    public TextView adultSubTv; // 成人文案
    public Button adultMinusButton;
    public TextView adultCountTv;
    public Button adultPlusButton;

    public TextView childrenNameTv; // 儿童名称
    public TextView childrenSubTv; // 儿童文案
    public Button childrenMinusButton;
    public TextView childrenCountTv;
    public Button childrenPlusButton;

    public TextView babyNameTv; // 婴幼儿名称
    public TextView babySubTv; // 婴幼儿文案
    public Button babyMinusButton;
    public TextView babyCountTv;
    public Button babyPlusButton;

    public TextView resultTv;

    /**
     * Current counts, kept in step with the count TextViews. The change methods take the shown
     * text, not these fields, as the base for the next step.
     */
    public int adultCount;
    public int childrenCount;
    public int babyCount;

    // 上限
    public int adultMax;
    public int childrenMax;
    public int babyMax;

    // 下限
    public int adultMin;
    public int childrenMin;
    public int babyMin;

    /**
     * Receives the counts on confirm. While it is null, the confirm button does nothing, not even
     * dismiss.
     */
    public OnPickDateListener listener;

    public interface OnPickDateListener {
        /**
         * Despite the interface name, this carries the three passenger counts, each as the decimal
         * text shown in its TextView.
         */
        void onPeoplePicked(String adultCount,
                            String childrenCount,
                            String babyCount);
    }

    public CustomizedPeopleDialog(Context context) {
        super(context, true);
    }

    @Override
    public View createContentView(ViewGroup parent) {
        // Inflated without a parent; onCreate then sets it with explicit layout params.
        return View.inflate(getContext(), R.layout.dialog_customized_select_people, null);
    }

    public void setOnPickDateListener(OnPickDateListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void bindPeopleItems(List<CharterSearchBoxBean.PeopleItemBean> peopleItemBeanList) {
        // adultNameTv is only set in onCreate, so a call before then returns here and applies
        // nothing, not even the limits. An empty or null list also changes nothing.
        if (peopleItemBeanList == null || peopleItemBeanList.isEmpty() || adultNameTv == null) {
            return;
        }

        // Position decides the group: index 0 is adults, 1 is children and 2 is babies. Null
        // entries are skipped and entries past index 2 are ignored, so a short list leaves the
        // later groups at their previous values.
        for (int i = 0; i < peopleItemBeanList.size(); i++) {
            CharterSearchBoxBean.PeopleItemBean p = peopleItemBeanList.get(i);
            if (p != null) {
                if (i == 0) { // 成人
                    adultMax = p.max;
                    adultMin = p.min;
                    adultNameTv.setText(p.name);
                    adultSubTv.setText(p.sub);
                    // A non-empty stored value wins over the bean default. The field is then
                    // parsed from the shown text, so a stored value that is not an integer makes
                    // parseInt throw NumberFormatException.
                    if (!TextUtils.isEmpty(CustomizedLocalStorage.getAdult())) {
                        adultCountTv.setText(CustomizedLocalStorage.getAdult());
                    } else {
                        adultCountTv.setText(String.valueOf(p.defaultValue));
                    }
                    adultCount = Integer.parseInt(adultCountTv.getText().toString());
                } else if (i == 1) { // 儿童
                    childrenMax = p.max;
                    childrenMin = p.min;
                    childrenNameTv.setText(p.name);
                    childrenSubTv.setText(p.sub);
                    if (!TextUtils.isEmpty(CustomizedLocalStorage.getChildren())) {
                        childrenCountTv.setText(CustomizedLocalStorage.getChildren());
                    } else {
                        childrenCountTv.setText(String.valueOf(p.defaultValue));
                    }
                    childrenCount = Integer.parseInt(childrenCountTv.getText().toString());
                } else if (i == 2) { // 婴幼儿
                    babyMax = p.max;
                    babyMin = p.min;
                    babyNameTv.setText(p.name);
                    babySubTv.setText(p.sub);
                    if (!TextUtils.isEmpty(CustomizedLocalStorage.getBaby())) {
                        babyCountTv.setText(CustomizedLocalStorage.getBaby());
                    } else {
                        babyCountTv.setText(String.valueOf(p.defaultValue));
                    }
                    babyCount = Integer.parseInt(babyCountTv.getText().toString());
                }
            }
        }


        // 成人处理
        updateAdultButtons();

        // 儿童处理
        updateChildrenButtons();

        // 婴幼儿
        updateBabyButtons();

        updateSummaryText();

    }

    public final void updateAdultButtons() {
        // The minus button is disabled only at zero, with white text, not at adultMin. A lower
        // bound above zero is held by the clamp in changeAdultCount instead.
        if (adultCount == 0) {
            adultMinusButton.setEnabled(false);
            adultMinusButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            adultMinusButton.setEnabled(true);
            adultMinusButton.setTextColor(ContextCompat.getColor(getContext(), R.color.textColor_blue_254fcb));
        }
    }

    public final void changeAdultCount(int delta) {
        int count = Integer.parseInt(adultCountTv.getText().toString());
        // Clamps to [adultMin, adultMax]. With min 1, max 4 and a shown count of 4, +1 gives
        // min(5,4)=4 and then max(1,4)=4, so the count stays 4. With a shown count of 1, -1 gives
        // max(1,0)=1. If min exceeds max, min wins.
        adultCount = Math.max(adultMin, Math.min(count + delta, adultMax));
        adultCountTv.setText(String.valueOf(adultCount));
        updateAdultButtons();
        updateSummaryText();
    }

    public final void updateBabyButtons() {
        if (babyCount == 0) {
            babyMinusButton.setEnabled(false);
            babyMinusButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            babyMinusButton.setEnabled(true);
            babyMinusButton.setTextColor(ContextCompat.getColor(getContext(), R.color.textColor_blue_254fcb));
        }
    }

    public final void changeBabyCount(int delta) {
        int count = Integer.parseInt(babyCountTv.getText().toString());
        // Same clamp as for adults, using the baby bounds. Here the summary is refreshed before
        // the button, which gives the same end state.
        babyCount = Math.max(babyMin, Math.min(count + delta, babyMax));
        babyCountTv.setText(String.valueOf(babyCount));
        updateSummaryText();
        updateBabyButtons();
    }

    public final void updateChildrenButtons() {
        if (childrenCount == 0) {
            childrenMinusButton.setEnabled(false);
            childrenMinusButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            childrenMinusButton.setEnabled(true);
            childrenMinusButton.setTextColor(ContextCompat.getColor(getContext(), R.color.textColor_blue_254fcb));
        }

    }

    public final void changeChildrenCount(int delta) {
        int count = Integer.parseInt(childrenCountTv.getText().toString());
        // Same clamp with the children bounds. The base is the shown text, so the count TextView
        // must already hold an integer, which bindPeopleItems ensures.
        childrenCount = Math.max(childrenMin, Math.min(count + delta, childrenMax));
        childrenCountTv.setText(String.valueOf(childrenCount));
        updateSummaryText();
        updateChildrenButtons();
    }

    public final void updateSummaryText() {
        // Built from the fields, so it shows the clamped counts after every change or bind.
        resultTv.setText("当前已选：" + adultCount + "成人 " + childrenCount + "儿童 " + babyCount + "婴儿");
    }

    @Override
    public void onClick(View v) {
        // One listener serves every wired view, and the view id picks the action.
        switch (v.getId()) {
            case R.id.closeIv:
                this.dismiss();
                break;
            case R.id.confirmTv:
                if (listener != null) {
                    // The texts sent match the fields, because every bind and change writes the
                    // field's value into its TextView.
                    listener.onPeoplePicked(adultCountTv.getText().toString(),
                            childrenCountTv.getText().toString(),
                            babyCountTv.getText().toString());
                    dismiss();
                }
                break;
            case R.id.adultMinusButton:
                changeAdultCount(-1);
                break;
            case R.id.adultPlusButton:
                changeAdultCount(1);
                break;
            case R.id.childrenMinusButton:
                changeChildrenCount(-1);
                break;
            case R.id.childrenPlusButton:
                changeChildrenCount(1);
                break;
            case R.id.babyMinusButton:
                changeBabyCount(-1);
                break;
            case R.id.babyPlusButton:
                changeBabyCount(1);
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view is set by hand with the dialog width and a wrapped height.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        View v = createContentView(null);
        setContentView(v, params);

        // Close and confirm are wired for clicks only; their views are not kept in fields.
        findViewById(R.id.closeIv).setOnClickListener(this);
        findViewById(R.id.confirmTv).setOnClickListener(this);

        // Name views use the ids adultTv, childrenTv and babyTv, while the other views use ids
        // that match their field names.
        adultNameTv = findViewById(R.id.adultTv);
        adultSubTv = findViewById(R.id.adultSubTv);
        adultMinusButton = findViewById(R.id.adultMinusButton);
        adultMinusButton.setOnClickListener(this);
        adultCountTv = findViewById(R.id.adultCountTv);
        adultPlusButton = findViewById(R.id.adultPlusButton);
        adultPlusButton.setOnClickListener(this);

        childrenNameTv = findViewById(R.id.childrenTv);
        childrenSubTv = findViewById(R.id.childrenSubTv);
        childrenMinusButton = findViewById(R.id.childrenMinusButton);
        childrenMinusButton.setOnClickListener(this);
        childrenCountTv = findViewById(R.id.childrenCountTv);
        childrenPlusButton = findViewById(R.id.childrenPlusButton);
        childrenPlusButton.setOnClickListener(this);

        babyNameTv = findViewById(R.id.babyTv);
        babySubTv = findViewById(R.id.babySubTv);
        babyMinusButton = findViewById(R.id.babyMinusButton);
        babyMinusButton.setOnClickListener(this);
        babyCountTv = findViewById(R.id.babyCountTv);
        babyPlusButton = findViewById(R.id.babyPlusButton);
        babyPlusButton.setOnClickListener(this);

        resultTv = findViewById(R.id.resultTv);

    }

}
