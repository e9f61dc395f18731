package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import android.text.TextUtils;
import android.util.Pair;

import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager;
import com.torletro.youcammakeup.kernelctrl.networkmanager.task.InitResponse;
import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.utility.Log;

/**
 * Follows the SDK init. When the answer named no domain, the init domain that answered becomes the
 * domain. A failed init is forgotten, so the next request tries again.
 */
final class InitFutureCallback implements FutureCallback<String> {

    private final SdkInitHandler handler;

    InitFutureCallback(SdkInitHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(String domain) {
        if (TextUtils.isEmpty(domain)) {
            Pair<String, InitResponse> answered = SdkInitHandler.getCachedInitResponse();
            if (answered != null && !TextUtils.isEmpty(answered.first)) {
                NetworkManager.setDomain(answered.first);
            }
        }
        Log.b("SDKInitHandler", "[InitFutureCallback] init succeeded. domain=" + NetworkManager.getDomain());
    }

    @Override
    public void onFailure(Throwable t) {
        Log.w("SDKInitHandler", "[InitFutureCallback] init failed, will retry on next request", t);
        handler.resetInitState();
    }
}
