/*
 * Start and end bounds kept as strings, read as versions, SDK levels or buckets.
 */
package com.zentaFen.feature.swtich;

import java.io.Serializable;

public class ConfigRange implements Serializable {
    String start;
    String end;
}
