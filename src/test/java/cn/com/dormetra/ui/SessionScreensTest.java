/*
 * Exercises the app's session, chat, PTT, legal-record, notice and reservation screens under
 * Robolectric against an in-process stub server, checking their views, toasts and the SDK data
 * behind them. setUp seeds the server with an account and friends, starts the SIP engine service,
 * signs in and waits until contacts and IM are ready; tearDown undoes this in a fixed order. A
 * second IM client built by otherSignsIn plays 王五: its push listeners collect what reaches him and
 * otherSends answers back, so message tests check both directions. Shared helpers map a contact id
 * to a session, open that session's chat screen and read its newest row.
 */
package cn.com.dormetra.ui;

import static cn.com.dormetra.ScreenTests.idle;
import static cn.com.dormetra.ScreenTests.openPushChannel;
import static cn.com.dormetra.ScreenTests.pointAt;
import static cn.com.dormetra.ScreenTests.signIn;
import static cn.com.dormetra.ScreenTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.ScreenTests;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.phonecall.im.IMInterface;
import cn.com.dormetra.phonecall.im.OpenIMAdapter;
import cn.com.dormetra.ui.activity.AdvisoryDetatilActivity;
import cn.com.dormetra.ui.activity.AppMainActivity;
import cn.com.dormetra.ui.activity.GroupReservationListActivity;
import cn.com.dormetra.ui.activity.HistoryRecordActivity;
import cn.com.dormetra.ui.activity.LawHelpDetailActivity;
import cn.com.dormetra.ui.activity.NotificationActivity;
import cn.com.dormetra.ui.activity.PttIMActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.ui.model.SessionActivityModel;
import cn.com.dormetra.ui.model.SessionActivtyModelFactory;
import cn.com.dormetra.util.AESUtil;
import cn.com.dormetra.util.AppPreference;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.login.YWLoginState;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.SdkSetup.Simple;
import com.telvilix.mhsdk.conf.ChatContentCall;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.im.ChatContentImAudio;
import com.telvilix.mhsdk.im.ChatContentImImage;
import com.telvilix.mhsdk.im.ImChatLog;
import com.telvilix.mhsdk.newtork.MHHttpsUtil;
import com.telvilix.mhsdk.session.MHChatLogService;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.ImageUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.Types;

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
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.Accounts;
import stubserver.ContactApi;
import stubserver.LawRecordApi;
import stubserver.StubServer;

