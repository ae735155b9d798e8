/*
 * Describes one image or video page in the media viewer. Type, id, description, url and cover are
 * fixed at construction. Shooting place, coordinates, time, video name, source and Exif are set
 * later and stay null until then. The viewer stamps an event code with setEvent and posts the item
 * itself on EventBus, so receivers read getEvent to learn what happened. equals is not overridden,
 * so list lookups such as indexOf match only the same object.
 */
package com.zentaFen.feature.mediaviewer;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.IntDef;

import java.io.File;
import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 显示图片数据项
 */
public class MediaViewerDataItem implements Serializable {

	private static final long serialVersionUID = 6423466747102005743L;

	/**
	 * In the viewer, EVENT_DOWNLOADED is set when the more menu opens, EVENT_TAPPED on save to
	 * album, EVENT_ZOOMED when the menu is cancelled, EVENT_SHARED on an image location click and
	 * EVENT_SAVED on an image coordinate copy.
	 */
	public static final int EVENT_REMOVED = 1;

	public static final int EVENT_TAPPED = 2;

	public static final int EVENT_SAVED = 3;

	public static final int EVENT_SHARED = 4;

	public static final int EVENT_DOWNLOADED = 5;

	public static final int EVENT_ZOOMED = 6;

	public static final int EVENT_VIDEO_REMOVED = 7;

	/**
	 * Kept only in source for lint; setEvent and getEvent use a plain int, so any value is
	 * accepted.
	 */
	@IntDef({  EVENT_REMOVED,
			   EVENT_TAPPED,
			   EVENT_SAVED,
			   EVENT_SHARED,
			   EVENT_DOWNLOADED,
			   EVENT_ZOOMED,
			   EVENT_VIDEO_REMOVED })
	@Retention(RetentionPolicy.SOURCE)
	public @interface Event {}
	/**
	 * Starts at 0, which matches none of the constants, until setEvent is called.
	 */
	private        int	        event;

	private final  MediaViewerDataItemType mMediaViewerDataItemType;
	/**
	 * 业务图片id
	 */
	private final String mId;
	/**
	 * 描述
	 */
	private final String mDes;
	/**
	 * 业务图片url
	 */
	private final String mUrl;
	/**
	 * 业务图片封面
	 */
	private final String mCover;
	/**
	 * 业务图片拍摄地点
	 */
	private       String mTakeAddress;
	/**
	 * 业务图片拍摄纬度
	 */
	private       String mTakeLatitude;
	/**
	 * 业务图片拍摄经度
	 */
	private       String mTakeLongitude;
	/**
	 * 视频名称
	 */
	private       String mVideoName;
	/**
	 * 业务图片拍摄时间
	 */
	private       String mTakeTime;
	private       Exif   mExif;

	public MediaViewerDataItem(MediaViewerDataItemType mediaViewerDataItemType,
							   String id,
							   String des,
							   String url,
							   String cover) {
		mMediaViewerDataItemType		  = mediaViewerDataItemType;
		mId  					  = id;
		mDes  					  = des;
		mUrl  					  = url;
		mCover                    = cover;
	}

	public String getCover() {
		return mCover;
	}

	public String getDescription() {
		return mDes;
	}

	public int getEvent() {
		return event;
	}

	public Exif getExif() {
		return mExif;
	}

	public String getFrom() {
		return from;
	}

	public String getId() {
		return mId;
	}

	public MediaViewerDataItemType getType() {
		return mMediaViewerDataItemType;
	}

	public String getTakeAddress() {
		return mTakeAddress;
	}

	public String getTakeLatitude() {
		return mTakeLatitude;
	}

	public String getTakeLongitude() {
		return mTakeLongitude;
	}

	public String getTakeTime() {
		return mTakeTime;
	}

	public String getUrl() {
		return mUrl;
	}

	/**
	 * 获取视频名称
	 */
	public String getVideoName() {
		return mVideoName;
	}

	/**
	 * 设置事件类型
	 * @param event 事件类型常量
	 */
	public void setEvent(int event) {
		this.event = event;
	}

	public void setExif(Exif mExif) {
		this.mExif = mExif;
	}

	/**
	 * The viewer compares only the first item's source with the order photo viewer marker.
	 */
	public void setFrom(String from) {
		this.from = from;
	}

	/**
	 * 设置业务图片拍摄地点
	 */
	public void setTakeAddress(String takeAddress) {
		mTakeAddress = takeAddress;
	}

	/**
	 * 设置业务图片拍摄纬度
	 */
	public void setTakeLatitude(String takeLatitude) {
		mTakeLatitude = takeLatitude;
	}

	/**
	 * 设置业务图片拍摄经度
	 */
	public void setTakeLongitude(String takeLongitude) {
		mTakeLongitude = takeLongitude;
	}

	/**
	 * 设置业务图片拍摄时间
	 */
	public void setTakeTime(String takeTime) {
		mTakeTime = takeTime;
	}

	/**
	 * 设置视频名称
	 */
	public void setVideoName(String videoName) {
		this.mVideoName = videoName;
	}

	/**
	 * 来源
	 */
	private String from;

	public static class Exif implements Serializable {
		public String id;
		public String path;
		public String name;
		public String address;
		public String timeShot;
		public String latitude;
		public String longitude;

		public boolean canDelete;
		public String  url;

		/**
		 * Fills name lazily and caches it. A non-empty url wins and gives its last path segment;
		 * otherwise the path gives its file name. For example, a url ending in /photos/a.jpg
		 * yields a.jpg, and with no url a path /sdcard/b.mp4 yields b.mp4. If a name is already
		 * set, or both sources are empty, name is returned unchanged; a failure is printed and
		 * leaves it as it was.
		 */
		public String getName() {

			if (TextUtils.isEmpty(name)) {
				if (!TextUtils.isEmpty(url)) {
					try {
						Uri uri = Uri.parse(url);
						name = uri.getLastPathSegment();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (!TextUtils.isEmpty(path)) {
					try {
						name = new File(path).getName();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			return name;
		}
	}
}
