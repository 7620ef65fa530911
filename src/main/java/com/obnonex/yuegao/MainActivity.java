package com.obnonex.yuegao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.alipay.subscription.AlipaySubscriptionChannel;

import java.util.Collections;
import java.util.Map;

import pg.ChatMediaExport;

/**
 * The app's start: joins the Flutter method channels to their handlers on this activity.
 */
public class MainActivity extends Activity {
    public final mh.d_2 messenger = new mh.d_2();
    private AlipaySubscriptionChannel alipaySubscriptionChannel;
    private ChatMediaExport chatMediaExport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alipaySubscriptionChannel = new AlipaySubscriptionChannel(this, messenger);
        chatMediaExport = new ChatMediaExport(getApplicationContext());
        new mh.l_2(messenger, "yuni/chat-media-album").f((call, result) -> chatMediaExport.handleMethodCall(
            call.a,
            call.b instanceof Map ? (Map<?, ?>) call.b : Collections.emptyMap(),
            call.a("lease"),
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
