package com.calneno.common.framework.concurrent;

/** Receives the result of a task or a request. */
public interface IResultCallback<Result> {

    void onResult(Result result);
}
