package com.calneno.common.framework.imageload;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calneno.common.framework.imageload.glide.GlideImageLoader;
import com.calneno.common.util.Utils;
import com.calneno.shortvideo.imageloader.ImageLoader;
import com.calneno.shortvideo.imageloader.OnRequestListener;
import com.zentaFen.util.Image.GlideImageLoaderProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageLoaderManagerTest {

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void theDefaultLoaderDeliversALocalImage() throws Exception {
        assertTrue(ImageLoaderManager.getDefaultImageLoader() instanceof GlideImageLoader);
        Bitmap loaded = loadA40By30Image(new ImageLoadOption.Builder().build());

        assertNotNull(loaded);
        assertEquals(40, loaded.getWidth());
    }

    @Test
    public void aFactoryPresetLoadsTheImageAtItsOwnSize() throws Exception {
        Bitmap loaded = loadA40By30Image(ImageLoadOptionFactory.createResultCenterCrop(android.R.drawable.ic_delete));

        assertNotNull(loaded);
        assertEquals(40, loaded.getWidth());
    }

    private static Bitmap loadA40By30Image(ImageLoadOption option) throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "icon.png");
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AtomicReference<Bitmap> loaded = new AtomicReference<>();
        ImageLoadListener listener = new ImageLoadListener() {
            @Override
            public void onStart(String url, ImageLoadOption option) {
            }

            @Override
            public void onCancel(String url, ImageLoadOption option) {
            }

            @Override
            public void onSuccess(String url, ImageLoadOption option, Bitmap bitmap) {
                loaded.set(bitmap);
            }

            @Override
            public void onFailure(String url, ImageLoadOption option, Exception e) {
            }
        };

        ImageLoaderManager.getDefaultImageLoader().load(file.getAbsolutePath(), option, listener);
        for (int i = 0; i < 250 && loaded.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return loaded.get();
    }

    @Test
    public void theVideoModulesLoaderReportsAFailedLoadAsCancelledNotReady() throws Exception {
        List<String> events = new ArrayList<>();
        ImageLoader<String> loader = new ImageLoader.Builder<String>().setSource("/missing/icon.png")
                .setImageView(new ImageView(RuntimeEnvironment.getApplication())).build();
        loader.setWidth(40);
        loader.setHeight(30);
        new GlideImageLoaderProvider().requestImage(RuntimeEnvironment.getApplication(), loader, new OnRequestListener() {
            @Override public boolean isReady() { return events.add("ready"); }
            @Override public boolean isCancelled() { return events.add("cancelled"); }
        });
        for (int i = 0; i < 250 && events.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[cancelled]", events.toString());
    }
}
