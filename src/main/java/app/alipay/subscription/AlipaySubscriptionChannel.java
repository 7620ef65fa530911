package app.alipay.subscription;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.PersistableBundle;

import hi.u1_2;

import ij.m0_2;
import ij.s1_2;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import ji.n1_2;

import mh.d_2;
import mh.k_2;

import vl.l_2;

@s1_2("SMAP\nAlipaySubscriptionChannel.kt\nKotlin\n*S Kotlin\n*F\n+ 1 AlipaySubscriptionChannel.kt\ncom/yuni/yuni_flutter/AlipaySubscriptionChannel\n+ 2 fake.kt\nkotlin/jvm/internal/FakeKt\n*L\n1#1,148:1\n1#2:149\n*E\n")
public final class AlipaySubscriptionChannel {
    @Deprecated
    @l_2
    public static final String SUBSCRIPTION_TEST_URL = "https://b.alipay.com/page/checkout-management/subscription-test/sandbox";
    @l_2
    public static final Companion Companion = new Companion(null);
    @l_2
    public final Activity activity;
    @l_2
    public final mh.l_2 channel;

    public AlipaySubscriptionChannel(@l_2 Activity activity, @l_2 d_2 messenger) {
        m0_2.p(activity, "activity");
        m0_2.p(messenger, "messenger");
        this.activity = activity;
        mh.l_2 methodChannel = new mh.l_2(messenger, "yuni/alipay-subscription");
        this.channel = methodChannel;
        methodChannel.f((call, result) -> {
            try {
                handleMethodCall(this, call, result);
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always available
                throw new IllegalStateException(e);
            }
        });
    }

    public final void dispose() {
        this.channel.f(null);
    }

