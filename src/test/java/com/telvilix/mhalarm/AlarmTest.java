package com.telvilix.mhalarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.telvilix.mhalarm.alarm.BaseAlarm;
import com.telvilix.mhalarm.alarm.BaseAlarmOrEvent;
import com.telvilix.mhalarm.alarm.Filter;
import com.telvilix.mhalarm.alarm.alarms.AlarmQosAudioGenerator;
import com.telvilix.mhalarm.alarm.alarms.CameraAlarmGenerator;
import com.telvilix.mhalarm.alarm.alarms.CpuAlarmGenerator;
import com.telvilix.mhalarm.alarm.events.CrashEventGenerator;
import com.telvilix.mhalarm.service.CollectionAlarmService;
import com.telvilix.mhalarm.utils.ResourceHelper;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.util.GsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Alarms made from what the device reports, and the Filter that lets each alarm through once
 * raised and once cleared; the collection service's hourly re-run.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private Object deviceType;
    private Field deviceTypeField;

    @Before
    public void setUp() throws Exception {
        MHAppRuntimeInfo.setChannel("cn.com.dormetra.phonecall");
        MHAppRuntimeInfo.setApplication(RuntimeEnvironment.getApplication());
        // alarms are a TV job (they carry the TV serial); the device type is set once a process
        deviceTypeField = MHConstants.class.getDeclaredField("deviceType");
        deviceTypeField.setAccessible(true);
        // Keep the previous value so that tearDown can put it back for later tests in the same
        // run.
        deviceType = deviceTypeField.get(null);
        deviceTypeField.set(null, MHConstants.DeviceType.TV);
    }

    @After
    public void tearDown() throws Exception {
        // Restores the type taken in setUp, even when it was still unset.
        deviceTypeField.set(null, deviceType);
    }

    @Test
    public void theHourlyAlarmRunsTheCollectionAgain() throws Exception {
        ServiceController<CollectionAlarmService> service =
                Robolectric.buildService(CollectionAlarmService.class).create().startCommand(0, 1);
        try {
            AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
            // The next scheduled alarm must be the service's own collection alarm.
            PendingIntent next = shadowOf(alarms).getNextScheduledAlarm().operation;
            assertEquals("com.dormetra.mingxin.COLLECTION_ALARM_PARAM", shadowOf(next).getSavedIntent().getAction());

            // Firing the alarm and draining the main looper lets the service be started again.
            next.send();
            shadowOf(Looper.getMainLooper()).idle();
            Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(CollectionAlarmService.class.getName(), again.getComponent().getClassName());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void alarmPastThresholdPassesOnceAndItsClearingOnce() {
        Filter filter = new Filter();
        CpuAlarmGenerator cpu = new CpuAlarmGenerator();

        // 50 is under the threshold, so it clears an alarm that was never raised, and the filter
        // drops it.
        assertTrue("clearing an alarm never raised is dropped", filter.isFiltered(cpu.generate(50)));

        // 95 is past the threshold, so this raises the alarm.
        BaseAlarmOrEvent raised = cpu.generate(95);
        assertEquals(BaseAlarm.GenerateOrRestore.GENERATE, ((BaseAlarm) raised).getGenerateOrRestore());
        assertFalse(filter.isFiltered(raised));
        JsonObject general = GsonUtil.getGson().toJsonTree(raised.getGeneralBean()).getAsJsonObject();
        assertEquals(95, general.get("cpuUsedRate").getAsInt());
        // 97 is still past the threshold, which makes it the same raised state again.
        assertTrue("a repeat of the raised state is dropped", filter.isFiltered(cpu.generate(97)));

        // 30 clears the raised alarm and passes. The second clearing at 20 is dropped.
        assertFalse(filter.isFiltered(cpu.generate(30)));
        assertTrue(filter.isFiltered(cpu.generate(20)));
    }

    @Test
    public void filterTellsAlarmsApartByKeysAndLetsEventsThrough() {
        Filter filter = new Filter();
        // Alarms are told apart by their keys: another conference passes, and a new value for
        // conf1 does not.
        assertFalse(filter.isFiltered(AlarmQosAudioGenerator.generate("conf1", "u1", 3, true, 60)));
        assertFalse("another conference is another alarm",
                filter.isFiltered(AlarmQosAudioGenerator.generate("conf2", "u1", 3, true, 60)));
        assertTrue(filter.isFiltered(AlarmQosAudioGenerator.generate("conf1", "u1", 3, true, 70)));

        CrashEventGenerator crash = new CrashEventGenerator();
        // Events are not filtered on repeat. Only a null is dropped.
        assertFalse(filter.isFiltered(crash.generate(false, "main", "trace")));
        assertFalse(filter.isFiltered(crash.generate(false, "main", "trace")));
        assertTrue(filter.isFiltered(null));
    }

    @Test
    public void cameraStateFromAndroidRaisesAndClearsCameraAlarm() {
        final BaseAlarmOrEvent[] made = new BaseAlarmOrEvent[1];
        ResourceHelper.RequireCameraState toAlarm = new ResourceHelper.RequireCameraState() {
            @Override
            public void onCameraState(String productType, boolean isCameraNormal, boolean isPrimaryCamera) {
                made[0] = new CameraAlarmGenerator().generate(isCameraNormal);
            }
        };
        Filter filter = new Filter();

        // Robolectric reports no camera until one is added, so the first state is abnormal and
        // raises the alarm.
        ResourceHelper.getInstance().requireCameraState(toAlarm);
        assertEquals("no camera", BaseAlarm.GenerateOrRestore.GENERATE, ((BaseAlarm) made[0]).getGenerateOrRestore());
        assertFalse(filter.isFiltered(made[0]));

        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // With a back camera present the state is normal, and the clearing passes because it
        // follows the raise.
        ShadowCamera.addCameraInfo(0, info);
        ResourceHelper.getInstance().requireCameraState(toAlarm);
        assertEquals(BaseAlarm.GenerateOrRestore.RESTORE, ((BaseAlarm) made[0]).getGenerateOrRestore());
        assertFalse(filter.isFiltered(made[0]));
    }
}
