/*
 * Runs each Delivery's callback on a caller-supplied executor, then acks it, releasing it when the
 * ack fails, and finishes it, while a shared ticket set and per-ticket State let destroy() cancel
 * work that has not started. dispatch() registers a QUEUED Ticket and schedules run(); run() moves
 * it through CALLBACK and ACKING to FINISHED, or to CANCELLED when the callback throws or
 * destroy() flagged it mid-callback. Cancelled deliveries are released and finished on the
 * ticket's cleanup executor, or on a new thread if that executor rejects the task. State changes
 * happen under the gate's monitor, while callbacks, acks and cleanup run outside it.
 */
package org.apache.cordova.plugin;

import java.util.HashSet;
import java.util.concurrent.Executor;

final class PublishNoteDeliveryGate {
    private final HashSet<Ticket> tickets = new HashSet<>();
    private boolean destroyed;

    /**
     * Only a ticket that is still QUEUED and still in the set is cancelled here, so a run() that
     * already claimed it keeps ownership; cleanup is scheduled after the lock is left.
     */
    private void cancel(Ticket ticket) {
        boolean local;
        synchronized (this) {
            local = ticket.state == State.QUEUED && tickets.remove(ticket);
            if (local) ticket.state = State.CANCELLED;
        }
        if (local) scheduleCancel(ticket);
    }

    /**
     * Release comes before finish, and a RuntimeException from release does not stop finish from
     * running.
     */
    private static void cancelDelivery(Delivery delivery) {
        safeRelease(delivery);
        safeFinish(delivery);
    }

    /**
     * The first block claims the ticket and bails out if destroy() or cancel() got there first, so
     * a dispatched callback runs at most once.
     */
    private void run(Ticket ticket) {
        boolean cancel = false;
        boolean callbackRan = false;
        synchronized (this) {
            if (destroyed || ticket.state != State.QUEUED || !tickets.contains(ticket)) return;
            ticket.state = State.CALLBACK;
        }
        try {
            ticket.delivery.callback();
            callbackRan = true;
        } catch (RuntimeException ignored) {
        }
        synchronized (this) {
            // A callback that threw, a destroy() during the callback, or the cancelAfterCallback
            // flag each divert to release-and-finish instead of ack.
            cancel = !callbackRan || ticket.cancelAfterCallback || destroyed;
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
        boolean acked;
        try {
            acked = ticket.delivery.ack();
        } catch (RuntimeException ignored) {
            acked = false;
        } catch (Throwable e) {
            safeRelease(ticket.delivery);
            synchronized (this) {
                ticket.state = State.FINISHED;
                tickets.remove(ticket);
            }
            safeFinish(ticket.delivery);
            throw e;
        }
        // A false or throwing ack releases the delivery; finish runs in both cases.
        if (!acked) safeRelease(ticket.delivery);
        synchronized (this) {
            ticket.state = State.FINISHED;
            tickets.remove(ticket);
        }
        safeFinish(ticket.delivery);
    }

    private static void safeFinish(Delivery delivery) {
        try {
            delivery.finish();
        } catch (RuntimeException ignored) {
        }
    }

    private static void safeRelease(Delivery delivery) {
        try {
            delivery.release();
        } catch (RuntimeException ignored) {
        }
    }

    private static void scheduleCancel(Ticket ticket) {
        Runnable cleanup = () -> cancelDelivery(ticket.delivery);
        try {
            ticket.cleanupExecutor.execute(cleanup);
        } catch (RuntimeException ignored) {
            // Fallback for a rejected cleanup task, so a cancelled delivery is still released and
            // finished.
            new Thread(cleanup, "chat_publishNote_release").start();
        }
    }

    public void destroy() {
        HashSet<Ticket> cancellations = new HashSet<>();
        synchronized (this) {
            if (destroyed) return;
            destroyed = true;
            // Iterates over a copy because tickets is modified inside the loop; tickets already in
            // ACKING are left to complete normally.
            for (Ticket ticket : new HashSet<>(tickets)) {
                if (ticket.state == State.QUEUED) {
                    ticket.state = State.CANCELLED;
                    tickets.remove(ticket);
                    cancellations.add(ticket);
                } else if (ticket.state == State.CALLBACK) {
                    // A callback in progress cannot be stopped, so it is only flagged; run() sees
                    // the flag when the callback returns and cancels instead of acking.
                    ticket.cancelAfterCallback = true;
                }
            }
        }
        for (Ticket ticket : cancellations) scheduleCancel(ticket);
    }

    public void dispatch(Executor callbackExecutor, Executor cleanupExecutor, Delivery delivery) {
        if (callbackExecutor == null || cleanupExecutor == null || delivery == null) {
            throw new IllegalArgumentException("executor, cleanupExecutor and delivery are required");
        }
        Ticket ticket;
        boolean explicitlyClosed;
        synchronized (this) {
            ticket = new Ticket(delivery, cleanupExecutor);
            // A dispatch after destroy() never runs the callback; its delivery goes straight to
            // cleanup.
            explicitlyClosed = destroyed;
            if (!explicitlyClosed) tickets.add(ticket);
        }
        if (explicitlyClosed) {
            scheduleCancel(ticket);
            return;
        }
        try {
            callbackExecutor.execute(() -> run(ticket));
        } catch (RuntimeException ignored) {
            // A rejected callback task leaves the ticket QUEUED, so cancel() removes it and
            // schedules cleanup.
            cancel(ticket);
        }
    }

    public interface Delivery {
        void callback();
        boolean ack();
        void release();
        void finish();
    }

    public enum State { QUEUED, CALLBACK, ACKING, FINISHED, CANCELLED }

    public static final class Ticket {
        final Delivery delivery;
        final Executor cleanupExecutor;
        /**
         * Read and written only while holding the gate's monitor.
         */
        State state = State.QUEUED;
        boolean cancelAfterCallback;

        public Ticket(Delivery delivery, Executor cleanupExecutor) {
            this.delivery = delivery;
            this.cleanupExecutor = cleanupExecutor;
        }
    }
}
