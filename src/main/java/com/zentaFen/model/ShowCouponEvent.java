/*
 * Carries a show flag and an untyped object reference as public fields.
 */
package com.zentaFen.model;

public class ShowCouponEvent {

	public boolean show;
	public Object iControllerView;

}
