/*
 * Applies one of two deduplication policies to streams composed through a single instance and
 * tracks whether the latest applied stream has finished. In first mode a shared flag lets one item
 * pass until a stream ends or is disposed; in latest mode a shared timestamp ends every older
 * stream once a newer one is applied. Each apply reads mode once, so it must be set beforehand.
 */
package com.calneno.common.tool.rx;

import com.calneno.common.util.DateUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Action;
import io.reactivex.functions.Predicate;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 *  按模式只处理第一次或最新一次订阅到的请求
 *
 */
public class SingleSubcribeTransformer implements ObservableTransformer {
    /**
     * 是否是接收第一次订阅到的请求
     * 其它的都不会被处理
     */
    public static final int MODE_FIRST = 1;
    /**
     * 处理最后一次订阅到的请求
     * 之前的都不会被处理
     */
    public static final int MODE_LATEST = 2;

    public int mode = MODE_FIRST;
    public final AtomicLong lastSubscribeTime = new AtomicLong();
    public final AtomicBoolean idle = new AtomicBoolean(true);
    @Override
    public ObservableSource apply(Observable observable) {
        // idle is one flag shared by every stream applied through this instance. It becomes true
        // only when that stream's doAfterTerminate action runs.
        idle.set(false);
       // A mode other than MODE_FIRST or MODE_LATEST returns the stream unchanged, and idle then
       // stays false.
       if(MODE_FIRST == mode){
           return observable.filter(new Predicate() {
               @Override
               public boolean test(Object o) {
                   // Used here as a 0/1 flag rather than a time: the item that swaps 0 for 1
                   // passes, and every other item is dropped until doFinally resets it.
                   final long prev = lastSubscribeTime.getAndSet(1);
                   return prev == 0;
               }
           }).doFinally(new Action() {
               @Override
               public void run() {
                   lastSubscribeTime.set(0);
               }
           }).doAfterTerminate(new Action() {
               @Override
               public void run() throws Exception {
                   idle.set(true);
               }
           });
       }else if(MODE_LATEST == mode){
           final long now = DateUtils.currentTimeMillis();
           lastSubscribeTime.set(now);
           // Unlike takeWhile, takeUntil still emits the item that sees a newer stamp and then
           // completes; e.g. stamps 1000 then 1005 let the older stream deliver one more item.
           observable = observable.takeUntil(new Predicate() {
               @Override
               public boolean test(Object o) {
                   final boolean res = now != lastSubscribeTime.get();
                   return res;
               }
           }).doAfterTerminate(new Action() {
               @Override
               public void run() throws Exception {
                   idle.set(true);
               }
           });
       }
        return observable;
    }

    public boolean isIdle() {
        return idle.get();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
