package com.telvilix.mhsdk.login;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Asks for a digest challenge for an account (an authorisation code or a third party's ticket).
 * The server answers 401 with "WWW-Authenticate: Digest realm=.., nonce=.., userName=.." (the
 * account the code stands for), or 200 when an image captcha must come first. The body carries
 * the login's secrets' inputs, so it is logged only when logging is on.
 */
class RequestDigest extends RequestByJson {
    @SerializedName("account")
    private final String account;
    @SerializedName("extra")
    private final String extra;
    @SerializedName("option")
    private final String option;
    /**
     * Transient, so the flag stays out of the JSON body.
     */
    private final transient boolean logEnabled;

    RequestDigest(String account, String extra, String option, boolean logEnabled, ICallback callback) {
        super(callback);
        this.account = account;
        this.extra = extra;
        this.option = option;
        this.logEnabled = logEnabled;
    }

    @Override
    protected boolean validate() {
        // A null or empty account fails validation, so an empty code or ticket never passes.
        return account != null && !account.isEmpty();
    }

    @Override
    protected void logBeforeCall(int requestIndex, String url, String requestBody) {
        // With logging off, an empty body is logged, because the body holds the account, extra and
        // option.
        super.logBeforeCall(requestIndex, url, logEnabled ? requestBody : "");
    }

    @Override
    public HostType getHostType() {
        return HostType.CAS;
    }

    @Override
    public boolean acceptGzip() {
        return false;
    }

    /**
     * No token: this is the first step of a login.
     */
    @Override
    public boolean requireAuthorization() {
        return false;
    }

    @Override
    public String getName() {
        return "cas.v1.digest";
    }

    @Override
    public String getUrlPath() {
        return "/cas/v1/digest";
    }
}
