/*
 * Declares the app's persisted settings as one lazily built singleton. Each public final field is
 * a typed item (boolean, int, long, string or string set) bound to a fixed storage key inside the
 * "mhapp" preference namespace handed to the superclass. Many items also carry a group label, a
 * display title, a description and sometimes a list of allowed values. Several defaults depend on
 * MHAppRuntimeInfo flavor or device checks. getInstance loads the holder class, which runs the
 * private constructor: the superclass constructor finishes first, then fields are built in
 * declaration order, and items with a brace block call migrateDmKeyFrom or migrateKeyFrom with
 * older key names as soon as each item exists. Callers reach every setting through fields of that
 * one instance.
 */
package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHDmItem;
import com.telvilix.mhsdk.config.MHPreference;

/**
 * 动态配置管理类
 */
public class MHAppPreference extends MHPreference {

    /**
     * 布局类型的可选项，会议与点对点共用
     */
    private static final MHDmItem.DmEnum[] LAYOUT_TYPES = {
            MHDmItem.DmEnum.of(-1, "自动"),
            MHDmItem.DmEnum.of(0, "画中画（1+5）"),
            MHDmItem.DmEnum.of(102, "画中画（1+1）"),
            MHDmItem.DmEnum.of(1, "单画面"),
            MHDmItem.DmEnum.of(2, "双画面"),
            MHDmItem.DmEnum.of(3, "平铺1+2"),
            MHDmItem.DmEnum.of(104, "平铺1+3"),
            MHDmItem.DmEnum.of(6, "环绕六分屏"),
            MHDmItem.DmEnum.of(8, "环绕八分屏"),
            MHDmItem.DmEnum.of(10, "环绕十分屏"),
            MHDmItem.DmEnum.of(4, "等分屏2X2"),
            MHDmItem.DmEnum.of(9, "等分屏3X3"),
            MHDmItem.DmEnum.of(16, "等分屏4X4"),
    };

    /**
     * Returns the single instance. The first call loads SingletonInstance, and the JVM runs that
     * class's static initializer exactly once under class-initialization locking, so concurrent
     * first callers all receive the same object and later calls just read the static field.
     */
    public static MHAppPreference getInstance() {
        // No null check is needed here. Class initialization completes before the field can be
        // read, so the caller gets either a fully built object or an error raised from
        // initialization, such as ExceptionInInitializerError when one of the field initializers
        // throws.
        return MHAppPreference.SingletonInstance.instance;
    }

    /**
     * Private, so getInstance is the only route to an object. Building it evaluates every
     * MHAppRuntimeInfo call used in the field defaults exactly once; a flavor-dependent default
     * keeps the value computed at that moment for the life of the instance.
     */
    private MHAppPreference() {
        // The superclass constructor receives the namespace "mhapp" and returns before any item
        // field below is initialized, because Java runs instance field initializers only after the
        // super call completes.
        super("mhapp");
    }

    /**
     * Holder class: it is not initialized when MHAppPreference itself is loaded, only when
     * getInstance first reads its field. Building the many items below is therefore deferred until
     * then.
     */
    private static class SingletonInstance {
        /**
         * Static final, so the reference is published once by class initialization. If the
         * constructor throws, this holder class is left in an erroneous state, and every later
         * getInstance call fails with NoClassDefFoundError instead of retrying.
         */
        private static final MHAppPreference instance = new MHAppPreference();
    }

    /**
     * 设备是否绑定用户的标志<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem boxHasUser = new MHBooleanItem("BOX_HAS_USER");
    /**
     * 内部版本标志<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem internalUpgrade = new MHBooleanItem("INTERNAL_UPGRADE");

    /**
     * 是否需要使用本地的服务器地址 <br>
     * boolean 类型<br>
     */
    public final MHBooleanItem useLocalConfig = new MHBooleanItem("IS_USE_LOCAL_CONFIG", false);
    /**
     * 当前使用的hosts的索引 <br>
     * int 类型<br>
     */
    public final MHIntItem serverHostIndex = new MHIntItem("SERVER_HOST_INDEX");
    /**
     * 安全地址<br>
     * String 类型<br>
     */
    public final MHStringItem securityHost = new MHStringItem("SECURITY_HOST");
    /**
     * 统一认证地址 <br>
     * String 类型<br>
     */
    public final MHStringItem casHost = new MHStringItem("CAS_HOST");
    /**
     * 组织地址<br>
     * String 类型<br>
     */
    public final MHStringItem pgmHost = new MHStringItem("PGM_HOST");
    /**
     * 拼接endpoint后的组织地址<br>
     * String 类型<br>
     */
    public final MHStringItem pgmHostChange = new MHStringItem("PGM_HOST_CHANGE");
    /**
     * pgmHostChange上次修改的时间<br>
     * long 类型<br>
     */
    public final MHLongItem pgmHostChangeTime = new MHLongItem("PGM_HOST_CHANGE_TIME");
    /**
     * 是否重置拼接endpoint后的组织地址<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem pgmHostReset = new MHBooleanItem("PGM_HOST_RESET", false);
    /**
     * pgmHostReset上次修改的时间<br>
     * long 类型<br>
     */
    public final MHLongItem pgmHostResetTime = new MHLongItem("PGM_HOST_RESET_TIME");
    /**
     * 升级地址 <br>
     * String 类型<br>
     */
    public final MHStringItem upgradeHost = new MHStringItem("UPGRADE_HOST");
    /**
     * 是否使用https服务 <br>
     * boolean 类型<br>
     */
    public final MHBooleanItem https = new MHBooleanItem("HTTPS", false);
    /**
     * http端口号<br>
     * int 类型<br>
     */
    public final MHIntItem httpPort = new MHIntItem("HTTP_PORT", 80);
    /**
     * https端口号<br>
     * int 类型<br>
     */
    public final MHIntItem httpsPort = new MHIntItem("HTTPS_PORT", 443);
    /**
     * sip端口号<br>
     * int 类型<br>
     */
    public final MHIntItem sipPort = new MHIntItem("SIP_PORT", 6650);
    /**
     * sip tls端口号<br>
     * int 类型<br>
     */
    public final MHIntItem sipTlsPort = new MHIntItem("SIP_TLS_PORT", 443);
    /**
     * websocket端口号<br>
     * int 类型<br>
     */
    public final MHIntItem websocketPort = new MHIntItem("WEBSOCKET_PORT", 80);
    /**
     * 是否采用TLS加密信令通讯，默认为false<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem sipTls = new MHBooleanItem("SIP_TLS", false);
    /**
     * app的key <br>
     * String 类型<br>
     */
    public final MHStringItem appKey = new MHStringItem("APP_KEY");
    /**
     * web地址 <br>
     * String 类型<br>
     */
    public final MHStringItem webUrl = new MHStringItem("WEB_URL");
    /**
     * 上次上报ANR文件的时间<br>
     * long 类型<br>
     */
    public final MHLongItem lastReportAnrTime = new MHLongItem("LAST_REPORT_ANR_TIME");
    /**
     * 上次ANR文件的MD5<br>
     * String 类型<br>
     */
    public final MHStringItem lastAnrFileMd5 = new MHStringItem("LAST_ANR_FILE_MD5");
    /**
     * 项目定制配置文件的修改时间 <br>
     * long 类型<br>
     */
    public final MHLongItem projectConfigModifyTime = new MHLongItem("PORJECT_CONFIG_MODUFY_TIME");
    /**
     * 项目定制配置文件的MD5 <br>
     * String 类型<br>
     */
    public final MHStringItem projectConfigMd5 = new MHStringItem("PORJECT_CONFIG_MD5");

