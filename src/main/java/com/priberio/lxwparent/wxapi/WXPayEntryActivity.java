/*
 * Passes WeChat pay results to the app as one boolean event. Intents reach the shared IWXAPI the
 * same way as in the auth entry, and the activity closes after each callback.
 */
package com.priberio.lxwparent.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.priberio.lxwparent.AppApplication;
import com.priberio.lxwparent.model.Event;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat's answer to a PayReq: Event 1014 with true only when WeChat reports the payment done.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        IWXAPI api = AppApplication.getWxApiDefault();
        // If the intent cannot be handled, no callback will come, so the activity closes at once.
        if (api == null || !api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses that are not payments are ignored, apart from closing the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Cancelled and failed payments both give false, so subscribers cannot tell them
            // apart.
            EventBus.getDefault().post(new Event<>(1014, resp.errCode == BaseResp.ErrCode.ERR_OK));
        }
        finish();
    }
}
