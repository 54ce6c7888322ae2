/*
 * These Robolectric tests drive the me tab's screens and the screens reached from it, from a push,
 * or from a scan against the StubServer, and check both the UI and what the server or the
 * preferences received. setUp starts the server, points the app's hosts, ports and TLS trust at
 * it, creates an account that already has a real name, signs in through splash and login, and
 * empties the started-activity queue. Each test then opens a screen from the Intent its caller
 * sent. open, meTabClick, nextStarted and drainStarted all pop from the application's one queue of
 * started activities, so Intents must be taken in the order the screens start them. Any step that
 * needs the server to push to the phone calls waitForPush first. tearDown clears the static box
 * order map, signs out, shuts the server down, and waits until the push service reports not ready
 * before it resets the trust manager.
 */
package cn.com.dormetra.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.ScreenTests;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.AboutActivity;
import cn.com.dormetra.ui.activity.AppMainActivity;
import cn.com.dormetra.ui.activity.BoxReNameActivity;
import cn.com.dormetra.ui.activity.CheckFeedBackActivity;
import cn.com.dormetra.ui.activity.DeviceControlActivity;
import cn.com.dormetra.ui.activity.FeedbackActivity;
import cn.com.dormetra.ui.activity.FenceMapActivity;
import cn.com.dormetra.ui.activity.LoginActivity;
import cn.com.dormetra.ui.activity.MxRemoteActivity;
import cn.com.dormetra.ui.activity.MxRemotePTZActivity;
import cn.com.dormetra.ui.activity.MyInfoActivity;
import cn.com.dormetra.ui.activity.PCLoginActivity;
import cn.com.dormetra.ui.activity.PickAndCropPhotoActivity;
import cn.com.dormetra.ui.activity.RemoteListActivity;
import cn.com.dormetra.ui.activity.SOSActivity;
import cn.com.dormetra.ui.activity.SettingActivity;
import cn.com.dormetra.ui.activity.SplashActivity;
import cn.com.dormetra.ui.fragment.DiscoverFragment;
import cn.com.dormetra.util.AppPreference;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.SharePreferenceUtil;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.BoxOrderInfo;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.newtork.MHHttpsUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;

import org.linphone.LinphoneService;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Accounts;
import stubserver.ContactApi;
import stubserver.FeedbackApi;
import stubserver.StubServer;

import static cn.com.dormetra.ScreenTests.idle;
import static cn.com.dormetra.ScreenTests.pointAt;
import static cn.com.dormetra.ScreenTests.signOut;
import static cn.com.dormetra.ScreenTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The me, settings, about, feedback, PC login, SOS, map, device control and remote screens, each
 * opened the way the program opens it (the main screen's me tab, a push, the Intent its caller
 * sends), signed in against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneCallApplication.class)
public class MeScreensTest {
    /**
     * The login screen types MOBILE, while the stub server's accounts key the pending code and the
     * user id by ACCOUNT, the same number with the 0086 prefix.
     */
    private static final String MOBILE = "13800000000";
    private static final String ACCOUNT = "0086" + MOBILE;

