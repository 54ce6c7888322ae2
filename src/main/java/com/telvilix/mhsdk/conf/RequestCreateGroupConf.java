/*
 * Describes the request that creates a group conference. The constructor copies its arguments into
 * final fields, and Gson maps each one under its @SerializedName key into the body sent to the
 * createconf/group path. The nested CallMember and ConfLessonConfig classes are plain Gson-mapped
 * holders with no logic.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;

import java.util.Set;

public class RequestCreateGroupConf extends RequestConf {
    /**
     * Arguments are stored as given, with no checks. Because validate below always returns true,
     * nulls and empty strings reach the body in whatever form the Gson instance writes them.
     */
    RequestCreateGroupConf(String groupID, String confLessonConfig, String defaultMainScreen,
                           String shared, String confScenes, String confTheme, String schema, String liveStyle, Set<CallMember> callMembers, Boolean systemOpenGroup, Boolean onlyself, String confModel, String businessid, String businessType, String localRecordBox, String liveBox, String mainClassID, String haStatus, CallbackX<CreateOrJoinConfSuccessRsp, CreateOrJoinConfFailureRsp> callback) {
        super(callback);
        this.groupId = groupID;
        this.confScenes = confScenes;
        this.defaultMainScreen = defaultMainScreen;
        this.shared = shared;
        this.systemOpenGroup = systemOpenGroup;
        this.confTheme = confTheme;
        this.onlyself = onlyself;
        // Not taken from the arguments: every request built here sends vs as 2.
        this.videoState = 2;
        this.confModel = confModel;
        this.businessid = businessid;
        this.businessType = businessType;
        this.localRecordBox = localRecordBox;
        this.liveBox = liveBox;
        this.mainClassID = mainClassID;
        this.schema = schema;
        this.liveStyle = liveStyle;
        this.callMembers = callMembers;
        this.haStatus = haStatus;
        this.confLessonConfig = confLessonConfig;
    }

    @Override
    public String getName() {
        return "pgm.conf.create";
    }

    @Override
    public String getUrlPath() {
        return "/conf/createconf/group";
    }

    @Override
    protected boolean validate() {
        return true;
    }

    /**
     * CallMember keeps Object's equals and hashCode, so a hash-based set keeps two members with
     * the same uid and name as separate entries.
     */
    public static class CallMember {

        @SerializedName("uid")
        String uid;

        @SerializedName("name")
        String name;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
    /**
     * Several keys differ from the field names: businessid goes out as opNumber, businessType as
     * confType, groupId as gid, mainClassID as mainclass, localRecordBox as local_record_box and
     * liveBox as livebox.
     */
    @SerializedName("members")
    private final Set<CallMember> callMembers;

    @SerializedName("confModel")
    private final String confModel;

    @SerializedName("opNumber")
    private final String businessid;

    @SerializedName("confType")
    private final String businessType;

    @SerializedName("local_record_box")
    private final String localRecordBox;

    @SerializedName("livebox")
    private final String liveBox;

    @SerializedName("schema")
    private final String schema;

    @SerializedName("liveStyle")
    private final String liveStyle;

    @SerializedName("confTheme")
    private final String confTheme;

    @SerializedName("confScenes")
    private final String confScenes;

    @SerializedName("shared")
    private final String shared;

    /**
     * These are boxed Booleans, so unlike the int videoState they can be null when the caller
     * passes null.
     */
    @SerializedName("onlyself")
    private final Boolean onlyself;

    @SerializedName("gid")
    private final String groupId;

    @SerializedName("systemOpenGroup")
    private final Boolean systemOpenGroup;

    @SerializedName("defaultMainScreen")
    private final String defaultMainScreen;

    @SerializedName("vs")
    private final int videoState;

    @SerializedName("mainclass")
    private final String mainClassID;

    @SerializedName("haStatus")
    private final String haStatus;

    /**
     * Held as a String, so Gson emits the passed text as a JSON string value rather than as a
     * nested object, even when that text is itself JSON.
     */
    @SerializedName("confLessonConfig")
    private final String confLessonConfig;

    /**
     * Gson mapping whose fields are all public Strings, each bound to a key of the same name, with
     * no logic of its own.
     */
    public static class ConfLessonConfig {
        @SerializedName("courseId")
        public String courseId;

        @SerializedName("classStyle")
        public String classStyle;

        @SerializedName("guideStyle")
        public String guideStyle;

        @SerializedName("optNumber")
        public String optNumber;

        @SerializedName("cover")
        public String cover;

        @SerializedName("coverInfoJson")
        public String coverInfoJson;

        @SerializedName("courseType")
        public String courseType;

        @SerializedName("recordStyle")
        public String recordStyle;

        @SerializedName("recordScreen")
        public String recordScreen;

        @SerializedName("recordStoreLoc")
        public String recordStoreLoc;

        @SerializedName("liveStyle")
        public String liveStyle;

        @SerializedName("speakStyle")
        public String speakStyle;

        @SerializedName("followTracker2Conf")
        public String followTracker2Conf;
    }
}
