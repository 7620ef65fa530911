// Stand-in for Flutter's BinaryMessenger. The Flutter engine is not rebuilt: this plain messenger
// keeps each channel's handler, and send() delivers a call from the Dart side to it.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Flutter's interface, which carries ByteBuffer messages, this stub class hands decoded
 * calls straight to handlers.
 */
public final class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Delivers a call to the channel's handler; not implemented where none is set. */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
