/*
 * Holds the settings for starting one lesson's conference: the lesson bean and its resolved group,
 * string values that fetchCourseConfig copies or maps from the course config answer, and the
 * operation number set by LessonOptNumberCallback. Most setters are package-private, and callers
 * read the values raw or through the isNonInteractive, isRecordAuto and isLiveAuto tests.
 */
package com.telvilix.mhsdk.lesson;

import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.EnumMapUtil;

public class LessonCourseConfig {

    private LessonBean bean;
    private String  speakStyle;
    private String  recordStyle;
    private String  liveStyle;
    private String  recordStoreLoc;
    private String  coverParams;
    private String cover;
    private String classStyle;
    /**
     * The config answer's shared value, copied without mapping.
     */
    private String shared;
    // no course config answer carries these; the conference is created without them
    private String participants;
    private String hostId;
    private String subVenues;

    public String getShared() {
        return shared;
    }

    public void setShared(String shared) {
        this.shared = shared;
    }

    public void setGroup(MHIGroup group) {
        this.group = group;
    }

    public MHIGroup getGroup() {
        return group;
    }

    private MHIGroup group;

    private String optNumber;
    private String recordResolution;
    private String guideStyle;

    /**
     * Package-private, and the bean has no setter, so it stays fixed for the object's lifetime.
     */
    LessonCourseConfig(LessonBean bean){
        this.bean = bean;
    }

    void setCover(String cover) {
        this.cover = cover;
    }

    void setRecordStoreLoc(String recordStoreLoc) {
        this.recordStoreLoc = recordStoreLoc;
    }

    void setClassStyle(String classStyle) {
        this.classStyle = classStyle;
    }

    void setOptNumber(String optNumber) {
        this.optNumber = optNumber;
    }

    public LessonBean getBean() {
        return bean;
    }

    /**
     * True for any group type other than "互动" compared ignoring case, including a null type.
     */
    public boolean isNonInteractive(){
        return !"互动".equalsIgnoreCase(bean.getGroupType());
    }

    /**
     * Anything but "manual" counts as automatic: null, an empty string or "auto" all give true.
     */
    public boolean isRecordAuto(){
        return !"manual".equalsIgnoreCase(recordStyle);
    }

    public boolean isLiveAuto() {
        return !"manual".equalsIgnoreCase(liveStyle);
    }

    public String getSpeakStyle() {
        return speakStyle;
    }

    void setSpeakStyle(String speakStyle) {
        this.speakStyle = speakStyle;
    }

    void setRecordStyle(String recordStyle) {
        this.recordStyle = recordStyle;
    }

    /**
     * Holds "720", "1080" or an empty string as mapped by fetchCourseConfig, or null when the
     * config had no resolution entry.
     */
    public String getRecordResolution() {
        return recordResolution;
    }

    public void setRecordResolution(String recordResolution) {
        this.recordResolution = recordResolution;
    }

    public String getGuideStyle() {
        return guideStyle;
    }

    public void setGuideStyle(String guideStyle) {
        this.guideStyle = guideStyle;
    }

    public String getLiveStyle() {
        return liveStyle;
    }

    public void setLiveStyle(String liveStyle) {
        this.liveStyle = liveStyle;
    }

    /**
     * JSON text of the cover fields built in fetchCourseConfig; null when the answer had no
     * configs block.
     */
    public String getCoverParams() {
        return coverParams;
    }

    /**
     * The lesson conference's name: the lesson's course name.
     */
    public String getTitle() {
        return bean == null ? null : bean.getCourseName();
    }

    /**
     * Where the lesson's recording is stored (the config's recordStoreLoc).
     */
    public String getRecordInfo() {
        return recordStoreLoc;
    }

    public String getParticipants() {
        return participants;
    }

    public String getHostId() {
        return hostId;
    }

    public String getSubVenues() {
        return subVenues;
    }

    void setCoverParams(String coverParams) {
        this.coverParams = coverParams;
    }

    /**
     * Each constant passes its code to EnumMapUtil.put while the enum is initialized;
     * NOT_LIVE_NOT_RECORD's code "003" is a separate string from RECORD_IN_USB's "3".
     */
    public enum LiveRecordShared {
        RECORD_IN_ALIYUN("0"),
        RECORD_IN_NFS("1"),
        RECORD_IN_SRC("2"),
        RECORD_IN_USB("3"),
        NOT_LIVE_NOT_RECORD("003");//不直播，不录制

        LiveRecordShared(String values){
            EnumMapUtil.put(this, values);
        }
    }

}
