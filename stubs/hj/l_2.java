// Stand-in for Kotlin's standard library under its obfuscated name: kotlin.jvm.functions.Function1.
package hj;

@FunctionalInterface
public interface l_2<P, R> {
    R f(P argument);
}
