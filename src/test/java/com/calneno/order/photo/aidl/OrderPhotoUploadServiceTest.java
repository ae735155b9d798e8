package com.calneno.order.photo.aidl;

import static com.zentaFen.network.LocalApiServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.RemoteException;

import com.sun.net.httpserver.HttpServer;
import com.zhy.http.okhttp.OkHttpUtils;

import com.calneno.order.photo.database.OrderPhotoUploadDbHelper;
import com.calneno.order.photo.database.OrderPhotoUploadTaskInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

/**
 * The upload engine as the upload page reaches it: through the service's binder. A task admitted
 * for an order is kept in the engine's database, so a new engine (after the service's process died)
 * finds it again; removing it drops it for good. In the engine's interface preAddTask admits a task
 * without starting it, updateTask starts it and cancelTask removes it. A started task posts its
 * file with the upload credentials to the upload address (a server on this machine) and reports
 * its states to the registered listener.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPhotoUploadServiceTest {

    @Before
    @After
    public void resetEngine() {
        OrderPhotoUploadManager.instance = null;
        OrderPhotoUploadDbHelper.instance = null;
    }

    @Test
    public void admittedTaskSurvivesARestartUntilRemoved() throws Exception {
        IOrderPhotoUploadManager engine = bind();
        OrderPhotoUploadTaskInfo task = task();

        assertTrue(engine.preAddTask(task));
        assertFalse("the same photo is admitted once", engine.preAddTask(task()));
        List<OrderPhotoUploadTaskInfo> tasks = engine.getTasksByOrderId("O1");
        assertEquals(1, tasks.size());
        assertEquals("O1_c1_a1_l1_1700000000000", tasks.get(0).mRecordId);

        OrderPhotoUploadManager.instance = null;
        engine = bind();
        tasks = engine.getTasksByOrderId("O1");
        assertEquals(1, tasks.size());
        assertEquals("/data/photo.jpg", tasks.get(0).mPhotoPath);

        assertTrue(engine.cancelTask(task()));
        assertNull(engine.getTasksByOrderId("O1"));
        OrderPhotoUploadManager.instance = null;
        assertNull(bind().getTasksByOrderId("O1"));
    }

    @Test
    public void startedTaskPostsTheFileAndReportsTheOutcome() throws Exception {
        List<String> bodies = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(received);
            }
            String body = received.toString(StandardCharsets.ISO_8859_1.name());
            bodies.add(body);
            byte[] answer = (body.contains("policy-ok") ? "{\"code\":200,\"data\":{\"url\":\"https://img.example/p1.jpg\"}}"
                    : "{\"code\":403,\"msg\":\"denied\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            IOrderPhotoUploadManager engine = bind();
            List<Integer> states = listenToStates(engine);
            File photo = writePhoto("photo.jpg");
            String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";

            OrderPhotoUploadTaskInfo good = uploadable(photo, address, "policy-ok", "l1");
            assertTrue(engine.updateTask(good));
            waitFor(() -> states.contains(4));
            assertTrue(bodies.get(0).contains("JPEG-BYTES"));
            assertTrue(bodies.get(0).contains("sig-1"));

            states.clear();
            OrderPhotoUploadTaskInfo rejected = uploadable(photo, address, "policy-bad", "l2");
            assertTrue(engine.updateTask(rejected));
            waitFor(() -> states.contains(5));
            assertFalse(states.contains(4));
        } finally {
            server.stop(0);
        }
    }

    /** A photo too large to send as it is goes through the compressor first; the copy is posted. */
    @Test
    public void largePhotoIsCompressedBeforeItIsPosted() throws Exception {
        List<Integer> sizes = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                sizes.add(in.readAllBytes().length);
            }
            byte[] answer = "{\"code\":200,\"data\":{\"url\":\"https://img.example/p2.jpg\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            IOrderPhotoUploadManager engine = bind();
            List<OrderPhotoUploadTaskInfo> changes = new CopyOnWriteArrayList<>();
            engine.registerListener(new IOnUploadTaskEventListener.Stub() {
                @Override
                public void onTaskChanged(OrderPhotoUploadTaskInfo info) {
                    changes.add(info);
                }

                @Override
                public void onResult(String result, String error) {
                }
            });
            File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "large.jpg");
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            OrderPhotoUploadTaskInfo task = uploadable(photo,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/upload", "policy-ok", "l3");
            task.mIsSegmented = false;

            assertTrue(engine.updateTask(task));
            waitFor(() -> changes.stream().anyMatch(info -> info.mTaskState == 4));
            OrderPhotoUploadTaskInfo done = changes.stream().filter(info -> info.mTaskState == 4).findFirst().get();
            File compressed = new File(done.mPhotoCompressPath);
            assertEquals("OrderPhotoUploadCompress", compressed.getParentFile().getName());
            assertTrue(compressed.exists());
            assertTrue(sizes.get(0) >= compressed.length());
        } finally {
            server.stop(0);
        }
    }

    /** Pausing a photo while it is being posted leaves it paused, not failed. */
    @Test
    public void photoPausedWhilePostingStaysPaused() throws Exception {
        CountDownLatch posted = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(new ByteArrayOutputStream());
            }
            posted.countDown();
            try {
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.close();
        });
        server.start();
        try {
            IOrderPhotoUploadManager engine = bind();
            List<Integer> states = listenToStates(engine);
            File photo = writePhoto("paused.jpg");
            OrderPhotoUploadTaskInfo task = uploadable(photo,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/upload", "policy-ok", "l4");
            assertTrue(engine.updateTask(task));
            assertTrue(posted.await(10, TimeUnit.SECONDS));

            // In the engine's interface stopTask pauses a started task.
            assertTrue(engine.stopTask(task));
            waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
            waitFor(() -> !states.isEmpty());
            assertEquals(3, (int) states.get(states.size() - 1));
            assertEquals(3, engine.getTasksByOrderId("O1").get(0).mTaskState);
        } finally {
            answer.countDown();
            server.stop(0);
        }
    }

    /** The state of each task change the engine reports, in order. */
    private static List<Integer> listenToStates(IOrderPhotoUploadManager engine) throws RemoteException {
        List<Integer> states = new CopyOnWriteArrayList<>();
        engine.registerListener(new IOnUploadTaskEventListener.Stub() {
            @Override
            public void onTaskChanged(OrderPhotoUploadTaskInfo info) {
                states.add(info.mTaskState);
            }

            @Override
            public void onResult(String result, String error) {
            }
        });
        return states;
    }

    private static File writePhoto(String name) throws IOException {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write("JPEG-BYTES".getBytes(StandardCharsets.UTF_8));
        }
        return photo;
    }

    private static OrderPhotoUploadTaskInfo uploadable(File file, String address, String policy, String labelId) {
        OrderPhotoUploadTaskInfo info = task();
        info.mPhotoLabelId = labelId;
        info.mPhotoPath = file.getAbsolutePath();
        info.mPhotoUploadToken = "token-1";
        info.mUploadServerHost = policy;
        info.mUploadBucket = "sig-1";
        info.mUploadObjectKey = address;
        // Small files are sent as they are, without compression.
        info.mIsSegmented = true;
        return info;
    }

    private static IOrderPhotoUploadManager bind() {
        OrderPhotoUploadService service = Robolectric.buildService(OrderPhotoUploadService.class).create().get();
        return IOrderPhotoUploadManager.Stub.asInterface(service.onBind(new Intent()));
    }

    private static OrderPhotoUploadTaskInfo task() {
        OrderPhotoUploadTaskInfo info = new OrderPhotoUploadTaskInfo();
        info.mOrderId = "O1";
        info.mPhotoCategoryId = "c1";
        info.mPhotoActionId = "a1";
        info.mPhotoLabelId = "l1";
        info.mPhotoImportTime = 1700000000000L;
        info.mPhotoPath = "/data/photo.jpg";
        info.mPhotoUploadId = "p1";
        return info;
    }
}
