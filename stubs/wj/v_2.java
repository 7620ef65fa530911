// Stand-in for Kotlin's standard library under its obfuscated name: kotlin.text.Regex.
package wj;

import kotlin.text.Regex;

public final class v_2 {
    private final Regex regex;

    public v_2(String pattern) {
        this.regex = new Regex(pattern);
    }

    /** Whether the whole input matches. */
    public final boolean m(CharSequence input) {
        return regex.matches(input);
    }
}
