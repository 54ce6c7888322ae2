package com.telvilix.mhsdk.conf;

import com.telvilix.mhsdk.util.MHOperationCallback;

/**
 * A call waiting for sip registration: the conference, the create or join reply to dial and the
 * caller's callback.
 */
class ConfRefreshSipBean {
    /**
     * All fields are final, so another attempt needs a new bean.
     */
    private final MHConf conf;
    private final CreateOrJoinConfSuccessRsp successRep;
    private final MHOperationCallback.ErrorMessageCallback callback;

    ConfRefreshSipBean(MHConf conf, CreateOrJoinConfSuccessRsp successRep,
                       MHOperationCallback.ErrorMessageCallback callback) {
        this.conf = conf;
        this.successRep = successRep;
        this.callback = callback;
    }

    MHConf getConf() {
        return conf;
    }

    CreateOrJoinConfSuccessRsp getSuccessRep() {
        return successRep;
    }

    MHOperationCallback.ErrorMessageCallback getCallback() {
        return callback;
    }
}
