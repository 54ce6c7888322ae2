/*
 * Handles a tap on the verification-code button. It checks the phone number, and under two runtime
 * flags an image code, then disables the button, shows a progress dialog and asks the login
 * service for a code for the country code plus number. All inputs and result handling go through
 * ListenerCallback. A success stamps captchaRequestTime, which starts a 60-second lockout that a
 * background thread paints onto the button through the activity's UI thread; a failure re-enables
 * the button at once. Taps made while the lockout runs are ignored.
 */
package cn.com.dormetra.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;

import cn.com.dormetra.phonecall.R;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.login.MHILoginService;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONObject;

/**
 * 获取验证码按钮的响应函数
 *
 */
public class CaptchaClickListener implements View.OnClickListener {
    /**
     * Supplies the screen's views and inputs and receives the outcome; when getActivity() returns
     * null, the request callbacks and the countdown skip their view updates.
     */
    public interface ListenerCallback {
        Activity getActivity();

        Button getCaptchaButton();
        boolean isSignUp();
        String getPhoneNumber();
        String getCountryCode();

        String getUserId();
        String getImageCaptcha();

        void prepareRequest();
        void onRequestSucceeded(JSONObject responseObj);
        void onRequestFailed(int errCode, JSONObject responseObj);
    }

    ListenerCallback callback;
    public CaptchaClickListener(ListenerCallback callback) {
        this.callback = callback;
    }

    /**
     * Set only after a successful request and never cleared, so the lockout restarts only on the
     * next success.
     */
    private Calendar captchaRequestTime = null;

    /**
     * Integer division of the elapsed milliseconds gives whole seconds: 15,300 ms after the stamp
     * yields 60 - 15 = 45, and from 60,000 ms on the result is zero or less. Returns -1 before any
     * success, which every caller treats like an expired lockout.
     */
    private int getRemainingSeconds() {
        if (captchaRequestTime == null) {
            return -1;
        }

        return (int)(60 - (GregorianCalendar.getInstance().getTimeInMillis() -
                captchaRequestTime.getTimeInMillis()) / 1000);
    }

    /**
     * Touches views, so it must run on the UI thread; at 45 seconds left the disabled button reads
     * "45s", and at zero or below the normal label and the enabled state come back.
     */
    private void updateCaptchaButton() {
        int seconds = getRemainingSeconds();
        if (seconds > 0) {
            callback.getCaptchaButton().setText(String.valueOf(seconds) + "s");
            callback.getCaptchaButton().setEnabled(false);
        } else {
            callback.getCaptchaButton().setText(R.string.get_captcha);
            callback.getCaptchaButton().setEnabled(true);
        }
    }

    /**
     * The false return when there is no activity is what stops the countdown loop.
     */
    private boolean postCaptchaButtonUpdate() {
        Activity activity = callback.getActivity();
        if (activity == null) {
            return false;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateCaptchaButton();
            }
        });

        return true;
    }

    @Override
    public void onClick(View v) {
        // Still inside the lockout window, so no second request is sent.
        if (getRemainingSeconds() > 0) {
            return;
        }

        // Runs before any input is read or validated, so it is called even when validation below
        // rejects the tap.
        callback.prepareRequest();

        String phoneNumber = callback.getPhoneNumber();

        if (!SundryUtil.isValidAccount(phoneNumber)) {
            WidgetUtil.showToastRes(R.string.error_invalid_mobile);
            return;
        }

        // An empty image code blocks the request only when both runtime flags are on; otherwise
        // the value is passed on as it is, empty or not.
        if (MHAppRuntimeInfo.isShareOn() && MHAppRuntimeInfo.isLogEnabled() &&StringUtil.isEmpty((CharSequence)callback.getImageCaptcha())) {
            WidgetUtil.showToast("\u8bf7\u8f93\u5165\u56fe\u7247\u9a8c\u8bc1\u7801");
            return;
        }

        // The account name is the country code followed directly by the number, with no separator.
        final String userName = callback.getCountryCode() + phoneNumber;

        // From here the button stays disabled: the failure path re-enables it, and on success the
        // countdown thread controls it.
        callback.getCaptchaButton().setEnabled(false);
        CharSequence prompt = callback.getActivity().getText(R.string.requesting_captcha_message);
        final ProgressDialog progressDialog = ProgressDialog.show(callback.getActivity(), "", prompt);

        MHILoginService.VerificationCodeType verificationCodeType = callback.isSignUp() ?
                MHILoginService.VerificationCodeType.SIGN_UP : MHILoginService.VerificationCodeType.SIGN_IN;

        // Every view change in the callbacks below goes through runOnUiThread, so they work
        // whichever thread delivers them.
        MHCore.getInstance().getLoginService().requestVerificationCode(callback.getUserId(), callback.getImageCaptcha(), userName, "phone", new MHOperationCallback.JsonCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                super.onSuccess(response);
                if(response != null) {
                    // Any 'ret' value other than 20001, including a missing field read as -1,
                    // falls through to the success path.
                    int errCode = GsonUtil.getInt(response, "ret", -1);
                    if(errCode == 20001) {
                        // Taken as a failure: the dialog is dismissed and the button enabled again.
                        onFailure(errCode, response);
                        return;
                    }
                }
                // The response is not forwarded; the screen receives null.
                callback.onRequestSucceeded(null);
                // This stamp is what onClick and the countdown loop both read.
                captchaRequestTime = GregorianCalendar.getInstance();
                final Activity activity = callback.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            WidgetUtil.showToast(activity.getString(R.string.request_captcha_ok_format, phoneNumber));
                        }
                    });
                }

                //更新BUTTON
                ThreadUtil.postNewThreadTagged(new Runnable() {
                    @Override
                    public void run() {
                        // Repaints about every 100 ms while time remains and an activity exists;
                        // the extra post after the loop restores the enabled button with its
                        // normal label, and it does nothing when the activity is gone.
                        while(getRemainingSeconds() > 0 && postCaptchaButtonUpdate()) {
                            ThreadUtil.sleepMillis(100);
                        }
                        postCaptchaButtonUpdate();
                    }
                });
            }

            @Override
            public void onFailure(int errCode, JsonObject response) {
                super.onFailure(errCode, response);
                // Only the error code reaches the screen, and for the diverted 20001 reply that
                // code is 20001; the response object is replaced by null.
                callback.onRequestFailed(errCode, null);
                Activity activity = callback.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.getCaptchaButton().setEnabled(true);
                            progressDialog.dismiss();
                        }
                    });
                }
            }

        });
    }
}
