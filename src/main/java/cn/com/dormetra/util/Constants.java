/*
 * Shared keys, paths and build flags kept as statics. Whether the intent-extra keys are bare names
 * or package-prefixed is decided once, at class load, by MHConstants.isInternal(). The file paths
 * are also computed at class load from the application's files directory and external storage, so
 * the application must be reachable through MHAppRuntimeInfo before this class is first used.
 */
package cn.com.dormetra.util;

import android.os.Environment;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;

public class Constants {

    interface NetType {
    }

    interface NetOperator {
    }

    public static final String selectedContactIdsKey = MHConstants.isInternal() ? "selected_contact_ids" : "cn.com.dormetra.selected_contact_ids";

    public static final String selectedContactIdsFixedKey = MHConstants.isInternal() ? "selected_contact_ids_fixed" : "cn.com.dormetra.selected_contact_ids_fixed";

    public static final String groupIdKey = MHConstants.isInternal() ? "groupid" : "cn.com.dormetra.groupid";

    /**
     * The group whose members are being added, and the parties of a two-party conference, as a
     * conference passes them to the picking screens.
     */
    public static final String EXTRA_GROUP_ID = groupIdKey;

    public static final String EXTRA_CONTACT_IDS = "contact_ids";


    public static final String filesDirPath = MHAppRuntimeInfo.getApplication().getFilesDir().getPath();

    public static final String testVersionFilePath = filesDirPath + "/com.telvilix.mhsdk.test.version";

    public static final String externalStoragePath = Environment.getExternalStorageDirectory().getPath();

    public static final String updateZipPath = externalStoragePath + "/update.zip";

    public static final String downloadDirPath = externalStoragePath + "/Download";

    public static final String mxDirPath = externalStoragePath + "/.mx";

    public static final String channelsDirPath = mxDirPath + "/channels";

    /**
     * Unlike the fields above, these three are mutable and keep whatever was last assigned.
     */
    public static String serverUrl = "http://app.example";

    public static boolean isInternalBuild = false;
    public static boolean isTestBuild = false;
}
