/*
 * Holds one eagerly created singleton of typed settings for calls, audio and video, backed by a
 * preference store named "linphone_pref". Each setting is a final field whose key, default,
 * settings group, label, description and optional enumerated choices are fixed when the singleton
 * is built. Defaults read from MHAppRuntimeInfo or MHConstants, such as the built-in speaker
 * default, which falls back to false when no current device is known, are therefore computed once
 * at that moment. The video level item recomputes its default through a chain of device checks and
 * pushes its value to the LinphoneCore in apply. Four echo-processing items forward their value to
 * LinphonePreferences from onChanged.
 */
package org.linphone;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.config.MHDmItem;
import com.telvilix.mhsdk.config.MHPreference;

import org.linphone.core.LinphoneCore;

public class MHLinphonePreference extends MHPreference{

    /**
     * Built during class initialization, so every field initializer below, including the
     * MHAppRuntimeInfo queries, runs the first time the class is touched. Device information must
     * already be available then, or the device-dependent defaults are computed without it.
     */
    private static MHLinphonePreference ourInstance = new MHLinphonePreference();

    public static MHLinphonePreference getInstance() {
        return ourInstance;
    }

    /**
     * Private, so getInstance is the only way to reach the settings. The field initializers run
     * only after this super call returns, and they run in declaration order.
     */
    private MHLinphonePreference() {
        super("linphone_pref");
    }

    /**
     * Choices -1, 0 and 1 map to low, medium and high noise reduction; the default 0 selects the
     * middle level.
     */
    public final MHIntItem NRR = new MHIntItem("NRR",0,"用户设置-图像","视频降噪优化", ""
            ,MHDmItem.DmEnum.of(-1, "低")
            ,MHDmItem.DmEnum.of(0, "中")
            ,MHDmItem.DmEnum.of(1, "高")) {
        {
            migrateDmKeyFrom("nnr");
        }
    };

    // tls开关
    public final MHStringItem TLS = new MHStringItem("tls_on");
    // 高清
    public final MHBooleanItem FULL_HD= new MHBooleanItem("FULL_HD");

    /**
     * The default is whatever MHConstants.isTv() returns at construction, so only TV builds start
     * with auto answer switched on.
     */
    public final MHBooleanItem AUTO_ANSWER= new MHBooleanItem("AUTO_ANSWER", MHConstants.isTv() // tv默认打开
            ,"用户设置-账号与安全", "自动接听", "收到呼叫后自动接听")
    {
        {
            // These calls sit in an instance initializer of the anonymous subclass, so they run
            // after the MHBooleanItem constructor has finished.
            migrateKeyFrom("autoAnswer");
            migrateDmKeyFrom("auto_answer");
        }
    };

    public final MHBooleanItem AUTO_MUTE= new MHBooleanItem("AUTO_MUTE", false,"用户设置-账号与安全", "入会后静麦", "入会后自动将mic静音")
    {
        {
            migrateKeyFrom("autoMute");
            migrateDmKeyFrom("auto_mute");
        }
    };

    public final MHBooleanItem AUTO_SILENCE= new MHBooleanItem("AUTO_SILENCE", false,"用户设置-账号与安全", "入会后静音", "入会后自动将音量调到最低")
    {
        {
            migrateKeyFrom("autoSilence");
            migrateDmKeyFrom("auto_silence");
        }
    };

    /** 会议间音量*/
    public final MHIntItem CONF_VOLUME = new MHIntItem("CONF_VOLUME");
    public final MHBooleanItem deprecated_SHOW_FULL = new MHBooleanItem("SHOW_FULL");

    @Deprecated
    public final MHIntItem VIDEO_SOURCE_DEPRECATED = new MHIntItem("VIDEO_TYPE", -1, "用户设置-图像", "视频信号源——废弃", "所使用的视频信号源")
    {
        {
            migrateDmKeyFrom("video_type");
        }
    };

    public final MHStringItem VIDEO_SOURCE_ALL_PROCESSES = new MHStringItem("VIDEO_SOURCE_ALL_PROCESSES");

    public final MHBooleanItem AEC_MODE= new MHBooleanItem("AEC_MODE", true, "用户设置-声音", "回声处理开关", "")
    {
        {
            migrateDmKeyFrom("aec_mode");
        }
    };

