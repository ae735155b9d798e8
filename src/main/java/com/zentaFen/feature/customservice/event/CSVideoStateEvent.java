/*
 * Carries a call state string as an event, read back through getState.
 */
package com.zentaFen.feature.customservice.event;

public class CSVideoStateEvent {
	//通话状态
	public String state;

	public CSVideoStateEvent(String state) {
		this.state = state;
	}

	public String getState(){return state;}
}
