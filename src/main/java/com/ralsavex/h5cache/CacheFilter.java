/*
 * Decides for each URL whether a resource may be cached, using a mode supplied by the subclass and
 * a list of URL prefixes, and keeps a list of media file extensions. Subclasses provide the
 * starting lists and the mode. The constructor replaces a null list with an empty one and then
 * appends eight video and audio extensions.
 */
package com.ralsavex.h5cache;

import java.util.ArrayList;
import java.util.List;

public abstract class CacheFilter {
  public static final int MODE_AUTO = 0;
  public static final int MODE_NEVER_CACHE = 1;
  public static final int MODE_ALWAYS_CACHE = 2;

  public List<String> urlPrefixes;
  public List<String> mediaExtensions;

  /**
   * The abstract factory methods run here, before any subclass field initializers, so their
   * results must not depend on subclass state.
   */
  public CacheFilter() {
    urlPrefixes = createPrefixList();
    if (urlPrefixes == null) {
      urlPrefixes = new ArrayList<>();
    }
    mediaExtensions = createExtensionList();
    if (mediaExtensions == null) {
      mediaExtensions = new ArrayList<>();
    }
    mediaExtensions.add("mp4");
    mediaExtensions.add("mp3");
    mediaExtensions.add("ogg");
    mediaExtensions.add("avi");
    mediaExtensions.add("wmv");
    mediaExtensions.add("flv");
    mediaExtensions.add("rmvb");
    mediaExtensions.add("3gp");
  }

  public void addPrefixes(List<String> urls) {
    urlPrefixes.addAll(urls);
  }

  /**
   * HTTP资源文件的扩展名
   */
  public boolean isMediaExtension(String ext) {
    return mediaExtensions.contains(ext);
  }

  public boolean isCacheable(String url) {
    if (MODE_NEVER_CACHE == getMode()) {
      return false;
    } else if (MODE_ALWAYS_CACHE == getMode()) {
      return true;
    }

    for (String prefix : urlPrefixes) {
      if (url.startsWith(prefix)) {
        return true;
      }
    }

    return false;
  }

  public abstract List<String> createPrefixList();

  public abstract List<String> createExtensionList();

  public abstract int getMode();
}
