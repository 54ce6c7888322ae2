package com.telvilix.mhsdk.conf;

import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Reads a conference: the reply holds "ginfo" (ConfBean keys), "members" ({v, set}), "afs" and
 * "sps". The flags narrow what the server puts in the member set.
 */
class RequestConfInfo extends RequestConf {
    RequestConfInfo(String confId, boolean exceptAll, boolean selectNull, boolean selectAttendees,
                    boolean selectRemovedMember, ICallback callback) {
        super(callback);
        this.confId = confId;
        this.exceptAll = exceptAll;
        this.selectNull = selectNull;
        this.selectAttendees = selectAttendees;
        this.selectRemovedMember = selectRemovedMember;
    }

    /**
     * This is a GET, so everything the server needs is in the URL. Every field is transient, and
     * Gson writes nothing for them.
     */
    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.GET;
    }

    @Override
    public String getName() {
        return "pgm.conf.ginfo";
    }

    /**
     * All four flags are appended as "true" or "false". For example, id "c1" with only exceptAll
     * set gives
     * /conf/c1/ginfo?exceptAll=true&selectNull=false&selectAttendees=false&selectRemovedMember=false.
     */
    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/ginfo?exceptAll=" + exceptAll + "&selectNull=" + selectNull
                + "&selectAttendees=" + selectAttendees + "&selectRemovedMember=" + selectRemovedMember;
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(confId);
    }

    private final transient String confId;
    private final transient boolean exceptAll;
    private final transient boolean selectNull;
    private final transient boolean selectAttendees;
    private final transient boolean selectRemovedMember;
}
