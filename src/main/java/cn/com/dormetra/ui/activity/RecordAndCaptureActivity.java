package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.dormetra.RecordAndCaptureService;
import cn.com.dormetra.RecordFileUploadService;

import com.telvilix.mhsdk.util.MxLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Local record and capture. The camera preview and its buttons are RecordAndCaptureService's
 * overlay window; this screen starts the service (handing on a TAKE_PICTURE_ACTION or
 * RECORD_ACTION extra) and the upload of the saved files (RecordFileUploadService), keeps the
 * overlay full screen while it is in front and shrinks it while it is not, so that a recording goes
 * on in the background. Back ends the service (a running recording is saved); the service's own
 * exit (no camera, a full card, the length limit) closes this screen.
 */
public class RecordAndCaptureActivity extends Activity {
    /**
     * Set once the overlay has been taken away, after which the service's window is not touched.
     */
    private boolean overlayGone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the service is started, so the service's exit event, which closes this
        // screen, reaches it even when the service quits at once.
        EventBus.getDefault().register(this);
        Intent service = new Intent(this, RecordAndCaptureService.class);
        // Hands on the TAKE_PICTURE_ACTION or RECORD_ACTION extra. Without extras the service is
        // started with none.
        if (getIntent().getExtras() != null) {
            service.putExtras(getIntent().getExtras());
        }
        startService(service);
        startService(new Intent(this, RecordFileUploadService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        setOverlayFullScreen(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Shrinking the overlay instead of stopping the service lets a recording go on while
        // another screen is in front.
        setOverlayFullScreen(false);
    }

    private void setOverlayFullScreen(boolean fullScreen) {
        // Null until the service has been created; its overlay starts full screen.
        RecordAndCaptureService service = RecordAndCaptureService.getInstance();
        if (service != null && !overlayGone) {
            service.setOverlayFullScreen(fullScreen);
        }
    }

    @Override
    public void onBackPressed() {
        RecordAndCaptureService service = RecordAndCaptureService.getInstance();
        if (service != null && !overlayGone) {
            // Set before shutdown so that the onPause which follows leaves the closing service's
            // window alone.
            overlayGone = true;
            service.shutdown();
        }
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RecordAndCaptureService.ExitRecordAndCaptureInterfaceEvent event) {
        MxLog.info("RecordAndCaptureActivity", "the service has quit");
        // The onPause that finish brings must not touch a window that has already gone.
        overlayGone = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
