/*
 * Gson target for the cache config: the URL prefixes to cache, and a size limit that initCache
 * treats as megabytes.
 */
package com.zentaFen.feature.browser;

import java.io.Serializable;
import java.util.List;

public class H5ConfigBean implements Serializable {

    public List<String> cacheLists;
    public int maxFileSize;
}
