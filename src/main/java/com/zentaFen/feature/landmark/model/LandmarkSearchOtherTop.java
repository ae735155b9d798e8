/*
 * Empty marker item placed before other-city results in the search list.
 */
package com.zentaFen.feature.landmark.model;

import java.io.Serializable;

/**
 * 这个数据是业务中辅助显示的
 */
public class LandmarkSearchOtherTop implements Serializable {

	private static final long serialVersionUID = -7803176462093256541L;

}
