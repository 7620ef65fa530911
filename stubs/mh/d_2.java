// Stand-in for Flutter's BinaryMessenger under its obfuscated name. The Flutter engine is not
// rebuilt: this plain messenger keeps each channel's handler, and send() delivers a call from the
// Dart side to it.
package mh;

import java.util.HashMap;
import java.util.Map;

public final class d_2 {
    private final Map<String, l_2.c_2> handlers = new HashMap<>();

    public void setHandler(String channel, l_2.c_2 handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Delivers a call to the channel's handler; not implemented where none is set. */
    public void send(String channel, k_2 call, l_2.d_2 result) {
        l_2.c_2 handler = handlers.get(channel);
        if (handler == null) {
            result.c();
        } else {
            handler.a(call, result);
        }
    }
}
