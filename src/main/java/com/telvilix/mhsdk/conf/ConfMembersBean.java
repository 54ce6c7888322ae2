/*
 * Serializable record of one user's conference name, string uid and whether that user is in the
 * conference.
 */
package com.telvilix.mhsdk.conf;

import java.io.Serializable;

public class ConfMembersBean implements Serializable {
    private String confName;
    private String uid; // 用户UID
    private boolean isInConf;

    public ConfMembersBean(String confName, String uid, boolean isInConf) {
        this.confName = confName;
        this.uid = uid;
        this.isInConf = isInConf;
    }

    public String getConfName() {
        return confName;
    }

    public boolean isInConf() {
        return isInConf;
    }

    /**
     * Parses the stored uid as a long, so "42" gives 42. A null or non-numeric uid prints the
     * stack trace and returns -1.
     */
    public long getUid() {
        long uidNumberTmp = -1;
        try {
            uidNumberTmp = Long.parseLong(this.uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uidNumberTmp;
    }
}
