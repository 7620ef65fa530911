// Stand-in for Kotlin's standard library under its obfuscated name: kotlin.TuplesKt ("a to b").
package hi;

import kotlin.TuplesKt;

public final class u1_2 {
    private u1_2() {
    }

    public static <A, B> y0_2<A, B> a(A first, B second) {
        return new y0_2<>(TuplesKt.to(first, second));
    }
}