    /**
     * 是否显示禁言喇叭<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem showSpeaker = new MHBooleanItem("SHOW_SPEAKER", false,
            "界面定制", "显示禁言喇叭",
            "开会时，是否在界面左侧显示自己的禁言状态（会控禁言）")
    {
        {
            // The double-brace block creates an anonymous subclass of MHBooleanItem. Its instance
            // initializer runs right after the MHBooleanItem constructor returns, so this call
            // happens once the key SHOW_SPEAKER and default false have been passed in. It names
            // the older DM key show_speaker as the source.
            migrateDmKeyFrom("show_speaker");
        }
    };

    /**
     * 是否显示本地麦克风<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem showLocalMic = new MHBooleanItem("SHOW_LOCAL_MIC", false,
            "界面定制", "显示本地禁麦",
            "开会时，是否在界面左侧显示自己的禁麦状态（MIC状态）")
    {
        {
            // Same pattern: the lowercase DM name show_local_mic is given as the source for
            // SHOW_LOCAL_MIC. The call runs once, while the singleton's field initializers execute
            // in declaration order.
            migrateDmKeyFrom("show_local_mic");
        }
    };

    /**
     * 是否显示发言列表<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem showSpeakers = new MHBooleanItem("SHOW_SPEAKERS", true,
            "界面定制", "显示当前发言列表",
            "开会时，是否在会议界面显示当前正在发言的会议成员")
    {
        {
            // Old and new names differ only in case, show_speakers versus SHOW_SPEAKERS. This item
            // defaults to true, unlike the speaker and mic items just above.
            migrateDmKeyFrom("show_speakers");
        }
    };

    /**
     * 是否显示地图按钮（会中）<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem showMapButton = new MHBooleanItem("SHOW_BTNMAP", true,
            "界面定制", "显示地图按钮（会中）",
            "开会时，是否显示打开地图按钮")
    {
        {
            // The two names are spelled independently: the current key is SHOW_BTNMAP, without an
            // underscore inside BTNMAP, while the DM source is show_btn_map. Neither can be
            // derived from the other by changing case.
            migrateDmKeyFrom("show_btn_map");
        }
    };

    /**
     * 是否显示网络状态按钮
     */
    public final MHBooleanItem showNetStatusButton = new MHBooleanItem("SHOW_BTN_NETSTATUS", true,
            "界面定制", "显示网络状态按钮",
            "开会时，是否显示网络状态按钮")
    {
        {
            // DM source show_btn_netstatus is the lowercase form of SHOW_BTN_NETSTATUS. The
            // default is true, so the button is on unless configured otherwise.
            migrateDmKeyFrom("show_btn_netstatus");
        }
    };

    /**
     * 是否显示点名按钮
     */
    public final MHBooleanItem showCallSpeakerButton = new MHBooleanItem("SHOW_BTN_CALL_SPK", true,
            "界面定制", "显示点名按钮",
            "开会时，是否显示点名按钮")
    {
        {
            // DM source show_btn_call_spk is SHOW_BTN_CALL_SPK in lowercase. The item defaults to
            // true like the other in-meeting button items in this group.
            migrateDmKeyFrom("show_btn_call_spk");
        }
    };
    /**
     * 是否显示巡视按钮
     */
    public final MHBooleanItem showInspectButton = new MHBooleanItem("SHOW_BTN_INSPECT", true,
            "界面定制", "显示巡视按钮",
            "开会时，是否显示巡视按钮")
    {
        {
            // DM source show_btn_inspect matches SHOW_BTN_INSPECT apart from case.
            migrateDmKeyFrom("show_btn_inspect");
        }
    };
    /**
     * 是否显示过滤按钮（会中）<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem showFilterButton = new MHBooleanItem("SHOW_BTN_FILTER",
            !(MHAppRuntimeInfo.isEducationProject()
                    || MHAppRuntimeInfo.isDjProject()
            ),
            "界面定制",
            "显示过滤按钮",
            "开会时，是否显示过滤按钮")
    {
        {
            // The default is computed from two project checks: false when isEducationProject() or
            // isDjProject() returns true, and true otherwise. For example, an education build gets
            // false, and a build that is neither gets true. The DM source is show_btn_filter.
            migrateDmKeyFrom("show_btn_filter");
        }
    };

    /**
     * 是否显示会议二维码按钮<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem showQrCodeButton = new MHBooleanItem("BTN_SHOW_QRCODE", false,
            "界面定制", "显示会议二维码按钮",
            "开会时，是否显示会议二维码按钮")
    {
        {
            // The old DM name btn_cc_showqrcode is not a case variant of the current key
            // BTN_SHOW_QRCODE. It is one of the few button items here that defaults to false.
            migrateDmKeyFrom("btn_cc_showqrcode");
        }
    };

    /**
     * 是否显示呼叫全员按钮<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem showCallAllButton = new MHBooleanItem("BTN_CALL_NOT_INCONF", true,
            "界面定制", "显示呼叫全员按钮",
            "开会时，是否显示呼叫全员按钮")
    {
        {
            // This item has two sources, registered in this order after its constructor.
            // migrateKeyFrom gets the camelCase name btnCallNotInConf, and migrateDmKeyFrom on the
            // next line gets the snake_case name.
            migrateKeyFrom("btnCallNotInConf");
            // btn_call_not_inconf is the lowercase form of the current key BTN_CALL_NOT_INCONF.
            migrateDmKeyFrom("btn_call_not_inconf");
        }
    };

    /**
     * 是否显示录像按钮（会中）<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem showRecordButton = new MHBooleanItem("BTN_RECORD_VIDEO", true,
            "界面定制", "显示录像按钮",
            "开会时，是否显示录像按钮")
    {
        {
            // Same two-call order as the call-all button: the plain key source btnRecordVideo
            // comes first, then the DM source.
            migrateKeyFrom("btnRecordVideo");
            // btn_record_video is BTN_RECORD_VIDEO in lowercase.
            migrateDmKeyFrom("btn_record_video");
        }
    };

    /**
     * 是否显示直播按钮（会中）<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem showLiveButton = new MHBooleanItem("BTN_LIVE_VIDEO", !MHAppRuntimeInfo.isXinjiangFlavor(),
            "界面定制", "显示直播按钮",
            "开会时，是否显示直播按钮")
    {
        {
            // The default is the negation of isXinjiangFlavor(): true on other flavors and false
            // on the Xinjiang flavor, which is the opposite of the switch-camera item declared
            // next. The camelCase source btnLiveVideo is registered before the DM one.
            migrateKeyFrom("btnLiveVideo");
            // btn_live_video is BTN_LIVE_VIDEO in lowercase.
            migrateDmKeyFrom("btn_live_video");
        }
    };
    /**
     * 是否显示视频源切换按钮 （会中）<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem showSwitchCameraButton = new MHBooleanItem("SHOW_BTN_SWITCH_CAMERA", MHAppRuntimeInfo.isXinjiangFlavor(),
            "界面定制", "显示切换视频源按钮",
            "开会时，是否显示切换视频源按钮");
    /**
     * 是否上报告警<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem alarmUpload = new MHBooleanItem("ALARM_UPLOAD", false,
            "功能定制", "上报告警",
            "发生告警事件时，是否上报给服务器")
    {
        {
            // This item sits in the 功能定制 group rather than the UI group, and its default is false.
            // The DM source is alarm_upload.
            migrateDmKeyFrom("alarm_upload");
        }
    };

    /**
     * 是否是内部用户<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem internalUser = new MHBooleanItem("mx_internal_user", false);
    /**
     * 日志文件大小限制<br>
     * Integer 类型<br>
     */
    public final MHIntItem logSizeConfigure = new MHIntItem("LOG_SIZE_CONFIGURE", 5, "通用", "日志文件大小（M）", "单个日志文件的大小", 1, 10)
    {
        {
            // The int default is 5, and the two extra arguments after the description are 1 and
            // 10, so the default falls between them. The DM source is log_size_configure.
            migrateDmKeyFrom("log_size_configure");
        }
    };
    /**
     * 是否可以申请im账号<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem applyIm = new MHBooleanItem("APPLY_IM", true);
    /**
     * 是否允许扫一扫<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem scan = new MHBooleanItem("SCAN", true);
    /**
     * 是否允许创建群组<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem createGroup = new MHBooleanItem("CREATE_GROUP", true);
    /**
     * 是否允许查看终端联系人列表<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem contactListTap = new MHBooleanItem("CONTACT_LIST_TAP", true);
    /**
     * 是否允许查看发现列表<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem discoverListTap = new MHBooleanItem("DISCOVER_LIST_TAP", true);
    /**
     * 是否允许查看设备列表<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem myDevicesTap = new MHBooleanItem("MY_DEVICES_TAP", true);
    /**
     * 是否允许查看品牌联系人列表<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem brandContactListTap = new MHBooleanItem("MINXIN_LIST_TAP", true);
    /**
     * 是否允许访问会议控制界面<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem conferenceControl = new MHBooleanItem("CONFERENCE_CONTROL", true);
    /**
     * 是否允许查看群组详情<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem contactorGroupDetail = new MHBooleanItem("ContactorGROUP_DETAIL", true);
    /**
     * 是否允许查看聊天记录<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem chatLogTap = new MHBooleanItem("CHAT_LOG_TAP", true);
    /**
     * 是否允许修改头像<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem modifyAvatar = new MHBooleanItem("MODIFY_AVATAR", false);
    /**
     * 是否允许访问审判信息<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem justiceTap = new MHBooleanItem("JUSTICE_TAP", true);

    /**
     * 通讯录是否分级<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem gradingAddress = new MHBooleanItem("GRADING_ADDRESS", MHAppRuntimeInfo.isXinjiangFlavor(),
            "功能定制", "通讯录是否分级", "通讯录分级后，不显示上级部门节点")
    {
        {
            // The default follows isXinjiangFlavor() directly, so the grading is on only for that
            // flavor. The DM source is grading_address.
            migrateDmKeyFrom("grading_address");
        }
    };

    /**
     * 是否允许非管理员发起会议<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem openConfAuthority = new MHBooleanItem("OPEN_CONF_AUTHORITY", !MHAppRuntimeInfo.isXinjiangFlavor(),
            "功能定制", "允许非管理员发起会议", "")
    {
        {
            // The default is !isXinjiangFlavor(), the reverse of gradingAddress above, and the
            // description argument is an empty string. The DM source is open_conf_authority.
            migrateDmKeyFrom("open_conf_authority");
        }
    };


    /**
     * 是否需要输入密码才能进入设置<br>
     * boolean 类型<br>
     */

