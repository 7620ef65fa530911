// Stand-in for Kotlin's standard library under its obfuscated name: kotlin.collections.CollectionsKt
// (throwCountOverflow).
package ji;

import kotlin.collections.CollectionsKt;

public final class h0_2 {
    private h0_2() {
    }

    public static void a0() {
        CollectionsKt.throwCountOverflow();
    }
}
