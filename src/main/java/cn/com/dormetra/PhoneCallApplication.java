package cn.com.dormetra;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.com.dormetra.entity.FsServer;
import cn.com.dormetra.impl.MHDeviceApp;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.phonecall.im.IMInterface;
import cn.com.dormetra.push.MHPushAdapter;
import cn.com.dormetra.ui.activity.CallIncommingActivity;
import cn.com.dormetra.ui.activity.LoginActivity;
import cn.com.dormetra.ui.activity.PCLoginActivity;
import cn.com.dormetra.ui.activity.PlayerActivity;
import cn.com.dormetra.util.AppPreference;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.TvAppMixUtil;
import cn.com.dormetra.util.MHNetworkUtil;
import cn.com.dormetra.util.SelectAreaServerManager;
import cn.com.dormetra.util.SelectFsUtil;
import cn.com.dormetra.util.SharePreferenceUtil;

import com.telvilix.dm.DMHandler;
import com.telvilix.dm.DeviceManager;
import com.telvilix.mhalarm.ConferenceAlarmService;
import com.telvilix.mhalarm.service.CollectionAlarmService;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.areaServer.RequestQueryAreaServer;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.conf.EventConfLiveMessage;
import com.telvilix.mhsdk.conf.EventConfRefreshSip;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.login.FsServerInfo;
import com.telvilix.mhsdk.login.MHILoginService;
import com.telvilix.mhsdk.persistence.MHPersistenceManager;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.MHLog;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneUtils;
import org.linphone.MHLinphonePreference;

import java.util.ArrayList;
import java.util.List;

/**
 * The application. onCreate sets going what the rest of the program expects to be running: the
 * runtime info, logs, preferences, the server hosts, the SDK's services, the push handlers, the
 * SIP event handler, the database manager, the background services and device management. It
 * also keeps the net status MxService reports and the activity in front.
 */
public class PhoneCallApplication extends Application {

    /**
     * Set in onCreate. The static helpers and incomingCallWatcher read it, so they must not run
     * before an Application's onCreate.
     */
    private static PhoneCallApplication instance;

    /**
     * The newer version the upgrade check found, or null; the me tab shows a badge while it is set.
     */
    public static String newVersion = null;

    /**
     * The process-wide parts (the SDK's services, handlers and singletons) are set going once per
     * process, however often an Application is created in it.
     */
    private static boolean processStarted = false;

    /**
     * Set by MxService: 0 network and server fine, 1 no local network, 2 the server check failed
     * with the network up, 3 the server answered but the push heartbeat is unhealthy.
     */
    private int netStatus = 0;

    /**
     * Holds the resumed activity until that same activity is destroyed.
     */
    private Activity topActivity;
    /**
     * Started minus stopped activities; 0 at launch, so the app counts as in background until the
     * first activity starts.
     */
    private int startedActivities = 0;

    public static PhoneCallApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MHPreferenceProvider fixes its authority from the channel when its class loads, which
        // happens before onCreate; the manifest names it after the package.
        MHAppRuntimeInfo.setChannel(base.getPackageName());
        MHAppRuntimeInfo.setApplication(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus bus = MHCore.getInstance().getEventBus();
        // An Application made again in the same process (as a test host does) takes over the
        // login events from the one before.
        if (instance != null && bus.isRegistered(instance)) {
            bus.unregister(instance);
        }
        // Set before startProcess, because the watcher and handlers registered there start
        // activities through instance.
        instance = this;
        MHAppRuntimeInfo.setApplication(this);
        // "boxcall" must be opened before any other SharePreferenceUtil call.
        SharePreferenceUtil.init(this);
        MHAppRuntimeInfo.setCurrentDevice(new MHDeviceApp());
        // Registered per Application instance, so each new Application keeps its own activity
        // count and top activity.
        registerActivityLifecycleCallbacks(activityCallbacks);

        // Only the first Application of a process runs startProcess; a later one shares the static
        // services, watchers and handlers already registered.
        if (!processStarted) {
            processStarted = true;
            startProcess();
        }
        bus.register(this);
        // Runs on every onCreate, before startServices, so the hosts are chosen before any service
        // start is sent.
        loadHostsConfig();
        startServices();
    }

