/*
 * A task whose background step does nothing and yields null.
 */
package com.calneno.common.framework.concurrent;

/**
 * 任务组
 */
public class TaskGroup extends Task {
    @Override
    public Object doInBackground() {
        return null;
    }
}
