// Stand-in for Kotlin's standard library under its obfuscated name: kotlin.collections.CollectionsKt
// (singleOrNull of a list).
package ji;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class r0_2 {
    private r0_2() {
    }

    public static <T> T p5(List<? extends T> list) {
        return CollectionsKt.singleOrNull(list);
    }
}
