/*
 * Holds the content of one share request (image as a URL or raw bytes, plus tag, description and
 * topic) and the context to share from. Each setter returns this, so calls chain before share(),
 * which each subclass implements.
 */
package com.dralabex.map.share.independent;

import android.content.Context;

public abstract class ShareBase {
  
  public Context context;
  public String imageUrl;
  public byte[] imageBytes;
  public String tag;
  public String description;
  public String topic;
  
  public ShareBase(Context context) {
    this.context = context;
  }

  public ShareBase setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
    return this;
  }

  public ShareBase setImageBytes(byte[] imageBytes) {
    this.imageBytes = imageBytes;
    return this;
  }

  public ShareBase setTag(String tag) {
    this.tag = tag;
    return this;
  }

  public ShareBase setDescription(String description) {
    this.description = description;
    return this;
  }

  public ShareBase setTopic(String topic) {
    this.topic = topic;
    return this;
  }

  public abstract void share();
}
