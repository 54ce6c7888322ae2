package com.telvilix.mhsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.telvilix.mhsdk.SdkSetup.Outcome;
import com.telvilix.mhsdk.SdkSetup.Simple;
import com.telvilix.mhsdk.areaServer.RequestQueryAreaOrganization;
import com.telvilix.mhsdk.boss.RequestFeedbackAdd;
import com.telvilix.mhsdk.lab.MHLabInfoService;
import com.telvilix.mhsdk.lab.RequestLabAddExam;
import com.telvilix.mhsdk.lesson.GetPrimaryScheduleService;
import com.telvilix.mhsdk.lesson.RequestLessonCourseConfig;
import com.telvilix.mhsdk.network.http.CallbackX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import cn.com.dormetra.util.SelectAreaServerManager;
import stubserver.FeedbackApi;
import stubserver.LessonApi;
import stubserver.StubServer;

/**
 * The boss, lesson, lab and area services as the app reaches them (MHCore,
 * GetPrimaryScheduleService, MHLabInfoService, SelectAreaServerManager), signed in against the
 * server replacement: a lab exam created, started and a terminal's status reported; feedback with
 * a picture stored by the replacement; a lesson's course config read; the area server's answer
 * stored; a refused exam reaching the failure path.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesFlowTest {
    private static final String PHONE = "008613800000005";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkSetup.startWithServer();
        SdkSetup.signIn(server, PHONE);
    }

    @After
    public void tearDown() throws Exception {
        // The area test routes http through this server as a proxy. Clearing it lets other tests
        // connect directly.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        Simple out = new Simple();
        // Log out before the shutdown so that the logout request reaches the server.
        MHCore.getInstance().getLoginService().logout(out);
        SdkSetup.await(() -> out.done);
        server.shutdown();
    }

    /**
     * Valid only after signIn, which waits for the user's own contact.
     */
    private static String selfId() {
        return String.valueOf(MHCore.getInstance().getContactService().getSelfContact().getId());
    }

    @Test
    public void labExamIsCreatedStartedAndDeviceStatusReported() throws Exception {
        Outcome<RequestLabAddExam.SuccessRsp.Data> created = new Outcome<>();
        // "c1" is the key that the start, report and load calls below use for the same exam.
        MHLabInfoService.createExam("c1", selfId(), "physics", "60", "ou=lab", "exam", created);
        SdkSetup.await(() -> created.done);
        assertNotNull(created.result);
        assertEquals("physics", server.lab().exam(created.result.activity_id).fields.get("subject").getAsString());

        Simple started = new Simple();
        MHLabInfoService.startExam("c1", selfId(), started);
        SdkSetup.await(() -> started.done);
        assertEquals(0, started.errCode);
        // A started exam has status 1 on the server.
        assertEquals(1, server.lab().exam(created.result.activity_id).status);

        // the student terminal's heartbeat for the started exam, then the master's list
        Simple reported = new Simple();
        MHLabInfoService.reportStudentStatus("c1", selfId(), "d1", "STB", "ou=lab", "s1", "Li", reported);
        SdkSetup.await(() -> reported.done);
        Simple loaded = new Simple();
        MHLabInfoService.loadDevicesStatus("c1", loaded);
        SdkSetup.await(() -> loaded.done);

        assertEquals(0, loaded.errCode);
        assertEquals(1, MHLabInfoService.getModel("c1").getDeviceStatuses().get("d1").getStatus());
    }

    @Test
    public void examWithoutSubjectReachesTheFailurePath() throws Exception {
        Outcome<RequestLabAddExam.SuccessRsp.Data> created = new Outcome<>();
        // An empty subject is refused with 400, and no result is recorded.
        MHLabInfoService.createExam("c2", selfId(), "", "60", "ou=lab", "exam", created);
        SdkSetup.await(() -> created.done);

        assertEquals(400, created.errCode);
        assertEquals(null, created.result);
    }

    @Test
    public void feedbackWithPictureIsStored() throws Exception {
        Outcome<RequestFeedbackAdd.SuccessRsp> added = new Outcome<>();
        // The feedback is added first, since the picture upload needs its feedbackId.
        MHCore.getInstance().getBossService().addFeedback(PHONE, "app-1", "QI", "1.0", "15",
                "no sound", "android:1", "wifi", "1920", "1080", added);
        SdkSetup.await(() -> added.done);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A four-byte file made of the JPEG start and end markers. The server records its
            // size, 4.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        Simple uploaded = new Simple();
        MHCore.getInstance().getBossService().uploadFeedbackPicture(added.result.feedbackId, null,
                picture.getAbsolutePath(), uploaded);
        SdkSetup.await(() -> uploaded.done);

        FeedbackApi.Feedback stored = server.feedback().feedbacks().get(0);
        assertEquals(added.result.feedbackId, stored.id);
        assertEquals("no sound", stored.fields.get("desc").getAsString());
        assertEquals(Long.valueOf(4), stored.files.get("shot.jpg"));
    }

    @Test
    public void lessonCourseConfigIsRead() throws Exception {
        // Course 7 is given for today so that the config request for id 7 finds it.
        server.lessons().addCourse("7", LessonApi.today(), 1, "数学", "1班", "g1");
        final RequestLessonCourseConfig.SuccessRsp[] answer = new RequestLessonCourseConfig.SuccessRsp[1];
        GetPrimaryScheduleService.getInstance().requestCourseConfig(Collections.singletonList(7),
                new CallbackX<RequestLessonCourseConfig.SuccessRsp, Object>() {
                    @Override
                    protected void onSuccess(RequestLessonCourseConfig.SuccessRsp rsp) {
                        answer[0] = rsp;
                    }
                });
        SdkSetup.await(() -> answer[0] != null);

        assertEquals(7, answer[0].courseConfigList.get(0).id);
        assertEquals("manual", answer[0].courseConfigList.get(0).configs.classStyle.value);
    }

    @Test
    public void areaServerAnswerIsStored() throws Exception {
        // the app names the area server by a host of its own: this server is the JVM's http proxy
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getHttpPort()));
        // The channel DN is both the key for the cache and the parent of the area's dn.
        String channel = SelectAreaServerManager.buildChannelDn(null);
        server.areas().addArea(channel, "ou=11," + channel, "Beijing", "11");
        Outcome<List<RequestQueryAreaOrganization.AreaOU>> loaded = new Outcome<>();
        SelectAreaServerManager.getInstance().loadAreaOrganizations(channel, loaded);
        SdkSetup.await(() -> loaded.done);

        // The answer is read back from the manager's cache for the channel, not from the callback.
        List<RequestQueryAreaOrganization.AreaOU> stored = SelectAreaServerManager.getInstance().getCachedAreaOus(channel);
        assertEquals(1, stored.size());
        assertEquals("Beijing", stored.get(0).getName2());
        assertEquals("ou=11," + channel, stored.get(0).getDn());
    }
}
