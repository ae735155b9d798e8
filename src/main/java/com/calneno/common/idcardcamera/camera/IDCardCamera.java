package com.calneno.common.idcardcamera.camera;

import android.app.Activity;
import android.content.Intent;

import com.calneno.common.tool.filesys.PictureChooser;

/**
 * Opens the camera screen for a document photo. The photo's path comes back to the activity's
 * onActivityResult under PictureChooser.ACTION_GET_PIC_FROM_CUSTOM_CAMERA, as the string list
 * extra "param_data".
 */
public class IDCardCamera {

    public static final String KEY_TYPE = "take_type";

    public final Activity activity;

    public IDCardCamera(Activity activity) {
        this.activity = activity;
    }

    public static IDCardCamera create(Activity activity) {
        return new IDCardCamera(activity);
    }

    /** type says which side of the document is photographed (1 the front). */
    public void openCamera(int type) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(KEY_TYPE, type);
        activity.startActivityForResult(intent, PictureChooser.ACTION_GET_PIC_FROM_CUSTOM_CAMERA);
    }
}
