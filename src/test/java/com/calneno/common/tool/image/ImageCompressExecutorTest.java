package com.calneno.common.tool.image;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.calneno.common.util.Utils;
import com.calneno.common.util.image.ImageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageCompressExecutorTest {

    public static ImageInfo image(String srcPath, String name) {
        ImageInfo info = new ImageInfo();
        info.setSrcPath(srcPath);
        info.setName(name);
        CompressOptions options = new CompressOptions();
        options.setWidth(200);
        options.setHeight(200);
        options.setQuality(80);
        info.setCompressOptions(options);
        return info;
    }

    @Test
    public void imagesAreCompressedIntoTheAppFolderAndTheCallbackRunsOnTheMainThread() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(source)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ArrayList<ImageInfo> images = new ArrayList<>();
        images.add(image(source.getAbsolutePath(), "small.jpg"));
        images.add(image(new File(source.getParentFile(), "missing.jpg").getAbsolutePath(), "none.jpg"));
        AtomicBoolean done = new AtomicBoolean();
        AtomicBoolean onMain = new AtomicBoolean();

        ImageCompressExecutor.getInstance().compressImages(RuntimeEnvironment.getApplication(), images, () -> {
            done.set(true);
            onMain.set(Looper.myLooper() == Looper.getMainLooper());
        });
        for (int i = 0; i < 250 && !done.get(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(done.get());
        assertTrue(onMain.get());
        File compressed = new File(images.get(0).getDestPath());
        assertTrue(compressed.isFile());
        assertTrue(compressed.length() > 0);
        assertEquals("small.jpg", compressed.getName());
        // a source that does not exist is skipped
        assertNull(images.get(1).getDestPath());
    }
}
