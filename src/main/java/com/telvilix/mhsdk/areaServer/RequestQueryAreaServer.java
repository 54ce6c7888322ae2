/*
 * JSON POST request to the same query endpoint, asking for APP entries one level below a dn,
 * optionally filtered by a condition whose type is the IM app id. The reply maps the APP key to
 * AppInfo entries. Each entry carries a nested ServerInfo with login server lists, ports, protocol
 * flags, resource-package data and tab titles. Transport settings match the organization query: no
 * HTTPS, no authorization, a fixed URL and validation that always passes.
 */
package com.telvilix.mhsdk.areaServer;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.CommonResponse;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

public class RequestQueryAreaServer extends RequestByJson {
    @SerializedName("scope")
    private String scope = "ONELEVEL";
    @SerializedName("types")
    private String[] types = {"APP"};

    @SerializedName("condition")
    private Condition condition;

    @SerializedName("dn")
    private String dn;

    public RequestQueryAreaServer(String dn, String imAppId, CallbackX<SuccessRsp, ?> callback)
    {
        super(callback);
        this.dn = dn;
        // A null imAppId leaves condition null, so Gson drops the key and the query is unfiltered;
        // otherwise the body carries condition {"type": imAppId}.
        condition = imAppId == null ? null : new Condition(imAppId);
    }

    public static class SuccessRsp extends CommonResponse<RspData> {
    }

    public static class RspData {

        @SerializedName("APP")
        public
        List<AppInfo> apps;

    }

    /**
     * Describes one app entry from the reply; v2id and province are still parsed but marked
     * deprecated.
     */
    public static class AppInfo {
        @SerializedName("copyRight")
        private String copyRight;
        @SerializedName("appName")
        private String appName;
        @SerializedName("dn")
        private String dn;
        @SerializedName("id")
        @Deprecated
        private String v2id;
        @SerializedName("province")
        @Deprecated
        private String province;
        @SerializedName("imAppID")
        private String imAppID;
        @SerializedName("appKey")
        private String appKey;
        @SerializedName("serverInfo")
        private ServerInfo serverInfo;


        /**
         * Falls back to the deprecated province when dn is empty by StringUtil.isEmpty, e.g. dn ""
         * and province "P" give "P".
         */
        public String getDn() {
            if (!StringUtil.isEmpty(dn)) {
                return dn;
            }
            return getProvince();
        }
        @Deprecated
        public String getV2id() {
            return v2id;
        }
        @Deprecated
        public String getProvince() {
            return province;
        }
        public String getAppName() {
            return appName;
        }

        public String getAppKey() {
            return appKey;
        }

        public ServerInfo getServerInfo() {
            return serverInfo;
        }

        public String getImAppId() {
            return imAppID;
        }

        public String getCopyRight() {
            // copyRight 可能为空
            if (StringUtil.isEmpty(copyRight)) {
                return serverInfo.copyRight;
            }
            else {
                return copyRight;
            }
        }

        @Override
        public String toString() {
            return GsonUtil.toJson2(this);
        }
    }

    /**
     * The filter object sent with the query; its only field is type.
     */
    public static class Condition {
        @SerializedName("type")
        private String type;
        public Condition(String type)
        {
            this.type = type;
        }
    }

    /**
     * Several JSON keys differ from the field names: "tls" fills isOpenSIPTLS, "serverUrl" fills
     * loginServer and "login_business" fills loginPgm. Port numbers stay strings as received.
     */
    public static class ServerInfo {
        @SerializedName("copyRight")
        private String copyRight;
        @SerializedName("tls")
        private boolean isOpenSIPTLS;
        @SerializedName("product_channel")
        private String productChannel;
        @SerializedName("https")
        private boolean isOpenHTTPS;
        @SerializedName("websocket_port")
        private String websocketPort;
        @SerializedName("https_port")
        private String httpsPort;
        @SerializedName("webUrl")
        private String webUrl;
        @SerializedName("http_port")
        private String httpPort;
        @SerializedName("serverUrl")
        private String[] loginServer;
        @SerializedName("login_business")
        private String[] loginPgm;
        @SerializedName("login_security")
        private String[] loginSecurity;
        @SerializedName("login_securityAP")
        private String[] loginSecurityAP;
        @SerializedName("login_cas")
        private String[] loginCas;
        /**
         * These public fields have no getters and are read directly.
         */
        @SerializedName("QR_APP_URL")
        public String QR_APP_URL;
        @SerializedName("wx_value")
        public String wx_value;
        @SerializedName("wx_id")
        public String wx_id;
        /** 资源包md5,根据这个md5判断是否下载资源包 */
        @SerializedName("res_package_md5")
        public String resPackageMd5;
        /** 新资源包下载路径 */
        @SerializedName("res_package")
        public String resPackageUrl;
        @SerializedName("fragment_justice_name")
        public String tabTitleH5;
        @SerializedName("navigation_calllog")
        public String tabTitleCalllog;


        public String getWebUrl() {
            return webUrl;
        }

        public String[] getLoginServer() {
            return loginServer;
        }

        public String[] getLoginSecurity() {
            return loginSecurity;
        }

        public String[] getLoginCas() {
            return loginCas;
        }

        public String[] getLoginPgm() {
            return loginPgm;
        }

        public String getHttpPort() {
            return httpPort;
        }

        public String getHttpsPort() {
            return httpsPort;
        }

        public String getWebsocketPort() {
            return websocketPort;
        }

        public boolean isOpenHttps() {
            return isOpenHTTPS;
        }

        public boolean isOpenSipTls() {
            return isOpenSIPTLS;
        }

        public String getProductChannel() {
            return productChannel;
        }

        /**
         * Declared after the getters but still mapped by Gson, because field position does not
         * matter for serialization.
         */
        @SerializedName("slogan")
        public String slogan;

        @Override
        public String toString() {
            return GsonUtil.toJson2(this);
        }
    }

    /**
     * Same transport settings as the organization query, so both requests reach one fixed URL
     * without HTTPS or authorization.
     */
    @Override
    public Boolean requireHttps() {
        return false;
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.POST;
    }

    @Override
    public String getFullUrl() {
        return "server.example/industry2/query";
    }

    @Override
    public String getName() {
        return ".industry2.query";
    }

    @Override
    public String getUrlPath() {
        return null;
    }

    @Override
    public boolean requireAuthorization() {
        return false;
    }

    @Override
    protected boolean validate() {
        return true;
    }
}
