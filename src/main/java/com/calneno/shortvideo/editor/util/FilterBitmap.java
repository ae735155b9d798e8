/*
 * Maps a filter type number to a bundled drawable and decodes it as a bitmap through the
 * application's resources. Types 1 to 8 each load one image, and any other value yields null.
 */
package com.calneno.shortvideo.editor.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.BaseApp;

public class FilterBitmap{

    /**
     * Reads the resource's density into a TypedValue and sets it as the target density, so the
     * decoder keeps the image at its own density instead of scaling it to the screen's.
     */
    public static Bitmap loadScaledBitmap(Resources r, int id) {
        final TypedValue value = new TypedValue();
        r.openRawResource(id, value);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inTargetDensity = value.density;

        return BitmapFactory.decodeResource(r, id, opt);
    }

    /**
     * Each call decodes a fresh bitmap. Types outside 1 to 8, including 0, return null, which
     * callers must handle.
     */
    public static Bitmap getFilterBitmap(int filterType){
        switch (filterType){
            case 1:
                return loadScaledBitmap(BaseApp.application.getResources(), R.drawable.filter_langman);
            case 2:
                return loadScaledBitmap(BaseApp.application.getResources(), R.drawable.filter_qingxin);
            case 3:
                return loadScaledBitmap(BaseApp.application.getResources(), R.drawable.filter_weimei);
            case 4:
                return loadScaledBitmap(BaseApp.application.getResources(), R.drawable.filter_fennen);
            case 5:
                return loadScaledBitmap(BaseApp.application.getResources(), R.drawable.filter_huaijiu);
            case 6:
                return loadScaledBitmap(BaseApp.application.getResources(), R.drawable.filter_landiao);
            case 7:
                return loadScaledBitmap(BaseApp.application.getResources(), R.drawable.filter_qingliang);
            case 8:
                return loadScaledBitmap(BaseApp.application.getResources(), R.drawable.filter_rixi);
            default:
                return null;
        }
    }
}
