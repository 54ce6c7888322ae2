/*
 * Drives the phone-number login screen. It binds the input views and prefills the last user and
 * country code. SMS captchas are requested through CaptchaClickListener, and the login goes
 * through the SDK login service. saveLoginInputs copies the mobile and captcha inputs into fields
 * before each captcha request and each login click, and later reads use those copies. When the
 * server answers 20001, an image captcha row appears and refreshCaptcha fetches an image; its id
 * and the typed text go back to the captcha request. Signup mode, taken from the arguments, sets
 * the button label, the 404 handling, which request the button sends and the failure string.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.phonecall.UpgradeCheck;
import cn.com.dormetra.sms.SmsResponseCallback;
import cn.com.dormetra.ui.activity.LoginActivity;
import cn.com.dormetra.util.CaptchaClickListener;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.zzhoujay.richtext.RichText;

import org.json.JSONObject;
import org.junit.Assert;

/**
 * Registered as an SmsResponseCallback, but onCallbackSmsContent has an empty body.
 */
public class LoginStep1Fragment extends BaseFragment implements SmsResponseCallback {

    LoginActivity loginActivity;
    /**
     * mobile and captcha hold the input values as last copied by saveLoginInputs; getPhoneNumber
     * and login read these copies, not the EditTexts.
     */
    private String mobile;
    private String captcha;

    private EditText mobileEdit = null;
    /**
     * Holds the dialing code, with or without a leading '+'; getCountryCode and countryTextWatcher
     * both parse it.
     */
    public EditText countryIdShow;
    private EditText captchaEdit = null;
    private Button loginButton = null;
    private Button getCaptchaButton = null;
    public CheckBox privacyCheckBox;
    private LinearLayout captchaLayout;
    private LinearLayout captchaBase64Layout;//图片验证码
    private LinearLayout countryLayout;//国际选择号码 为了方便hide

    private EditText captchaBase64Edit;
    private ImageView captchaBase64Image;
    /**
     * refreshCaptcha sets captchaBase64Data and captchaId together, either to both returned values
     * or both to empty; getUserId passes captchaId to the captcha request.
     */
    private String captchaBase64Data;
    private String captchaId;

    private TextView codeChangeLoginText;

    /**
     * Set through setSignupMode; false until initView reads the arguments.
     */
    private boolean signupMode = false;

    /**
     * Overwritten on every getCountryCode call with the code stripped of '+', before any '00' is
     * added.
     */
    private String countryCode;

