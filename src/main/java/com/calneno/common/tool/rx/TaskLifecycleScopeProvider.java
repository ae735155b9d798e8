/*
 * Pairs an optional lifecycle owner with a minimum lifecycle state, which RxTask uses to decide
 * whether a callback may run and which Context to pass it.
 */
package com.calneno.common.tool.rx;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public class TaskLifecycleScopeProvider {
  public LifecycleOwner owner;
  public Lifecycle.State state;

  public static TaskLifecycleScopeProvider forContext(Context context) {
    // With INITIALIZED as the threshold, isStateAtLeast is false only once the owner is DESTROYED,
    // the single state ordered below it.
    return create(context != null && context instanceof LifecycleOwner ? ((LifecycleOwner) context) : null, Lifecycle.State.INITIALIZED);
  }

  public static TaskLifecycleScopeProvider forContextWithState(Context context, Lifecycle.State state) {
    return create(context != null && context instanceof LifecycleOwner ? ((LifecycleOwner) context) : null, state);
  }

  public static TaskLifecycleScopeProvider create(LifecycleOwner owner, Lifecycle.State state) {
    TaskLifecycleScopeProvider provider = new TaskLifecycleScopeProvider();
    provider.state = state;
    provider.owner = owner;
    return provider;
  }

  @Nullable
  public Context getContext() {
    // Only an owner that is itself a Context, such as an activity, yields one; a fragment owner
    // gives null.
    if (owner != null && owner instanceof Context) {
      return (Context) owner;
    }
    return null;
  }

  public boolean isStateAtLeast() {
    if (owner != null && state != null) {
      return  owner.getLifecycle().getCurrentState().isAtLeast(state);
    }
    return false;
  }
}