/**
 * The sessions, chat, call log, PTT, record, notice and reservation screens, each started with the
 * Intent the program sends, against the server replacement: the signed-in user has three friends,
 * 李四 (a lawyer of the record server too), 张三, and 王五, a user of the server who signs in to IM
 * with an IM client of his own, as his app would, to receive and answer. The login signs the app in
 * to IM; elsewhere a reply arrives as the IM adapter makes it, a received chat log of the session.
 * A legal-aid call-back is followed until its conference is created; the SIP call that would open
 * the session screen is the conference side's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneCallApplication.class)
public class SessionScreensTest {
    /**
     * PHONE is the signed-in user's account name, OTHER the account of 王五 and CREATOR the account
     * that makes a group on its own; all three go to ensureAccount and post in this form.
     */
    private static final String PHONE = "008613800000000", OTHER = "008613700000000", CREATOR = "008613600000000";
    /**
     * Fixed ids for 李四 and 张三, added straight to the stub contact store; 王五's id instead comes
     * from the account the server creates and is kept in otherId.
     */
    private static final long LI = 20001, ZHANG = 20002;
    /**
     * Bytes written as the body of each AMR file the tests create; the length a player reports for
     * the recording comes from the ShadowMediaPlayer info that recordingLasts registers, not from
     * these bytes.
     */
    private static final byte[] AMR = {'#', '!', 'A', 'M', 'R', '\n'};
    /**
     * A fresh server per test: created and started in setUp, shut down in tearDown.
     */
    private StubServer server;
    /**
     * Kept so tearDown can destroy the engine service that setUp created.
     */
    private ServiceController<LinphoneService> linphone;
    /**
     * Ids the server holds for PHONE and OTHER; selfId goes into friendships, group-create and
     * booking bodies, otherId names 王五's contact and session.
     */
    private long selfId, otherId;
    /**
     * 王五's own IM client; it stays null unless a test calls otherSignsIn, which is why signOut
     * checks it.
     */
    private YWIMCore otherIm;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        ContactApi contacts = server.contacts();
        // post later reads the chosen HTTP port through getHttpPort rather than assuming a fixed
        // one.
        server.start(0, 0); // the TLS port carries the push websocket, which a test may open
        pointAt(server);
        // The hosts configuration is reloaded after pointAt, so it is read as pointAt left it
        // rather than as it was when the application started.
        PhoneCallApplication.getInstance().loadHostsConfig();
        // the engine stand-in's service, which MxService starts with the app
        linphone = Robolectric.buildService(LinphoneService.class).create();
        // Creating the service starts the engine in the background; tests and the app reach it
        // through LinphoneManager, so setup waits until its core exists.
        waitFor(() -> LinphoneManager.getLc2() != null);

        // The account must exist before the friendships below can name selfId.
        selfId = server.accounts().ensureAccount(PHONE, "phone").userId;
        contacts.addPerson(LI, "李四", "13800000001");
        contacts.addPerson(ZHANG, "张三", "13800000002");
        // Friendships are stored before signIn, so the contact list the app fetches on signing in
        // already holds all three friends.
        contacts.addFriends(selfId, LI);
        contacts.addFriends(selfId, ZHANG);
        otherId = server.accounts().ensureAccount(OTHER, "phone").userId;
        contacts.addPerson(otherId, "王五", "13700000000");
        contacts.addFriends(selfId, otherId);

        signIn(server, PHONE);
        // Contacts arrive asynchronously after sign-in, and every helper resolves ids through
        // contact(), which returns null until then; IM must also be online because several tests
        // send as soon as a screen opens.
        waitFor(() -> contact(LI) != null && contact(ZHANG) != null && contact(otherId) != null);
        waitFor(() -> IMInterface.online);
    }

    @After
    public void tearDown() throws Exception {
        try {
            // Sign-out runs first, inside try, so a failure there still lets the finally block
            // stop the engine and the server.
            signOut();
        } finally {
            // the engine and the server go even when a sign-out timed out, or the next test can't start
            linphone.destroy();
            server.shutdown();
            // the push channel's close reaches the program through this test's main looper
            waitFor(() -> !MHCore.getInstance().getPushService().isReady());
            // platformTrustManager is a static field of MHHttpsUtil, so without resetting it to
            // null its value would carry over into the next test in the same JVM.
            ReflectionHelpers.setStaticField(MHHttpsUtil.class, "platformTrustManager", null);
        }
    }

    private void signOut() throws Exception {
        // Only a test that called otherSignsIn has a second client; its logout is not awaited.
        if (otherIm != null) {
            otherIm.getLoginService().logout(new Sent());
        }
        ScreenTests.signOut();
    }

    private static MHIContact contact(long id) {
        // Null until the contact list has loaded, which is why setUp waits on all three ids.
        return MHCore.getInstance().getContactService().getContactById(id);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, resume and visible; the idle that
        // follows runs work the screen posted to the main looper, so views and adapters are filled
        // before the caller reads them.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static Intent intent(Class<?> type) {
        // Explicit intent built on the application context, as the app's own screens address each
        // other.
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    private static MHISession sessionWith(long contactId) {
        // getSession makes the session when the contact has none yet: the message-list test sees a
        // new row appear right after sessionWith(ZHANG).
        return MHCore.getInstance().getSessionService().getSession(contact(contactId));
    }

    /** The session screen of a session, as the message list opens it. */
    private static SessionActivity openSession(MHISession session) {
        // Only the session id travels, under the extra "id"; the screen looks the session up
        // itself, and the reservation test checks the same extra on the intent it starts.
        Intent open = intent(SessionActivity.class);
        open.putExtra("id", session.getId());
        return start(SessionActivity.class, open);
    }

    private static ListView chatList(SessionActivity screen) {
        // The chat list uses the same lv_list id as the main screen's message list, so the cast is
        // correct only on a SessionActivity.
        return (ListView) screen.findViewById(R.id.lv_list);
    }

    private static View lastRow(ListView list) {
        // The row is built from the adapter with no recycled view, so it reflects the current last
        // item even when the list was never laid out; an empty list would ask for position -1.
        return list.getAdapter().getView(list.getCount() - 1, null, list);
    }

    private static MHIChatLog receive(MHISession session, long from, String text) {
        // Writes a received text log straight into the SDK, stamped with the current time in
        // seconds and sent by the contact; the screens see it through the session's listeners just
        // like a delivered message.
        return ImChatLog.createTextLog(session, System.currentTimeMillis() / 1000, contact(from), text, 11, 1);
    }

    private MHIGroup createGroup(String name, long... memberIds) throws Exception {
        // Members are looked up from the loaded contacts; the signed-in user is not added here.
        HashSet<MHIContact> members = new HashSet<>();
        for (long id : memberIds) members.add(contact(id));
        // A one-slot array lets the anonymous callback hand the group back; only onSuccess is
        // overridden, so on failure the slot stays null and the wait below never succeeds.
        final MHIGroup[] created = new MHIGroup[1];
        MHCore.getInstance().getGroupService().createGroup(name, false, true, members,
                new MHOperationCallback<MHIGroup, Types.Ignored>() {
                    @Override
                    public void onSuccess(MHIGroup group) {
                        created[0] = group;
                    }
                });
        // createGroup answers through its callback, so the helper blocks here until the group
        // exists.
        waitFor(() -> created[0] != null);
        return created[0];
    }

    /** Fetches the group's detail, as the message list does for a group it lacks: it brings the id of the group's chat. */
    private static void fetchDetail(MHIGroup group) throws Exception {
        // Simple is used only as a completion flag that the refresh marks done.
        Simple synced = new Simple();
        MHCore.getInstance().getGroupService().refreshGroupMembers(group, false, synced);
        waitFor(() -> synced.done);
    }

    /** A request of a user's app to the server, with a token of the account; the answer's body. */
    private String post(String account, String path, String body) throws IOException {
        // A token is issued for every request, with a second argument built from the path, e.g.
        // "tgt-/mhuser/im/account" for the IM account request.
        Accounts.Session as = server.accounts().issueToken(server.accounts().ensureAccount(account, "phone"), "tgt-" + path);
        // The header is Basic over "token:0:v1" encoded as UTF-8 and Base64, so a token abc is
        // sent as the Base64 form of "abc:0:v1".
        String auth = "Basic " + Base64.getEncoder().encodeToString((as.token + ":0:v1").getBytes(StandardCharsets.UTF_8));
        // Plain HTTP on the loopback address at the port the server chose, with a JSON body.
        Request request = new Request.Builder()
                .url("http://127.0.0.1:" + server.getHttpPort() + path)
                .header("Authorization", auth)
                .post(RequestBody.create(MediaType.parse("application/json"), body))
                .build();
        // try-with-resources closes the response; any status other than 200 fails the test before
        // the body is read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
            return response.body().string();
        }
    }

    /** Books a conference of the group on the server, as the user's booking screen does. */
    private void book(MHIGroup group, long start) throws Exception {
        // Hand-built JSON: groupid, userid and meetingtime (epoch seconds) are strings,
        // meetinglength is 3600 seconds and chairman is a bare number.
        post(PHONE, "/mhschedule/add/schedule", "{\"groupid\":\"" + group.getId() + "\",\"userid\":\"" + selfId
                + "\",\"title\":\"周例会\",\"meetingtime\":\"" + start + "\",\"meetinglength\":3600,\"chairman\":" + selfId + "}");
    }

    /**
     * Records only success; progress and errors are dropped, so a failed call shows up only as a
     * wait that never finishes.
     */
    private static class Sent implements IWxCallback {
        /**
         * volatile so a write made on a callback thread is seen by the thread polling it in
         * waitFor.
         */
        volatile boolean done;

        @Override
        public void onSuccess(Object... result) {
            done = true;
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onError(int errCode, String description) {
        }
    }

    /**
     * 王五 signs in to IM with a client of his own, as his app does: the IM account the server hands
     * him, its password opened as OpenIMAdapter opens it. What reaches him, alone or in a group, is
     * kept in reached.
     */
    private void otherSignsIn(List<YWMessage> reached) throws Exception {
        // The server's reply carries tp_info, holding the IM user id and the encrypted password
        // for that user.
        JsonObject info = JsonParser.parseString(post(OTHER, "/mhuser/im/account", "{\"userid\":\"" + otherId + "\"}"))
                .getAsJsonObject().getAsJsonObject("tp_info");
        String imId = info.get("tp_userid").getAsString();
        // The key depends on the IM id, so each user's password decrypts with its own key; if the
        // adapter changes how it builds the key, this line has to change with it or the login
        // below fails.
        String password = new AESUtil(imId + "KEY_SUFFIX_PLACEHOLDER", "1100000000000011").decrypt(info.get("tp_pass").getAsString());
        // The same app key as the app's adapter, so both clients belong to the same IM application
        // and can reach each other.
        otherIm = YWAPI.createIMCore(imId, OpenIMAdapter.appKey);
        // One-to-one and group pushes feed the same list, so a test counts everything that reached
        // 王五 and passes a fresh list each time.
        otherIm.getConversationService().addP2PPushListener((contact, messages) -> reached.addAll(messages));
        otherIm.getConversationService().addTribePushListener((tribe, messages) -> reached.addAll(messages));
        // The login callback is not awaited; the wait is on the login state instead.
        otherIm.getLoginService().login(YWLoginParam.createLoginParam(imId, password), new Sent());
        waitFor(() -> otherIm.getLoginState() == YWLoginState.success);
    }

    /** 王五's conversation with the signed-in user. */
    private YWConversation withSelf() {
        // The signed-in user's IM account is the first element of getImAccount;
        // createConversationIfNotExist hands back the existing conversation on later calls.
        return otherIm.getConversationService().getConversationCreater().createConversationIfNotExist(
                YWContactFactory.createAPPContactImpl(MHCore.getInstance().getImService().getImAccount()[0], null));
    }

    private void otherSends(YWConversation conversation, YWMessage message) throws Exception {
        Sent sent = new Sent();
        // The send is awaited, so a following wait on the screen starts only after the IM service
        // accepted the message.
        conversation.getMessageSender().sendMessage(message, 20, sent);
        waitFor(() -> sent.done);
    }

    private static File picture(String name) {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A blank 64×48 bitmap saved through ImageUtil; the picture test passes the same width and
        // height when 王五 sends it.
        ImageUtil.saveBitmap(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), picture.getPath());
        return picture;
    }

    private static int status(ListView chat, int position) {
        // Reads the chat log object rather than its row view, so a status change is seen even
        // before the list redraws.
        return ((MHIChatLog) chat.getItemAtPosition(position)).getStatus();
    }

    /** The recording a voice message leaves (an AMR file), decoded by the player as lasting the given time. */
    private static void recordingLasts(int millis) throws IOException {
        // The fixed temporary path the recorder uses under the SDK's cache dir; Files.write needs
        // im_audio_temp to exist already and fails otherwise.
        String path = SundryUtil.getCacheDir(true) + "/im_audio_temp/audio_temp.amr";
        Files.write(new File(path).toPath(), AMR);
        // Registering the media info makes the shadow player report millis as the file's length,
        // e.g. 2400 becomes the "2s" the voice row shows.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    @Test
    public void theMessageListOpensASessionWithItsChatLog() throws Exception {
        MHISession session = sessionWith(LI);
        // The log is added before the main screen starts, so the list shows the session on its
        // first load with one unread message.
        receive(session, LI, "下午开会吗");
        AppMainActivity main = start(AppMainActivity.class, intent(AppMainActivity.class));
        final ListView sessions = (ListView) main.findViewById(R.id.lv_list);
        waitFor(() -> sessions.getCount() == 1);
        View row = sessions.getAdapter().getView(0, null, sessions);
        assertEquals("李四", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_unread)).getText().toString());

        // Robolectric records the started intent instead of starting the screen, so the test
        // starts SessionActivity itself with that intent.
        sessions.performItemClick(row, 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SessionActivity.class.getName(), opened.getComponent().getClassName());
        SessionActivity screen = start(SessionActivity.class, opened);
        assertEquals("李四", screen.getActionBar().getTitle().toString());
        // the newest row: rows an earlier test of this JVM left (seen on CI) may stand above it
        ListView chat = chatList(screen);
        assertEquals("下午开会吗", ((TextView) lastRow(chat).findViewById(R.id.tv_info)).getText().toString());
    }

    @Test
    public void aSentTextReachesTheOtherUserAndHisReplyArrives() throws Exception {
        List<YWMessage> reached = new ArrayList<>();
        otherSignsIn(reached);
        SessionActivity screen = openSession(sessionWith(otherId));
        EditText input = (EditText) screen.findViewById(R.id.et_im_text);
        // Typing text makes the send button show, which is checked before the click.
        input.setText("会议改到三点");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_send).getVisibility());
        screen.findViewById(R.id.btn_send).performClick();
        idle();
        // The input is cleared as soon as the send is accepted.
        assertEquals("", input.getText().toString());
        ListView chat = chatList(screen);
        // The row appears first; its status changes once the IM service acknowledges, and only
        // then is delivery to 王五 checked.
        waitFor(() -> chat.getCount() == 1 && status(chat, 0) == 1);
        assertEquals("会议改到三点", ((TextView) lastRow(chat).findViewById(R.id.tv_info)).getText().toString());
        waitFor(() -> reached.size() == 1);
        assertEquals("会议改到三点", reached.get(0).getContent());

        otherSends(withSelf(), YWMessageChannel.createTextMessage("好的"));
        waitFor(() -> chat.getCount() == 2);
        View reply = lastRow(chat);
        assertEquals("好的", ((TextView) reply.findViewById(R.id.tv_info)).getText().toString());
        // the received layout has no send status
        assertNull(reply.findViewById(R.id.iv_status));
    }

    @Test
    public void anEmptyMessageIsNotSentAndWithoutImNothingIsSent() throws Exception {
        SessionActivity screen = openSession(sessionWith(LI));
        EditText input = (EditText) screen.findViewById(R.id.et_im_text);
        // With empty input the click adds nothing to the list.
        screen.findViewById(R.id.btn_send).performClick();
        idle();
        assertEquals(0, chatList(screen).getCount());

        // IM stopped (as at the sign-out): the text stays and a toast says why
        IMInterface.logout();
        input.setText("在吗");
        screen.findViewById(R.id.btn_send).performClick();
        idle();
        assertEquals("IM即时消息系统状态异常，建议重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("在吗", input.getText().toString());
        assertEquals(0, chatList(screen).getCount());
    }

    @Test
    public void aFailedSendIsMarkedAndSentAgainFromItsRow() throws Exception {
        // the IM service no longer knows the app's sign-in (as after its restart): sends fail
        Sent out = new Sent();
        ((YWIMCore) ReflectionHelpers.getStaticField(OpenIMAdapter.class, "imCore")).getLoginService().logout(out);
        waitFor(() -> out.done);
        SessionActivity screen = openSession(sessionWith(ZHANG));
        ((EditText) screen.findViewById(R.id.et_im_text)).setText("收到请回复");
        screen.findViewById(R.id.btn_send).performClick();
        ListView chat = chatList(screen);
        // The log stays in the list with status 2, and its row shows the status icon the retry is
        // started from.
        waitFor(() -> chat.getCount() == 1 && ((MHIChatLog) chat.getItemAtPosition(0)).getStatus() == 2);
        View failed = lastRow(chat);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.iv_status).getVisibility());
        MHIChatLog first = (MHIChatLog) chat.getItemAtPosition(0);

        // Clicking the icon sends again: the list still holds one log, but it is a different
        // object, which is what the wait tests for.
        failed.findViewById(R.id.iv_status).performClick();
        waitFor(() -> chat.getCount() == 1 && chat.getItemAtPosition(0) != first);
        assertEquals("收到请回复", ((TextView) lastRow(chat).findViewById(R.id.tv_info)).getText().toString());
    }

    @Test
    public void anEmojiPickedFromItsPageGoesIntoTheInputAndDeleteTakesItOut() throws Exception {
        SessionActivity screen = openSession(sessionWith(LI));
        // the user is typing: the input has the focus
        screen.findViewById(R.id.et_im_text).performClick();
        screen.findViewById(R.id.cb_im_emoji).performClick();
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.vp_emoji_pager).getVisibility());
        GridView[] grids = new GridView[1];
        // The grid is inflated inside the pager after the panel opens, so the lambda both fetches
        // and stores it until it exists.
        waitFor(() -> (grids[0] = (GridView) screen.findViewById(R.id.emoji_grid)) != null);
        GridView page = grids[0];
        // 20 emoticons and the delete key
        assertEquals(21, page.getAdapter().getCount());
        // The first cell inserts U+1F600, built with Character.toChars because it needs a
        // surrogate pair.
        page.performItemClick(page.getAdapter().getView(0, null, page), 0, 0);
        EditText input = (EditText) screen.findViewById(R.id.et_im_text);
        assertEquals(new String(Character.toChars(0x1F600)), input.getText().toString());

        // Position 20 is the delete key; it removes the whole surrogate pair, leaving the input
        // empty.
        page.performItemClick(page.getAdapter().getView(20, null, page), 20, 20);
        idle();
        assertEquals("", input.getText().toString());
    }

    @Test
    public void aPickedPictureReachesTheOtherUserAndHisPictureArrives() throws Exception {
        List<YWMessage> reached = new ArrayList<>();
        otherSignsIn(reached);
        SessionActivity screen = openSession(sessionWith(otherId));
        // Opens the extra panel that holds the send-image entry.
        screen.findViewById(R.id.iv_rich_im).performClick();
        idle();
        screen.findViewById(R.id.layout_send_image).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // Defaults to true, so the check passes only when the screen sets takePhoto to false for
        // the gallery pick.
        assertEquals(false, pick.getBooleanExtra("takePhoto", true));

        Intent picked = new Intent();
        // The picker's result carries the file URI under "uri", and receiveResult delivers it to
        // the screen's onActivityResult.
        picked.putExtra("uri", Uri.fromFile(picture("picked.png")));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, picked);
        ListView chat = chatList(screen);
        waitFor(() -> chat.getCount() == 1 && status(chat, 0) == 1);
        MHIChatLog log = (MHIChatLog) chat.getItemAtPosition(0);
        assertTrue(log.getContent() instanceof ChatContentImImage);
        assertNotNull(lastRow(chat).findViewById(R.id.iv_image));
        waitFor(() -> reached.size() == 1);
        assertEquals(1, reached.get(0).getSubType());

        File his = picture("his.png");
        // His picture is sent with its own path as both paths, at the 64×48 size it was saved
        // with.
        otherSends(withSelf(), YWMessageChannel.createImageMessage(his.getPath(), his.getPath(), 64, 48, (int) his.length(), "png",
                YWEnum.SendImageResolutionType.ORIGINAL_IMAGE));
        waitFor(() -> chat.getCount() == 2);
        MHIChatLog arrived = (MHIChatLog) chat.getItemAtPosition(1);
        assertTrue(arrived.isNotSelf() && arrived.getContent() instanceof ChatContentImImage);
    }

    @Test
    public void aVoiceMessageIsRecordedWhileHeldAndReachesTheOtherUserAndHisArrives() throws Exception {
        List<YWMessage> reached = new ArrayList<>();
        otherSignsIn(reached);
        SessionActivity screen = openSession(sessionWith(otherId));
        // Switches the input to voice mode, which shows the hold-to-record button.
        screen.findViewById(R.id.iv_im_audio).performClick();
        idle();
        View hold = screen.findViewById(R.id.btn_im_audio_record);
        assertEquals(View.VISIBLE, hold.getVisibility());
        // the finger stays low on the screen: above the indicator's middle would cancel
        long now = SystemClock.uptimeMillis();
        // Down and up share one downTime; the up is stamped 2400 ms later, matching the length
        // registered for the recording.
        hold.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10000, 0));
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_record_indicator).getVisibility());

        // Registered before the release so the length is known when the screen reads the finished
        // recording.
        recordingLasts(2400);
        hold.dispatchTouchEvent(MotionEvent.obtain(now, now + 2400, MotionEvent.ACTION_UP, 10, 10000, 0));
        ListView chat = chatList(screen);
        waitFor(() -> chat.getCount() == 1 && status(chat, 0) == 1);
        assertTrue(((MHIChatLog) chat.getItemAtPosition(0)).getContent() instanceof ChatContentImAudio);
        assertEquals("2s", ((TextView) lastRow(chat).findViewById(R.id.tv_duration)).getText().toString());
        // Releasing hides the indicator again.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.layout_record_indicator).getVisibility());
        waitFor(() -> reached.size() == 1);
        assertEquals(2, reached.get(0).getSubType());

        File his = new File(RuntimeEnvironment.getApplication().getCacheDir(), "his.amr");
        Files.write(his.toPath(), AMR);
        otherSends(withSelf(), YWMessageChannel.createAudioMessage(his.getPath(), 3, (int) his.length(), "amr"));
        waitFor(() -> chat.getCount() == 2);
        MHIChatLog arrived = (MHIChatLog) chat.getItemAtPosition(1);
        assertTrue(arrived.isNotSelf() && arrived.getContent() instanceof ChatContentImAudio);
    }

    @Test
    public void aGroupMessageReachesAnotherMemberAndHisAnswerArrives() throws Exception {
        List<YWMessage> reached = new ArrayList<>();
        otherSignsIn(reached);
        // 王五 must be a member for the group message to reach him.
        MHIGroup group = createGroup("项目组", otherId, LI);
        // The chat id comes only with the detail, and both the send and the tribe check below
        // depend on it.
        fetchDetail(group);
        SessionActivity screen = openSession(MHCore.getInstance().getSessionService().getSession(group));
        ListView chat = chatList(screen);
        // below the group's note
        int before = chat.getCount();
        ((EditText) screen.findViewById(R.id.et_im_text)).setText("明早九点集合");
        screen.findViewById(R.id.btn_send).performClick();
        waitFor(() -> chat.getCount() == before + 1 && status(chat, before) == 1);
        waitFor(() -> reached.size() == 1);
        assertEquals("明早九点集合", reached.get(0).getContent());

        // in the group's conversation
        YWConversation tribe = otherIm.getConversationService().getConversationByConversationId(reached.get(0).getConversationId());
        // The conversation the message reached is the group's tribe, whose id is the group's chat
        // id parsed as a number.
        assertEquals(Long.parseLong(group.getChatId()), ((YWTribeConversationBody) tribe.getConversationBody()).getTribe().getTribeId());
        otherSends(tribe, YWMessageChannel.createTextMessage("收到"));
        waitFor(() -> chat.getCount() == before + 2);
        assertEquals("收到", ((TextView) lastRow(chat).findViewById(R.id.tv_info)).getText().toString());
    }

    @Test
    public void anInvitedGroupsChatOpensFromTheMessageListBeforeAnyMessageAndATextReachesAMember() throws Exception {
        List<YWMessage> reached = new ArrayList<>();
        otherSignsIn(reached);
        // The group-create event reaches the app over the push channel, so it is opened before the
        // group is made.
        openPushChannel(server);
        AppMainActivity main = start(AppMainActivity.class, intent(AppMainActivity.class));
        ListView sessions = (ListView) main.findViewById(R.id.lv_list);
        // 赵六 makes a group with the user and 王五 on his phone: the user is invited
        server.contacts().addPerson(server.accounts().ensureAccount(CREATOR, "phone").userId, "赵六", "13600000000");
        post(CREATOR, "/group/create/group", "{\"name\":\"周末聚会\",\"members\":[{\"id\":" + selfId + "},{\"id\":" + otherId + "}]}");
        // The session appears from the invitation alone, before any message was sent.
        waitFor(() -> sessions.getCount() == 1);
        MHIGroup group = ((MHISession) sessions.getItemAtPosition(0)).getGroup();
        sessions.performItemClick(sessions.getAdapter().getView(0, null, sessions), 0, 0);
        // The controller is kept so the screen can be paused, stopped and destroyed before the
        // test ends.
        ActivityController<SessionActivity> chat = Robolectric.buildActivity(SessionActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        SessionActivity screen = chat.get();
        // the group's detail (asked for again as the chat opens) brings the id of its chat
        waitFor(() -> group.getChatId() != null);
        ((EditText) screen.findViewById(R.id.et_im_text)).setText("我晚点到");
        screen.findViewById(R.id.btn_send).performClick();
        waitFor(() -> reached.size() == 1);
        assertEquals("我晚点到", reached.get(0).getContent());
        // the chat screen's one-shot conference query (a timer 1.5 s after it shows, for a group
        // admin) runs before the test ends: run later, it brought the group into the next test
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "get conf info thread".equals(t.getName())));
        idle();
        chat.pause().stop().destroy();
    }

    @Test
    public void theMessageListShowsANewSessionAndMovesTheSessionOfANewMessageFirst() throws Exception {
        receive(sessionWith(LI), LI, "下午开会吗");
        AppMainActivity main = start(AppMainActivity.class, intent(AppMainActivity.class));
        ListView sessions = (ListView) main.findViewById(R.id.lv_list);
        waitFor(() -> sessions.getCount() == 1);
        // A new session with no messages still adds a row.
        sessionWith(ZHANG);
        waitFor(() -> sessions.getCount() == 2);

        otherSignsIn(new ArrayList<>());
        otherSends(withSelf(), YWMessageChannel.createTextMessage("在吗"));
        // A first message from 王五 creates a third session and puts it on top.
        waitFor(() -> sessions.getCount() == 3 && first(sessions) == otherId);
        // A new message in 李四's session moves that session back to the top.
        receive(sessionWith(LI), LI, "三点");
        waitFor(() -> first(sessions) == LI);
    }

    private static long first(ListView sessions) {
        // Compared against contact ids, which is how the ordering checks name sessions.
        return ((MHISession) sessions.getItemAtPosition(0)).getContactId();
    }

    @Test
    public void theCallLogListShowsACallAndItsHangupInfo() throws Exception {
        MHISession session = sessionWith(ZHANG);
        ChatContentCall call = new ChatContentCall();
        // The hangup text is what a long press on the call row shows as a toast.
        call.setHangupInfo("对方已挂断");
        // The call log is added before the screen opens, so it is the newest row.
        MHChatLogService.getInstance().addContentLog(session, Calendar.getInstance().getTimeInMillis(), contact(ZHANG), call, 12);
        SessionActivity screen = openSession(session);
        ListView chat = chatList(screen);
        View row = lastRow(chat);
        assertNotNull(row.findViewById(R.id.iv_call_indicator));

        chat.getOnItemLongClickListener().onItemLongClick(chat, row, chat.getCount() - 1, 0);
        assertEquals("对方已挂断", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pttRecordsAsItOpensAndSendsToItsGroupOnTheVolumeKeyRelease() throws Exception {
        MHIGroup group = createGroup("巡逻一组", LI, ZHANG);
        fetchDetail(group);
        // The screen reads this preference on opening to find its group.
        AppPreference.getInstance().defaultPptGroup.set(group.getId());
        PttIMActivity ptt = start(PttIMActivity.class, intent(PttIMActivity.class));
        // Recording is already running as the screen opens, with no button pressed.
        assertEquals(View.VISIBLE, ptt.findViewById(R.id.layout_record_indicator).getVisibility());

        recordingLasts(1500);
        // a release less than a second after the last one (the clock starts near 0) is ignored
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A volume-up release sent as a broadcast ends the recording and sends it; the screen then
        // closes.
        ptt.sendBroadcast(new Intent(PttIMActivity.ZZX_ACTION_UP_KEYCODE_VOLUME_UP));
        waitFor(ptt::isFinishing);
        MHISession session = MHCore.getInstance().getSessionService().getSession(group);
        // The sent voice message is the group session's most recent log.
        MHIChatLog sent = session.getRecentLog();
        assertNotNull(sent);
        assertTrue(sent.getContent() instanceof ChatContentImAudio);
        assertEquals(1, sent.getStatus());
    }

    @Test
    public void pttWithoutAGroupClosesAndAsksForOne() throws Exception {
        PttIMActivity ptt = start(PttIMActivity.class, intent(PttIMActivity.class));
        // With no PTT group set, the screen closes during its own start.
        assertTrue(ptt.isFinishing());
        assertEquals("请设置PTT会议", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAdvisoryRecordOpensFromTheHistoryAndAnOffDutyLawyerCannotBeCalledBack() throws Exception {
        LawRecordApi.Lawyer lawyer = server.lawRecords().lawyer(LI);
        // The stub lawyer's fields feed the detail screen: name, title, served count, and onDuty
        // false, which blocks the call-back.
        lawyer.name = "李四";
        lawyer.position = "执业律师";
        lawyer.servedCount = 12;
        lawyer.onDuty = false;
        LawRecordApi.Record record = server.lawRecords().addRecord(selfId, "advisory", LI, "房屋租赁合同纠纷");
        HistoryRecordActivity history = start(HistoryRecordActivity.class, intent(HistoryRecordActivity.class));
        ListView list = (ListView) history.findViewById(R.id.lv_list);
        waitFor(() -> list.getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("法律咨询", ((TextView) row.findViewById(R.id.tv_record_type)).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent opened = shadowOf(history).getNextStartedActivity();
        assertEquals(AdvisoryDetatilActivity.class.getName(), opened.getComponent().getClassName());
        // The record travels to the detail screen only as its opNumber.
        assertEquals(record.opNumber, opened.getStringExtra("opNumber"));

        AdvisoryDetatilActivity detail = start(AdvisoryDetatilActivity.class, opened);
        TextView name = (TextView) detail.findViewById(R.id.tv_person_name);
        waitFor(() -> "李四".equals(name.getText().toString()));
        // servedCount 12 is shown as "已服务：12人".
        assertEquals("已服务：12人", ((TextView) detail.findViewById(R.id.text_iv_advisory_conpleted)).getText().toString());
        assertEquals("房屋租赁合同纠纷", ((TextView) detail.findViewById(R.id.tv_ask_ending_content)).getText().toString());

        detail.findViewById(R.id.rl_advisory_recall).performClick();
        // The toast appears after a server round trip, so it is waited for rather than read at
        // once.
        waitFor(() -> "律师已下班，暂时无法拨通".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aLegalAidRecordCallsItsOnDutyLawyerBackAfterConfirming() throws Exception {
        server.lawRecords().lawyer(LI).name = "李四";
        LawRecordApi.Record record = server.lawRecords().addRecord(selfId, "lawaid", LI, "调解结束");
        // The applicant's name is shown on its own view of the detail screen.
        record.applicant.name = "本人";
        Intent open = intent(LawHelpDetailActivity.class);
        open.putExtra("opNumber", record.opNumber);
        LawHelpDetailActivity detail = start(LawHelpDetailActivity.class, open);
        TextView name = (TextView) detail.findViewById(R.id.tv_person_name);
        waitFor(() -> "李四".equals(name.getText().toString()));
        assertEquals("本人", ((TextView) detail.findViewById(R.id.tv_applicant_person_name)).getText().toString());

        detail.findViewById(R.id.rl_law_help_recall).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        // button1 is the dialog's positive button, which confirms the call.
        confirm.findViewById(android.R.id.button1).performClick();
        // the call goes out as a conference with the lawyer, created on the server; the session
        // screen opens once its SIP call connects, which the conference side brings
        waitFor(() -> {
            // The conference is a private field of the screen, read by reflection; its id is
            // non-empty once the server created it.
            IMHConference conference = ReflectionHelpers.getField(detail, "conference");
            return conference != null && conference.isStarted() && !conference.getId().isEmpty();
        });
        assertEquals("正在发起呼叫...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theNoticesOfTheUsersGroupsAreListed() throws Exception {
        MHIGroup group = createGroup("物业群", LI, ZHANG);
        NotificationActivity notices = start(NotificationActivity.class, intent(NotificationActivity.class));
        ListView list = (ListView) notices.findViewById(R.id.lv_list);
        // No wait is needed: start has already idled, and the group's notice is listed on the
        // first load.
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(group.getNotice(), ((TextView) row.findViewById(R.id.tv_notice)).getText().toString());
    }

    @Test
    public void aClosedSessionScreenLeavesNoModelBehindForItsSession() throws Exception {
        MHISession session = sessionWith(LI);
        AppMainActivity main = start(AppMainActivity.class, intent(AppMainActivity.class));
        ActivityController<SessionActivity> chat = Robolectric.buildActivity(SessionActivity.class,
                intent(SessionActivity.class).putExtra("id", session.getId())).setup();
        // Runs what the screen posted while opening, so its model exists before it is read.
        idle();
        // the model the open screen made for the session, which the chat's buttons read
        SessionActivityModel model = SessionActivtyModelFactory.getModel(session, chat.get());
        chat.pause().stop().destroy();
        // Runs the work the destroy posted before the model is read again.
        idle();
        // back on the main screen, the session's model is one of a live screen, not the closed one's
        assertNotSame(model, SessionActivtyModelFactory.getModel(session, main));
    }

    @Test
    public void aGroupsReservationIsListedAndOpensItsSession() throws Exception {
        MHIGroup group = createGroup("周例会", LI);
        // One hour from now in epoch seconds, the unit booking sends.
        long start = System.currentTimeMillis() / 1000 + 3600;
        book(group, start);
        GroupReservationListActivity reservations = start(GroupReservationListActivity.class, intent(GroupReservationListActivity.class));
        ListView list = (ListView) reservations.findViewById(R.id.lv_list);
        waitFor(() -> list.getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("周例会", ((TextView) row.findViewById(R.id.tv_group_name)).getText().toString());
        // The expected time is formatted in the default time zone from start in milliseconds, e.g.
        // start × 1000.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(start * 1000)), ((TextView) row.findViewById(R.id.tv_group_time)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent opened = shadowOf(reservations).getNextStartedActivity();
        // The default -1 makes a missing extra fail, since a session id would not match it.
        assertEquals(MHCore.getInstance().getSessionService().getSession(group).getId(), opened.getIntExtra("id", -1));
    }
}
