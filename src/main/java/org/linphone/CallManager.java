package org.linphone;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

public class CallManager {
    private static final CallManager instance = new CallManager();

    public static CallManager getInstance() {
        return instance;
    }

    private CallManager() {
    }

    /** Updates the current call, so a changed video device reaches it. */
    public void updateCall() {
        LinphoneCore lc = LinphoneManager.getLc();
        // There is nothing to update when there is no core, before the service creates it or after
        // destroy, or when there is no current call.
        LinphoneCall call = lc == null ? null : lc.getCurrentCall();
        if (call != null) {
            lc.updateCall(call, null);
        }
    }
}
