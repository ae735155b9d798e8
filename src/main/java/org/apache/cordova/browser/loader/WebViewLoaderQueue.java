/*
 * Runs WebViewLoader page loads one at a time through a single shared instance. addLoadingTask
 * either starts a loader at once or queues it and posts a MSG_LOAD_URL message. handleMessage then
 * calls popAndLoadUrl, which takes the head of the queue, makes it the current loader and calls
 * loadNow on it. Changes to the queue happen under the instance lock. Each pop first clears every
 * pending handler message, so a load still waiting is cancelled once another load starts.
 */
package org.apache.cordova.browser.loader;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * 专门处理WebViewLoader队列的任务
 */
public class WebViewLoaderQueue {

    protected static final int MSG_LOAD_URL = 100;
    protected static final String TAG = "WebViewLoaderQueue";
    public static volatile WebViewLoaderQueue sWebViewLoaderQueue;
    /**
     * Pending loaders in load order: the front path and move2first reorder it, and popAndLoadUrl
     * removes from the head.
     */
    protected final LinkedList<WebViewLoader> mQueue = new LinkedList<>();
    /**
     * The no-argument Handler constructor binds messages to the Looper of the thread that builds
     * the queue, normally the first caller of getInstance.
     */
    private final Handler mHandler = new WeakHandler(this);
    /**
     * 记录当前需要加载的WebViewHelper
     */
    private WebViewLoader mCurrentWvHelper;
    /**
     * 是否暂停对队列取任务的处理
     */
    private boolean isPaused;

    /**
     * 将WebViewHelper放到待加载队列中
     *
     * @param helper
     * @param bLoadFirst 是否这个WebViewHelper将设置为第一个在加载的
     */
    private void enqueueMessage(WebViewLoader helper, boolean bLoadFirst) {
        synchronized (WebViewLoaderQueue.this) {
            // On the front path an entry already in the queue is moved to the head rather than
            // added again, so the loader appears only once.
            if (bLoadFirst) {
                if (contains(helper)) {
                    this.move2first(helper);
                } else {
                    this.mQueue.addFirst(helper);
                }
                // getWaitTime picks the dispatch: 300 posts a load 300 ms later, 0 posts it at
                // once, and a negative value sends nothing, so the loader waits at the head for
                // another dispatch. Both posting branches drop earlier MSG_LOAD_URL messages
                // first.
                long delay = helper.getWaitTime();
                if (delay > 0) {
                    // 需要等待一定的时间再loadUrl
                    mHandler.removeMessages(MSG_LOAD_URL);
                    Message msg = Message.obtain();
                    msg.what = MSG_LOAD_URL;
                    msg.obj = helper;
                    mHandler.sendMessageDelayed(msg, delay);
                } else if (delay == 0) {
                    // 立即开始loadUrl
                    mHandler.removeMessages(MSG_LOAD_URL);
                    Message msg = Message.obtain();
                    msg.what = MSG_LOAD_URL;
                    msg.obj = helper;
                    mHandler.sendMessage(msg);
                }
            } else {
                if (!contains(helper)) {
                    this.mQueue.add(helper);
                }
                // arg1 = 1 makes handleMessage call popAndLoadUrl(), which starts the head only if
                // the current loader is not loading. Front-path messages leave arg1 at 0 and load
                // without that check.
                Message msg = Message.obtain();
                msg.what = MSG_LOAD_URL;
                msg.arg1 = 1;
                mHandler.sendMessage(msg);
            }
        }
    }

    public static WebViewLoaderQueue getInstance() {
        // Double-checked locking: the outer test avoids the lock once the instance exists, and the
        // inner test stops two threads from each creating one.
        if (sWebViewLoaderQueue == null) {
            synchronized (WebViewLoaderQueue.class) {
                if (sWebViewLoaderQueue == null) {
                    sWebViewLoaderQueue = new WebViewLoaderQueue();
                }
            }
        }
        return sWebViewLoaderQueue;
    }

    /**
     * 添加一个WebViewHelper对象到待加载队列中
     *
     * @param helper
     * @return
     */
    public boolean addLoadingTask(WebViewLoader helper) {
        return addLoadingTask(helper, false);
    }

