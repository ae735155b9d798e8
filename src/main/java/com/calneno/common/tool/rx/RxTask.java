/*
 * Runs a callback once on a chosen scheduler, optionally gated by a lifecycle owner's state. A
 * builder comes from onIo, onMain or withScheduler and may get a scope provider. execute
 * subscribes to an empty Observable so that its completion fires on that scheduler, and the
 * callback receives the scope's Context, or null when there is none.
 */
package com.calneno.common.tool.rx;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;

public class RxTask {
    public static final class RxTaskBuilder{
        public final Scheduler scheduler;

        public RxTaskBuilder(Scheduler scheduler) {
            this.scheduler = scheduler;
        }
        public TaskLifecycleScopeProvider scopeProvider;

        public RxTaskBuilder setScopeProvider(TaskLifecycleScopeProvider scopeProvider) {
            this.scopeProvider = scopeProvider;
            return this;
        }

        public void execute(final Consumer<Context> consumer){
            // An empty source emits nothing and completes at once, so onComplete is the only hook
            // that does work, and subscribeOn puts it on the chosen scheduler.
            Observable.empty()
                    .subscribeOn(scheduler)
                    .subscribe(new DefaultObserver<Object>() {
                        @Override
                        public void onNext(Object o) {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                            // Without a provider, or with one whose owner is not a Context, the
                            // consumer runs unconditionally; otherwise it runs only if the owner's
                            // lifecycle has reached the provider's state, and is silently skipped
                            // if not.
                            if(scopeProvider == null ||
                                    scopeProvider.getContext() == null
                            ) {
                                notifyConsumer();
                                return;
                            }
                            if (scopeProvider.isStateAtLeast()){
                                notifyConsumer();
                            }
                        }

                        // Exceptions from the consumer are caught and printed, so they do not
                        // reach the Rx error path.
                        private void notifyConsumer() {
                            try {
                                consumer.accept(scopeProvider != null ? scopeProvider.getContext() : null);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }
    public static RxTaskBuilder onIo(){
        return new RxTaskBuilder(Schedulers.io());
    }

    public static RxTaskBuilder onMain(){
        return new RxTaskBuilder(AndroidSchedulers.mainThread());
    }

    public static RxTaskBuilder withScheduler(Scheduler scheduler){
        return new RxTaskBuilder(scheduler);
    }
}
