// Stand-in for Kotlin's standard library under its obfuscated name: kotlin.collections.MapsKt
// (mutableMapOf and mapOf of pairs).
package ji;

import hi.y0_2;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class n1_2 {
    private n1_2() {
    }

    @SafeVarargs
    public static <K, V> Map<K, V> S(y0_2<? extends K, ? extends V>... pairs) {
        return MapsKt.mutableMapOf(pairs(pairs));
    }

    @SafeVarargs
    public static <K, V> Map<K, V> W(y0_2<? extends K, ? extends V>... pairs) {
        return MapsKt.mapOf(pairs(pairs));
    }

    @SuppressWarnings("unchecked")
    private static <K, V> Pair<? extends K, ? extends V>[] pairs(y0_2<? extends K, ? extends V>[] pairs) {
        Pair<? extends K, ? extends V>[] kotlinPairs = new Pair[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            kotlinPairs[i] = pairs[i].pair;
        }
        return kotlinPairs;
    }
}