    /**
     * 是否已包含
     *
     * @param helper
     * @return
     */
    public boolean contains(WebViewLoader helper) {
        return mQueue.contains(helper);
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_URL:
                if (msg.arg1 == 1) {
                    popAndLoadUrl();
                } else {
                    popAndLoadUrl(false);
                }
                break;
            default:
                break;
        }
    }

    public boolean isEmpty() {
        return mQueue.isEmpty();
    }

    public boolean isFree() {
        // True when nothing has started yet, or when the last started loader reports that it is no
        // longer loading.
        return mCurrentWvHelper == null || !mCurrentWvHelper.isLoading();
    }

    /**
     * 将helper移到首位。如果helper没有存在队列中则什么都不做
     *
     * @param helper
     * @return
     */
    public boolean move2first(WebViewLoader helper) {
        synchronized (WebViewLoaderQueue.this) {
            if (helper == null || this.mQueue.isEmpty()) {
                return false;
            }
            // indexOf returns -1 for an absent helper, which leads to false; 0 means it is already
            // first.
            int index = this.mQueue.indexOf(helper);
            if (index == 0) {
                return true;
            }
            if (index > 0) {
                WebViewLoader tmp = this.mQueue.remove(index);
                if (tmp != null) {
                    this.mQueue.addFirst(tmp);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 当前任务不在加载中时，弹出webView并加载url地址
     */
    public boolean popAndLoadUrl() {
        return popAndLoadUrl(mCurrentWvHelper != null && mCurrentWvHelper.isLoading());
    }

    /**
     * 将WebViewHelper从待加载队列中删除
     *
     * @param helper
     */
    public boolean remove(WebViewLoader helper) {
        synchronized (WebViewLoaderQueue.this) {
            if (helper == null) {
                return false;
            }
            // Removing the current loader only forgets it, which makes isFree true; the queue is
            // not searched.
            if (helper == mCurrentWvHelper) {
                mCurrentWvHelper = null;
                return true;
            }
            if (this.mQueue.isEmpty()) {
                return false;
            }
            int index = this.mQueue.indexOf(helper);
            if (index >= 0) {
                return this.mQueue.remove(index) != null;
            }
        }
        return false;
    }

    public void reset() {
        synchronized (WebViewLoaderQueue.this) {
            mQueue.clear();
        }
    }

    /**
     * 暂停对队列取任务的处理
     *
     * @param isPaused
     */
    public void setPaused(boolean isPaused) {
        if (this.isPaused && isPaused) {
            return;
        }
        this.isPaused = isPaused;
    }


    /**
     * 添加一个WebViewHelper对象到待加载队列中
     * 只要调用此方法就立即取出第一个helper并加载
     *
     * @param helper
     * @param bLoadFirst 是否这个WebViewHelper将设置为第一个在加载的
     * @return
     */
    public boolean addLoadingTask(WebViewLoader helper, boolean bLoadFirst) {
        if (helper != null) {
            // A front request while the current loader is idle skips the queue, and loadNow's
            // result is returned. Every other case, including a null helper, returns false, even
            // when the load starts later.
            if (bLoadFirst && isFree()) {
                mCurrentWvHelper = helper;
                return helper.loadNow();
            } else {
                enqueueMessage(helper, bLoadFirst);
            }
        }
        return false;
    }

    /**
     * 弹出webView并加载url地址
     *
     * @param checkFree 检查webView是加载中，如果不是空闲，那么不能进行加载
     */
    public boolean popAndLoadUrl(boolean checkFree) {
        synchronized (WebViewLoaderQueue.this) {
            // A true argument returns false without touching the queue; popAndLoadUrl() uses this
            // to wait while a load is running.
            if (isPaused || this.mQueue.isEmpty() || checkFree) {
                return false;
            }
            // Cancels every pending message and callback, including delayed loads posted by
            // enqueueMessage.
            mHandler.removeCallbacksAndMessages(null);
            this.mCurrentWvHelper = mQueue.removeFirst();
            this.mCurrentWvHelper.loadNow();
        }
        return true;
    }

    /**
     * 将第i个位置开始的项目移到首位，i必须大于0且小于队列size，其中size=mQueue.size()
     *
     * @param index 数组的下标，从0开始
     */
    public boolean move2first(int index) {
        synchronized (WebViewLoaderQueue.this) {
            // index must also be below mQueue.size(); a larger one makes LinkedList.remove throw
            // IndexOutOfBoundsException. With [a, b, c], move2first(2) gives [c, a, b].
            if (index < 0 || this.mQueue.isEmpty()) {
                return false;
            }

            if (index != 0) {
                WebViewLoader tmp = this.mQueue.remove(index);
                if (tmp != null) {
                    this.mQueue.addFirst(tmp);
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }


    public static class WeakHandler extends Handler {
        WeakReference<WebViewLoaderQueue> mWeakReference;

        public WeakHandler(WebViewLoaderQueue instance) {
            mWeakReference = new WeakReference<>(instance);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler reaches the queue only through a weak reference, and it forwards a
            // message only while the queue is still reachable.
            WebViewLoaderQueue instance = mWeakReference.get();
            if (instance != null) {
                instance.handleMessage(msg);
            }
        }
    }

}
