// Stand-in for the SIP/media engine (liblinphone 3 Java API), which no registry serves.
package org.linphone.core;

/**
 * One SIP account. Changes between edit() and done() take effect at done(): the core then
 * registers again, or unregisters when registration is off or expires is 0.
 */
public class LinphoneProxyConfig {
    private final String identity;
    private final String proxy;
    private boolean registerEnabled;
    private int expires = 3600;
    private boolean editing;
    private LinphoneCore.RegistrationState state = LinphoneCore.RegistrationState.RegistrationNone;
    LinphoneCoreImpl core;

    LinphoneProxyConfig(String identity, String proxy, boolean registerEnabled) {
        this.identity = identity;
        this.proxy = proxy;
        this.registerEnabled = registerEnabled;
    }

    /** The host (and port) part of the identity, e.g. "sip:1001@host:5060" gives "host:5060". */
    public String getDomain() {
        // Keeps the port and the scheme, and without an '@' gives the whole identity. The engine's
        // domain is the host alone.
        int at = identity.indexOf('@');
        return at < 0 ? identity : identity.substring(at + 1);
    }

    public void edit() {
        editing = true;
    }

    public void enableRegister(boolean enable) {
        registerEnabled = enable;
    }

    public void setExpires(int seconds) {
        expires = seconds;
    }

    public void done() {
        editing = false;
        if (core != null) {
            core.updateRegistration(this);
        }
    }

    public LinphoneCore.RegistrationState getState() {
        return state;
    }

    public boolean isRegistered() {
        return state == LinphoneCore.RegistrationState.RegistrationOk;
    }

    boolean wantsRegistration() {
        return registerEnabled && expires > 0 && !editing;
    }

    void setState(LinphoneCore.RegistrationState state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return identity + " via " + proxy;
    }
}
