// Stand-in for the SIP/media engine (liblinphone 3 Java API), which no registry serves.
package org.linphone.core;

/**
 * What the engine reports to the application, from LinphoneCore.iterate() (OutgoingInit comes
 * straight from invite()).
 */
public interface LinphoneCoreListener {

    void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message);

    void registrationState(LinphoneCore lc, LinphoneProxyConfig proxyConfig,
                           LinphoneCore.RegistrationState state, String message);
}
