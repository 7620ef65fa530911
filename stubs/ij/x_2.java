// Stand-in for Kotlin's standard library under its obfuscated name:
// kotlin.jvm.internal.DefaultConstructorMarker.
package ij;

public final class x_2 {
    private x_2() {
    }
}