    public static final void handleMethodCall(AlipaySubscriptionChannel alipaySubscriptionChannel, k_2 call, mh.l_2.d_2 result) throws UnsupportedEncodingException {
        m0_2.p(call, "call");
        m0_2.p(result, "result");
        boolean debuggable = (alipaySubscriptionChannel.activity.getApplicationInfo().flags & 2) != 0;
        AlipaySubscriptionUri alipaySubscriptionUri = AlipaySubscriptionUri.INSTANCE;
        String packageName = alipaySubscriptionChannel.activity.getPackageName();
        m0_2.o(packageName, "getPackageName(...)");
        boolean isProductionGateOpen = alipaySubscriptionUri.isProductionGateOpen(false, false, debuggable, "release", packageName, true, "production", "https://backend.example/api");
        if (m0_2.g(call.a, "isProductionEnabled")) {
            result.b(Boolean.valueOf(isProductionGateOpen));
        } else {
            String uri = null;
            if (m0_2.g(call.a, "openProduction") || m0_2.g(call.a, "openProductionRestore")) {
                if (!isProductionGateOpen) {
                    result.a("SUBSCRIPTION_UNAVAILABLE", "正式支付宝订阅签约不可用", (Object) null);
                    return;
                }
                String uriArgument = (String) call.a("uri");
                if (uriArgument == null) {
                    uriArgument = "";
                }
                if (m0_2.g(call.a, "openProductionRestore")) {
                    uri = alipaySubscriptionUri.buildProductionRestoreUri(uriArgument);
                } else if (alipaySubscriptionUri.resolveProductionPackage(uriArgument) != null) {
                    uri = uriArgument;
                }
                if (uri == null) {
                    result.a("SUBSCRIPTION_UNAVAILABLE", "正式支付宝订阅签约不可用", (Object) null);
                    return;
                }
                try {
                    alipaySubscriptionChannel.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(uri)).addCategory("android.intent.category.BROWSABLE").setPackage("com.eg.android.AlipayGphone"));
                    result.b(Boolean.TRUE);
                } catch (RuntimeException e) {
                    result.b(Boolean.FALSE);
                }
            } else {
                String packageName2 = alipaySubscriptionChannel.activity.getPackageName();
                m0_2.o(packageName2, "getPackageName(...)");
                boolean isLiveTestGateOpen = alipaySubscriptionUri.isLiveTestGateOpen(false, debuggable, packageName2);
                if (m0_2.g(call.a, "isLiveTestEnabled")) {
                    result.b(Boolean.valueOf(isLiveTestGateOpen));
                } else if (m0_2.g(call.a, "openLiveTest") || m0_2.g(call.a, "openLiveTestRestore")) {
                    String uriArgument = (String) call.a("uri");
                    if (uriArgument == null) {
                        uriArgument = "";
                    }
                    Map map = m0_2.g(call.a, "openLiveTestRestore") ? n1_2.S(u1_2.a("versionCode", 20065), u1_2.a("versionName", "2.0.20"), u1_2.a("timestampMs", Long.valueOf(System.currentTimeMillis())), u1_2.a("gateConfigured", false), u1_2.a("gateDebuggable", Boolean.valueOf(debuggable)), u1_2.a("gatePackageMatches", Boolean.valueOf(m0_2.g(alipaySubscriptionChannel.activity.getPackageName(), ""))), u1_2.a("gateEnabled", Boolean.valueOf(isLiveTestGateOpen))) : null;
                    if (m0_2.g(call.a, "openLiveTestRestore")) {
                        uri = alipaySubscriptionUri.buildStartAppUri(uriArgument, map);
                    } else if (alipaySubscriptionUri.resolvePackage(uriArgument) != null) {
                        uri = uriArgument;
                    }
                    if (isLiveTestGateOpen && uri != null) {
                        try {
                            if (map != null) {
                                map.put("stage", "activity_start");
                            }
                            alipaySubscriptionChannel.logTrace(map);
                            alipaySubscriptionChannel.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(uri)).addCategory("android.intent.category.BROWSABLE").setPackage("com.eg.android.AlipayGphone"));
                            if (map != null) {
                                map.put("stage", "activity_started");
                            }
                            alipaySubscriptionChannel.logTrace(map);
                            result.b(Boolean.TRUE);
                            return;
                        } catch (RuntimeException e) {
                            if (map != null) {
                                map.put("stage", "activity_exception");
                            }
                            if (map != null) {
                                map.put("exceptionClass", e.getClass().getSimpleName());
                            }
                            alipaySubscriptionChannel.logTrace(map);
                            result.b(Boolean.FALSE);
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
                    alipaySubscriptionChannel.logTrace(map);
                    result.a("SUBSCRIPTION_UNAVAILABLE", "正式支付宝测试签约不可用", (Object) null);
                } else {
                    if (m0_2.g(call.a, "open") || m0_2.g(call.a, "openRestore")) {
                        String uriArgument = (String) call.a("uri");
                        if (uriArgument == null) {
                            uriArgument = "";
                        }
                        if (m0_2.g(call.a, "openRestore")) {
                            uri = alipaySubscriptionUri.buildLiveTestRestoreUri(uriArgument);
                        } else {
                            uri = alipaySubscriptionUri.isValidUri(uriArgument) ? uriArgument : null;
                        }
                        if (!debuggable || !m0_2.g(call.a("sandbox"), Boolean.TRUE) || uri == null) {
                            result.a("SUBSCRIPTION_UNAVAILABLE", "", (Object) null);
                            return;
                        }
                        // Sandbox: copy the link to the clipboard (marked sensitive) and open the test console
                        try {
                            ClipboardManager clipboardManager = alipaySubscriptionChannel.activity.getSystemService(ClipboardManager.class);
                            ClipData clipData = ClipData.newPlainText("", uri);
                            ClipDescription description = clipData.getDescription();
                            PersistableBundle persistableBundle = new PersistableBundle();
                            persistableBundle.putBoolean("android.content.extra.IS_SENSITIVE", true);
                            description.setExtras(persistableBundle);
                            clipboardManager.setPrimaryClip(clipData);
                        } catch (RuntimeException e) {
                            result.b(Boolean.FALSE);
                            return;
                        }
                        try {
                            alipaySubscriptionChannel.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(SUBSCRIPTION_TEST_URL)).addCategory("android.intent.category.BROWSABLE"));
                        } catch (RuntimeException e) {
                        }
                        result.b(Boolean.TRUE);
                    } else {
                        result.c();
                    }
                }
            }
        }
    }

    // Trace hook; does nothing in this build.
    public final void logTrace(Map<String, ? extends Object> map) {
    }

    public static final class Companion {
        public Companion(ij.x_2 marker) {
            this();
        }

        public Companion() {
        }
    }
}
