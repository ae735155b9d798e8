/*
 * Runs the cold-start home popups one step at a time in a fixed order. The host shows each step
 * and finishes it through a Completion, and the coordinator then advances with nextStep. start
 * must be called first, and stop is final. A generation counter and a per-dispatch flag drop stale
 * and duplicate completions. block/unblock add an outside barrier that pauses dispatch, and a
 * deferred completion advances the step but holds it until release, or until an unblock that
 * cleared a barrier.
 */
package com.zentaFen.feature.home.popup;

import java.util.concurrent.atomic.AtomicBoolean;

/** Home 冷启动顺序协调器。 */
public final class HomePopupCoordinator {

  /** 冷启动弹窗步骤，按 {@link #ordinal()} 定义前后顺序。 */
  public enum Step {
    SPLASH_AD,
    FORCE_UPDATE,
    DEVICE_SECURITY,
    LANGUAGE,
    HOME_AD,
    NOTIFICATION_PERMISSION,
    COMPLETE,
    /**
     * Never produced by nextStep; set only by a terminate completion.
     */
    TERMINATED
  }

  /** 步骤宿主；每次回调必须标识一次调用，即使该次调用只代表延后。 */
  public interface Host {
    void showStep(Step step, Completion completion);

    default void onFlowEnded(Step endedStep) {}
  }

  /** 单次步骤终止信号。 */
  public interface Completion {
    void onDone();

    void onDeferred();

    void terminate();
  }

  public final Host host;
  public Step currentStep = Step.SPLASH_AD;
  public boolean started;
  public boolean stopped;
  public boolean blocked;
  /**
   * True from showStep until the first accepted completion; prevents a second dispatch of the same
   * step.
   */
  public boolean inFlight;
  /**
   * Set by a deferred completion; the next step waits for release, or for an unblock that lifted a
   * barrier.
   */
  public boolean held;
  /**
   * Bumped on each dispatch and on stop; every Completion carries the value captured at its
   * dispatch.
   */
  public long generation;

  public HomePopupCoordinator(Host host) {
    this.host = host;
  }

  /**
   * Follows the enum order; COMPLETE and TERMINATED map to themselves.
   */
  public static Step nextStep(Step step) {
    switch (step) {
      case SPLASH_AD:
        return Step.FORCE_UPDATE;
      case FORCE_UPDATE:
        return Step.DEVICE_SECURITY;
      case DEVICE_SECURITY:
        return Step.LANGUAGE;
      case LANGUAGE:
        return Step.HOME_AD;
      case HOME_AD:
        return Step.NOTIFICATION_PERMISSION;
      case NOTIFICATION_PERMISSION:
        return Step.COMPLETE;
      default:
        return step;
    }
  }

  public void start() {
    if (started || stopped) return;
    started = true;
    dispatchCurrentStep();
  }

  public void block() {
    blocked = true;
  }

  public void unblock() {
    if (stopped) return;
    boolean containedBarrier = blocked;
    blocked = false;
    if (!started) return;
    if (held) {
      // A deferred hold is lifted here only if this call removed a barrier. Example: deferred,
      // then block, then unblock dispatches, whereas deferred then unblock alone stays held.
      if (!containedBarrier) return;
      held = false;
    }
    if (!inFlight) {
      dispatchCurrentStep();
    }
  }

  public void release() {
    if (stopped) return;
    if (!started) return;
    if (!held) return;
    held = false;
    dispatchCurrentStep();
  }

  /** 停止流程；旧步骤的后续回调将被忽略。 */
  public void stop() {
    stopped = true;
    inFlight = false;
    generation++;
  }

  public final void dispatchCurrentStep() {
    if (stopped || held || blocked || inFlight) return;
    Step step = currentStep;
    if (step == Step.COMPLETE || step == Step.TERMINATED) return;
    inFlight = true;
    // A new generation and a new finished flag per dispatch tie each Completion to exactly one
    // showStep call.
    long dispatchGeneration = ++generation;
    AtomicBoolean finished = new AtomicBoolean(false);
    host.showStep(step, new Completion() {
      @Override
      public void onDone() {
        dispatchCompletion(HomePopupCoordinator.this, step, dispatchGeneration, finished, false, false);
      }

      @Override
      public void onDeferred() {
        dispatchCompletion(HomePopupCoordinator.this, step, dispatchGeneration, finished, true, false);
      }

      @Override
      public void terminate() {
        dispatchCompletion(HomePopupCoordinator.this, step, dispatchGeneration, finished, false, true);
      }
    });
  }

  public static void dispatchCompletion(HomePopupCoordinator owner, Step step, long dispatchGeneration,
      AtomicBoolean finished, boolean deferred, boolean terminate) {
    owner.onStepFinished(step, dispatchGeneration, finished, deferred, terminate);
  }

  public final void onStepFinished(Step step, long dispatchGeneration, AtomicBoolean finished, boolean deferred,
      boolean terminate) {
    // Checked first, so a second call on the same Completion is always ignored.
    if (!finished.compareAndSet(false, true)) return;
    // Drops completions from before stop or from an earlier dispatch.
    if (stopped || dispatchGeneration != generation || currentStep != step) return;

    inFlight = false;
    if (terminate) {
      currentStep = Step.TERMINATED;
      host.onFlowEnded(Step.TERMINATED);
      return;
    }

    Step next = nextStep(step);
    // A deferred completion still moves currentStep forward; only the dispatch of the next step
    // waits.
    held = deferred;
    currentStep = next;
    if (next == Step.COMPLETE) {
      host.onFlowEnded(Step.COMPLETE);
      return;
    }
    // While blocked, the advanced step waits for unblock to dispatch it.
    if (deferred || blocked) return;

    dispatchCurrentStep();
  }

  public Step getCurrentStep() {
    return currentStep;
  }

  public boolean isAtOrPast(Step step) {
    // TERMINATED sits outside the order and matches only itself. Example: at LANGUAGE,
    // FORCE_UPDATE gives true and HOME_AD gives false.
    if (currentStep == Step.TERMINATED) return step == Step.TERMINATED;
    return currentStep.ordinal() >= step.ordinal();
  }

  public boolean canProceed() {
    if (stopped) return false;
    // True before start, while running, or after termination; false after COMPLETE or stop.
    return !started || isActive() || currentStep == Step.TERMINATED;
  }

  public boolean isActive() {
    return started && !stopped && currentStep != Step.COMPLETE && currentStep != Step.TERMINATED;
  }
}
