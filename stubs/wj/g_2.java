// Stand-in for Kotlin's standard library under its obfuscated name: kotlin.text.Charsets.
package wj;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

public final class g_2 {
    public static final Charset b = Charsets.UTF_8;

    private g_2() {
    }
}