    private void startProcess() {
        // The flavor is fixed once per process.
        MHAppRuntimeInfo.setChannelInfo(getString(R.string.channel_type), getString(R.string.app_flavor));
        MHConstants.setDeviceType(isTelevision() ? MHConstants.DeviceType.TV : MHConstants.DeviceType.APP);

        MHLog.init(this, "mingxin", ".log", true);
        LogUtil.applyLogLevel();
        // Off the main thread, so capturing logcat does not hold up onCreate.
        ThreadUtil.postNewThreadTagged(new Runnable() {
            @Override
            public void run() {
                LogUtil.captureLogcat();
            }
        });

        MHSDKPreference.getInstance();
        MHAppPreference.getInstance();
        AppPreference.getInstance();
        MHLinphonePreference.getInstance();

        // the image loader that the QR code, feedback and live screens load pictures with
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        MHCore.getInstance().initServices();
        MHPushAdapter.registerHandlers();
        LinphoneEventHandler.getInstance();
        TvAppMixUtil.setupDialogAdapter();
        // The watcher is static and reaches activities through instance, so after one registration
        // it serves whichever Application is current.
        MHCore.getInstance().getConferenceService().registerWatcher(incomingCallWatcher);
        MHPersistenceManager.getInstance();
        ConferenceAlarmService.getInstance();
        // Device management gets an empty handler list.
        DeviceManager.getInstance().registerHandlers(new ArrayList<DMHandler>());
        PCLoginActivity.initListener();
    }

