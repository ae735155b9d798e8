/*
 * Card data for one user post in the feed: image, video icon and cover, size as text, caption,
 * link, like state and place. The author and topic types are reused from the circle beans.
 */
package com.zentaFen.feature.homenative.foreign.bean;

import com.zentaFen.feature.circle.bean.CircleBean;
import com.zentaFen.feature.homenative.bean.IHomeItem;
import com.zentaFen.feature.homenative.bean.IRemoveItem;

public class ContentBean extends IHomeItem implements IRemoveItem {

	private static final long serialVersionUID = 3803997265021306089L;
	
	public String img;
	public String vedioIcon;
	public String height;
	public String width;
	public String content;
	public String link;
	public CircleBean.CircleUserBean user;
	public LikeBean like;
	public LocationBean location;
	public CircleBean.CircleTopicBean topics;
	public CircleBean.CircleVideoCover videoCover;

}
