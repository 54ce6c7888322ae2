/*
 * Plays a conference's live stream full screen in landscape and moves the user into the
 * interactive session when this conference connects or starts. onCreate reads the stream URL,
 * conference id and session id from the intent, creates the player and adds a SurfaceHolder
 * callback that hands the URL to the player once the surface exists. The surface callbacks and
 * restartPlayer share the player and the needSurfaceReset flag. While a URL is present, a timer
 * sends keep-alive requests and the user's live status is set to true; onDestroy removes each
 * registration and sets the status to false. The join button and a matching invitation event both
 * start the interactive conference, throttled by one shared timestamp.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.CallUtil;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.WidgetUtil;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.source.UrlSource;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.common.PushHandler;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.MHWatch4Conf;
import com.telvilix.mhsdk.conf.RequestGetMyInfo;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.newtork.push.MHPushconnectionManager;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.TimeClock;
import com.telvilix.mhsdk.util.Types;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements ProgressHandler.IExtraHandler so the activity can be passed as the extra handler of
 * its own ProgressHandler; both hooks are empty.
 */
public class PlayerActivity extends Activity implements ProgressHandler.IExtraHandler{
    /**
     * The empty default is replaced by the "liveUrl" intent extra in onCreate; the surface
     * callback and restartPlayer both read it.
     */
    private String liveUrl = "";
    /**
     * Created in initPlayer and set to null in onDestroy after release; the surface callbacks and
     * the delayed restart check it for null, so they skip a released player.
     */
    private AliPlayer player;
    /**
     * Set when the surface is destroyed, so the next surfaceChanged or restart hands the player
     * the new Surface before drawing; cleared once that is done.
     */
    private boolean needSurfaceReset;
    @BindView(R.id.player_surfaceView)
    SurfaceView player_surfaceView;
    @BindView(R.id.live_control_rl)
    LinearLayout live_control_rl;

    @BindView(R.id.back_btn)
    Button back_btn;

    @BindView(R.id.joinSipConfBtn)
    Button joinSipConfBtn;

    /**
     * Every watcher and the invitation handler compare against this id, so only events for this
     * conference act.
     */
    private String confId;
    /**
     * Falls back to -1 when the intent has no extra; joinSipConference only proceeds for values
     * above zero.
     */
    private int sessionId;
    /**
     * elapsedRealtime of the last join attempt, 0 before any; the button and the invitation
     * handler share it, so either one blocks the other for 10 seconds.
     */
    private long lastJoinTime;

    private ProgressHandler progressHandler;

    /**
     * Registered in onCreate only when a stream URL is present and unregistered in onDestroy; each
     * tick, run on the main thread, sends a live keep-alive request for this conference.
     */
    TimeClock.TimerWorker keepAliveTimer = new TimeClock.TimerWorker("live_keep_alive", TimeClock.ThreadMode.MAIN_THREAD, 00, 60) {
        @Override
        public void onTick() {
            MHCore.getInstance().getConferenceService().requestLiveKeepAlive(confId, null);
        }
    };

