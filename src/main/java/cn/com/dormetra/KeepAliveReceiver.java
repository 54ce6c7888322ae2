package cn.com.dormetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvilix.mhsdk.util.MxLog;

/**
 * Hands MxService the broadcasts it acts on while the app may not be running: its own keep-alive
 * and SIP NAT keep-alive alarms, the end of boot and a change of the clock. MxService gets the
 * broadcast's action as the action of its start intent.
 */
public class KeepAliveReceiver extends BroadcastReceiver {
    /**
     * Only these two alarm actions, with boot completed and time changed, reach MxService; the
     * strings must match the actions the alarms are set with.
     */
    static final String ACTION_KEEP_ALIVE = "cn.com.dormetra.service.keepAliveTimer";
    static final String ACTION_KEEP_SIP_NAT_ALIVE = "cn.com.dormetra.service.keepSipNatAliveTimer";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        MxLog.debug(action);
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)
                || Intent.ACTION_TIME_CHANGED.equals(action)
                || ACTION_KEEP_ALIVE.equals(action)
                || ACTION_KEEP_SIP_NAT_ALIVE.equals(action)) {
            // The broadcast's action becomes the start intent's action; PhoneCallApplication
            // starts MxService with no action at all.
            context.startService(new Intent(context, MxService.class).setAction(action));
        }
    }
}