    public final MHBooleanItem confirmPasswordEnabled = new MHBooleanItem("IS_CONFIRM_PASSWORD",
            MHAppRuntimeInfo.isXinjiangFlavor(),
            "功能定制", "设置界面需要密码", "进入设置界面是否需要输入密码")
    {
        {
            // The default is isXinjiangFlavor(). This flag pairs with confirmPassword below, which
            // holds the string to check. The DM source is is_confirm_password.
            migrateDmKeyFrom("is_confirm_password");
        }
    };
    /**
     * 进入设置界面的密码<br>
     * String 类型<br>
     */
    public final MHStringItem confirmPassword = new MHStringItem("CONFIRM_PASSWORD", "1379",
            "功能定制", "设置界面密码", "进入设置界面的密码")
    {
        {
            // The string default is set in the constructor call. Migration reads the older DM name
            // confirm_password.
            migrateDmKeyFrom("confirm_password");
        }
    };

    /**
     * 是否开启严格全场控<br>当开启严格全场控时，只显示会控指定的成员，而不从服务器查询.<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem allControl = new MHBooleanItem("MH_ALL_CONTROL", true,
            "功能定制", "严格全场控", "开启严格全场控时，只显示会控指定的成员，而不从服务器查询")
    {
        {
            // The default is true, so strict whole-meeting control is on unless configured
            // otherwise. The DM source is mh_all_control.
            migrateDmKeyFrom("mh_all_control");
        }
    };
    /**
     * 品牌定制标识。需要隐藏的会议id<br>
     * 字符串集合类型<br>
     */
    public final MHStringSetItem hiddenGroups =
            new MHStringSetItem("HIDDEN_GROUPS",
                    "品牌定制",
                    "需隐藏的会议id",
                    "终端不显示对应的会议入口，可用于隐藏“星云服务中心”的入口");

    /**
     * 品牌定制标识。是否显示品牌LOGO<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem brandShowLogo = new MHBooleanItem("BRAND_SHOW_LOGO", true, "品牌定制", "是否显示品牌LOGO", "");

    /**
     * 品牌定制标识。是否显示品牌字样<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem brandShowNameText = new MHBooleanItem("BRAND_SHOW_MINGXIN_TEXT", true, "品牌定制", "是否显示星云/云桥字样", "");

    /**
     * 品牌定制标识。强制显示假版本。<br>
     * String 类型<br>
     */
    public final MHStringItem displayFakeVersion = new MHStringItem("DISPLAY_FAKE_VERSION", null, "品牌定制", "版本号强制显示假版本", "");


    /**
     * MH_AUTO_OPEN_LIVE 主讲教室是否自动开直播
     */
    public final MHBooleanItem autoOpenLive = new MHBooleanItem("MH_AUTO_OPEN_LIVE", true, "功能定制", "主讲教室自动开直播", "")
    {
        {
            // The default is true. The DM source is mh_auto_open_live, the lowercase form of the
            // key.
            migrateDmKeyFrom("mh_auto_open_live");
        }
    };


    /**
     * 界面显示画面布局初始值.(会议)<br>
     * int 类型 <br>
     */
    public final MHIntItem confLayoutType = new MHIntItem("CONF_LAYOUT_TYPE",
            (MHAppRuntimeInfo.isXinjiangFlavor() ? 1 : -1), "界面定制", "指定布局类型（会议）", "进入会议后默认的布局类型，不支持的类型相当于指定为自动",
            LAYOUT_TYPES
    )
    {
        {
            // The default is 1 on the Xinjiang flavor and -1 elsewhere. In LAYOUT_TYPES, -1 is
            // labelled 自动 and 1 is labelled 单画面. The same static array object is also passed to
            // p2pLayoutType, so both items carry identical options.
            migrateDmKeyFrom("conf_layout_type");
        }
    };
    /**
     * 界面显示画面布局初始值.(P2P)<br>
     * int 类型 <br>
     */
    public final MHIntItem p2pLayoutType = new MHIntItem("P2P_LAYOUT_TYPE", 0, "界面定制", "指定布局类型（点对点）", "点对点呼叫默认的布局类型，不支持的类型相当于指定为自动",
            LAYOUT_TYPES
    )
    {
        {
            // The default is 0, which LAYOUT_TYPES labels 画中画（1+5）. The old DM name is spelled
            // p2p_LAYOUT_TYPE in mixed case and is used exactly as written.
            migrateDmKeyFrom("p2p_LAYOUT_TYPE");
        }
    };

    /**
     * 用于判断用户是否是手动设置了布局类型
     */
    public final MHIntItem layoutUserSet = new MHIntItem("LAYOUT_USER_SET", -1);

    /**
     * 政企版、教育版、党建版本<br>
     * 取值说明：<br>
     * -1	默认 <br>
     * 0	政企版<br>
     * 1	教育版<br>
     * 2    党建版<br>
     * int 类型<br>
     */
    public final MHIntItem productType = new MHIntItem("PRODUCT_TYPE", -1, "界面定制", "版本类型", "版本类型", new MHDmItem.DmEnum[]{
            MHDmItem.DmEnum.of(0, "政企"),
            MHDmItem.DmEnum.of(1, "教育"),
            MHDmItem.DmEnum.of(2, "党建"),
    });

    /**
     * 是否手动切换过版本<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem hasUserSetProductType = new MHBooleanItem("HAS_USER_SET_PRODUCT_TYPE", false, "界面定制", "是否手动切换版本", "是否手动切换版本");

    /**
     * [开发内部临时使用] M4/M4S LCD面板的显示规则<br>
     * String 类型<br>
     */
    public final MHStringItem setLcdM4 = new MHStringItem("SET_LCD_M4", "true", "开发内部临时使用", "M4/M4S LCD面板规则", "默认值为空字符串，表示正常设置；其余含义请咨询开发人员");

