package cn.com.dormetra.phonecall.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.dormetra.util.AESUtil;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.im.ChatContentImText;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MHOperationCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.Accounts;
import stubserver.StubServer;

/**
 * Instant messages between two signed-in users through the server replacement: the app's user
 * (A) signs in to IM through IMInterface and sends with it; the other (B) is signed in straight
 * through the replacement of the IM SDK, with the IM account the server gives B.
 */
@RunWith(RobolectricTestRunner.class)
public class ImTest {
    private static final String PHONE_A = "008613800000000";
    private static final String PHONE_B = "008613900000000";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        MHAppRuntimeInfo.setApplication(RuntimeEnvironment.getApplication());
        try {
            MHConstants.setDeviceType(MHConstants.DeviceType.APP);
        } catch (AssertionError alreadySet) {
            // set by an earlier test in this process
        }
        server = new StubServer();
        server.start(0, -1);
        String port = String.valueOf(server.getHttpPort());
        MHServerHosts.init(Collections.singletonList(new MHServerHosts(
                        "127.0.0.1", "127.0.0.1", "127.0.0.1", "127.0.0.1", port, port, port)),
                Collections.singletonList("local"), 0, 0);
        MHServerHosts.setCurrentEnvironment("public");
        MHConstants.setDebug(false);
        MHCore.getInstance().initServices();
    }

    @After
    public void tearDown() throws Exception {
        IMInterface.logout();
        server.shutdown();
    }

    /** Runs the main looper until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static class Sent extends MHOperationCallback.MHProgressCallback<Object, Object> {
        volatile boolean done;
        volatile int errCode;

        @Override
        public void onSuccess(Object result) {
            done = true;
        }

        @Override
        public void onFailure(int errCode, Object result) {
            this.errCode = errCode;
            done = true;
        }

        @Override
        public void onProgress(int progress) {
        }
    }

    private static class Done implements IWxCallback {
        volatile boolean done;
        volatile int errCode;

        @Override
        public void onSuccess(Object... result) {
            done = true;
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onError(int errCode, String description) {
            this.errCode = errCode;
            done = true;
        }
    }

    /** A signs in with the code the server issued. */
    private void signInA() throws Exception {
        final Sent code = new Sent();
        MHCore.getInstance().getLoginService().requestVerificationCode(null, null, PHONE_A, "phone",
                new MHOperationCallback.JsonCallback() {
                    @Override
                    public void onSuccess(JsonObject result) {
                        code.done = true;
                    }
                });
        await(() -> code.done);
        final Sent login = new Sent();
        MHCore.getInstance().getLoginService().login(PHONE_A, server.accounts().pendingCode(PHONE_A), "phone",
                new MHOperationCallback.SimpleCallback() {
                    @Override
                    protected void onSuccess() {
                        login.done = true;
                    }
                });
        await(() -> login.done);
    }

    /** B's IM account as the server gives it to B's sign-in, opened as the app opens it: {id, password}. */
    private String[] imAccountOf(Accounts.Session session) throws Exception {
        String auth = "Basic " + Base64.getEncoder().encodeToString(
                (session.token + ":" + System.currentTimeMillis() + ":v1").getBytes(StandardCharsets.UTF_8));
        Request request = new Request.Builder()
                .url("http://127.0.0.1:" + server.getHttpPort() + "/mhuser/im/account")
                .header("Authorization", auth)
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"userid\":\"" + session.account.userId + "\"}"))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject info = JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("tp_info");
            String id = info.get("tp_userid").getAsString();
            String password = new AESUtil(id + "KEY_SUFFIX_PLACEHOLDER", "1100000000000011").decrypt(info.get("tp_pass").getAsString());
            return new String[]{id, password};
        }
    }

    @Test
    public void textSentThroughIMInterfaceReachesTheOtherUserAndTheAnswerBecomesAChatLog() throws Exception {
        signInA();
        IMInterface.login();
        await(() -> IMInterface.online);
        String imIdA = MHCore.getInstance().getImService().getImAccount()[0];

        Accounts.Session sessionB = server.accounts().issueToken(server.accounts().ensureAccount(PHONE_B, "phone"), "tgt-b");
        String[] imB = imAccountOf(sessionB);
        YWIMCore coreB = YWAPI.createIMCore(imB[0], null);
        final List<YWMessage> receivedByB = new CopyOnWriteArrayList<>();
        coreB.getConversationService().addP2PPushListener((contact, messages) -> receivedByB.addAll(messages));
        Done signedInB = new Done();
        coreB.getLoginService().login(YWLoginParam.createLoginParam(imB[0], imB[1]), signedInB);
        await(() -> signedInB.done);
        assertEquals(0, signedInB.errCode);

        // A -> B through the app
        MHIContact contactB = MHCore.getInstance().getContactService().getContactById(sessionB.account.userId);
        final MHISession session = MHCore.getInstance().getSessionService().getSession(contactB);
        Sent sent = new Sent();
        IMInterface.sendText("hello B", session, sent);
        await(() -> sent.done && !receivedByB.isEmpty());
        assertEquals(0, sent.errCode);
        assertEquals("hello B", receivedByB.get(0).getContent());
        assertEquals(imIdA, receivedByB.get(0).getAuthorUserId());

        // B -> A: the app takes it in as a received text log of the session with B
        Done answered = new Done();
        coreB.getConversationService().getConversationCreater()
                .createConversationIfNotExist(YWContactFactory.createAPPContactImpl(imIdA, null))
                .getMessageSender().sendMessage(YWMessageChannel.createTextMessage("hello A"), 120, answered);
        await(() -> {
            MHIChatLog log = session.getRecentLog();
            return log != null && log.getContent() instanceof ChatContentImText
                    && "hello A".equals(((ChatContentImText) log.getContent()).getText());
        });
        MHIChatLog log = session.getRecentLog();
        assertTrue(log.isNotSelf());
        assertEquals(sessionB.account.userId, log.getSenderId());
    }
}
