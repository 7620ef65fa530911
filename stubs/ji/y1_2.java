// Stand-in for Kotlin's standard library under its obfuscated name: kotlin.collections.SetsKt (setOf).
package ji;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class y1_2 {
    private y1_2() {
    }

    @SafeVarargs
    public static <T> Set<T> u(T... values) {
        return SetsKt.setOf(values);
    }
}
