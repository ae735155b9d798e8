/*
 * Queues picked-image deliveries, runs each one's callback and acknowledgement on a
 * caller-supplied executor, and then releases, retries or abandons it. Each dispatched Delivery is
 * wrapped in a Ticket that moves QUEUED → CALLBACK → ACKING → FINISHED, or ends CANCELLED when
 * destroy() intervenes. The gate's own monitor guards the ticket set, the per-key failure counts
 * and the destroyed flag, while Delivery methods always run outside that monitor. Static helpers
 * hand a task to an executor with a new-thread and then inline fallback, and nested coordinators
 * track callback binding, pending recovery, durable retries and a single-run worker.
 */
package org.apache.cordova.plugin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

final class ImagePickerDeliveryGate {
    /**
     * Limit on delivery attempts per retry key, including the first. With 3, the first two
     * failures each reserve a retry and the third failure ends in abandon.
     */
    static final int MAX_DELIVERY_ATTEMPTS = 3;

    /**
     * Tickets that are queued, in their callback or being acknowledged; a ticket is removed when
     * it finishes or is cancelled.
     */
    private final HashSet<Ticket> tickets = new HashSet<>();
    /**
     * Consecutive failure count per retry key. An entry is removed on acknowledgement, on
     * exhaustion, or when a retry is abandoned.
     */
    private final Map<String, Integer> failedAttempts = new HashMap<>();
    /**
     * Set once by destroy() and never cleared; after that, new dispatches are cancelled and no
     * retries are reserved.
     */
    private boolean destroyed;
    /**
     * Separate from the gate's monitor, so coordinateReservation calls are serialized among
     * themselves without holding the lock that guards tickets.
     */
    private final Object reservationCoordinatorLock = new Object();

    /**
     * A ticket's lifecycle. FINISHED and CANCELLED are terminal, and the ticket leaves the set
     * when it reaches either.
     */
    public enum State {
        QUEUED,
        CALLBACK,
        ACKING,
        FINISHED,
        CANCELLED
    }

    public interface ExecutorFactory {
        Executor create(String threadName);
    }

    public interface ReservationOperation<T> {
        T run();
    }

    /**
     * Per-delivery hooks called by the gate. release runs only when ack did not succeed, and
     * finish runs on every path, including cancellation.
     */
    public interface Delivery {
        void callback();
        boolean ack();
        boolean release();

        default void abandon() {
        }

        default boolean canRetry() {
            return false;
        }

        default void retry() {
        }

        void finish();
    }

    public static Executor namedThreadExecutor(String threadName) {
        return newThreadExecutor(threadName);
    }

    public static void executeReliably(Executor executor,
                                       String threadName,
                                       Runnable task) {
        executeReliably(executor, ImagePickerDeliveryGate::newThreadExecutor, threadName, task);
    }

    /**
     * A task that the executor both runs and rejects by throwing still runs at most once, because
     * of the guard below. Any exception from the task is swallowed.
     */
    public static void executeReliably(Executor executor,
                                       ExecutorFactory fallbackFactory,
                                       String threadName,
                                       Runnable task) {
        if (task == null) {
            throw new IllegalArgumentException("task is required");
        }
        // Shared by every path below, so an executor that runs the task and then throws cannot
        // lead to a second run from the fallback.
        AtomicBoolean ran = new AtomicBoolean();
        Runnable once = () -> {
            if (ran.compareAndSet(false, true)) {
                try {
                    task.run();
                } catch (RuntimeException | Error ignored) {
                }
            }
        };
        if (executor != null) {
            try {
                executor.execute(once);
                return;
            } catch (RuntimeException | Error ignored) {
            }
        }
        if (fallbackFactory != null) {
            try {
                Executor fallbackExecutor = fallbackFactory.create(threadName);
                if (fallbackExecutor != null) {
                    fallbackExecutor.execute(once);
                    return;
                }
            } catch (RuntimeException | Error ignored) {
            }
        }
        // Both executors are missing or failed, so the task runs on the caller's thread.
        once.run();
    }

    public static void executeCompletionReliably(Executor executor,
                                                 String threadName,
                                                 Runnable completion,
                                                 Runnable fallback) {
        executeCompletionReliably(
            executor,
            ImagePickerDeliveryGate::newThreadExecutor,
            threadName,
            completion,
            fallback
        );
    }

