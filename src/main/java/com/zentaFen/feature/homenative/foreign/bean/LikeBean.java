/*
 * Like state for a card; both the flag and the count are strings.
 */
package com.zentaFen.feature.homenative.foreign.bean;

import java.io.Serializable;

public class LikeBean implements Serializable {

	private static final long serialVersionUID = -1847205937580891721L;

	public String hasLike;
	public String num;
	
}
