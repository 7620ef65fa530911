// Stand-in for DCloud's WeChat Pay callback activity. Payment is a service that is not rebuilt:
// this plain activity takes WeChat's result intent and finishes, always answering unpaid.
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXPayCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
