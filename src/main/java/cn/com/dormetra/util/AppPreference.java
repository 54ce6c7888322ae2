/*
 * Holds app-level settings as a single eagerly built instance of an MHPreference subclass,
 * constructed with the name "app". Each public field is one setting item, identified by the key
 * string passed to it rather than by the field name. Some items give only a key, and others add a
 * default value, the group "APP", a Chinese label and a description.
 */
package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHPreference;

public class AppPreference extends MHPreference {
    /**
     * Built when the class initialises. The constructor is private, so getInstance is the only way
     * to reach these items.
     */
    private static AppPreference instance = new AppPreference();

    public static AppPreference getInstance() {
        return instance;
    }

    private AppPreference() {
        super("app");
    }

    /**
     * No default is passed, so the value before anything is stored comes from MHStringItem itself.
     */
    public final MHStringItem defaultPptGroup = new MHStringItem("DEFAULT_PPT_GROUP");

    /**
     * The default inverts the runtime flag: if isEchoCancellationOffByDefault() returns true, this
     * item defaults to false. The flag is read once, when the singleton is built.
     */
    public final MHBooleanItem enableEchoCancellation = new MHBooleanItem(
            "APP__ENABLE_ECHO_CANCELLATION",
            !MHAppRuntimeInfo.isEchoCancellationOffByDefault(), "APP", "App回声抑制开关", "");

    public final MHBooleanItem autoFullscreenOnJoin = new MHBooleanItem(
            "APP__CONF_AUTO_FULLSCREEN",
            false, "APP", "App入会后自动全屏", "");

    public final MHStringItem areaIdOfBuiltin = new MHStringItem("AREA_ID_OF_BUILTIN");
    public final MHBooleanItem enablePrivacy = new MHBooleanItem("IS_ENABLE_PRIVACY", false);
    public final MHBooleanItem showH5Page = new MHBooleanItem("IS_SHOW_H5_PAGE", true);
    public final MHBooleanItem showDetailFragmentForClass = new MHBooleanItem("IS_SHOW_DETAIL_FRAGMENT_4_CLASS", true);
    public final MHBooleanItem showDetailFragmentForConf = new MHBooleanItem("IS_SHOW_DETAIL_FRAGMENT_4_CONF", true);
    /*预约会议 加入会议 我的会议 创建会议tab是否显示*/
    public final MHBooleanItem showAppointmentConference = new MHBooleanItem("IS_SHOW_APPOINTMENT_CONFERENCE", true);
    public final MHBooleanItem showJoinConference = new MHBooleanItem("IS_SHOW_JOIN_CONFERENCE", true);
    public final MHBooleanItem showMyselfConference = new MHBooleanItem("IS_SHOW_MYSLEF_CONFERENCE", true);
    public final MHBooleanItem showCreateConference = new MHBooleanItem("IS_SHOW_CREATE_CONFERENCE", true);

    /**
     * According to its description, this value decides the starting state of the microphone switch
     * on the create and schedule meeting screens. confOpenCamera does the same for the camera.
     */
    public final MHBooleanItem confOpenMic            = new MHBooleanItem("IS_CONF_OPEN_MIC", true, "APP",
            "入会时默认打开麦克风", "创建会议／预约会议的打开麦克风开关默认值由这里决定");
    public final MHBooleanItem confOpenCamera         = new MHBooleanItem("IS_CONF_OPEN_CAMERA", true, "APP",
            "入会时默认打开摄像头", "创建会议／预约会议的打开摄像头开关默认值由这里决定");
}
