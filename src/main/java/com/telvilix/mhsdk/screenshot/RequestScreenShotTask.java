package com.telvilix.mhsdk.screenshot;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

/**
 * The screenshot task of a conference: query it, create it or delete it. A created task takes
 * screenshots of the conference at the given points in time (epoch seconds) and uploads them to
 * the FTP server, in a folder named after the task.
 */
class RequestScreenShotTask extends RequestByJson {
    enum Action {
        QUERY("query"),
        CREATE("create"),
        DELETE("delete");

        final String path;

        Action(String path) {
            this.path = path;
        }
    }

    /**
     * transient keeps action out of the body. It picks the name and path, so CREATE gives
     * screenshot.task.create at /screenshot/task/create.
     */
    private final transient Action action;
    @SerializedName("confId")
    private final String confId;
    /**
     * The key sent is "floderName" as written; changing it changes what the server receives.
     */
    @SerializedName("floderName")
    private String folderName;
    @SerializedName("pointsInTime")
    private List<String> pointsInTime;
    @SerializedName("uploadAddress")
    private String uploadAddress;
    @SerializedName("describe")
    private String describe;
    @SerializedName("uids")
    private List<Long> uids;
    @SerializedName("ftp")
    private FtpBean ftp;

    RequestScreenShotTask(Action action, String confId, ICallback callback) {
        super(callback);
        this.action = action;
        this.confId = confId;
    }

    /**
     * This constructor always makes a CREATE. QUERY and DELETE use the first constructor and leave
     * the task fields null.
     */
    RequestScreenShotTask(String confId, String folderName, List<String> pointsInTime, String uploadAddress,
                          String describe, List<Long> uids, FtpBean ftp, ICallback callback) {
        this(Action.CREATE, confId, callback);
        this.folderName = folderName;
        this.pointsInTime = pointsInTime;
        this.uploadAddress = uploadAddress;
        this.describe = describe;
        this.uids = uids;
        this.ftp = ftp;
    }

    @Override
    public String getName() {
        return "screenshot.task." + action.path;
    }

    @Override
    public String getUrlPath() {
        return "/screenshot/task/" + action.path;
    }

    @Override
    protected boolean validate() {
        // Only confId is checked, for every action; the create fields may be empty.
        return !StringUtil.isEmpty(confId);
    }
}
