package cn.com.dormetra;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import cn.com.dormetra.phonecall.R;

/**
 * Starts itself in the foreground so the process keeps a visible notification. Binding is not
 * supported; only started use is meant.
 */
public class ForegroundLocationService extends Service {
    private static final String logTag = ForegroundLocationService.class.getSimpleName();


    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(logTag, "ForegroundLiveService");

        // Below API 18 a bare Notification is passed to startForeground and no InnerService is
        // started.
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(17, new Notification());
            return;
        }

        Notification.Builder mBuilder = new Notification.Builder(this);
        mBuilder.setSmallIcon(R.drawable.logo);
        mBuilder.setContentText(getString(com.telvilix.mhapp.R.string.app_name) + "正在运行");
        mBuilder.setShowWhen(false);
        if (Build.VERSION.SDK_INT >= 26) {
            mBuilder.setChannelId("17");
        }
        // Uses id 17, the same id InnerService posts and then cancels, so both services share one
        // notification slot.
        startForeground(17, mBuilder.build());

        // Must come after startForeground here, so InnerService can take over id 17 and then
        // remove it.
        startService(new Intent(this, InnerService.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Starts the service again whenever it is destroyed.
        startService(new Intent(this, ForegroundLocationService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after the process is killed, with a
        // null intent.
        return START_STICKY;
    }

    /**
     * Posts notification 17 in the foreground, then after 100 ms stops the foreground state,
     * cancels id 17 and stops itself.
     */
    public static class InnerService extends Service {

        @Override
        public void onCreate() {
            super.onCreate();
            Log.d(logTag, "InnerService");

            Notification.Builder mBuilder = new Notification.Builder(this);
            mBuilder.setSmallIcon(R.drawable.logo);
            mBuilder.setContentText(getString(com.telvilix.mhapp.R.string.app_name) + "正在运行");
            mBuilder.setShowWhen(false);
            if (Build.VERSION.SDK_INT >= 26) {
                mBuilder.setChannelId("17");
            }
            startForeground(17, mBuilder.build());



            // The Handler is bound to the main looper because onCreate runs there; the 100 ms
            // delay lets the foreground state take hold before it is undone.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopForeground(true);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(17);
                    stopSelf();
                }
            }, 100);
        }


        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

    }

}
