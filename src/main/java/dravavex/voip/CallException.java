package dravavex.voip;

/**
 * A call request that could not be carried out: 0 not initialized (or empty number), 1 no
 * network, 2 busy or no audio permission.
 */
public class CallException extends Exception {
    private final int code;

    public CallException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "CallException{code=" + code + ", message=" + getMessage() + "}";
    }
}