    /**
     * Runs completion through executeReliably. If completion throws, fallback runs once in its
     * place and any exception it throws is swallowed.
     */
    public static void executeCompletionReliably(Executor executor,
                                                 ExecutorFactory fallbackFactory,
                                                 String threadName,
                                                 Runnable completion,
                                                 Runnable fallback) {
        if (completion == null || fallback == null) {
            throw new IllegalArgumentException("completion and failure are required");
        }
        AtomicBoolean fallbackRan = new AtomicBoolean();
        executeReliably(executor, fallbackFactory, threadName, () -> {
            try {
                completion.run();
            } catch (RuntimeException | Error ignored) {
                if (fallbackRan.compareAndSet(false, true)) {
                    try {
                        fallback.run();
                    } catch (RuntimeException | Error ignoredFallback) {
                    }
                }
            }
        });
    }

    /**
     * Starts a new thread for each task it is given. A null or empty name falls back to a default
     * thread name.
     */
    private static Executor newThreadExecutor(String threadName) {
        String safeName = threadName == null || threadName.isEmpty()
            ? "image_picker_worker"
            : threadName;
        return task -> new Thread(task, safeName).start();
    }

    public static final class Ticket {
        final Delivery delivery;
        final Executor cleanupExecutor;
        final String retryKey;
        final String reservationId;
        /**
         * Read and written only while holding the gate's monitor.
         */
        State state = State.QUEUED;
        /**
         * Set by destroy() while the callback is running; run() then cancels the ticket instead of
         * acknowledging it.
         */
        boolean cancelAfterCallback;

        public Ticket(Delivery delivery, Executor cleanupExecutor, String retryKey, String reservationId) {
            this.delivery = delivery;
            this.cleanupExecutor = cleanupExecutor;
            this.retryKey = retryKey;
            this.reservationId = reservationId;
        }
    }

