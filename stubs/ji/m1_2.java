// Stand-in for Kotlin's standard library under its obfuscated name: kotlin.collections.MapsKt
// (mapOf of one pair).
package ji;

import hi.y0_2;

import java.util.Map;

import kotlin.collections.MapsKt;

public final class m1_2 {
    private m1_2() {
    }

    public static <K, V> Map<K, V> k(y0_2<? extends K, ? extends V> pair) {
        return MapsKt.mapOf(pair.pair);
    }
}
