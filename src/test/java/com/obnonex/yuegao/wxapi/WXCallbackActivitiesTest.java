package com.obnonex.yuegao.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXCallbackActivitiesTest {
    private static Intent wechatResult(Class<? extends Activity> target, int commandType) {
        return new Intent(RuntimeEnvironment.getApplication(), target)
            .putExtra("_wxapi_command_type", commandType)
            .putExtra("_wxapi_baseresp_errcode", 0);
    }

    @Test
    public void signInCallbackTakesTheResultAndFinishes() {
        Activity activity = Robolectric.buildActivity(WXEntryActivity.class, wechatResult(WXEntryActivity.class, 1)).setup().get();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void payCallbackFinishesUnpaid() {
        Activity activity = Robolectric.buildActivity(WXPayEntryActivity.class, wechatResult(WXPayEntryActivity.class, 5)).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