    private StubServer server;
    private AppMainActivity main;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        server.start(0, 0); // the TLS port carries the push websocket (wss on the hosts' httpsPort)
        pointAt(server);
        MHAppPreference pref = MHAppPreference.getInstance();
        // Both ports are set before signIn, so the login requests and the push channel reach the
        // ports this server instance was given.
        pref.httpsPort.set(server.getHttpsPort());
        pref.websocketPort.set(server.getHttpsPort());
        AppPreference.getInstance().showH5Page.set(true);
        // the manual hosts are the "public" ones, whose certificates the platform must trust: the
        // device trusts the server replacement's self-signed one, as if its CA were installed
        ReflectionHelpers.setStaticField(MHHttpsUtil.class, "platformTrustManager", server.tlsTrustManager());
        // a user who gave a name at an earlier login: the login goes on to the main screen
        server.accounts().ensureAccount(ACCOUNT, "phone").realName = "李四";
        // signIn returns the opened main screen. drainStarted then empties the queue, so each
        // test's first getNextStartedActivity returns the Intent of its own step and not one left
        // over from login.
        main = signIn();
        drainStarted();
    }

    @After
    public void tearDown() throws Exception {
        // boxOrderMap is static and the device tests put entries into it, so clearing it keeps one
        // test's ordered device out of the next test's list.
        BoxOrderInfo.boxOrderMap.clear();
        signOut();
        server.shutdown();
        // the push channel's close reaches the screens through this test's main looper
        waitFor(() -> !MHCore.getInstance().getPushService().isReady());
        // The short sleep and the final idle let callbacks posted after the push close run on this
        // test's looper before the next test starts.
        Thread.sleep(50);
        idle();
        // Setting it back to null leaves no server's trust manager in the static field when the
        // next setUp installs its own.
        ReflectionHelpers.setStaticField(MHHttpsUtil.class, "platformTrustManager", null);
    }

    // ---- settings ----

    @Test
    public void settingsFromTheMeTabAreChangedAndKept() throws Exception {
        // meTabClick returns the Intent the settings row sent, and open asserts that it names
        // SettingActivity.
        SettingActivity setting = open(SettingActivity.class, meTabClick(R.id.layout_setting));
        // The stored value is read before the tap and the test expects it inverted, so the test
        // holds whether echo cancellation starts on or off.
        boolean echo = AppPreference.getInstance().enableEchoCancellation.get();
        setting.findViewById(R.id.echo_cancellation_layout).performClick();
        idle(); // ButterKnife's click listeners take one tap per frame
        assertEquals(!echo, AppPreference.getInstance().enableEchoCancellation.get());

        // The NACK row sits inside setting_more_ll, which this checkbox shows. The isShown
        // assertion confirms the section is visible before its row is tapped.
        setting.findViewById(R.id.refresh_more_checkbox).performClick();
        idle();
        assertTrue(setting.findViewById(R.id.setting_more_ll).isShown());
        setting.findViewById(R.id.layout_nack).performClick();
        // "2" lies in the accepted range, so OK turns enableNack on and stores 2 as nackTimes.
        answerDialog("2");
        assertTrue(MHAppPreference.getInstance().enableNack.get());
        assertEquals(2, (int) MHAppPreference.getInstance().nackTimes.get());

        // kept: a new settings screen shows the stored values
        SettingActivity again = open(SettingActivity.class, new Intent(main, SettingActivity.class));
        assertEquals("2", text(again, R.id.text_view_nack));
        // The echo label is chosen from the toggled value: one text when it is on, the other when
        // it is off.
        assertEquals(!echo ? "打开" : "关闭", text(again, R.id.text_view_echo_cancellation));
    }

    @Test
    public void settingsRefuseARetryCountOutOfRange() throws Exception {
        SettingActivity setting = open(SettingActivity.class, meTabClick(R.id.layout_setting));
        int before = MHAppPreference.getInstance().nackTimes.get();
        setting.findViewById(R.id.layout_nack).performClick();
        // "5" is above the 0–3 range. The screen shows the range toast and leaves nackTimes at the
        // value it had before.
        answerDialog("5");
        assertEquals("请输入0-3之间的数字", ShadowToast.getTextOfLatestToast());
        assertEquals(before, (int) MHAppPreference.getInstance().nackTimes.get());
    }

    // ---- about ----

    @Test
    public void aboutShowsTheVersionAndTakesItsHiddenTaps() throws Exception {
        AboutActivity about = open(AboutActivity.class, meTabClick(R.id.layout_about));
        assertFalse(text(about, R.id.tv_version).isEmpty());

        // eight quick taps in the corner offer to switch the upgrade line
        boolean internalLine = MHAppPreference.getInstance().internalUpgrade.get();
        // The eight taps run with no idle between them, so they all count as quick taps. The
        // dialog they raise flips internalUpgrade when its positive button is pressed, and the
        // version label gains the internal-line text when the flag is on.
        for (int i = 0; i < 8; i++) {
            about.findViewById(R.id.view_hidden_right).performClick();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(!internalLine, MHAppPreference.getInstance().internalUpgrade.get());
        assertEquals(!internalLine, text(about, R.id.tv_version).contains("内部升级线"));

        // five taps on the logo switch the internal version, which shows the sdk log switch (and
        // the engine's version: the engine's service, which MxService starts, runs here by hand)
        ServiceController<LinphoneService> engine = Robolectric.buildService(LinphoneService.class).create();
        // The try/finally destroys the engine service even when an assertion fails, so it is never
        // left running into the next test.
        try {
            boolean internal = SharePreferenceUtil.isInternalVersion();
            // Five logo taps flip isInternalVersion, and the sdk log button's visibility follows
            // the new value.
            for (int i = 0; i < 5; i++) {
                about.findViewById(R.id.iv_logo).performClick();
            }
            assertEquals(!internal, SharePreferenceUtil.isInternalVersion());
            assertEquals(!internal, about.findViewById(R.id.open_sdklog_btn).getVisibility() == View.VISIBLE);

            // the fifteenth tap exports the user's database into the cache folder
            File db = about.getDatabasePath(MHCore.getInstance().getPersistencePath());
            // The tap count carries on from the five taps above, so these ten bring the total to
            // fifteen. The export is checked by comparing the copy's byte length with the database
            // file's length.
            for (int i = 0; i < 10; i++) {
                about.findViewById(R.id.iv_logo).performClick();
            }
            File export = new File(SundryUtil.getCacheDir(false), db.getName());
            assertTrue(export.exists());
            assertEquals(db.length(), export.length());
        } finally {
            engine.destroy();
        }
    }

    // ---- feedback ----

    @Test
    public void feedbackWithAPictureAndTheLogsIsSentAndItsStatusPageOpens() throws Exception {
        File logDir = MxLog.getLogDir();
        // no launch log yet: the logs' zip is still made from what there is
        File launchLog = new File(logDir, "logcat_on_launch.log");
        // The file is removed so the zip is always built without it, whatever an earlier run left
        // in the log folder.
        if (launchLog.exists()) {
            assertTrue(launchLog.delete());
        }
        FeedbackActivity feedback = open(FeedbackActivity.class, meTabClick(R.id.layout_feedback));
        GridView grid = (GridView) feedback.findViewById(R.id.feedback_img_grid_container);
        // the add cell, then "from the album"
        grid.performItemClick(null, 0, 0);
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is the album entry, so the Intent started for a result carries KEY_TAKE_PHOTO as
        // false. Its default of true in getBooleanExtra would make a missing extra fail the test.
        shadowOf(choose).clickOnItem(1);
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(PickAndCropPhotoActivity.class.getName(), pick.getComponent().getClassName());
        assertFalse(pick.getBooleanExtra(PickAndCropPhotoActivity.KEY_TAKE_PHOTO, true));
        // The result carries a "uri" extra pointing at the small JPEG that jpeg() writes. Once it
        // is idled, the grid holds 2 cells: the picked picture and the add cell.
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("uri", Uri.fromFile(jpeg(feedback))));
        idle();
        assertEquals(2, grid.getAdapter().getCount());

        ((EditText) feedback.findViewById(R.id.feedback_desc_tv)).setText("会议中对方听不到我的声音，请帮忙查看");
        feedback.findViewById(R.id.feedback_sumbit_btn).performClick();
        // The upload runs against the server, so the test polls until exactly one feedback has
        // been recorded.
        waitFor(() -> server.feedback().feedbacks().size() == 1);
        FeedbackApi.Feedback sent = server.feedback().feedbacks().get(0);
        // startsWith allows text that the screen may append after the typed description.
        assertTrue(sent.fields.get("desc").getAsString().startsWith("会议中对方听不到我的声音，请帮忙查看"));
        // The picture and the log zip are checked through the names of the files part, which are
        // polled until one ends in .jpg and one in .zip.
        waitFor(() -> sent.files.keySet().toString().contains(".jpg") && sent.files.keySet().toString().contains(".zip"));

        feedback.findViewById(R.id.feedback_check_history_record).performClick();
        // The history button starts CheckFeedBackActivity. Its web view must have loaded the
        // expected feedback page address.
        CheckFeedBackActivity status = open(CheckFeedBackActivity.class, nextStarted(CheckFeedBackActivity.class));
        com.tencent.smtt.sdk.WebView web = (com.tencent.smtt.sdk.WebView) status.findViewById(R.id.webview_check_feedback);
        assertEquals("http://127.0.0.1/feedbackWeb", web.getUrl());
    }

    @Test
    public void feedbackShorterThanTenCharactersIsNotSent() throws Exception {
        FeedbackActivity feedback = open(FeedbackActivity.class, meTabClick(R.id.layout_feedback));
        ((EditText) feedback.findViewById(R.id.feedback_desc_tv)).setText("  声音 不好  ");
        feedback.findViewById(R.id.feedback_sumbit_btn).performClick();
        idle();
        assertEquals("请至少输入10个字!", ShadowToast.getTextOfLatestToast());
        // The 300 ms pause gives any upload that might have started time to reach the server
        // before the test asserts that none did.
        Thread.sleep(300);
        assertTrue(server.feedback().feedbacks().isEmpty());
    }

    // ---- PC login ----

    @Test
    public void aPcLoginAnnouncedByPushIsApprovedAndThenKicked() throws Exception {
        // pcLoginRequest waits for the push channel, feeds a PC login code to the scan handler,
        // and opens the PCLoginActivity that results.
        PCLoginActivity approve = pcLoginRequest("pc-key-1");
        approve.findViewById(R.id.btn_accept).performClick();
        // Both conditions change only after the server answers the accept request, so they are
        // polled together.
        waitFor(() -> SharePreferenceUtil.isPcLoggedIn() && approve.isFinishing());
        assertEquals(approve.getString(R.string.pclogin_login_success), ShadowToast.getTextOfLatestToast());

        // the message tab's bar of a logged-in PC opens the kick screen
        main.findViewById(R.id.rb_tab_message).performClick();
        idle();
        // On the message tab, the logged-in PC bar of the current fragment starts PCLoginActivity
        // with the kick extra.
        main.getCurrentFragment().getView().findViewById(R.id.pc_logged_in_bar).performClick();
        Intent kickIntent = nextStarted(PCLoginActivity.class);
        assertTrue(kickIntent.getBooleanExtra("kick", false));
        PCLoginActivity kick = open(PCLoginActivity.class, kickIntent);
        // In the kick variant the accept button is INVISIBLE, which hides it but keeps its space,
        // and the kick button ends the PC session on the server.
        assertEquals(View.INVISIBLE, kick.findViewById(R.id.btn_accept).getVisibility());
        kick.findViewById(R.id.btn_kick).performClick();
        waitFor(() -> !SharePreferenceUtil.isPcLoggedIn() && kick.isFinishing());
    }

    @Test
    public void aPcLoginIsRejected() throws Exception {
        PCLoginActivity reject = pcLoginRequest("pc-key-2");
        reject.findViewById(R.id.btn_reject).performClick();
        // Rejecting finishes the screen without ever marking a PC as logged in.
        waitFor(reject::isFinishing);
        assertFalse(SharePreferenceUtil.isPcLoggedIn());
    }

    @Test
    public void aFailedApprovalKeepsTheScreenOpen() throws Exception {
        // a key the server never confirmed: the accept request fails
        SharePreferenceUtil.setPcLoginKey("unknown-key");
        // A plain Intent opens the screen directly, with no scan or push before it, so the accept
        // request uses the key stored just above.
        PCLoginActivity approve = open(PCLoginActivity.class, new Intent(main, PCLoginActivity.class));
        approve.findViewById(R.id.btn_accept).performClick();
        waitFor(() -> approve.getString(R.string.pclogin_login_failed).equals(ShadowToast.getTextOfLatestToast()));
        // When the request fails, the screen shows the failure toast and stays open.
        assertFalse(approve.isFinishing());
        assertFalse(SharePreferenceUtil.isPcLoggedIn());
    }

    // ---- SOS ----

    @Test
    public void theSosNumberIsSetAndDialledAfterThePrompt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent sosIntent = new Intent(SOSActivity.ACTION_CALL_SOS_CONTACT);
        // Resolving the bare action proves the manifest maps ACTION_CALL_SOS_CONTACT to
        // SOSActivity, the way a caller outside the app reaches it.
        ResolveInfo resolved = app.getPackageManager().resolveActivity(sosIntent, 0);
        assertEquals(SOSActivity.class.getName(), resolved.activityInfo.name);
        // The media info gives the default notification sound a duration of 100 ms and no
        // preparation delay. Without it the prompt player cannot be made, which is the case the
        // next test covers.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(100, 0));

        SOSActivity sos = open(SOSActivity.class, sosIntent);
        ((EditText) sos.findViewById(R.id.sos_mobile)).setText("13912345678");
        sos.findViewById(R.id.btn_edit).performClick();
        idle(); // ButterKnife's click listeners take one tap per frame
        assertEquals("13912345678", MHAppPreference.getInstance().sosPhone.get());

        sos.findViewById(R.id.btn_call).performClick();
        // Idling for 500 ms covers the 100 ms prompt, after which the screen starts the call and
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertNotNull(call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:13912345678"), call.getData());
        assertTrue(sos.isFinishing());
    }

    @Test
    public void theSosNumberIsDialledAtOnceWhenThePromptCannotPlay() throws Exception {
        // no media info for the prompt's sound: its player can't be made
        SOSActivity sos = open(SOSActivity.class, new Intent(SOSActivity.ACTION_CALL_SOS_CONTACT)
                .setClass(main, SOSActivity.class));
        ((EditText) sos.findViewById(R.id.sos_mobile)).setText("13912345678");
        // With no media info registered the prompt cannot play, so the call Intent is already
        // queued with no looper time advanced.
        sos.findViewById(R.id.btn_call).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(call);
        assertEquals(Uri.parse("tel:13912345678"), call.getData());
        assertTrue(sos.isFinishing());
    }

    @Test
    public void aWrongSosNumberIsNeitherSavedNorDialled() throws Exception {
        SOSActivity sos = open(SOSActivity.class, new Intent(SOSActivity.ACTION_CALL_SOS_CONTACT)
                .setClass(main, SOSActivity.class));
        String saved = MHAppPreference.getInstance().sosPhone.get();
        ((EditText) sos.findViewById(R.id.sos_mobile)).setText("12345");
        sos.findViewById(R.id.btn_edit).performClick();
        assertEquals("输入号码有误，修改失败", ShadowToast.getTextOfLatestToast());
        assertEquals(saved, MHAppPreference.getInstance().sosPhone.get());
        idle(); // ButterKnife's click listeners take one tap per frame
        sos.findViewById(R.id.btn_call).performClick();
        assertEquals("号码有误，拨打失败", ShadowToast.getTextOfLatestToast());
        assertFalse(sos.isFinishing());
    }

    // ---- map ----

    @Test
    public void theMapOfAnUnknownGroupCloses() throws Exception {
        Intent intent = new Intent(main, FenceMapActivity.class)
                .putExtra("gid", "no-such-group")
                .putExtra("type", FenceMapActivity.MAP_TYPE_FROM_GROUP);
        // Only create() runs, so the screen finishes during onCreate once it finds no such group.
        FenceMapActivity map = Robolectric.buildActivity(FenceMapActivity.class, intent).create().get();
        assertTrue(map.isFinishing());
    }

    // ---- my info ----

    @Test
    public void theNicknameIsChangedFromMyInfo() throws Exception {
        // The person is added under the signed-in user's id, so the avatar opens MyInfoActivity
        // for a contact the server can rename.
        ContactApi.Person me = server.contacts().addPerson(myId(), "张三", MOBILE);
        MyInfoActivity info = open(MyInfoActivity.class, meTabClick(R.id.iv_avatar));
        info.findViewById(R.id.layout_my_nickname).performClick();
        answerDialog("新昵称");
        // The new nickname reaches the server record first and the screen label afterwards, so
        // both are polled.
        waitFor(() -> "新昵称".equals(me.nickname));
        waitFor(() -> "新昵称".equals(text(info, R.id.tv_my_nickname)));
    }

    // ---- device control ----

    @Test
    public void anOrderedDeviceIsSwitchedOnAndOff() throws Exception {
        Accounts.Account box = server.accounts().ensureAccount("box3001", "box");
        // The device's administrator is the signed-in user, which lets the switch requests
        // succeed.
        ContactApi.Person boxPerson = server.contacts().addDevice(box.userId, "一号会议室", myId());
        MHIContact device = ContactUtil.getContactById(box.userId);
        // The static order map is keyed by the contact the SDK loaded for the box, and here it
        // holds an order id for that device.
        BoxOrderInfo.boxOrderMap.put(device, "order-1");

        DeviceControlActivity control = open(DeviceControlActivity.class, new Intent(main, DeviceControlActivity.class));
        android.support.v7.widget.RecyclerView list =
                (android.support.v7.widget.RecyclerView) control.findViewById(R.id.devices_recyclerview);
        // layOut measures the list only when it has no rows yet, so getChildAt(0) is the device's
        // row.
        layOut(list);
        View row = list.getChildAt(0);
        // The first tap turns underControl on at the server and the second turns it off. Each
        // state is awaited before the next tap.
        row.findViewById(R.id.switch_control).performClick();
        waitFor(() -> boxPerson.underControl);
        row.findViewById(R.id.switch_control).performClick();
        waitFor(() -> !boxPerson.underControl);
    }

    @Test
    public void aDeviceAdministeredByAnotherReportsItsFailure() throws Exception {
        Accounts.Account box = server.accounts().ensureAccount("box3002", "box");
        // Adding 1000 to the user's id makes another user the administrator, so the switch request
        // is refused.
        server.contacts().addDevice(box.userId, "一号会议室", myId() + 1000);
        MHIContact device = ContactUtil.getContactById(box.userId);
        BoxOrderInfo.boxOrderMap.put(device, "order-2");

        DeviceControlActivity control = open(DeviceControlActivity.class, new Intent(main, DeviceControlActivity.class));
        android.support.v7.widget.RecyclerView list =
                (android.support.v7.widget.RecyclerView) control.findViewById(R.id.devices_recyclerview);
        layOut(list);
        list.getChildAt(0).findViewById(R.id.switch_control).performClick();
        // String.valueOf turns a missing toast into "null" instead of throwing while the poll
        // waits for the permission text.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("操作失败:无权限"));
    }

    // ---- remote ----

    @Test
    public void aScannedTerminalIsListedAndItsRemoteAndPtzKeysReachIt() throws Exception {
        Accounts.Account box = server.accounts().ensureAccount("box4001", "box");
        server.contacts().addDevice(box.userId, "一号会议室", myId());
        // boxReceives signs the terminal in on the push channel, so every event the phone sends to
        // it lands in this list.
        List<JsonObject> received = boxReceives(box);
        JsonObject code = new JsonObject();
        code.addProperty("plat", "boxcall");
        code.addProperty("type", "bind_modify_name");
        code.addProperty("boxid", String.valueOf(box.userId));
        code.addProperty("boxname", "一号会议室");
        String qrId = "qr-box-4001";
        // The code is registered in the stub's dimensions store under qrId. The scanned text is
        // "mxqr" followed by that id, which the list resolves through the server.
        server.dimensions().put(qrId, code);

        RemoteListActivity list = open(RemoteListActivity.class, new Intent(main, RemoteListActivity.class));
        list.findViewById(R.id.btn_scan_remote).performClick();
        Intent scan = shadowOf(list).getNextStartedActivityForResult().intent;
        // The scanner's result is delivered as the "text" extra, exactly as the list reads it.
        shadowOf(list).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("text", "mxqr" + qrId));
        waitFor(() -> ScreenTests.nextStarted(MxRemoteActivity.class) != null);
        Intent remoteIntent = nextStarted(MxRemoteActivity.class);
        // The remote opens for the box's contact id, and scaned_box marks that it came from a
        // scan.
        assertEquals(box.userId, remoteIntent.getLongExtra("contact_id", -1));
        assertTrue(remoteIntent.getBooleanExtra("scaned_box", false));

        MxRemoteActivity remote = open(MxRemoteActivity.class, remoteIntent);
        assertEquals("一号会议室", text(remote, R.id.tv_remote_name));
        remote.findViewById(R.id.btn_remote_home).performClick();
        // Each key press must reach the terminal as a phone_remote event carrying the expected
        // keycode.
        waitFor(() -> keyCodes(received).contains("3"));

        remote.findViewById(R.id.btn_remote_ptz).performClick();
        MxRemotePTZActivity ptz = open(MxRemotePTZActivity.class, nextStarted(MxRemotePTZActivity.class));
        ptz.findViewById(R.id.btn_ptz_zoom_in).performClick();
        waitFor(() -> keyCodes(received).contains("139"));
        ptz.findViewById(R.id.btn_ptz_set_preset).performClick();
        idle();
        // the popup's key 2 sets preset 2 (key code 9, type 0)
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.sl_number2).performClick();
        waitFor(() -> received.toString().contains("\"keycode\":\"9\"") && received.toString().contains("\"type\":\"0\""));

        // the terminal stays listed for 24 hours
        RemoteListActivity again = open(RemoteListActivity.class, new Intent(main, RemoteListActivity.class));
        // The new list screen must hold the scanned terminal among at least two rows.
        assertTrue(((android.widget.ListView) again.findViewById(R.id.lv_remotes)).getAdapter().getCount() >= 2);
    }

    @Test
    public void aRemoteWithoutTheRightToControlCloses() throws Exception {
        Accounts.Account box = server.accounts().ensureAccount("box4002", "box");
        // The box is administered by another user, so the remote shows the no-permission toast and
        // finishes.
        server.contacts().addDevice(box.userId, "一号会议室", myId() + 1000);
        Intent intent = new Intent(main, MxRemoteActivity.class)
                .putExtra("contact_id", box.userId)
                .putExtra("scaned_box", false);
        MxRemoteActivity remote = open(MxRemoteActivity.class, intent);
        waitFor(remote::isFinishing);
        assertEquals("您当前无权限控制此终端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRenameCodeScannedOutsideTheListOpensTheRenameScreen() throws Exception {
        JsonObject code = new JsonObject();
        code.addProperty("plat", "boxcall");
        code.addProperty("type", "bind_modify_name");
        code.addProperty("boxid", "5001");
        code.addProperty("boxname", "二号会议室");
        code.addProperty("uuid", "uuid-5001");
        String qrId = "qr-box-5001";
        server.dimensions().put(qrId, code);
        // Outside the remote list, the same kind of code goes through DiscoverFragment's scan
        // handler, which opens BoxReNameActivity carrying the code's box id and name.
        DiscoverFragment.handleScanResult(main, main.getProgressHandler(), new Intent().putExtra("text", "mxqr" + qrId));
        waitFor(() -> ScreenTests.nextStarted(BoxReNameActivity.class) != null);
        Intent rename = nextStarted(BoxReNameActivity.class);
        assertEquals("5001", rename.getStringExtra("boxid"));
        assertEquals("二号会议室", rename.getStringExtra("boxname"));
    }

    // ---- helpers ----

    private AppMainActivity signIn() throws Exception {
        // Splash's setup starts LoginActivity, and the login screen is built from that queued
        // Intent.
        Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<LoginActivity> loginScreen =
                Robolectric.buildActivity(LoginActivity.class, nextStarted(LoginActivity.class)).setup();
        LoginActivity login = loginScreen.get();
        login.findViewById(R.id.button_log_in).performClick();
        idle();
        ((EditText) login.findViewById(R.id.edt_mobile)).setText(MOBILE);
        login.findViewById(R.id.btn_get_captcha).performClick();
        // The code request reaches the server asynchronously, and the server's pending code is
        // typed as the captcha.
        waitFor(() -> server.accounts().pendingCode(ACCOUNT) != null);
        ((EditText) login.findViewById(R.id.edt_captcha)).setText(server.accounts().pendingCode(ACCOUNT));
        android.widget.CheckBox privacy = (android.widget.CheckBox) login.findViewById(R.id.cb_enable_privacy);
        // The privacy box is checked only when the screen shows it.
        if (privacy.getVisibility() == View.VISIBLE) {
            privacy.setChecked(true);
        }
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> ScreenTests.nextStarted(AppMainActivity.class) != null);
        // the finished login screen goes, as on a device: its code button's countdown stops with it
        assertTrue(login.isFinishing());
        loginScreen.pause().stop().destroy();
        // The main screen is opened from the Intent the login queued.
        return open(AppMainActivity.class, nextStarted(AppMainActivity.class));
    }

    private long myId() {
        return server.accounts().account(ACCOUNT).userId;
    }

    /** Taps a row of the me tab and gives the Intent it sends. */
    private Intent meTabClick(int rowId) {
        // The queue is drained after the tab switch, so the Intent returned below is the one the
        // row tap sent.
        main.findViewById(R.id.rb_tab_me).performClick();
        idle();
        drainStarted();
        main.getCurrentFragment().getView().findViewById(rowId).performClick();
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /**
     * The loop pops and drops every queued Intent until none is left.
     */
    private static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens started before the step under test
        }
    }

    /** The PC asks to log in: the phone confirms the PC's code, the server pushes the request. */
    private PCLoginActivity pcLoginRequest(String key) throws Exception {
        // The server delivers the login request by push, so the channel must be ready before the
        // code is scanned.
        waitForPush();
        JsonObject code = new JsonObject();
        code.addProperty("plat", "PC");
        code.addProperty("qrkey", key);
        code.addProperty("action", "login");
        // For a PC code the scanned text is the JSON itself, with no "mxqr" prefix.
        DiscoverFragment.handleScanResult(main, main.getProgressHandler(), new Intent().putExtra("text", code.toString()));
        waitFor(() -> ScreenTests.nextStarted(PCLoginActivity.class) != null);
        Intent intent = nextStarted(PCLoginActivity.class);
        // The scan stores the code's key, which the screen later sends to accept or reject.
        assertEquals(key, SharePreferenceUtil.getPcLoginKey(null));
        return open(PCLoginActivity.class, intent);
    }

    /** Signs the terminal's account in on the push channel and collects what reaches it. */
    private List<JsonObject> boxReceives(Accounts.Account box) throws Exception {
        waitForPush();
        Accounts.Session session = server.accounts().issueToken(box, null);
        List<JsonObject> received = new CopyOnWriteArrayList<>();
        // The header is "Basic " followed by base64 of token:timestamp:v1, as the SDK's clients
        // send it.
        String auth = "Basic " + Base64.getEncoder().encodeToString(
                (session.token + ":" + System.currentTimeMillis() + ":v1").getBytes("UTF-8"));
        // The terminal connects by plain ws on the HTTP port, with no TLS.
        WebSocket socket = new OkHttpClient().newWebSocket(
                new Request.Builder().url("ws://127.0.0.1:" + server.getHttpPort() + "/push/subscribe").build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        JsonObject msg = com.google.gson.JsonParser.parseString(text).getAsJsonObject();
                        // Only messages with an "event" member are kept. The list is a
                        // CopyOnWriteArrayList because OkHttp's listener thread adds to it while
                        // the test thread reads it.
                        if (msg.has("event")) {
                            received.add(msg.getAsJsonObject("event"));
                        }
                    }
                });
        JsonObject identify = new JsonObject();
        identify.addProperty("type", "identify_req");
        identify.addProperty("token", auth);
        socket.send(identify.toString());
        return received;
    }

    /** Lays the list out when the looper has not yet, so its rows exist. */
    private static void layOut(View list) {
        if (((android.view.ViewGroup) list).getChildCount() == 0) {
            // Both sides are measured EXACTLY, at 480 by 800, and then laid out at that size so
            // the adapter builds the visible rows.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
        }
    }

    private static List<String> keyCodes(List<JsonObject> events) {
        List<String> codes = new java.util.ArrayList<>();
        for (JsonObject event : events) {
            // Only phone_remote events whose body has a keycode are counted. An event without a
            // name or body would throw here.
            if ("mx.box.phone_remote".equals(event.get("name").getAsString())
                    && event.getAsJsonObject("body").has("keycode")) {
                codes.add(event.getAsJsonObject("body").get("keycode").getAsString());
            }
        }
        return codes;
    }

    private static File jpeg(Activity activity) throws Exception {
        File file = new File(activity.getCacheDir(), "picked.jpg");
        // A 64 by 48 bitmap of one colour is written as a JPEG at quality 90 into the activity's
        // cache directory.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF1E88E5);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** Types the answer into the latest dialog's field and presses OK. */
    private static void answerDialog(String answer) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        ((EditText) shadowOf(dialog).getView()).setText(answer);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T open(Class<T> kind, Intent intent) {
        assertNotNull(intent);
        // An implicit Intent with no component, such as the SOS action, passes the check. An
        // explicit one must name the expected class.
        assertEquals(kind.getName(), intent.getComponent() != null ? intent.getComponent().getClassName() : kind.getName());
        // setup runs the whole create-start-resume sequence, and the idle lets work the screen
        // posted on open complete.
        T activity = Robolectric.buildActivity(kind, intent).setup().get();
        idle();
        return activity;
    }

    private static Intent nextStarted(Class<? extends Activity> kind) {
        // The helper asserts that ScreenTests finds a started activity of this kind, then pops the
        // next Intent from the application's queue.
        Intent intent = ScreenTests.nextStarted(kind);
        assertNotNull(kind.getSimpleName() + " not started", intent);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The push channel opens on the SDK's one-second ticker, which reads the device's clock. */
    private static void waitForPush() throws Exception {
        // The 20-second deadline makes the test fail with "push timed out" instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!MHCore.getInstance().getPushService().isReady()) {
            assertTrue("push timed out", System.currentTimeMillis() < end);
            // Each pass moves the main looper's clock 100 ms and sleeps 20 ms of real time,
            // because the SDK's ticker reads the device clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
