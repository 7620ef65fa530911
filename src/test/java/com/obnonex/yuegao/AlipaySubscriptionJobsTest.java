package com.obnonex.yuegao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import app.alipay.subscription.AlipaySubscriptionChannel;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AlipaySubscriptionJobsTest {
    static final String CHANNEL = "yuni/alipay-subscription";
    static final String START_APP = "alipays://platformapi/startApp?appId=&orderStr=alipay_sdk%3Djava%26sign%3Dabc";
    static final String RESTORE = "https://render.alipay.com/p/c/mdeduct-landing?mode=next&scheme=" + URLEncoder.encode(
        "alipays://platformapi/startapp?appId=60000157&method=alipay.user.agreement.page.sign&app_id=&sign=abc",
        StandardCharsets.UTF_8);

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void makeDebuggable() {
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    }

    private DartSide send(String method, Object... arguments) {
        return DartSide.send(activity, CHANNEL, method, arguments);
    }

    @Test
    public void productionGateIsClosed() {
        assertEquals(Boolean.FALSE, send("isProductionEnabled").value);
        assertEquals("SUBSCRIPTION_UNAVAILABLE", send("openProduction", "uri", START_APP).errorCode);
        assertEquals("SUBSCRIPTION_UNAVAILABLE", send("openProductionRestore", "uri", RESTORE).errorCode);
    }

    @Test
    public void liveTestGateIsClosed() {
        makeDebuggable();
        assertEquals(Boolean.FALSE, send("isLiveTestEnabled").value);
        assertEquals("SUBSCRIPTION_UNAVAILABLE", send("openLiveTest", "uri", START_APP).errorCode);
        assertEquals("SUBSCRIPTION_UNAVAILABLE", send("openLiveTestRestore", "uri", RESTORE).errorCode);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private void assertOpenedInSandbox(DartSide reply, String uri) {
        assertEquals(Boolean.TRUE, reply.value);
        ClipData clip = activity.getSystemService(ClipboardManager.class).getPrimaryClip();
        assertEquals(uri, clip.getItemAt(0).getText().toString());
        assertTrue(clip.getDescription().getExtras().getBoolean("android.content.extra.IS_SENSITIVE"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlipaySubscriptionChannel.SUBSCRIPTION_TEST_URL, opened.getDataString());
    }

    @Test
    public void sandboxOpenCopiesTheLinkAndOpensTheConsole() {
        makeDebuggable();
        assertOpenedInSandbox(send("open", "uri", START_APP, "sandbox", true), START_APP);
    }

    @Test
    public void sandboxOpenRestoreCopiesTheLinkAndOpensTheConsole() {
        makeDebuggable();
        assertOpenedInSandbox(send("openRestore", "uri", RESTORE, "sandbox", true), RESTORE);
    }

    @Test
    public void sandboxOpenRefusesWithoutDebugSandboxOrValidLink() {
        assertEquals("SUBSCRIPTION_UNAVAILABLE", send("open", "uri", START_APP, "sandbox", true).errorCode);
        makeDebuggable();
        assertEquals("SUBSCRIPTION_UNAVAILABLE", send("open", "uri", START_APP, "sandbox", false).errorCode);
        assertEquals("SUBSCRIPTION_UNAVAILABLE", send("open", "uri", RESTORE, "sandbox", true).errorCode);
        assertEquals("SUBSCRIPTION_UNAVAILABLE", send("openRestore", "uri", START_APP, "sandbox", true).errorCode);
        assertEquals("SUBSCRIPTION_UNAVAILABLE", send("open", "sandbox", true).errorCode);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void otherMethodsAreNotImplementedAndDisposeTakesTheHandlerOff() {
        assertTrue(send("subscribe").notImplemented);
        controller.pause().stop().destroy();
        assertTrue(send("isProductionEnabled").notImplemented);
    }
}
