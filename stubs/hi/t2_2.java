// Stand-in for Kotlin's standard library under its obfuscated name: kotlin.Unit, the value that
// the app's function literals return.
package hi;

public final class t2_2 {
    public static final t2_2 a = new t2_2();

    private t2_2() {
    }
}
