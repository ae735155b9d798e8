package com.dralabex.supermap.zzc.event;

/**
 * Posted on the EventBus when the user has logged out.
 */
public class UserLogoutSuccessEvent {
}
