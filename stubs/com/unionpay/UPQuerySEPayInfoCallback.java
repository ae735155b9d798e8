// Stand-in for the UnionPay SDK's callback of a secure-element pay query (the SDK is not served).
package com.unionpay;

import android.os.Bundle;

public interface UPQuerySEPayInfoCallback {

    void onResult(String merchantId, String SEPAType, int cardNumbers, Bundle others);

    void onError(String merchantId, String SEPAType, String errorCode, String others);
}
