/*
 * Connects a Flutter method channel to Alipay subscription signing. Each incoming call goes by
 * method name to handleMethodCall, which asks AlipaySubscriptionUri whether a gate is open and
 * whether the passed-in uri is acceptable, then answers with a boolean or launches a VIEW intent.
 * Production and live-test calls start the Alipay app by its package name. Sandbox calls copy the
 * link to the clipboard and open the test console page in a browser. Each call ends in exactly one
 * of success, error("SUBSCRIPTION_UNAVAILABLE") or notImplemented, and the handler stays
 * registered until dispose is called.
 */
package app.alipay.subscription;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.PersistableBundle;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;

import org.jetbrains.annotations.NotNull;

@SourceDebugExtension("SMAP\nAlipaySubscriptionChannel.kt\nKotlin\n*S Kotlin\n*F\n+ 1 AlipaySubscriptionChannel.kt\ncom/yuni/yuni_flutter/AlipaySubscriptionChannel\n+ 2 fake.kt\nkotlin/jvm/internal/FakeKt\n*L\n1#1,148:1\n1#2:149\n*E\n")
public final class AlipaySubscriptionChannel {
    /**
     * Page the sandbox branch opens after it has copied the signing link to the clipboard.
     */
    @Deprecated
    @NotNull
    public static final String SUBSCRIPTION_TEST_URL = "https://b.alipay.com/page/checkout-management/subscription-test/sandbox";
    @NotNull
    public static final Companion Companion = new Companion(null);
    /**
     * Supplies the package name, the application flags and the clipboard service, and starts every
     * intent this class launches.
     */
    @NotNull
    public final Activity activity;
    @NotNull
    public final MethodChannel channel;