    private void startServices() {
        startService(new Intent(this, MxService.class));
        startService(new Intent(this, ForegroundLocationService.class));
        // JobScheduler exists only from API 21 (Lollipop).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startService(new Intent(this, JobSchedulerService.class));
        }
        // the alarms report the box's serial and type: a TV's job
        if (MHConstants.isTv()) {
            startService(new Intent(this, CollectionAlarmService.class));
        }
    }

    private boolean isTelevision() {
        // The mask keeps only the UI type bits, so night mode and other bits do not change the
        // result.
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Points MHServerHosts at the hosts this app is set to: the address entered by hand
     * (InputServerAddressDialog) when useLocalConfig is on, else the hosts of the area picked on
     * the login screen. Without either the built-in hosts stay. The environment (public or test)
     * comes from SharePreferenceUtil.
     */
    public void loadHostsConfig() {
        MHAppPreference pref = MHAppPreference.getInstance();
        List<MHServerHosts> hosts = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // The stored https switch holds for a hand-entered address; the area server's own switch
        // replaces it in the area branch.
        boolean https = pref.https.get();

        RequestQueryAreaServer.AppInfo appInfo = SelectAreaServerManager.getInstance().getSavedAppInfo();
        RequestQueryAreaServer.ServerInfo serverInfo = appInfo == null ? null : appInfo.getServerInfo();
        // A hand-entered config counts only with a security host; with useLocalConfig on but no
        // host, the area server's hosts are used.
        if (pref.useLocalConfig.get() && !StringUtil.isEmpty(pref.securityHost.get())) {
            String security = pref.securityHost.get();
            // Empty cas and pgm hosts fall back to the security host.
            hosts.add(new MHServerHosts(security, orElse(pref.casHost.get(), security),
                    orElse(pref.pgmHost.get(), security), null,
                    String.valueOf(pref.httpPort.get()), String.valueOf(pref.httpsPort.get()),
                    String.valueOf(pref.websocketPort.get())));
            // the label is the server's address, which the upgrade check puts its path after
            labels.add(https ? "https://" + security + ":" + pref.httpsPort.get()
                    : "http://" + security + ":" + pref.httpPort.get());
        } else if (serverInfo != null && serverInfo.getLoginSecurity() != null) {
            String[] security = serverInfo.getLoginSecurity();
            // One hosts entry per security host. Cas, pgm and label come from the same index, else
            // from the security host. Example: security {a, b}, cas {c} gives cas c for a and b
            // for b.
            for (int i = 0; i < security.length; i++) {
                hosts.add(new MHServerHosts(security[i], at(serverInfo.getLoginCas(), i, security[i]),
                        at(serverInfo.getLoginPgm(), i, security[i]), null,
                        serverInfo.getHttpPort(), serverInfo.getHttpsPort(), serverInfo.getWebsocketPort()));
                labels.add(at(serverInfo.getLoginServer(), i, security[i]));
            }
            https = serverInfo.isOpenHttps();
        }

        // With no hosts, init is skipped and the hosts already set stay; serverHostIndex picks the
        // entry used.
        if (!hosts.isEmpty()) {
            MHServerHosts.init(hosts, labels, pref.serverHostIndex.get(), 0);
        }
        // The environment is set even when the hosts stay unchanged.
        MHServerHosts.setCurrentEnvironment(SharePreferenceUtil.getServerHostType());
        // MHConstants' debug switch is what selects https for the requests.
        MHConstants.setDebug(https);
        MxLog.info("hosts", MHServerHosts.getCurrentEnvironment(), MHServerHosts.getCurrentHosts());
    }

    /**
     * An empty value gives the fallback.
     */
    private static String orElse(String value, String fallback) {
        return StringUtil.isEmpty(value) ? fallback : value;
    }

    private static String at(@Nullable String[] values, int index, String fallback) {
        // A null array, an index past its end or an empty entry all give the fallback.
        return values == null || index >= values.length ? fallback : orElse(values[index], fallback);
    }

    /**
     * Logs the user out and opens the login screen in a new task.
     */
    public static void logout() {
        MxLog.info("logout");
        IMInterface.logout();
        MHCore.getInstance().getLoginService().logout(null);
        SharePreferenceUtil.clearLogin();
        Intent intent = new Intent(instance, LoginActivity.class);
        // NEW_TASK is required to start an activity from the application context; CLEAR_TASK drops
        // the old screens, so back cannot return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        instance.startActivity(intent);
    }

    /**
     * True while a call or a conference is going on.
     */
    public static boolean isBusy() {
        if (MHCore.getInstance().getConferenceService().isInConf()) {
            return true;
        }
        // isInstanciated is checked first, so a Linphone manager that was never made counts as
        // having no call.
        return LinphoneManager.isInstanciated() && LinphoneManager.getLc() != null
                && LinphoneManager.getLc().getCallsNb() > 0;
    }

    public static boolean isNetworkAvailable() {
        return MHNetworkUtil.isNetworkAvailable(instance);
    }

    /**
     * True when the server could not be reached (2) or the push heartbeat failed (3).
     */
    public static boolean isServerDisconnect() {
        // No local network (1) is not a server disconnect; only 2 and 3 are.
        return instance.netStatus == 2 || instance.netStatus == 3;
    }

    /**
     * True when none of the app's activities is started.
     */
    public static boolean isRunInBackground() {
        // Compared with <= rather than ==, so a count that dropped below zero still reads as
        // background.
        return instance.startedActivities <= 0;
    }

    /**
     * The activity last resumed, until it is destroyed.
     */
    public Activity getTopActivity() {
        return topActivity;
    }

    public void setNetStatus(int status) {
        netStatus = status;
    }

    public int getNetStatus() {
        return netStatus;
    }

    /**
     * Screens finish on this broadcast once the login service reports a logout
     * (AppCompatBaseActivity). A logout that keeps its user's name came from the server (it
     * refused the token's refresh), not from logout(): away from the login screen, the user is
     * logged out to it as logout() does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MHILoginService.MessageEventLoginStatus event) {
        // Sent on every login status change, both login and logout.
        sendBroadcast(new Intent("cn.com.homedoorbroadcast.logStatusChanged"));
        if (MHCore.getInstance().getLoginService().isLoggedOut()
                && !StringUtil.isEmpty(MHSDKPreference.getInstance().loginUser.get())
                && !(topActivity instanceof LoginActivity)) {
            logout();
        }
    }

    /**
     * The server refused the token (401): it is refreshed with the login's refresh ticket; a
     * refused refresh ends the session (above). Only a login still expired when this runs is
     * refreshed: a logout, or a later login, since then has nothing to refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MHILoginService.MessageEventOnTokenExpired event) {
        MHILoginService login = MHCore.getInstance().getLoginService();
        // A second 401 that arrives while a refresh is running does not start another refresh.
        if (login.getLoginStatus() == MHILoginService.LoginStatus.LOGGED_EXPIRED && !login.isRefreshingToken()) {
            login.refreshToken(null);
        }
    }

    /**
     * After each login the IM account signs in and the device-management config is fetched. A TV,
     * a box that conferences call, registers its SIP account once the engine is ready; a phone
     * registers on demand (below).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MHILoginService.MessageEventLoginSucced event) {
        IMInterface.login();
        DeviceManager.getInstance().fetchDmConfig();
        if (MHConstants.isTv()) {
            // The callback calls the handler directly, not through the bus, once the engine is
            // ready.
            LinphoneUtils.startServiceAndWaitUntilReady(() -> onEvent(new EventConfRefreshSip()));
        }
    }

    /**
     * A conference call or invite waits for SIP, or a TV signed in: the account (the user's id,
     * with the login token) registers on the SIP server the login named, picked by SelectFsUtil.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventConfRefreshSip event) {
        List<FsServer> servers = new ArrayList<>();
        // Each login's FS list is copied into FsServer entries for SelectFsUtil's weighted pick.
        for (FsServerInfo info : MHCore.getInstance().getLoginService().getFsServerInfoList()) {
            FsServer server = new FsServer();
            server.host = info.host;
            server.sipPort = info.sipPort;
            server.tlsPort = info.tlsPort;
            server.weight = info.weight;
            server.available = info.available;
            server.preferred = info.preferred;
            servers.add(server);
        }
        // The shared account is set before applyFsServer, which applies the picked server with it.
        FsServer.sipUserName = String.valueOf(MHCore.getInstance().getContactService().getSelfContactId());
        FsServer.sipPassword = MHSDKPreference.getInstance().loginToken.get();
        SelectFsUtil.applyFsServer(SelectFsUtil.pickWeightedServer(servers));
    }

    /**
     * A join or call-me answered with the conference's live stream: the player plays it
     * (PlayerActivity plays the stream address; LiveActivity loads a web page).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventConfLiveMessage event) {
        Intent intent = new Intent(this, PlayerActivity.class);
        // NEW_TASK is required because the player is started from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("liveUrl", event.liveUri);
        intent.putExtra("confId", event.confId);
        intent.putExtra("sessionId", event.sessionId);
        startActivity(intent);
    }

    /** A conference calling this device rings on CallIncommingActivity, which answers or declines it. */
    private static final IMHConferenceService.Watcher incomingCallWatcher = new IMHConferenceService.SimpleWatcher() {
        @Override
        public void onNewIncomingConference(IMHConference conference) {
            Intent intent = new Intent(instance, CallIncommingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("confId", conference.getId());
            instance.startActivity(intent);
        }
    };

    private final ActivityLifecycleCallbacks activityCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            topActivity = activity;
            MHAppRuntimeInfo.setCurrentActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Cleared only when the top activity itself is destroyed; destroying another activity
            // leaves the top one in place.
            if (topActivity == activity) {
                topActivity = null;
            }
        }
    };
}
