/*
 * A bottom popup keypad of nine keys that sends each tapped key as a key code with type "1" to the
 * given contact, through the MHCore push service. initPopup inflates
 * location_layout_bottom_popupview, dims the host activity window and can hide keys 2, 7, 8 and 9.
 * It routes every key, the keypad image and the cancel button to onClick. A key press leaves the
 * popup open, while the keypad image and cancel close it. dismiss restores the window opacity.
 * setFeedback has to be called before clicks while sound or vibration is on.
 */
package cn.com.dormetra.phonecall.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.SharePreferenceUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.newtork.push.IMHPushService;

import java.util.HashMap;

/**
 * 输入遥控弹窗，没有del键
 */
public class LocationPopupView extends PopupWindow implements View.OnClickListener {
    private Activity activity;
    private ViewGroup number1Layout;
    private ViewGroup number2Layout;
    private ViewGroup number3Layout;
    private ViewGroup number4Layout;
    private ViewGroup number5Layout;
    private ViewGroup number6Layout;
    private ViewGroup number7Layout;
    private ViewGroup number8Layout;
    private ViewGroup number9Layout;
    private ImageView keypadImage;
    private Button cancelButton;
    private long contactId;
    private Vibrator vibrator;
    private SoundPool soundPool;
    private int soundId;
    /**
     * initPopup reads this, so the constructor assigns it before calling initPopup.
     */
    private boolean compactKeys;

    private void initPopup(final Activity activity, final long contactId) {
        this.activity = activity;
        this.contactId = contactId;
        LayoutInflater inflater = (LayoutInflater) this.activity.getLayoutInflater();
        final View remoteLayout = inflater.inflate(R.layout.location_layout_bottom_popupview, null);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setContentView(remoteLayout);
        this.setFocusable(true);

        //设置popupwindow背景透明度
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Dims the activity window to 25% opacity until dismiss sets it back to 1.
        params.alpha = 0.25f;
        activity.getWindow().setAttributes(params);

        ColorDrawable dw = new ColorDrawable(this.activity.getResources().getColor(R.color.blank_space));
        this.setBackgroundDrawable(dw);

        number1Layout = (ViewGroup)remoteLayout.findViewById(R.id.sl_number1);
        number2Layout = (ViewGroup)remoteLayout.findViewById(R.id.sl_number2);
        number3Layout = (ViewGroup)remoteLayout.findViewById(R.id.sl_number3);
        number4Layout = (ViewGroup)remoteLayout.findViewById(R.id.sl_number4);
        number5Layout = (ViewGroup)remoteLayout.findViewById(R.id.sl_number5);
        number6Layout = (ViewGroup)remoteLayout.findViewById(R.id.sl_number6);
        number7Layout = (ViewGroup)remoteLayout.findViewById(R.id.sl_number7);
        number8Layout = (ViewGroup)remoteLayout.findViewById(R.id.sl_number8);
        number9Layout = (ViewGroup)remoteLayout.findViewById(R.id.sl_number9);
        keypadImage = (ImageView) remoteLayout.findViewById(R.id.iv_key_keypad);
        cancelButton = (Button) remoteLayout.findViewById(R.id.btn_key_keypad_cancel);


        // INVISIBLE keeps the hidden keys' space, so the remaining keys do not move.
        if (compactKeys) {
            // hide keys 2, 7, 8 and 9
            number2Layout.setVisibility(View.INVISIBLE);
            number7Layout.setVisibility(View.INVISIBLE);
            number8Layout.setVisibility(View.INVISIBLE);
            number9Layout.setVisibility(View.INVISIBLE);

        }


        number1Layout.setOnClickListener(this);
        number2Layout.setOnClickListener(this);
        number3Layout.setOnClickListener(this);
        number4Layout.setOnClickListener(this);
        number5Layout.setOnClickListener(this);
        number6Layout.setOnClickListener(this);
        number7Layout.setOnClickListener(this);
        number8Layout.setOnClickListener(this);
        number9Layout.setOnClickListener(this);
        keypadImage.setOnClickListener(this);
        cancelButton.setOnClickListener(this);


        LayoutInflater layoutInflater = LayoutInflater.from(this.activity);
        View view = layoutInflater.inflate(R.layout.activity_mx_remote, null);
        this.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        this.showAsDropDown(remoteLayout);
    }

    public LocationPopupView(Activity activity, final long contactId, boolean compactKeys) {
        super();
        this.compactKeys = compactKeys;
        initPopup(activity, contactId);
    }

    @Override
    public void dismiss() {
        // Restores the full window opacity that initPopup lowered.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1f;
        activity.getWindow().setAttributes(params);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Sound and vibration come first, so cancel taps also give feedback.
        boolean isVibrate = SharePreferenceUtil.isRemoteVibrateOn();
        if (SharePreferenceUtil.isRemoteVoiceOn()) {
            soundPool.play(soundId, 1, 1, 0, 0, 1);
        }
        if (isVibrate) {
            vibrator.vibrate(60); //震动60ms
        }

        int keyCode = -1;
        switch (v.getId()) {
            // The codes are not in digit order: keys 1, 4, 3, 6, 8, 2, 5, 7, 9 take 29 to 37 in
            // turn, so key 2 sends 34.
            case R.id.sl_number1:
                keyCode = 29;   // 1
                break;
            case R.id.sl_number2:
                keyCode = 34;   // 2
                break;
            case R.id.sl_number3:
                keyCode = 31;   // 3
                break;
            case R.id.sl_number4:
                keyCode = 30;   // 4
                break;
            case R.id.sl_number5:
                keyCode = 35;   // 5
                break;
            case R.id.sl_number6:
                keyCode = 32;   // 6
                break;
            case R.id.sl_number7:
                keyCode = 36;   // 7
                break;
            case R.id.sl_number8:
            	keyCode = 33;   // 8
                break;
            case R.id.sl_number9:
                keyCode = 37;   // 9
                break;
            case R.id.btn_key_keypad_cancel:
            case R.id.iv_key_keypad:
                // Only cancel and the keypad image close the popup.
                this.dismiss();
                return;
            default:
                break;
        }

        // There is no dismiss here, so the popup stays open for further keys, and the type is
        // always "1".
        if (keyCode > 0) {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("keycode", String.valueOf(keyCode));
                data.put("type", "1");
                MHCore.getInstance().getPushService().sendMessageWithParams(IMHPushService.P2PMessage.MX_BOX_PHONE_REMOTE, contactId, data);
        }
    }

    /**
     * Supplies the sound and vibration objects that onClick uses when the matching preference is
     * on.
     */
    public void setFeedback(Vibrator vibrator, SoundPool mVideoSoundpool, int soundId) {
        this.vibrator = vibrator;
        this.soundPool = mVideoSoundpool;
        this.soundId = soundId;
    }
}