    /**
     * The handler is registered before the constructor returns, so calls can arrive as soon as the
     * object exists; the channel name must match the one used on the Dart side.
     */
    public AlipaySubscriptionChannel(@NotNull Activity activity, @NotNull BinaryMessenger messenger) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(messenger, "messenger");
        this.activity = activity;
        this.channel = new MethodChannel(messenger, "yuni/alipay-subscription");
        // The handler lambda cannot throw checked exceptions, so the encoding exception is
        // rethrown unchecked.
        this.channel.setMethodCallHandler((call, result) -> {
            try {
                handleMethodCall(this, call, result);
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always available
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Once the handler is cleared, calls on the channel no longer reach handleMethodCall; the
     * channel object itself is kept.
     */
    public final void dispose() {
        this.channel.setMethodCallHandler(null);
    }

    /**
     * Both gates depend only on the app's flags and package name, so the production gate is
     * recomputed on every call, whatever the method name.
     */
    public static final void handleMethodCall(AlipaySubscriptionChannel alipaySubscriptionChannel, MethodCall call, MethodChannel.Result result) throws UnsupportedEncodingException {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        // Reads the debuggable bit of ApplicationInfo.flags; it feeds both gates and is the only
        // requirement the sandbox branch shares with them.
        boolean debuggable = (alipaySubscriptionChannel.activity.getApplicationInfo().flags & 2) != 0;
        AlipaySubscriptionUri alipaySubscriptionUri = AlipaySubscriptionUri.INSTANCE;
        String packageName = alipaySubscriptionChannel.activity.getPackageName();
        Intrinsics.checkNotNullExpressionValue(packageName, "getPackageName(...)");
        // Every argument must match the value isProductionGateOpen expects; the package name and
        // debuggable flag are the only inputs taken from the running app.
        boolean isProductionGateOpen = alipaySubscriptionUri.isProductionGateOpen(false, false, debuggable, "release", packageName, true, "production", "https://backend.example/api");
        if (Intrinsics.areEqual(call.method, "isProductionEnabled")) {
            result.success(Boolean.valueOf(isProductionGateOpen));
        } else {
            String uri = null;
            // The gate is checked before the argument is read, so a closed gate rejects even a
            // well-formed uri.
            if (Intrinsics.areEqual(call.method, "openProduction") || Intrinsics.areEqual(call.method, "openProductionRestore")) {
                if (!isProductionGateOpen) {
                    result.error("SUBSCRIPTION_UNAVAILABLE", "正式支付宝订阅签约不可用", null);
                    return;
                }
                // A missing "uri" argument becomes an empty string, which both validators reject
                // because they require a length of at least 1.
                String uriArgument = call.argument("uri");
                if (uriArgument == null) {
                    uriArgument = "";
                }
                // The restore variant wraps an https landing link inside an alipays startApp link;
                // the plain variant accepts only a ready-made startApp link and passes it on
                // unchanged.
                if (Intrinsics.areEqual(call.method, "openProductionRestore")) {
                    uri = alipaySubscriptionUri.buildProductionRestoreUri(uriArgument);
                } else if (alipaySubscriptionUri.resolveProductionPackage(uriArgument) != null) {
                    uri = uriArgument;
                }
                if (uri == null) {
                    result.error("SUBSCRIPTION_UNAVAILABLE", "正式支付宝订阅签约不可用", null);
                    return;
                }
                try {
                    // setPackage limits the intent to the Alipay app; if it cannot be started, the
                    // RuntimeException (for example ActivityNotFoundException) is reported as
                    // FALSE rather than as an error, so Dart can tell a failed launch from a
                    // rejected link.
                    alipaySubscriptionChannel.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(uri)).addCategory("android.intent.category.BROWSABLE").setPackage("com.eg.android.AlipayGphone"));
                    result.success(Boolean.TRUE);
                } catch (RuntimeException e) {
                    result.success(Boolean.FALSE);
                }
            } else {
                // The live-test gate is computed only after both production method names have been
                // ruled out.
                String packageName2 = alipaySubscriptionChannel.activity.getPackageName();
                Intrinsics.checkNotNullExpressionValue(packageName2, "getPackageName(...)");
                boolean isLiveTestGateOpen = alipaySubscriptionUri.isLiveTestGateOpen(false, debuggable, packageName2);
                if (Intrinsics.areEqual(call.method, "isLiveTestEnabled")) {
                    result.success(Boolean.valueOf(isLiveTestGateOpen));
                } else if (Intrinsics.areEqual(call.method, "openLiveTest") || Intrinsics.areEqual(call.method, "openLiveTestRestore")) {
                    String uriArgument = call.argument("uri");
                    if (uriArgument == null) {
                        uriArgument = "";
                    }
                    // A trace map is built only for openLiveTestRestore and is passed into
                    // validation, which records its stage and reason there; for openLiveTest the
                    // map is null and every put below is skipped.
                    Map<String, Object> map = Intrinsics.areEqual(call.method, "openLiveTestRestore") ? MapsKt.mutableMapOf(TuplesKt.to("versionCode", 20065), TuplesKt.to("versionName", "2.0.20"), TuplesKt.to("timestampMs", Long.valueOf(System.currentTimeMillis())), TuplesKt.to("gateConfigured", false), TuplesKt.to("gateDebuggable", Boolean.valueOf(debuggable)), TuplesKt.to("gatePackageMatches", Boolean.valueOf(Intrinsics.areEqual(alipaySubscriptionChannel.activity.getPackageName(), ""))), TuplesKt.to("gateEnabled", Boolean.valueOf(isLiveTestGateOpen))) : null;
                    if (Intrinsics.areEqual(call.method, "openLiveTestRestore")) {
                        uri = alipaySubscriptionUri.buildStartAppUri(uriArgument, map);
                    } else if (alipaySubscriptionUri.resolvePackage(uriArgument) != null) {
                        uri = uriArgument;
                    }
                    // The uri is validated even when the gate is closed, so the trace holds the
                    // validation fields before any gate rejection is written over its stage and
                    // reason.
                    if (isLiveTestGateOpen && uri != null) {
                        try {
                            // Writing the stage before and after startActivity lets the trace show
                            // whether the call returned or threw.
                            if (map != null) {
                                map.put("stage", "activity_start");
                            }
                            alipaySubscriptionChannel.logTrace(map);
                            alipaySubscriptionChannel.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(uri)).addCategory("android.intent.category.BROWSABLE").setPackage("com.eg.android.AlipayGphone"));
                            if (map != null) {
                                map.put("stage", "activity_started");
                            }
                            alipaySubscriptionChannel.logTrace(map);
                            result.success(Boolean.TRUE);
                            return;
                        } catch (RuntimeException e) {
                            if (map != null) {
                                map.put("stage", "activity_exception");
                            }
                            if (map != null) {
                                map.put("exceptionClass", e.getClass().getSimpleName());
                            }
                            alipaySubscriptionChannel.logTrace(map);
                            result.success(Boolean.FALSE);
                            return;
                        }
                    } else if (!isLiveTestGateOpen) {
                        if (map != null) {
                            map.put("stage", "gate_rejected");
                        }
                        if (map != null) {
                            map.put("reason", "live_test_disabled");
                        }
                    }
                    // Both rejection paths arrive here, so a trace is logged before the error is
                    // returned.
                    alipaySubscriptionChannel.logTrace(map);
                    result.error("SUBSCRIPTION_UNAVAILABLE", "正式支付宝测试签约不可用", null);
                } else {
                    if (Intrinsics.areEqual(call.method, "open") || Intrinsics.areEqual(call.method, "openRestore")) {
                        String uriArgument = call.argument("uri");
                        if (uriArgument == null) {
                            uriArgument = "";
                        }
                        if (Intrinsics.areEqual(call.method, "openRestore")) {
                            uri = alipaySubscriptionUri.buildLiveTestRestoreUri(uriArgument);
                        } else {
                            uri = alipaySubscriptionUri.isValidUri(uriArgument) ? uriArgument : null;
                        }
                        // The sandbox needs a debuggable app, a "sandbox" argument that is exactly
                        // Boolean.TRUE, and a link that passed validation; any failure returns an
                        // error with an empty message.
                        if (!debuggable || !Intrinsics.areEqual(call.argument("sandbox"), Boolean.TRUE) || uri == null) {
                            result.error("SUBSCRIPTION_UNAVAILABLE", "", null);
                            return;
                        }
                        // Sandbox: copy the link to the clipboard (marked sensitive) and open the test console
                        try {
                            // Any RuntimeException while copying, including one from a null
                            // clipboard service, returns FALSE without opening the page.
                            ClipboardManager clipboardManager = alipaySubscriptionChannel.activity.getSystemService(ClipboardManager.class);
                            ClipData clipData = ClipData.newPlainText("", uri);
                            ClipDescription description = clipData.getDescription();
                            PersistableBundle persistableBundle = new PersistableBundle();
                            // Setting this extra marks the clip as sensitive, so the system may
                            // hide its contents in clipboard previews.
                            persistableBundle.putBoolean("android.content.extra.IS_SENSITIVE", true);
                            description.setExtras(persistableBundle);
                            clipboardManager.setPrimaryClip(clipData);
                        } catch (RuntimeException e) {
                            result.success(Boolean.FALSE);
                            return;
                        }
                        try {
                            // No package is set, so any browser may handle the page; a launch
                            // failure is ignored and TRUE is still returned because the link was
                            // already copied.
                            alipaySubscriptionChannel.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(SUBSCRIPTION_TEST_URL)).addCategory("android.intent.category.BROWSABLE"));
                        } catch (RuntimeException e) {
                        }
                        result.success(Boolean.TRUE);
                    } else {
                        // Every method name not matched above falls through to this.
                        result.notImplemented();
                    }
                }
            }
        }
    }

    // Trace hook; does nothing in this build.
    public final void logTrace(Map<String, ? extends Object> map) {
    }

    /**
     * Holds no members; the constructor that takes a marker only delegates to the no-argument one.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
