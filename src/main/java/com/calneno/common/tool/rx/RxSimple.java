/*
 * Wraps a task as an Observable whose subscription work runs on the RxJava io scheduler and whose
 * results are delivered on the Android main thread.
 */
package com.calneno.common.tool.rx;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxSimple {

   public static <T> Observable<T> ioToMain(final ObservableOnSubscribe<T> task) {

      return Observable
              .create(task)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread());
   }
}
