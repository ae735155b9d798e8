/* Stand-in for the JPush SDK (not served): callback of a JPush UPS call. */
package cn.jpush.android.ups;

public interface UPSTurnCallBack {
    void onResult(TokenResult tokenResult);
}
