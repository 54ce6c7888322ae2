/*
 * Runs a camera overlay as a started Service: onCreate adds a full-screen window over other apps,
 * with a live preview and controls for taking photos or recording MP4 video to external storage.
 * The preview surface drives the camera: surfaceCreated opens it and then acts on the launch
 * intent's TAKE_PICTURE_ACTION or RECORD_ACTION extra, and surfaceDestroyed releases it. Later
 * start commands handle their intent at once, by the same simulated tap on the start/stop button.
 * Mode, recording, backCamera, currentResolution, camera and mediaRecorder are shared by the
 * button logic, the storage timer and the recorder callbacks. Each saved file's location goes into
 * a JSON map preference. On camera failure, recorder error or a recording limit, the service
 * removes its overlay, stops itself and posts ExitRecordAndCaptureInterfaceEvent.
 */
package cn.com.dormetra;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.PopupMenu;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.DSJStatusManager;
import cn.com.dormetra.util.PttImQueueUtil;
import cn.com.dormetra.util.VoicePlayerUtil;
import cn.com.dormetra.util.WidgetUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.LocationUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the single click listener for all five overlay buttons, and onClick dispatches by view
 * id.
 */
public class RecordAndCaptureService extends Service implements View.OnClickListener {

    /**
     * Set at the end of onCreate and cleared in onDestroy, so getInstance returns null whenever no
     * service instance is alive.
     */
    private static RecordAndCaptureService instance;
    /**
     * 4000 MiB: 4000 × 1024 × 1024 = 4,194,304,000 bytes. The L suffix keeps the product in long,
     * since it exceeds Integer.MAX_VALUE.
     */
    private static Long maxFileSize = 4000L * 1024 * 1024;
    /**
     * One hour: 60 × 60 × 1000 = 3,600,000 ms. Reaching this or the size limit ends the session
     * through the info listener.
     */
    private static int maxDurationMs = 60 * 60 * 1000;

    /**
     * Holds the latest start intent. handleLaunchIntent reads its extras and then resets them to
     * false.
     */
    Intent intent;

    /**
     * Paths are relative to the external storage root. createMediaFile uses this folder in Record
     * mode and pictureDir in TakePicture mode.
     */
    private static final String videoDir = "LawInstrument" + File.separator + "RecordVideos";
    private static final String pictureDir = "LawInstrument" + File.separator + "TakePictures";
    /**
     * These are the sizes offered in the resolution popup. selectProfile compares x and y against
     * them to choose a CamcorderProfile quality.
     */
    private static final Point resolution1080p = new Point(1920, 1080);
    private static final Point resolution720p = new Point(1280, 720);
    private static final Point resolution480p = new Point(864, 480);
    /**
     * Used at startup and on every camera switch, so switching always drops back to 864×480.
     */
    private static final Point defaultResolution = resolution480p;

    private WindowManager windowManager;

    private View overlayView;

    private Button startOrStopButton;

    private Chronometer chronometer;

    private Button previewButton;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    private Button resolutionButton;

    private Button switchCameraButton;

    private Button switchModeButton;

    /**
     * Applied only when recording starts, in prepareRecorder. The preview size stays at 720p
     * regardless.
     */
    private Point currentResolution = defaultResolution;

    /**
     * When true, camera id 0 is opened. The front camera gets no resolution button and no fixed
     * picture size.
     */
    private boolean backCamera = true;

    /**
     * Non-null only between a successful openCamera and releaseCamera. The click handler treats
     * null as fatal and ends the service.
     */
    private Camera camera;

    /**
     * Starts in TakePicture. It decides the focus mode, output folder, file prefix and extension,
     * and which controls are shown.
     */
    private Mode mode = Mode.TakePicture;

    private MediaRecorder mediaRecorder;

    /**
     * Posts the delayed re-enable of the start/stop button. onDestroy clears it.
     */
    private Handler handler = new Handler();

    /**
     * True only after MediaRecorder.start succeeded and until stopRecording. While true, the
     * resolution and camera-switch buttons do nothing.
     */
    private boolean recording = false;

    /**
     * Storage checker that runs while recording. It is recreated on each start and cancelled on
     * stop or destroy.
     */
    private Timer timer;

