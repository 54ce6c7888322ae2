package com.telvilix.mhsdk.group;

import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Every group request goes to the PGM host type with a JSON body. Subclasses only supply the
 * name, the path, the body fields and the check of those fields.
 */
abstract class RequestGroup extends RequestByJson {
    RequestGroup(ICallback callback) {
        super(callback);
    }

    /**
     * Every group request, including the terminal query, goes to this host type.
     */
    @Override
    public HostType getHostType() {
        return HostType.PGM;
    }
}
