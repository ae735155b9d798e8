/*
 * Callback base for ZHttpResponse replies that adds a server-error toast on top of
 * PriorityCacheResponseDataCallback.
 */
package com.zentaFen.network.zapi.response;

import android.text.TextUtils;

import com.calneno.common.tool.net.response.PriorityCacheResponseDataCallback;
import com.calneno.common.util.ToastUtils;

public abstract class ZResponseDataCall<Data> extends PriorityCacheResponseDataCallback<ZHttpResponse<Data>, Data> {

  @Override
  public boolean isToastEnabled() {
    return true;
  }

  @Override
  public void showServerErrorToast(ZHttpResponse<Data> response) {
    // Only code 500 with a non-empty message shows a toast. A null response or any other code
    // stays silent.
    if (isToastEnabled() && response != null && response.code == 500 && !TextUtils.isEmpty(response.getMessage())) {
      ToastUtils.showShort(response.getMessage());
    }
  }
}
