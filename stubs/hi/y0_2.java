// Stand-in for Kotlin's standard library under its obfuscated name: kotlin.Pair, as the app's
// callers read it (e() the first value, f() the second).
package hi;

public final class y0_2<A, B> {
    public final kotlin.Pair<A, B> pair;

    public y0_2(kotlin.Pair<A, B> pair) {
        this.pair = pair;
    }

    public final A e() {
        return pair.getFirst();
    }

    public final B f() {
        return pair.getSecond();
    }
}
