package cn.com.dormetra;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.upgrade.aidl.IDsjUpgradeAidl;

public class LauncherUpgradeService extends Service {

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while the service is alive.
     */
    private static LauncherUpgradeService instance;

    /**
     * The binder returned to AIDL clients. Its methods run on binder threads, not the main thread.
     */
    IDsjUpgradeAidl.Stub binder = new IDsjUpgradeAidl.Stub() {
        @Override
        public String getLoginUser() throws RemoteException {
            // Returns the stored login user, which may be null or empty when no one is logged in.
            return MHSDKPreference.getInstance().loginUser.get();
        }

        @Override
        public String getReservedInfo() throws RemoteException {
            // Both reserved calls always return null.
            return null;
        }

        @Override
        public String getReservedData() throws RemoteException {
            return null;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        MxLog.verbose();
        MxLog.verbose("" + binder);
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MxLog.verbose();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        MxLog.verbose();
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        MxLog.verbose();
        instance = null;
        super.onDestroy();
    }
}
