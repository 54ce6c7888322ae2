package cn.com.dormetra.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Message;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.entity.Country;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.fragment.Login4AuthorizeStep1Fragment;
import cn.com.dormetra.ui.fragment.LoginSelectCountryFragment;
import cn.com.dormetra.ui.fragment.LoginStep0Fragment;
import cn.com.dormetra.ui.fragment.LoginStep1Fragment;
import cn.com.dormetra.ui.fragment.LoginStep2Fragment;
import cn.com.dormetra.ui.fragment.LoginTvAuthorizeStep1Fragment;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.login.MHILoginService;
import com.telvilix.mhsdk.util.MxLog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the login steps: the start page (step 0), phone and SMS code (step 1), the name of a user
 * who has none (step 2), the authorisation code (phone or TV) and the country picker. Once the
 * login service reports a login the home screen opens; the phone and name steps say so through
 * the progress handler (10002).
 */
public class LoginActivity extends BaseActivity {

    /**
     * Set once going home has begun, so a login event and message 10002 arriving close together
     * still open only one home screen.
     */
    private boolean leaving = false;

    @Override
    public int getResID() {
        return R.layout.activity_login;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        setActionBarVisible(false);
        // Paired with unregister in onDestroy; onEvent receives login status events only between
        // the two.
        MHCore.getInstance().getEventBus().register(this);
        // TV builds start at the TV authorisation code, with no start page under it.
        if (MHConstants.isTv()) {
            goStepTvAuthorizeCode();
        } else {
            goStep0();
        }
    }

    @Override
    protected void onDestroy() {
        MHCore.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    private Fragment currentStep() {
        return getFragmentManager().findFragmentById(R.id.login_container);
    }

    private void showStep(Fragment fragment, boolean addToBackStack) {
        // Once the activity is finishing, for example after goHome, no step changes.
        if (isFinishing()) {
            return;
        }
        android.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The tag is the class's simple name, which is how findStep1 finds the phone step later.
        String tag = fragment.getClass().getSimpleName();
        transaction.replace(R.id.login_container, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // Allows state loss so a step can change from a callback that arrives after the state is
        // saved. Such a change may not survive a restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * The start page, with every later step taken off the back stack.
     */
    public void goStep0() {
        // Every back-stack entry is popped at once, before the start page replaces what is left.
        getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showStep(new LoginStep0Fragment(), false);
    }

    public void goStep1(boolean signup) {
        showStep(LoginStep1Fragment.newInstance(signup), true);
    }

    /**
     * After a login whose user has no name yet: the step that takes the name.
     */
    public void goStep2() {
        showStep(LoginStep2Fragment.newInstance(), true);
    }

    public void goStepAuthorizeCode() {
        showStep(Login4AuthorizeStep1Fragment.newInstance(), true);
    }

    public void goStepTvAuthorizeCode() {
        // On TV this is the first step, so it stays off the back stack and Back leaves the screen.
        // Elsewhere Back returns to the step before.
        showStep(LoginTvAuthorizeStep1Fragment.newInstance(), !MHConstants.isTv());
    }

    /**
     * The country picker goes over the phone step, which stays as it is below it.
     */
    public void goSelectCountry() {
        LoginSelectCountryFragment fragment = new LoginSelectCountryFragment();
        fragment.setCountries(loadCountries());
        addFragment(R.id.login_container, fragment, true, null);
    }

    /**
     * The picked country's code goes into the phone step's country field.
     */
    public void setCounrtyId(String countryCode, String countryName) {
        MxLog.info(countryCode, countryName);
        LoginStep1Fragment step1 = findStep1();
        // Only the code is written; the name is only logged. Nothing happens when the phone step
        // is not in the manager or its field is not set.
        if (step1 != null && step1.countryIdShow != null) {
            step1.countryIdShow.setText(countryCode);
        }
    }

    /**
     * True when the calling code typed into the phone step is one the country list holds.
     */
    public boolean isIntheList(int countryCode) {
        // Compared as text against each entry's code: 86 matches "86" but not "+86" or "086".
        String code = String.valueOf(countryCode);
        for (Country country : loadCountries()) {
            if (code.equals(country.getCountryCode())) {
                return true;
            }
        }
        return false;
    }

    private LoginStep1Fragment findStep1() {
        return (LoginStep1Fragment) getFragmentManager().findFragmentByTag(LoginStep1Fragment.class.getSimpleName());
    }

    /**
     * The countries of the picker, "name,code" each in R.array.login_countries.
     */
    private List<Country> loadCountries() {
        List<Country> countries = new ArrayList<>();
        // The resource is read and split again on every call.
        for (String entry : getResources().getStringArray(R.array.login_countries)) {
            // The part before the first comma is the name and the part after it the code.
            String[] parts = entry.split(",");
            countries.add(new Country(parts[0], parts[1]));
        }
        return countries;
    }

    /**
     * 10002: the phone step's login went through.
     */
    @Override
    public void postHandle(Message msg) {
        super.postHandle(msg);
        if (msg.what == 10002) {
            goHome();
        }
    }

    /**
     * A login from the authorisation-code steps opens the home screen; the phone step says itself
     * where its login goes (10002, or step two).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MHILoginService.MessageEventLoginStatus event) {
        Fragment step = currentStep();
        // Only a logged-in state counts, and only outside the phone and name steps. Those two
        // steps route their own login.
        if (MHCore.getInstance().getLoginService().isLoggedIn()
                && !(step instanceof LoginStep1Fragment) && !(step instanceof LoginStep2Fragment)) {
            goHome();
        }
    }

    private void goHome() {
        // Second and later calls do nothing.
        if (leaving) {
            return;
        }
        leaving = true;
        Intent intent = new Intent(this, SplashActivity.homeActivityClass());
        // The task is cleared, so Back from the home screen does not return to login.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * 1111 (justice) and 1112 (education): an area was picked in SelectServerActivity; the hosts
     * follow it and the start page shows it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and a pick that was cancelled, change nothing.
        if ((requestCode == 1111 || requestCode == 1112) && resultCode == RESULT_OK) {
            PhoneCallApplication.getInstance().loadHostsConfig();
            Fragment step = currentStep();
            // Only the start page shows the area; the reloaded hosts apply in any step.
            if (step instanceof LoginStep0Fragment) {
                ((LoginStep0Fragment) step).updateServerSelection();
            }
        }
    }

    /**
     * This is where a logout lands, so it stays open.
     */
    @Override
    protected void onLogout() {
    }
}
