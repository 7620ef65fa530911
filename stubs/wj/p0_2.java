// Stand-in for Kotlin's standard library under its obfuscated name: kotlin.text.StringsKt. The
// members that end in a mask and a marker are Kotlin's "$default" forms: each set bit of the mask
// takes that parameter's default value.
package wj;

import java.util.List;

import kotlin.text.StringsKt;

public final class p0_2 {
    private p0_2() {
    }

    public static List<String> n5(CharSequence text, char[] delimiters, boolean ignoreCase, int limit, int mask, Object marker) {
        if ((mask & 2) != 0) {
            ignoreCase = false;
        }
        if ((mask & 4) != 0) {
            limit = 0;
        }
        return StringsKt.split(text, delimiters, ignoreCase, limit);
    }

    public static String m6(String text, char... chars) {
        return StringsKt.trimEnd(text, chars);
    }

    public static String g6(String text, char... chars) {
        return StringsKt.trim(text, chars);
    }

    public static String N5(String text, char delimiter, String missingDelimiterValue) {
        return StringsKt.substringAfterLast(text, delimiter, missingDelimiterValue);
    }

    public static boolean O3(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    public static int X3(CharSequence text, char c, int startIndex, boolean ignoreCase, int mask, Object marker) {
        if ((mask & 2) != 0) {
            startIndex = StringsKt.getLastIndex(text);
        }
        if ((mask & 4) != 0) {
            ignoreCase = false;
        }
        return StringsKt.lastIndexOf(text, c, startIndex, ignoreCase);
    }
}
