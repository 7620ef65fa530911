// Stand-in for Kotlin's standard library under its obfuscated name:
// kotlin.jvm.internal.SourceDebugExtension, the compiler's debug-info annotation.
package ij;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface s1_2 {
    String value();
}
