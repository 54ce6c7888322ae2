/*
 * Fetches the signed-in user's privilege ids from the boss service and turns them into boolean
 * flags in AppPreference that gate conference and class screens. fetchUserPermissions reads
 * data.user.privilegeids from the JSON reply and collects the ids into a set. savePermissions maps
 * the fixed PermissonType ids onto seven flags, two of which checkConferencePermission later
 * reads. The callback fires after every success or failure reply, but never when there is no own
 * contact.
 */
package cn.com.dormetra.util;

import android.support.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.boss.MHBossService;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.EnumMapUtil;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.HashSet;

public class UserPermissionUtil {

    public interface UpdateUserPremissionCallback {
        void onFinished();
    }

    public static void fetchUserPermissions(final UpdateUserPremissionCallback callback) {
        MHIContact contact = ContactUtil.getMyContact();
        if (contact != null) {
            // The contact id is turned into a string by concatenation to serve as the request's
            // account id.
            String accountId = contact.getId() + "";
            MHBossService.getInstance().requestJson(accountId, "COMMON_EDU_V2", new MHOperationCallback.JsonCallback() {
                @Override
                public void onSuccess(@Nullable JsonObject jsonObject) {
                    super.onSuccess(jsonObject);
                    JsonObject data = GsonUtil.getJsonObject(jsonObject, "data");
                    if (data != null) {
                        JsonObject user = GsonUtil.getJsonObject(data, "user");
                        if (user != null) {
                            // A missing "privilegeids" array gives an empty set.
                            JsonArray jsonArray = GsonUtil.getJsonArray(user, "privilegeids");
                            HashSet<Long> perms = new HashSet<>();
                            for (int i = 0; jsonArray != null && i < jsonArray.size(); i++) {
                                // Each element must be a number; getAsLong converts it, and the
                                // set drops repeated ids.
                                long perm = jsonArray.get(i).getAsLong();
                                perms.add(perm);
                                MxLog.info("long", perm);
                            }
                            savePermissions(perms);
                            callback.onFinished();
                            return;
                        }
                    }
                    // A reply without data or user still finishes the callback but leaves the
                    // stored flags unchanged.
                    callback.onFinished();
                }

                @Override
                public void onFailure(int i, @Nullable JsonObject jsonObject) {
                    super.onFailure(i, jsonObject);
                    callback.onFinished();
                }
            });
        }
    }

    public static boolean checkConferencePermission(IMHConference conference) {

        // A chairman is always allowed, before any flag is read.
        if (conference.imChairman()) {
            return true;
        }
        boolean hasPermission = true;
        // A null op number allows access. An op number containing "COURSE", such as "COURSE_12",
        // reads the class flag, and any other value, including "", reads the conference flag.
        if (conference.getOpNumber() != null) {
            if (StringUtil.isNotEmpty(conference.getOpNumber()) && conference.getOpNumber().contains("COURSE")) {
                //班级授课
                hasPermission = AppPreference.getInstance().showDetailFragmentForClass.get();
            } else {
                hasPermission = AppPreference.getInstance().showDetailFragmentForConf.get();
            }
        }
        return hasPermission;
    }

    private static void savePermissions(HashSet<Long> privilegesList) {
        // An empty or null set writes nothing, so the flags from an earlier fetch stay in place.
        if (privilegesList != null && privilegesList.size() > 0) {
            AppPreference.getInstance().showH5Page.set(hasClassPermission(privilegesList));
            AppPreference.getInstance().showDetailFragmentForClass.set(hasClassDetailPermission(privilegesList));
            AppPreference.getInstance().showDetailFragmentForConf.set(hasConfDetailPermission(privilegesList));

            AppPreference.getInstance().showAppointmentConference.set(hasAppointmentPermission(privilegesList));
            AppPreference.getInstance().showJoinConference.set(hasJoinPermission(privilegesList));
            AppPreference.getInstance().showMyselfConference.set(hasMyselfPermission(privilegesList));
            AppPreference.getInstance().showCreateConference.set(hasCreatePermission(privilegesList));
        }
    }

    private static boolean hasAppointmentPermission(HashSet<Long> privilegesList) {
        return privilegesList != null && privilegesList.contains(PermissonType.SHOW_APPOINTMENT_CONFERENCE.getId());
    }

    private static boolean hasJoinPermission(HashSet<Long> privilegesList) {
        return privilegesList != null && privilegesList.contains(PermissonType.SHOW_JOIN_CONFERENCE.getId());
    }

    private static boolean hasMyselfPermission(HashSet<Long> privilegesList) {
        return privilegesList != null && privilegesList.contains(PermissonType.SHOW_MYSLEF_CONFERENCE.getId());
    }

    private static boolean hasCreatePermission(HashSet<Long> privilegesList) {
        return privilegesList != null && privilegesList.contains(PermissonType.SHOW_CREATE_CONFERENCE.getId());
    }


    private static boolean hasConfDetailPermission(HashSet<Long> privilegesList) {
        return privilegesList != null && privilegesList.contains(PermissonType.ENABLE_CONFERENCE_DETAIL_4_CONF.getId());
    }

    private static boolean hasClassDetailPermission(HashSet<Long> privilegesList) {
        return privilegesList != null && privilegesList.contains(PermissonType.ENABLE_CONFERENCE_DETAIL_4_CLASS.getId());
    }

    private static boolean hasClassPermission(HashSet<Long> privilegesList) {
        // True when any of the class-related ids is in the set, so the H5 page is shown if even
        // one of them is granted.
        return (privilegesList != null && privilegesList.contains(PermissonType.SHOW_CLASSS_CHEDULE.getId()))
                || (privilegesList != null && privilegesList.contains(PermissonType.SHOW_TEACHING_ACTIVITY.getId()))
                || (privilegesList != null && privilegesList.contains(PermissonType.SHOW_LIVING_CLASS.getId()))
                || (privilegesList != null && privilegesList.contains(PermissonType.SHOW_LIVING_CLASS.getId()));
    }

    /**
     * Each constant keeps its id in EnumMapUtil instead of a field, and getId unboxes the Long it
     * reads back from that map.
     */
    private enum PermissonType {

        SHOW_CLASSS_CHEDULE(20210031L),
        SHOW_TEACHING_ACTIVITY(20210033L),
        SHOW_LIVING_CLASS(20210036L),

        ENABLE_CONFERENCE_DETAIL_4_CLASS(20210032L),
        ENABLE_CONFERENCE_DETAIL_4_CONF(20210041L),

        SHOW_APPOINTMENT_CONFERENCE(20210037L),//预约会议
        SHOW_JOIN_CONFERENCE(20210038L),//加入会议
        SHOW_MYSLEF_CONFERENCE(20210039L),//我的会议

        SHOW_CREATE_CONFERENCE(20210040L);

        PermissonType(long id) {
            // Registration happens as each constant is built, so every id is stored by the time
            // the enum is first used.
            EnumMapUtil.put(this, id);
        }

        public long getId() {
            return (Long) EnumMapUtil.get(this);
        }
    }


}
