/*
 * Describes a PUT upload of one local exam result file to a path built from the exam id, result id
 * and file name, on top of RequestUploadFile. getFile resolves filePath on every call and yields
 * null when nothing exists there. logBeforeCall records the start time and then logs either null
 * or the file's name and size.
 */
package com.telvilix.mhsdk.exam;

import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.network.http.RequestUploadFile;

import java.io.File;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestUploadExamResultFile extends RequestUploadFile{
    /**
     * Must be non-null before getFile runs, because new File(null) throws NullPointerException.
     */
    private String filePath;
    private String examId;
    private String resultId;
    private String fileName;

    protected RequestUploadExamResultFile() {
        super(null,null);
    }
    @Override
    public File getFile() {
        File file = new File(filePath);
        if(file.exists()){
            return file;
        }
        return null;
    }

    @Override
    public void logBeforeCall(int id, Request request, String host, RequestBody body) {
        // callTime is inherited from the base class and is set in nanoseconds before anything is
        // logged.
        callTime = System.nanoTime();
        File file=getFile();
        if(file == null){
            logBeforeCall(id, host, "null");
        }else{
            // Example: a 2048-byte file a.zip is logged as (file a.zip, 2048 bytes); the number is
            // formatted with the default locale.
            logBeforeCall(id, host, String.format(Locale.getDefault(),"(file %s, %d bytes)",file.getName(),file.length()));
        }
    }

    @Override
    public String getName() {
        return "mhexamines.upload.examID.results.fileName.fileType";
    }

    @Override
    public String getUrlPath() {
        return null;
    }
    @Override
    public String getFullUrl() {
        // Example: examId E1, resultId R2 and fileName r.json give
        // host:port/mhexamines/upload/E1/results/R2/r.json; the parts are joined exactly as
        // stored, and a null part becomes the text null.
        return MHServerHosts.getCurrentHosts().getFallbackHost()+":"+MHServerHosts.getCurrentHosts().getHttpPort()
                +"/mhexamines/upload/"
                +examId
                +"/results/"
                +resultId
                +"/"
                +fileName;
    }
    @Override
    public Boolean requireHttps() {
        return false;
    }
    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.PUT;
    }
}
