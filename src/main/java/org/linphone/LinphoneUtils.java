package org.linphone;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.MxLog;

import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;

public final class LinphoneUtils {

    public interface ServiceReadyCallback {
        void call();
    }

    private static final long READY_POLL_MS = 30;

    private LinphoneUtils() {
    }

    /**
     * Starts LinphoneService unless it runs; the callback, if any, then runs on the main thread
     * once the service is ready (its core made).
     */
    public static void startServiceAndWaitUntilReady(@Nullable final ServiceReadyCallback callback) {
        Context context = MHAppRuntimeInfo.getApplication();
        // If the service already runs, this skips only a repeated onStartCommand.
        if (!LinphoneService.isReady()) {
            context.startService(new Intent(Intent.ACTION_MAIN).setClass(context, LinphoneService.class));
        }
        if (callback == null) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        // The first check is posted too, so the callback always runs later on the main thread,
        // never inside this call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (LinphoneService.isReady()) {
                    callback.call();
                } else {
                    // Polls every 30 ms with no limit; while the service is not ready, polling
                    // goes on and the callback waits.
                    handler.postDelayed(this, READY_POLL_MS);
                }
            }
        });
    }

    /**
     * Makes user@host (host may carry ":port") the default account, in place of the old one,
     * and registers it.
     */
    public static void updateSipAccount(String username, String host, String password) {
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        // Without a live core, nothing is changed and the attempt is only logged.
        if (lc == null) {
            MxLog.warn("linphone not ready", username, host);
            return;
        }
        LinphoneProxyConfig old = lc.getDefaultProxyConfig();
        if (old != null) {
            lc.removeProxyConfig(old);
        }
        lc.addAuthInfo(username, password, host);
        // For example, user "u", host "h:5061" and TLS on give identity "sip:u@h:5061" and proxy
        // "sip:h:5061;transport=tls".
        String proxy = "sip:" + host + (LinphonePreferences.instance().isTlsEnabled() ? ";transport=tls" : "");
        LinphoneProxyConfig proxyConfig = lc.createProxyConfig("sip:" + username + "@" + host, proxy, true);
        lc.addProxyConfig(proxyConfig);
        lc.setDefaultProxyConfig(proxyConfig);
    }
}
