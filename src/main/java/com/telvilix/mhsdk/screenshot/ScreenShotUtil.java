package com.telvilix.mhsdk.screenshot;

import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;

import java.util.List;

/**
 * Screenshot tasks of a conference: at chosen points in time the server captures the conference and
 * uploads the pictures to an FTP server. A conference has at most one task; the replies carry
 * "ret" (0 ok, 10001 a task exists, 10002 no such conference).
 */
public class ScreenShotUtil {

    /**
     * This checks the one task a conference may have; the callback reads "ret" from the reply as
     * is.
     */
    public static void queryScreenShotTask(String confId, ICallback callback) {
        MHRequestExecutor.execute(new RequestScreenShotTask(RequestScreenShotTask.Action.QUERY, confId, callback));
    }

    /**
     * The reply lists the servers to pick an FtpBean from for createScreenShotTask.
     */
    public static void getFtpServers(ICallback callback) {
        MHRequestExecutor.execute(new RequestFtpServers(callback));
    }

    /**
     * pointsInTime are epoch seconds; uploadAddress is "host:port" of the ftp server; uids the
     * members whose pictures are taken, empty for the whole conference.
     */
    public static void createScreenShotTask(String confId, String folderName, List<String> pointsInTime,
                                            String uploadAddress, String describe, List<Long> uids,
                                            FtpBean ftp, ICallback callback) {
        // Creating while a task exists answers ret 10001, so to replace a task, delete the old one
        // first.
        MHRequestExecutor.execute(new RequestScreenShotTask(confId, folderName, pointsInTime, uploadAddress,
                describe, uids, ftp, callback));
    }

    public static void deleteScreenShotTask(String confId, ICallback callback) {
        MHRequestExecutor.execute(new RequestScreenShotTask(RequestScreenShotTask.Action.DELETE, confId, callback));
    }
}
