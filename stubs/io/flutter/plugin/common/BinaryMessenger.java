// Stand-in for the Flutter embedding (io.flutter), which is not served: no Dart VM, no rendering.
package io.flutter.plugin.common;

/**
 * Named channels between the host and Dart. In this stand-in messages travel as Java objects
 * (a MethodCall one way, the reply object back), without a binary codec.
 */
public interface BinaryMessenger {
    /** Delivers a message to the handler registered on the channel; with none, replies null. */
    void send(String channel, Object message, BinaryReply callback);

    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
