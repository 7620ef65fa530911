/*
 * Adds no members, so all behavior comes from the inherited DCloud WeChat payment callback
 * activity.
 */
package com.obnonex.yuegao.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
