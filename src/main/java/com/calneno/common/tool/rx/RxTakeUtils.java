/*
 * Provides two stateful transformers for deduplicating requests. takeFirstOnly lets one item
 * through at a time across every stream it is applied to, and reopens when any such stream ends or
 * is disposed. takeLatest lets only the most recently applied stream keep emitting. Each factory
 * call makes a new transformer, so the shared state spans only the streams composed with that one
 * instance.
 */
package com.calneno.common.tool.rx;

import com.calneno.common.util.DateUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Action;
import io.reactivex.functions.Predicate;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class RxTakeUtils {
    /**
     * 只有在上游上一个请求结束之后（complete、error、dispose）才会执行新的请求
     * 上游请求不会被取消。
     */
    public static ObservableTransformer takeFirstOnly() {
        return new ObservableTransformer() {
            // Holds 0 while open and 1 once an item has passed; one value shared by every stream
            // this transformer is applied to.
            public final AtomicInteger taken = new AtomicInteger();
            @Override
            public ObservableSource apply(Observable upstream) {
                return upstream.filter(new Predicate() {
                    @Override
                    public boolean test(Object o) {
                        // getAndSet makes check-and-claim atomic: of two concurrent items only the
                        // one reading 0 passes, and every later item, even from the same stream,
                        // is dropped until a reset.
                        int prev = taken.getAndSet(1);
                        return prev == 0;
                    }
                }).doFinally(new Action() {
                    @Override
                    public void run() {
                        // Runs on complete, error or dispose of the stream, reopening the gate for
                        // the next request.
                        taken.getAndSet(0);
                    }
                });
            }
        };
    }

    /**
     * 只接受该请求连接成功时间上游最新一次连接请求结果
     */
  public static ObservableTransformer takeLatest() {
      return new ObservableTransformer() {
          public final AtomicLong startTime = new AtomicLong();
          @Override
          public ObservableSource apply(Observable upstream) {
              // Each apply stores its own timestamp. The predicate becomes false once a later apply
              // has stored a different value. Two applies in the same millisecond store equal
              // values and do not see each other.
              final long now = DateUtils.currentTimeMillis();
              startTime.set(now);
              // takeWhile completes the stream at the first item that sees a newer stamp, and that
              // item is not emitted; e.g. an apply at 1000 then another at 1005 makes the earlier
              // stream end on its next item.
              return upstream.takeWhile(new Predicate() {
                  @Override
                  public boolean test(Object o) {

                      final boolean res = now == startTime.get();
                      return res;
                  }
              });
          }
      };

  }

}
