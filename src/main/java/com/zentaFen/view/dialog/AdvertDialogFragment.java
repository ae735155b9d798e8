/*
 * Shows a single advert image with a close button as a non-cancelable DialogFragment, handing the
 * image loading and both taps to an OnClickListener. newInstance stores the click URL in the
 * arguments, and onCreateView reads it back. onCreateView also wires the two image views to
 * onClick and passes the advert ImageView to onAdBound so the caller can fill it. show and dismiss
 * add and remove the fragment with transactions that tolerate state loss, instead of the
 * DialogFragment defaults.
 */
package com.zentaFen.view.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zentaFen.R;

public class AdvertDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "AdvertDialogFragment";
    /**
     * Argument key holding the URL that an advert tap passes to onAdClick.
     */
    public static final String KEY_CLICK_URL = "key_click_url";
    public static final String KEY_IMAGE_URL = "key_image_url";
    public String clickUrl;
    /**
     * Kept only in this field, not in the arguments, so a recreated instance has no listener until
     * setClickListener is called again.
     */
    public OnClickListener clickListener;
    public View rootView;
    public ImageView adImage;
    public ImageView closeImage;

    public static AdvertDialogFragment newInstance(String clickUrl) {
        AdvertDialogFragment fragment = new AdvertDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CLICK_URL, clickUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void dismiss() {
        // Acts only while the fragment is attached. Allowing state loss lets the removal commit
        // even after the host's state has been saved.
        if (getFragmentManager() != null && isAdded()) {
            getFragmentManager()
                    .beginTransaction()
                    .remove(this)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        // A close tap only notifies the listener; the fragment does not dismiss itself. An advert
        // tap is ignored when no click URL was supplied.
        switch (v.getId()) {
            case R.id.iv_advert_close:
                if (clickListener != null) {
                    clickListener.close();
                }
                break;
            case R.id.iv_advert:
                if (clickListener != null && !TextUtils.isEmpty(clickUrl)) {
                    clickListener.onAdClick(clickUrl);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, and creation happens after onCreate.
        setStyle(R.style.NormalDialog, R.style.DialogFragmentStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Neither the back key nor a touch outside closes the dialog.
        setCancelable(false);
        rootView = inflater.inflate(R.layout.dialog_fragment_advert, null);
        adImage = rootView.findViewById(R.id.iv_advert);
        closeImage = rootView.findViewById(R.id.iv_advert_close);
        Bundle arguments = getArguments();
        if (arguments != null) {
            clickUrl = arguments.getString(KEY_CLICK_URL);
        }
        adImage.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        // The listener must be set before the view is created, or onAdBound is never delivered.
        if (clickListener != null) {
            clickListener.onAdBound(adImage);
        }
        return rootView;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // If the add throws, the fragment is removed and then added again in two separate
        // transactions; a second failure is printed and dropped.
        try {
            manager.beginTransaction()
                    .add(this, tag)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            try {//先remove自己，再重新add
                manager.beginTransaction()
                        .remove(this)
                        .commitAllowingStateLoss();
                manager.beginTransaction()
                        .add(this, tag)
                        .commitAllowingStateLoss();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public interface OnClickListener {
        void onAdBound(ImageView imageView);

        void close();

        void onAdClick(String clickUrl);
    }
}
