package com.calneno.push;

import android.app.Activity;
import android.os.Bundle;

/**
 * Where vendor notification clicks open the app. MixPushActivityLifecycleCallbacks reads the click
 * from this activity's intent as it is created; the activity itself shows nothing and closes.
 */
public class LinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
