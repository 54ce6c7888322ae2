package com.telvilix.mhsdk.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.telvilix.mhsdk.SdkSetup;
import com.telvilix.mhsdk.persistence.Column;
import com.telvilix.mhsdk.preference.MHSDKPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An IPC camera record saved, changed, read back and deleted through IPCCameraDbInfoPersistence,
 * on the user's database that MHPersistence builds from the DbColumn set.
 */
@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {
    private static final String TABLE = "TBL_IPC_CAMERA_INFO";

    @Before
    public void setUp() {
        SdkSetup.start();
        // The records go to this login user's database.
        MHSDKPreference.getInstance().loginUser.set("8613800000001");
    }

    @Test
    public void cameraRecordIsSavedChangedReadBackAndDeleted() {
        IPCCameraDbInfoPersistence persistence = IPCCameraDbInfoPersistence.getInstance();
        DbColumn4IPCCameraDbInfo columns = new DbColumn4IPCCameraDbInfo(TABLE);
        IPCCameraDbInfo camera = new IPCCameraDbInfo();
        camera.setCameraId(7);
        camera.setDeviceName("door");
        camera.setHost("127.0.0.1");
        camera.setPort(554);
        camera.setVideoStreamInfosStr("[{\"name\":\"main\",\"token\":\"t1\",\"url\":\"rtsp://127.0.0.1/main\"}]");
        // Every call in this test matches rows by cameraId 7.
        Column.WhereCondition byCamera = Column.where(DbColumn4IPCCameraDbInfo.cameraIdColumn, 7);

        persistence.insertOrUpdate(TABLE, Column.toContentValues(camera, columns.getColumns()), byCamera);
        camera.setDeviceName("gate");
        persistence.insertOrUpdate(TABLE, Column.toContentValues(camera, columns.getColumns()), byCamera);

        Cursor cursor = persistence.query(TABLE, null, byCamera, null, null, null, null);
        try {
            assertTrue(cursor.moveToNext());
            IPCCameraDbInfo back = new IPCCameraDbInfo();
            Column.readFromCursor(cursor, back, columns.getColumns());
            assertEquals("gate", back.getDeviceName());
            assertEquals(554, back.getPort());
            // The low stream index is never set on this camera, so -1 is the value it reads back
            // with.
            assertEquals(-1, back.getLowStreamIndex());
            assertEquals(camera.getVideoStreamInfosStr(), back.getVideoStreamInfosStr());
            assertFalse(cursor.moveToNext());
        } finally {
            // The cursor is closed in finally, so a failed assertion does not leave it open.
            cursor.close();
        }

        persistence.delete(TABLE, byCamera);
        // -1 would be returned if the query gave nothing; 0 means the count ran and found no row.
        assertEquals(0, persistence.queryInt(TABLE, "count(*)", byCamera, -1));
    }
}
