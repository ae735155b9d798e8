/* Stand-in for the JPush SDK (not served): the outcome of a JPush UPS call. */
package cn.jpush.android.ups;

public class TokenResult {
    private final String token;
    private final int returnCode;

    public TokenResult(String token, int returnCode) {
        this.token = token;
        this.returnCode = returnCode;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "TokenResult{token=" + token + ", returnCode=" + returnCode + "}";
    }
}