    /**
     * Lets the first onStartCommand skip the intent, because surfaceCreated handles it once the
     * camera is open.
     */
    private boolean firstLaunch = true;

    public static RecordAndCaptureService getInstance(){
        return instance;
    }

    /**
     * Shared by initLayoutParams and setOverlayFullScreen. It is the same object passed to
     * addView, so updateViewLayout resizes the existing window.
     */
    LayoutParams layoutParams;

    /**
     * Selects what the start/stop button does. toggleMode flips between the two values.
     */
    enum Mode{
        TakePicture(),
        Record()
    }

    /**
     * Public teardown for holders of getInstance. The recorder is released before the camera it
     * was given, then the window is removed and the service stopped.
     */
    public void shutdown(){
        releaseRecorder();
        releaseCamera();
        removeOverlay();
        stopSelf();
    }

    /**
     * Checks only windowManager. overlayView is expected to have been added in initLayoutParams.
     */
    private void removeOverlay(){
        if (windowManager != null) {
            windowManager.removeView(overlayView);
        }
    }

    /**
     * Used on the failure paths. Unlike shutdown, it does not release the camera or recorder
     * itself.
     */
    private void removeOverlayAndStop(){
        if (windowManager != null) {
            windowManager.removeView(overlayView);
        }
        stopSelf();
    }

