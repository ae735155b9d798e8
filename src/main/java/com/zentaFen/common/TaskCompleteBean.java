package com.zentaFen.common;

/**
 * Posted (sticky) on the EventBus by {@link ZZCInitializer#completeInit()} once start-up is done;
 * the splash screen goes home when it receives it.
 */
public class TaskCompleteBean {
}
