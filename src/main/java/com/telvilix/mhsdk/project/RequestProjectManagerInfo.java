/*
 * Describes a JSON request that asks a project-manager endpoint for the project data bound to an
 * sn value, and the Gson types its reply is read into. The reply nests as SuccessRsp, whose data
 * list holds ProjectInfo entries, each wrapping one ProjectProfile of host names, ports and flags.
 * getFullUrl joins a static host override, or a default host when none is set, with the same path
 * that getUrlPath returns. validate stops the request when sn is empty, and requireAuthorization
 * reports that no authorization is needed.
 */
package com.telvilix.mhsdk.project;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class RequestProjectManagerInfo extends RequestByJson {
    /**
     * Sent under the Gson key sn; validate() rejects the request when it is empty.
     */
    @SerializedName("sn")
    private final String sn;
    /**
     * Static, so one value serves every instance; null or empty makes getFullUrl use the default
     * host.
     */
    @Nullable
    private static String hostOverride;

    /**
     * Filled by Gson from the keys named in the annotations; a key missing from the reply leaves
     * the field at 0, false or null.
     */
    public static class ProjectProfile {
        @SerializedName("id")
        String id;
        @SerializedName("projectId")
        String projectId;
        @SerializedName("modify_time")
        long modifyTime;
        @SerializedName("create_time")
        long createTime;
        @SerializedName("CAS_HOST")
        String casHost;
        @SerializedName("DM_HOST")
        String dmHost;
        @SerializedName("PGM_HOST")
        String pgmHost;
        @SerializedName("UPGRADE_HOST")
        String upgradeHost;
        @SerializedName("STB_RESOURCES_URL")
        String resourcesUrl;
        @SerializedName("SECURITY_HOST")
        String securityHost;
        @SerializedName("APP_KEY")
        String appKey;
        @SerializedName("HTTP_PORT")
        int httpPort;
        @SerializedName("HTTPS_PORT")
        int httpsPort;
        @SerializedName("SIP_PORT")
        int sipPort;
        @SerializedName("SIP_TLS_PORT")
        int sipTlsPort;
        @SerializedName("WEBSOCKET_PORT")
        int webSocketPort;
        @SerializedName("HTTPS")
        boolean enableHttps;
        @SerializedName("SIP_TLS")
        boolean enableSipTls;

        /**
         * Prints all 18 fields in an order unlike the declarations; string values are wrapped in
         * single quotes, so a null string prints as 'null'.
         */
        @Override
        public String toString() {
            return "ProjectProfile{" +
                    "httpPort=" + httpPort +
                    ", casHost='" + casHost + '\'' +
                    ", sipPort=" + sipPort +
                    ", upgradeHost='" + upgradeHost + '\'' +
                    ", pgmHost='" + pgmHost + '\'' +
                    ", httpsPort=" + httpsPort +
                    ", id='" + id + '\'' +
                    ", modifyTime=" + modifyTime +
                    ", appKey='" + appKey + '\'' +
                    ", projectId='" + projectId + '\'' +
                    ", createTime=" + createTime +
                    ", webSocketPort=" + webSocketPort +
                    ", sipTlsPort=" + sipTlsPort +
                    ", securityHost='" + securityHost + '\'' +
                    ", dmHost='" + dmHost + '\'' +
                    ", enableHttps=" + enableHttps +
                    ", enableSipTls=" + enableSipTls +
                    ", resourcesUrl='" + resourcesUrl + '\'' +
                    '}';
        }
    }


    public static class ProjectInfo {
        @SerializedName("project_profile")
        ProjectProfile profileInfo;
    }


    /**
     * ProjectManagerService treats ret 0 as success and hands infos to its caller; any other ret
     * becomes the failure code.
     */
    public static class SuccessRsp {
        @SerializedName("ret")
        public int ret;
        @SerializedName("msg")
        public String msg;
        @SerializedName("data")
        public List<ProjectInfo> infos;

    }

    public RequestProjectManagerInfo(String sn, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.sn = sn;
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(this.sn);
    }

    @Override
    public String getFullUrl() {
        String hostAndPort = hostOverride;
        if (hostAndPort == null || hostAndPort.isEmpty()) {
            hostAndPort = "project-manager.example";
        }
        if (!hostAndPort.startsWith("http")) {
            hostAndPort = "http://" + hostAndPort;
        }
        if (!hostAndPort.endsWith("/")) {
            hostAndPort += "/";
        }
        return hostAndPort + "mhbizpm/display/project/bySN";
    }

    @Override
    public String getName() {
        return "display.project.manager";
    }

    @Override
    public String getUrlPath() {
        return "/mhbizpm/display/project/bySN";
    }

    @Override
    public boolean requireAuthorization() {
        return false;
    }

}
