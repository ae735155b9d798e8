/*
 * Exposes AnyHeader to React Native as "RCTAnyHeader", mapping the primaryColor and spinnerStyle
 * props onto the header.
 */
package com.zentaFen.feature.react.header;

import android.graphics.Color;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.zentaFen.feature.react.smartrefreshlayout.SpinnerStyleConstants;

public class AnyHeaderManager extends ViewGroupManager<AnyHeader> {

    @ReactProp(name = "primaryColor")
    public void setPrimaryColor(AnyHeader header, String primaryColor) {
        // A null or empty prop leaves the current colour. Color.parseColor throws
        // IllegalArgumentException for strings it does not recognise, such as "red1".
        if (primaryColor != null && !"".equals(primaryColor)) {
            header.setPrimaryColor(Color.parseColor(primaryColor));
        }

    }

    @ReactProp(name = "spinnerStyle")
    public void setSpinnerStyle(AnyHeader header, String spinnerStyle) {

        // The prop string is looked up in SpinnerStyleConstants.STYLES and the result is passed
        // through as is.
        header.setSpinnerStyle(SpinnerStyleConstants.STYLES.get(spinnerStyle));
    }

    @Override
    public String getName() {
        return "RCTAnyHeader";
    }

    @Override
    protected AnyHeader createViewInstance(ThemedReactContext reactContext) {
        return new AnyHeader(reactContext);
    }
}
