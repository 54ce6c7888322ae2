/*
 * Registers DM handlers with the shared DmDispatcher, then fetches the DM configuration from the
 * server and passes each returned key to the handlers registered for it. registerHandlers must run
 * before fetchDmConfig, which otherwise throws. A successful response is dispatched, resets the
 * retry delay, posts a UIResourcePrepared event and writes the configured network-test items to a
 * JSON file on a background thread. A failed request schedules another fetch after a growing
 * delay, and the first 403, 404 or 500 also switches requests from requestDmConfig to
 * requestDmConfigV2.
 */
package com.telvilix.dm;

import cn.com.dormetra.util.MHAppPreference;

import com.google.gson.JsonObject;
import com.telvilix.dm.bean.NetworkTestInfo;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.boss.BossRequestUtil;
import com.telvilix.mhsdk.config.MHDmPreference;
import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.util.FileUtil;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeviceManager {

    /**
     * The holder class creates the instance when getInstance first loads it, and JVM class loading
     * makes that thread-safe.
     */
    private static class SingletonInstance {
        private static final DeviceManager instance = new DeviceManager();
    }

    public static DeviceManager getInstance() {
        return SingletonInstance.instance;
    }

    /**
     * Empty marker event posted on the core event bus after each successful DM fetch; it carries
     * no data.
     */
    public static class UIResourcePrepared {

    }

    /**
     * Stays true until a request fails with 403, 404 or 500. While it is true requestDmConfig is
     * used, and after that requestDmConfigV2. No shown code sets it back to true.
     */
    private boolean useFallbackRequest = true;
    /**
     * Set by registerHandlers and checked by fetchDmConfig; it is volatile so that a fetch on
     * another thread sees the registration.
     */
    private volatile boolean initialized;

    /**
     * Null entries are skipped, and initialized becomes true even if the list is empty or all its
     * entries are null. DmDispatcher also drops handlers whose key is null.
     */
    public void registerHandlers(List<DMHandler> handlers) {
        DmDispatcher dispatcher = DmDispatcher.getInstance();
        for (DMHandler h : handlers) {
            if (h == null) {
                continue;
            }
            dispatcher.addHandler(h);
        }
        initialized = true;
    }

    private static void handleDm(JsonObject res) {
        MxLog.info("handle dm");
        if (res == null) return;

        MHDmPreference.getInstance().clear();

        DmDispatcher.getInstance().dispatch(res);
    }

    public void fetchDmConfig() {
        if (!initialized) {
            throw new RuntimeException(" device manage not intial yet,it will not handle the dm instructions");
        }
        HttpCallback1<JsonObject> callback = new HttpCallback1<JsonObject>() {
            @Override
            protected void onFailure(int errorCode) {
                // Each failure schedules a new fetch on the service thread after nextRetryDelay,
                // for example 10 s, 20 s and 30 s for three failures in a row. The catch keeps an
                // exception from that fetch from escaping the Runnable.
                ThreadUtil.postServiceDelayed(nextRetryDelay(), new Runnable() {
                    @Override
                    public void run() {
                        try {
                            fetchDmConfig();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                super.onFailure(errorCode);
                // On the first 403, 404 or 500, the flag is cleared and a V2 request is sent at
                // once, in addition to the delayed retry scheduled above. Later failures get only
                // the delayed retry.
                if ((errorCode == 404 || errorCode == 403 || errorCode == 500) && useFallbackRequest) {
                    useFallbackRequest = false;
                    fetchDmConfig();
                }

            }

            @Override
            protected void onSuccess(JsonObject response) {
                // A null response reaches only the superclass call: nothing is dispatched and the
                // retry delay keeps growing.
                if (response != null) {
                    handleDm(response);
                    resetRetryDelay();
                    MHCore.getInstance().getEventBus().post(new UIResourcePrepared());
                    reportNetworkTestInfos();
                }
                super.onSuccess(response);
            }
        };
        if (!useFallbackRequest) {
            BossRequestUtil.requestDmConfigV2(callback);
        } else {
            BossRequestUtil.requestDmConfig(callback);
        }
    }

    private int retryDelayMillis = 0;

    private void resetRetryDelay() {
        retryDelayMillis = 0;
    }

    private int nextRetryDelay() {
        retryDelayMillis += 10 * 1000;
        // The delay is capped at 600000 ms, reached on the 60th consecutive failure; every failure
        // after that also waits 10 minutes.
        if (retryDelayMillis > 10 * 60 * 1000) {
            retryDelayMillis = 10 * 60 * 1000;
        }
        return retryDelayMillis;
    }

    private void reportNetworkTestInfos() {
        ThreadUtil.postNewThreadTagged(new Runnable() {
            @Override
            public void run() {
                int mNetworkTestCount = 0;
                // Test numbers are assigned from 0 upward, counting only the groups whose URL is
                // set. The business server adds 2 items, the upgrade server 1, the SIP server 2
                // and the media server 6, for at most 11. With only the upgrade and SIP URLs set,
                // the items are numbered 0, 1 and 2.
                List<NetworkTestInfo> mNetworkTestInfos = new ArrayList<>();

                if (!StringUtil.isEmpty(MHAppPreference.getInstance().netTestBusinessServerUrl.get())) {
                    mNetworkTestInfos.add(new NetworkTestInfo(mNetworkTestCount++, "websockect/http", MHAppPreference.getInstance().netTestBusinessServerUrl.get(), MHAppPreference.getInstance().netTestWebsocketHttpPort.get(), "Tcp", -1, false, "/"));
                    mNetworkTestInfos.add(new NetworkTestInfo(mNetworkTestCount++, "登录", MHAppPreference.getInstance().netTestBusinessServerUrl.get(), MHAppPreference.getInstance().netTestBusinessServerPort.get(), "Tcp", -1, false, "/"));
                }
                if (!StringUtil.isEmpty(MHAppPreference.getInstance().netTestUpgradeUrl.get())) {
                    mNetworkTestInfos.add(new NetworkTestInfo(mNetworkTestCount++, "升级", MHAppPreference.getInstance().netTestUpgradeUrl.get(), MHAppPreference.getInstance().netTestUpgradePort.get(), "Tcp", -1, false, "/"));
                }
                if (!StringUtil.isEmpty(MHAppPreference.getInstance().netTestSipUrl.get())) {
                    mNetworkTestInfos.add(new NetworkTestInfo(mNetworkTestCount++, "sip端口", MHAppPreference.getInstance().netTestSipUrl.get(), MHAppPreference.getInstance().netTestSipPort.get(), "Tcp", -1, false, "/"));
                    mNetworkTestInfos.add(new NetworkTestInfo(mNetworkTestCount++, "sip tls端口", MHAppPreference.getInstance().netTestSipUrl.get(), MHAppPreference.getInstance().netTestSipTlsPort.get(), "Tcp", -1, false, "/"));
                }
                if (!StringUtil.isEmpty(MHAppPreference.getInstance().netTestMediaServerUrl.get())) {
                    // Media items cover 4, 6 and 8 M bandwidth, first with the upload flag true
                    // and then with it false. The other groups pass -1 bandwidth and false.
                    mNetworkTestInfos.add(new NetworkTestInfo(mNetworkTestCount++, "4M带宽udp上行测试", MHAppPreference.getInstance().netTestMediaServerUrl.get(), MHAppPreference.getInstance().netTestMediaServerPort.get(), "udp上行", 4, true, "/"));
                    mNetworkTestInfos.add(new NetworkTestInfo(mNetworkTestCount++, "6M带宽udp上行测试", MHAppPreference.getInstance().netTestMediaServerUrl.get(), MHAppPreference.getInstance().netTestMediaServerPort.get(), "udp上行", 6, true, "/"));
                    mNetworkTestInfos.add(new NetworkTestInfo(mNetworkTestCount++, "8M带宽udp上行测试", MHAppPreference.getInstance().netTestMediaServerUrl.get(), MHAppPreference.getInstance().netTestMediaServerPort.get(), "udp上行", 8, true, "/"));
                    mNetworkTestInfos.add(new NetworkTestInfo(mNetworkTestCount++, "4M带宽udp下行测试", MHAppPreference.getInstance().netTestMediaServerUrl.get(), MHAppPreference.getInstance().netTestMediaServerPort.get(), "udp下行", 4, false, "/"));
                    mNetworkTestInfos.add(new NetworkTestInfo(mNetworkTestCount++, "6M带宽udp下行测试", MHAppPreference.getInstance().netTestMediaServerUrl.get(), MHAppPreference.getInstance().netTestMediaServerPort.get(), "udp下行", 6, false, "/"));
                    mNetworkTestInfos.add(new NetworkTestInfo(mNetworkTestCount++, "8M带宽udp下行测试", MHAppPreference.getInstance().netTestMediaServerUrl.get(), MHAppPreference.getInstance().netTestMediaServerPort.get(), "udp下行", 8, false, "/"));
                }
                // With no endpoint configured, any file written by an earlier run is deleted
                // rather than left in place.
                if (mNetworkTestInfos.size() <= 0) {
                    MxLog.info("mNetworkTestInfos.size() <= 0");
                    FileUtil.deleteFile(new File(FileUtil.networkTestPath));
                    return;
                }

                String mNetworkTestInfoJson = GsonUtil.getGson().toJson(mNetworkTestInfos);
                MxLog.info("mNetworkTestInfoJson", mNetworkTestInfoJson);
                if (StringUtil.isEmpty(mNetworkTestInfoJson)) {
                    MxLog.info("mNetworkTestInfoJson isEmpty");
                    FileUtil.deleteFile(new File(FileUtil.networkTestPath));
                } else {
                    FileUtil.createFileIfAbsent(FileUtil.networkTestPath);
                    FileUtil.writeFile(FileUtil.networkTestPath, mNetworkTestInfoJson, false);
                }
            }
        });
    }
}
