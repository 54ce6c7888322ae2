package com.telvilix.mhsdk.contact;

import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Every contact, device and address book request goes to the PGM host with a JSON body of its
 * fields. Subclasses supply the name, the path and the fields.
 */
abstract class RequestContact extends RequestByJson {
    RequestContact(ICallback callback) {
        super(callback);
    }

    /**
     * Every subclass inherits this host. The course requests extend RequestByJson directly, so
     * this does not apply to them.
     */
    @Override
    public HostType getHostType() {
        return HostType.PGM;
    }
}