    MHWatch4Conf.ConfWatcher confWatcher = new MHWatch4Conf.SimpleConfWatcher(){
        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.CONFERENCE_CONNECTED e) {
            // Only the connection of the conference this screen is playing opens the session
            // screen and finishes this one.
            if(StringUtil.isEqual(confId, conference.getId())){
                Intent intent = new Intent(PlayerActivity.this, SessionActivity.class);
                intent.putExtra("id", sessionId);
                startActivity(intent);
                finish();
            }
        }
    };

    /**
     * Unlike confWatcher, the start path launches SessionActivity with FLAG_ACTIVITY_NEW_TASK and
     * an isInConf extra; the end path shows a toast and closes the player.
     */
    IMHConferenceService.Watcher conferenceWatcher = new IMHConferenceService.SimpleWatcher() {
        @Override
        public void onGroupConferenceStart(String groupId, String confId) {
            MxLog.info("onGroupConferenceStart", PlayerActivity.this.confId, confId, groupId);
            if(StringUtil.isEqual(PlayerActivity.this.confId, confId)){
                Intent intent = new Intent(PlayerActivity.this, SessionActivity.class);
                intent.putExtra("id", sessionId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isInConf", true);
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void onGroupConferenceEnd(String groupId, String confId) {
            if(StringUtil.isEqual(PlayerActivity.this.confId, confId)){
                WidgetUtil.showToast("\u5f53\u524d\u76f4\u64ad\u4f1a\u8bae\u5df2\u7ed3\u675f");
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MxLog.debug();
        try{
            // requestWindowFeature has to run before setContentView, which is why window setup
            // comes first; an exception here is only printed, so the screen still loads.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }catch (Exception e){
            e.printStackTrace();
        }

        setContentView(R.layout.player_activity);
        ButterKnife.bind(this);

        // hideControlsTask later runs on this handler; it must exist before scheduleHideControls,
        // which does nothing while the handler is null.
        progressHandler = new ProgressHandler(this, this);

        SurfaceHolder surfaceHolder = player_surfaceView.getHolder();

        /*屏幕常亮*/
        surfaceHolder.setKeepScreenOn(true);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The player is created before the surface callback is added, so surfaceCreated finds a
        // non-null player to attach.
        initPlayer();

        surfaceHolder.addCallback(new SurfaceCallback());

        // These registrations happen before the URL check below, so they are in place even when
        // onCreate returns early; onDestroy removes each of them.
        EventBus.getDefault().register(this);
        MHCore.getInstance().getConferenceService().registerWatcher(conferenceWatcher);
        MHCore.getInstance().getConferenceService().addConfWatcher(confWatcher);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        liveUrl = getIntent().getStringExtra("liveUrl");
        confId = getIntent().getStringExtra("confId");
        sessionId = getIntent().getIntExtra("sessionId", -1);

        joinSipConfBtn.setOnClickListener(v -> {
            joinSipConference();
        });

        back_btn.setOnClickListener(v -> {
            showExitDialog("\u9000\u51fa\u4f1a\u8bae", "\u662f\u5426\u9000\u51fa\u5f53\u524d\u4f1a\u8bae");
        });

        // The controls start visible and hide after 5 seconds unless a touch cancels the
        // countdown.
        scheduleHideControls();

        // Without a URL the screen stays open, but no keep-alive timer, live status or push
        // conference id is set.
        if(StringUtil.isEmpty(liveUrl)){
            WidgetUtil.showToast("\u8fd4\u56de\u76f4\u64ad\u94fe\u63a5\u5f02\u5e38\uff0c\u8bf7\u91cd\u65b0\u518d\u8bd5");
            return;
        }

        // Unregistering first keeps the timer from being registered twice.
        TimeClock.getInstance().unregister(keepAliveTimer);
        TimeClock.getInstance().register(keepAliveTimer);
        // Marks this user as watching live; the matching setLiveStatus(false) is in onDestroy.
        setLiveStatus(true);
        MHPushconnectionManager.getInstance().setConfId(confId);
    }

    private void  initPlayer(){
        player = AliPlayerFactory.createAliPlayer(this);
        // Aspect-fit scaling keeps the whole picture visible and letterboxes when the surface
        // ratio differs.
        player.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FIT);

        player.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                // The end of the stream offers the same exit dialog as the back button, so the
                // user chooses whether to leave.
                showExitDialog("\u5f53\u524d\u4f1a\u8bae\u5df2\u7ed3\u675f", "\u662f\u5426\u9000\u51fa\u5f53\u524d\u4f1a\u8bae");
            }
        });

        player.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                WidgetUtil.showToast("\u5f53\u524d\u4f1a\u8bae\u4e2d\u65ad\uff0c\u6b63\u5728\u5c1d\u8bd5\u6062\u590d");
                // Each error shows a toast and schedules a full reload 5 seconds later.
                restartPlayer();
            }
        });
    }

    protected void restartPlayer(){
        // The delayed task runs on the main thread; if onDestroy released the player in the
        // meantime, the null check makes the run a no-op.
        ThreadUtil.postDelayed(5000L, Types.ThreadMode.MAIN_THREAD, new Runnable() {
            @Override
            public void run() {
                if(player != null){
                    MxLog.info("aliyunPlayer restart");
                    // 刷新surface
                    player.setSurface(player_surfaceView.getHolder().getSurface());
                    needSurfaceReset = false;
                    // The source is rebuilt from liveUrl, then prepare with auto-play starts
                    // playback and reload fetches the stream again.
                    UrlSource urlSource = new UrlSource();
                    urlSource.setUri(liveUrl);
                    if(player != null){
                        player.setDataSource(urlSource);
                        MxLog.info("aliyun play start");
                        player.setAutoPlay(true);
                        player.prepare();
                        player.redraw();
                        player.reload();
                    }
                }
            }
        });

    }

    /**
     * Ties playback to the SurfaceView lifecycle: creation attaches the source and display, a
     * change resumes, destruction pauses.
     */
    private class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            MxLog.info("aliyun surfaceCreated");
            // surface创建完成，添加到mediaplayer中
            UrlSource urlSource = new UrlSource();
            urlSource.setUri(liveUrl);

            if(player != null){
                player.setDataSource(urlSource);
                MxLog.info("aliyun play start");
                // Setting auto-play before prepare makes playback begin as soon as preparation
                // finishes, without a separate start call.
                player.setAutoPlay(true);
                player.prepare();
                player.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            MxLog.info("surfaceChanged");
            if(player != null){
                // After surfaceDestroyed the holder carries a new Surface, so the player is
                // pointed at it before redraw and start.
                if(needSurfaceReset){
                    // surface重新创建之后，替换新的surface
                    player.setSurface(player_surfaceView.getHolder().getSurface());
                    needSurfaceReset = false;
                }
                player.redraw();
                player.start();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            MxLog.info("surfaceDestroyed");
            if(player != null){
                // surface销毁之前，需要做一次暂停
                needSurfaceReset = true;
                player.pause();
            }
        }
    }

    private void setLiveStatus(boolean status){
        setLiveStatusWithRetry(3, status);
    }

    /**
     * Looks up this user's member id in the conference, reading "mid" from the response converted
     * to JSON, then updates the live status for that id; null data or a mid of -1 stops silently.
     * Each failure calls again with one less: starting at 3, requests go out with 3, 2, 1, 0 and
     * -1, and a failure at -1 returns, so at most five requests are sent.
     */
    private void setLiveStatusWithRetry(int retryTime, boolean status) {
        MHCore.getInstance().getConferenceService().requestMySelfInfo(confId, 2, new HttpCallback1<RequestGetMyInfo.SuccessRsp>() {
            @Override
            protected void onSuccess(@Nullable RequestGetMyInfo.SuccessRsp data) {
               if(data != null){
                    JsonObject jsonObject = MHConstants.gson.toJsonTree(data).getAsJsonObject();
                    int mid = GsonUtil.getInt(jsonObject, "mid", -1);
                    if(mid != -1){
                        MHCore.getInstance().getConferenceService().updateMyselfLiveStatus(confId, mid, status, null);
                    }
               }
            }

            @Override
            protected void onFailure(int errno) {
                super.onFailure(errno);
                if(retryTime < 0){
                    return;
                }
                setLiveStatusWithRetry(retryTime - 1, status);
            }
        });
    }

    private void joinSipConference(){
        if (sessionId > 0) {
            // Throttle example: a previous join at 100000 ms and a tap at 105000 ms differ by
            // 5000, which is under 10000, so only a toast is shown.
            if(lastJoinTime != 0 && SystemClock.elapsedRealtime() - lastJoinTime < 10000){
                WidgetUtil.showToast("\u5df2\u5c1d\u8bd5\u4e92\u52a8\u4f1a\u8bae\uff0c\u8bf7\u7b49\u5f85");
                return;
            }
            lastJoinTime = SystemClock.elapsedRealtime();
            WidgetUtil.showToast("\u6b63\u5728\u5c1d\u8bd5\u4e92\u52a8\u4f1a\u8bae");
            MHISession session = MHCore.getInstance().getSessionService().getSession(sessionId);
            if(session!=null){
                MHIGroup group = session.getGroup();
                if(group!=null){
                    MHAppRuntimeInfo.setFeatureEnabled(false);
                    // Starts the group's conference asynchronously with a ProgressHandler that has
                    // no extra handler; this screen only closes when one of the watchers receives
                    // a matching event.
                    CallUtil.createGroupAsync(group, true, new ProgressHandler(this, null), true, IMHConference.ConfMode.NORMAL, true);
                }
            }
        } else {
            WidgetUtil.showToast("\u5f53\u524d\u4f1a\u8bae\u5df2\u7ed3\u675f");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releasing and nulling the player makes a pending restart or a later surface callback
        // skip it.
        if(player != null){
            player.stop();
            player.release();
            player = null;
        }

        // Runs even when onCreate returned early because the URL was missing.
        setLiveStatus(false);
        EventBus.getDefault().unregister(this);
        TimeClock.getInstance().unregister(keepAliveTimer);
        MHCore.getInstance().getConferenceService().unregisterWatcher(conferenceWatcher);
        MHCore.getInstance().getConferenceService().removeWatcher(confWatcher);

        // Clears the conference id that onCreate gave the push connection.
        MHPushconnectionManager.getInstance().setConfId(null);
    }

    private void  showExitDialog(String title, String msg){
        // The dialog cannot be cancelled, so only a button closes it: the negative button just
        // dismisses it, the positive one finishes the activity.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the activity only closes through the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog("\u9000\u51fa\u4f1a\u8bae", "\u662f\u5426\u9000\u51fa\u5f53\u524d\u4f1a\u8bae");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // This method will be called when a LiveInvitedEvent is posted (in the UI thread for Toast)
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PushHandler.LiveInvitedEvent event) {
        // The checks run in order: a group id, an invitation for this conference, a known group,
        // then the shared 10-second throttle; any failed check returns without joining.
        if(StringUtil.isEmpty(event.groupId)){
            MxLog.info("groupid is null");
            return;
        }
        if(!StringUtil.isEqual(confId, event.invitedId)){
            MxLog.info("conf is no equals,", confId, event.invitedId);
            return;
        }
        MHIGroup group = MHCore.getInstance().getGroupService().getGroup(event.groupId);
        if(group == null){
            MxLog.info("group is null, groupId=", event.groupId);
            return;
        }
        // Unlike the button, a throttled invitation is dropped without a toast.
        if(lastJoinTime != 0 && SystemClock.elapsedRealtime() - lastJoinTime < 10000){
            return;
        }
        lastJoinTime = SystemClock.elapsedRealtime();
        WidgetUtil.showToast("\u6536\u5230\u4e3b\u5e2d\u9080\u8bf7\uff0c\u5c1d\u8bd5\u8fdb\u5165\u4e92\u52a8\u4f1a\u8bae");
        MHAppRuntimeInfo.setFeatureEnabled(false);
        CallUtil.createGroupAsync(group, true, new ProgressHandler(this, null), true, IMHConference.ConfMode.NORMAL, true);
    }

    private void scheduleHideControls() {
        if (progressHandler != null) {
            // The delay runs on the ProgressHandler; the task itself moves to the main thread
            // before hiding the controls.
            progressHandler.postDelayed(hideControlsTask, 5000);
        }
    }

    private void cancelHideControls() {
        if (progressHandler != null) {
            progressHandler.removeCallbacks(hideControlsTask);
        }
    }

    private void resetHideControls() {
        // Cancelling before scheduling leaves only one hide task pending and restarts the full 5
        // seconds.
        cancelHideControls();
        scheduleHideControls();
    }

    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            ThreadUtil.postMain(new Runnable() {
                @Override
                public void run() {
                    live_control_rl.setVisibility(View.GONE);
                }
            });
        }
    };

    /**
     * Empty: the activity adds nothing before or after its ProgressHandler handles a message.
     */
    @Override
    public void preHandle(Message msg) {

    }

    @Override
    public void postHandle(Message msg) {

    }

    /**
     * Every touch passes through here first: a press shows the controls and stops the hide
     * countdown, a release restarts it, and the event is still dispatched normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                live_control_rl.setVisibility(View.VISIBLE);
                cancelHideControls();
                break;
            case MotionEvent.ACTION_UP:
                resetHideControls();
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
