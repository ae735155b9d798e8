package com.dralabex.module.common.reflect;

/**
 * A failed reflective access.
 */
public class ReflectException extends RuntimeException {
    public ReflectException(Throwable cause) {
        super(cause);
    }
}
