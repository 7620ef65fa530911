package com.obnonex.yuegao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/** Plays the Dart side: sends a call over MainActivity's messenger and keeps the one reply. */
public final class DartSide implements MethodChannel.Result {
    public boolean answered;
    public String errorCode;
    public Object value;
    public boolean notImplemented;

    public static Map<String, Object> arguments(Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return arguments;
    }

    public static DartSide send(MainActivity activity, String channel, String method, Object... keysAndValues) {
        DartSide reply = new DartSide();
        activity.messenger.send(channel, new MethodCall(method, arguments(keysAndValues)), reply);
        return reply;
    }

    /** Runs the main looper until the reply comes, for at most ten seconds. */
    public DartSide await() throws InterruptedException {
        for (int i = 0; i < 500 && !answered; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return this;
    }

    @Override
    public void error(String code, String message, Object details) {
        answered = true;
        errorCode = code;
    }

    @Override
    public void success(Object value) {
        answered = true;
        this.value = value;
    }

    @Override
    public void notImplemented() {
        answered = true;
        notImplemented = true;
    }

    @Override
    public String toString() {
        if (!answered) return "no reply yet";
        if (notImplemented) return "not implemented";
        return errorCode != null ? "error " + errorCode : "success " + value;
    }
}
