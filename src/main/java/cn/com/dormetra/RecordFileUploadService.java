/*
 * Uploads captured photos and recordings to object storage in the background, one file per round.
 * A Handler message first sent in onCreate triggers a round every two minutes and requeues itself.
 * Each round runs on a new thread and picks the newest photo, or failing that the newest finished
 * recording. uploadFile registers the file with the server to get upload info, and uploadFileToOss
 * fetches temporary credentials from the returned STS URL. The file is then either deleted because
 * the object already exists, or handed to ResumableUploadUtil along with uploadHandler.
 */
package cn.com.dormetra;

import android.app.Service;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.com.dormetra.entity.VideoUploadInfo;
import cn.com.dormetra.util.ResumableUploadUtil;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.LocationUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.video.forestry.RequestAllocAddVideoInfo;
import com.telvilix.mhsdk.video.forestry.RequestStsInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * 定时上传录像文件或截屏文件到oss
 */
public class RecordFileUploadService extends Service {

    /**
     * 2 × 60 × 1000 = 120,000 ms between upload rounds.
     */
    private static final Long uploadIntervalMs = 2 * 60 * 1000L;
    /**
     * Created lazily in getVideoDuration and reused for every later video.
     */
    private MediaMetadataRetriever metadataRetriever = null;

    /**
     * Bound to the main looper, because the service is constructed on the main thread. Only the
     * code sent by onCreate is handled. Each message runs a round and queues the next one 120,000
     * ms later, so the loop continues until onDestroy clears the queue.
     */
    private Handler uploadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0x111) {
                uploadPendingFiles();
                uploadHandler.sendEmptyMessageDelayed(0x111, uploadIntervalMs);
            }
            return false;
        }
    });

    /**
     * The work runs on a new thread, so file access and size checks stay off the main looper. A
     * round does nothing when logged out or while ResumableUploadUtil reports an upload in
     * progress, so at most one file is started per round.
     */
    public void uploadPendingFiles() {
        ThreadUtil.postNewThreadTagged(new Runnable() {
            @Override
            public void run() {
                if(!MHCore.getInstance().getLoginService().isLoggedIn()){
                    return;
                }
                MxLog.info("RecordFileUploadService", "ismIsFileUploading---"+ResumableUploadUtil.getInstance(PhoneCallApplication.getInstance()).isUploading());
                if (!ResumableUploadUtil.getInstance(PhoneCallApplication.getInstance()).isUploading()) {
                    // Type 1 is a photo and type 0 a recording. A recording is considered only
                    // when no photo is found.
                    File photoFile = ResumableUploadUtil.getInstance(PhoneCallApplication.getInstance()).findLatestFile(1);
                    if(photoFile != null && photoFile.exists()) {
                        // Sizes are in whole KB via integer division. Example: 102,400 bytes gives
                        // 100 and the file is deleted. 103,424 bytes gives 101 and the file is
                        // uploaded.
                        long photoFileSize = getFileSize(photoFile) / 1024;
                        if (photoFileSize <= 100) {//Part size must be greater than or equal to 100KB!
                            MxLog.info("图片文件小于100kb，直接删掉.阿里oss文件上传需要Part size must be greater than or equal to 100KB!----photoFileSize=" + photoFileSize + "  photoFile.getName()=" + photoFile.getName());
                            photoFile.delete();
                            return;
                        }
                        uploadFile(photoFile, 1);
                    }else {
                        File recordFile = ResumableUploadUtil.getInstance(PhoneCallApplication.getInstance()).findLatestFile(0);
                        if(recordFile != null && recordFile.exists()) {
                            // A recording still being written is skipped and retried in a later
                            // round.
                            boolean isRecordingFile = ResumableUploadUtil.getInstance(PhoneCallApplication.getInstance()).isFileBeingWritten(recordFile);
                            MxLog.info("RecordFileUploadService", "isRecordingFile---"+isRecordingFile);
                            if (!isRecordingFile) {
                                long recordFileSize = getFileSize(recordFile) / 1024;
                                if (recordFileSize <= 100) {//Part size must be greater than or equal to 100KB!
                                    MxLog.info("视频文件小于100kb，直接删掉.阿里oss文件上传需要Part size must be greater than or equal to 100KB!----RecordFileSize=" + recordFileSize + "  recordFile.getName()=" + recordFile.getName());
                                    recordFile.delete();
                                    return;
                                }
                                uploadFile(recordFile, 0);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Nothing happens without a self contact. The server request carries the third underscore
     * field of the name, the duration (video only, else "0"), the phone number, the contact id and
     * the stored shooting location. The location defaults to -1/-1.
     */
    private void uploadFile(File file, final int mediaType) {
        MHIContact myContact = MHCore.getInstance().getContactService().getSelfContact();
        if(myContact != null && file!= null && file.exists()){
            final String fileNameKeyField = extractFileNameField(file);
            String videoTimeLength = "0";
            //0表示上传视频，1表示上传图片。
            if (mediaType == 0) {
                videoTimeLength = getVideoDuration(file);
            }

            String mineId = myContact.getPhoneNumber();

            String contactId = String.valueOf(myContact.getId());

            LocationUtil.LatLonPoint latLonPoint = getLocationByName(file.getName());
            double longitude = -1;//经度
            double latitude = -1;//纬度
            if(latLonPoint != null) {
                longitude = latLonPoint.longitude;
                latitude = latLonPoint.latitude;
            }
            final File fileTemp = file;
            final int mediaTypeFinal = mediaType;
            MHRequestExecutor.execute(new RequestAllocAddVideoInfo(contactId, mineId, file.getName(), fileNameKeyField, videoTimeLength, mediaType, latitude, longitude, new HttpJsonObjectCallback(false) {
                @Override
                protected void onSuccess(@Nullable JsonObject jsonObject) {
                    MxLog.info("RecordFileUploadService", "jsonObject-----"+jsonObject);
                    VideoUploadInfo videoUploadInfo = parseUploadInfo(jsonObject);
                    if (videoUploadInfo != null) {
                        // Object key is dir + resCode + "_" + file name. Example: dir "a/",
                        // resCode "R1" and file "x.mp4" give "a/R1_x.mp4".
                        String objectKey = videoUploadInfo.getDir() + videoUploadInfo.getResCode() + "_" + fileTemp.getName();
                        uploadFileToOss(videoUploadInfo.getStsServer(), fileTemp, objectKey, videoUploadInfo, mediaTypeFinal);
                    }
                }

                @Override
                protected void onFailure(int i, @Nullable JsonObject jsonObject) {
                    super.onFailure(i, jsonObject);
                }
            }));
        }
    }

    /**
     * Proceeds only on an STS reply with statusCode 200. The client is initialised with the
     * server-given endpoint and the temporary key, secret and token. If the object already exists,
     * only the local copy is deleted; otherwise the resumable upload starts.
     */
    private void uploadFileToOss(String stsUrl, @NonNull final File file, final String objectKey, @NonNull final VideoUploadInfo videoUploadInfo, final int mediaTypeFinal) {
        if(!file.exists()){
            return;
        }

        MHRequestExecutor.execute(new RequestStsInfo(stsUrl, new HttpCallback1<RequestStsInfo.SuccessRsp>(new MHOperationCallback.SimpleCallback()) {
            @Override
            protected void onSuccess(RequestStsInfo.SuccessRsp response) {
                super.onSuccess(response);
                if (response != null && response.statusCode == 200) {
                    ResumableUploadUtil.getInstance(PhoneCallApplication.getInstance()).initOssClient(videoUploadInfo.getEndPoint(), response.accessKeyId,
                            response.accessKeySecret, response.securityToken);
                    boolean objectExist = ResumableUploadUtil.getInstance(PhoneCallApplication.getInstance()).doesObjectExist(videoUploadInfo.getBucket(), objectKey);
                    MxLog.info("RecordFileUploadService", "objectExist---" + objectExist);
                    if (objectExist) {
                        file.delete();
                    } else {
                        ResumableUploadUtil.getInstance(PhoneCallApplication.getInstance()).uploadVideo(uploadHandler, videoUploadInfo, file, videoUploadInfo.getBucket(), objectKey, file.getName(), mediaTypeFinal);
                    }
                }
            }

            @Override
            protected void onFailure(int i) {
                super.onFailure(i);
            }
        }));
    }

    /**
     * 根据文件名称获取对应的拍摄位置
     */
    private LocationUtil.LatLonPoint getLocationByName(String fileName) {
        LocationUtil.LatLonPoint latLonPoint = new LocationUtil.LatLonPoint(-1,-1);
        Gson gson = GsonUtil.getGson();
        Type type = new TypeToken<Map<String, LocationUtil.LatLonPoint>>() {}.getType();
        String value = MHSDKPreference.getInstance().photoOrRecordLocationDate.get();
        Map<String, LocationUtil.LatLonPoint> map = gson.fromJson(value, type);
        if (map != null && map.containsKey(fileName)) {
            LocationUtil.LatLonPoint latLonPointTemp = map.get(fileName);
            if(latLonPointTemp != null){
                return latLonPointTemp;
            }
        }
        return latLonPoint;
    }

    /**
     * Reads the size through the file channel. A missing file or an IO error returns 0, which the
     * caller's size check treats as too small.
     */
    private long getFileSize(File file) {

        long size = 0;
        if (file != null && file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                size = fis.getChannel().size();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null)
                        fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

    /**
     * Returns the third "_"-separated part of the name, or "" if there are fewer than three.
     * Example: "rec_cam_x.jpg" splits into rec, cam and x.jpg, giving "x.jpg".
     */
    private String extractFileNameField(File file) {
        if (file != null && file.exists() && !TextUtils.isEmpty(file.getName())) {
            String [] split = file.getName().split("_");
            if (split != null && split.length >= 3) {
                return split[2];
            }
        }
        return "";
    }

    /**
     * Returns the duration metadata string, in milliseconds. It falls back to "0" for a missing
     * file or when setDataSource or extraction throws.
     */
    private String getVideoDuration(File file) {
        if (file != null && file.exists()) {
            if (metadataRetriever == null) {
                metadataRetriever = new MediaMetadataRetriever();
            }
            try {
                metadataRetriever.setDataSource(file.getPath());
                String extractMetadata = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                return extractMetadata;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "0";
    }

    /**
     * Accepts only a reply whose "ret" field is the string "0", and maps its "data" object into
     * VideoUploadInfo. Anything else returns null, which ends that upload attempt.
     */
    private VideoUploadInfo parseUploadInfo(JsonObject jsonObject) {
        VideoUploadInfo videoUploadInfo;
        if (jsonObject != null && "0".equals(GsonUtil.getString(jsonObject, "ret"))) {
            JsonObject data = GsonUtil.getJsonObject(jsonObject, "data");
            videoUploadInfo = GsonUtil.fromJsonElement(data, VideoUploadInfo.class);
            return videoUploadInfo;
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MxLog.info("RecordFileUploadService", "onCreate---");
        // The first round runs two minutes after creation, not immediately.
        uploadHandler.sendEmptyMessageDelayed(0x111, uploadIntervalMs);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uploadHandler != null) {
            // Dropping every queued message stops the self-rescheduling loop.
            uploadHandler.removeCallbacksAndMessages(null);
            uploadHandler = null;
        }
    }

    /**
     * Binding is not supported. The service works only when started.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
