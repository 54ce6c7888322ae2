/*
 * Holds one IPC camera record: fields marked @DbColumn are persisted through the columns in
 * DbColumn4IPCCameraDbInfo, while the video and audio stream lists are rebuilt from their JSON
 * text fields. Each call to either JSON setter reparses the string at once, so the string and its
 * parsed list are set together.
 */
package com.telvilix.mhsdk.video;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.config.IPCCameraSourceSettingInfo;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.watch.DbColumn;

import java.util.ArrayList;
import java.util.List;

public class IPCCameraDbInfo extends MHWatch4IPCCameraDbInfo.WatchableIPCCameraDbInfo {

    @DbColumn
    private long id;
    @DbColumn
    private int cameraId;
    @DbColumn
    private String deviceName;
    @DbColumn
    private int dType;
    @DbColumn
    private int localIp;
    @DbColumn
    private String protocl;
    @DbColumn
    private String usrAccount;
    @DbColumn
    private String passwd;
    @DbColumn
    private String endpoint;
    @DbColumn
    private String host;
    @DbColumn
    private int port;
    @DbColumn
    private String devUrl;
    @DbColumn
    private String dURL;
    @DbColumn
    private String videoStreamInfosStr;
    @DbColumn
    private String audioStreamInfosStr;

    /**
     * Not persisted; rebuilt only by setVideoStreamInfosStr and setAudioStreamInfosStr, and null
     * until the first such call.
     */
    private List<IPCCameraSourceSettingInfo.IPCLCCamStreamInfo> videoStreamInfos;
    private List<IPCCameraSourceSettingInfo.IPCLCCamStreamInfo> audioStreamInfos;

    /**
     * -1 is the value before any index is set or read back from the database.
     */
    @DbColumn
    private int superStreamIndex = -1;
    @DbColumn
    private int highStreamIndex = -1;
    @DbColumn
    private int lowStreamIndex = -1;

    public int getSuperStreamIndex() {
        return superStreamIndex;
    }

    public void setSuperStreamIndex(int superStreamIndex) {
        this.superStreamIndex = superStreamIndex;
    }

    public int getHighStreamIndex() {
        return highStreamIndex;
    }

    public void setHighStreamIndex(int highStreamIndex) {
        this.highStreamIndex = highStreamIndex;
    }

    public int getLowStreamIndex() {
        return lowStreamIndex;
    }

    public void setLowStreamIndex(int lowStreamIndex) {
        this.lowStreamIndex = lowStreamIndex;
    }
    public String getVideoStreamInfosStr() {
        return videoStreamInfosStr;
    }

    /**
     * The previous parsed list is replaced by the result of parsing the new string, even when that
     * result is empty.
     */
    public void setVideoStreamInfosStr(String videoStreamInfosStr) {
        this.videoStreamInfosStr = videoStreamInfosStr;
        this.videoStreamInfos = parseStreamInfos(videoStreamInfosStr);
    }

    public String getAudioStreamInfosStr() {
        return audioStreamInfosStr;
    }

    public void setAudioStreamInfosStr(String audioStreamInfosStr) {
        this.audioStreamInfosStr = audioStreamInfosStr;
        this.audioStreamInfos = parseStreamInfos(audioStreamInfosStr);
    }

    public long getId() {
        return id;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDeviceType() {
        return dType;
    }

    public void setDeviceType(int dType) {
        this.dType = dType;
    }

    public int getLocalIp() {
        return localIp;
    }

    public void setLocalIp(int localIp) {
        this.localIp = localIp;
    }

    public String getProtocol() {
        return protocl;
    }

    public void setProtocol(String protocl) {
        this.protocl = protocl;
    }

    public String getUsrAccount() {
        return usrAccount;
    }

    public void setUsrAccount(String usrAccount) {
        this.usrAccount = usrAccount;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getDevUrl() {
        return devUrl;
    }

    public void setDevUrl(String devUrl) {
        this.devUrl = devUrl;
    }

    public String getDURL() {
        return dURL;
    }

    public void setDURL(String dURL) {
        this.dURL = dURL;
    }


    /**
     * Builds one IPCLCCamStreamInfo per array element from its "name", "token" and "url" strings,
     * keeping array order; a null or empty array gives an empty list, and a string holding two
     * objects gives a list of two. Each element is cast to JsonObject, so an element that is not
     * an object throws ClassCastException.
     */
    private List<IPCCameraSourceSettingInfo.IPCLCCamStreamInfo> parseStreamInfos(String str) {
        List<IPCCameraSourceSettingInfo.IPCLCCamStreamInfo> result = new ArrayList<>();
        JsonArray jsonArray = GsonUtil.parseJsonArray(str);
        if (jsonArray == null || jsonArray.size() == 0) {
            return result;
        }

        for(int i = 0; i < jsonArray.size(); i++) {
            JsonObject jsonObject = (JsonObject)jsonArray.get(i);
            String name = GsonUtil.getString(jsonObject, "name");
            String token = GsonUtil.getString(jsonObject, "token");
            String url = GsonUtil.getString(jsonObject, "url");
            IPCCameraSourceSettingInfo.IPCLCCamStreamInfo info = new IPCCameraSourceSettingInfo.IPCLCCamStreamInfo(name, token, url);
            result.add(info);
        }

        return result;

    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * Protected, yet the column class in the same package calls it when reading from a cursor.
     */
    protected void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    /**
     * Prints only id, cameraId, deviceName, host and the two JSON strings.
     */
    @Override
    public String toString() {
        return "IPCCameraDbInfo :  id :" + id + "\n" +
                " cameraId : " + cameraId + "\n" +
                " deviceName : " + deviceName + "\n" +
                " host : " + host + "\n" +
                " video infos  : " + getVideoStreamInfosStr() + "\n" +
                " video infos  : " + getAudioStreamInfosStr();
    }


}
