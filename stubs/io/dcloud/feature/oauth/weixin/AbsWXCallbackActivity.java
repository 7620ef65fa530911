// Stand-in for DCloud's WeChat sign-in callback activity. Sign-in is a service that is not rebuilt:
// this plain activity takes WeChat's result intent and finishes.
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
