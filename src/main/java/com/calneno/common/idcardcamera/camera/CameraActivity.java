package com.calneno.common.idcardcamera.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.calneno.common.util.AppDirUtils;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Takes the document photo with the device's camera app and hands its path back to the caller
 * in "param_data"; cancels when no photo was taken.
 */
public class CameraActivity extends Activity {

    public static final int REQUEST_CAPTURE = 1;
    public static final String KEY_FILE = "photo_file";

    public File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString(KEY_FILE);
            photoFile = path == null ? null : new File(path);
            return;
        }
        photoFile = AppDirUtils.getCacheFile("IDCARD_" + DateUtils.formatMillis(DateUtils.currentTimeMillis(), "yyyyMMdd_HHmmss") + ".jpg");
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri output = FileUtils.getUriForFile(this, photoFile);
            capture.putExtra(MediaStore.EXTRA_OUTPUT, output);
            capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(capture, REQUEST_CAPTURE);
        } catch (RuntimeException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString(KEY_FILE, photoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode == RESULT_OK && photoFile != null && photoFile.length() > 0) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(photoFile.getAbsolutePath());
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("param_data", paths));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
