// Stand-in for the Flutter embedding (io.flutter), which is not served: no Dart VM, no rendering.
package io.flutter.plugin.common;

import android.util.Log;

/**
 * A named channel of method calls. Calls sent to the channel reach the handler set here and its
 * Result goes back as the reply; invokeMethod sends toward Dart, which answers notImplemented when
 * nothing listens there.
 */
public class MethodChannel {
    private static final String TAG = "MethodChannel";
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(name, new MethodCall(method, arguments), callback == null ? null : reply -> {
            if (reply == null) {
                callback.notImplemented();
            } else if (reply instanceof ErrorReply) {
                ErrorReply e = (ErrorReply) reply;
                callback.error(e.code, e.message, e.details);
            } else {
                callback.success(reply == NULL_REPLY ? null : reply);
            }
        });
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodCall call = (MethodCall) message;
            try {
                handler.onMethodCall(call, new Result() {
                    private boolean done;

                    @Override
                    public void success(Object result) {
                        if (!done) {
                            done = true;
                            reply.reply(result == null ? NULL_REPLY : result);
                        }
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        if (!done) {
                            done = true;
                            reply.reply(new ErrorReply(errorCode, errorMessage, errorDetails));
                        }
                    }

                    @Override
                    public void notImplemented() {
                        if (!done) {
                            done = true;
                            reply.reply(null);
                        }
                    }
                });
            } catch (RuntimeException e) {
                Log.e(TAG + "#" + name, "Failed to handle method call", e);
                reply.reply(new ErrorReply("error", e.getMessage(), null));
            }
        });
    }

    /** A success whose value is null, told apart from "no handler" (a null reply). */
    public static final Object NULL_REPLY = new Object();

    /** An error reply as it travels back over the messenger. */
    public static final class ErrorReply {
        public final String code;
        public final String message;
        public final Object details;

        ErrorReply(String code, String message, Object details) {
            this.code = code;
            this.message = message;
            this.details = details;
        }
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