    /**
     * M4S/M4 显示LCD<br>
     * boolean 类型<br>
     * M4S默认不显示，M4默认显示
     */
    public final MHBooleanItem showLcd = new MHBooleanItem("IS_SHOW_LCD", !MHAppRuntimeInfo.isM4S(), "通用", "M4/M4S LCD面板是否显示", "M4S默认不显示，M4默认显示");

    /**
     * APP信息<br>
     * String 类型<br>
     */
    public final MHStringItem appInfo = new MHStringItem("APP_INFO");

    /**
     * SOS的紧急联系方式<br>
     * <br>
     * String 类型<br>
     */
    public final MHStringItem sosPhone = new MHStringItem("sos_phone");

    /**
     * 品牌定制标识。替换设备名<br>
     * String 类型<br>
     */
    public final MHStringItem deviceName = new MHStringItem("DEVICE_NAME", null, "品牌定制", "OEM设备名", "配置为非空时，关于界面的设备名显示此值")
    {
        {
            // The default is null. Of the two OEM items, only this one registers a migration
            // source (device_name); deviceModel below has none.
            migrateDmKeyFrom("device_name");
        }
    };

    /**
     * 品牌定制标识。替换设备型号<br>
     * String 类型<br>
     */
    public final MHStringItem deviceModel = new MHStringItem("DEVICE_MODEL", null, "品牌定制", "OEM设备型号", "配置为非空时，关于界面的设备型号显示此值");

    /**
     * 上次进入的会议ID<br>
     * 注意，不要改key值<br>
     * String 类型<br>
     */
    public final MHStringItem lastConferenceId = new MHStringItem("last_conference_id");

    /**
     * 上次进入的会议是否为直播<br>
     * 注意，不要改key值<br>
     * String 类型<br>
     */
    public final MHStringItem lastConferenceIsLiving = new MHStringItem("last_conference_isliving");

    /**
     * 上次进入的会议是否为录像<br>
     * 注意，不要改key值<br>
     * String 类型<br>
     */
    public final MHStringItem lastConferenceIsRecording = new MHStringItem("last_conference_isrecording");

    /**
     * 上次录像的录像样式<br>
     * 注意，不要改key值<br>
     * String 类型<br>
     */
    public final MHStringItem lastConferenceRecordStyle = new MHStringItem("last_conference_recordstyle");

    /**
     * 上次进入的会议运营商id<br>
     * String 类型<br>
     */
    public final MHStringItem lastConferenceBusinessId = new MHStringItem("last_conference_bussinessid");

    /**
     * 上次直播的课程id<br>
     * String 类型<br>
     */
    public final MHStringItem lastConferenceCourseId = new MHStringItem("last_conference_courseid");

    /**
     * 上次直播的conferenceid<br>
     * 注意，不要改key值<br>
     * String 类型<br>
     */
    public final MHStringItem lastConferenceConferenceId = new MHStringItem("last_conference_conferenceid");
    /**
     * 上次直播的封面信息列表<br>
     * String 类型<br>
     */
    public final MHStringItem lastConferenceCoverInfoJson = new MHStringItem("last_conference_coverinfojson");

    /**
     * 上次打开会议的录像插屏存储状态<br>
     * 注意，不要改key值<br>
     * String 类型<br>
     */
    public final MHStringItem lastConferenceRecordScreen = new MHStringItem("last_conference_recordscreen");

    /**
     * 上次打开会议的上课/讨论状态<br>
     */
    public final MHStringItem lastConferenceSpeakStyle = new MHStringItem("last_conference_speakstyle");
    /**
     * 上次直播的是否为录播指导上课
     */
    public final MHBooleanItem lastConferenceIsGuide = new MHBooleanItem("last_conference_isguide");

    /**
     * 上次进入的类型为团队会议或课程直播的组群Id
     */
    public final MHStringItem lastConferenceGroupId = new MHStringItem("last_conference_group_id");

    /**
     * 异常退会（crash、断电等）重启后，自动重入会对话框的倒计时秒数
     */
    public final MHIntItem exceptionExitDialogTime = new MHIntItem("EXCEPTION_EXIT_CONFERENCE_SHOW_DIALOG_TIME", MHAppRuntimeInfo.isXinjiangFlavor() ? 0 : 5, "会议体验", "自动重入会倒计时秒数", "异常情况退会【crash 断电等等情况】重启后，对话框的提示时间", 0, 30)
    {
        {
            // The default is 0 seconds on the Xinjiang flavor and 5 elsewhere. The trailing
            // arguments 0 and 30 bracket both of these defaults. The DM source is
            // exception_exit_conference_show_dialog_time.
            migrateDmKeyFrom("exception_exit_conference_show_dialog_time");
        }
    };


    /**
     * Mic到预置位的映射，格式为，{"1":"1","2":"2".....}
     */
    public final MHStringItem micId = new MHStringItem("MIC_ID", "{\"1\": \"1\",\"2\": \"2\",\"3\": \"3\",\"4\": \"4\",\"5\": \"5\"}", "功能定制", "Mic到预置位的映射", "用于“按麦切预置位”功能")
    {
        {
            // The default is a JSON object literal written with escaped quotes, mapping string
            // keys to string values. It is stored as plain text, so any parsing happens in the
            // code that reads it. The DM source is mic_id.
            migrateDmKeyFrom("mic_id");
        }
    };

    /**
     * 是否开启按麦切预置位特性，开启后建立MIC连接和监听<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem micIdType = new MHBooleanItem("MIC_ID_TYPE", false, "功能定制", "启用按麦切预置位", "建立MIC连接和监听")
    {
        {
            // The default is false, so the mic mapping above is unused until this is enabled. The
            // DM source is mic_id_type.
            migrateDmKeyFrom("mic_id_type");
        }
    };

    /**
     * 相机升级次数
     */
    public final MHIntItem cameraUpdateTime = new MHIntItem("camera_update_time");

    /**
     * 相机是否最多升级5次
     */
    public final MHBooleanItem maxCameraUpdateTimeFive = new MHBooleanItem("IS_MAX_CAMERA_UPDATE_TIME_5", false, "通用", "相机最多升级5次", "")
    {
        {
            // The default is false, and the description argument is empty. The DM source is
            // is_max_camera_update_time_5.
            migrateDmKeyFrom("is_max_camera_update_time_5");
        }
    };

    /**
     * 自动轮播时长
     */
    public final MHStringItem autoPollIntervalTime = new MHStringItem("AUTO_POLL_INTERVAL_TIME", "180", "会议体验", "默认轮播时长", "会议启动后默认间隔轮播时长")
    {
        {
            // The interval is stored as the string "180", not as an int item, so readers must
            // convert it themselves. The DM source is auto_poll_interval_time.
            migrateDmKeyFrom("auto_poll_interval_time");
        }
    };

    /**
     * 日志压缩时候，默认的数量
     */
    public final MHIntItem zipLogFileNum = new MHIntItem("IS_ZIP_LOGFILE_NUM", 10, "通用", "日志默认压缩个数", "", 2, 20)
    {
        {
            // The default is 10, and the two trailing arguments are 2 and 20. The DM source is
            // is_zip_logfile_num.
            migrateDmKeyFrom("is_zip_logfile_num");
        }
    };

    /**
     * 实验录像信息
     */
    public final MHStringItem labRecordInfo = new MHStringItem("LAB_RECORD_INFO");

    /**
     * 实验录像空间大小
     */
    public final MHIntItem labRecordDirSize = new MHIntItem("LAB_RECORD_DIR_SIZE", 102400, "通用", "实验录像空间大小", "")
    {
        {
            // The int default is 102400. The DM source is lab_record_dir_size.
            migrateDmKeyFrom("lab_record_dir_size");
        }
    };


