/*
 * Declares the SDK's preference items under the store name "mhsdk": login credentials and status,
 * location timestamps, and meeting, video-level, QoS and voice settings. Each item is built in the
 * private constructor with a key and, for most, a default, a category, a title, a description and
 * optional enum choices or extra numbers. Some defaults depend on runtime checks:
 * isXinjiangFlavor() and MHConstants.isTv(). After all items are built, the login items get the
 * DEPUTY_ONLY read policy and lanStreamMode gets MAIN_ONLY. Every other item keeps whatever the
 * base class gives it. The instance is a lazy holder singleton.
 */
package com.telvilix.mhsdk.preference;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.config.MHDmItem;
import com.telvilix.mhsdk.config.MHPreference;

public class MHSDKPreference extends MHPreference {
    /**
     * Choices shared by the four video-level policy items. The stored value is the first argument
     * ("up", "down" or "keep"), and the second is its label. Per the item descriptions, "up" tries
     * higher levels before lower ones, "down" does the reverse, and "keep" ignores this factor.
     */
    private static final MHDmItem.DmEnum[] levelPolicyEnums = new MHDmItem.DmEnum[]{
            MHDmItem.DmEnum.of("up", "升档优先"),
            MHDmItem.DmEnum.of("down", "降档优先"),
            MHDmItem.DmEnum.of("keep", "不考虑此因素"),
    };
    /**
     * Each field is final and assigned once in the private constructor, so the items exist as soon
     * as getInstance returns.
     */
    public final MHStringItem loginUser;          // 用户名
    public final MHStringItem loginToken;         // 用户token
    public final MHStringItem loginTgt;           // tgt
    public final MHStringItem loginAp;            // 第二层的token
    public final MHStringItem loginRefreshToken;  // 用来刷新用户token的准入凭证
    public final MHStringItem loginAccount;       //用户账号
    public final MHStringItem loginCode;         //用戶密码
    public final MHStringItem loginRealm;          //安全域
    public final MHStringItem loginNonce;         //随机字符串
    public final MHIntItem loginStatus;          //登录状态
    public final MHStringItem countryCode;
    public final MHIntItem logTypeMaxId;
    public final MHStringItem photoOrRecordLocationDate;//上次拍照或摄像后定位时间戳
    public final MHStringItem currentLocationDate;//上次定位时间戳
    public final MHBooleanItem allowAddFriend;
    public final MHIntItem lanStreamMode;// 局域网选流模式
    public final MHIntItem videoStreamMaxLoadingSecond; // 加载视频超时最大等待时间

    public final MHStringItem thirdWenxiangRecorderIp; //临时用于文香录播IP
    public final MHStringItem videoLevelPolicyLanStream; // 视频档次选择策略-局域网选流
    public final MHStringItem videoLevelPolicyLecture;   // 视频档次选择策略-讲座
    public final MHStringItem videoLevelPolicyLayout0;   // 视频档次选择策略-布局0位置
    public final MHStringItem videoLevelPolicyDefault;   // 视频档次选择策略-默认
    public final MHBooleanItem muteHidingController;
    public final MHIntItem qosLossRateLimitMin;
    public final MHIntItem qosLossRateLimitMax;
    public final MHBooleanItem enableVoiceLevelNotify;
    public final MHIntItem enableVadUnmuteNumber;
    public final MHIntItem vadDtxLevel;
    public final MHBooleanItem enableVadDtx;
    public final MHBooleanItem hdmiNoInputHidingController;// HDMI没有输入时是否隐身


    public static MHSDKPreference getInstance() {
        return MHSDKPreference.SingletonInstance.instance;
    }

    private static class SingletonInstance {
        private static final MHSDKPreference instance = new MHSDKPreference();
    }

