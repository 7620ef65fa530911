// Stand-in for Flutter's MethodCall under its obfuscated name: one call from the Dart side, its
// method name (a) and its arguments (b).
package mh;

import java.util.Map;

public final class k_2 {
    public final String a;
    public final Object b;

    public k_2(String method, Object arguments) {
        this.a = method;
        this.b = arguments;
    }

    /** One argument of an argument map; null when there are no arguments. */
    @SuppressWarnings("unchecked")
    public <T> T a(String key) {
        if (b == null) {
            return null;
        }
        if (b instanceof Map) {
            return (T) ((Map<?, ?>) b).get(key);
        }
        throw new ClassCastException();
    }
}
