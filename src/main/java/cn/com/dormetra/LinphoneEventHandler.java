package cn.com.dormetra;

import android.os.SystemClock;

import cn.com.dormetra.util.AppPreference;
import cn.com.dormetra.util.MHAppPreference;

import com.telvilix.mhsdk.util.MxLog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.LinphoneSimpleListener;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

public class LinphoneEventHandler implements LinphoneSimpleListener.LinphoneOnCallStateChangedListener {
    /**
     * Built eagerly on class load, so the listener is registered as soon as the class is first
     * touched.
     */
    private static LinphoneEventHandler instance = new LinphoneEventHandler();

    static LinphoneEventHandler getInstance() {
        return instance;
    }

    private LinphoneEventHandler() {
        LinphoneManager.addListener(this);
        // Registers with the Linphone event bus so the @Subscribe methods below receive events.
        LinphoneManager.getEventBus().register(this);
    }


    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(LinphoneService.Event_serviceCreated _event) {
        MxLog.verbose();

        LinphoneCore lc = LinphoneManager.getLc();
        // getLc may still be null at this point; settings are skipped then.
        if (lc != null) {
            lc.enableQosAdjust(MHAppPreference.getInstance().qosSwitch.get());
            lc.enableNack(MHAppPreference.getInstance().enableNack.get());
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(LinphoneManager.Event_initLibLinphone event) {
    }


    @Override
    public void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message) {

        LinphoneCore lc = LinphoneManager.getLc();
        // Without a core no call handling is done.
        if (lc == null) return;


        if (state == LinphoneCall.State.IncomingReceived) {
            onIncomingCall();

            // On an incoming call, multistream is enabled and video is requested as VGA, with
            // stream 0 set to QCIF.
            call.enableMultistream(true);

            String preferredVideoSizeByName = "VGA";
            String streamVideoSizeByName = "QCIF";
            lc.setPreferredVideoSizeByName(preferredVideoSizeByName);
            lc.setStreamVideoSize(0, streamVideoSizeByName);
        } else if (state == LinphoneCall.State.Connected) {
            // Echo cancellation is read from preferences when the call connects, so a change
            // applies to the next call.
            final boolean echoCancellation = AppPreference.getInstance().enableEchoCancellation.get();
            call.enableEchoCancellation(echoCancellation);
        }


        // Several end states can arrive for one call; the hangup time is stamped only once, while
        // it is still unset (0 or less).
        if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error || state == LinphoneCall.State.CallReleased) {
            if (lc.getCallsNb() < 1) {      // 没有通话了
                if (call.getHangupTime() <= 0L) {
                    call.setHangupTime(SystemClock.elapsedRealtime());
                }
            }
        }
    }

    private void onIncomingCall() {
    }


}