    /**
     * The "signup" argument is read back in initView and passed to setSignupMode, so it has to be
     * set before the fragment's view is created.
     */
    public static final LoginStep1Fragment newInstance(boolean signup) {
        LoginStep1Fragment fragment = new LoginStep1Fragment();
        Bundle data = new Bundle();
        data.putBoolean("signup", signup);
        fragment.setArguments(data);

        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    public void initView(View rootView) {
        // Runs before any host is read further down.
        PhoneCallApplication.getInstance().loadHostsConfig();
        // Assumes the host is a LoginActivity; any other activity makes this cast throw
        // ClassCastException.
        loginActivity = (LoginActivity) getActivity();

        mobileEdit = (EditText) rootView.findViewById(R.id.edt_mobile);
        captchaEdit = (EditText) rootView.findViewById(R.id.edt_captcha);
        loginButton = (Button) rootView.findViewById(R.id.btn_login);
        getCaptchaButton = (Button) rootView.findViewById(R.id.btn_get_captcha);
        captchaLayout = (LinearLayout)rootView.findViewById(R.id.login_layout_captcha);
        captchaBase64Layout = (LinearLayout)rootView.findViewById(R.id.login_layout_captcha_base64);
        captchaBase64Edit = (EditText)rootView.findViewById(R.id.edt_captcha_base64);
        captchaBase64Image = (ImageView)rootView.findViewById(R.id.captcha_base64_iv);
        countryLayout = (LinearLayout)rootView.findViewById(R.id.login_layout_country);
        ((TextView) rootView.findViewById(R.id.action_bar_title)).setText("登录");
        // isDsjDevice devices log in with the mobile field alone (see the click listener and
        // login), so the captcha, country and image captcha rows are hidden.
        if(MHAppRuntimeInfo.isDsjDevice()){
            captchaLayout.setVisibility(View.GONE);
            countryLayout.setVisibility(View.GONE);
            captchaBase64Layout.setVisibility(View.GONE);
        }
        // The image captcha row starts hidden unless both flags are on; a 20001 reply makes it
        // visible later.
        if(!MHAppRuntimeInfo.isLogEnabled() || !MHAppRuntimeInfo.isShareOn()){
            captchaBase64Layout.setVisibility(View.GONE);
        }

        codeChangeLoginText = (TextView)rootView.findViewById(R.id.code_change_login_tv);

        // Prefills the phone field with the account that saveLoginInputs stored through
        // setLastLoginUser.
        String lastUser = SharePreferenceUtil.getLastLoginUser("", null);
        mobileEdit.setText(lastUser);
        captchaEdit.setText("");
        countryIdShow = (EditText)rootView.findViewById(R.id.country_id_show);

        privacyCheckBox = (CheckBox) rootView.findViewById(R.id.cb_enable_privacy);

        // 隐私协议勾选框
        if (MHAppRuntimeInfo.isPrivacyCheckEnabled()){
            privacyCheckBox.setVisibility(View.VISIBLE);
        } else {
            privacyCheckBox.setVisibility(View.GONE);
        }

        final CheckBox checkBox = privacyCheckBox;
        // Renders the privacy string as HTML into the checkbox; handleUrlClick returns false for
        // every link.
        RichText.fromHtml(getResources().getString(R.string.txt_layout_privacy)).urlClick(url -> handleUrlClick(url)).into(checkBox);

        // The stored value has the form 'code/name'. With nothing stored, '86/中国' is used, so the
        // field shows '86'.
        String countryCodeWithName = SharePreferenceUtil.getDefaultConAndNum("");
        if(countryCodeWithName.equals("")) {
            countryCodeWithName = "86/中国";
        }
        String[] infoName = countryCodeWithName.split("/");
        countryIdShow.setText(infoName[0]);

        Bundle bundle = getArguments();
        // A missing Bundle and a missing key both mean login mode.
        boolean signup = bundle == null ? false : bundle.getBoolean("signup", false);
        // Called here, after loginButton is bound, so the label is applied now.
        setSignupMode(signup);

        // Stores the current hosts' fallback host in preferences each time the view is created.
        SharePreferenceUtil.setPgmHost(MHServerHosts.getCurrentHosts().getFallbackHost());

        // 刷新验证码
        refreshCaptcha();
        // Tapping the image requests a new one. refreshCaptcha sends nothing when image captcha is
        // disabled or the share flag is off.
        captchaBase64Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshCaptcha();
            }
        });


        // getActivity is null when the fragment is detached; the upgrade check is skipped then.
        if(getActivity()!=null){
            MxLog.info("upgrade check");
            UpgradeCheck.check(getActivity(),false);
        }
    }

    public void setSignupMode(boolean value) {
        signupMode = value;

        // Views may not exist yet when this is called, so only the flag is kept; initView calls
        // it again once the button is bound.
        if (loginButton != null) {
            loginButton.setText(signupMode ? R.string.login_btn_signup : R.string.login_btn_login);
        }
    }

    @Override
    public void initListeners(Activity context, View rootView) {
        // Uses views bound in initView, so it would throw NullPointerException if run before
        // initView.
        loginButton.setOnClickListener(loginClickListener);
        getCaptchaButton.setOnClickListener(captchaClickListener);
        rootView.findViewById(R.id.login_layout_country).setOnClickListener(countrySelectListener);
        // Every edit to the dialing code reports the parsed number to LoginActivity.isIntheList.
        countryIdShow.addTextChangedListener(countryTextWatcher);

        codeChangeLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loginActivity != null) {
                    loginActivity.goStepAuthorizeCode();
                }
            }
        });

        Button back = (Button) rootView.findViewById(R.id.back_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                loginActivity.goStep0();

            }
        });
    }


    /**
     * Login type for phone logins; login replaces it with 'box' on isDsjDevice devices.
     */
    private static final String TYPE_LOGIN = "phone";




    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCallbackSmsContent(String result) {

    }
    private TextWatcher countryTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // num stays 0 for null or empty text.
            int num = 0;
            if (s != null) {
                String str = s.toString();
                char[] chars = str.toCharArray();
                int len = chars.length;
                // Example: '+61' copies the characters after '+' to '61', giving 61. A lone '+'
                // gives 0, and '61' parses directly to 61.
                if (str.startsWith("+")) {
                    if (len > 1) {
                        char[] buf = new char[len - 1];
                        for (int i = 0; i < len - 1; i++) {
                            buf[i] = chars[1 + i];
                        }
                        String doubleValue = new String(buf);
                        num = Integer.parseInt(doubleValue);
                    } else {
                        String doubleValue = "0";
                        num = Integer.parseInt(doubleValue);
                    }
                } else {
                    if (!str.equals("")) {
                        num = Integer.parseInt(str);
                    }
                }

            }
            // Reports only while attached to a LoginActivity.
            if (LoginStep1Fragment.this.getActivity() != null) {
                if (LoginStep1Fragment.this.getActivity() instanceof LoginActivity) {
                    ((LoginActivity) LoginStep1Fragment.this.getActivity()).isIntheList(num);
                }
            }
        }
    };



    /**
     * Copies both inputs into fields. Only when the account passes isValidAccount is it saved as
     * the last login user, with the country code saved without the '00' prefix.
     */
    private void saveLoginInputs() {
        mobile = WidgetUtil.getText(mobileEdit, true);
        captcha = WidgetUtil.getText(captchaEdit, true);

        if (SundryUtil.isValidAccount(mobile)) {
            SharePreferenceUtil.setLastLoginUser(mobile);
            MHSDKPreference.getInstance().countryCode.set(getCountryCode(false));
            countryIdShow.getText().toString();
        }
    }

    /**
     * Connects CaptchaClickListener to this fragment. prepareRequest runs saveLoginInputs, so
     * getPhoneNumber then returns the freshly copied mobile.
     */
    private CaptchaClickListener captchaClickListener = new CaptchaClickListener(new CaptchaClickListener.ListenerCallback() {
        @Override
        public Activity getActivity() {
            return LoginStep1Fragment.this.getActivity();
        }

        @Override
        public String getPhoneNumber() {
            return mobile;
        }

        @Override
        public Button getCaptchaButton() {
            return getCaptchaButton;
        }

        @Override
        public void prepareRequest() {
            saveLoginInputs();
        }

        @Override
        public void onRequestSucceeded(JSONObject param) {

        }

        @Override
        public void onRequestFailed(int errorCode, JSONObject param) {
            // In login mode, 404 posts 10004 with login_login_failed_not_signup and calls
            // goStep1(true). In signup mode it falls through to the branches below.
            if (errorCode == 404 && !signupMode) {
                loginActivity.getProgressHandler().sendObject(10004, R.string.login_login_failed_not_signup);
                loginActivity.goStep1(true);
                return;
            }

            // -1 and -2 switch to the next server host and store the returned index in
            // serverHostIndex.
            if (errorCode == -1 || errorCode == -2) {
                int serverIndex = MHServerHosts.switchToNext();
                MHAppPreference.getInstance().serverHostIndex.set(serverIndex);
                WidgetUtil.showToast("获取验证码失败，请检查网络是否正常");
            }else if(errorCode == 20001){
                //需要输入图片验证码
                WidgetUtil.showToast("请输入图片识别码");
                // Turns the share flag on, which refreshCaptcha requires, before the row is shown
                // and an image is fetched.
                MHAppRuntimeInfo.setShareOn(true);
                captchaBase64Layout.setVisibility(View.VISIBLE);
                refreshCaptcha();
            }
            else {
                // Other codes fetch a new image (when allowed) and post 10004 with the
                // captcha-failed string.
                refreshCaptcha();
                loginActivity.getProgressHandler().sendObject(10004, R.string.login_get_captcha_failed);
            }


        }

        @Override
        public boolean isSignUp() {
            return signupMode;
        }

        @Override
        public String getCountryCode() {
            return LoginStep1Fragment.this.getCountryCode(true);
        }


        // Carries the image captcha id: empty after a failed image fetch, null before any fetch.
        @Override
        public String getUserId() {
            return captchaId;
        }

        @Override
        public String getImageCaptcha() {
            // The typed image text, read when the request is built.
            return captchaBase64Edit.getText().toString();
        }
    });

    static boolean handleUrlClick(String url) {
        return false;
    }

    /**
     * The checks run in order: copy the inputs, then require the privacy box if it is shown.
     * isDsjDevice devices then skip account and captcha validation and log in directly. Otherwise
     * both inputs must be valid before signUp or login(3) runs.
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            saveLoginInputs();

            if (privacyCheckBox.getVisibility() == View.VISIBLE) {
                if (!privacyCheckBox.isChecked()) {
                    WidgetUtil.showToast("请勾选同意服务协议和隐私政策");
                    return;
                }
            }

            if (MHAppRuntimeInfo.isDsjDevice()) {
                loginActivity.getProgressHandler().showProgressResource(R.string.requesting_login_message);
                login(3);
                return;
            }

            if (!SundryUtil.isValidAccount(mobile)) {
                WidgetUtil.showToastRes(R.string.error_invalid_mobile);
                return;
            }

            if (!SundryUtil.isValidPin(captcha)) {
                WidgetUtil.showToastRes(R.string.error_invalid_captcha);
                return;
            }

            if (signupMode) {
                loginActivity.getProgressHandler().showProgressResource(R.string.requesting_signup_message);
                signUp();
            } else {
                loginActivity.getProgressHandler().showProgressResource(R.string.requesting_login_message);
                // 3 allows up to three attempts when network errors -1 or -2 repeat.
                login(3);
            }
        }
    };
    private View.OnClickListener countrySelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loginActivity.goSelectCountry();
        }
    };

    //获取国际区号
    private String getCountryCode(boolean isPlus) {
        // Example: '+61' yields '61', returned as '0061' when isPlus is true. '852' yields '852'
        // or '00852', and a lone '+' falls back to '86'.
        countryCode = null;
            String phoneCode = WidgetUtil.getText(countryIdShow, true);
        if (!phoneCode.startsWith("+")) {
            countryCode = phoneCode;
        } else {
            //+61 就算出 61 -> 0061
            char[] req = phoneCode.toCharArray();
            if (req.length > 1) {
                char[] resp = new char[req.length - 1];
                for (int i = 0; i < req.length - 1; i++) {
                    resp[i] = req[1 + i];

                }
                countryCode = new String(resp);
            } else {
                countryCode = "86";
            }
        }
        if (isPlus) {
            return "00" + countryCode;
        } else {
            return countryCode;
        }
    }


    //刷新图片验证码
    private void refreshCaptcha() {
        // Sends no request when image captcha is disabled or the share flag is off; both 20001
        // handlers turn the flag on before calling this.
        if(MHAppRuntimeInfo.isImageCaptchaDisabled()){
            MxLog.info(MHAppRuntimeInfo.isImageCaptchaDisabled());
            return;
        }else if (!MHAppRuntimeInfo.isShareOn()) {
            return;
        }

        MHCore.getInstance().getLoginService().createCaptcha(new SundryUtil.IGenericCallback2<String, String>() {
            @Override
            public void onResult(String s1, String s2) {
                MxLog.info("CaptchaCreate",s2,s1);

                // If either result is empty, both fields are cleared, so getUserId returns empty
                // and the old image stays on screen.
                if(StringUtil.isEmpty(s1)||StringUtil.isEmpty(s2)){
                    captchaBase64Data = "";
                    captchaId = "";
                    WidgetUtil.showToast("获取图片验证码异常，请点击图片刷新");
                }else{
                    captchaBase64Data = s1;
                    captchaId = s2;

                    // Decodes on a new thread, then posts the bitmap to the main thread for the
                    // ImageView; a null decode leaves the old image.
                    ThreadUtil.postNewThreadTagged(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = decodeBase64Bitmap(captchaBase64Data);
                            if(bitmap!=null){
                                ThreadUtil.postMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        captchaBase64Image.setImageBitmap(bitmap);
                                    }
                                });
                            }
                        }
                    });

                }

            }
        });
    }
    private void signUp() {
        Assert.assertTrue(false);

    }

    /**
     * retryCount is the number of attempts left; below 1 nothing is sent.
     */
    private void login(int retryCount) {

        if (retryCount < 1) {
            return;
        }
        String loginType = TYPE_LOGIN;
        // Example: dialing code '+61' and mobile '412345678' give the account '0061412345678'.
        String loginAccount = getCountryCode(true) + mobile;

        // isDsjDevice devices send the bare mobile with type 'box'.
        if (MHAppRuntimeInfo.isDsjDevice()) {
            // 使用智能盒子登录入口
            loginAccount = mobile;
            loginType = "box";
        }

        MHCore.getInstance().getLoginService().login(loginAccount, captcha, loginType, new MHOperationCallback.SimpleCallback() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                // Clears the share flag, so refreshCaptcha fetches no images after login.
                MHAppRuntimeInfo.setShareOn(false);
                MxLog.info("login server ok");
                loginActivity.getProgressHandler().clearProgress();
                MHAppRuntimeInfo.setForeground(false);
                MHAppPreference.getInstance().phoneAuthorizeCodeLogin.set(false);

                MHIContact contact = ContactUtil.getMyContact();
                assert contact != null;
                // A non-empty name other than '未命名' posts 10002; otherwise the user goes on to
                // step 2.
                if (contact.getName().length() > 0 && !contact.getName().equals("未命名")) {
                    loginActivity.getProgressHandler().sendObject(10002, null);
                } else {
                    loginActivity.goStep2();
                }
            }

            @Override
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
                // 20001 ends this login without a retry: it clears the progress, turns the share
                // flag on and shows the image captcha row with a new image.
                if(errorCode==20001){
                    MHAppRuntimeInfo.setForeground(true);
                    MHAppRuntimeInfo.setShareOn(true);
                    loginActivity.getProgressHandler().clearProgress();
                    //获取验证码图片  验证码图片ＩＤ
                    captchaBase64Layout.setVisibility(View.VISIBLE);
                    refreshCaptcha();
                    return;
                }
                // Trace for login(3): a -1 failure switches host and runs login(2) after 5000 ms,
                // then login(1). A failure at 1 skips this branch and shows the failure string
                // below.
                if (retryCount > 1 && (errorCode == -1 || errorCode == -2)) {

                    WidgetUtil.showToast("登录重试。。。 " + MHServerHosts.getCurrentHosts().getFallbackHost());
                    int serverIndex = MHServerHosts.switchToNext();
                    MHAppPreference.getInstance().serverHostIndex.set(serverIndex);

                    ThreadUtil.postServiceDelayed(5000L, new Runnable() {
                        @Override
                        public void run() {
                            login(retryCount - 1);
                        }
                    });

                    return;
                }

                // Any other code, or a network error on the last attempt, clears the progress with
                // the signup or login failure string.
                loginActivity.getProgressHandler().clearProgressResource(signupMode ? R.string.login_signup_failed : R.string.login_login_failed);
            }
        });

    }
    /**
     * Returns null when decoding throws, such as on invalid Base64; BitmapFactory also returns
     * null when the bytes are not an image.
     */
    public Bitmap decodeBase64Bitmap(String BitmapData) {
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(BitmapData, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
