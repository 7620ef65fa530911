// Stand-in for JetBrains' annotations under their obfuscated name: org.jetbrains.annotations.Nullable.
package vl;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface m_2 {
}
