/*
 * Shows a full-screen TV home screen with a clock and three buttons: create a personal conference,
 * enter a conference ID, or open settings. On creation it binds the views and builds the model. It
 * also prepares the time-change filter, configures video and echo cancellation once the Linphone
 * service is ready, and reloads video devices two seconds later. Resume restarts the Linphone
 * service if it is not ready, redraws the clock and registers the time receiver, and pause
 * unregisters it. A valid ID returned from the input screen goes to the model's joinGroup, and the
 * model is released on destroy.
 */
package cn.com.dormetra.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.model.MainActivityModel;
import cn.com.dormetra.ui.model.MainActivityModelFactory;
import cn.com.dormetra.util.AppPreference;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.util.StringResourceUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.LinphoneService;
import org.linphone.LinphoneUtils;
import org.linphone.core.LinphoneCore;

public class TvMainActivity extends BaseActivity {
    @Override
    public int getResID() {
        return R.layout.activity_tv_main;
    }

    private MainActivityModel mainActivityModel;
    @Override
    public void preHandle(Message msg) {

    }

    @Override
    public void postHandle(Message msg) {

    }

    @BindView(R.id.currentTime_tv)
    TextView currentTimeTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so the title removal and
        // full-screen flag come ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_main);
        // Binding after setContentView lets the generated binding find currentTimeTv and the three
        // buttons in the inflated layout.
        ButterKnife.bind(this);
        // onClick, onActivityResult and onDestroy all use this model, so it must exist before any
        // of them can run.
        mainActivityModel = MainActivityModelFactory.create(getProgressHandler(), this);

        // The filter is built once here and reused by every onResume registration; TIME_TICK
        // arrives each minute and TIME_CHANGED when the clock is set.
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);

        // The callback runs once the Linphone service is ready. It enables starting video calls
        // and auto-accepting video requests, points the static picture at a file in the app's
        // files directory, and applies the stored echo cancellation setting.
        LinphoneUtils.startServiceAndWaitUntilReady(new LinphoneUtils.ServiceReadyCallback() {
            @Override
            public void call() {
                LinphonePreferences.instance().setInitiateVideoCall(true);
                LinphonePreferences.instance().setAutomaticallyAcceptVideoRequests(true);
                LinphoneManager.getLc2().setStaticPicture(getFilesDir().getAbsolutePath() + "/nowebcamCIF.jpg");

                LinphoneManager.getLc2().enableEchoCancellation(AppPreference.getInstance().enableEchoCancellation.get());
            }
        });

        // Posted to the main thread 2000 ms after onCreate; the reload is skipped when getLc
        // returns null.
        final Runnable reloadDevicesTask = new Runnable() {
            @Override
            public void run() {
                LinphoneCore lc = LinphoneManager.getLc();
                if (lc != null) {
                    lc.reloadVideoDevices();
                }
            }
        };
        ThreadUtil.postMainDelayed(2000, reloadDevicesTask);
    }

    private IntentFilter intentFilter;
    /**
     * Static, so shared by every instance; set to 0 on each resume and whenever updateTime hides
     * the clock.
     */
    public static long last_update_time=-1;
    /**
     * Each broadcast matching intentFilter redraws the clock through updateTime.
     */
    private BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering pairs with the registration in onResume; Android throws when unregistering
        // a receiver that is not registered, so the two calls must stay balanced.
        unregisterReceiver(timeChangeReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts LinphoneService again whenever it reports not ready when the screen comes back.
        if (!LinphoneService.isReady()) {
            startService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
        }

        last_update_time=0;
        updateTime();
        // Registered on every resume and unregistered on pause; the clock is updated first so it
        // is correct before the first tick arrives.
        registerReceiver(timeChangeReceiver,intentFilter);
    }

    /**
     * One handler serves all three buttons; the generated binding routes each button's clicks here
     * through debouncing listeners.
     */
    @OnClick({
            R.id.btn_create_conf,
            R.id.btn_join_conf,
            R.id.btn_setting_conf})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_create_conf:
                mainActivityModel.createPersonalConference();
                break;

            case R.id.btn_join_conf:
                // Request code 1 is the code onActivityResult checks for the ID input screen.
                startActivityForResult(new Intent(this, InputConferenceIDActivity.class), 1);
                break;

            case R.id.btn_setting_conf:
                startActivity(new Intent(this, SettingTvActivity.class));
                break;

            default:
                break;
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request code 1 is handled; cancelled results and other requests
        // fall through with no effect.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (data != null) {
                String groupId = data.getStringExtra("conferenceID");
                if (TextUtils.isEmpty(groupId)) {
                    WidgetUtil.showToast("无效的" + StringResourceUtil.getInstance().getString2(com.telvilix.mhapp.R.string.mx_group_id));
                    return;
                }
                // The ID must be exactly ten digits: "0123456789" passes, while "12345" or
                // "01234567890" shows the same invalid-ID toast as an empty value.
                if (!groupId.matches("^\\d{10}$"))  {
                    WidgetUtil.showToast("无效的" + StringResourceUtil.getInstance().getString2(com.telvilix.mhapp.R.string.mx_group_id));
                    return;
                }
                // The progress message is shown first, and then the ten-digit ID is handed to the
                // model.
                progressHandler.showProgressMessage("正在申请加入" + StringResourceUtil.getInstance().getString2(com.telvilix.mhalarm.R.string.mx_group_name));
                mainActivityModel.joinGroup(groupId);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The model is released after the base class has finished its own teardown.
        mainActivityModel.release();
    }

    /**
     * Called from onResume and from the time receiver; the work is posted through runOnUiThread,
     * which runs it at once when already on the UI thread.
     */
    private void updateTime() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String curDate = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
                // A yyyyMMdd string starting with either of these years hides the clock and resets
                // last_update_time instead of showing the time.
                if (curDate.startsWith("1970") || curDate.startsWith("2014")) {
                    currentTimeTv.setVisibility(View.GONE);
                    last_update_time = 0;
                    return;
                }
                // Month and day use a fixed Chinese pattern, and the time part follows the
                // system's 12- or 24-hour setting through DateFormat.getTimeFormat.
                String currentTime = new SimpleDateFormat("MM月dd日", Locale.CHINA).format(new Date())
                        + " " + DateFormat.getTimeFormat(getApplicationContext()).format(new Date());
                // The text and visibility are set only when the view is bound.
                if (currentTimeTv != null) {
                    currentTimeTv.setText(currentTime);
                    currentTimeTv.setVisibility(View.VISIBLE);
                }
            }
        });

    }
}
