package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Applies for the floor in a lesson (true) or withdraws the application (false); the lesson
 * list is kept apart from the ordinary one.
 */
class RequestEduApplyFloor extends RequestConf {
    /**
     * The flag goes in the body and the id goes in the path. Only the id is checked.
     */
    RequestEduApplyFloor(String confId, boolean apply, ICallback callback) {
        super(callback);
        this.confId = confId;
        this.apply = apply;
    }

    @Override
    public String getName() {
        return "pgm.conf.eduapplyfloor";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/eduapplyfloor";
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(confId);
    }

    private final transient String confId;
    /**
     * This is a JSON boolean: true applies for the floor, and false withdraws an earlier
     * application.
     */
    @SerializedName("apply")
    private final boolean apply;
}
