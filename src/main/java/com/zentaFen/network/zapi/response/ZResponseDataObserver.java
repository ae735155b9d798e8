/*
 * Rx observer base for ZHttpResponse replies that toasts the server message on errors, passing the
 * disposer on to BaseResponseObserver.
 */
package com.zentaFen.network.zapi.response;

import android.text.TextUtils;

import com.calneno.common.tool.net.listener.IRxObserveDisposer;
import com.calneno.common.tool.net.response.BaseResponseObserver;
import com.calneno.common.util.ToastUtils;

public abstract class ZResponseDataObserver<Data> extends BaseResponseObserver<ZHttpResponse<Data>, Data> {

  public ZResponseDataObserver(IRxObserveDisposer observeDisposer) {
    super(observeDisposer);
  }

  @Override
  public boolean isToastEnabled() {
    return true;
  }

  @Override
  public void showErrorToast(ZHttpResponse<Data> response) {
    // Unlike ZResponseDataCall, this ignores the code: a toast shows whenever the response exists
    // and carries a non-empty message.
    if (isToastEnabled() && response != null && !TextUtils.isEmpty(response.getMessage())) {
      ToastUtils.showShort(response.getMessage());
    }
  }
}
