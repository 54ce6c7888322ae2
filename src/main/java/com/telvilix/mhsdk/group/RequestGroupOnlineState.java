package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

/**
 * Fetches whether each member of a group is online.
 */
class RequestGroupOnlineState extends RequestGroup {
    @SerializedName("groupid")
    private final String groupid;

    RequestGroupOnlineState(String groupid, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.groupid = groupid;
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(groupid);
    }

    @Override
    public String getName() {
        return "pgm.group.online";
    }

    @Override
    public String getUrlPath() {
        return "/group/member/online";
    }

    /**
     * Both fields stay null when their keys are absent from the answer.
     */
    static class SuccessRsp {
        @SerializedName("groupid")
        String groupId;
        @SerializedName("members")
        List<MemberState> memberStates;

        String getGroupId() {
            return groupId;
        }

        List<MemberState> getMemberStates() {
            return memberStates;
        }

        /**
         * state is "online" or "offline".
         */
        static class MemberState {
            @SerializedName("uid")
            String uid;
            /**
             * A state absent from the answer stays null, so compare it as "online".equals(state).
             */
            @SerializedName("state")
            String state;

            String getUid() {
                return uid;
            }

            String getState() {
                return state;
            }
        }
    }
}
