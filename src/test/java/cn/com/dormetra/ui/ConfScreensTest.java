package cn.com.dormetra.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.AppMainActivity;
import cn.com.dormetra.ui.activity.CallIncommingActivity;
import cn.com.dormetra.ui.activity.ConfDetailActivity;
import cn.com.dormetra.ui.activity.ConfListActivity;
import cn.com.dormetra.ui.activity.ConfSecretaryActivity;
import cn.com.dormetra.ui.activity.CreateConfActivity;
import cn.com.dormetra.ui.activity.CreateScheduleConfActivity;
import cn.com.dormetra.ui.activity.GroupAddingMemberActivity;
import cn.com.dormetra.ui.activity.InputConferenceIDActivity;
import cn.com.dormetra.ui.activity.JoinConfActivity;
import cn.com.dormetra.ui.activity.PlayerActivity;
import cn.com.dormetra.ui.activity.SettingTvActivity;
import cn.com.dormetra.ui.activity.TvMainActivity;
import cn.com.dormetra.ui.fragment.ConfCollectFragment;
import cn.com.dormetra.ui.widget.PagerSlidingTabStrip;
import cn.com.dormetra.util.Constants;
import cn.com.dormetra.util.MHAppPreference;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.SdkSetup.Simple;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.session.MHISession;

import org.linphone.LinphoneService;

import java.util.Calendar;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static cn.com.dormetra.ScreenTests.idle;
import static cn.com.dormetra.ScreenTests.nextStarted;
import static cn.com.dormetra.ScreenTests.pointAt;
import static cn.com.dormetra.ScreenTests.postAs;
import static cn.com.dormetra.ScreenTests.signIn;
import static cn.com.dormetra.ScreenTests.signOut;
import static cn.com.dormetra.ScreenTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The conference screens, signed in against the server replacement: creating a conference from
 * the conference tab with picked members, joining one watched live, booking one and finding it in my conferences and its detail, the saved list,
 * joining by id (phone and TV, an invalid TV id refused), the secretary's start modes, an incoming
 * call screen, and the TV home's clock and settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneCallApplication.class)
public class ConfScreensTest {
    /**
     * PHONE is the signed-in user. OTHER is a second account that acts on the server through
     * postAs.
     */
    private static final String PHONE = "008613800000000";
    private static final String OTHER = "008613800000001";

