/*
 * Holds one conference's info as Gson decodes it from the conference JSON. Fields are boxed types,
 * so a key missing from a partial payload stays null instead of becoming zero or false. Callers
 * read it through the getters, compare two snapshots with equals, and take copies through clone,
 * which goes through copy to Object.clone. The nested SpeakingList and AppliedFloorList types
 * decode the separate speaker and floor-application payloads, each keyed by conference id.
 */
package com.telvilix.mhsdk.conf;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.util.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议 ginfo 的映射
 */
class ConfBean implements Cloneable{
    @SerializedName("v")
    private Integer version;
    @SerializedName("assCode")
    private String assCode;

    /**
     * When reading, Gson accepts either the short key or the alternate long key. When writing, as
     * in toString, it emits only the first name. The same holds for uri and id below.
     */
    @SerializedName(value = "gid", alternate = "groupID")
    private String groupId;
    @SerializedName("inviter")
    private Long inviterId;
    @SerializedName(value = "uri", alternate = "sipURI")
    private String sipUri;
    @SerializedName(value = "id", alternate = "confID")
    private String id;

    @SerializedName("ctlTotal")
    private Integer memberCountOfControlTotal;
    @SerializedName("liveTotal")
    private Integer memberCountOfLive;

    @SerializedName("shared")
    private String shared;
    @SerializedName("defaultMainScreen")
    private String defaultMainScreen;
    @SerializedName("livebox")
    private String livebox;
    @SerializedName("localRecordBox")
    private String localRecordBox;

    @SerializedName("confScenes")
    private String confScenes;
    @SerializedName("liveStyle")
    private String liveStyle;
    @SerializedName("opNumber")
    private String opNumber;
    @SerializedName("videoSource")
    private String videoSource;
    @SerializedName("audioMix")
    private String audioMix;
    /**
     * equals compares this list as a whole. A clone shares the same list object, because copy is a
     * shallow Object.clone.
     */
    @SerializedName("unmuteMembers")
    private ArrayList<Integer> unmuteMembers;

    @SerializedName("confLessonConfig")
    private String confLessonConfig;
    @SerializedName("mode")
    private String controlMode;

    @SerializedName("start")
    private Boolean started;
    @SerializedName("hicap")
    private Boolean isHicap;

    @SerializedName("endConf")
    private Boolean endConf;

    @SerializedName("ppt")
    private Integer pptShowerId;
    @SerializedName("pptType")
    private String pptType;

    @SerializedName("rollCalledTime")
    private Long rollCalledTime;

    @SerializedName("chair")
    private Integer chairmanId;

    @SerializedName("takeAttendance")
    private Integer takeAttendance;

    @SerializedName("timeout")
    private Boolean timeout;

    @SerializedName("pptShareStartTime")
    private Long pptShareStartTime;

    @SerializedName("olTotal")
    private Integer memberCountOfInConf;
    @SerializedName("total")
    private Integer memberCountOfTotal;

    /**
     * Decodes the speaking members of one conference from a payload that has its own id and
     * speakers keys.
     */
    static class SpeakingList {
        @SerializedName("id")
        String confID;
        @SerializedName("speakers")
        List<Integer> speakers;
    }

    static class AppliedFloorList {
        @SerializedName("id")
        String confID;
        /**
         * This field is primitive, so an absent v key decodes as 0, unlike the nullable version of
         * the outer bean.
         */
        @SerializedName("v")
        int version;
        /**
         * This is null when the payload has no afs key.
         */
        @SerializedName("afs")
        @Nullable
        List<AppliedInfo> afs;
        /**
         * One floor application: the applicant id, read from mid or memberID, and the time of the
         * application.
         */
        static class AppliedInfo{
            @SerializedName(value = "mid",alternate = "memberID")
            int memberID;
            @SerializedName("applyTS")
            long applyTS;
        }
    }