    /**
     * 是否为实验录像场景
     */
    public final MHBooleanItem labType = new MHBooleanItem("IS_LAB_TYPE", false, "功能定制", "实验录像场景", "")
    {
        {
            // The default is false. The DM source is is_lab_type. The NFS items around it (useNfs,
            // labNfsIp, labNfsRecordPath) belong to the same lab-recording feature.
            migrateDmKeyFrom("is_lab_type");
        }
    };

    /**
     * 是否默认启动NFS录像
     */
    public final MHBooleanItem useNfs = new MHBooleanItem("IS_USE_NFS", false, "功能定制", "是否默认启动NFS录像", "");
    /**
     * 实验录像 nfs ip地址
     */
    public final MHStringItem labNfsIp = new MHStringItem("LAB_NFS_IP", "192.168.5.111", "功能定制", "实验录像nfs ip地址", "")
    {
        {
            // The address default is a fixed string literal. The DM source is lab_nfs_ip. The
            // neighbouring useNfs item has no migration block.
            migrateDmKeyFrom("lab_nfs_ip");
        }
    };

    /**
     * 定时呼叫全员时长
     */
    public final MHLongItem allAutoTimeInterval = new MHLongItem("ALL_AUTO_TIMEINTERVAL", 6000L, "通用", "定时呼叫全员时长", "")
    {
        {
            // The item is a long item, so the default is written with the L suffix as 6000L. The
            // DM source is all_auto_timeinterval.
            migrateDmKeyFrom("all_auto_timeinterval");
        }
    };

    /**
     * 实验录像 保存的位置
     */
    public final MHStringItem labNfsRecordPath = new MHStringItem("LAB_NFS_RECORD_PATH", "/mnt/nfs", "功能定制", "实验录像nfs 视频文件保存路径", "")
    {
        {
            // The default path string is /mnt/nfs. The DM source is lab_nfs_record_path.
            migrateDmKeyFrom("lab_nfs_record_path");
        }
    };


    /**
     * 政企导播录像方式配置<br>
     * String 类型<br>
     */
    public final MHStringItem enterpriseRecordPosition = new MHStringItem("ENTERPRISE_RECORD_POSITION", "", "功能定制", "政企导播录像方式配置", "");

    /**
     * 语音会议纪要
     */
    public final MHStringItem voiceAiVendor = new MHStringItem("VOICE_AI_VENDOR", "10", "功能定制", "语音会议纪要", "")
    {
        {
            // The vendor value is kept as the string "10", not as a number. The DM source is
            // voice_ai_vendor.
            migrateDmKeyFrom("voice_ai_vendor");
        }
    };

    /**
     * 新版导播：临时插入场景/布局显示时间[单位为秒]
     */
    /**
     * 导播布局模式: 教育导播切换角色布局时传给场景的阶段
     */
    public final MHIntItem directorLayoutMode = new MHIntItem("DIRECTOR_LAYOUT_MODE", 0);
    /**
     * Holds how many seconds a temporarily inserted scene or layout stays shown, with a default of
     * 180, which is 3 minutes. The directorLayoutMode item just above has only a key and default
     * 0, with no display metadata or migration.
     */
    public final MHIntItem newDirectorInsertPlayTimeInterval = new MHIntItem("NEW_DIRECTOR_INSERT_PLAY_TIME_INTERVAL", 180, "会议体验", "导播：临时布局显示秒数", "新版本导播：临时插入的场景/布局显示时间[单位为秒]")
    {
        {
            // new_director_insert_play_time_interval is the lowercase form of the key.
            migrateDmKeyFrom("new_director_insert_play_time_interval");
        }
    };

    /**
     * 记录上次崩溃的时间
     */
    public final MHLongItem lastCrashCurrentTime = new MHLongItem("last_crash_current_time");

    /**
     * 记录最后一次崩溃的时间
     */
    public final MHLongItem lastCrashTimes = new MHLongItem("LAST_CRASH_TIMES");

    /**
     * app是否发生过崩溃
     */
    public final MHBooleanItem appCrashed = new MHBooleanItem("IS_APP_CRASH");

    /**
     * 触摸屏锁屏超时 - 单位是秒
     */
    public final MHIntItem touchLockScreenTimeout = new MHIntItem("TOUCH_LOCK_SCREEN_TIMEOUT", 300, "功能定制", "锁屏超时时间", "触摸屏锁屏超时时间[单位是秒]")
    {
        {
            // The unit is seconds, so the default of 300 means a 5-minute timeout. The DM source
            // is touch_lock_screen_timeout.
            migrateDmKeyFrom("touch_lock_screen_timeout");
        }
    };

    /**
     * 触摸屏是否启用锁屏<br>
     * boolean 类型<br>
     */
    public final MHBooleanItem lockScreenEnabled = new MHBooleanItem("IS_ENABLE_LOCK_SCREEN", false, "功能定制", "自动锁屏", "触摸屏是否启用锁屏功能")
    {
        {
            // The lock-screen switch defaults to false. The DM source is is_enable_lock_screen.
            migrateDmKeyFrom("is_enable_lock_screen");
        }
    };

    /**
     * 是否进入旧版十分屏会议导播界面
     */
    public final MHBooleanItem conferenceActivityInterface = new MHBooleanItem("IS_CONFERENCEACTIVITY_INTERFACE", false, "会议体验", "旧版十分屏会议导播", "江西某些触摸屏设备还要进入传统十布局互动界面")
    {
        {
            // The default is false. The DM source is is_conferenceactivity_interface, the
            // lowercase form of the key.
            migrateDmKeyFrom("is_conferenceactivity_interface");
        }
    };

    /**
     * 触摸屏设备是否进入对接文香的导播界面
     */
    public final MHBooleanItem wenxiangDirectorLayoutInterface = new MHBooleanItem("IS_ENTRY_WENXIANG_DIRECTOR_LAYOUT_INTERFACE", false, "会议体验", "文香导播界面", "触摸屏设备是否进入对接文香的导播界面")
    {
        {
            // The default is false. The DM source is is_entry_wenxiang_director_layout_interface.
            migrateDmKeyFrom("is_entry_wenxiang_director_layout_interface");
        }
    };

    /**
     * 新版本导播默认状态，true-->自动;false---->手动 默认是手动导播
     */
    public final MHBooleanItem directorLayoutDefaultState = new MHBooleanItem("DIRECTOR_LAYOUT_DEFAULT_STATE", false, "会议体验", "新版本导播", "新版本导播默认状态【默认是手动导播，true-->自动；false---->手动】")
    {
        {
            // Per its description, false means manual and true means automatic, and the default is
            // false. The DM source is director_layout_default_state.
            migrateDmKeyFrom("director_layout_default_state");
        }
    };

    /**
     * 直播二维码地址的前缀
     */
    public final MHStringItem liveQrUrl = new MHStringItem("LIVE_QR_URL", "", "功能定制", "直播二维码前缀", "优先级：如果dm配置了以dm为准，没有配置以会议中服务器的返回为准，最后用本地默认地址")
    {
        {
            // The default is an empty string. The description states a priority order: a
            // configured value first, then the in-meeting server value, then a local default. The
            // DM source is live_qr_url.
            migrateDmKeyFrom("live_qr_url");
        }
    };

    /**
     * 控制高级导播入口是否显示
     */
    public final MHBooleanItem showSeniorDirectorEntry = new MHBooleanItem("IS_SHOW_SENIOR_DIRECTOR_ENTRY", false, "界面定制", "显示高级导播入口", "")
    {
        {
            // The default is false, so the entry is hidden unless configured. The DM source is
            // is_show_senior_director_entry.
            migrateDmKeyFrom("is_show_senior_director_entry");
        }
    };

    /**
     * 屏蔽红外按键事件
     */
    public final MHBooleanItem interceptKeyDown = new MHBooleanItem("IS_INTERCEPT_KEY_DOWN", false, "界面定制", "屏蔽红外按键", "")
    {
        {
            // The default is false. The DM source is is_intercept_key_down.
            // showInterceptKeyDownTip further down defaults to true.
            migrateDmKeyFrom("is_intercept_key_down");
        }
    };

