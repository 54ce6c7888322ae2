package cn.com.dormetra.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.View;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.phonecall.ui.BottomPopupView;
import cn.com.dormetra.phonecall.ui.ControlPanel;
import cn.com.dormetra.phonecall.ui.LocationPopupView;
import cn.com.dormetra.util.SharePreferenceUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.newtork.push.IMHPushService;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 云台遥控：方向键转动摄像头（中心键返回），变焦，设置和调用预置位，切换画面位置。
 * Keys go to the terminal ("contact_id") as mx.box.phone_remote pushes.
 */
public class MxRemotePTZActivity extends BaseActivity {

    /**
     * What a number on the preset keypad does: save the camera's position as that preset, or turn
     * the camera to it.
     */
    public enum RemotePTZEnum {
        /**
         * Passed to BottomPopupView to choose which of the two a number does.
         */
        SETPTZ, CALLPTZ
    }

    /** Android key codes the terminal takes for the camera's zoom. */
    private static final int KEYCODE_ZOOM_IN = 139;
    private static final int KEYCODE_ZOOM_OUT = 140;

    private long contactId;
    private Vibrator vibrator;
    private SoundPool soundPool;
    private int soundId;

    @Override
    public int getResID() {
        return R.layout.activity_mx_remote_ptz;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        // Without a "contact_id" extra the id stays -1 and initData closes the screen.
        contactId = getIntent().getLongExtra("contact_id", -1);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle("云台遥控");
        }
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // One stream, so key sounds never overlap.
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        soundId = soundPool.load(this, R.raw.remote_key, 1);

        ControlPanel controlPanel = (ControlPanel) findViewById(R.id.control_panel_ptz);
        controlPanel.setContactId(contactId);
        // PTZ mode; its centre key posts MessageEventBack, which onMessageEvent turns into closing
        // this screen.
        controlPanel.setRemoteConfigure(vibrator, soundPool, soundId, ControlPanel.ControlModeEnum.PTZ);
        // Registered here and unregistered in onDestroy, so the centre key only closes a live
        // screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setListener(Activity target) {
        super.setListener(target);
        findViewById(R.id.btn_ptz_zoom_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(KEYCODE_ZOOM_IN);
            }
        });
        findViewById(R.id.btn_ptz_zoom_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(KEYCODE_ZOOM_OUT);
            }
        });
        findViewById(R.id.btn_ptz_set_preset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SETPTZ: the number chosen stores the camera's current position as that preset.
                new BottomPopupView(MxRemotePTZActivity.this, contactId, RemotePTZEnum.SETPTZ)
                        .setFeedback(vibrator, soundPool, soundId);
            }
        });
        findViewById(R.id.btn_ptz_call_preset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CALLPTZ: the number chosen turns the camera to that stored preset.
                new BottomPopupView(MxRemotePTZActivity.this, contactId, RemotePTZEnum.CALLPTZ)
                        .setFeedback(vibrator, soundPool, soundId);
            }
        });
        findViewById(R.id.btn_ptz_position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LocationPopupView(MxRemotePTZActivity.this, contactId, false)
                        .setFeedback(vibrator, soundPool, soundId);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Without a contact id there is no terminal to send to, so the screen closes.
        if (contactId < 0) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregister before releasing the pool, so no event arrives while the screen is being torn
        // down.
        EventBus.getDefault().unregister(this);
        soundPool.release();
        super.onDestroy();
    }

    /**
     * The centre of the direction pad goes back to the remote.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ControlPanel.MessageEventBack event) {
        finish();
    }

    private void sendKey(int keyCode) {
        if (SharePreferenceUtil.isRemoteVoiceOn()) {
            soundPool.play(soundId, 1, 1, 0, 0, 1);
        }
        if (SharePreferenceUtil.isRemoteVibrateOn()) {
            vibrator.vibrate(60);
        }
        HashMap<String, String> param = new HashMap<>();
        // The zoom codes go as their own numbers, e.g. "139", not through KeyEvent.
        param.put("keycode", String.valueOf(keyCode));
        MHCore.getInstance().getPushService().sendMessageWithParams(IMHPushService.P2PMessage.MX_BOX_PHONE_REMOTE, contactId, param);
    }
}
