package com.calneno.common.util.image;


import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.calneno.common.framework.imageload.glide.network.OkHttpUrlLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyGlideModuleTest {

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void glideLoadsWebImagesThroughTheAppsOkHttpLoader() {
        List<ModelLoader<GlideUrl, ?>> loaders = Glide.get(RuntimeEnvironment.getApplication())
                .getRegistry().getModelLoaders(new GlideUrl("https://img.example/a.png"));
        assertTrue(loaders.get(0) instanceof OkHttpUrlLoader);
    }
}