    /**
     * HDMI_OUT1默认是否显示本地预览,默认为关闭
     */
    public final MHBooleanItem showHdmiOut1Default = new MHBooleanItem("SHOW_HDMI_OUT1_DEFAULT", false, "界面定制", "HDMI_OUT1开机显示本地预览", "HDMI_OUT1开机显示本地预览")
    {
        {
            // The migration source is identical to the current key SHOW_HDMI_OUT1_DEFAULT rather
            // than a lowercase variant. This item defaults to false.
            migrateDmKeyFrom("SHOW_HDMI_OUT1_DEFAULT");
        }
    };
    /**
     * HDMI_OUT2默认是否显示本地预览,默认为开启
     */
    public final MHBooleanItem showHdmiOut2Default = new MHBooleanItem("SHOW_HDMI_OUT2_DEFAULT", true, "界面定制", "HDMI_OUT2开机显示本地预览", "HDMI_OUT2开机显示本地预览")
    {
        {
            // Here too the source equals the current key. Unlike OUT1 above, this item defaults to
            // true.
            migrateDmKeyFrom("SHOW_HDMI_OUT2_DEFAULT");
        }
    };
    /**
     * HDMI_OUT1会议中输出画面
     */
    public final MHStringItem hdmiOut1OutputScreenInConf = new MHStringItem("HDMI_OUT1_OUTPUT_SCREEN_IN_CONF", "", "用户设置-图像", "HDMI_OUT1会议中输出画面", "HDMI_OUT1会议中输出画面",
            new MHDmItem.DmEnum[]{
                    MHDmItem.DmEnum.of("", "默认"),
                    MHDmItem.DmEnum.of(MHAppRuntimeInfo.OutputScreenType.LOCAL_OUTPUT.getValue(), "本地"),
                    MHDmItem.DmEnum.of(MHAppRuntimeInfo.OutputScreenType.PPT_OUTPUT.getValue(), "多媒体"),
                    MHDmItem.DmEnum.of(MHAppRuntimeInfo.OutputScreenType.MAIN_LECTURER_PPT_OUTPUT.getValue(), "主默认从多媒体")})
    {
        {
            // migrateKeyFrom is given this item's own key, and the DM source on the next line is
            // its lowercase form. The empty-string default matches the first option, which is
            // labelled 默认.
            migrateKeyFrom("HDMI_OUT1_OUTPUT_SCREEN_IN_CONF");
            // hdmi_out1_output_screen_in_conf is the current key in lowercase.
            migrateDmKeyFrom("hdmi_out1_output_screen_in_conf");
        }
    };
    /**
     * 板2 HDMI_OUT1开机是否显示本地预览，默认不显示
     */
    public final MHBooleanItem board2ShowHdmiOut1Default = new MHBooleanItem("BOARD2_SHOW_HDMI_OUT1_DEFAULT", false, "界面定制", "板2HDMI_OUT1开机显示本地预览", "板2HDMI_OUT1开机显示本地预览")
    {
        {
            // The source is identical to the key BOARD2_SHOW_HDMI_OUT1_DEFAULT. The default is
            // false.
            migrateDmKeyFrom("BOARD2_SHOW_HDMI_OUT1_DEFAULT");
        }
    };
    /**
     * 副板会议中输出画面
     */
    public final MHStringItem board2HdmiOut1OutputScreenInConf = new MHStringItem("BOARD2_HDMI_OUT1_OUTPUT_SCREEN_IN_CONF", "", "用户设置-图像", "副板会议中输出画面", "副板会议中输出画面",
            new MHDmItem.DmEnum[]{
                    MHDmItem.DmEnum.of("", "默认"),
                    MHDmItem.DmEnum.of(MHAppRuntimeInfo.OutputScreenType.LOCAL_OUTPUT.getValue(), "本地"),
                    MHDmItem.DmEnum.of(MHAppRuntimeInfo.OutputScreenType.PPT_OUTPUT.getValue(), "多媒体"),
                    MHDmItem.DmEnum.of(MHAppRuntimeInfo.OutputScreenType.MAIN_LECTURER_PPT_OUTPUT.getValue(), "主默认从多媒体")})
    {
        {
            // As with HDMI_OUT1 above, migrateKeyFrom receives the item's own key. The four option
            // values come from MHAppRuntimeInfo.OutputScreenType, plus an empty string for 默认.
            migrateKeyFrom("BOARD2_HDMI_OUT1_OUTPUT_SCREEN_IN_CONF");
            // board2_hdmi_out1_output_screen_in_conf is the lowercase form of the key.
            migrateDmKeyFrom("board2_hdmi_out1_output_screen_in_conf");
        }
    };


    /**
     * HDMI_OUT2会议中输出画面
     */
    public final MHStringItem hdmiOut2OutputScreenInConf = new MHStringItem("HDMI_OUT2_OUTPUT_SCREEN_IN_CONF", "", "用户设置-图像", "HDMI_OUT2会议中输出画面", "HDMI_OUT2会议中输出画面",
            new MHDmItem.DmEnum[]{
                    MHDmItem.DmEnum.of("", "默认"),
                    MHDmItem.DmEnum.of(MHAppRuntimeInfo.OutputScreenType.LOCAL_OUTPUT.getValue(), "本地"),
                    MHDmItem.DmEnum.of(MHAppRuntimeInfo.OutputScreenType.PPT_OUTPUT.getValue(), "多媒体"),
                    MHDmItem.DmEnum.of(MHAppRuntimeInfo.OutputScreenType.MAIN_LECTURER_PPT_OUTPUT.getValue(), "主默认从多媒体")})
    {
        {
            // This item reuses the same option list as the other output-screen items, again built
            // as a new array. The plain key source equals its own key
            // HDMI_OUT2_OUTPUT_SCREEN_IN_CONF.
            migrateKeyFrom("HDMI_OUT2_OUTPUT_SCREEN_IN_CONF");
            // hdmi_out2_output_screen_in_conf is the key in lowercase.
            migrateDmKeyFrom("hdmi_out2_output_screen_in_conf");
        }
    };

    /**
     * 是否显示屏蔽红外按键提示
     */
    public final MHBooleanItem showInterceptKeyDownTip = new MHBooleanItem("IS_SHOW_INTERCEPT_KEY_DOWN_TIP", true, "界面定制", "是否显示红外按键提示", "")
    {
        {
            // The default is true. The DM source is is_show_intercept_key_down_tip.
            migrateDmKeyFrom("is_show_intercept_key_down_tip");
        }
    };

    /**
     * 是否本地显示实名团队树
     */
    public final MHBooleanItem showRealGroup = new MHBooleanItem("IS_SHOW_REAL_GROUP", false, "功能定制", "显示实名团队", "")
    {
        {
            // The default is false. The DM source is is_show_real_group.
            migrateDmKeyFrom("is_show_real_group");
        }
    };

    /**
     * 是否默认进入传统会议界面
     */
    public final MHBooleanItem inConferenceActivity = new MHBooleanItem("is_in_conference_activity", false, "界面定制", "是否默认进入传统会议界面", "");

/**
 * 是否显示镜像控制menu
 */
    public  final  MHBooleanItem showMirrorControlMenu=new MHBooleanItem("is_show_mirror_control_menu",!MHAppRuntimeInfo.isXinjiangFlavor()&&MHAppRuntimeInfo.isMirrorControlSupported(),"界面定制", "是否显示镜像控制按钮","");
    /**
     * 会中显示画面策略
     */
    public final MHIntItem conferenceShowPolicy = new MHIntItem("CONFERENCE_INTERFACE_SHOW_POLICY", -1, "界面定制", "会中显示画面策略", "");

