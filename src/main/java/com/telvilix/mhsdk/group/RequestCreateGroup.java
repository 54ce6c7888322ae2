/*
 * Builds the request for creating a group. Gson serializes each annotated field under its key, and
 * the RequestGroup base keeps the callback that receives a SuccessRsp carrying the new group id.
 * The two constructors differ only in where grouptype comes from: the first derives it from
 * whether the app runs on a TV, and the second takes it from the caller. validate accepts the
 * request only when at least one member is listed.
 */
package com.telvilix.mhsdk.group;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.network.http.CallbackX;

import java.util.List;

class RequestCreateGroup extends RequestGroup {
    @SerializedName("name")
    private final String name;
    @SerializedName("owner")
    private final String owner;
    @SerializedName("invite")
    private final String invite;
    @SerializedName("confauth")
    private final String confauth;
    @SerializedName("addservices")
    private final List<JsonObject> addServices;
    @SerializedName("members")
    private final List<MemberInfo> members;
    @SerializedName("grouptype")
    private final String grouptype;

    RequestCreateGroup(
            String name,
            String owner,
            String invite,
            String confauth,
            List<JsonObject> addservices,
            List<MemberInfo> members,
            CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.name = name;
        this.owner = owner;
        this.invite = invite;
        this.confauth = confauth;
        this.addServices = addservices;
        this.members = members;
        // A TV build sends "conf". Anything else sends an empty string rather than null, so Gson
        // still writes the grouptype key.
        this.grouptype = MHConstants.isTv() ? "conf" : "";
    }

    /**
     * Same as the first constructor, except that grouptype is taken unchanged from the argument. A
     * null argument therefore leaves grouptype null.
     */
    RequestCreateGroup(
            String grouptype,
            String name,
            String owner,
            String invite,
            String confauth,
            List<JsonObject> addservices,
            List<MemberInfo> members,
            CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.name = name;
        this.owner = owner;
        this.invite = invite;
        this.confauth = confauth;
        this.addServices = addservices;
        this.members = members;
        this.grouptype = grouptype;
    }

    @Override
    protected boolean validate() {
        // A null or empty member list fails. Name, owner and the other fields are not checked
        // here.
        return members != null && members.size() > 0;
    }

    @Override
    public String getName() {
        return "pgm.group.create";
    }

    @Override
    public String getUrlPath() {
        return "/group/create/group";
    }

    public static class SuccessRsp {
        @SerializedName("groupid")
        public String groupid;
    }

    /**
     * One entry in the members array, serialized as an object with id and remark keys.
     */
    static class MemberInfo {
        @SerializedName("id")
        private final String id;
        @SerializedName("remark")
        private final String remark;

        MemberInfo(String id, String remark) {
            this.id = id;
            this.remark = remark;
        }
    }

}