    private MHSDKPreference() {
        super("mhsdk");
        loginUser = new MHStringItem("LOGIN_USER");                         // 用户名
        loginToken = new MHStringItem("LOGIN_TOKEN");                       // 用户token
        loginTgt = new MHStringItem("LOGIN_TGT");                           // tgt
        loginAp = new MHStringItem("LOGIN_AP");                              // 第二层的token
        loginRefreshToken = new MHStringItem("LOGIN_REFRESH_TOKEN");      // 用来刷新用户token的准入凭证
        loginAccount = new MHStringItem("LOGIN_ACCOUNT");                   //用户账号
        loginCode = new MHStringItem("LOGIN_CODE");                         //用戶密码
        loginRealm = new MHStringItem("LOGIN_REALM");                           //安全域
        loginNonce = new MHStringItem("LOGIN_NONCE");                            //随机字符串
        loginStatus = new MHIntItem("LOGIN_STATUS");                         //登录状态
        countryCode = new MHStringItem("COUNTRY_CODE");
        // Defaults to 10000.
        logTypeMaxId = new MHIntItem("LOG_TYPE_MAX_ID", 10000);                 //日志存储最大内容id
        currentLocationDate = new MHStringItem("current_location_date");    //上次定位时间戳
        photoOrRecordLocationDate = new MHStringItem("photo_or_record_location_date");    //上次拍照或摄像后定位时间戳
        // Defaults to true unless isXinjiangFlavor() is true; the empty braces make an anonymous
        // subclass. lanStreamMode below defaults to 3 (modes 1 and 2 combined) only on a TV build
        // that is not that flavor, and to 0 otherwise.
        allowAddFriend = new MHBooleanItem("ALLOW_ADD_FRIEND", !MHAppRuntimeInfo.isXinjiangFlavor(),
                "功能定制", "是否允许添加好友", "新疆默认不能添加好友") {
        };// 默认绝大多数版本可以添加好友的

        // 是否对局域网选流生效：默认新疆版本不生效
        lanStreamMode = new MHIntItem("LAN_STREAM_MODE",
                (MHAppRuntimeInfo.isXinjiangFlavor() || !MHConstants.isTv()) ? 0 : 3,
                "会议体验", "局域网选流模式", "局域网选流时采用的工作模式",
                MHDmItem.DmEnum.of(0, "不支持局域网选流"),
                MHDmItem.DmEnum.of(1, "局域网广播自动发现模式"),
                MHDmItem.DmEnum.of(2, "教育版本同一教室模式"),
                MHDmItem.DmEnum.of(3, "1+2结合，即必须为同一教室，且能够广播检测到")
        );
        // Defaults to 3 seconds. Per its description, the avatar is shown if the stream has not
        // loaded by then.
        videoStreamMaxLoadingSecond = new MHIntItem("VIDEO_STREAM_MAX_LOADING_SECOND",
                3, "会议体验", "加载视频最长等待时间", "会议中加载视频流时，最多等待的秒数，若在指定时间内未加载成功，则显示头像",
                1, 5);

        thirdWenxiangRecorderIp = new MHStringItem("THE3RD_WENXIANG_RECORDER_IP",
                "192.168.1.222",  "开发内部临时使用", "文香录播机IP", "文香录播机IP");

        // The lan-stream, lecture and layout-0 policies default to "up"; only the default policy
        // below uses "down".
        videoLevelPolicyLanStream = new MHStringItem("VIDEO_LEVEL_POLICY_LAN_STREAM",
                "up", "会议体验", "视频档次选择策略-局域网选流",
                "升档优先：当被看方在某档次不可用时，逐级尝试提升档次进行匹配，如果匹配不到，再降档匹配\n"
                    + "降档优先：当被看方在某档次不可用时，逐级尝试降低档次进行匹配，如果匹配不到，再升档匹配",
                levelPolicyEnums);
        videoLevelPolicyLecture = new MHStringItem("VIDEO_LEVEL_POLICY_LECTURE",
                "up", "会议体验", "视频档次选择策略-主讲(主席)",
                "升档优先：当被看方在某档次不可用时，逐级尝试提升档次进行匹配，如果匹配不到，再降档匹配\n"
                        + "降档优先：当被看方在某档次不可用时，逐级尝试降低档次进行匹配，如果匹配不到，再升档匹配",
                levelPolicyEnums);
        videoLevelPolicyLayout0 = new MHStringItem("VIDEO_LEVEL_POLICY_LAYOUT_0",
                "up", "会议体验", "视频档次选择策略-布局中第0个成员",
                "升档优先：当被看方在某档次不可用时，逐级尝试提升档次进行匹配，如果匹配不到，再降档匹配\n"
                        + "降档优先：当被看方在某档次不可用时，逐级尝试降低档次进行匹配，如果匹配不到，再升档匹配",
                levelPolicyEnums);
        // Used when none of the three specific policies above applies, as its title says.
        videoLevelPolicyDefault = new MHStringItem("VIDEO_LEVEL_POLICY_DEFAULT",
                "down", "会议体验", "视频档次选择策略-默认策略",
                "升档优先：当被看方在某档次不可用时，逐级尝试提升档次进行匹配，如果匹配不到，再降档匹配\n"
                        + "降档优先：当被看方在某档次不可用时，逐级尝试降低档次进行匹配，如果匹配不到，再升档匹配",
                levelPolicyEnums);
        muteHidingController = new MHBooleanItem("MUTE_HIDING_CONTROLLER",
                true, "会议体验", "隐身时静音", "隐身方式入会时，是否静音（输入及输出）");

        // The minimum defaults to 10 and the maximum to 100; they are labelled as the QoS raise
        // and lower thresholds.
        qosLossRateLimitMin = new MHIntItem("QOS_LOSS_RATE_LIMIT_MIN",
                10, "用户设置-图像", "QOS 上调门限", "QOS 上调门限");
        qosLossRateLimitMax = new MHIntItem("QOS_LOSS_RATE_LIMIT_MAX",
                100, "用户设置-图像", "QOS 下调门限", "QOS 下调门限");

        // Defaults to off for the isXinjiangFlavor() build. Per its description, when on, the SDK
        // reports changes every 2 seconds.
        enableVoiceLevelNotify = new MHBooleanItem("ENABLE_VOICE_LEVEL_NOTIFY",
                !MHAppRuntimeInfo.isXinjiangFlavor(), "会议体验", "是否开启声音强度通知", "声音强度通知开了，sdk每隔2秒通知变化");
        // Defaults to 6. Per its description, voice activation drops very quiet packets once there
        // are more than this many speakers.
        enableVadUnmuteNumber = new MHIntItem("ENABLE_VAD_UNMUTE_NUMBER",
                6, "开发内部临时使用", "激活语音激励的人数", "会议中发言人数多于此参数时，使用语音激励机制（丢弃音量很小的语音数据包）");
        vadDtxLevel = new MHIntItem("VADDTXLEVEL",
                40, "会议体验", "语音检测阈值", "语音检测阈值");

        // The key string differs from the field name and is used as written; its description is
        // empty.
        enableVadDtx = new MHBooleanItem("ENABLE_ENABLEVADDTX",
                true, "会议体验", "App语音激励开关", "");

        hdmiNoInputHidingController = new MHBooleanItem("HDMI_NO_INPUT_HIDING_CONTROLLER",
                false, "会议体验", "HDMI没有输入时是否隐身", "输入源配置成多媒体时 ，HDMI没有输入时是否隐身");
        // All login credential and status items read only from the deputy store under DEPUTY_ONLY.
        MHItem[] items = new MHItem[]{
                loginUser,
                loginToken,
                loginTgt,
                loginAp,
                loginRefreshToken,
                loginAccount,
                loginCode,
                loginRealm,
                loginNonce,
                loginStatus,
        };
        for (MHItem item : items) {
            item.setDeputyPolicy(DeputyPolicyRead.DEPUTY_ONLY);
        }
        // The array variable is reused for lanStreamMode alone; items in neither array keep the
        // base policy.
        items = new MHItem[]{
        		lanStreamMode
        };
        for (MHItem item : items) {
            item.setDeputyPolicy(DeputyPolicyRead.MAIN_ONLY);
        }

    }

    /**
     * code is passed to the item's get. With "86" stored, appendZero true gives "0086" and false
     * gives "86".
     */
    public String getCountryCode(String code, boolean appendZero) {
        return (appendZero ? "00" : "") + (String) countryCode.get(code);
    }
}
