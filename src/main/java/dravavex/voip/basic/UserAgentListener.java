package dravavex.voip.basic;

/**
 * State and errors of a user agent.
 */
public interface UserAgentListener {
    enum UserAgentError {
        NETWORK_ERROR,
        STREAM_ERROR
    }

    void onlineStatusChanged(boolean connected);

    void streamError(UserAgentError error);

    void userAgentError(UserAgentException error);
}
