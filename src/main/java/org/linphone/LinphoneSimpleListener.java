package org.linphone;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

/**
 * What LinphoneManager.addListener takes: each sub-interface gets the engine reports of its kind.
 */
public interface LinphoneSimpleListener {

    /**
     * One listener may implement several of these to get several kinds of report.
     */
    interface LinphoneOnCallStateChangedListener extends LinphoneSimpleListener {
        void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message);
    }

    interface LinphoneOnRegistrationStateChangedListener extends LinphoneSimpleListener {
        void onRegistrationStateChanged(LinphoneCore.RegistrationState state);
    }
}
