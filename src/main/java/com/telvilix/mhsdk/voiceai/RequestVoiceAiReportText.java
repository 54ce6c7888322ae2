package com.telvilix.mhsdk.voiceai;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

/**
 * Reports transcribed sentences of a conference as subtitles. Each sentence is [conference id,
 * user id, name, time in ms, text].
 */
public class RequestVoiceAiReportText extends RequestByJson {
    /**
     * The JSON body holds exactly these two keys: confId and sentences.
     */
    @SerializedName("confId")
    private final String confId;
    @SerializedName("sentences")
    private final List<List<String>> sentences;

    /**
     * Package-private, so callers build it through VoiceAiRequestUtil.reportText.
     */
    RequestVoiceAiReportText(String confId, List<List<String>> sentences, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.confId = confId;
        this.sentences = sentences;
    }

    /**
     * The reply's ret and msg are passed through as they arrive.
     */
    public static class SuccessRsp {
        @SerializedName("ret")
        public int ret;
        @SerializedName("msg")
        public String msg;
    }

    @Override
    public String getName() {
        return "voiceai.subtitle.report";
    }

    @Override
    public String getUrlPath() {
        return "/voiceai/subtitle/report";
    }

    @Override
    protected boolean validate() {
        // An empty confId, a null sentence list or an empty one fails the check.
        return !StringUtil.isEmpty(confId) && sentences != null && !sentences.isEmpty();
    }
}