    /** 回声算法类型
     * type = 0 : X算法
     * type = 1 : R算法*/
    public final static int MX_AEC = 0;
    public final static int MR_AEC = 1;
    /**
     * The stored value is one of the two constants above, so callers can compare get() against
     * MX_AEC or MR_AEC; the default 0 is MX_AEC.
     */
    public final MHIntItem AEC_TYPE= new MHIntItem("AEC_TYPE", 0, "用户设置-声音", "回声算法类型", "",
            new MHDmItem.DmEnum[]{
                    MHDmItem.DmEnum.of(MX_AEC, "X算法"),
                    MHDmItem.DmEnum.of(MR_AEC, "R算法"),
            })
    {
        {
            migrateDmKeyFrom("aec_type");
        }
    };

    public final MHBooleanItem ENABLE_HDMI_IN_AUDIO= new MHBooleanItem("ENABLE_HDMI_IN_AUDIO", true, "用户设置-声音", "HDMI IN本地扩音", "打开后，HDMI IN输入的声音会在本机播放。注：仅在会议中生效")
    {
        {
            migrateDmKeyFrom("enable_hdmi_in_audio");
        }
    };

    /**
     * A three-state int rather than a boolean. The default -1 is the automatic mode described in
     * its first choice, 0 forces the input off and 1 forces it on.
     */
    public final MHIntItem ENABLE_HDMI_IN= new MHIntItem("ENABLE_HDMI_IN", -1
            , "用户设置-声音"
            , "HDMI IN声音输入"
            , "打开后，HDMI IN输入的声音会传送给远端"
            , MHDmItem.DmEnum.of(-1, "自动适配", "输入配置为多媒体时自动打开；声音场景是“吊麦+跟踪机”时跟随副号的静音状态打开或关闭")
            , MHDmItem.DmEnum.of(0, "关闭")
            , MHDmItem.DmEnum.of(1, "打开")
    );

    // 用户设置-账号与安全-“主副视频源入会发言状态是否保持一致”，0: 不同步，1：同步，2：采用通讯录配置
    public final MHIntItem DEPUTY_CONF_SOUND_SYN = new MHIntItem("DEPUTY_CONF_SOUND_SYN", 1
            , "用户设置-账号与安全"
            , "主副视频源入会发言状态是否保持一致"
            , "同步后，主视频源和副视频源在会议中的发言状态保持一致;同步通讯录配置后以通讯录节点的配置为准"
            , MHDmItem.DmEnum.of(0, "不同步")
            , MHDmItem.DmEnum.of(1, "同步")
            , MHDmItem.DmEnum.of(2, "同步通讯录配置")
    );

    // 用户设置-账号与安全-“主副视频源入离会是否保持一致”，0: 不同步，1：同步
    public final MHIntItem DEPUTY_CONF_STATUS_SYN = new MHIntItem("DEPUTY_CONF_STATUS_SYN", 1
            , "用户设置-账号与安全"
            , "主副视频源入离会是否保持一致"
            , "同步后，副视频源的入离会会和主视频源的入离会议状态保持一致"
            , MHDmItem.DmEnum.of(0, "不同步")
            , MHDmItem.DmEnum.of(1, "同步")
    );

    // 启用内置喇叭
    public final MHBooleanItem ENABLE_BUILTIN_SPEAKER = new MHBooleanItem("ENABLE_BUILTIN_SPEAKER"
            , (
                    MHAppRuntimeInfo.getCurrentDevice()!=null &&
                            MHAppRuntimeInfo.getCurrentDevice().hasBuiltinSpeaker()
            )
            ,"用户设置-声音","启用内置喇叭"
            ,"注：仅部分设备带有内置喇叭"
    );

    //卡农（差分）接口启用48v幻象供电
    public final MHBooleanItem CANNON_48V_PHANTOM_POWER = new MHBooleanItem("CANNON_48V_PHANTOM_POWER", false
            ,"用户设置-声音","幻象供电","卡农（差分）接口启用48V幻象供电")
    {
        {
            migrateDmKeyFrom("cannon_48v_mode");
        }
    };

    // 本地扩音模式
    public final MHBooleanItem SPEAKER_MODE = new MHBooleanItem("SPEAKER_MODE", false
            ,"用户设置-声音","本地扩音(LINE OUT)","打开后，LINE IN和XLR输入的声音会在本机播放")
        {
            {
                migrateDmKeyFrom("speak_mode");
            }
        };

    // 用户设置-声音-来电响铃
    public final MHIntItem RING_LEVEL = new MHIntItem("RING_LEVEL", 0
            ,"用户设置-声音","来电响铃","", MHDmItem.DmEnum.of(-2, "关")
            ,MHDmItem.DmEnum.of(0, "开"))
        {
            {
                // Two older spellings are passed: the upper-case key without an underscore, and
                // its lower-case form.
                migrateKeyFrom("RINGLEVEL");
                migrateDmKeyFrom("ringlevel");
            }
        };

