/*
 * Subscribe item with a title, a subtitle and an email string.
 */
package com.zentaFen.feature.homenative.foreign.bean;

import com.zentaFen.feature.homenative.bean.IHomeItem;

public class SubscribeBean extends  IHomeItem {

	public String title;
	public String subtitle;
	public String email;
}
