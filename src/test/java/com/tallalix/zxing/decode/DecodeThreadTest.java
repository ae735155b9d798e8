package com.tallalix.zxing.decode;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tallalix.zxing.R;
import com.tallalix.zxing.camera.CameraManager;
import com.tallalix.zxing.ui.IQRView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** A camera frame holding a QR code is decoded on the decode thread and handed back as a success. */
@RunWith(RobolectricTestRunner.class)
public class DecodeThreadTest {

    /** A landscape NV21 luminance plane of the code, as the camera would deliver it. */
    public static byte[] frame(String text, int width, int height) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
        byte[] data = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(data, (byte) 255);
        for (int py = 0; py < height; py++) {
            for (int px = 0; px < height; px++) {
                // portrait (px, py) is landscape (x = py, y = height - 1 - px)
                int x = py;
                int y = height - 1 - px;
                data[y * width + x] = matrix.get(px, py) ? 0 : (byte) 255;
            }
        }
        return data;
    }

    @Test
    public void aFrameWithACodeIsDecoded() throws Exception {
        BlockingQueue<Message> replies = new ArrayBlockingQueue<>(4);
        HandlerThread main = new HandlerThread("view");
        main.start();
        Handler viewHandler = new Handler(main.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        };
        IQRView view = new IQRView() {
            @Override
            public void onDecodeSuccess(Result result, Bundle bundle) {
            }

            @Override
            public Handler getHandler() {
                return viewHandler;
            }

            @Override
            public CameraManager getCameraManager() {
                return null;
            }

            @Override
            public Rect getFramingRect() {
                return null;
            }
        };
        DecodeThread thread = new DecodeThread(view, 0);
        thread.start();
        int width = 320;
        int height = 240;
        Message.obtain(thread.getHandler(), R.id.decode, width, height, frame("zentafen://native.to/home", width, height)).sendToTarget();
        Message reply = replies.poll(10, TimeUnit.SECONDS);
        assertEquals(R.id.decode_succeeded, reply.what);
        assertEquals("zentafen://native.to/home", ((Result) reply.obj).getText());

        Message.obtain(thread.getHandler(), R.id.decode, width, height, new byte[width * height * 3 / 2]).sendToTarget();
        assertEquals(R.id.decode_failed, replies.poll(10, TimeUnit.SECONDS).what);

        Message.obtain(thread.getHandler(), R.id.quit).sendToTarget();
        thread.join(2000);
        main.quit();
    }
}
