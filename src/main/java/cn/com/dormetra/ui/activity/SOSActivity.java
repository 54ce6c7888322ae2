/*
 * Lets the user view, change and dial a stored SOS phone number. initLayout shows the window over
 * the lock screen, binds the views with ButterKnife and fills the number field from the sosPhone
 * preference. The edit button checks the number and saves it. The call button checks the number,
 * plays a prompt, then starts an ACTION_CALL intent and finishes. The mediaPlayer field is shared
 * by onClickCall, its completion listener and onDestroy, and onDestroy releases it if it is set.
 */
package cn.com.dormetra.ui.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.MediaPlayUtils;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;

/**
 * 设置SOS手机号码
 * 拨打紧急号码前播放提示音
 */
public class SOSActivity extends BaseActivity {

    public static final String ZZX_ACTION_MIC = "zzx_action_mic";
    public static final String COM_SONIM_INTENT_ACTION_SOS_KEY_DOWN = "com.sonim.intent.action.SOS_KEY_DOWN";
    public static final String ACTION_CALL_SOS_CONTACT = "action_call_sos_contact";
    public static final String COM_SONIM_INTENT_ACTION_SOS_KEY_UP = "com.sonim.intent.action.SOS_KEY_UP";

    @BindView(R.id.sos_mobile)
    EditText sosMobileEditText;

    MediaPlayer mediaPlayer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public int getResID() {
        return R.layout.activity_sos_phone;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        // FLAG_TURN_SCREEN_ON and FLAG_SHOW_WHEN_LOCKED bring this screen up over a dark, locked
        // device. FLAG_KEEP_SCREEN_ON keeps the display lit while the activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Binding must happen before sosMobileEditText is read or written, because the field stays
        // null until ButterKnife fills it.
        ButterKnife.bind(this);
        sosMobileEditText.setText(MHAppPreference.getInstance().sosPhone.get());
        // Moves the caret to the end of the prefilled number; a stored "12345" puts it at index 5.
        // This is skipped when nothing is stored, since there is no text to place it after.
        if(!TextUtils.isEmpty(MHAppPreference.getInstance().sosPhone.get())){
            sosMobileEditText.setSelection(MHAppPreference.getInstance().sosPhone.get().length());
        }
        // The title "紧急号码" (emergency number) is set only when the theme provides an action bar.
        ActionBar actionBar = getActionBar();
        if(actionBar != null){
            actionBar.setTitle("紧急号码");
        }
    }

    @OnClick(R.id.btn_call)
    public void onClickCall(){
        // Validity is decided by SundryUtil.isValidAccount on the raw, untrimmed text. An invalid
        // entry only shows a toast, and nothing is dialled.
        if(SundryUtil.isValidAccount(sosMobileEditText.getText().toString())){
            try {
                // The call is placed only after the prompt finishes playing; if the player cannot
                // be created (null), a message is shown and the number is dialled at once.
                mediaPlayer = MediaPlayUtils.createSosPromptPlayer();
                if (mediaPlayer != null){
                    mediaPlayer.start();
                    WidgetUtil.showToast("正在为您呼叫紧急联系人");
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {

                            // The number is read from the field when playback ends, so any edit
                            // made during the prompt is what gets dialled.
                            mediaPlayer.release();
                            // ACTION_CALL dials straight away without a confirmation screen, so
                            // the app must hold the CALL_PHONE permission.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sosMobileEditText.getText().toString()));

                            startActivity(intent);
                            finish();
                        }
                    });                    } else {
                    WidgetUtil.showToast("语音提示失败");
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sosMobileEditText.getText().toString())));
                    finish();
                }

                } catch (Exception e){
                    // Any exception thrown while creating or starting the player leads here, so
                    // the call is still placed even when the prompt fails.
                    WidgetUtil.showToast("语音提示失败");
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sosMobileEditText.getText().toString()));

                    startActivity(intent);
                    finish();

                    MxLog.debug("提示失败");
                }
            }else{
                WidgetUtil.showToast("号码有误，拨打失败");
            }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where the call button was never pressed and no player was
        // created.
        if (mediaPlayer != null){
            mediaPlayer.release();
        }
    }

    @OnClick(R.id.btn_edit)
    public void onClickEdit(){
        // A number is saved only if it passes the same check as dialling. The check runs on the
        // untrimmed text, and the trimmed text is what gets stored.
        if(SundryUtil.isValidAccount(sosMobileEditText.getText().toString())){
            // setAndCommit writes the value to storage at once, so the next time this screen opens
            // it shows the saved number.
            MHAppPreference.getInstance().sosPhone.setAndCommit(sosMobileEditText.getText().toString().trim());
            WidgetUtil.showToast("修改成功");
        }else{
            WidgetUtil.showToast("输入号码有误，修改失败");
        }
    }

    @OnClick(R.id.btn_cancel)
    public void onClickCancel(){
        // Cancel closes the screen without saving whatever is typed in the field.
        finish();
    }
}