    /**
     * 是否显示shortcut启动入口
     */
    public final MHBooleanItem shortCutShowSwitch = new MHBooleanItem("SHORT_CUT_SHOW_SWITCH", true);
    /**
     * 最后一次连接的IPC相机uuid
     */
    public final MHStringItem connectIpcCameraUuid = new MHStringItem("CONNECT_IPC_CAMERA_UUID", "", "通用", "", "");

    /**
     * 最后一次连接的IPC相机账号
     */
    public final MHStringItem connectIpcCameraAccount = new MHStringItem("CONNECT_IPC_CAMERA_ACCOUNT", "", "通用", "", "");

    /**
     * 最后一次连接的IPC相机密码
     */
    public final MHStringItem connectIpcCameraPassword = new MHStringItem("CONNECT_IPC_CAMERA_PASSWORD", "", "通用", "", "");

    /**
     * 配置的第一个IPC相机
     */
    public final MHStringItem addIpcCamera1 = new MHStringItem("ADD_IPC_CAMERA_1", "", "通用", "", "");

    /**
     * 配置的第二个IPC相机
     */
    public final MHStringItem addIpcCamera2 = new MHStringItem("ADD_IPC_CAMERA_2", "", "通用", "", "");

    /**
     * RTMP推流的地址
     */
    public final MHStringItem rtmpPushPath = new MHStringItem("RTMP_PUSH_PATH", "", "通用", "RTMP推流地址", "直播时指定往这个地址推流");

    /**
     * eprom配置
     */
    public final MHStringItem epromConfig = new MHStringItem("EPROM_CONFIG", "", "通用", "eprom配置", "eprom配置")
    {
        {
            // The default is an empty string. The DM source is eprom_config.
            migrateDmKeyFrom("eprom_config");
        }
    };

    /**
     * 会议默认剧本
     */
    public final MHStringItem confScenarioDefault = new MHStringItem("CONF_SCENARIO_DEFAULT", "1", "会议体验", "会议导播的默认剧本", "数字表示内置剧本的序号；" +
            "<br/>" + "json数组格式表示按配置进行解析，如：[{\"LayoutLecturer\": 60}, {\"LayoutPPT\": 15}]")
    {
        {
            // The default is the string "1". Per the description, a number selects a built-in
            // scenario by index, and a JSON array is parsed as a list of layout-to-duration
            // entries. The migration source equals the key CONF_SCENARIO_DEFAULT.
            migrateDmKeyFrom("CONF_SCENARIO_DEFAULT");
        }
    };

    /**
     * 巡视时是否显示进度条<br/>
     * 除新疆外默认要显示
     */
    public final MHBooleanItem inspectShowProgress = new MHBooleanItem("INSPECT_SHOW_PROGRESS", !MHAppRuntimeInfo.isXinjiangFlavor(),
            "界面定制", "巡视时显示进度条",
            "巡视时是否显示进度条，除新疆外默认要显示")
    {
        {
            // The default is !isXinjiangFlavor(). The migration source equals the key
            // INSPECT_SHOW_PROGRESS.
            migrateDmKeyFrom("INSPECT_SHOW_PROGRESS");
        }
    };

    /**
     * 视频不选小流<br/>
     * 用中流代替小流，提高清晰度
     */
    public final MHBooleanItem loadMediumStreamInsteadOfLow = new MHBooleanItem("LOAD_MEDIUM_STREAM_INSTEAD_OF_LOW", false, "会议体验", "视频不选小流", "用中流代替小流，以提高清晰度。用于带宽充足的局点")
    {
        {
            // The default is false. The source equals the key LOAD_MEDIUM_STREAM_INSTEAD_OF_LOW.
            migrateDmKeyFrom("LOAD_MEDIUM_STREAM_INSTEAD_OF_LOW");
        }
    };

    /**
     * 最后一次登录是否是授权码登录
     */
    public final MHBooleanItem phoneAuthorizeCodeLogin = new MHBooleanItem("IS_PHONE_AUTHORIZE_CODE_LOGIN", false, "通用", "最后一次登录时否是授权码登录", "用于保存手机端的最后一次登录时否是授权码登录");

    //===========================画面规格修改==========================///
    /**
     * 设置大流上传的 分辨率 宽
     */
    public final MHIntItem highStreamResolutionWidth = new MHIntItem("HIGHT_STREAM_RESOLUTION_WIDTH", 0, "用户设置-图像", "大流 分辨率 宽", "设置大流上传的 分辨率 宽");

    /**
     * 设置大流上传的 分辨率 高
     */
    public final MHIntItem highStreamResolutionHeight = new MHIntItem("HIGHT_STREAM_RESOLUTION_HEIGHT", 0, "用户设置-图像", "大流 分辨率 高", "设置大流上传的分辨率 高");

    /**
     * 设置中流上传的 分辨率 宽
     */
    public final MHIntItem middleStreamResolutionWidth = new MHIntItem("MIDDLE_STREAM_RESOLUTION_WIDTH", 0, "用户设置-图像", "中流 分辨率 宽", "设置中流上传的 分辨率 宽");

    /**
     * 设置中流上传的 分辨率 高
     */
    public final MHIntItem middleStreamResolutionHeight = new MHIntItem("MIDDLE_STREAM_RESOLUTION_HEIGHT", 0, "用户设置-图像", "中流 分辨率 高", "设置中流上传的 分辨率 高");

    /**
     * 设置小流上传的 分辨率 宽
     */
    public final MHIntItem lowStreamResolutionWidth = new MHIntItem("LOW_STREAM_RESOLUTION_WIDTH", 0, "用户设置-图像", "小流 分辨率 宽", "设置小流上传的 分辨率 宽");

    /**
     * 设置小流上传的 分辨率的高
     */
    public final MHIntItem lowStreamResolutionHeight = new MHIntItem("LOW_STREAM_RESOLUTION_HEIGHT", 0, "用户设置-图像", "小流 分辨率的高", "设置小流上传的 分辨率的高");

    /**
     * 设置大流上传的 帧率
     */
    public final MHIntItem highStreamFramerate = new MHIntItem("HIGHT_STREAM_FRAMERATE", 0, "用户设置-图像", "大流帧率", "设置大流上传的帧率");

    /**
     * 设置中流上传的 帧率
     */
    public final MHIntItem middleStreamFramerate = new MHIntItem("MIDDLE_STREAM_FRAMERATE", 0, "用户设置-图像", "中流帧率", "设置中流上传的帧率");

    /**
     * 设置小流上传的 帧率
     */
    public final MHIntItem lowStreamFramerate = new MHIntItem("LOW_STREAM_FRAMERATE", 0, "用户设置-图像", "小流帧率", "设置小流上传的帧率");

    /**
     * 设置大流上传的 码率
     */
    public final MHIntItem highStreamBitrate = new MHIntItem("HIGHT_STREAM_BITERATE", 0, "用户设置-图像", "大流码率", "设置大流上传的码率");

    /**
     * 设置中流上传的 码率
     */
    public final MHIntItem middleStreamBitrate = new MHIntItem("MIDDLE_STREAM_BITERATE", 0, "用户设置-图像", "中流码率", "设置中流上传的码率");

    /**
     * 设置小流上传的 码率
     */
    public final MHIntItem lowStreamBitrate = new MHIntItem("LOW_STREAM_BITERATE", 0, "用户设置-图像", "小流码率", "设置小流上传的码率");

    /**
     * qos 设置开关
     */
    public final MHBooleanItem qosSwitch = new MHBooleanItem("QOS_SWITCH", true, "用户设置-图像", "QOS 开关", "设置QOS 开关");

    //===========================画面规格修改 end==========================///

    /**
     * 是否开启重传
     */
    public final MHBooleanItem enableNack = new MHBooleanItem("ENABLE_NACK", !MHAppRuntimeInfo.isXinjiangFlavor(), "功能定制", "重传开关", "入会后是否开启重传");

    /**
     * 重传次数
     */
    public final MHIntItem nackTimes = new MHIntItem("NACK_TIMES", 2, "功能定制", "重传次数", "媒体包丢包后，最多重传多少数");

