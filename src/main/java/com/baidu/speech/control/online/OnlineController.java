/*
 * Binds the generic controller to OnlineRecogParams, so start sends that class's parameters, while
 * all message handling comes from RecogController.
 */
package com.baidu.speech.control.online;

import android.app.Activity;

import com.baidu.speech.control.RecogController;
import com.baidu.speech.recognization.CommonRecogParams;
import com.baidu.speech.recognization.online.OnlineRecogParams;

public class OnlineController extends RecogController {


    public OnlineController(Activity activity) {
        super(activity);
    }

    @Override
    protected CommonRecogParams getApiParams() {
        return new OnlineRecogParams(this.mActivity);
    }
}