    /**
     * Hides the overlay by shrinking it to 1×1 pixel instead of removing the view, so the window
     * stays attached. Passing true restores the full size from the current display metrics.
     */
    public void setOverlayFullScreen(boolean isFullScreen){
        if (isFullScreen){
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            layoutParams.width = metrics.widthPixels;
            layoutParams.height = metrics.heightPixels;
        }else{
            layoutParams.width = 1;
            layoutParams.height = 1;
        }

        if (windowManager != null){
            windowManager.updateViewLayout(overlayView, layoutParams);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        MxLog.debug("---onBind");
        return null;
    }

    @Override
    public void onCreate() {
        // The overlay is built and shown before instance is published, so a non-null getInstance
        // always has its views in place.
        super.onCreate();
        MxLog.debug("---onCreate");
        initialize();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MxLog.debug("---onStartCommand");
        setIntent(intent);
        // On the first start the surface does not exist yet and no camera is open. Handling the
        // intent here would send a record request into the camera-null exit path.
        if (!firstLaunch){
            handleLaunchIntent();
        }
        firstLaunch = false;
        // With START_NOT_STICKY, the system does not recreate the service after killing it unless
        // start intents are pending.
        return START_NOT_STICKY;
    }

    private void initialize() {
        // Order matters: initLayoutParams adds overlayView, which initViews must have inflated
        // first.
        initViews();
        initLayoutParams();
        setClickListeners();
        //提前创建提示音播放器实例
        VoicePlayerUtil.getInstance(PhoneCallApplication.getInstance());
    }

    private void initViews() {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Inflated with a null parent, since the view becomes the root of its own window.
        overlayView = LayoutInflater.from(this).inflate(R.layout.record_and_capture, null);
        startOrStopButton = (Button) overlayView.findViewById(R.id.start_or_stop_record);

        switchModeButton = (Button) overlayView.findViewById(R.id.switch_mode);

        chronometer = (Chronometer)overlayView.findViewById(cn.com.dormetra.phonecall.R.id.chronometer);
        previewButton = (Button) overlayView.findViewById(R.id.preview_button);
        surfaceView = (SurfaceView) overlayView.findViewById(R.id.record_surfaceview);
        resolutionButton = (Button)overlayView.findViewById(R.id.selected_resolution);
        switchCameraButton = (Button) overlayView.findViewById(R.id.switch_camera);
        surfaceHolder = surfaceView.getHolder();
        // Push-buffer type is deprecated and set automatically on newer platforms. Older ones need
        // it for camera preview surfaces.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setKeepScreenOn(true);
        // This callback opens the camera once the surface exists, after initLayoutParams adds the
        // view to the window.
        surfaceHolder.addCallback(surfaceCallback);
        updateResolutionText();
        updateButtonState();
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            MxLog.debug("surfaceCreated----");
            // The camera must be open before the intent is handled, because the picture path in
            // handleLaunchIntent checks camera != null.
            openCamera();
            handleLaunchIntent();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            MxLog.debug("surfaceChanged----");
            // Size changes are otherwise ignored, since configureCamera fixes the preview size.
            if (surfaceHolder.getSurface() == null){
                // preview surface does not exist
                return;
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            MxLog.debug("surfaceDestroyed----");
            // Frees the camera whenever the surface goes away, so it is not held without a
            // display.
            releaseCamera();
        }
    };

    private void initLayoutParams() {
        layoutParams = new LayoutParams();
        // TYPE_PHONE draws above other applications, which requires the overlay permission.
        layoutParams.type = LayoutParams.TYPE_PHONE;
        layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        layoutParams.gravity = Gravity.LEFT| Gravity.TOP;
        layoutParams.width = metrics.widthPixels;
        layoutParams.height = metrics.heightPixels;
        // This replaces the flags set above. FLAG_NOT_TOUCH_MODAL is dropped and only
        // FLAG_NOT_FOCUSABLE remains.
        layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        // Adding the view starts surface creation, which leads to surfaceCreated and the camera
        // opening.
        windowManager.addView(overlayView, layoutParams);
    }



    public void setClickListeners() {
        startOrStopButton.setOnClickListener(this);
        resolutionButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        switchModeButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
    }

    /**
     * In Record mode with the front camera, visibility is left as is; the camera switch handler
     * hides the button there. The label reads width*height, e.g. 1280*720.
     */
    private void updateResolutionText() {
        if (mode == Mode.Record) {
            if (backCamera){
                resolutionButton.setVisibility(View.VISIBLE);
                resolutionButton.setText(currentResolution.x + "*" + currentResolution.y);
            }
        } else if (mode == Mode.TakePicture) {
            resolutionButton.setVisibility(View.GONE);
        }
    }

    private void updateButtonState() {
        if (mode == Mode.Record) {
            //如果当前正在录像，则需要隐藏预览按钮，显示正在录像的时间，并且显示暂停按钮，并且隐藏拍照按钮或者说切换到拍照模式的按钮。
            //否则显示预览按钮，隐藏正在录像的时间，显示开始录像按钮
            if (recording) {
                chronometer.setVisibility(View.VISIBLE);
                previewButton.setVisibility(View.GONE);
                switchModeButton.setVisibility(View.GONE);
                startOrStopButton.setBackgroundResource(R.drawable.stop_record_icon);
                // The button is disabled for 2000 ms after recording starts, matching the 2 s stop
                // guard in onClick.
                startOrStopButton.setEnabled(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startOrStopButton.setEnabled(true);
                    }
                }, 2000);
            } else {
                chronometer.setVisibility(View.GONE);
                previewButton.setVisibility(View.VISIBLE);
                switchModeButton.setVisibility(View.VISIBLE);
                switchModeButton.setBackgroundResource(R.drawable.switch_to_camera_mode_icon);
                startOrStopButton.setBackgroundResource(R.drawable.record_icon);
                startOrStopButton.setBackgroundResource(R.drawable.record_icon);

            }
        } else if (mode == Mode.TakePicture) {
            chronometer.setVisibility(View.GONE);
            previewButton.setVisibility(View.VISIBLE);
            switchModeButton.setVisibility(View.VISIBLE);
            switchModeButton.setBackgroundResource(R.drawable.switch_to_record_mode_icon);
            startOrStopButton.setBackgroundResource(R.drawable.take_picture_icon);
            // The shutter, and any switch into picture mode, disables the button for 1200 ms, so
            // repeated taps in that window are ignored.
            startOrStopButton.setEnabled(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startOrStopButton.setEnabled(true);
                }
            }, 1200);
        }
    }

    /**
     * Always starts fresh: any open camera is released first. Calling this therefore also applies
     * changes to backCamera or mode through configureCamera.
     */
    private void openCamera() {
        if (camera != null) {
            releaseCamera();
        }

        try {
            if (backCamera) {
                // Id 0 is taken as the back camera. The front path passes the facing constant as
                // the camera id.
                camera = Camera.open(0);
            } else {
                camera = Camera.open(CameraInfo.CAMERA_FACING_FRONT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed open, by exception or null, ends the whole service and notifies subscribers
        // through the exit event.
        if (camera == null) {
            WidgetUtil.showToast("无法获取到相机,请重启您的设备");
            removeOverlayAndStop();
            EventBus.getDefault().post(new ExitRecordAndCaptureInterfaceEvent());
            return;
        }
        // The preview display must be set before startPreview. Errors here are only logged,
        // leaving camera non-null.
        try {
            camera.setPreviewDisplay(surfaceHolder);
            configureCamera();
            camera.startPreview();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only from openCamera before startPreview, so the parameters apply while the preview
     * is stopped.
     */
    private void configureCamera() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (backCamera){
            // Fixed still size for the back camera. The front camera keeps its default picture
            // size.
            parameters.setPictureSize(2560,1440);
        }
        // The preview is always 1280×720, whatever video size is chosen.
        parameters.setPreviewSize(resolution720p.x, resolution720p.y);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null) {
            // The continuous focus mode matching the current mode is set only if the device lists
            // it. Otherwise the default focus mode stays.
            if (mode == Mode.TakePicture) {
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else {
                    //do nothing
                }
            } else if (mode == Mode.Record) {
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                } else {
                    // do nothing
                }
            }
        }
        parameters.setRecordingHint(true);
        camera.setParameters(parameters);
    }

    /**
     * Runs once takePicture delivers the JPEG bytes. The preview has stopped by then, which is why
     * the callback ends by reopening the camera.
     */
    private PictureCallback pictureCallback = new PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            //得到图片数据之后存储到sdcard再重新打开预览
            FileOutputStream fos = null;
            try {
                // A null file (storage not mounted or folder not creatable) or an existing name
                // drops the picture without notice. The location has already been stored under
                // that name by then.
                File mediaFile = createMediaFile();
                if (mediaFile != null && !mediaFile.exists()) {
                    mediaFile.createNewFile();
                    fos = new FileOutputStream(mediaFile);
                    fos.write(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            //重新打开摄像头
            openCamera();
        }
    };


    @Override
    public void onClick(View v) {
        // Launch intents and the low-storage check also tap this button through onClick, so its
        // guards apply to them too.
        if (v.getId() == R.id.start_or_stop_record) {
            if (mode == Mode.TakePicture) {
                // A missing camera at shutter time ends the session instead of retrying.
                if (camera == null) {
                    WidgetUtil.showToast("无法获取到相机,请重启您的设备");
                    removeOverlayAndStop();
                    EventBus.getDefault().post(new ExitRecordAndCaptureInterfaceEvent());
                    return;
                }
                // takePicture is asynchronous, and the file is written later in pictureCallback.
                camera.takePicture(null, null, pictureCallback);
                VoicePlayerUtil.getInstance(PhoneCallApplication.getInstance()).play(VoicePlayerUtil.VoiceType.TAKE_PICTURE_VOICE_TYPE);
                updateButtonState();
            } else if (mode == Mode.Record) {
                if (!recording) {
                    if (camera == null) {
                        WidgetUtil.showToast("无法获取到相机,请重启您的设备");
                        removeOverlayAndStop();
                        EventBus.getDefault().post(new ExitRecordAndCaptureInterfaceEvent());
                        return;
                    }
                    if(DSJStatusManager.getInstance().isPttActive()){
                        PttImQueueUtil.stopPtt();
                    }
                    VoicePlayerUtil.getInstance(PhoneCallApplication.getInstance()).play(VoicePlayerUtil.VoiceType.START_RECORD_VOICE_TYPE);
                    // startRecording sets recording, which updateButtonState then reads to show
                    // the stop icon and hide the mode and preview buttons.
                    startRecording();
                    startChronometer();
                    updateButtonState();
                } else {
                    // Stops within 2 s of start are ignored. For example, a tap 1500 ms in returns
                    // and the recording keeps running.
                    if ((System.currentTimeMillis() - recordStartTime) < 2000){
                        return;
                    }
                    VoicePlayerUtil.getInstance(PhoneCallApplication.getInstance()).play(VoicePlayerUtil.VoiceType.STOP_RECORD_VOICE_TYPE);
                    stopRecording();
                    stopChronometer();
                    updateButtonState();
                }
            }
        } else if (v.getId() == R.id.selected_resolution) {
            // Resolution and camera can't change mid-recording, since the recorder keeps the
            // values it was prepared with.
            if (recording){
                return;
            }
            PopupMenu popUp = new PopupMenu(this, resolutionButton);
            MenuInflater inflater = popUp.getMenuInflater();
            inflater.inflate(R.menu.menu_pop_select_resolution, popUp.getMenu());
            popUp.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // A choice only updates currentResolution and the label. It takes effect at
                    // the next startRecording.
                    switch (item.getItemId()) {
                        case R.id.seven_two_zero:
                            currentResolution = resolution720p;
                            updateResolutionText();
                            return true;
                        case R.id.four_eight_zero:
                            currentResolution = resolution480p;
                            updateResolutionText();
                            return true;
                        case R.id.one_zero_eight_zero:
                            currentResolution = resolution1080p;
                            updateResolutionText();
                            return true;
                        default:
                            return false;
                    }
                }
            });
            popUp.show();
        } else if (v.getId() == R.id.switch_camera) {
            if (recording){
                return;
            }
            // Either direction resets currentResolution to 864×480. The front camera hides the
            // resolution button.
            if (backCamera){
                backCamera = false;
                resolutionButton.setVisibility(View.GONE);
                currentResolution = defaultResolution;
            }else{
                backCamera = true;
                resolutionButton.setVisibility(View.VISIBLE);
                currentResolution = defaultResolution;
                updateResolutionText();
            }
            // Reopens with the new facing direction. The surface already exists at this point.
            openCamera();
        } else if (v.getId() == R.id.switch_mode) {
            // The mode button is hidden while recording, so this runs when idle. The camera is not
            // reopened, so the new focus mode applies at the next openCamera.
            toggleMode();
            updateButtonState();
            updateResolutionText();
        } else if (v.getId() == R.id.preview_button) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required because the activity is started from a Service context. The
            // system picks an app that views images.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("image/*");
            startActivity(intent);
        }
    }

    /**
     * Reopens the camera so configureCamera applies the video focus mode, then unlocks it for
     * MediaRecorder. The order unlock, setCamera, prepare, start is what the Camera and
     * MediaRecorder APIs require.
     */
    private void startRecording() {
        openCamera();
        if (camera != null) {
            camera.unlock();
            prepareRecorder();
            boolean started = false;
            try {
                mediaRecorder.prepare();
                mediaRecorder.start();
                started = true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // recording is set to true only if prepare and start succeeded. Otherwise the
            // recorder is released and the camera is locked again.
            if (!started) {
                releaseRecorder();
                camera.lock();
                return;
            }
            recording = true;
            DSJStatusManager.getInstance().setRecording(true);
            // This timestamp feeds both the 2 s stop guard in onClick and the one in
            // handleLaunchIntent.
            recordStartTime = System.currentTimeMillis();
            // The storage check first runs 3 s after recording starts, then every minute.
            startSdCardTimer();
        }
    }

    private long recordStartTime = 0;

    /**
     * The camera is locked back after the recorder is released, so the app regains it for preview
     * and pictures. The timer is stopped in every case.
     */
    private void stopRecording() {
        if ((recording == true) && (mediaRecorder != null)) {
            releaseRecorder();
            recording = false;
            DSJStatusManager.getInstance().setRecording(false);
        }
        if (camera != null) {
            camera.lock();
        }
        stopSdCardTimer();
    }

    /**
     * Builds a recorder for the current camera and resolution. The setter order follows
     * MediaRecorder's state machine: camera and sources, then output format, then encoders, sizes
     * and output file. prepare runs afterwards in startRecording.
     */
    private void prepareRecorder() {
        if (mediaRecorder != null) {
            releaseRecorder();
        }

        mediaRecorder = new MediaRecorder();
        mediaRecorder.reset();
        mediaRecorder.setCamera(camera);
        // Any recorder error releases the recorder, removes the overlay, stops the service and
        // posts the exit event. onDestroy then clears the recording flags.
        mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                MxLog.debug("onError---what---" + what + " extra---" + extra);
                releaseRecorder();
                removeOverlayAndStop();
                EventBus.getDefault().post(new ExitRecordAndCaptureInterfaceEvent());
            }
        });

        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                // Only the two limit events act; other info codes are ignored. Either limit ends
                // the file through releaseRecorder, then exits the same way as an error.
                if ((what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) || (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)){
                    MxLog.debug("onInfo---what---" + what + " extra---" + extra);
                    WidgetUtil.showToast((what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) ? "单个录像文件已经到达最大容量，保存录像并且退出----" : "当次录像时长已经到达上限，保存录像并且退出----");
                    releaseRecorder();
                    removeOverlayAndStop();
                    EventBus.getDefault().post(new ExitRecordAndCaptureInterfaceEvent());
                }
            }
        });
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setMaxDuration(maxDurationMs);
        mediaRecorder.setMaxFileSize(maxFileSize);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // Bit rates and frame rate come from the profile, but the video size comes from
        // currentResolution. For example, 1280×720 uses QUALITY_720P's rates.
        CamcorderProfile profile = selectProfile();
        // With no matching profile, neither video size nor output file is set. If prepare or start
        // then throws, startRecording releases the recorder and relocks the camera.
        if (profile != null) {
            MxLog.debug("profile.videoBitRate===" + profile.videoBitRate + " profile.videoFrameRate--" + profile.videoFrameRate + " profile.audioBitRate--" + profile.audioBitRate);
            mediaRecorder.setAudioEncodingBitRate(profile.audioBitRate);
            mediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
            mediaRecorder.setVideoFrameRate(profile.videoFrameRate);
            // An orientation hint of 0 stores the video with no rotation.
            mediaRecorder.setOrientationHint(0);
            if (currentResolution != null) {
                mediaRecorder.setVideoSize(currentResolution.x, currentResolution.y);
            } else {
                mediaRecorder.setVideoSize(resolution720p.x, resolution720p.y);
            }
            File mediaFile = createMediaFile();
            // The recorder is left without an output file here, so the same failure handling in
            // startRecording applies.
            if (mediaFile == null) {
                WidgetUtil.showToast("文件创建失败,请检查sd卡");
                return;
            }
            MxLog.debug("mediaFile.getPath().toString()=" + mediaFile.getPath().toString());
            mediaRecorder.setOutputFile(mediaFile.getPath().toString());
        } else {
            WidgetUtil.showToast("录像准备失败");
        }
    }

    /**
     * Only two modes exist, so this flips between them. Callers refresh the buttons and label
     * themselves.
     */
    private void toggleMode() {
        if (mode == Mode.Record) {
            mode = Mode.TakePicture;
        } else if (mode == Mode.TakePicture) {
            mode = Mode.Record;
        }
    }

    /**
     * Returns null when the size matches none of the three presets or the device lacks that
     * quality, e.g. 1920×1080 on a device without QUALITY_1080P.
     */
    private CamcorderProfile selectProfile() {

        if ((currentResolution.x == resolution1080p.x) && (currentResolution.y == resolution1080p.y)) {
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
                return CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
            }

        } else if ((currentResolution.x == resolution720p.x) && (currentResolution.y == resolution720p.y)) {
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
                return CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            }

        } else if ((currentResolution.x == resolution480p.x) && (currentResolution.y == resolution480p.y)) {
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                return CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            }

        }
        return null;
    }

    private void startChronometer() {

        // Uses wall-clock millis as the base and writes the text itself on every tick, replacing
        // the chronometer's own format.
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Elapsed ms are split into hours, minutes and seconds. For example, 3,725,000 ms
                // gives hh=1, mm=2, ss=5, shown as 01:02:05.
                long currentTime = System.currentTimeMillis() - chronometer.getBase();
                int hh = (int) (currentTime / 3600 / 1000);
                int mm = (int) ((currentTime - hh * 3600 * 1000) / 60 / 1000);
                int ss = (int) ((currentTime - hh * 3600 * 1000 - mm * 60 * 1000) / 1000);
                String hs = hh < 10 ? "0" + hh : hh + "";
                String ms = mm < 10 ? "0" + mm : mm + "";
                String ss1 = ss < 10 ? "0" + ss : ss + "";
                StringBuilder sb = new StringBuilder();
                sb.append(hs).append(":").append(ms).append(":").append(ss1);
                String time = sb.toString();
                chronometer.setText(time);
            }
        });
        //开始计时
        chronometer.setBase(System.currentTimeMillis());
        chronometer.start();
    }

    private void stopChronometer() {
        //停止计时
        chronometer.setBase(System.currentTimeMillis());
        // Only stops ticking. updateButtonState hides the chronometer once recording is false.
        chronometer.stop();
    }

    /**
     * Posted on the default EventBus whenever the service closes itself. It carries no data, and
     * as a non-static inner class each instance refers to the service.
     */
    public class ExitRecordAndCaptureInterfaceEvent{

    }

    private Intent getIntent() {
        return intent;
    }

    private void setIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * Turns the launch extras into a simulated start/stop tap. TAKE_PICTURE_ACTION is dropped
     * while recording and needs an open camera in picture mode. RECORD_ACTION starts recording
     * from either mode, or stops a running one after more than 2 s.
     */
    private void handleLaunchIntent(){
        Intent intent = getIntent();
        if (intent != null){
            boolean isTakePicture = intent.getBooleanExtra("TAKE_PICTURE_ACTION", false);
            boolean isRecord = intent.getBooleanExtra("RECORD_ACTION", false);
            if (isTakePicture){
                if (mode == Mode.TakePicture){
                    if (camera != null){
                        onClick(overlayView.findViewById(R.id.start_or_stop_record));
                    }
                }else if (mode == Mode.Record){
                    // When idle in Record mode, the mode is switched to picture before the shutter
                    // tap.
                    if (recording == false){
                        toggleMode();
                        updateResolutionText();
                        updateButtonState();
                        onClick(overlayView.findViewById(R.id.start_or_stop_record));
                    }
                }
            }else if (isRecord){
                // Switches to Record and starts at once. onClick refreshes the buttons after
                // recording starts.
                if (mode == Mode.TakePicture){
                    toggleMode();
                    updateResolutionText();
                    onClick(overlayView.findViewById(R.id.start_or_stop_record));
                }else if (mode == Mode.Record){
                    if (recording){
                        long duration = System.currentTimeMillis() - recordStartTime;
                        // For example, a request 1500 ms into a recording is ignored, while one at
                        // 2500 ms stops it.
                        if (duration > 2000){
                            onClick(overlayView.findViewById(R.id.start_or_stop_record));
                        }
                    }else{
                        onClick(overlayView.findViewById(R.id.start_or_stop_record));
                    }
                }
            }
            // Extras are cleared after handling, so a later surfaceCreated reusing the stored
            // intent does not repeat the action.
            intent.putExtra("TAKE_PICTURE_ACTION", false);
            intent.putExtra("RECORD_ACTION", false);
            setIntent(intent);
        }
    }

    private void startSdCardTimer(){
        // Any previous timer is cancelled first, so only one storage checker exists. The task runs
        // on the Timer's own thread.
        if (timer != null){
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkStorageSpace();
            }
        },3000,1000 * 60);
    }

    private void stopSdCardTimer(){
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Free space in MiB is block size × available blocks / 1,048,576. For example, 4096-byte
     * blocks with 200,000 available give 781 MiB, which shows the warning.
     */
    private void checkStorageSpace(){
        String SDCard = Environment.getExternalStorageState();
        // With no mounted storage there is no check and no toast.
        if (!Environment.MEDIA_MOUNTED.equals(SDCard)) {
            // 没有找到SD卡
            return;
        }
        long mSize = 0;
        long mAvailable = 0;
        // 得到外部存储目录
        File path = Environment.getExternalStorageDirectory();
        // 获取磁盘存储器
        StatFs stat = new StatFs(path.getPath());
        // 获取Block的字节大小
        mSize = stat.getBlockSize();
        // 可用的Block数量
        mAvailable = stat.getAvailableBlocks();
        mAvailable = (mSize * mAvailable) / (1024 * 1024);
        MxLog.debug("sdCard剩余大小----" + mAvailable);
        // At 1024 MiB or more nothing is shown.
        if ((mAvailable >= 512)&&(mAvailable < 1024)){
            WidgetUtil.showToast("存储卡空间剩余不多，请及时清理");
        }else if(mAvailable < 512){
            WidgetUtil.showToast("存储卡空间不足，已经停止录像");
            // The tap is posted to the main thread because the handler touches views. It is the
            // same toggle as a user tap, so it is subject to the 2 s guard.
            ThreadUtil.postMain(new Runnable() {
                @Override
                public void run() {
                    onClick(overlayView.findViewById(R.id.start_or_stop_record));
                }
            });
        }else{
            //do nothing
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MxLog.debug("onDestroy--------");
        // Drops pending button re-enables before the handler is discarded. The camera and recorder
        // are not released here.
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        stopSdCardTimer();
        instance = null;
        recording = false;
        backCamera = true;
        DSJStatusManager.getInstance().setRecording(false);
    }

    /**
     * Create a File for saving an image or video
     */
    private File createMediaFile() {
        // Returns null when external storage is not mounted or the folder can't be created.
        String SDCard = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(SDCard)) {
            // 没有找到SD卡
            return null;
        }
        File mediaStorageDir = null;
        String mediaFileName = "";
        // The name joins a second-resolution timestamp with the current millis, e.g.
        // VIDEO_<yyyyMMddHHmmss>_<millis>_.mp4. Two files in the same second still get different
        // names.
        String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "_" + System.currentTimeMillis();
        String extensionName = "";
        if (mode == Mode.Record) {
            mediaStorageDir = new File(Environment.getExternalStorageDirectory(), videoDir);
            mediaFileName += "VIDEO_" + time + "_";
            extensionName = ".mp4";
        } else if (mode == Mode.TakePicture) {
            mediaStorageDir = new File(Environment.getExternalStorageDirectory(), pictureDir);
            mediaFileName += "PICTURE_" + time + "_";
            extensionName = ".jpeg";
        }
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // The location is stored before the caller writes anything, keyed by the bare file name
        // without its folder.
        saveLocationForFile(mediaFileName + extensionName);

        File mediaFile = new File(mediaStorageDir + File.separator + mediaFileName + extensionName);
        return mediaFile;
    }

    /**
     * Reads the whole name-to-location JSON map from the preference, adds or replaces this entry
     * and writes the map back. When parsing yields null a new map is started, and without a
     * current location the point is (-1.0, -1.0).
     */
    private void saveLocationForFile(String fileNameWithExtension) {
        Gson gson = GsonUtil.getGson();
        Type type = new TypeToken<Map<String,LocationUtil.LatLonPoint>>(){}.getType();
        String mapJsonStr = MHSDKPreference.getInstance().photoOrRecordLocationDate.get();
        Map<String, LocationUtil.LatLonPoint> map = gson.fromJson(mapJsonStr, type);
        if (map == null){
            map = new HashMap<>();
        }
        LocationUtil.DetailLocation detailLocation = LocationUtil.getDetailLocation();
        LocationUtil.LatLonPoint point = detailLocation != null ? detailLocation.latLonPoint : new LocationUtil.LatLonPoint(-1.0,-1.0);
        map.put(fileNameWithExtension, point);
        String json = gson.toJson(map);
        MHSDKPreference.getInstance().photoOrRecordLocationDate.set(json);
    }

    /**
     * Stops the preview before release. Setting camera to null lets openCamera and the click
     * handler see that it is closed.
     */
    private void releaseCamera(){
        // stop and release camera
        if (camera != null){
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Listeners are cleared first so stop sends no more events to the handlers that call back into
     * this method. stop throws a RuntimeException when nothing valid was recorded; it is caught so
     * reset and release still run.
     */
    private void releaseRecorder(){
        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setOnInfoListener(null);
            mediaRecorder.setPreviewDisplay(null);
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }
}
