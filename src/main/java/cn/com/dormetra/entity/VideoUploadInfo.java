package cn.com.dormetra.entity;

/**
 * Where the server lets a recorded file go: the object storage endpoint and bucket, the object's
 * folder and resource code, and the address that hands out the temporary (STS) credentials.
 */
public class VideoUploadInfo {
    /**
     * There are no setters; the fields come only from the server's answer and stay null when it
     * omits them.
     */
    private String endPoint;
    private String bucket;
    private String dir;
    private String resCode;
    private String stsServer;

    public String getEndPoint() {
        return endPoint;
    }

    public String getBucket() {
        return bucket;
    }

    public String getDir() {
        return dir;
    }

    public String getResCode() {
        return resCode;
    }

    public String getStsServer() {
        return stsServer;
    }
}
