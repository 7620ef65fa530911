// Stand-in for Flutter's MethodChannel under its obfuscated name: a named channel on a messenger
// (mh.d_2), its call handler (c_2) and the result that a handler answers through (d_2).
package mh;

public final class l_2 {
    private final mh.d_2 messenger;
    private final String name;

    public l_2(mh.d_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets this channel's handler; null takes it off. */
    public final void f(c_2 handler) {
        messenger.setHandler(name, handler);
    }

    @FunctionalInterface
    public interface c_2 {
        void a(k_2 call, d_2 result);
    }

    public interface d_2 {
        /** An error. */
        void a(String code, String message, Object details);

        /** A success. */
        void b(Object value);

        /** Not implemented. */
        void c();
    }
}
