package com.zentaFen.feature.orderphoto.upload;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The album-import transaction of an order: while it holds photos still to import, only its owner
 * may replace it, and what the owner writes (including where the photos came from) is read back.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPhotoImportTxnStoreTest {

    @Test
    public void onlyTheOwnerReplacesAPendingImport() {
        Context context = RuntimeEnvironment.getApplication();
        OrderPhotoImportTxnStore.Txn txn = pending("owner1");
        assertTrue(OrderPhotoImportTxnStore.saveTxnIfAllowed(context, txn));
        assertFalse(OrderPhotoImportTxnStore.saveTxnIfAllowed(context, pending("owner2")));
        assertFalse(OrderPhotoImportTxnStore.claimTxn(context, "O1", "owner2", pending("owner2")));

        OrderPhotoImportTxnStore.Txn update = pending("owner1");
        update.fromCustom = true;
        assertTrue(OrderPhotoImportTxnStore.claimTxn(context, "O1", "owner1", update));
        OrderPhotoImportTxnStore.Txn stored = OrderPhotoImportTxnStore.loadTxnForOrder(context, "O1");
        assertTrue(OrderPhotoImportTxnStore.hasPendingPhotos(stored));
        assertTrue(stored.fromCustom);
        assertFalse("a pending import is not restored from a saved page state",
                OrderPhotoImportTxnStore.isAcceptable(stored, "owner1", null));
    }

    private static OrderPhotoImportTxnStore.Txn pending(String owner) {
        OrderPhotoImportTxnStore.Txn txn = new OrderPhotoImportTxnStore.Txn();
        txn.orderId = "O1";
        txn.ownerToken = owner;
        txn.state = OrderPhotoImportTxnStore.STATE_PENDING;
        txn.pendingIds.add("content://media/1");
        return txn;
    }
}
