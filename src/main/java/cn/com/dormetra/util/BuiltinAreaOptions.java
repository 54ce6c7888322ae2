/*
 * Gson model for built-in entry options, mapping the JSON array "appinfos" into appInfos.
 */
package cn.com.dormetra.util;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.areaServer.RequestQueryAreaServer;

import java.util.List;

/**
 * 内置入口选项
 */

class BuiltinAreaOptions {
    @SerializedName("appinfos")
    public List<RequestQueryAreaServer.AppInfo> appInfos;
}