    /**
     * Object.clone throws CloneNotSupportedException only for classes that do not implement
     * Cloneable, and this class does implement it.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
       return copy();
    }

    Integer getMemberCountOfTotal() {
        return memberCountOfTotal;
    }

    Integer getMemberCountOfControlTotal() {
        return memberCountOfControlTotal;
    }

    Integer getMemberCountOfLive() {
        return memberCountOfLive;
    }

    public String getShared() {
        return shared;
    }

    public String getDefaultMainScreen() {
        return defaultMainScreen;
    }

    public String getLivebox() {
        return livebox;
    }

    public String getLocalRecordBox() {
        return localRecordBox;
    }

    String getConfScenes() {
        return confScenes;
    }

    public String getLiveStyle() {
        return liveStyle;
    }

    public String getOpNumber() {
        return opNumber;
    }

    String getVideoSource() {
        return videoSource;
    }

    String getAudioMix() {
        return audioMix;
    }

    String getConfLessonConfig() {
        return confLessonConfig;
    }

    ArrayList<Integer> getUnmuteMembers() {
        return unmuteMembers;
    }

    @Override
    public String toString() {
        // Serialises the bean with the shared Gson instance, so logs show its fields under their
        // JSON keys.
        return MHConstants.gson.toJson(this);
    }

    /**
     * Compares only a chosen subset of fields. Two beans that differ only in the control or live
     * totals, scenes, live style, op number, video source, roll-call time or PPT share start time
     * are still equal. Each pair is checked with ObjectUtil.isEqual, and the chain stops at the
     * first mismatch.
     */
    @Override
    public boolean equals(Object anObject) {
        if (!(anObject instanceof ConfBean)) {
            return false;
        }
        ConfBean another = (ConfBean)anObject;

        // then compare fields
        return
                ObjectUtil.isEqual(this.getVersion(), another.getVersion()) &&
                ObjectUtil.isEqual(this.getId(), another.getId()) &&
                ObjectUtil.isEqual(this.getGroupId(), another.getGroupId()) &&
                ObjectUtil.isEqual(this.getChairmanId(),another.getChairmanId()) &&
                ObjectUtil.isEqual(this.getStarted(),another.getStarted()) &&
                ObjectUtil.isEqual(this.getEndConf(),another.getEndConf()) &&
                ObjectUtil.isEqual(this.getHicap(),another.getHicap()) &&
                ObjectUtil.isEqual(this.getPptShowerId(),another.getPptShowerId()) &&
                ObjectUtil.isEqual(this.getPptType(),another.getPptType()) &&
                ObjectUtil.isEqual(this.getSipUri(), another.getSipUri()) &&
                ObjectUtil.isEqual(this.getControlMode(), another.getControlMode()) &&
                ObjectUtil.isEqual(this.getTakeAttendance(), another.getTakeAttendance()) &&
                ObjectUtil.isEqual(this.getInviterId(), another.getInviterId()) &&
                ObjectUtil.isEqual(this.getTimeout(),another.getTimeout()) &&
                ObjectUtil.isEqual(this.getAssCode(),another.getAssCode()) &&
                ObjectUtil.isEqual(this.getMemberCountOfInConf(),another.getMemberCountOfInConf()) &&
                ObjectUtil.isEqual(this.getMemberCountOfTotal(),another.getMemberCountOfTotal()) &&
                ObjectUtil.isEqual(this.getLivebox(),another.getLivebox()) &&
                ObjectUtil.isEqual(this.getLocalRecordBox(),another.getLocalRecordBox()) &&
                ObjectUtil.isEqual(this.getShared(),another.getShared()) &&
                ObjectUtil.isEqual(this.getDefaultMainScreen(),another.getDefaultMainScreen()) &&
                ObjectUtil.isEqual(this.getAudioMix(),another.getAudioMix()) &&
                ObjectUtil.isEqual(this.getUnmuteMembers(),another.getUnmuteMembers()) &&
                ObjectUtil.isEqual(this.getConfLessonConfig(),another.getConfLessonConfig());

    }

    /**
     * Object.clone copies field by field. The boxed values are immutable, but the unmuteMembers
     * list is shared with the source bean.
     */
    protected ConfBean copy() throws CloneNotSupportedException {
        return (ConfBean) super.clone();
    }

    public Integer getVersion() {
        return version;
    }

    String getAssCode() {
        return assCode;
    }

    public String getId() {
        return id;
    }

    String getGroupId() {
        return groupId;
    }

    Integer getChairmanId() {
        return chairmanId;
    }

    Boolean getStarted() {
        return started;
    }

    Boolean getEndConf() {
        return endConf;
    }

    /**
     * This is the only setter in the class, so after decoding only the start flag can be changed
     * locally.
     */
    void setStarted(Boolean started) {
        this.started = started;
    }

    /**
     * The getter is private, so within this class only equals reads the hicap flag.
     */
    private Boolean getHicap() {
        return isHicap;
    }

    Integer getPptShowerId() {
        return pptShowerId;
    }

    public String getPptType() {
        return pptType;
    }

    String getSipUri() {
        return sipUri;
    }

    String getControlMode() {
        return controlMode;
    }

    Integer getTakeAttendance() {
        return takeAttendance;
    }

    Long getInviterId() {
        return inviterId;
    }

    Boolean getTimeout() {
        return timeout;
    }

    Integer getMemberCountOfInConf() {
        return memberCountOfInConf;
    }
}
