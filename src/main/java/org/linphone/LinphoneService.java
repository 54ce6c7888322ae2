package org.linphone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the engine running: its creation makes the core through LinphoneManager, its end
 * destroys it.
 */
public class LinphoneService extends Service {

    /** Posted on LinphoneManager.getEventBus() once the service has made the core. */
    public static class Event_serviceCreated {
    }

    /** Posted on LinphoneManager.getEventBus() when a call's media times out. */
    public static class Event_mediaTimeout {
    }

    private static LinphoneService instance;

    public static boolean isReady() {
        return instance != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is set only after the core is made, so isReady() being true means the core
        // exists; the event is posted after that for the same reason.
        LinphoneManager.createAndStart(this);
        instance = this;
        LinphoneManager.getEventBus().post(new Event_serviceCreated());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky: when the system kills the service it restarts it, and onCreate makes the core
        // again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cleared before the core is destroyed, so isReady() turns false before the core goes
        // away.
        instance = null;
        LinphoneManager.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
