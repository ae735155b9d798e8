/*
 * Holds navigation that must wait until the force-update step finishes. nextAction picks one
 * action by priority: splash link, then cold-start link, then continue. The consume methods read a
 * flag and clear it.
 */
package com.zentaFen.feature.home.popup;

public final class HomePopupDeferredActions {

  public enum AfterForceUpdate {
    OPEN_SPLASH_LINK,
    OPEN_COLD_START_LINK,
    CONTINUE
  }

  public String splashLink;
  public boolean coldStartPending;
  public boolean continuePending;

  public void reset() {
    splashLink = null;
    coldStartPending = false;
    continuePending = false;
  }

  public void setSplashLink(String openFullScreenOnShowLink) {
    // Null or empty input is ignored, so an earlier link is kept.
    if (openFullScreenOnShowLink != null && openFullScreenOnShowLink.length() != 0) {
      splashLink = openFullScreenOnShowLink;
    }
  }

  public void markColdStart() {
    coldStartPending = true;
  }

  public void markContinue() {
    continuePending = true;
  }

  public AfterForceUpdate nextAction() {
    if (splashLink != null) return AfterForceUpdate.OPEN_SPLASH_LINK;
    if (coldStartPending) return AfterForceUpdate.OPEN_COLD_START_LINK;
    return AfterForceUpdate.CONTINUE;
  }

  public String consumeSplashLink() {
    String link = splashLink;
    splashLink = null;
    // Opening the splash link also drops a pending cold-start, so that one is not opened
    // afterwards; continuePending is left as is.
    coldStartPending = false;
    return link;
  }

  public boolean consumeColdStart() {
    boolean pending = coldStartPending;
    coldStartPending = false;
    return pending;
  }

  public boolean consumeContinue() {
    boolean pending = continuePending;
    continuePending = false;
    return pending;
  }

  public static boolean isFlowComplete(HomePopupCoordinator.Step step) {
    return step == HomePopupCoordinator.Step.COMPLETE;
  }
}