    private StubServer server;
    private ServiceController<LinphoneService> sip;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        server.start(0, -1);
        // the SIP engine's service, as MxService starts it on Android
        sip = Robolectric.buildService(LinphoneService.class).create();
        // The server must be running before this, since its address is what gets pointed at.
        pointAt(server);
        // what InputServerAddressDialog does once the address is stored
        PhoneCallApplication.getInstance().loadHostsConfig();
        // Sign in last: the hosts have to be loaded from the stored address first.
        signIn(server, PHONE);
    }

    @After
    public void tearDown() throws Exception {
        try {
            signOut();
            // the emptied session list ends any call, through the engine: before it stops
            for (int i = 0; i < 10; i++) {
                // Each round moves the main looper 200 ms of fake time, then sleeps 30 ms of real
                // time so other threads can post back. Ten rounds give 2 s of looper time and
                // about 300 ms of wall time.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
                Thread.sleep(30);
            }
        } finally {
            // This sits in finally, so a failed sign-out still stops the engine and frees the
            // server for the next test.
            if (sip != null) sip.destroy();
            server.shutdown();
        }
    }

    @Test
    public void createsAConferenceWithPickedMembersFromTheConferenceTab() throws Exception {
        CreateConfActivity create = start(CreateConfActivity.class, fromConfTab(R.id.layout_create_conf));
        String groupId = ownGroupOf(create);
        // Three picked members plus the signed-in owner make the count of 4 that the screen is
        // waited on for.
        long[] picked = new long[3];
        for (int i = 0; i < picked.length; i++) {
            // The phones end in 020, 021 and 022, apart from PHONE and OTHER.
            String phone = "00861380000002" + i;
            picked[i] = server.accounts().ensureAccount(phone, "phone").userId;
            server.contacts().addPerson(picked[i], "成员" + i, phone);
        }
        // the member picker the form opened answers with the ids picked
        shadowOf(create).receiveResult(new Intent(create, GroupAddingMemberActivity.class), Activity.RESULT_OK,
                new Intent().putExtra(Constants.selectedContactIdsKey, picked));
        // 4 is the owner and the three picked members.
        waitFor(() -> "4".equals(text(create, R.id.group_member_count_tv)));
        // The members are checked on the server, not only in the screen's count.
        for (long id : picked) {
            assertTrue(server.groups().group(groupId).getMemberIds().contains(id));
        }

        click(create.findViewById(R.id.create_conf_btn));
        waitFor(() -> server.conferences().confOfGroup(groupId) != null);
        // in the call, which signing out ends: the program's conference of this session goes with it
        waitFor(() -> MHCore.getInstance().getConferenceService().isInConf());
    }

    /** A conference another member started with a live box is watched live: joining it opens the player on its stream. */
    @Test
    public void joiningAConferenceWatchedLiveOpensThePlayerOnItsStream() throws Exception {
        CreateConfActivity create = start(CreateConfActivity.class, fromConfTab(R.id.layout_create_conf));
        String groupId = ownGroupOf(create);
        // OTHER starts the conference in the form's group first, with a live box. The create
        // button then finds one running and watches it.
        String confId = postAs(server, OTHER, "/conf/createconf/group", "{\"gid\":\"" + groupId + "\",\"livebox\":\"box-1\"}")
                .get("id").getAsString();

        click(create.findViewById(R.id.create_conf_btn));
        waitFor(() -> nextStarted(PlayerActivity.class) != null);
        Intent live = nextStarted(PlayerActivity.class);
        assertEquals("rtmp://127.0.0.1/live/" + confId, live.getStringExtra("liveUrl"));
        assertEquals(confId, live.getStringExtra("confId"));
        MHIGroup group = MHCore.getInstance().getGroupService().getGroup(groupId);
        // A missing sessionId extra reads as -1, which no found session id matches.
        assertEquals(MHCore.getInstance().getSessionService().findSession(group).getId(), live.getIntExtra("sessionId", -1));
    }

    @Test
    public void createsAPersonalConferenceFromTheTvHome() throws Exception {
        TvMainActivity tv = Robolectric.buildActivity(TvMainActivity.class).setup().get();
        // Kept so the wait below only accepts a dialog shown after the click.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(tv.findViewById(R.id.btn_create_conf));
        // no conference runs in the new group: call everyone, after the confirmation (the group's
        // progress dialog is an AlertDialog too)
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The group the TV home made is not known by id, so a conference in any of the user's
        // groups counts.
        waitFor(() -> {
            for (MHIGroup g : MHCore.getInstance().getGroupService().getGroups()) {
                if (server.conferences().confOfGroup(g.getId()) != null) return true;
            }
            return false;
        });
    }

    @Test
    public void booksAConferenceAndFindsItInMyConferencesAndItsDetail() throws Exception {
        CreateScheduleConfActivity book = start(CreateScheduleConfActivity.class, fromConfTab(R.id.layout_reservation_conf));
        String groupId = ownGroupOf(book);
        // The form opens with a duration of one hour.
        assertEquals("1小时", text(book, R.id.conf_duration_tv));

        // booking without a start time is refused
        click(book.findViewById(R.id.create_schedule_conf_btn));
        assertEquals("请选择会议开始时间", ShadowToast.getTextOfLatestToast());

        // The start time row opens a date dialog, and confirming it opens a time dialog. Each is
        // accepted with the value it opens with.
        click(book.findViewById(R.id.add_conf_start_time_rl));
        pressPositive(ShadowDialog.getLatestDialog());   // the date
        pressPositive(ShadowDialog.getLatestDialog());   // the time
        click(book.findViewById(R.id.create_schedule_conf_btn));
        waitFor(() -> "预约会议成功".equals(ShadowToast.getTextOfLatestToast()));
        // On success the form closes itself.
        assertTrue(book.isFinishing());

        ConfListActivity list = start(ConfListActivity.class, fromConfTab(R.id.layout_my_all_conf));
        ListView schedule = (ListView) list.findViewById(R.id.lv_conf);
        // The list view is checked inside the wait too, so a missing view fails by timeout rather
        // than by exception.
        waitFor(() -> schedule != null && schedule.getCount() > 0);
        int position = -1;
        // The loop keeps the last matching row; any match is enough.
        for (int i = 0; i < schedule.getCount(); i++) {
            if (groupId.equals(((MHIGroup) schedule.getItemAtPosition(i)).getId())) position = i;
        }
        assertTrue(position >= 0);
        // The item click only records the started Intent. The detail screen is built from it by
        // hand below.
        shadowOf(schedule).performItemClick(position);
        Intent detailIntent = nextStarted(ConfDetailActivity.class);
        assertEquals(groupId, detailIntent.getStringExtra("groupid"));
        ConfDetailActivity detail = Robolectric.buildActivity(ConfDetailActivity.class, detailIntent).setup().get();
        assertEquals("会议详情", text(detail, R.id.action_bar_title));
        // The booking user is shown as the chair.
        assertEquals(ContactUtil.getMyContact().getDisplayName(), text(detail, R.id.conf_chair_tv));
        assertFalse(detail.isFinishing());
    }

    @Test
    public void detailWithoutItsGroupCloses() {
        // The Intent carries no groupid extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfDetailActivity.class);
        ConfDetailActivity detail = Robolectric.buildActivity(ConfDetailActivity.class, intent).setup().get();
        idle();
        assertEquals("获取群信息异常", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void historyAndSavedListsShowTheGroups() throws Exception {
        // a conference booked for yesterday, and saved
        CreateScheduleConfActivity book = start(CreateScheduleConfActivity.class, fromConfTab(R.id.layout_reservation_conf));
        String groupId = ownGroupOf(book);
        MHIGroup group = MHCore.getInstance().getGroupService().getGroup(groupId);
        click(book.findViewById(R.id.add_conf_start_time_rl));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as updateDate expects it; March is 2.
        date.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        pressPositive(date);
        pressPositive(ShadowDialog.getLatestDialog());
        click(book.findViewById(R.id.create_schedule_conf_btn));
        // Only the form's closing is waited for, not a toast.
        waitFor(book::isFinishing);
        Simple saved = new Simple();
        MHCore.getInstance().getGroupService().addToMyList(group, saved);
        // The save is expected to end with errCode 0 once done is set.
        waitFor(() -> saved.done);
        assertEquals(0, saved.errCode);

        ActivityController<ConfListActivity> screen = Robolectric.buildActivity(ConfListActivity.class, fromConfTab(R.id.layout_my_all_conf)).setup();
        ConfListActivity list = screen.get();
        // The strip's first child holds one view per tab.
        android.view.ViewGroup tabs = (android.view.ViewGroup) ((PagerSlidingTabStrip) list.findViewById(R.id.conf_list_tabs)).getChildAt(0);
        // Wait until both tabs are built, then open the second.
        waitFor(() -> tabs.getChildCount() == 2);
        tabs.getChildAt(1).performClick();
        idle();
        assertNotNull(list.findViewById(R.id.lv_conf));

        // the saved list: nothing in the tree hosts it, so the list screen does
        waitFor(() -> MHCore.getInstance().getGroupService().getSavedGroups().contains(group));
        ConfCollectFragment collect = new ConfCollectFragment();
        // commitNow runs the transaction at once, so the fragment's view exists for the next line.
        list.getFragmentManager().beginTransaction().add(android.R.id.content, collect).commitNow();
        ListView savedList = (ListView) collect.getView().findViewById(R.id.lv_conf);
        boolean found = false;
        for (int i = 0; i < savedList.getCount(); i++) {
            // With |= the loop does not stop; once set, found stays true.
            found |= groupId.equals(((MHIGroup) savedList.getItemAtPosition(i)).getId());
        }
        assertTrue(found);
        // signing out clears the task (LoginActivity starts with CLEAR_TASK): the lists go first
        screen.pause().stop().destroy();
    }

    @Test
    public void joinsByConferenceIdAndRefusesAnEmptyOne() throws Exception {
        MHIGroup shared = sharedGroupLeft();
        JoinConfActivity join = start(JoinConfActivity.class, fromConfTab(R.id.layout_join_conf));

        // The field is still empty here.
        click(join.findViewById(R.id.btn_join_conf_ok));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请输入"));

        ((EditText) join.findViewById(R.id.et_join_conf_id)).setText(shared.getShareId());
        click(join.findViewById(R.id.btn_join_conf_ok));
        // getGroup may stay null until the join syncs, so it is checked before hasMember.
        waitFor(() -> MHCore.getInstance().getGroupService().getGroup(shared.getId()) != null
                && MHCore.getInstance().getGroupService().getGroup(shared.getId()).hasMember(ContactUtil.getMyContact()));
    }

    @Test
    public void tvJoinTakesTenDigitsAndRefusesOthers() throws Exception {
        TvMainActivity tv = Robolectric.buildActivity(TvMainActivity.class).setup().get();
        click(tv.findViewById(R.id.btn_join_conf));
        // The TV asks for the id in a separate screen started for a result.
        Intent ask = nextStarted(InputConferenceIDActivity.class);
        assertNotNull(ask);

        InputConferenceIDActivity input = Robolectric.buildActivity(InputConferenceIDActivity.class, ask).setup().get();
        ((EditText) input.findViewById(R.id.et_conference_id)).setText("12345");
        click(input.findViewById(R.id.btn_conference_id_ok));
        assertTrue(input.isFinishing());
        Intent typed = shadowOf(input).getResultIntent();
        assertEquals("12345", typed.getStringExtra("conferenceID"));
        // The typed result is handed back to the TV home by hand.
        shadowOf(tv).receiveResult(ask, Activity.RESULT_OK, typed);
        idle();
        // 12345 has five digits and is refused.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("无效的"));

        MHIGroup shared = sharedGroupLeft();
        Intent ten = new Intent().putExtra("conferenceID", shared.getShareId());
        // The share id must itself have ten digits, or this half would only test the refusal
        // again.
        assertTrue(shared.getShareId().matches("^\\d{10}$"));
        shadowOf(tv).receiveResult(ask, Activity.RESULT_OK, ten);
        waitFor(() -> MHCore.getInstance().getGroupService().getGroup(shared.getId()) != null);
    }

    @Test
    public void secretaryReturnsTheChosenStartMode() throws Exception {
        CreateConfActivity create = start(CreateConfActivity.class, fromConfTab(R.id.layout_create_conf));
        MHIGroup group = MHCore.getInstance().getGroupService().getGroup(ownGroupOf(create));
        // The session of the form's group, which the secretary screen is given by its id.
        MHISession session = MHCore.getInstance().getSessionService().findSession(group);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfSecretaryActivity.class);
        intent.putExtra("sessionid", session.getId());
        intent.putExtra("showUiModel", 2);
        ConfSecretaryActivity secretary = Robolectric.buildActivity(ConfSecretaryActivity.class, intent).setup().get();
        // a group of fewer than six cannot start with only its owner in it
        assertFalse(secretary.findViewById(R.id.secret_model_own_join_conf_layout).isShown());
        // Choosing call-all-members finishes the screen with that mode as its result.
        click(secretary.findViewById(R.id.secret_model_call_all_member_conf_layout));
        assertTrue(secretary.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(secretary).getResultCode());
        // A missing operation_type reads as 0.
        assertEquals(ConfSecretaryActivity.OPERATION_TYPE_CALL_ALL_MEMBER_CONF,
                shadowOf(secretary).getResultIntent().getIntExtra("operation_type", 0));

        // Without a sessionid the screen toasts and closes.
        Intent none = new Intent(RuntimeEnvironment.getApplication(), ConfSecretaryActivity.class);
        ConfSecretaryActivity empty = Robolectric.buildActivity(ConfSecretaryActivity.class, none).setup().get();
        assertEquals("当前会话为空！！！", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }

    @Test
    public void incomingCallScreenWithoutItsConferenceCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallIncommingActivity.class);
        // The server has no conference by this id.
        intent.putExtra("confId", "no-such-conference");
        ActivityController<CallIncommingActivity> controller = Robolectric.buildActivity(CallIncommingActivity.class, intent).setup();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void tvHomeShowsTheClockAndGuardsItsSettings() {
        TvMainActivity tv = Robolectric.buildActivity(TvMainActivity.class).setup().get();
        // The clock text is filled during setup.
        assertFalse(text(tv, R.id.currentTime_tv).isEmpty());

        click(tv.findViewById(R.id.btn_setting_conf));
        Intent settings = nextStarted(SettingTvActivity.class);
        assertNotNull(settings);
        // This is set after the settings Intent is taken but before the screen is built, so
        // creating it asks for the password.
        MHAppPreference.getInstance().confirmPasswordEnabled.set(true);
        SettingTvActivity wrong = Robolectric.buildActivity(SettingTvActivity.class, settings).setup().get();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // 0000 is taken as a wrong password here.
        findEditText(ask).setText("0000");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(wrong.isFinishing());

        // A second screen from the same Intent, answered with the stored password.
        SettingTvActivity right = Robolectric.buildActivity(SettingTvActivity.class, settings).setup().get();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(again).setText(MHAppPreference.getInstance().confirmPassword.get());
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(right.isFinishing());
    }

    // ---- helpers ----

    /** The conference tab of the main screen, and the screen its entry opens. */
    private Intent fromConfTab(int entry) {
        // Each call builds a fresh main screen.
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        click(main.findViewById(R.id.rb_tab_conf));
        idle();
        click(main.getCurrentFragment().getView().findViewById(entry));
        idle();
        // The started Intent is taken off the application's queue, so each call consumes one.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    private static <T extends Activity> T start(Class<T> kind, Intent intent) {
        // A wrong entry id fails here instead of building the wrong screen.
        assertEquals(kind.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(kind, intent).setup().get();
    }

    /**
     * The group the create or book screen made for itself, as the member picker it opens is told.
     */
    private String ownGroupOf(Activity form) throws Exception {
        // A shown member count means the form has its group.
        waitFor(() -> !text(form, R.id.group_member_count_tv).isEmpty());
        click(form.findViewById(R.id.all_group_members_rl));
        Intent picker = nextStarted(GroupAddingMemberActivity.class);
        assertNotNull(picker);
        // The picker's Intent is the only place the test sees the form's group id.
        return picker.getStringExtra(Constants.groupIdKey);
    }

    /** A group with its share id on (what a conference id names) that the user has left. */
    private MHIGroup sharedGroupLeft() throws Exception {
        CreateConfActivity create = start(CreateConfActivity.class, fromConfTab(R.id.layout_create_conf));
        MHIGroup group = MHCore.getInstance().getGroupService().getGroup(ownGroupOf(create));
        // The share id arrives asynchronously, after the group exists.
        waitFor(() -> group.getShareId() != null && !group.getShareId().isEmpty());
        // leave it, so that joining by its id has something to do
        Simple left = new Simple();
        MHCore.getInstance().getGroupService().detachGroup(group, left);
        // Only completion is waited for; errCode is not checked.
        waitFor(() -> left.done);
        return group;
    }

    private static void pressPositive(Dialog dialog) {
        assertNotNull(dialog);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the next dialog, if any, show before the caller reads it.
        idle();
    }

    private static EditText findEditText(AlertDialog dialog) {
        // Walks the whole dialog window and returns the first EditText found depth first, or null
        // if there is none.
        return findEditText(dialog.getWindow().getDecorView());
    }

    private static EditText findEditText(android.view.View view) {
        // A view that is itself an EditText is returned before its children are searched.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A click, then what it posts (ButterKnife lets the next click through only after that). */
    private static void click(android.view.View view) {
        view.performClick();
        idle();
    }
}
