/*
 * Source-only marker annotation; the compiler discards it, so it has no runtime effect.
 */
package com.calneno.react.center;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface From {}
