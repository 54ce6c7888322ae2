package com.telvilix.mhsdk.conf;

import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Base of the conference requests: each goes to the PGM host as JSON; subclasses supply the name,
 * the path and the body fields (the conference id travels in the path, as a transient field).
 */
abstract class RequestConf extends RequestByJson {
    RequestConf(ICallback callback) {
        super(callback);
    }

    /**
     * Every subclass goes to the PGM host unless it overrides this. That includes the ueha, lmsfm
     * and mhschedule paths.
     */
    @Override
    public HostType getHostType() {
        return HostType.PGM;
    }
}