    /**
     * 首次安装终端<br/>
     * 用于检测权限
     */
    public final MHBooleanItem firstInstall = new MHBooleanItem("IS_FIRST_INSTALL", true, "功能定制", "是否首次安装", "用于检测权限");

    /**
     * 直播App名，直播时用于拼接推流
     */
    public final MHStringItem liveAppName = new MHStringItem("LIVE_APP_NAME", "", "功能定制", "直播App_Name", "直播时候进行拼接的流");
    /**
     * 项目相关资源包的下载地址
     */
    public final MHStringItem projectResourcePackageUri = new MHStringItem("PROJECT_RESOURCE_PACKGET_URI", "", "界面定制", "项目相关资源包下载地址", "包括图标，项目名称等");

    /**
     * 优先使用sdcard录像，然后每隔10秒拷贝到U盘或者nfs
     */
    public final MHBooleanItem useSdcardRecordToCopy = new MHBooleanItem("IS_USE_SDCARD_RECORD_TO_COPY", true, "功能定制", "优先sdcard录像", "本地优先选择sdcard录像，然后每隔10秒复制到U盘或者nfs");

    /**
     * 录像分段的时间，单位是分钟
     */
    public final MHLongItem restartRecordTime = new MHLongItem("RESTART_RECORD_TIME", 60L, "功能定制", "录像分段的时间", "录像分段的时间，单位是分钟");

    /**
     * 是否显示设置直播画面延迟的入口，用于处理直播音画不同步
     */
    public final MHBooleanItem showLiveScreenCaseDelay = new MHBooleanItem("IS_SHOW_LIVE_SCREEN_CASE_DELAY", false, "通用", "设置直播画面延迟的入口", "用于处理直播是 音画不同步");

    /**
     * 升级数据
     */
    public final MHStringItem updateDm = new MHStringItem("UPDATE_DM", "", "通用", "升级数据", "用于给升级程序配置数据");

    // 网络测试相关配置
    public final MHStringItem netTestBusinessServerUrl = new MHStringItem("NET_TEST_BUSINESS_SERVER_URL", "", "通用", "网络测试-业务地址", "网络测试-业务地址");
    /**
     * This is the first of the network-test port items. None of them registers a migration source.
     * The default is 80, the same as websocketPort.
     */
    public final MHIntItem netTestWebsocketHttpPort = new MHIntItem("NET_TEST_WEBSOCKECT_HTTP_PORT", 80, "通用", "网络测试-websockect_http业务端口号", "网络测试-websockect_http业务地址端口号");
    /**
     * The default is 443, the same as httpsPort above.
     */
    public final MHIntItem netTestBusinessServerPort = new MHIntItem("NET_TEST_BUSINESS_SERVER_PORT", 443, "通用", "网络测试-登录业务端口号", "网络测试-登录业务地址端口号");
    /**
     * The URL default is an empty string, like the other network-test address items.
     */
    public final MHStringItem netTestUpgradeUrl = new MHStringItem("NET_TEST_UPGRADE_URL", "", "通用", "网络测试-升级业务地址", "网络测试-升级业务地址");
    /**
     * The default port is 7080. No other item here uses this value.
     */
    public final MHIntItem netTestUpgradePort = new MHIntItem("NET_TEST_UPGRADE_PORT", 7080, "通用", "网络测试-升级业务端口号", "网络测试-升级业务地址端口号");
    /**
     * The SIP address defaults to an empty string.
     */
    public final MHStringItem netTestSipUrl = new MHStringItem("NET_TEST_SIP_URL", "", "通用", "网络测试-sip地址", "网络测试-sip地址");
    /**
     * The default is 6650, the same as the default of sipPort.
     */
    public final MHIntItem netTestSipPort = new MHIntItem("NET_TEST_SIP_PORT", 6650, "通用", "网络测试-sip端口号", "网络测试-sip端口号");
    /**
     * The default is 6653, which differs from sipTlsPort's default of 443, so the test and live
     * TLS ports do not match out of the box.
     */
    public final MHIntItem netTestSipTlsPort = new MHIntItem("NET_TEST_SIP_TLS_PORT", 6653, "通用", "网络测试-sip_tls端口号", "网络测试-sip_tls端口号");
    /**
     * The bandwidth-test address defaults to an empty string. Its key repeats the word TEST as
     * written.
     */
    public final MHStringItem netTestMediaServerUrl = new MHStringItem("NET_TEST_TEST_MEDIA_SERVER_URL", "", "通用", "网络测试-带宽测试地址", "网络测试-带宽测试地址");
    /**
     * The default port is 5021.
     */
    public final MHIntItem netTestMediaServerPort = new MHIntItem("NET_TEST_TEST_MEDIA_SERVER_PORT", 5021, "通用", "网络测试-带宽测试端口号", "网络测试-带宽测试端口号");

    /**
     * 等分屏窗口数
     * 【type：0】自动
     * 【type：4】四分屏
     * 【type：9】九分屏
     */
    public final MHIntItem confDetailGridType = new MHIntItem("CONF_DETAIL_GRID_TYPE", 4, "会议体验", "等分屏窗口数", "等分屏显示会议成员的窗口数", new MHDmItem.DmEnum[]{
            MHDmItem.DmEnum.of(0, "自动"),
            MHDmItem.DmEnum.of(4, "4分屏"),
            MHDmItem.DmEnum.of(9, "9分屏")
    });

    /**
     * This is a string item, not a boolean, with an empty default. How its text maps to shown or
     * hidden is not decided in this class.
     */
    public final MHStringItem showConfSecretary = new MHStringItem("IS_SHOW_LAYOUT_CONF_SECRETARY", "", "界面定制", "是否显示会议秘书", "用于不通渠道的，隐藏会议秘书功能");
    /**
     * This is also a string item with an empty default, for the reservation feature.
     */
    public final MHStringItem showReservation = new MHStringItem("IS_SHOW_LAYOUT_RESERVATION", "", "界面定制", "是否显示会议预约", "用于不通渠道的，隐藏会议预约功能");
    /**
     * It has its own key, but its title and description arguments are the same text passed for
     * showReservation above.
     */
    public final MHStringItem showSessionLayoutNotification = new MHStringItem("IS_SHOW_SESSION_LAYOUT_NOTIFICATION", "", "界面定制", "是否显示会议预约", "用于不通渠道的，隐藏会议预约功能");
    /**
     * This is a string item with an empty default. It is given no option list, so any value is
     * accepted as text.
     */
    public final MHStringItem showWechatShare = new MHStringItem("IS_SHOW_WECHAT_SHARE", "", "界面定制", "是否显示微信分享", "用于给没有申请微信分享的app，屏蔽微信分享");
    /**
     * This is a boolean with a default of true, so every education build uses the simple layout
     * unless configured otherwise.
     */
    public final MHBooleanItem allEduUseSimpleLayout = new MHBooleanItem("IS_ALL_EDU_USE_SIMPLE_LAYOUT", true, "界面定制", "是否所有教育版本都进入简易布局模式", "教育版本都进入简易布局模式");

    /**
     * 聊天记录是否允许发起呼叫
     */
    public final MHBooleanItem allowSessionCreateConf = new MHBooleanItem("IS_ALLOW_SESSION_CREATE_CONF", false, "界面定制", "聊天记录是否允许发起呼叫", "隐藏或显示聊天记录视频音频发起的按钮");

    /**
     * 是否开启辅屏轮播，默认不开启
     */
    public final MHBooleanItem enableHdmi2Poll = new MHBooleanItem("ENABLE_HDMI2_POLL", false, "通用", "是否开启辅屏轮播", "设置是否像用户显示辅屏轮播相关功能按钮");

    /**
     * 会议小画面是否请求高清流，默认不开启
     */
    public final MHBooleanItem appVideoHighDef = new MHBooleanItem("APP_VIDEO_HIGH_DEF", false);
}
