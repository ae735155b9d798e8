/*
 * Declares an interface of two methods, each taking one non-null message string.
 */
package com.dralabex.map.log;

import org.jetbrains.annotations.NotNull;

public interface BaseLogger {

  public void e(@NotNull String msg);

  public void i(@NotNull String msg);

}
