package cn.com.dormetra.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.phonecall.ui.BottomPopupView;
import cn.com.dormetra.phonecall.ui.ControlPanel;
import cn.com.dormetra.ui.entity.RemoteBeen;
import cn.com.dormetra.util.RemoteManager;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.newtork.push.IMHPushService;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.Types;

import java.util.HashMap;

/**
 * 会议终端遥控器：方向键盘、返回/主页/菜单/音量键、数字和文字键盘，以及云台遥控入口。
 * Each key goes to the terminal ("contact_id") as an mx.box.phone_remote push with its Android
 * key code. A terminal not reached by a scan ("scaned_box" false) is controlled only after the
 * server confirms the right to.
 */
public class MxRemoteActivity extends BaseActivity {
    private long contactId;
    private TextView nameView;
    private ControlPanel controlPanel;
    private CheckBox voiceCheckBox;
    private CheckBox vibrateCheckBox;

    private Vibrator vibrator;
    private SoundPool soundPool;
    private int soundId;

    @Override
    public int getResID() {
        return R.layout.activity_mx_remote;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        // Without a "contact_id" extra the id stays -1, and initData closes the screen before any
        // check.
        contactId = getIntent().getLongExtra("contact_id", -1);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle("遥控器");
        }
        nameView = (TextView) findViewById(R.id.tv_remote_name);
        controlPanel = (ControlPanel) findViewById(R.id.control_panel);
        voiceCheckBox = (CheckBox) findViewById(R.id.cb_remote_voice);
        vibrateCheckBox = (CheckBox) findViewById(R.id.cb_remote_vibrate);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // At most one stream plays at a time, so a quick run of presses never stacks key sounds.
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        // Loading is asynchronous, so a press before it finishes sends its key with no sound.
        soundId = soundPool.load(this, R.raw.remote_key, 1);

        controlPanel.setContactId(contactId);
        // The panel shares this activity's vibrator and sound pool, so its keys give the same
        // feedback under the same two settings.
        controlPanel.setRemoteConfigure(vibrator, soundPool, soundId, ControlPanel.ControlModeEnum.SIMPLE);
        voiceCheckBox.setChecked(SharePreferenceUtil.isRemoteVoiceOn());
        vibrateCheckBox.setChecked(SharePreferenceUtil.isRemoteVibrateOn());
        nameView.setText(getTerminalName());
    }

    @Override
    public void setListener(Activity target) {
        super.setListener(target);
        voiceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // sendKey reads this setting on every press, so a change takes effect on the next
                // key.
                SharePreferenceUtil.setRemoteVoiceOn(isChecked);
            }
        });
        vibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharePreferenceUtil.setRemoteVibrateOn(isChecked);
            }
        });
        // Each button sends the Android key code itself, e.g. KEYCODE_BACK goes out as "4".
        setKey(R.id.btn_remote_back, KeyEvent.KEYCODE_BACK);
        setKey(R.id.btn_remote_home, KeyEvent.KEYCODE_HOME);
        setKey(R.id.btn_remote_menu, KeyEvent.KEYCODE_MENU);
        setKey(R.id.btn_remote_volume_up, KeyEvent.KEYCODE_VOLUME_UP);
        setKey(R.id.btn_remote_volume_down, KeyEvent.KEYCODE_VOLUME_DOWN);
        findViewById(R.id.btn_remote_keypad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keypad sends to the same terminal and shares the key sound and vibration.
                BottomPopupView keypad = new BottomPopupView(MxRemoteActivity.this, contactId);
                keypad.setFeedback(vibrator, soundPool, soundId);
            }
        });
        findViewById(R.id.btn_remote_ptz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MxRemoteActivity.this, MxRemotePTZActivity.class);
                // The PTZ screen closes at once if it gets no id, so the same id is passed on.
                intent.putExtra("contact_id", contactId);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // A missing id means there is no terminal to send to, so nothing else runs.
        if (contactId < 0) {
            finish();
            return;
        }
        // Only a terminal not reached by a scan needs the server to confirm the right to control
        // it.
        if (!getIntent().getBooleanExtra("scaned_box", false)) {
            checkControlRight();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pool is shared with the panel and popups, so after this none of them can play the
        // key sound.
        soundPool.release();
    }

    /**
     * Closes the screen when the server says this user may not control the terminal; a failed
     * check leaves it open.
     */
    private void checkControlRight() {
        MHCore.getInstance().getContactService().fetchLegalReceivers(contactId, new MHOperationCallback<Boolean, Types.Ignored>() {
            @Override
            public void onSuccess(@Nullable Boolean result) {
                // A null answer counts as no right, the same as false.
                if (result == null || !result) {
                    WidgetUtil.showToast("您当前无权限控制此终端");
                    finish();
                }
            }

            @Override
            public void onFailure(int code, @Nullable Types.Ignored obj) {
                // Only logged: a failed check does not close the screen.
                MxLog.warn("control right not checked", code);
            }
        });
    }

    /**
     * The contact's name; for a scanned terminal not among the contacts, the name its code gave.
     */
    private String getTerminalName() {
        MHIContact contact = ContactUtil.getContactById(contactId);
        // A null or empty contact name falls through to the scanned remotes.
        if (contact != null && contact.getName() != null && contact.getName().length() > 0) {
            return contact.getName();
        }
        for (RemoteBeen remote : RemoteManager.getInstance().getRemotes()) {
            // Remote ids are strings, so the id is compared as decimal text, e.g. 1024 as "1024";
            // a remote with a null name is passed over.
            if (String.valueOf(contactId).equals(remote.getId()) && remote.getName() != null) {
                return remote.getName();
            }
        }
        return "会议终端";
    }

    private void setKey(int viewId, final int keyCode) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKey(keyCode);
            }
        });
    }

    private void sendKey(int keyCode) {
        if (SharePreferenceUtil.isRemoteVoiceOn()) {
            // Full volume on both channels, priority 0, no loop, normal speed.
            soundPool.play(soundId, 1, 1, 0, 0, 1);
        }
        if (SharePreferenceUtil.isRemoteVibrateOn()) {
            vibrator.vibrate(60);
        }
        HashMap<String, String> param = new HashMap<>();
        // The key code goes as decimal text under "keycode".
        param.put("keycode", String.valueOf(keyCode));
        MHCore.getInstance().getPushService().sendMessageWithParams(IMHPushService.P2PMessage.MX_BOX_PHONE_REMOTE, contactId, param);
    }
}
