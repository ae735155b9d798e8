package com.zentaFen.feature.orderphoto.v2.upload;

import com.zentaFen.network.LocalApiServer;
import static com.zentaFen.network.LocalApiServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calneno.order.photo.aidl.OrderPhotoUploadManager;
import com.calneno.order.photo.aidl.OrderPhotoUploadService;
import com.calneno.order.photo.database.OrderPhotoUploadDbHelper;
import com.sun.net.httpserver.HttpServer;
import com.zentaFen.network.NetConfig;
import com.zentaFen.util.AppUrlUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The upload page of one category: the router opens it for an order's action, it binds the upload
 * engine, loads the category from the backend (a server on this machine) and shows the action's
 * labels as a page of the pager.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPhotoUploadActivityNewTest {
    private HttpServer server;
    private final List<String> queries = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        OrderPhotoUploadManager.instance = null;
        OrderPhotoUploadDbHelper.instance = null;
        String answer = "{\"status\":0,\"data\":{\"categoryId\":\"c1\",\"categoryName\":\"Pick-up\",\"actions\":["
                + "{\"actionId\":\"a1\",\"actionName\":\"Outside\",\"actionType\":\"1\",\"labelList\":["
                + "{\"labelId\":\"l1\",\"labelName\":\"Front\",\"showLabelName\":\"Front\",\"maxPhotoNum\":\"3\"}]}]}}";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/order_photo/detail", exchange -> {
            queries.add(String.valueOf(exchange.getRequestURI().getQuery()));
            LocalApiServer.reply(exchange, answer);
        });
        server.start();
        LocalApiServer.pointNetConfigAt(server);
    }

    @After
    public void tearDown() {
        server.stop(0);
        NetConfig.environment = null;
        NetConfig.proxyHost = null;
        OrderPhotoUploadManager.instance = null;
        OrderPhotoUploadDbHelper.instance = null;
    }

    @Test
    public void routedPageShowsTheActionsLabels() {
        Application app = RuntimeEnvironment.getApplication();
        OrderPhotoUploadService service = Robolectric.buildService(OrderPhotoUploadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OrderPhotoUploadService.class), service.onBind(new Intent()));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppUrlUtils.routeUrl(host, "zentafen://native.to/order/photo/category?orderId=O1&categoryId=c1&actionId=a1");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(OrderPhotoUploadActivityNew.class.getName(), started.getComponent().getClassName());

        // Created, started and shown, not resumed: resuming reaches the UMeng SDK, whose jar fails
        // bytecode verification on this JVM.
        OrderPhotoUploadActivityNew activity = Robolectric.buildActivity(OrderPhotoUploadActivityNew.class, started)
                .create().start().postCreate(null).visible().get();
        View root = activity.getWindow().getDecorView();
        waitFor(() -> findText(root, "Front") != null);

        assertTrue(queries.get(0).contains("order_id=O1"));
        assertTrue(queries.get(0).contains("category_id=c1"));
        assertEquals(1, activity.labels.size());
    }

    /** Pictures the guided camera hands back are imported into the label that asked for them. */
    @Test
    public void cameraPicturesAreImportedIntoTheirLabel() throws Exception {
        OrderPhotoUploadActivityNew activity = openPageWithAnImportSlot();
        com.zentaFen.feature.orderphoto.model.Label label = activity.getCurrentAction().labels.get(0);
        int before = label.photos == null ? 0 : label.photos.size();

        java.util.ArrayList<String> paths = writePictures(false, "shot1.jpg", "shot2.jpg");
        activity.onActivityResult(11001, Activity.RESULT_OK, new Intent().putStringArrayListExtra("param_data", paths));

        waitFor(() -> label.photos != null && label.photos.size() == before + 2);
    }

    /** Two pictures shot in the same second each keep their own watermarked file. */
    @Test
    public void picturesShotInTheSameSecondKeepTheirOwnFiles() throws Exception {
        OrderPhotoUploadActivityNew activity = openPageWithAnImportSlot();
        com.zentaFen.feature.orderphoto.model.Label label = activity.getCurrentAction().labels.get(0);
        int before = label.photos == null ? 0 : label.photos.size();

        java.util.ArrayList<String> paths = writePictures(true, "burst1.jpg", "burst2.jpg");
        activity.onActivityResult(11001, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("param_data", paths)
                .putStringArrayListExtra("extra_need_watermark_paths", paths));

        waitFor(() -> label.photos != null && label.photos.size() == before + 2);
        String first = label.photos.get(before).path;
        String second = label.photos.get(before + 1).path;
        assertTrue(new java.io.File(first).isFile() && new java.io.File(second).isFile());
        assertTrue(first + " / " + second, !first.equals(second));
    }

    /** Losing the network while photos are being sent marks them failed, so they can be sent again. */
    @Test
    public void lostNetworkMarksThePhotosBeingSentAsFailed() {
        Application app = RuntimeEnvironment.getApplication();
        OrderPhotoUploadActivityNew activity = openCategoryPage();
        waitFor(() -> activity.getCurrentAction() != null);
        com.zentaFen.feature.orderphoto.model.Label label = activity.getCurrentAction().labels.get(0);
        label.photos = new java.util.ArrayList<>();
        com.zentaFen.feature.orderphoto.model.UploadPhoto sending = new com.zentaFen.feature.orderphoto.model.UploadPhoto(2);
        sending.retryCount = 2;
        com.zentaFen.feature.orderphoto.model.UploadPhoto sent = new com.zentaFen.feature.orderphoto.model.UploadPhoto(4);
        label.photos.add(sending);
        label.photos.add(sent);

        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();

        assertEquals(5, sending.status);
        assertEquals(0, sending.retryCount);
        assertEquals(4, sent.status);
    }

    /** Opens the category page of order O1 as its route does, with the upload service bound. */
    private static OrderPhotoUploadActivityNew openCategoryPage() {
        Application app = RuntimeEnvironment.getApplication();
        OrderPhotoUploadService service = Robolectric.buildService(OrderPhotoUploadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OrderPhotoUploadService.class), service.onBind(new Intent()));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppUrlUtils.routeUrl(host, "zentafen://native.to/order/photo/category?orderId=O1&categoryId=c1&actionId=a1");
        return Robolectric.buildActivity(OrderPhotoUploadActivityNew.class,
                shadowOf(host).getNextStartedActivity()).create().start().postCreate(null).visible().get();
    }

    /** The category page once its labels show, with an import set up for the first label. */
    private static OrderPhotoUploadActivityNew openPageWithAnImportSlot() {
        OrderPhotoUploadActivityNew activity = openCategoryPage();
        waitFor(() -> findText(activity.getWindow().getDecorView(), "Front") != null);
        com.zentaFen.feature.orderphoto.model.UploadPhoto slot = new com.zentaFen.feature.orderphoto.model.UploadPhoto();
        slot.orderId = "O1";
        slot.categoryId = "c1";
        slot.actionId = "a1";
        slot.labelId = "l1";
        slot.name = "Front";
        slot.position = 3;
        activity.labelDataViewModel.configureImport(activity, slot, 3, true, false);
        return activity;
    }

    /** Small JPEG pictures in the app's files, all dated to the same second when sameSecond is set. */
    private static java.util.ArrayList<String> writePictures(boolean sameSecond, String... names) throws Exception {
        java.util.ArrayList<String> paths = new java.util.ArrayList<>();
        for (String name : names) {
            java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), name);
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
            assertTrue(!sameSecond || file.setLastModified(1700000000000L));
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
