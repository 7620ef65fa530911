/*
 * Collects media bytes sent in chunks over a Flutter method channel into a cache file, then copies
 * that file into MediaStore on Android Q and later, or into a directory the user picks with the
 * document-tree picker on older releases. beginExport creates the single active Stage, keyed by a
 * lease string. appendExport chunks are added to its file, and finishExport stores the reply and
 * starts the copy or the picker, which handleActivityResult later resumes. The copy runs on its
 * own thread and posts its outcome to a main-looper Handler, where finishStage clears the stage
 * and answers the stored reply. Copies into a picked directory also get write and verify timeouts
 * and a SHA-256 read-back check.
 */
package pg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class ChatMediaExport {
    /**
     * Holds the state of one export: its lease, the staged cache file, the sanitized name, the
     * resolved MIME type, whether a video album save may be tried, and the copy's progress and
     * cancellation.
     */
    static final class Stage {
        private final String lease;
        private final File file;
        private final String name;
        private final String mime;
        private final boolean albumAllowed;
        private long bytesWritten;
        private boolean copyStarted;
        /**
         * Volatile because the copy thread polls this flag between steps while the main thread
         * sets it.
         */
        private volatile boolean cancelled;
        private Transfer transfer;
        /**
         * Null until finishExport stores it; while it is set, handleMethodCall answers BUSY to
         * every append or finish call for the lease.
         */
        private MethodChannel.Result reply;

        Stage(
            String lease,
            File file,
            String name,
            String mime,
            boolean albumAllowed
        ) {
            this.lease = lease;
            this.file = file;
            this.name = name;
            this.mime = mime;
            this.albumAllowed = albumAllowed;
        }

        String getLease() { return lease; }
        File getFile() { return file; }
        String getFileName() { return name; }
        String getMimeType() { return mime; }
        boolean isAlbumAllowed() { return albumAllowed; }
        long getBytesWritten() { return bytesWritten; }
        void setBytesWritten(long bytesWritten) { this.bytesWritten = bytesWritten; }
        MethodChannel.Result getReply() { return reply; }
        void setReply(MethodChannel.Result reply) { this.reply = reply; }
        boolean isCopyStarted() { return copyStarted; }
        void setCopyStarted(boolean copyStarted) { this.copyStarted = copyStarted; }
        boolean isCancelled() { return cancelled; }
        void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
        Transfer getTransfer() { return transfer; }
        void setTransfer(Transfer transfer) { this.transfer = transfer; }
    }

    /**
     * Where a copy was written. album is true only for rows in the MediaStore video collection,
     * and pending marks MediaStore rows inserted with IS_PENDING set. pending decides both how
     * deleteDestination removes the item and whether finalizeDestination must clear the flag.
     */
    private static final class Destination {
        private final Uri uri;
        private final boolean album;
        private final boolean pending;

        Destination(Uri uri, boolean album, boolean pending) {
            this.uri = uri;
            this.album = album;
            this.pending = pending;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof Destination)) return false;
            Destination destination = (Destination) other;
            return Objects.equals(uri, destination.uri)
                && album == destination.album
                && pending == destination.pending;
        }

        @Override
        public int hashCode() {
            return (uri.hashCode() * 31 + Boolean.hashCode(album)) * 31 + Boolean.hashCode(pending);
        }

        @Override
        public String toString() {
            return "Destination(uri=" + uri + ", album=" + album + ", pending=" + pending + ")";
        }
    }

    /**
     * Links an open document-tree picker to the activity that launched it, its request code and
     * its stage, so handleActivityResult can match the result and cancelLease can close the
     * picker.
     */
    private static final class Picker {
        private final Activity activity;
        private final int code;
        private final Stage stage;

        Picker(Activity activity, int code, Stage stage) {
            this.activity = activity;
            this.code = code;
            this.stage = stage;
        }

        Activity getHostActivity() { return activity; }
        int getCode() { return code; }
        Stage getPickerStage() { return stage; }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof Picker)) return false;
            Picker picker = (Picker) other;
            return Objects.equals(activity, picker.activity)
                && code == picker.code
                && Objects.equals(stage, picker.stage);
        }

        @Override
        public int hashCode() {
            return (activity.hashCode() * 31 + Integer.hashCode(code)) * 31 + stage.hashCode();
        }

        @Override
        public String toString() {
            return "Picker(activity=" + activity + ", code=" + code + ", stage=" + stage + ")";
        }
    }

    // Timeouts and cancellation hooks for a copy into a user-picked directory.
    private final class Transfer {
        /**
         * Passed to every descriptor open on the picked document, so cancelTransfer can interrupt
         * both the write and the read-back.
         */
        private final CancellationSignal signal = new CancellationSignal();
        /**
         * Shares the read-back stream with cancelTransfer. Each side takes it atomically, so only
         * one of them closes it.
         */
        private final AtomicReference<InputStream> stream = new AtomicReference<>();
        /**
         * Holds the timeout code set by abortStage. It stays null when the abort came from
         * cancelLease, which completeStage reports as a plain cancel.
         */
        private String errorCode;
        private final Runnable writeTimeoutTask;
        private final Runnable verifyTimeoutTask;
        private final Runnable cancelTask;

        /**
         * The tasks are built once so the same Runnable instances can later be removed from the
         * handler.
         */
        Transfer(Stage stage) {
            writeTimeoutTask = () -> abortStage(stage, "EXPORT_WRITE_TIMEOUT");
            verifyTimeoutTask = () -> abortStage(stage, "EXPORT_VERIFY_TIMEOUT");
            cancelTask = () -> abandonStage(stage, false);
        }

        CancellationSignal getSignal() { return signal; }
        AtomicReference<InputStream> getStream() { return stream; }
        String getErrorCode() { return errorCode; }
        void setErrorCode(String errorCode) { this.errorCode = errorCode; }
        Runnable getWriteTimeoutTask() { return writeTimeoutTask; }
        Runnable getVerifyTimeoutTask() { return verifyTimeoutTask; }
        Runnable getCancelTask() { return cancelTask; }
    }

    /**
     * Cap on the sum of all appended chunks, 100 MiB.
     */
    private static final long MAX_TOTAL_BYTES = 100L * 1024L * 1024L;
    private static final long WRITE_TIMEOUT_MS = 60_000L;
    private static final long VERIFY_TIMEOUT_MS = 60_000L;
    private static final long CANCEL_TIMEOUT_MS = 5_000L;
    private static final String STAGE_PREFIX = "acme-chat-export-";
    private static final String STAGE_SUFFIX = ".part";
    /**
     * Picker request codes come from the range 49000 to 51999.
     */
    private static final int FIRST_REQUEST_CODE = 49_000;
    private static final int REQUEST_CODE_COUNT = 3_000;
    /**
     * Accepts only lowercase type/subtype pairs, each side starting with a letter or digit and at
     * most 64 characters long.
     */
    private static final Pattern VALID_MIME_TYPE = Pattern.compile(
        "[a-z0-9][a-z0-9!#$&^_.+-]{0,63}/[a-z0-9][a-z0-9!#$&^_.+-]{0,63}"
    );
    /**
     * Control and format characters, path separators and characters reserved in common file
     * systems; sanitizeFileName replaces each with an underscore.
     */
    private static final Pattern INVALID_FILENAME_CHARACTERS = Pattern.compile(
        "[\\p{Cc}\\p{Cf}<>:\"/\\\\|?*]"
    );

    /**
     * Static, so every instance shares it. It lists staged files still in use, which
     * cleanStaleFiles must not delete. It is synchronized because copy threads remove entries
     * through deleteStageFile.
     */
    private static final Set<File> STAGED_FILES =
        Collections.synchronizedSet(new LinkedHashSet<>());

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Request codes of pickers closed by cancelLease. A late result carrying one of these codes is
     * consumed, and nextRequestCode skips them.
     */
    private final Set<Integer> retiredRequestCodes = new LinkedHashSet<>();
    private int nextRequestCode = FIRST_REQUEST_CODE;
    /**
     * The only active export; null when idle. finishStage is the only place that clears it.
     */
    private Stage stage;
    private Picker picker;
    private Activity activity;
    /**
     * A message that could not be shown because no usable activity was attached. attachActivity
     * shows it later.
     */
    private String pendingNotice;

    public ChatMediaExport(Context context) {
        this.context = context;
    }

    /**
     * beginExport is handled before the lease check because it is the call that creates the stage.
     * Every other method needs the current stage's lease and no finish already waiting.
     */
    public void handleMethodCall(
        String method,
        Map<?, ?> arguments,
        String lease,
        Activity callerActivity,
        MethodChannel.Result result
    ) {
        if ("chatMediaAlbum.beginExport".equals(method)) {
            beginExport(arguments, lease, result);
            return;
        }

        Stage currentStage = stage;
        if (currentStage == null || !currentStage.getLease().equals(lease)) {
            result.error("STALE_SESSION", "保存已取消", null);
            return;
        }
        if (currentStage.getReply() != null) {
            result.error("BUSY", "正在保存，请稍后重试", null);
            return;
        }
        if ("chatMediaAlbum.appendExport".equals(method)) {
            // A missing or non-byte-array value becomes null, which appendBytes rejects and which
            // cancels the export.
            byte[] bytes = arguments.get("bytes") instanceof byte[]
                ? (byte[]) arguments.get("bytes")
                : null;
            appendBytes(currentStage, bytes, result);
        } else if ("chatMediaAlbum.finishExport".equals(method)) {
            finishExport(currentStage, callerActivity, result);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Returns true when this class consumed the result, false when the request code belongs to
     * someone else.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Removing the retired code consumes this one late result and makes the code usable again.
        if (retiredRequestCodes.remove(requestCode)) return true;
        Picker currentPicker = picker;
        if (currentPicker == null || currentPicker.getCode() != requestCode) return false;
        picker = null;
        Uri tree = data == null ? null : data.getData();
        // A returned URI is kept only when the result is OK and it is a content tree URI; anything
        // else is treated as no directory.
        if (
            tree != null
                && (
                    resultCode != Activity.RESULT_OK
                        || !"content".equals(tree.getScheme())
                        || !DocumentsContract.isTreeUri(tree)
                )
        ) {
            tree = null;
        }
        Stage currentStage = currentPicker.getPickerStage();
        // Cancellation is checked before the null-tree case, so a cancelled picker is reported as
        // a cancel even when it returned data.
        if (resultCode == Activity.RESULT_CANCELED) {
            finishStage(currentStage, result -> {
                result.success(MapsKt.mapOf(TuplesKt.to("cancelled", Boolean.TRUE)));
                return Unit.INSTANCE;
            });
        } else if (tree == null) {
            finishStage(currentStage, result -> {
                result.error(
                    "FILE_SAVE_FAILED",
                    "系统未返回可写入的目录",
                    null
                );
                return Unit.INSTANCE;
            });
        } else {
            startCopy(currentStage, tree);
        }
        return true;
    }

    /**
     * Shows any notice that was queued while no activity was available.
     */
    public void attachActivity(Activity activity) {
        this.activity = activity;
        showPendingNotice();
    }

    public void detachActivity(Activity activity) {
        // Clears the reference only when it is the same activity, so a late detach of an old
        // activity keeps a newer one attached.
        if (this.activity == activity) this.activity = null;
    }

    public void cancelStageIfIdle() {
        // While a picker is open the stage is kept, because the picker's result is what resumes
        // it.
        if (picker == null) cancelCurrentStage();
    }

    /**
     * Cancels only the stage that owns the lease; other leases are ignored.
     */
    public void cancelLease(String lease) {
        Stage currentStage = stage;
        if (currentStage == null || !currentStage.getLease().equals(lease)) return;
        // A copy into a picked directory is aborted through abortStage, which replies later
        // through the cancel task or the copy thread instead of replying here.
        if (currentStage.getTransfer() != null) {
            abortStage(currentStage, null);
            return;
        }
        // For a MediaStore copy already running, the flag makes the copy thread stop. finishStage
        // below then replies, and finalizeDestination later deletes any row that was created.
        currentStage.setCancelled(true);
        Picker currentPicker = picker;
        if (currentPicker != null && currentPicker.getPickerStage() == currentStage) {
            picker = null;
            // A late result for this request code is swallowed.
            retiredRequestCodes.add(currentPicker.getCode());
            try {
                // Closes the open picker; failures to close it are ignored because the code is
                // already retired.
                currentPicker.getHostActivity().finishActivity(currentPicker.getCode());
            } catch (RuntimeException ignored) {
            }
        }
        finishStage(currentStage, result -> {
            result.error("STALE_SESSION", "保存已取消", null);
            return Unit.INSTANCE;
        });
    }

    /**
     * Only one export may exist at a time, whatever its lease.
     */
    private void beginExport(Map<?, ?> arguments, String lease, MethodChannel.Result result) {
        if (stage != null) {
            result.error("BUSY", "正在保存，请稍后重试", null);
            return;
        }

        String rawName = arguments.get("fileName") instanceof String
            ? (String) arguments.get("fileName")
            : null;
        String fileName = rawName == null ? null : sanitizeFileName(rawName);
        Object videoValue = arguments.get("video");
        Boolean video = videoValue instanceof Boolean ? (Boolean) videoValue : null;
        // Both a usable file name and a Boolean video flag are required.
        if (fileName == null || video == null) {
            result.error("VALIDATION", "文件信息无效", null);
            return;
        }

        // The lowercase text after the last dot, or empty when there is no dot. A MIME type found
        // from this extension wins over the requested one. The requested type is used only when
        // the lookup fails, and application/octet-stream is the last fallback.
        String extension = StringsKt.substringAfterLast(fileName, '.', "").toLowerCase(
            Locale.ROOT
        );
        String requestedMime = arguments.get("mimeType") instanceof String
            ? (String) arguments.get("mimeType")
            : null;
        if (requestedMime != null) {
            requestedMime = requestedMime.toLowerCase(Locale.ROOT);
            // A requested MIME type that fails the pattern is dropped rather than rejected.
            if (!VALID_MIME_TYPE.matcher(requestedMime).matches()) requestedMime = null;
        }
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null) {
            mimeType = requestedMime == null
                ? "application/octet-stream"
                : requestedMime;
        }

        try {
            File cache = context.getCacheDir();
            // Stale files are cleared before a new one is created, so crashed exports do not pile
            // up in the cache.
            cleanStaleFiles(cache);
            File file = File.createTempFile(STAGE_PREFIX, STAGE_SUFFIX, cache);
            // Registered at once, so a concurrent cleanStaleFiles cannot remove it.
            STAGED_FILES.add(file);
            stage = new Stage(lease, file, fileName, mimeType, video);
            result.success(null);
        } catch (IOException e) {
            result.error("FILE_SAVE_FAILED", "无法准备文件，请检查手机存储空间", null);
        }
    }

    /**
     * Each chunk must hold 1 to 262144 bytes, and the running total may not pass 100 MiB. For
     * example, with 104857500 bytes written, a 200-byte chunk would reach 104857700 and is
     * rejected.
     */
    private void appendBytes(Stage currentStage, byte[] bytes, MethodChannel.Result result) {
        if (
            bytes == null
                || bytes.length <= 0
                || bytes.length > 256 * 1024
                || currentStage.getBytesWritten() + bytes.length > MAX_TOTAL_BYTES
        ) {
            // Any bad chunk ends the whole export. No reply is stored yet, so finishStage only
            // deletes the staged file, and the error is sent here.
            cancelLease(currentStage.getLease());
            result.error("VALIDATION", "文件大小无效或超出保存上限", null);
            return;
        }
        // Opened in append mode, so each chunk goes after the earlier ones.
        try (FileOutputStream output = new FileOutputStream(currentStage.getFile(), true)) {
            output.write(bytes);
        } catch (IOException e) {
            cancelLease(currentStage.getLease());
            result.error("FILE_SAVE_FAILED", "无法写入文件，请检查手机存储空间", null);
            return;
        }
        // The count grows only after a successful write, so it matches the file length that
        // copyStage checks.
        currentStage.setBytesWritten(currentStage.getBytesWritten() + bytes.length);
        result.success(null);
    }

    private void finishExport(
        Stage currentStage,
        Activity callerActivity,
        MethodChannel.Result result
    ) {
        // The reply is stored first, so every later path answers through finishStage.
        currentStage.setReply(result);
        // An export with no appended bytes is rejected instead of creating an empty item.
        if (currentStage.getBytesWritten() == 0L) {
            finishStage(currentStage, reply -> {
                reply.error(
                    "VALIDATION",
                    "文件内容为空",
                    null
                );
                return Unit.INSTANCE;
            });
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startCopy(currentStage, null);
        } else {
            launchPicker(currentStage, callerActivity);
        }
    }

    private void launchPicker(Stage currentStage, Activity callerActivity) {
        // Null when all 3000 codes are retired, which is treated like a failure to open the
        // picker.
        Integer requestCode = nextRequestCode();
        if (
            callerActivity == null
                || callerActivity.isFinishing()
                || requestCode == null
        ) {
            finishStage(currentStage, result -> {
                result.error(
                    "FILE_SAVE_FAILED",
                    "无法打开系统文件选择器",
                    null
                );
                return Unit.INSTANCE;
            });
            return;
        }
        // Set before launch so handleActivityResult can match the code; cleared again if the
        // launch throws.
        picker = new Picker(callerActivity, requestCode, currentStage);
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
            .addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            );
        try {
            callerActivity.startActivityForResult(intent, requestCode);
        } catch (RuntimeException e) {
            picker = null;
            finishStage(currentStage, result -> {
                result.error(
                    "FILE_SAVE_FAILED",
                    "无法打开系统文件选择器",
                    null
                );
                return Unit.INSTANCE;
            });
        }
    }

    // Request codes cycle through a fixed range, skipping those of dismissed pickers.
    private Integer nextRequestCode() {
        // Tries each code at most once. For example, at 51999 the call returns 51999 and the next
        // code becomes 49000 + (2999 + 1) % 3000 = 49000.
        for (int attempt = 0; attempt < REQUEST_CODE_COUNT; attempt++) {
            int code = nextRequestCode;
            nextRequestCode =
                FIRST_REQUEST_CODE + (nextRequestCode - FIRST_REQUEST_CODE + 1)
                    % REQUEST_CODE_COUNT;
            if (!retiredRequestCodes.contains(code)) return code;
        }
        return null;
    }

    private void startCopy(Stage currentStage, Uri treeUri) {
        // Marking the copy started first hands staged-file deletion to the copy thread.
        // MediaStore copies get no Transfer, so they have no timeout and cannot be aborted.
        currentStage.setCopyStarted(true);
        // Only copies into a picked directory get a Transfer.
        currentStage.setTransfer(treeUri == null ? null : new Transfer(currentStage));
        Transfer transfer = currentStage.getTransfer();
        if (transfer != null) {
            // The write timeout covers creating the document and the full copy, until copyStage
            // swaps it for the verify timeout.
            handler.postDelayed(
                transfer.getWriteTimeoutTask(),
                WRITE_TIMEOUT_MS
            );
        }
        new Thread(() -> copyStage(currentStage, treeUri, transfer)).start();
    }

    /**
     * Each step first checks the cancelled flag and throws IllegalStateException when it is set.
     * Every failure, cancellation included, ends in the outer catch, which removes any created
     * destination and reports through completeStage. Success reports through finalizeDestination.
     * Either outcome is posted to the main thread.
     */
    private void copyStage(Stage currentStage, Uri treeUri, Transfer transfer) {
        Destination destination = null;
        Function0<Unit> reply;
        try {
            // The digest of the written bytes exists only for tree copies, which are read back and
            // compared.
            MessageDigest digest = treeUri == null
                ? null
                : MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[64 * 1024];
            try {
                if (currentStage.isCancelled()) {
                    throw new IllegalStateException();
                }
                try (
                    FileInputStream source = new FileInputStream(currentStage.getFile());
                ) {
                    // The staged file must be exactly as long as the bytes acknowledged by
                    // appendBytes.
                    if (source.getChannel().size() != currentStage.getBytesWritten()) {
                        throw new IOException("Staged export is incomplete");
                    }
                    if (currentStage.isCancelled()) {
                        throw new IllegalStateException();
                    }
                    destination = treeUri == null
                        ? createMediaStoreDestination(currentStage)
                        : createTreeDocument(currentStage, treeUri);
                    if (currentStage.isCancelled()) {
                        throw new IllegalStateException();
                    }
                    // MediaStore rows are opened without a cancellation signal, while tree
                    // documents use the Transfer's signal so an abort can interrupt the open and
                    // the writes.
                    try (
                        OutputStream output = transfer == null
                            ? context.getContentResolver().openOutputStream(
                                destination.uri,
                                "w"
                            )
                            : openOutputStream(destination.uri, transfer.getSignal())
                    ) {
                        if (output == null) {
                            throw new IOException("Destination is not writable");
                        }
                        long copied = 0;
                        while (true) {
                            if (currentStage.isCancelled()) {
                                throw new IllegalStateException();
                            }
                            int read = source.read(buffer);
                            if (read == -1) break;
                            if (currentStage.isCancelled()) {
                                throw new IllegalStateException();
                            }
                            output.write(buffer, 0, read);
                            if (digest != null) digest.update(buffer, 0, read);
                            copied += read;
                        }
                        // A byte count that differs from the acknowledged total means the staged
                        // file changed while it was being read.
                        if (copied != currentStage.getBytesWritten()) {
                            throw new IOException("Staged export changed during copy");
                        }
                    }
                }
            } catch (Exception e) {
                // The staged file is deleted on every exit from this block, success and failure
                // alike, and the exception is passed on to the outer catch.
                deleteStageFile(currentStage);
                throw e;
            }
            deleteStageFile(currentStage);

            // The two values come from the same treeUri, so they are null together; MediaStore
            // copies skip verification.
            if (transfer == null || digest == null) {
                Destination completedDestination = destination;
                reply = () -> {
                    publishOnMain(
                        currentStage,
                        completedDestination
                    );
                    return Unit.INSTANCE;
                };
            } else {
                if (currentStage.isCancelled()) {
                    throw new IllegalStateException();
                }
                // The write timeout is replaced by the verify timeout for the read-back.
                handler.removeCallbacks(transfer.getWriteTimeoutTask());
                handler.postDelayed(
                    transfer.getVerifyTimeoutTask(),
                    VERIFY_TIMEOUT_MS
                );
                // Checked again after scheduling, so a cancel that raced the swap does not leave
                // the verify timer running.
                if (currentStage.isCancelled()) {
                    handler.removeCallbacks(transfer.getVerifyTimeoutTask());
                    throw new IllegalStateException();
                }
                // Read the saved document back and compare it with what was written.
                Uri destinationUri = destination.uri;
                byte[] expectedDigest = digest.digest();
                verifySavedDocument(
                    currentStage,
                    transfer,
                    destinationUri,
                    buffer,
                    expectedDigest
                );
                Destination completedDestination = destination;
                reply = () -> {
                    publishOnMain(
                        currentStage,
                        completedDestination
                    );
                    return Unit.INSTANCE;
                };
            }
        } catch (Exception e) {
            // True when no destination was created, since there is then nothing to remove.
            boolean deleted = destination != null
                ? deleteDestination(destination)
                : true;
            reply = () -> {
                completeOnMain(currentStage, deleted);
                return Unit.INSTANCE;
            };
        }
        Function0<Unit> publishedReply = reply;
        // Posted so that all reply and stage handling runs on the main thread.
        handler.post(() -> publishedReply.invoke());
    }

    /**
     * Reads back exactly bytesWritten bytes, then requires end of file and a matching SHA-256
     * digest. A short read, an extra byte or a different digest throws IOException.
     */
    private void verifySavedDocument(
        Stage currentStage,
        Transfer transfer,
        Uri uri,
        byte[] buffer,
        byte[] expectedDigest
    ) throws IOException, NoSuchAlgorithmException {
        if (currentStage.isCancelled()) throw new IllegalStateException();
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        AssetFileDescriptor descriptor = context.getContentResolver()
            .openAssetFileDescriptor(uri, "r", transfer.getSignal());
        if (descriptor == null) throw new IOException("Saved document could not be read");
        FileInputStream input;
        try {
            input = descriptor.createInputStream();
        } catch (Exception e) {
            // The descriptor is closed here only when the stream could not be created from it.
            descriptor.close();
            throw e;
        }
        AtomicReference<InputStream> stream = transfer.getStream();
        // Published so cancelTransfer can close the stream from another thread, which ends a
        // blocked read.
        stream.set(input);
        try {
            if (currentStage.isCancelled()) throw new IllegalStateException();
            long remaining = currentStage.getBytesWritten();
            while (remaining > 0) {
                if (currentStage.isCancelled()) throw new IllegalStateException();
                int read = input.read(
                    buffer,
                    0,
                    (int) Math.min(remaining, buffer.length)
                );
                // The document ended before the expected length.
                if (read <= 0) {
                    throw new IOException("Saved document is incomplete");
                }
                digest.update(buffer, 0, read);
                remaining -= read;
            }
            if (currentStage.isCancelled()) throw new IllegalStateException();
            if (
                input.read() != -1
                    || !MessageDigest.isEqual(digest.digest(), expectedDigest)
            ) {
                throw new IOException("Saved document differs from the export");
            }
        } finally {
            // Closes the stream only if cancelTransfer has not already taken it, so it is closed
            // exactly once.
            if (stream.compareAndSet(input, null)) input.close();
        }
    }

    /**
     * Does nothing when there is no Transfer, when the stage is no longer current, or when it is
     * already cancelled. A later timeout therefore cannot replace the first error code.
     */
    private void abortStage(Stage currentStage, String errorCode) {
        Transfer transfer = currentStage.getTransfer();
        if (
            transfer == null
                || stage != currentStage
                || currentStage.isCancelled()
        ) {
            return;
        }
        currentStage.setCancelled(true);
        transfer.setErrorCode(errorCode);
        handler.removeCallbacks(transfer.getWriteTimeoutTask());
        handler.removeCallbacks(transfer.getVerifyTimeoutTask());
        // Give the copy thread a short grace period before replying anyway.
        handler.postDelayed(
            transfer.getCancelTask(),
            CANCEL_TIMEOUT_MS
        );
        // The signal is cancelled and the stream closed on another thread, so the main thread does
        // not wait for them.
        new Thread(() -> cancelTransfer(transfer)).start();
    }

    /**
     * Cancelling the signal interrupts the provider's open, and closing the stream makes a blocked
     * read fail. Each step's failure is ignored, so the other still runs.
     */
    private void cancelTransfer(Transfer transfer) {
        try {
            transfer.getSignal().cancel();
        } catch (RuntimeException ignored) {
        }
        try {
            InputStream stream = transfer.getStream().getAndSet(null);
            if (stream != null) stream.close();
        } catch (IOException ignored) {
        }
    }

    private void cancelCurrentStage() {
        Stage currentStage = stage;
        if (currentStage != null) cancelLease(currentStage.getLease());
    }

    /**
     * Reached from the cancel task. With cleanedUp false, an aborted stage that is still current
     * is reported as an unknown outcome.
     */
    private void abandonStage(Stage currentStage, boolean cleanedUp) {
        completeStage(currentStage, cleanedUp);
    }

    /**
     * Deletes only files named like staged files that are older than 24 hours and not registered
     * in STAGED_FILES.
     */
    private static void cleanStaleFiles(File cache) {
        long cutoff = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(24);
        File[] files = cache.listFiles((directory, name) -> isStageFileName(directory, name));
        // listFiles returns null when the directory cannot be listed.
        if (files == null) return;
        for (File file : files) {
            if (file.isFile() && file.lastModified() < cutoff && !STAGED_FILES.contains(file)) {
                file.delete();
            }
        }
    }

    /**
     * Returns null for input over 4096 characters or a result that is blank. Each bad character
     * becomes an underscore, and spaces and dots are trimmed from both ends. For example, "
     * a<b>.mp4. " becomes "a_b_.mp4".
     */
    private static String sanitizeFileName(String rawFileName) {
        if (rawFileName.length() > 4096) return null;
        String sanitized = StringsKt.trim(
            INVALID_FILENAME_CHARACTERS
                .matcher(rawFileName)
                .replaceAll("_"),
            ' ',
            '.'
        );
        if (StringsKt.isBlank(sanitized)) return null;
        // The 180 limit counts bytes in UTF-8, not characters.
        if (sanitized.getBytes(Charsets.UTF_8).length <= 180) {
            return sanitized;
        }

        // Shorten the base name to fit the byte limit, keeping a short extension.
        int dotIndex = sanitized.lastIndexOf('.');
        // An extension is kept only when the dot is not the first character and the part from the
        // dot on is at most 12 characters.
        boolean hasExtension = dotIndex > 0 && sanitized.length() - dotIndex <= 12;
        String extension = hasExtension
            ? sanitized.substring(dotIndex)
            : "";
        String base = hasExtension
            ? sanitized.substring(0, dotIndex)
            : sanitized;
        int used = extension.getBytes(Charsets.UTF_8).length;
        StringBuilder builder = new StringBuilder();
        // Whole code points are added until the next one would pass 180 bytes, so a surrogate pair
        // is never split. For example, with ".mp4" using 4 bytes, 3-byte characters stop after 58
        // (4 + 174 = 178; one more would make 181).
        for (int cursor = 0; cursor < base.length();) {
            int codePoint = base.codePointAt(cursor);
            int size = new String(
                Character.toChars(codePoint)
            ).getBytes(Charsets.UTF_8).length;
            if (used + size > 180) break;
            builder.appendCodePoint(codePoint);
            used += size;
            cursor += Character.charCount(codePoint);
        }
        // Spaces and dots cut off at the end of the base are trimmed again before the extension
        // goes back on.
        return StringsKt.trimEnd(builder.toString(), ' ', '.') + extension;
    }

    private static boolean isStageFileName(File directory, String name) {
        return name.startsWith(STAGE_PREFIX) && name.endsWith(STAGE_SUFFIX);
    }

    /**
     * The file is unregistered even if delete throws.
     */
    private static void deleteStageFile(Stage currentStage) {
        try {
            currentStage.getFile().delete();
        } finally {
            STAGED_FILES.remove(currentStage.getFile());
        }
    }

    /**
     * Chooses the video collection only when album saving is allowed and the file has a detected
     * video track; otherwise the row goes into Downloads.
     */
    private Destination createMediaStoreDestination(Stage currentStage)
        throws IOException {
        String detectedMime = currentStage.isAlbumAllowed()
            ? detectVideoMimeType(currentStage.getFile())
            : null;
        boolean video = detectedMime != null;
        Uri collection = video
            ? MediaStore.Video.Media.getContentUri(
                MediaStore.VOLUME_EXTERNAL_PRIMARY
            )
            : MediaStore.Downloads.getContentUri(
                MediaStore.VOLUME_EXTERNAL_PRIMARY
            );
        ContentValues values = new ContentValues();
        values.put(
            MediaStore.MediaColumns.DISPLAY_NAME,
            currentStage.getFileName()
        );
        // A staged MIME type that already starts with video/ is kept; otherwise the detected video
        // type replaces it.
        values.put(
            MediaStore.MediaColumns.MIME_TYPE,
            video && !currentStage.getMimeType().startsWith("video/")
                ? detectedMime
                : currentStage.getMimeType()
        );
        // Places the item in a fixed subfolder of Movies or Downloads, matching the chosen
        // collection.
        values.put(
            MediaStore.MediaColumns.RELATIVE_PATH,
            (video
                    ? Environment.DIRECTORY_MOVIES
                    : Environment.DIRECTORY_DOWNLOADS)
                + "/Acme"
        );
        // The row stays pending, hidden from other apps, until finalizeDestination clears the
        // flag.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        // Last cancel check before a row exists, so a cancelled export never creates one.
        if (currentStage.isCancelled()) throw new IllegalStateException();
        Uri uri = context.getContentResolver().insert(collection, values);
        if (uri == null) throw new IOException("Destination could not be created");
        return new Destination(uri, video, true);
    }

    /**
     * Returns a lowercase video MIME type only when the file reports a video track and the type
     * passes the pattern; every failure gives null.
     */
    private String detectVideoMimeType(File file) {
        MediaMetadataRetriever metadata = new MediaMetadataRetriever();
        try {
            metadata.setDataSource(file.getPath());
            if (
                !"yes".equals(
                    metadata.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO
                    )
                )
            ) {
                return null;
            }
            String mimeType = metadata.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_MIMETYPE
            );
            if (mimeType == null) return null;
            mimeType = mimeType.toLowerCase(Locale.ROOT);
            return mimeType.startsWith("video/")
                    && VALID_MIME_TYPE.matcher(mimeType).matches()
                ? mimeType
                : null;
        } catch (Exception ignored) {
            return null;
        } finally {
            try {
                // Any error from release is ignored so the result already chosen is still
                // returned.
                metadata.release();
            } catch (Throwable ignored) {
            }
        }
    }

    private Destination createTreeDocument(Stage currentStage, Uri treeUri)
        throws IOException {
        // The new document is created in the root document of the picked tree.
        Uri parent = DocumentsContract.buildDocumentUriUsingTree(
            treeUri,
            DocumentsContract.getTreeDocumentId(treeUri)
        );
        Uri uri = DocumentsContract.createDocument(
            context.getContentResolver(),
            parent,
            currentStage.getMimeType(),
            currentStage.getFileName()
        );
        if (uri == null) throw new IOException("Document could not be created");
        return new Destination(uri, false, false);
    }

    private OutputStream openOutputStream(
        Uri uri,
        CancellationSignal signal
    ) throws IOException {
        AssetFileDescriptor descriptor = context.getContentResolver()
            .openAssetFileDescriptor(uri, "w", signal);
        // A null descriptor makes copyStage fail with "Destination is not writable".
        if (descriptor == null) return null;
        try {
            return descriptor.createOutputStream();
        } catch (Exception e) {
            // The descriptor is closed only when the stream could not be created from it.
            descriptor.close();
            throw e;
        }
    }

    /**
     * Pending MediaStore rows must delete exactly one row; tree documents go through
     * DocumentsContract. Any exception counts as not deleted, which leads to an unknown-outcome
     * reply.
     */
    private boolean deleteDestination(Destination destination) {
        try {
            return destination.pending
                ? context.getContentResolver().delete(
                    destination.uri,
                    null,
                    null
                ) == 1
                : DocumentsContract.deleteDocument(
                    context.getContentResolver(),
                    destination.uri
                );
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Returns true only when the dialog was shown. Otherwise the notice stays queued for the next
     * attachActivity.
     */
    private boolean showPendingNotice() {
        String notice = pendingNotice;
        if (notice == null) return false;
        Activity currentActivity = activity;
        if (
            currentActivity == null
                || currentActivity.isFinishing()
                || currentActivity.isDestroyed()
        ) {
            return false;
        }
        try {
            new AlertDialog.Builder(currentActivity)
                .setMessage(notice)
                .setPositiveButton("确定", null)
                .show();
            pendingNotice = null;
            return true;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Answers with a success map, not an error: saved is false, the code is given, and either
     * noticeShown or noticeQueued tells whether the dialog appeared.
     */
    private void replyWithNotice(
        MethodChannel.Result result,
        String code,
        String message
    ) {
        pendingNotice = message;
        boolean presented = showPendingNotice();
        result.success(MapsKt.mapOf(
            TuplesKt.to("saved", Boolean.FALSE),
            TuplesKt.to(presented ? "noticeShown" : "noticeQueued", Boolean.TRUE),
            TuplesKt.to("code", code)
        ));
    }

    /**
     * Acts only for the current stage, so the first finish wins and later ones for the same stage
     * do nothing. This is why copy-thread results that arrive after a cancel or timeout reply are
     * dropped.
     */
    private void finishStage(Stage currentStage, Function1<? super MethodChannel.Result, Unit> action) {
        if (stage != currentStage) return;
        stage = null;
        Transfer transfer = currentStage.getTransfer();
        if (transfer != null) {
            handler.removeCallbacks(transfer.getWriteTimeoutTask());
            handler.removeCallbacks(transfer.getVerifyTimeoutTask());
            handler.removeCallbacks(transfer.getCancelTask());
        }
        // Once copying has started the copy thread removes the staged file, unless the copy was aborted.
        if (
            !currentStage.isCopyStarted()
                || currentStage.isCancelled()
                && currentStage.getTransfer() != null
        ) {
            deleteStageFile(currentStage);
        }
        MethodChannel.Result result = currentStage.getReply();
        // No reply is stored when the stage ends before finishExport, as in a bad chunk from
        // appendBytes.
        if (result != null) action.invoke(result);
    }

    private void completeStage(
        Stage currentStage,
        boolean cleanedUp
    ) {
        // Here "cleanedUp" means the destination was removed or never created. Branch order
        // matters. An aborted transfer whose clean-up failed reports an unknown outcome before any
        // timeout code is looked at. An abort with clean-up done reports its timeout code, or a
        // plain cancel when cancelLease gave none. Without an abort, failed clean-up is an unknown
        // outcome and clean-up done is an ordinary failure.
        finishStage(currentStage, result -> {
            boolean aborted = currentStage.isCancelled()
                && currentStage.getTransfer() != null;
            // Null for MediaStore copies and for aborts started by cancelLease.
            String errorCode = currentStage.getTransfer() != null
                ? currentStage.getTransfer().getErrorCode()
                : null;
            if (aborted && !cleanedUp) {
                replyWithNotice(
                    result,
                    "EXPORT_OUTCOME_UNKNOWN",
                    "无法确认保存结果，请检查目标目录"
                );
            } else if (Objects.equals(errorCode, "EXPORT_WRITE_TIMEOUT")) {
                replyWithNotice(
                    result,
                    errorCode,
                    "文件保存超时，请重试"
                );
            } else if (Objects.equals(errorCode, "EXPORT_VERIFY_TIMEOUT")) {
                replyWithNotice(
                    result,
                    errorCode,
                    "文件校验超时，请重试"
                );
            } else if (aborted) {
                result.success(MapsKt.mapOf(TuplesKt.to("cancelled", Boolean.TRUE)));
            } else if (!cleanedUp) {
                result.error(
                    "EXPORT_OUTCOME_UNKNOWN",
                    "无法确认保存结果，请检查目标目录",
                    null
                );
            } else {
                result.error("FILE_SAVE_FAILED", "文件保存失败，请重试", null);
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Runs on the main thread through the Handler post in copyStage.
     */
    private void publishOnMain(Stage currentStage, Destination destination) {
        finalizeDestination(currentStage, destination);
    }

    private void completeOnMain(Stage currentStage, boolean cleanedUp) {
        completeStage(currentStage, cleanedUp);
    }

    /**
     * If the stage was replaced or cancelled while copying, the finished item is removed on a
     * background thread, and completeStage reports the deletion result. completeStage does nothing
     * when the stage already ended.
     */
    private void finalizeDestination(Stage currentStage, Destination destination) {
        if (stage != currentStage || currentStage.isCancelled()) {
            new Thread(() -> {
                boolean deleted = deleteDestination(destination);
                handler.post(() -> completeStage(currentStage, deleted));
            }).start();
            return;
        }
        // Clearing IS_PENDING must update exactly one row; an exception counts as failure.
        if (destination.pending) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            boolean finalized = false;
            try {
                finalized = context.getContentResolver().update(
                    destination.uri,
                    values,
                    null,
                    null
                ) == 1;
            } catch (Exception ignored) {
            }
            // A row that could not be published is deleted and reported as a failure, or as an
            // unknown outcome if it could not be deleted.
            if (!finalized) {
                new Thread(() -> {
                    boolean deleted = deleteDestination(destination);
                    handler.post(() -> completeStage(currentStage, deleted));
                }).start();
                return;
            }
        }
        finishStage(currentStage, result -> {
            result.success(
                MapsKt.mapOf(
                    TuplesKt.to("saved", Boolean.TRUE),
                    TuplesKt.to(
                        "destination",
                        destination.album ? "album" : "files"
                    )
                )
            );
            return Unit.INSTANCE;
        });
    }

}
