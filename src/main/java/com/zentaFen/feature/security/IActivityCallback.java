/*
 * Reports an outcome as CODE_SUCCESS or CODE_FAILED with string params, or a cancel.
 */
package com.zentaFen.feature.security;

import java.util.Map;

public interface IActivityCallback {
    int CODE_SUCCESS = 1;
    int CODE_FAILED = 0;
    void onResult(int code, Map<String, String> params);
    void onCancel();
}
