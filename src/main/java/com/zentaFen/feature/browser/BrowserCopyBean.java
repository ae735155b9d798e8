/*
 * Key and value pair shown as one copyable row; the value is what gets copied.
 */
package com.zentaFen.feature.browser;

import java.io.Serializable;

public class BrowserCopyBean implements Serializable {

    public String key;

    public String value;

}
