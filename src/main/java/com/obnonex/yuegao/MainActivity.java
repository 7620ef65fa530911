package com.obnonex.yuegao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.alipay.subscription.AlipaySubscriptionChannel;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;
import java.util.Map;

import pg.ChatMediaExport;

/**
 * The app's start: joins the Flutter method channels to their handlers on this activity.
 */
public class MainActivity extends Activity {
    public final BinaryMessenger messenger = new BinaryMessenger();
    private AlipaySubscriptionChannel alipaySubscriptionChannel;
    private ChatMediaExport chatMediaExport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alipaySubscriptionChannel = new AlipaySubscriptionChannel(this, messenger);
        chatMediaExport = new ChatMediaExport(getApplicationContext());
        new MethodChannel(messenger, "yuni/chat-media-album").setMethodCallHandler((call, result) -> chatMediaExport.handleMethodCall(
            call.method,
            call.arguments instanceof Map ? (Map<?, ?>) call.arguments : Collections.emptyMap(),
            call.argument("lease"),
            this,
            result
        ));
        chatMediaExport.attachActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!chatMediaExport.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        alipaySubscriptionChannel.dispose();
        chatMediaExport.detachActivity(this);
        chatMediaExport.cancelStageIfIdle();
        super.onDestroy();
    }
}