    /** 视频输入模式*/
    public static final int MODE_HDMI=0;
    public static final int MODE_CAMERA=1;

    /** 相机编码质量模式*/
    public static final int MODE_CAMERA_CHANGED=2;
    public static final int MODE_CAMERA_CHANGED_SAVE=3;
    public static final int MODE_CAMERA_CHANGED_RET=4;
    public static final int MODE_CAMERA_CHANGED_TEMP=5;
    public static final int MODE_IPC_CAMERA = 1001;

    /**
     * The constructor default (5 on tp55, otherwise 1) is replaced straight away by resetDefault
     * in the initializer, which applies more checks. Choice 5 carries no description, unlike 0, 1,
     * 2 and 6.
     */
    public final MHIntItem VIDEO_LEVEL = new MHIntItem("VIDEO_LEVEL"
            , MHAppRuntimeInfo.isTp55() ? 5 : 1    // tp55 默认最高画质
            ,"用户设置-图像", "全高清模式", ""
            ,  MHDmItem.DmEnum.of(5,"4K5M25FPS")
            ,  MHDmItem.DmEnum.of(0,"高", "大流：3072k/20fps/1080；中流：1072k；小流：502k")
            ,  MHDmItem.DmEnum.of(1,"标准", "大流：1260k/20fps/1080；中流：502k；小流：252k")
            , MHDmItem.DmEnum.of(2,"低", "大流：800k/20fps/720；中流：302k；小流：102k")
            , MHDmItem.DmEnum.of(6,"屏幕共享", "大流：1280k/8fps/1080；中流：512k；小流：320k")
    )
    {
        {
            migrateKeyFrom("VIDEOLEVEL");
            migrateDmKeyFrom("videolevel");

            // Runs after the two migration calls in the same initializer and sets the
            // flavor-dependent default; any later call to resetDefault recomputes it with the same
            // checks.
            resetDefault();       // 初始化默认值
        }

        @Override
        public void resetDefault() {
            // Checks are tried in order and the first match wins. A tp55 device that also reports
            // isPptInput gets 6, not 5, and a low-level flavor gets 2 whatever else is true.
            if (MHAppRuntimeInfo.isLowVideoLevelFlavor())
            {
                setDefault(2);  // 默认低画质
            }
            else if (MHAppRuntimeInfo.isHighVideoLevelFlavor())
            {
                setDefault(0); // 默认高画质
            }
            else if (MHAppRuntimeInfo.isPptInput())
            {
                setDefault(6);  // ppt输入类设备，默认低帧率
            }
            else if (MHAppRuntimeInfo.isTp55())
            {
                setDefault(5);  // tp55 默认4K
            }
            else
            {
                // Reached only when none of the flavor or device checks match, giving the standard
                // level.
                setDefault(1);
            }
        }

        @Override
        public void apply() {
            // The core may not exist yet. When getLc returns null, nothing is applied and nothing
            // is thrown, so the stored level reaches the core only through a call made while it
            // exists.
            LinphoneCore lc = LinphoneManager.getLc();
            if (lc!=null) lc.setVideoLevel(get());
        }
    };

    /** 打开sdk详细日志*/
    public final MHBooleanItem SDK_LOG = new MHBooleanItem("sdk_log", false
            ,"通用","打开sdk详细日志","注：仅用于app");

    // 当前使用的麦克风，0为默认，其他手动输入的数字类型为操作者自定义，该项操作者前提应该知道每个数字类型设置到sdk中对应的麦回声处理类型
    public final MHIntItem SELECTED_MIC= new MHIntItem("SELECTED_MIC", 0, "用户设置-声音","当前使用的麦克风","0为默认，其他手动输入的数字类型为操作者自定义，该项操作者前提应该知道每个数字类型设置到sdk中对应的麦回声处理类型", 0, 10) {
        {
            migrateDmKeyFrom("selected_mic");
        }
    };

    // 回声算法时延值
    public final MHIntItem EC_DELAY = new MHIntItem("EC_DELAY", 0
            , "用户设置-声音","回声算法时延值",""
            , 0, 999
    )
    {
        {
            migrateDmKeyFrom("ec_delay");
        }
    };

    // 本地扩音音量
    public final MHIntItem LOCAL_SPEAKER_VALUE = new MHIntItem("LOCAL_SPEAKER_VALUE", 0
            , "用户设置-声音","本地扩音音量",""
            , 0, 25
    )
    {
        {
            migrateDmKeyFrom("local_speaker_value");
        }
    };

