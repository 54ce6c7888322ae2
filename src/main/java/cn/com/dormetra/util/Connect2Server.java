/*
 * Asks the upgrade server about a newer build. fetchUpdateInfo builds a query from the installed
 * version name, an APK name chosen by the internal-upgrade preference, the stored login user if
 * any, and the OS API level. It sends an HTTP GET to the current host's /upgrade/cu/update path
 * and maps the JSON reply onto UpdateInfoFromServer. It returns null when the reply is empty and
 * when anything in the chain throws.
 */
package cn.com.dormetra.util;

import android.content.Context;
import android.os.Build;

import cn.com.dormetra.entity.UpdateInfoFromServer;
import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;

public class Connect2Server {

    private Context context = null;

    public Connect2Server(Context context) {
        this.context = context;
    }

    public UpdateInfoFromServer fetchUpdateInfo() {
        UpdateInfoFromServer updateInfo = null;
        try {
            String server_url = null;
            // 构造基本参数
            APKUtil adapter = new APKUtil(context);
            String version = adapter.getVersionName();

            String apkName;
            if (MHAppPreference.getInstance().internalUpgrade.get()) {
                apkName = context.getString(R.string.update_apkname_internal);
            } else {
                apkName = context.getString(R.string.update_apkname);
            }

            String sn = (String) MHSDKPreference.getInstance().loginUser.get();
            String OSVersion = String.valueOf(Build.VERSION.SDK_INT);

            // 构造请求参数
            MxLog.debug(apkName,":"+version);
            String param = null;
            // The sn parameter appears only when a login user is stored; all other parameters are
            // fixed strings or values that are always present.
            if (StringUtil.isEmpty(sn)) {
                param = "from=mobile&customer=mx&other=test&apkName="
                        + apkName + "&version=" + version + "&osVersion="
                        + OSVersion;
            } else {
                param = "from=mobile&customer=mx&other=test&sn=" + sn + "&apkName="
                        + apkName + "&version=" + version + "&osVersion="
                        + OSVersion;

            }

            // 组装请求地址
            server_url = MHServerHosts.getCurrentLabel() + "/upgrade/cu/update";
            if (param.length() > 0) {
                server_url = server_url + "?" + param;
            }
            MxLog.debug(server_url);
            String data = ServerAdapter.httpGet(server_url);
            MxLog.debug(data);

            // A null or empty body leaves updateInfo null; an exception while parsing is caught
            // below and also gives null.
            if (data != null && data.length()>0) {
                updateInfo = GsonUtil.fromJson3(data, UpdateInfoFromServer.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MxLog.debug("exception "+e.getMessage());
            return null;
        }

        return updateInfo;
    }
}
