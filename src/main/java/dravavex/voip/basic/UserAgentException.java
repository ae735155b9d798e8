package dravavex.voip.basic;

/**
 * Failure inside a user agent task; UserAgent hands it to its UserAgentListener.
 */
public class UserAgentException extends RuntimeException {
    public UserAgentException(String message) {
        super(message);
    }

    public UserAgentException(String message, Throwable cause) {
        super(message, cause);
    }

    public UserAgentException(Throwable cause) {
        super(cause);
    }

    /** A failure of one call, named by its SIP call id. */
    public static class InviteException extends UserAgentException {
        private final String cid;

        public InviteException(String message, String cid, Throwable cause) {
            super(message, cause);
            this.cid = cid;
        }

        public String getCid() {
            return cid;
        }
    }
}