    // 上报会议中的QoS统计信息
    public final MHBooleanItem IS_UPLOAD_QOS= new MHBooleanItem("IS_UPLOAD_QOS", true, "功能定制", "上报QoS", "是否上报会议中的QoS统计信息")
    {
        {
            migrateDmKeyFrom("is_upload_qos");
        }
    };

    /**
     * HDMI IN设备连接时的静音开关
     */
    public final MHBooleanItem IS_HDMI_IN_MUTE= new MHBooleanItem("IS_HDMI_IN_MUTE", true);

    // 使用H.265标准
    public final MHBooleanItem ENABLE_H265= new MHBooleanItem("ENABLE_H265", false
            , "用户设置-图像", "使用H.265", "");

    // M4闪绿屏规避方案：0,不规避 1,unset有变化的窗口 2,保留
    public final MHIntItem VOID_FLASH_GREEN_MODE= new MHIntItem("VOID_FLASH_GREEN_MODE", 1, "通用","M4闪绿屏规避方案", "规避4.4系统切换视频窗口时闪绿屏问题，所使用的方案"
            , MHDmItem.DmEnum.of(0, "不规避")
            , MHDmItem.DmEnum.of(1, "unset有变化的窗口")
            , MHDmItem.DmEnum.of(2, "保留")
    );

    // 用户设置—声音—双讲阈值
    public final MHIntItem MINGRI_EC_TWOWAY_SPEEK_THRESHOLD= new MHIntItem("MINGRI_EC_TWOWAY_SPEEK_THRESHOLD", 16, "用户设置-声音","双讲阈值", "仅用于明日回声算法", 0, 200){
        // Calls super first, then copies the new value into LinphonePreferences so its
        // echo-canceller setting follows this item. The three items below repeat this pattern with
        // their own setters.
        @Override
        protected void onChanged() {
            super.onChanged();
            // LinphonePreferences.instance() is looked up on every change rather than held in a
            // field.
            LinphonePreferences.instance().setMrTwowaySpeekThreshold(get());
        }
    };

    // 用户设置—声音-降噪（有语音）
    public final MHIntItem MINGRI_EC_DENOISE_VOICE_ON= new MHIntItem("MINGRI_EC_DENOISE_VOICE_ON", 0, "用户设置-声音","降噪（有语音）", "仅用于明日回声算法", 0, 29){
        // Forwards to setMrDenoiseVoiceOn, the speech-present counterpart of the next item.
        @Override
        protected void onChanged() {
            super.onChanged();
            LinphonePreferences.instance().setMrDenoiseVoiceOn(get());
        }
    };

    // 用户设置—声音-降噪（无语音）
    public final MHIntItem MINGRI_EC_DENOISE_VOICE_OFF= new MHIntItem("MINGRI_EC_DENOISE_VOICE_OFF", 0, "用户设置-声音","降噪（无语音）", "仅用于明日回声算法", 0, 29){
        // Forwards to setMrDenoiseVoiceOff, the speech-absent counterpart of the previous item.
        @Override
        protected void onChanged() {
            super.onChanged();
            LinphonePreferences.instance().setMrDenoiseVoiceOff(get());
        }
    };

    // 用户设置—声音-AGC增益
    public final MHIntItem MINGRI_EC_AGC_GAIN= new MHIntItem("MINGRI_EC_AGC_GAIN", 29, "用户设置-声音","AGC增益", "仅用于明日回声算法", 0, 50){
        // The default of 29 is not forwarded here; only a change that triggers onChanged calls
        // setMrAgcGain.
        @Override
        protected void onChanged() {
            super.onChanged();
            LinphonePreferences.instance().setMrAgcGain(get());
        }
    };

    /** 检测到下行QoS变化时是否重新选择其他档次的视频流*/
    public final MHBooleanItem RESELECT_WHEN_DOWN_QOS_CHANGED = new MHBooleanItem("RESELECT_WHEN_DOWN_QOS_CHANGED"
            , true
    ,"功能定制", "QoS变化重选流"
    ,"检测到下行QoS变化时，是否重新选择其他档次的视频流");

    /** 重选流判定模式 0,传统统计方式，1,忽略无效重传包，2，忽略所有重传包*/
    public final MHIntItem RESELECT_MODE = new MHIntItem("RESELECT_MODE"
            , 1
    , "功能定制", "QoS变化重选流判定模式", "发生丢包时，以哪种方式来决定升档或降档"
    , MHDmItem.DmEnum.of(0, "传统统计方式")
    , MHDmItem.DmEnum.of(1, "忽略无效重传包")
    , MHDmItem.DmEnum.of(2, "忽略所有重传包")
    );

}
