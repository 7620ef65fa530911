package com.obnonex.yuegao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import pg.ChatMediaExport;

@RunWith(RobolectricTestRunner.class)
public class ChatMediaExportJobsTest {
    private static final String CHANNEL = "yuni/chat-media-album";
    private static final byte[] CLIP = "clip bytes".getBytes(StandardCharsets.UTF_8);

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private TreeProvider tree;
    private final ByteArrayOutputStream saved = new ByteArrayOutputStream();

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        tree = Robolectric.setupContentProvider(TreeProvider.class, "tree.test");
        shadowOf(activity.getContentResolver())
            .registerOutputStreamSupplier(Uri.parse("content://media/external_primary/downloads/1"), () -> saved);
    }

    /** Sends with lease "1"; a "lease" among the arguments takes its place. */
    private DartSide send(String method, Object... arguments) {
        Object[] withLease = new Object[arguments.length + 2];
        withLease[0] = "lease";
        withLease[1] = "1";
        System.arraycopy(arguments, 0, withLease, 2, arguments.length);
        return DartSide.send(activity, CHANNEL, method, withLease);
    }

    private void begin(String fileName, Object video, String mimeType) {
        assertEquals("success null", send("chatMediaAlbum.beginExport", "fileName", fileName, "video", video, "mimeType", mimeType).toString());
    }

    private DartSide stageAndFinish() {
        begin("clip.bin", false, null);
        send("chatMediaAlbum.appendExport", "bytes", CLIP);
        return send("chatMediaAlbum.finishExport");
    }

    /** Stages and finishes under lease "a" on an export that the test holds, with the activity as caller. */
    private DartSide stageAndFinish(ChatMediaExport export) {
        export.handleMethodCall("chatMediaAlbum.beginExport", DartSide.arguments("fileName", "clip.bin", "video", false), "a", activity, new DartSide());
        export.handleMethodCall("chatMediaAlbum.appendExport", DartSide.arguments("bytes", CLIP), "a", activity, new DartSide());
        DartSide reply = new DartSide();
        export.handleMethodCall("chatMediaAlbum.finishExport", DartSide.arguments(), "a", activity, reply);
        return reply;
    }

    private File[] stagedFiles() {
        return activity.getCacheDir().listFiles((dir, name) -> name.startsWith("acme-chat-export-"));
    }

    private static void onAndroid9() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
    }

    private Intent pickerIntent() {
        Intent picker = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        return picker;
    }

    @Test
    public void beginAndAppendRefuseBadArguments() {
        assertEquals("VALIDATION", send("chatMediaAlbum.beginExport", "fileName", " . ", "video", false).errorCode);
        assertEquals("VALIDATION", send("chatMediaAlbum.beginExport", "video", false).errorCode);
        assertEquals("VALIDATION", send("chatMediaAlbum.beginExport", "fileName", "a.mp4", "video", "yes").errorCode);
        begin("a.mp4", true, null);
        assertEquals("BUSY", send("chatMediaAlbum.beginExport", "fileName", "b.mp4", "video", true).errorCode);
        assertEquals("success null", send("chatMediaAlbum.appendExport", "bytes", new byte[1]).toString());
        assertEquals("VALIDATION", send("chatMediaAlbum.appendExport", "bytes", new byte[0]).errorCode);
        assertEquals("STALE_SESSION", send("chatMediaAlbum.appendExport", "bytes", new byte[1]).errorCode);

        begin("a.mp4", true, null);
        assertEquals("VALIDATION", send("chatMediaAlbum.appendExport", "bytes", new byte[256 * 1024 + 1]).errorCode);
        begin("a.mp4", true, null);
        byte[] chunk = new byte[256 * 1024];
        for (int i = 0; i < 400; i++) {
            assertEquals("success null", send("chatMediaAlbum.appendExport", "bytes", chunk).toString());
        }
        assertEquals("VALIDATION", send("chatMediaAlbum.appendExport", "bytes", new byte[1]).errorCode);
        assertEquals(0, stagedFiles().length);
    }

    @Test
    public void finishSavesIntoMediaStoreDownloads() throws Exception {
        begin("empty.bin", false, null);
        assertEquals("VALIDATION", send("chatMediaAlbum.finishExport").errorCode);

        assertEquals(DartSide.arguments("saved", true, "destination", "files"), stageAndFinish().await().value);
        assertArrayEquals(CLIP, saved.toByteArray());
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(0);
        assertEquals(MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), insert.getUri());
        assertEquals("Download/Acme", insert.getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(1, (int) insert.getContentValues().getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        ShadowContentResolver.UpdateStatement update = resolver.getUpdateStatements().get(0);
        assertEquals(Uri.parse("content://media/external_primary/downloads/1"), update.getUri());
        assertEquals(0, (int) update.getContentValues().getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        assertEquals(0, stagedFiles().length);
    }

    @Test
    public void finishOnAndroid9SavesIntoThePickedTree() throws Exception {
        onAndroid9();
        DartSide reply = stageAndFinish();
        shadowOf(activity).receiveResult(pickerIntent(), Activity.RESULT_OK, new Intent().setData(TreeProvider.TREE));

        assertEquals(DartSide.arguments("saved", true, "destination", "files"), reply.await().value);
        assertArrayEquals(CLIP, Files.readAllBytes(tree.file("clip.bin").toPath()));
        assertEquals(0, stagedFiles().length);
    }

    @Test
    public void pickerCancelAndUnusableTreesEndTheExport() throws Exception {
        onAndroid9();
        DartSide reply = stageAndFinish();
        shadowOf(activity).receiveResult(pickerIntent(), Activity.RESULT_CANCELED, null);
        assertEquals(DartSide.arguments("cancelled", true), reply.value);

        reply = stageAndFinish();
        shadowOf(activity).receiveResult(pickerIntent(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://tree.test/document/x")));
        assertEquals("FILE_SAVE_FAILED", reply.errorCode);

        reply = stageAndFinish();
        shadowOf(activity).receiveResult(pickerIntent(), Activity.RESULT_OK, null);
        assertEquals("FILE_SAVE_FAILED", reply.errorCode);
        assertEquals(0, stagedFiles().length);
    }

    @Test
    public void anotherLeaseIsStaleAndEndedExportsAreGone() {
        begin("clip.bin", false, null);
        assertEquals("STALE_SESSION", send("chatMediaAlbum.appendExport", "bytes", CLIP, "lease", "2").errorCode);
        assertEquals(1, stagedFiles().length);
        controller.pause().stop().destroy();
        assertEquals(0, stagedFiles().length);

        ChatMediaExport export = new ChatMediaExport(activity.getApplicationContext());
        DartSide reply = new DartSide();
        export.handleMethodCall("chatMediaAlbum.beginExport", DartSide.arguments("fileName", "a.bin", "video", false), "a", null, reply);
        export.cancelLease("a");
        export.handleMethodCall("chatMediaAlbum.appendExport", DartSide.arguments("bytes", CLIP), "a", null, reply = new DartSide());
        assertEquals("STALE_SESSION", reply.errorCode);
        assertEquals(0, stagedFiles().length);
    }

    @Test
    public void writeTimeoutShowsItsNoticeOnTheAttachedActivity() throws Exception {
        onAndroid9();
        tree.holdMode = "w";
        DartSide reply = stageAndFinish();
        shadowOf(activity).receiveResult(pickerIntent(), Activity.RESULT_OK, new Intent().setData(TreeProvider.TREE));
        assertTrue(tree.entered.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        tree.release.countDown();

        assertEquals(DartSide.arguments("saved", false, "noticeShown", true, "code", "EXPORT_WRITE_TIMEOUT"), reply.await().value);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(tree.file("clip.bin").exists());
    }

    @Test
    public void verifyTimeoutQueuesItsNoticeUntilAnActivityAttaches() throws Exception {
        onAndroid9();
        tree.holdMode = "r";
        ChatMediaExport export = new ChatMediaExport(activity.getApplicationContext());
        DartSide reply = stageAndFinish(export);
        int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        assertTrue(export.handleActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(TreeProvider.TREE)));
        assertTrue(tree.entered.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        tree.release.countDown();

        assertEquals(DartSide.arguments("saved", false, "noticeQueued", true, "code", "EXPORT_VERIFY_TIMEOUT"), reply.await().value);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        export.attachActivity(activity);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(tree.file("clip.bin").exists());
    }

    private ContentValues saveAs(String fileName, boolean video, String mimeType) throws Exception {
        begin(fileName, video, mimeType);
        File staged = stagedFiles()[0];
        ShadowMediaMetadataRetriever.addMetadata(staged.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(staged.getPath(), MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        send("chatMediaAlbum.appendExport", "bytes", CLIP);
        DartSide reply = send("chatMediaAlbum.finishExport").await();
        assertEquals(Boolean.TRUE, ((Map<?, ?>) reply.value).get("saved"));
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        return inserts.get(inserts.size() - 1).getContentValues();
    }

    private String savedName(String fileName) throws Exception {
        return saveAs(fileName, false, null).getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
    }

    private String savedMime(String fileName, boolean video, String mimeType) throws Exception {
        return saveAs(fileName, video, mimeType).getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Test
    public void fileNamesAreCleanedAndCut() throws Exception {
        assertEquals("a_b_c_d_.txt", savedName(" a/b:c?d*.txt. "));
        String base = "é".repeat(100);
        assertEquals("é".repeat(88) + ".txt", savedName(base + ".txt"));
        assertEquals("😀".repeat(45), savedName("😀".repeat(50) + ".verylongextension"));
    }

    @Test
    public void mimeTypeComesFromTheExtensionThenTheRequestThenTheVideoTrack() throws Exception {
        assertEquals("text/plain", savedMime("a.txt", false, "image/png"));
        assertEquals("image/png", savedMime("a.zzz", false, "Image/PNG"));
        assertEquals("application/octet-stream", savedMime("a.zzz", false, "not a type"));
        ContentValues video = saveAs("a.zzz", true, null);
        assertEquals("video/mp4", video.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("Movies/Acme", video.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
    }

    @Test
    public void aCancelledPickerRetiresItsRequestCode() {
        onAndroid9();
        ChatMediaExport export = new ChatMediaExport(activity.getApplicationContext());
        DartSide reply = stageAndFinish(export);
        int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        export.cancelLease("a");
        assertEquals("STALE_SESSION", reply.errorCode);

        assertTrue(export.handleActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(TreeProvider.TREE)));
        assertFalse(tree.file("clip.bin").exists());
        assertFalse(export.handleActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(TreeProvider.TREE)));
    }
}