    /**
     * True while any live ticket carries this id. A null or empty id never matches.
     */
    public boolean isActiveReservation(String reservationId) {
        if (reservationId == null || reservationId.isEmpty()) {
            return false;
        }
        synchronized (this) {
            for (Ticket ticket : tickets) {
                if (reservationId.equals(ticket.reservationId)
                    && ticket.state != State.FINISHED
                    && ticket.state != State.CANCELLED) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Runs the operation while holding the coordinator lock and returns its result. Exceptions
     * from the operation propagate to the caller.
     */
    public <T> T coordinateReservation(ReservationOperation<T> operation) {
        if (operation == null) {
            throw new IllegalArgumentException("operation is required");
        }
        synchronized (reservationCoordinatorLock) {
            return operation.run();
        }
    }

    public static final class BindingFinish<T> {
        final boolean finished;
        final T pendingRecovery;

        public BindingFinish(boolean finished, T pendingRecovery) {
            this.finished = finished;
            this.pendingRecovery = pendingRecovery;
        }
    }

    public static final class RecoveryFinish<T> {
        final boolean finished;
        final PendingRecovery<T> pendingRecovery;

        public RecoveryFinish(boolean finished, PendingRecovery<T> pendingRecovery) {
            this.finished = finished;
            this.pendingRecovery = pendingRecovery;
        }
    }

    /**
     * Holds at most one bound reservation id, plus the latest recovery deferred while that binding
     * is active.
     */
    public static final class CallbackBindingHandoff<T> {
        private String activeReservationId;
        private T pendingRecovery;

        public synchronized boolean bind(String reservationId) {
            if (reservationId == null || reservationId.isEmpty() || activeReservationId != null) {
                return false;
            }
            activeReservationId = reservationId;
            return true;
        }

        /**
         * Keeps only the latest recovery, replacing any earlier one. It is refused when nothing is
         * bound or the recovery is null.
         */
        public synchronized boolean deferReplacement(T recovery) {
            if (activeReservationId == null || recovery == null) {
                return false;
            }
            pendingRecovery = recovery;
            return true;
        }

        /**
         * Drops the deferred recovery but leaves the binding in place, so a later finish with the
         * bound id still succeeds and returns null.
         */
        public synchronized void destroy() {
            pendingRecovery = null;
        }

        public synchronized boolean hasActiveBinding() {
            return activeReservationId != null;
        }

        public synchronized boolean isActive(String reservationId) {
            return reservationId != null && reservationId.equals(activeReservationId);
        }

        /**
         * Only the bound id clears the binding, and the deferred recovery is returned exactly
         * once. A mismatched id leaves both untouched.
         */
        public synchronized BindingFinish<T> finish(String reservationId) {
            boolean finished = isActive(reservationId);
            T recovery = null;
            if (finished) {
                activeReservationId = null;
                recovery = pendingRecovery;
                pendingRecovery = null;
            }
            return new BindingFinish<>(finished, recovery);
        }
    }

    public static final class PendingRecovery<T> {
        final T identity;
        private boolean resolving;
        private boolean consumed;

        public PendingRecovery(T identity) {
            if (identity == null) {
                throw new IllegalArgumentException("identity is required");
            }
            this.identity = identity;
        }
    }

    public interface RecoveryActions<T> {
        boolean isCurrent(T identity);

        boolean terminalExists(T identity);

        void scheduleTerminal(T identity);

        void closeMissing(T identity);
    }

    public enum RecoveryOutcome {
        BLOCKED,
        SCHEDULED,
        CLOSED,
        STALE,
        ALREADY_CONSUMED
    }

    /**
     * Wraps the binding handoff so that at most one bound callback holds off recovery work. After
     * destroy, nothing new can be bound or deferred.
     */
    public static final class PendingRecoveryCoordinator<T> {
        private final CallbackBindingHandoff<PendingRecovery<T>> binding =
            new CallbackBindingHandoff<>();
        private boolean destroyed;

        public synchronized boolean bind(String reservationId) {
            return !destroyed && binding.bind(reservationId);
        }

        public synchronized boolean hasActiveBinding() {
            return binding.hasActiveBinding();
        }

        public synchronized boolean isActive(String reservationId) {
            return binding.isActive(reservationId);
        }

        /**
         * Rejects a recovery already consumed by resume, so a resolved recovery cannot be queued
         * again.
         */
        public synchronized boolean deferReplacement(PendingRecovery<T> recovery) {
            return !destroyed
                && recovery != null
                && !recovery.consumed
                && binding.deferReplacement(recovery);
        }

        public PendingRecovery<T> newRecovery(T identity) {
            return new PendingRecovery<>(identity);
        }

        public synchronized RecoveryFinish<T> finish(String reservationId) {
            BindingFinish<PendingRecovery<T>> bindingFinish = binding.finish(reservationId);
            return new RecoveryFinish<>(bindingFinish.finished, bindingFinish.pendingRecovery);
        }

        public synchronized void destroy() {
            destroyed = true;
            binding.destroy();
        }

        /**
         * Resolves a recovery at most once. BLOCKED leaves it unconsumed so the caller can resume
         * later, and every other non-null result marks it consumed. The actions run outside the
         * monitor.
         */
        public RecoveryOutcome resume(PendingRecovery<T> recovery,
                                      RecoveryActions<T> actions) {
            if (recovery == null || actions == null) {
                return RecoveryOutcome.STALE;
            }

            boolean checkedTerminal = false;
            synchronized (this) {
                if (recovery.consumed) {
                    return RecoveryOutcome.ALREADY_CONSUMED;
                }
                if (destroyed) {
                    recovery.consumed = true;
                    return RecoveryOutcome.STALE;
                }
                // An active binding or a concurrent resume blocks this call; resolving acts as a
                // per-recovery claim.
                if (binding.hasActiveBinding() || recovery.resolving) {
                    return RecoveryOutcome.BLOCKED;
                }
                recovery.resolving = true;
            }

            // Order matters: a stale identity exits first, an existing terminal is scheduled, and
            // only otherwise is the missing one closed.
            try {
                if (!actions.isCurrent(recovery.identity)) {
                    return RecoveryOutcome.STALE;
                }
                if (actions.terminalExists(recovery.identity)) {
                    actions.scheduleTerminal(recovery.identity);
                    return RecoveryOutcome.SCHEDULED;
                }
                // closeMissing is about to be attempted; do not retry it on failure
                checkedTerminal = true;
                actions.closeMissing(recovery.identity);
                return RecoveryOutcome.CLOSED;
            } catch (RuntimeException | Error error) {
                // If a callback was bound while the actions ran, the failure is reported as
                // SCHEDULED and closeMissing is not attempted.
                synchronized (this) {
                    if (binding.hasActiveBinding()) {
                        return RecoveryOutcome.SCHEDULED;
                    }
                }
                if (!checkedTerminal) {
                    try {
                        actions.closeMissing(recovery.identity);
                    } catch (RuntimeException | Error ignored) {
                    }
                }
                return RecoveryOutcome.CLOSED;
            } finally {
                // Runs on every path past the claim, so even a STALE or failed resolution consumes
                // the recovery.
                synchronized (this) {
                    recovery.resolving = false;
                    recovery.consumed = true;
                }
            }
        }
    }

    /**
     * Remembers that another delivery was requested during the current one, and runs the schedule
     * at most once when finish is called.
     */
    public static final class PendingNextDelivery {
        private boolean pending;
        private final Runnable schedule;

        public PendingNextDelivery(Runnable schedule) {
            if (schedule == null) {
                throw new IllegalArgumentException("schedule is required");
            }
            this.schedule = schedule;
        }

        public synchronized void markPending() {
            pending = true;
        }

        /**
         * The flag is cleared even when shouldContinue is false. schedule runs outside the
         * monitor, and its exceptions reach the caller.
         */
        public void finish(boolean shouldContinue) {
            boolean shouldRun;
            synchronized (this) {
                shouldRun = pending && shouldContinue;
                pending = false;
            }
            if (shouldRun) {
                schedule.run();
            }
        }
    }

    public enum DurableAttempt {
        SUCCESS,
        STALE,
        RETRYABLE_FAILURE
    }

    public enum DurableOutcome {
        SUCCESS,
        STALE,
        EXHAUSTED
    }

    public interface DurableOperation {
        DurableAttempt run();
    }

    /**
     * Re-runs an operation straight away until it succeeds, turns stale, or uses up its failure
     * budget for the key.
     */
    public static final class DurableOperationCoordinator {
        private static final int MAX_ATTEMPTS = 3;
        private final Map<String, Integer> failedAttempts = new HashMap<>();

        /**
         * Counts this failure. With MAX_ATTEMPTS 3, failures 1 and 2 allow another run, and
         * failure 3 returns false, so the operation runs at most three times.
         */
        private synchronized boolean reserveFailure(String retryKey) {
            int attempts = failedAttempts.containsKey(retryKey)
                ? failedAttempts.get(retryKey) + 1
                : 1;
            if (attempts >= MAX_ATTEMPTS) {
                return false;
            }
            failedAttempts.put(retryKey, attempts);
            return true;
        }

        private synchronized void reset(String retryKey) {
            failedAttempts.remove(retryKey);
        }

        /**
         * A thrown exception counts as a retryable failure. Every outcome clears the key's count,
         * so the next run starts fresh.
         */
        public DurableOutcome run(String retryKey, DurableOperation operation) {
            if (retryKey == null || retryKey.isEmpty() || operation == null) {
                throw new IllegalArgumentException("retryKey and operation are required");
            }
            while (true) {
                DurableAttempt attempt;
                try {
                    attempt = operation.run();
                } catch (RuntimeException | Error ignored) {
                    attempt = DurableAttempt.RETRYABLE_FAILURE;
                }
                if (attempt == DurableAttempt.SUCCESS) {
                    reset(retryKey);
                    return DurableOutcome.SUCCESS;
                }
                if (attempt == DurableAttempt.STALE) {
                    reset(retryKey);
                    return DurableOutcome.STALE;
                }
                if (!reserveFailure(retryKey)) {
                    reset(retryKey);
                    return DurableOutcome.EXHAUSTED;
                }
            }
        }
    }

    /**
     * Same counting as above for deliveries: it returns false on the third failure for a key and
     * drops that key's count. A null or empty key never retries.
     */
    private boolean reserveRetry(String retryKey) {
        synchronized (this) {
            if (destroyed || retryKey == null || retryKey.isEmpty()) {
                return false;
            }
            int attempts = failedAttempts.containsKey(retryKey)
                ? failedAttempts.get(retryKey) + 1
                : 1;
            if (attempts >= MAX_DELIVERY_ATTEMPTS) {
                failedAttempts.remove(retryKey);
                return false;
            }
            failedAttempts.put(retryKey, attempts);
            return true;
        }
    }

    private void resetFailures(String retryKey) {
        synchronized (this) {
            if (retryKey != null) {
                failedAttempts.remove(retryKey);
            }
        }
    }

    /**
     * Pure check of whether a replacement callback may take over the current one. The replacement
     * either carries no owner (null token and attempt 0), or has a different token object and a
     * different positive attempt. For example, current (A, 2) with replacement (B, 3) passes, but
     * (B, 2) fails. In both cases the retry keys must be equal and non-null and the versions must
     * match.
     */
    public static boolean isExactCallbackReplacement(boolean destroyed,
                                                     boolean hasActiveBinding,
                                                     Object currentOwnerToken,
                                                     long currentOwnerAttempt,
                                                     String currentRetryKey,
                                                     long currentDeliveryVersion,
                                                     Object replacementOwnerToken,
                                                     long replacementOwnerAttempt,
                                                     String replacementRetryKey,
                                                     long replacementDeliveryVersion) {
        if (destroyed
            || !hasActiveBinding
            || currentOwnerToken == null
            || currentOwnerAttempt <= 0) {
            return false;
        }
        boolean sameRegisteredFallback =
            replacementOwnerToken == null && replacementOwnerAttempt == 0;
        boolean sameTenantAtomicOwner =
            replacementOwnerToken != null
                && replacementOwnerAttempt > 0
                && currentOwnerToken != replacementOwnerToken
                && currentOwnerAttempt != replacementOwnerAttempt;
        return (sameRegisteredFallback || sameTenantAtomicOwner)
            && currentRetryKey != null
            && currentRetryKey.equals(replacementRetryKey)
            && currentDeliveryVersion == replacementDeliveryVersion;
    }

    public void dispatch(Executor executor, Executor cleanupExecutor, Delivery delivery) {
        dispatch(executor, cleanupExecutor, null, delivery);
    }

    public void dispatch(Executor executor,
                         Executor cleanupExecutor,
                         String retryKey,
                         Delivery delivery) {
        dispatch(executor, cleanupExecutor, retryKey, null, delivery);
    }

    /**
     * The ticket is registered and the destroyed flag read in one locked step, so destroy() either
     * sees the ticket or this call sees destroyed and cancels it.
     */
    public void dispatch(Executor executor,
                         Executor cleanupExecutor,
                         String retryKey,
                         String reservationId,
                         Delivery delivery) {
        if (executor == null || cleanupExecutor == null || delivery == null) {
            throw new IllegalArgumentException("executor, cleanupExecutor and delivery are required");
        }
        Ticket ticket;
        boolean destroyedSnapshot;
        synchronized (this) {
            ticket = new Ticket(delivery, cleanupExecutor, retryKey, reservationId);
            destroyedSnapshot = destroyed;
            if (!destroyedSnapshot) {
                tickets.add(ticket);
            }
        }
        if (destroyedSnapshot) {
            scheduleCancel(ticket);
            return;
        }
        try {
            // Only a RuntimeException from execute counts as rejection; the attempt is then
            // treated as failed rather than dropped.
            executor.execute(() -> run(ticket));
        } catch (RuntimeException ignored) {
            failDispatch(ticket);
        }
    }

    /**
     * Idempotent. Queued tickets are cancelled now, tickets in their callback are flagged, and
     * acknowledging tickets complete as usual. Cleanup runs after the monitor is released.
     */
    public void destroy() {
        HashSet<Ticket> queuedToCancel = new HashSet<>();
        synchronized (this) {
            if (destroyed) {
                return;
            }
            destroyed = true;
            for (Ticket ticket : new HashSet<>(tickets)) {
                if (ticket.state == State.QUEUED) {
                    ticket.state = State.CANCELLED;
                    tickets.remove(ticket);
                    queuedToCancel.add(ticket);
                } else if (ticket.state == State.CALLBACK) {
                    ticket.cancelAfterCallback = true;
                }
            }
        }
        for (Ticket ticket : queuedToCancel) {
            scheduleCancel(ticket);
        }
    }

    /**
     * Exits if the ticket was already cancelled, run, or the gate destroyed. The callback runs
     * unlocked, and a thrown callback skips ack, so the attempt counts as failed.
     */
    private void run(Ticket ticket) {
        boolean callbackCompleted = false;
        boolean ack = false;
        boolean cancel;
        synchronized (this) {
            if (destroyed || ticket.state != State.QUEUED || !tickets.contains(ticket)) {
                return;
            }
            ticket.state = State.CALLBACK;
        }
        try {
            ticket.delivery.callback();
            callbackCompleted = true;
        } catch (RuntimeException | Error ignored) {
        }
        // Checked after the callback, so a destroy() during the callback turns into a cancellation
        // (release then finish) on this thread.
        synchronized (this) {
            cancel = ticket.cancelAfterCallback || destroyed;
            if (cancel) {
                ticket.state = State.CANCELLED;
                tickets.remove(ticket);
            } else {
                ticket.state = State.ACKING;
            }
        }
        if (cancel) {
            cancelDelivery(ticket.delivery);
            return;
        }
        if (callbackCompleted) {
            try {
                ack = ticket.delivery.ack();
            } catch (RuntimeException | Error ignored) {
                ack = false;
            }
        }
        completeAttempt(ticket, ack);
    }

    /**
     * release is called only when ack failed. On success the failure count is reset. Otherwise a
     * successful release, canRetry and a reserved slot lead to finish followed by retry, and any
     * other outcome resets, abandons and finishes.
     */
    private void completeAttempt(Ticket ticket, boolean ack) {
        boolean released = ack || safeRelease(ticket.delivery);
        synchronized (this) {
            ticket.state = State.FINISHED;
            tickets.remove(ticket);
        }
        if (ack) {
            resetFailures(ticket.retryKey);
            safeFinish(ticket.delivery);
            return;
        }
        // If retry throws, the key's count is reset and the delivery is abandoned after finish has
        // already run.
        if (released
            && safeCanRetry(ticket.delivery)
            && reserveRetry(ticket.retryKey)) {
            safeFinish(ticket.delivery);
            if (!safeRetry(ticket.delivery)) {
                resetFailures(ticket.retryKey);
                safeAbandon(ticket.delivery);
            }
            return;
        }
        resetFailures(ticket.retryKey);
        safeAbandon(ticket.delivery);
        safeFinish(ticket.delivery);
    }

    /**
     * Does nothing if the ticket has already left QUEUED, for example because the executor ran it
     * before throwing or destroy() cancelled it.
     */
    private void failDispatch(Ticket ticket) {
        boolean cancel;
        synchronized (this) {
            if (ticket.state != State.QUEUED || !tickets.contains(ticket)) {
                return;
            }
            cancel = destroyed;
            ticket.state = cancel ? State.CANCELLED : State.ACKING;
            if (cancel) {
                tickets.remove(ticket);
            }
        }
        if (cancel) {
            scheduleCancel(ticket);
            return;
        }
        completeAttempt(ticket, false);
    }

    /**
     * A throwing release counts as not released, which routes the ticket to abandon instead of
     * retry.
     */
    private static boolean safeRelease(Delivery delivery) {
        try {
            return delivery.release();
        } catch (RuntimeException | Error ignored) {
            return false;
        }
    }

    private static boolean safeCanRetry(Delivery delivery) {
        try {
            return delivery.canRetry();
        } catch (RuntimeException | Error ignored) {
            return false;
        }
    }

    private static boolean safeRetry(Delivery delivery) {
        try {
            delivery.retry();
            return true;
        } catch (RuntimeException | Error ignored) {
            return false;
        }
    }

    private static void safeAbandon(Delivery delivery) {
        try {
            delivery.abandon();
        } catch (RuntimeException | Error ignored) {
        }
    }

    private static void safeFinish(Delivery delivery) {
        try {
            delivery.finish();
        } catch (RuntimeException | Error ignored) {
        }
    }

    /**
     * Uses the ticket's cleanup executor, then a new thread named for release work, then the
     * caller's thread.
     */
    private static void scheduleCancel(Ticket ticket) {
        Runnable cleanup = () -> cancelDelivery(ticket.delivery);
        executeReliably(ticket.cleanupExecutor, "image_picker_release", cleanup);
    }

    /**
     * Cancellation never retries or abandons; it only releases and finishes, and each step's
     * exceptions are swallowed.
     */
    private static void cancelDelivery(Delivery delivery) {
        safeRelease(delivery);
        safeFinish(delivery);
    }

    /**
     * Ensures only one task runs at a time. A normal return leaves running true, so later start
     * calls return false until finish() is called.
     */
    public static final class WorkerCoordinator {
        private boolean running;

        public boolean start(Executor executor, String threadName, Runnable task) {
            return start(executor, ImagePickerDeliveryGate::namedThreadExecutor, threadName, task);
        }

        public boolean start(Executor executor,
                             ExecutorFactory fallbackFactory,
                             String threadName,
                             Runnable task) {
            if (task == null) {
                throw new IllegalArgumentException("task is required");
            }
            synchronized (this) {
                if (running) {
                    return false;
                }
                running = true;
            }
            // running is reset here only when the task throws. Whether the executor or the
            // fallback ran it, start reports true.
            executeReliably(executor, fallbackFactory, threadName, () -> {
                try {
                    task.run();
                } catch (RuntimeException | Error ignored) {
                    finish();
                }
            });
            return true;
        }

        public synchronized void finish() {
            running = false;
        }

        public synchronized boolean isRunning() {
            return running;
        }
    }
}
