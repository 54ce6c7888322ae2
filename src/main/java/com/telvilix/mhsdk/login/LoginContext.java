package com.telvilix.mhsdk.login;

import java.util.ArrayList;
import java.util.List;

/**
 * What the login chain's handlers share: the input (account, password, realm, app ids, a third
 * party's ticket), what the steps fetch (token, account and person info), and the result code.
 * The chain ends through onSuccess() after its last handler, or onFailure() with errorCode.
 */
abstract class LoginContext {
    String account;
    String password;
    String realm;
    /** the app id the server signs the token for */
    String appId;
    /** sent with the digest request: the realm or the peer's nonce */
    String digestExtra;
    /** sent with the digest request: the requesting app's id */
    String digestOption;
    /** an image captcha's id and text, sent with the digest request */
    String mhSession;
    String capCode;
    /** a third party's ticket (ticket login) */
    String ticket;
    /** set by the third-party digest step; selects the third-party token request */
    String tianyuKey;
    /** the Authorization header of the get-token request */
    String authorization;

    TokenInfo tokenInfo;
    MyInfo myInfo;
    /**
     * This starts non-null so the account-info step can clear and refill it without a null check.
     */
    List<FsServerInfo> fsServerInfos = new ArrayList<>();

    /** the last step's HTTP status, or a negative local code */
    int resultCode;
    /** the code the chain failed with */
    int errorCode;

    LoginContext(String account, String realm) {
        this.account = account;
        this.realm = realm;
        // The digest sends the realm by default. The nonce constructor overwrites it.
        this.digestExtra = realm;
    }

    LoginContext(String account, String realm, String appId, String password) {
        this(account, realm);
        this.appId = appId;
        // The digest sends this app's own id by default.
        this.digestOption = appId;
        this.password = password;
    }

    /**
     * The digest step alone, for another app: its account, password, nonce and app id.
     */
    LoginContext(String account, String password, String nonce, String peerAppId, String appId) {
        // This runs first with a null realm, which sets digestExtra to null. The next two lines
        // must come after it to replace both digest values.
        this(account, null, appId, password);
        this.digestExtra = nonce;
        this.digestOption = peerAppId;
    }

    /**
     * The input of a ticket login, carried into the chain's own context by copyFrom.
     */
    static LoginContext forTicket(String userName, String ticket) {
        // The no-op callbacks are never meant to end a chain: this context only carries input into
        // copyFrom.
        LoginContext ctx = new LoginContext(userName, null) {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
            }
        };
        // Only the ticket is set besides the account; realm stays null.
        ctx.ticket = ticket;
        return ctx;
    }

    /**
     * Takes over the fields that the other context has set.
     */
    void copyFrom(LoginContext other) {
        // Only non-null fields are taken over, so copyFrom never clears a field. Fetched results
        // and codes are never copied.
        if (other.account != null) account = other.account;
        if (other.password != null) password = other.password;
        if (other.realm != null) realm = other.realm;
        if (other.appId != null) appId = other.appId;
        if (other.digestExtra != null) digestExtra = other.digestExtra;
        if (other.digestOption != null) digestOption = other.digestOption;
        if (other.mhSession != null) mhSession = other.mhSession;
        if (other.capCode != null) capCode = other.capCode;
        if (other.ticket != null) ticket = other.ticket;
        if (other.tianyuKey != null) tianyuKey = other.tianyuKey;
    }

    /**
     * Ends the chain with the last step's result code.
     */
    void fail() {
        // errorCode takes the last step's resultCode, so it is either an HTTP status or a negative
        // local code.
        errorCode = resultCode;
        onFailure();
    }

    /**
     * Ends the chain after its last step succeeded.
     */
    void succeed() {
        onSuccess();
    }

    public abstract void onSuccess();

    public abstract void onFailure();
}
