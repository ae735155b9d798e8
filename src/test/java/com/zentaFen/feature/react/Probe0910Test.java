package com.zentaFen.feature.react;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Probe0910Test {
    @Test
    public void probe() {
        String url = "zentafen://native.to/rn/Foo?downgrade=https%3A%2F%2Fm.example%2Ffoo";
        MainReactActivity a = Robolectric.buildActivity(MainReactActivity.class,
                MainReactActivity.getIntent(RuntimeEnvironment.getApplication(), url)).create().get();
        System.out.println("PROBE delegate " + a.getTypedDelegate() + " downgrade " + a.getTypedDelegate().getDowngrade()
            + " host " + a.getTypedDelegate().getReactNativeHost());
        MainReactNativeHost host = (MainReactNativeHost) a.getTypedDelegate().getReactNativeHost();
        host.exceptionHandler.reportWhiteScreen("Foo");
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        System.out.println("PROBE finishing " + a.isFinishing() + " next " + next + " " + (next == null ? null : next.getExtras()));
    }
}
