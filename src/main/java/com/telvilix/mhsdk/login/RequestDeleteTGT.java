package com.telvilix.mhsdk.login;

import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Logout on the server: deletes the ticket-granting ticket (the refresh token), which ends it and
 * the tokens made from it.
 */
class RequestDeleteTGT extends RequestByJson {
    /**
     * Transient, so Gson leaves it out of any serialised body. It is sent only in the URL path.
     */
    private final transient String tgt;

    RequestDeleteTGT(String tgt, ICallback callback) {
        super(callback);
        this.tgt = tgt;
    }

    @Override
    public Method getMethod() {
        return Method.DELETE;
    }

    @Override
    public HostType getHostType() {
        return HostType.CAS;
    }

    /**
     * The ticket in the path names the session to end, so no Authorization header is asked for.
     */
    @Override
    public boolean requireAuthorization() {
        return false;
    }

    @Override
    public String getName() {
        return "cas.v1.tickets.delete";
    }

    @Override
    public String getUrlPath() {
        // For example, tgt "TGT-1" gives /cas/v1/tickets/TGT-1.
        return "/cas/v1/tickets/" + tgt;
    }
}
