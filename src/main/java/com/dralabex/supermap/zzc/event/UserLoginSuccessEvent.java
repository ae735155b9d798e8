package com.dralabex.supermap.zzc.event;

/**
 * Posted on the EventBus when the user has logged in.
 */
public class UserLoginSuccessEvent {
}
