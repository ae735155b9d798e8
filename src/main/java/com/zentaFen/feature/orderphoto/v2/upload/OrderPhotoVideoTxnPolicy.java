/*
 * Chooses the recovery step for an interrupted video transaction from its stored stage and from
 * whether the source and the confined output can be read.
 */
package com.zentaFen.feature.orderphoto.v2.upload;

final class OrderPhotoVideoTxnPolicy {

    public enum Decision {
        RESTART_COMPRESS,
        CONTINUE_THUMBNAIL,
        REEMIT_HANDOFF,
        ROLLBACK
    }

    public OrderPhotoVideoTxnPolicy() {}

    public static Decision decideAction(String stage, boolean sourceReadable, boolean confinedOutputReadable) {
        if (OrderPhotoVideoTxnStore.STAGE_COMPRESS.equals(stage)) {
            return sourceReadable ? Decision.RESTART_COMPRESS : Decision.ROLLBACK;
        }
        if (OrderPhotoVideoTxnStore.STAGE_THUMBNAIL.equals(stage)) {
            // A readable output lets the thumbnail step resume; otherwise the work falls back to
            // recompressing from the source.
            if (confinedOutputReadable) return Decision.CONTINUE_THUMBNAIL;
            return sourceReadable ? Decision.RESTART_COMPRESS : Decision.ROLLBACK;
        }
        if (OrderPhotoVideoTxnStore.STAGE_HANDOFF.equals(stage)) {
            return confinedOutputReadable ? Decision.REEMIT_HANDOFF : Decision.ROLLBACK;
        }
        // Unknown or null stages roll back.
        return Decision.ROLLBACK;
    }
}
