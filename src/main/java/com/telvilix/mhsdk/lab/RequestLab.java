/*
 * Base for the lab requests: it passes the callback on to RequestByJson and fixes the host type to
 * PGM for its subclasses.
 */
package com.telvilix.mhsdk.lab;

import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

abstract class RequestLab extends RequestByJson {
    RequestLab(ICallback callback) {
        super(callback);
    }

    @Override
    public HostType getHostType() {
        return HostType.PGM;
    }
}
