// Stand-in for Kotlin's standard library under its obfuscated name: kotlin.collections.CollectionsKt
// (collectionSizeOrDefault).
package ji;

import kotlin.collections.CollectionsKt;

public final class i0_2 {
    private i0_2() {
    }

    public static <T> int d0(Iterable<? extends T> iterable, int defaultSize) {
        return CollectionsKt.collectionSizeOrDefault(iterable, defaultSize);
    }
}
