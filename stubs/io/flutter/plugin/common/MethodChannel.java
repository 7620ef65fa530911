// Stand-in for Flutter's MethodChannel: a named channel on a messenger, its call handler and the
// result that a handler answers through.
package io.flutter.plugin.common;

public final class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets this channel's handler; null takes it off. */
    public final void setMethodCallHandler(MethodCallHandler handler) {
        // Flutter wraps the handler to decode messages with a codec; this stub stores it
        // unwrapped.
        messenger.setHandler(name, handler);
    }

    @FunctionalInterface
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void error(String errorCode, String errorMessage, Object errorDetails);

        void success(Object result);

        void notImplemented();
    }
}
