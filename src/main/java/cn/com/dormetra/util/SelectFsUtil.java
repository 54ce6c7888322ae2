/*
 * Picks an FS server from a list, applies it as the SIP account, and merges configured host
 * strings into the list. pickWeightedServer removes unavailable entries from the caller's list in
 * place. It returns a preferred entry at once; otherwise it draws a random number across the
 * summed weights. mergeFsServers sets preferred on the matching or newly added host, so a later
 * pick returns that entry. applyFsServer builds host:port from the chosen entry and the stored
 * port preferences, updates the SIP account and records the entry in the static FsServer.current.
 */
package cn.com.dormetra.util;

import cn.com.dormetra.entity.FsServer;

import com.telvilix.mhsdk.util.MxLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.linphone.Config;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneUtils;
import org.linphone.core.LinphoneCore;

public class SelectFsUtil {

    // 选取FS服务器(根据权重选)
    public static FsServer pickWeightedServer(List<FsServer> fsList) {
        // A null list gives null, and nothing is removed.
        if (fsList == null) return null;

        int totalWeight = 0;

        // An explicit iterator is needed because removing inside a for-each would throw, so the
        // passed list must support removal and is changed for the caller.
        for (Iterator<FsServer> iterator = fsList.iterator();
             iterator.hasNext(); ) {
            FsServer fsServer = iterator.next();
            //剔除不可用的FS
            if (!fsServer.available) {
                iterator.remove();
                continue;
            }
            //如果当前FS为最优FS,则优先选择本Fs
            if (fsServer.preferred) {
                // Returning here stops the scan, so entries after a preferred one are neither
                // checked for availability nor given a weightStart.
                return fsServer;
            }
            //为本地FS添加权值区间
            fsServer.weightStart = totalWeight;
            totalWeight += fsServer.weight;
        }
        if (fsList.size() == 0) {
            return null;
        }

        // nextInt requires a positive bound. When every remaining weight adds up to zero or less,
        // the first available server is taken instead.
        if (totalWeight <= 0) {
            return fsList.get(0);
        }
        // randomNum lies in [0, totalWeight). With the ranges above, a draw of 5 falls in [3,8)
        // and picks the third server.
        int randomNum = new Random().nextInt(totalWeight);

        FsServer selectFs = null;
        // The scan runs in the same list order used to assign the ranges, so the ranges line up
        // with the draw.
        for (FsServer fsServer : fsList) {
            int begin = fsServer.weightStart;
            int end = begin + fsServer.weight;
            if (randomNum >= begin && randomNum < end) {
                selectFs = fsServer;
                break;
            }
        }

        return selectFs;
    }


    /**
     * 根据FS服务器信息，应用FS
     *
     * @return 是否应用成功
     */
    public static boolean applyFsServer(FsServer fsServer) {
        LinphoneCore lc =
                LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null && lc.getDefaultProxyConfig() != null) {
            lc.getDefaultProxyConfig().getState();
            lc.getDefaultProxyConfig().isRegistered();
        }

        if (fsServer == null) {
            MxLog.info("FS为空，跳出");
            return false;
        }


        // A port of zero or less falls back to 6650 for plain SIP and 6653 for TLS.
        int theSipPort = fsServer.sipPort > 0 ? fsServer.sipPort : 6650;
        int theSipTLSPort = fsServer.tlsPort > 0 ? fsServer.tlsPort : 6653;

        int thePort = 0;
        // Config.isEncrytSip decides which port preference is read, and the server's port (or its
        // default) is handed to that preference's get call.
        if (Config.isEncrytSip()) {
            thePort = MHAppPreference
                    .getInstance().sipTlsPort.get(theSipTLSPort);
        } else {
            thePort = MHAppPreference.
                    getInstance().sipPort.get(theSipPort);
        }

        // For example, host "hostA" with port 6650 gives "hostA:6650".
        String theSipHost = fsServer.host + ":" + thePort;
        MxLog.info("theSipHost1 ", theSipHost);

        // The user name and password are static on FsServer and shared by every server, so
        // switching servers only changes the host part.
        LinphoneUtils.updateSipAccount(FsServer.sipUserName,
                theSipHost, FsServer.sipPassword);
        // 标记当前FS
        FsServer.current = fsServer;
        return true;
    }


    /**
     * 合并sip list，去重，并标记优先使用的FS
     */
    public static List mergeFsServers(List<FsServer> sipList, String theSipHost, String theOffSipHost) {
        // normalizeHost trims the string and turns the literal text "null" into null. isValidHost
        // then also rejects the empty string that trimming can leave.
        theSipHost = normalizeHost(theSipHost);
        theOffSipHost = normalizeHost(theOffSipHost);
        // 过一道清洗
        boolean isSipHostValid = isValidHost(theSipHost);
        boolean isOffSipHostValid = isValidHost(theOffSipHost);
        FsServer server = null, server2 = null;
        // With no list and a valid main or backup host, a new one-entry list is returned. If
        // neither host is valid, the empty list passes through the loop and the checks below and
        // is returned empty.
        if (sipList == null) {
            sipList = new ArrayList<>();
            if (isSipHostValid) {
                // 重写为新FS列表
                server = new FsServer();
                server.host = theSipHost;
                server.preferred = true;
                sipList.add(server);
                return sipList;
            } else if (isOffSipHostValid) {
                // 如果主用FS为空而备用FS不为空，重写为新列表
                server = new FsServer();
                server.host = theOffSipHost;
                server.preferred = true;
                sipList.add(server);
                return sipList;
            }
        }
        // 寻找原有列表中的Host
        for (Iterator iterator = sipList.iterator(); iterator.hasNext(); ) {
            FsServer fsServer = (FsServer) iterator.next();
            fsServer.preferred = false;
            // 寻找原有FS表中的主备用FS
            if (theSipHost != null) {
                if (theSipHost.equals(fsServer.host)) {
                    server = fsServer;
                    server.preferred = true;
                    break;
                }
            } else if (theOffSipHost != null) {
                if (theOffSipHost.equals(fsServer.host)) {
                    server2 = fsServer;
                    server2.preferred = true;
                    break;
                }
            }

        }

        // 如果SipHost不在原列表中，则添加
        if (isSipHostValid && server == null) {
            server = new FsServer();
            server.host = theSipHost;
            server.preferred = true;
            sipList.add(server);
            return sipList;
        } else if (isOffSipHostValid) {
            //如果offHost在原列表中，则提升为主用FS
            if (server2 != null) {
                return sipList;
            }
            // 如果Host不在原列表中，则添加
            if (server == null) {
                server = new FsServer();
                server.host = theOffSipHost;
                server.preferred = true;
                sipList.add(server);
                return sipList;
            }
        }
        return sipList;
    }


    private static String normalizeHost(String host) {
        if (host != null) {
            host = host.trim();
            if (host.equals("null")) {
                host = null;
            }
        }
        return host;
    }

    private static boolean isValidHost(String host) {
        if (host == null) {
            return false;
        }
        if (host.equals("null")) {
            return false;
        }
        if (host.length() <= 0) {
            return false;
        }
        // After normalizeHost trims the value, a leading space cannot occur. The check matters
        // only for untrimmed input.
        if (host.startsWith(" ")) {
            return false;
        }
        return true;
    }
}
