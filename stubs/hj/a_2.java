// Stand-in for Kotlin's standard library under its obfuscated name: kotlin.jvm.functions.Function0.
package hj;

@FunctionalInterface
public interface a_2<R> {
    R k();
}
