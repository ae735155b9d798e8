package com.zentaFen.feature.orderphoto.v2.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calneno.common.util.GsonUtils;
import com.zentaFen.feature.orderphoto.model.UploadPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The album-video transaction the upload page keeps per order: one page owns it at a time, a page
 * that lost it can no longer write it, and the upload engine's recovery reads the hand-off the
 * page wrote (its key and import id) to finish or drop it.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPhotoVideoTxnStoreTest {

    @Test
    public void ownershipAndHandoffAsThePageAndTheEngineUseThem() {
        OrderPhotoVideoTxnStore.Persistence store =
                OrderPhotoVideoTxnStore.createPersistence(RuntimeEnvironment.getApplication());
        OrderPhotoVideoTxnStore.Txn txn = new OrderPhotoVideoTxnStore.Txn();
        txn.orderId = "O1";
        txn.txnId = "T1";
        txn.ownerToken = "page1";
        txn.stage = OrderPhotoVideoTxnStore.STAGE_COMPRESS;
        txn.sourcePath = "/src.mp4";
        txn.outputPath = "/out.mp4";
        assertTrue(OrderPhotoVideoTxnStore.insertTxn(store, txn));
        assertFalse("one transaction per order", OrderPhotoVideoTxnStore.insertTxn(store, txn));

        OrderPhotoVideoTxnStore.Txn claimed = OrderPhotoVideoTxnStore.updateCheckpoint(store, "O1", "T1", "page2");
        assertEquals("page2", claimed.ownerToken);
        OrderPhotoVideoTxnStore.Txn stale = OrderPhotoVideoTxnStore.copyOf(claimed);
        stale.ownerToken = "page1";
        assertFalse(OrderPhotoVideoTxnStore.saveIfMatching(store, "O1", "T1", "page1", stale));
        assertNull(OrderPhotoVideoTxnStore.takeTxn(store, "O1", "T1", "page1"));

        UploadPhoto video = new UploadPhoto();
        video.categoryId = "c1";
        video.actionId = "a1";
        video.labelId = "l1";
        OrderPhotoVideoTxnStore.Txn handoff = OrderPhotoVideoTxnStore.copyOf(claimed);
        handoff.stage = OrderPhotoVideoTxnStore.STAGE_HANDOFF;
        handoff.importTxnId = "I1";
        handoff.importTime = "1700000000000";
        handoff.handoffEmitted = true;
        handoff.pendingPhotoJson = GsonUtils.toJson(video);
        assertTrue(OrderPhotoVideoTxnStore.saveIfMatching(store, "O1", "T1", "page2", handoff));

        OrderPhotoVideoTxnStore.Txn stored = OrderPhotoVideoTxnStore.findTxn(store, "O1");
        UploadPhoto payload = (UploadPhoto) GsonUtils.fromJson(stored.pendingPhotoJson, UploadPhoto.class);
        assertEquals("O1_c1_a1_l1_1700000000000", ZZCOrderPhotoUploadManager.buildVideoUploadKey(stored, payload));

        assertFalse(OrderPhotoVideoTxnStore.consumeHandoff(store, "O1", "I2"));
        assertTrue(OrderPhotoVideoTxnStore.exists(store, "O1"));
        assertTrue(OrderPhotoVideoTxnStore.consumeHandoff(store, "O1", "I1"));
        assertFalse(OrderPhotoVideoTxnStore.exists(store, "O1"));
    }

    @Test
    public void recoveryResumesFromTheFurthestStageItsFilesAllow() {
        assertEquals(OrderPhotoVideoTxnPolicy.Decision.RESTART_COMPRESS,
                OrderPhotoVideoTxnPolicy.decideAction(OrderPhotoVideoTxnStore.STAGE_COMPRESS, true, true));
        assertEquals(OrderPhotoVideoTxnPolicy.Decision.ROLLBACK,
                OrderPhotoVideoTxnPolicy.decideAction(OrderPhotoVideoTxnStore.STAGE_COMPRESS, false, true));
        assertEquals(OrderPhotoVideoTxnPolicy.Decision.CONTINUE_THUMBNAIL,
                OrderPhotoVideoTxnPolicy.decideAction(OrderPhotoVideoTxnStore.STAGE_THUMBNAIL, false, true));
        assertEquals(OrderPhotoVideoTxnPolicy.Decision.RESTART_COMPRESS,
                OrderPhotoVideoTxnPolicy.decideAction(OrderPhotoVideoTxnStore.STAGE_THUMBNAIL, true, false));
        assertEquals(OrderPhotoVideoTxnPolicy.Decision.REEMIT_HANDOFF,
                OrderPhotoVideoTxnPolicy.decideAction(OrderPhotoVideoTxnStore.STAGE_HANDOFF, false, true));
        assertEquals(OrderPhotoVideoTxnPolicy.Decision.ROLLBACK,
                OrderPhotoVideoTxnPolicy.decideAction(OrderPhotoVideoTxnStore.STAGE_HANDOFF, true, false));
        assertEquals(OrderPhotoVideoTxnPolicy.Decision.ROLLBACK,
                OrderPhotoVideoTxnPolicy.decideAction(null, true, true));
    }
}
