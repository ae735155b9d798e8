/*
 * Fixes the child status as a map of named ChildStatus entries.
 */
package com.zentaFen.network.xapi.response.dralabex;

import androidx.annotation.Keep;

import java.util.Map;

@Keep
public class DralabexResponse2<D> extends DralabexResponse<Map<String, DralabexResponse.ChildStatus>, D> {
}
