/*
 * Singleton database holder for IPC camera records; it prepares its table from
 * DbColumn4IPCCameraDbInfo when MHPersistence asks for tables, and reads the highest stored record
 * id on load.
 */
package com.telvilix.mhsdk.video;

import com.telvilix.mhsdk.persistence.MHPersistence;
import com.telvilix.mhsdk.util.MxLog;

import java.util.List;

public class IPCCameraDbInfoPersistence extends MHPersistence {

    private static final DbColumn4IPCCameraDbInfo columns = new DbColumn4IPCCameraDbInfo("TBL_IPC_CAMERA_INFO");
    private static final IPCCameraDbInfoPersistence instance = new IPCCameraDbInfoPersistence();

    private IPCCameraDbInfoPersistence(){
        super("ipc_camera_info", 1);
    }

    static IPCCameraDbInfoPersistence getInstance() {
        MxLog.info("------------ getInstance");
        return instance;
    }

    @Override
    protected void onCreateTables() {
        initColumns();
    }

    /**
     * Static, and set only in onLoad.
     */
    private static int maxId = 0;

    private void initColumns() {
        if (columns == null){
            MxLog.info("COLUMNS_IPC_CAMERA_INFO is null ");
        }
        // The returned list only decides whether onColumnsReady runs.
        List<String> colummnsList = columns.getColumnNames(this);

        if (columns == null){
            MxLog.info("COLUMNS_IPC_CAMERA_INFO is null 22222");
        }
        if (colummnsList != null){
            onColumnsReady();
        }
    }

    @Override
    protected void onLoad() {
        MxLog.info("--->GTMO query First maxId " + maxId);
        // Replaces maxId with the result of a max() query over the id column of
        // TBL_IPC_CAMERA_INFO; the column object enters the query text through string
        // concatenation.
        maxId = queryInt("TBL_IPC_CAMERA_INFO", "max("  + DbColumn4IPCCameraDbInfo.ipcCameraInfoIdColumn + ")" , 1);
        MxLog.info("--->GTMO query First maxId " + maxId);

    }


    private void onColumnsReady() {


    }

    @Override
    protected void onUpgrade(int oldVersion, int newVersion) {
    }
}
