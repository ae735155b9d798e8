package com.tallalix.zxing.decode;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.tallalix.zxing.R;
import com.tallalix.zxing.ui.IQRView;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Decodes preview frames on its own thread. A "decode" message (arg1 width, arg2 height, obj the
 * NV21 frame) is decoded inside the view's framing rect; the result goes back to the view's
 * handler as decode_succeeded (and the phone vibrates) or decode_failed. "quit" ends the thread.
 */
public class DecodeThread extends Thread {

    public final IQRView qrView;
    public final int vibrateTime;
    public final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    public final MultiFormatReader reader = new MultiFormatReader();
    public Handler handler;

    public DecodeThread(IQRView qrView, int vibrateTime) {
        this.qrView = qrView;
        this.vibrateTime = vibrateTime;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128, BarcodeFormat.EAN_13));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    public Handler getHandler() {
        try {
            handlerInitLatch.await();
        } catch (InterruptedException ignored) {
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == R.id.decode) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                } else if (message.what == R.id.quit) {
                    Looper looper = Looper.myLooper();
                    if (looper != null) {
                        looper.quit();
                    }
                }
            }
        };
        handlerInitLatch.countDown();
        Looper.loop();
    }

    /** The frame is landscape (camera orientation); it is rotated to portrait before decoding. */
    public void decode(byte[] data, int width, int height) {
        Result result = null;
        if (data != null) {
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            int rotatedWidth = height;
            int rotatedHeight = width;
            Rect rect = qrView.getFramingRect();
            if (rect == null || rect.right > rotatedWidth || rect.bottom > rotatedHeight || rect.isEmpty()) {
                rect = new Rect(0, 0, rotatedWidth, rotatedHeight);
            }
            try {
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, rotatedWidth, rotatedHeight,
                        rect.left, rect.top, rect.width(), rect.height(), false);
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (Exception ignored) {
            } finally {
                reader.reset();
            }
        }
        Handler target = qrView.getHandler();
        if (target == null) {
            return;
        }
        if (result != null) {
            vibrate();
            Message.obtain(target, R.id.decode_succeeded, result).sendToTarget();
        } else {
            Message.obtain(target, R.id.decode_failed).sendToTarget();
        }
    }

    public void vibrate() {
        if (vibrateTime <= 0 || !(qrView instanceof Context)) {
            return;
        }
        Vibrator vibrator = (Vibrator) ((Context) qrView).getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(vibrateTime);
        }
    }
}
