/*
 * Placeholder feed item that carries only an int status, which is zero unless set.
 */
package com.zentaFen.feature.homenative.foreign.bean;

import com.zentaFen.feature.homenative.bean.IHomeItem;
import com.zentaFen.feature.homenative.bean.IRemoveItem;

public class FeedNullData extends IHomeItem implements IRemoveItem {

	public int status;
	
}
