// Stand-in for Luban's Engine (top.zibin.luban), which is not served: decodes one image, scales it down
// to the given bounds (0 = no bound) and writes it as JPEG (PNG when focusAlpha) at the given quality.
package top.zibin.luban;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class Engine {
    private final InputStreamProvider provider;
    private final File target;
    private final boolean focusAlpha;
    private final int quality;
    private final int maxWidth;
    private final int maxHeight;

    Engine(InputStreamProvider provider, File target, boolean focusAlpha, int quality, int maxWidth, int maxHeight) {
        this.provider = provider;
        this.target = target;
        this.focusAlpha = focusAlpha;
        this.quality = quality;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    File compress() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = provider.open()) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        while ((maxWidth > 0 && options.outWidth / (sample * 2) >= maxWidth)
                || (maxHeight > 0 && options.outHeight / (sample * 2) >= maxHeight)) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream in = provider.open()) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("cannot decode " + provider.getPath());
        }
        File out = target.isDirectory()
                ? new File(target, System.currentTimeMillis() + (focusAlpha ? ".png" : ".jpg")) : target;
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(focusAlpha ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, fos);
        } finally {
            bitmap.recycle();
        }
        return out;
    }
}
