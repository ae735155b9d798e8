/*
 * Splits a list into the items an admission attempt accepts and the items it rejects, keeping
 * source order in each list and returning both as read-only views.
 */
package com.zentaFen.feature.orderphoto.v2.upload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Partitions a batch into accepted and rejected items by an admission attempt. Null items are
 * dropped.
 */
final class OrderPhotoUploadBatchAdmissionCoordinator {

    public interface AdmissionAttempt<T> {
        boolean accept(T item);
    }

    public static final class Result<T> {

        public final List<T> accepted;
        public final List<T> rejected;

        public Result(List<T> accepted, List<T> rejected) {
            // The views wrap the lists built by partition, which keeps no other reference to them.
            this.accepted = Collections.unmodifiableList(accepted);
            this.rejected = Collections.unmodifiableList(rejected);
        }
    }

    public OrderPhotoUploadBatchAdmissionCoordinator() {}

    public static <T> Result<T> partition(List<T> source, AdmissionAttempt<T> attempt) {
        ArrayList<T> accepted = new ArrayList<>();
        ArrayList<T> rejected = new ArrayList<>();
        // A null list or a null attempt gives two empty lists instead of throwing.
        if (source == null || attempt == null) {
            return new Result<>(accepted, rejected);
        }

        for (T item : source) {
            // accept runs once per non-null item. Null items land in neither list, so accepted
            // plus rejected can be fewer than the source.
            if (item != null && attempt.accept(item)) {
                accepted.add(item);
            } else if (item != null) {
                rejected.add(item);
            }
        }
        return new Result<>(accepted, rejected);
    }
}
