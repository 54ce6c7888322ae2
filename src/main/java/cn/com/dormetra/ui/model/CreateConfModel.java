/*
 * Declares the conference-creation operations a screen can call: creating a group or personal
 * conference, starting a conference for a group, and sharing a group. Results come back through
 * SundryUtil callbacks rather than return values, and release is the call that ends the model's
 * use.
 */
package cn.com.dormetra.ui.model;

import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.SundryUtil;

import java.util.List;

public interface CreateConfModel {
    void release();

    void createGroupConference(String groupid,String topic, String venue, String date, long starttime, List<String> memberlist,
                               long duration, String extra, SundryUtil.IGenericCallback1<String> callback);

    void startConference(MHIGroup group, boolean joinAlone, boolean isOpenMic, boolean isOpenVideo,boolean withVideo);

    void createPersonalConference(boolean isSchedule,SundryUtil.IGenericCallback1<MHIGroup> callback);

    void shareGroup(MHIGroup group, boolean shareToMember, SundryUtil.IGenericCallback1<MHIGroup> callback);
}
