/*
 * A bottom popup keypad that sends remote-control messages to the contact given at construction,
 * through the MHCore push service. initPopup inflates the layout, dims the host activity window
 * and routes every key to onClick. onClick plays the optional sound and vibration, maps the tapped
 * view to a key code or to typed text, and sends it as MX_BOX_PHONE_REMOTE params. In SETPTZ mode
 * a key press carries type "0" instead of "1". dismiss restores the window opacity that initPopup
 * lowered.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.MxRemotePTZActivity;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.newtork.push.IMHPushService;

import java.util.HashMap;

public class BottomPopupView extends PopupWindow implements View.OnClickListener {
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
    private ViewGroup number0Layout;
    private ViewGroup deleteLayout;
    private ImageView keypadImage;
    private Button cancelButton;
    private EditText textInput;
    private Button confirmButton;
    private long contactId;
    private Vibrator vibrator;
    private SoundPool soundPool;
    private int soundId;
    /**
     * This is null unless the three-argument constructor is used; only SETPTZ changes what a key
     * press sends.
     */
    private MxRemotePTZActivity.RemotePTZEnum remotePTZMode;

    /**
     * Both constructors share this; it sets the contactId that every send in onClick uses.
     */
    private void initPopup(final Activity activity, final long contactId) {
        this.activity = activity;
        this.contactId = contactId;
        LayoutInflater inflater = (LayoutInflater) this.activity.getLayoutInflater();
        final View remoteLayout = inflater.inflate(R.layout.layout_bottom_popupview, null);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setContentView(remoteLayout);
        this.setFocusable(true);

        //设置popupwindow背景透明度
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Dims the host activity window to 25% opacity; dismiss sets it back to 1.
        params.alpha = 0.25f;
        activity.getWindow().setAttributes(params);

        ColorDrawable dw = new ColorDrawable(this.activity.getResources().getColor(R.color.blank_space));
        this.setBackgroundDrawable(dw);

        number1Layout = (ViewGroup) remoteLayout.findViewById(R.id.sl_number1);
        number2Layout = (ViewGroup) remoteLayout.findViewById(R.id.sl_number2);
        number3Layout = (ViewGroup) remoteLayout.findViewById(R.id.sl_number3);
        number4Layout = (ViewGroup) remoteLayout.findViewById(R.id.sl_number4);
        number5Layout = (ViewGroup) remoteLayout.findViewById(R.id.sl_number5);
        number6Layout = (ViewGroup) remoteLayout.findViewById(R.id.sl_number6);
        number7Layout = (ViewGroup) remoteLayout.findViewById(R.id.sl_number7);
        number8Layout = (ViewGroup) remoteLayout.findViewById(R.id.sl_number8);
        number9Layout = (ViewGroup) remoteLayout.findViewById(R.id.sl_number9);
        number0Layout = (ViewGroup) remoteLayout.findViewById(R.id.sl_number0);
        deleteLayout = (ViewGroup) remoteLayout.findViewById(R.id.sl_delete);
        keypadImage = (ImageView) remoteLayout.findViewById(R.id.iv_key_keypad);
        cancelButton = (Button) remoteLayout.findViewById(R.id.btn_key_keypad_cancel);

        textInput = (EditText) remoteLayout.findViewById(R.id.remote_text_edit);
        confirmButton = (Button) remoteLayout.findViewById(R.id.btn_remote_text_confirm);


        number1Layout.setOnClickListener(this);
        number2Layout.setOnClickListener(this);
        number3Layout.setOnClickListener(this);
        number4Layout.setOnClickListener(this);
        number5Layout.setOnClickListener(this);
        number6Layout.setOnClickListener(this);
        number7Layout.setOnClickListener(this);
        number8Layout.setOnClickListener(this);
        number9Layout.setOnClickListener(this);
        number0Layout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        keypadImage.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        LayoutInflater layoutInflater = LayoutInflater.from(this.activity);
        View view = layoutInflater.inflate(R.layout.activity_mx_remote, null);
        // Places the popup at the bottom of the screen, anchored to a newly inflated
        // activity_mx_remote view.
        this.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        this.showAsDropDown(remoteLayout);
    }

    public BottomPopupView(Activity activity, final long contactId) {
        super();
        initPopup(activity, contactId);
    }

    /**
     * PTZ variant: initPopup builds the views first, then the cancel button is shown and the
     * keypad image and delete key are hidden. INVISIBLE keeps their layout space.
     */
    public BottomPopupView(Activity activity, final long contactId, MxRemotePTZActivity.RemotePTZEnum mode) {
        super();
        initPopup(activity, contactId);
        this.remotePTZMode = mode;
        cancelButton.setVisibility(View.VISIBLE);
        keypadImage.setVisibility(View.INVISIBLE);
        this.deleteLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void dismiss() {
        // Restores the full activity window opacity before closing.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1f;
        activity.getWindow().setAttributes(params);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Feedback runs before the switch, so cancel and confirm taps also sound and vibrate.
        boolean isVibrate = SharePreferenceUtil.isRemoteVibrateOn();
        if (SharePreferenceUtil.isRemoteVoiceOn()) {
            soundPool.play(soundId, 1, 1, 0, 0, 1);
        }
        if (isVibrate) {
            vibrator.vibrate(60); //震动60ms
        }

        // The value stays -1 for views with no key, so the keyCode > 0 check below sends nothing
        // for them.
        int keyCode = -1;
        switch (v.getId()) {
            case R.id.sl_number1: // 1
                // Digits 1 to 9 map to 8 to 16 in order and 0 maps to 7, so key 5 sends 12.
                keyCode = 8;
                break;
            case R.id.sl_number2: // 2
                keyCode = 9;
                break;
            case R.id.sl_number3: // 3
                keyCode = 10;
                break;
            case R.id.sl_number4: // 4
                keyCode = 11;
                break;
            case R.id.sl_number5: // 5
                keyCode = 12;
                break;
            case R.id.sl_number6: // 6
                keyCode = 13;
                break;
            case R.id.sl_number7: // 7
                keyCode = 14;
                break;
            case R.id.sl_number8: // 8
                keyCode = 15;
                break;
            case R.id.sl_number9: // 9
                keyCode = 16;
                break;
            case R.id.sl_number0: // 0
                keyCode = 7;
                break;
            case R.id.sl_delete: // del
                keyCode = 67;
                break;
            case R.id.btn_key_keypad_cancel:
            case R.id.iv_key_keypad:
                // Closes without sending anything.
                this.dismiss();
                return;
            case R.id.btn_remote_text_confirm:
                String text = textInput.getText().toString();
                // Text of 1 to 12 characters is sent as a "text" param. Empty or longer input only
                // shows a toast and stays in the field.
                if (text.length() == 0) {
                    WidgetUtil.showToast("请输入内容");
                } else if (text.length() > 12) {
                    WidgetUtil.showToast("单次输入内容过长");
                } else {
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("text", text);
                    MHCore.getInstance().getPushService().sendMessageWithParams(IMHPushService.P2PMessage.MX_BOX_PHONE_REMOTE, contactId, data);
                    // After sending, the field is cleared and the keyboard hidden; the popup stays
                    // open for more text.
                    textInput.setText("");
                    WidgetUtil.hideSoftInput(activity, textInput);
                }
                return;
            default:
                break;
        }
        if (keyCode > 0) {
            // SETPTZ sends type "0" and confirms with a toast. Any other mode, including null,
            // sends type "1". Either way the popup closes after one key.
            if (remotePTZMode == MxRemotePTZActivity.RemotePTZEnum.SETPTZ) {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("keycode", String.valueOf(keyCode));
                data.put("type", "0");
                MHCore.getInstance().getPushService().sendMessageWithParams(IMHPushService.P2PMessage.MX_BOX_PHONE_REMOTE, contactId, data);
                WidgetUtil.showToast("设置预置位成功");
                this.dismiss();
            } else {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("keycode", String.valueOf(keyCode));
                data.put("type", "1");
                MHCore.getInstance().getPushService().sendMessageWithParams(IMHPushService.P2PMessage.MX_BOX_PHONE_REMOTE, contactId, data);
                this.dismiss();
            }
        }
    }

    /**
     * Call this before any click while the voice or vibration preference is on, because onClick
     * uses these objects directly.
     */
    public void setFeedback(Vibrator vibrator, SoundPool mVideoSoundpool, int soundId) {
        this.vibrator = vibrator;
        this.soundPool = mVideoSoundpool;
        this.soundId = soundId;
    }
}
