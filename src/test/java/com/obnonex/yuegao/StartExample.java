package com.obnonex.yuegao;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: launches MainActivity under Robolectric and, in the Dart side's place, sends
 * a few calls over its messenger, printing each reply. Its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private static final String ALIPAY = "yuni/alipay-subscription";
    private static final String ALBUM = "yuni/chat-media-album";

    private static void print(String call, DartSide reply) throws InterruptedException {
        System.out.println(call + " -> " + reply.await());
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without a media provider, Robolectric answers inserts with this entry; its bytes land here.
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver())
            .registerOutputStream(Uri.parse("content://media/external_primary/downloads/1"), saved);

        print("isProductionEnabled", DartSide.send(activity, ALIPAY, "isProductionEnabled"));
        print("isLiveTestEnabled", DartSide.send(activity, ALIPAY, "isLiveTestEnabled"));
        print("open", DartSide.send(activity, ALIPAY, "open", "uri", "alipays://platformapi/startApp?appId=&orderStr=x", "sandbox", true));
        print("beginExport", DartSide.send(activity, ALBUM, "chatMediaAlbum.beginExport", "lease", "1", "fileName", "note.txt", "video", false));
        print("appendExport", DartSide.send(activity, ALBUM, "chatMediaAlbum.appendExport", "lease", "1", "bytes", "hello".getBytes(StandardCharsets.UTF_8)));
        print("finishExport", DartSide.send(activity, ALBUM, "chatMediaAlbum.finishExport", "lease", "1"));
        System.out.println("saved bytes: " + saved.toString(StandardCharsets.UTF_8));
    }
}
