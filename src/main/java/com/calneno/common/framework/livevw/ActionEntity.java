package com.calneno.common.framework.livevw;

/**
 * One event sent through an ActionLiveData: either an action (TYPE_ACTION, with its id and
 * arguments, e.g. a request started or failed) or a value (TYPE_VALUE, the data itself).
 */
public class ActionEntity<T> {

    public static final int TYPE_ACTION = 1;
    public static final int TYPE_VALUE = 2;

    public final int type;
    /** The same as type. */
    public final int status;
    public final int action;
    public final Object[] args;
    public final T value;
    /** The same as value. */
    public final T data;

    public ActionEntity(int action, Object... args) {
        this.type = TYPE_ACTION;
        this.status = TYPE_ACTION;
        this.action = action;
        this.args = args;
        this.value = null;
        this.data = null;
    }

    public ActionEntity(T value) {
        this.type = TYPE_VALUE;
        this.status = TYPE_VALUE;
        this.action = 0;
        this.args = null;
        this.value = value;
        this.data = value;
    }
}
