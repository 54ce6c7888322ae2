package com.telvilix.mhsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvilix.mhsdk.boss.RequestFeedbackAdd;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.lab.LabDeviceStatus;
import com.telvilix.mhsdk.lab.MHLabInfoService;
import com.telvilix.mhsdk.lab.RequestLabAddExam;
import com.telvilix.mhsdk.lesson.GetPrimaryScheduleService;
import com.telvilix.mhsdk.lesson.LessonBean;
import com.telvilix.mhsdk.lesson.LessonCourseConfig;
import com.telvilix.mhsdk.lesson.RequestLessonCourseConfig;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.Types;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The boss, lesson and lab services as the app reaches them (MHCore, GetPrimaryScheduleService,
 * MHLabInfoService), against a server on 127.0.0.1 that answers by path and keeps the bodies it
 * was sent. Waits for the whole SDK (MHCore and every service it makes) in the build; it passed in
 * a harness with stand-ins for MHCore, contacts, groups and common.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesFlowTest {
    private MockWebServer server;
    private final Map<String, String> answers = new HashMap<>();
    private final Map<String, JsonObject> received = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        MHAppRuntimeInfo.setChannel("cn.com.dormetra.phonecall");
        MHAppRuntimeInfo.setApplication(RuntimeEnvironment.getApplication());
        try {
            MHConstants.setDeviceType(MHConstants.DeviceType.APP);
        } catch (AssertionError alreadySet) {
            // set by an earlier test in this process
        }
        MHSDKPreference.getInstance().loginUser.set("8613800000001");
        MHSDKPreference.getInstance().loginToken.set("token-1");
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                String body = request.getBody().readUtf8();
                synchronized (received) {
                    received.put(path, body.isEmpty() ? null : new JsonParser().parse(body).getAsJsonObject());
                }
                String answer = answers.get(path);
                if (answer == null) {
                    return new MockResponse().setResponseCode(404);
                }
                return new MockResponse().setHeader("Content-Type", "application/json").setBody(answer);
            }
        });
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        String port = String.valueOf(server.getPort());
        MHServerHosts hosts = new MHServerHosts("127.0.0.1", "127.0.0.1", "127.0.0.1", port, port, port);
        MHServerHosts.init(Collections.singletonList(hosts), Collections.singletonList("local"), 0, 0);
        // plain http, as a release build talks to its hosts
        MHConstants.setDebug(false);
        MHCore.getInstance().initServices();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static void await(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (latch.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            latch.await(10, TimeUnit.MILLISECONDS);
        }
        assertEquals("callback not reached", 0, latch.getCount());
    }

    private JsonObject sent(String path) {
        synchronized (received) {
            return received.get(path);
        }
    }

    @Test
    public void feedbackIsAddedThroughMHCore() throws Exception {
        answers.put("/feedback/add/problem", "{\"id\":\"f1\"}");
        final CountDownLatch done = new CountDownLatch(1);
        final String[] feedbackId = new String[1];
        MHCore.getInstance().getBossService().addFeedback("8613800000001", "app-1", "QI", "1.0", "15",
                "no sound", "android:1", "wifi", "1920", "1080",
                new MHOperationCallback<RequestFeedbackAdd.SuccessRsp, Types.Ignored>() {
                    @Override
                    public void onSuccess(RequestFeedbackAdd.SuccessRsp result) {
                        feedbackId[0] = result.feedbackId;
                        done.countDown();
                    }
                });
        await(done);

        assertEquals("f1", feedbackId[0]);
        JsonObject body = sent("/feedback/add/problem");
        assertEquals("no sound", body.get("desc").getAsString());
        assertEquals("QI", body.get("type").getAsString());
    }

    @Test
    public void lessonCourseConfigIsRead() throws Exception {
        answers.put("/mhcourse/confer/config/template/query/by/id",
                "{\"ret\":0,\"data\":[{\"id\":7,\"shared\":\"1\",\"configs\":{\"classStyle\":{\"value\":\"auto\"}}}]}");
        final CountDownLatch done = new CountDownLatch(1);
        final RequestLessonCourseConfig.SuccessRsp[] answer = new RequestLessonCourseConfig.SuccessRsp[1];
        GetPrimaryScheduleService.getInstance().requestCourseConfig(Collections.singletonList(7),
                new CallbackX<RequestLessonCourseConfig.SuccessRsp, Object>() {
                    @Override
                    protected void onSuccess(RequestLessonCourseConfig.SuccessRsp rsp) {
                        answer[0] = rsp;
                        done.countDown();
                    }
                });
        await(done);

        assertEquals(7, sent("/mhcourse/confer/config/template/query/by/id").getAsJsonArray("templateId").get(0).getAsInt());
        assertEquals("auto", answer[0].courseConfigList.get(0).configs.classStyle.value);
    }

    @Test
    public void lessonOfRemovedCourseReachesTheErrorCallback() throws Exception {
        answers.put("/mhcourse/schedule/group", "{\"ret\":10002,\"msg\":\"gone\"}");
        LessonBean lesson = new LessonBean();
        lesson.setCourseId("7");
        final CountDownLatch done = new CountDownLatch(1);
        final int[] code = new int[1];
        final String[] message = new String[1];
        GetPrimaryScheduleService.getInstance().startLesson("数学", lesson, new MHOperationCallback.ErrorMessageCallback() {
            @Override
            public void onFailure(int errCode, String msg) {
                code[0] = errCode;
                message[0] = msg;
                done.countDown();
            }
        }, new SundryUtil.IGenericCallback1<LessonCourseConfig>() {
            @Override
            public void onResult(LessonCourseConfig config) {
                done.countDown();
            }
        });
        await(done);

        assertEquals("7", sent("/mhcourse/schedule/group").get("id").getAsString());
        assertEquals(10002, code[0]);
        assertTrue(message[0].contains("数学"));
        assertNull(lesson.getGroupId());
    }

    @Test
    public void labExamIsCreatedStartedAndDeviceStatusReported() throws Exception {
        answers.put("/mhlab/exam/master/create", "{\"ret\":0,\"data\":{\"activity_id\":\"a1\",\"conf_id\":\"c1\"}}");
        answers.put("/mhlab/exam/master/start", "{}");
        answers.put("/mhlab/exam/confer/report", "{\"ret\":0}");
        answers.put("/mhlab/exam/confer/devices", "{\"ret\":0,\"data\":{\"devices\":[{\"conf_id\":\"c1\",\"device_id\":\"d1\",\"status\":1}]}}");

        final CountDownLatch created = new CountDownLatch(1);
        MHLabInfoService.createExam("c1", "m1", "physics", "60", "ou=lab", "exam",
                new MHOperationCallback<RequestLabAddExam.SuccessRsp.Data, Types.Ignored>() {
                    @Override
                    public void onSuccess(RequestLabAddExam.SuccessRsp.Data data) {
                        created.countDown();
                    }
                });
        await(created);

        final CountDownLatch steps = new CountDownLatch(3);
        MHOperationCallback.SimpleCallback step = new MHOperationCallback.SimpleCallback() {
            @Override
            protected void onSuccess() {
                steps.countDown();
            }
        };
        MHLabInfoService.startExam("c1", "m1", step);
        MHLabInfoService.reportStudentStatus("c1", "m1", "d1", "STB", "ou=lab", "s1", "Li", step);
        MHLabInfoService.loadDevicesStatus("c1", step);
        await(steps);

        assertEquals("physics", sent("/mhlab/exam/master/create").get("subject").getAsString());
        assertEquals("a1", sent("/mhlab/exam/master/start").get("activity_id").getAsString());
        assertEquals("a1", sent("/mhlab/exam/confer/report").get("activity_id").getAsString());
        assertEquals("d1", sent("/mhlab/exam/confer/report").get("device_id").getAsString());
        LabDeviceStatus status = MHLabInfoService.getModel("c1").getDeviceStatuses().get("d1");
        assertEquals(1, status.getStatus());
    }

    @Test
    public void labErrorAnswerReachesTheFailurePath() throws Exception {
        answers.put("/mhlab/exam/master/create", "{\"ret\":40001,\"msg\":\"no such unit\"}");
        final CountDownLatch done = new CountDownLatch(1);
        final int[] code = new int[1];
        MHLabInfoService.createExam("c2", "m1", "physics", "60", "ou=none", "exam",
                new MHOperationCallback<RequestLabAddExam.SuccessRsp.Data, Types.Ignored>() {
                    @Override
                    public void onFailure(int errCode, Types.Ignored ignored) {
                        code[0] = errCode;
                        done.countDown();
                    }
                });
        await(done);
        assertEquals(40001, code[0]);
    }
}
