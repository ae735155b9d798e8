/*
 * Serializes work for one session onto a single dedicated executor thread and manages modules
 * loaded by class name. asyncTask, syncTask and syncCall run inline when already on that thread
 * and otherwise hand the work to the executor, while postTask always queues. UserAgentException
 * thrown by a task is logged and forwarded to the listener. Module lifecycle calls catch and log
 * failures per module, and destory runs on the executor, so teardown comes after work already
 * queued.
 */
package dravavex.voip.basic;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import dravavex.voip.Logger;

public abstract class UserAgent {
    protected ExecutorService executor;
    protected long executorThreadId;
    protected UserAgentListener uaListener;
    /**
     * Volatile so other threads see the flag that destory sets on the executor thread.
     */
    protected volatile boolean isDestroied = false;
    protected final String sid;

    protected String ip;

    /**
     * LinkedHashMap keeps load order, so modules are initialized, notified and destroyed in the
     * order loaded; keyed by class, loading the same class twice replaces the earlier instance.
     */
    private Map<Class<?>, Module> modules = new LinkedHashMap<>();

    /**
     * Only UserAgentException is caught; other runtime exceptions reach the caller or the executor
     * thread.
     */
    private Runnable taskWrapper(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (UserAgentException e) {
                Logger.w(e);
                if (null != uaListener) {
                    uaListener.userAgentError(e);
                }
            }
        };
    }

    public void asyncTask(Runnable task) {
        Runnable runnable = taskWrapper(task);
        if (isExecutorThread()) {
            runnable.run();
        } else {
            executor.execute(runnable);
        }
    }

    public boolean bind(String sid, UserAgentConfig config) {
        return false;
    }

    public void checkCurrentThread() {
        // Blocking for a response on the executor thread would stall the only thread that can run
        // the awaited work.
        if (executorThreadId == Thread.currentThread().getId()) {
            throw new RuntimeException("Invalid thread, could not wait response in Callback thread");
        }
    }

    public void destory() {
        asyncTask(() -> {
            destroyModules();
            isDestroied = true;
            if (null != executor) {
                executor.shutdown();
            }
        });
    }

    public void destroyModules() {
        for (Module module : modules.values()) {
            try {
                module.destroy();
            } catch (Exception e) {
                Logger.w(e);
            }
        }
    }

    /**
     * Unchecked cast: the caller chooses M, so a wrong type shows up as ClassCastException where
     * the result is used.
     */
    public <M extends Module> M getFunction(Class<?> clazz) {
        return (M) modules.get(clazz);
    }

    public String getSid() {
        return sid;
    }

    public void initModules() {
        for (Module module : modules.values()) {
            try {
                module.initialize(this);
            } catch (Exception e) {
                Logger.w(e);
            }
        }
    }

    public boolean isExecutorThread() {
        return executorThreadId == Thread.currentThread().getId();
    }

    public void loadModule(String className) {
        try {
            Class<?> clazz = this.getClass().getClassLoader().loadClass(className);
            // The module class needs an accessible no-arg constructor; any failure, including an
            // unknown name, is only logged and nothing is registered.
            Module module = (Module) clazz.newInstance();
            modules.put(clazz, module);
        } catch (Exception e) {
            Logger.w(e);
        }
    }

    public void passUAError() {
        for (Module module : modules.values()) {
            try {
                module.onError();
            } catch (Exception e) {
                Logger.w(e);
            }
        }
    }

    public void postTask(Runnable task) {
        executor.execute(taskWrapper(task));
    }

    public void setListener(UserAgentListener uaListener) {
        this.uaListener = uaListener;
    }

    public <T> T syncCall(Callable<T> callable) throws Exception {
        // 同步调用模式
        Callable<T> callWrapper = () -> {
            try {
                // Exceptions from the callable are logged and turned into a null result.
                return callable.call();
            } catch (Exception e) {
                Logger.w(e);
            }
            return null;
        };

        // 如果从executor线程同步调用，可以直接访问执行，否则将任务提交到executor队列并等待执行完毕
        if (isExecutorThread()) {
            return callWrapper.call();
        } else {
            Future<T> future = executor.submit(callWrapper);
            return future.get();
        }
    }

    public void syncTask(Runnable task) {
        Runnable runnable = taskWrapper(task);
        if (isExecutorThread()) {
            runnable.run();
        } else {
            CountDownLatch latch = new CountDownLatch(1);
            executor.execute(() -> {
                try {
                    runnable.run();
                } finally {
                    // Counted down in finally so the waiting caller is released even if the task
                    // throws something taskWrapper does not catch.
                    latch.countDown();
                }
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
            }
        }
    }

    public void unBind() {
    }

    public UserAgent(String sid) {
        this.sid = sid;
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "UserAgent [ " + sid + " ] Thread");
            // Uncaught exceptions on the session thread are logged rather than left to the default
            // handler.
            thread.setUncaughtExceptionHandler((t, e) -> Logger.w(e));
            return thread;
        });

        CountDownLatch latch = new CountDownLatch(1);
        // Records the executor thread's id so isExecutorThread can recognize it; the constructor
        // waits at most one second for this task to run.
        executor.execute(() -> {
            executorThreadId = Thread.currentThread().getId();
            latch.countDown();
        });
        try {
            latch.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // swallow
        }
    }

}
