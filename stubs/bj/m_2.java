// Stand-in for Kotlin's standard library under its obfuscated name: kotlin.io.FilesKt (appendBytes).
package bj;

import java.io.File;
import java.io.IOException;

import kotlin.io.FilesKt;

public final class m_2 {
    private m_2() {
    }

    /** Kotlin declares no checked exceptions; the IOException that it throws is declared here. */
    public static void h(File file, byte[] bytes) throws IOException {
        FilesKt.appendBytes(file, bytes);
    }
}
