package com.telvilix.mhsdk.voiceai;

import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;

import java.util.List;

/**
 * Sends the requests of the speech transcription.
 */
public class VoiceAiRequestUtil {

    /**
     * The request's validate() requires a non-empty confId and at least one sentence.
     */
    public static void reportText(String confId, List<List<String>> sentences,
                                  CallbackX<RequestVoiceAiReportText.SuccessRsp, ?> callback) {
        MHRequestExecutor.execute(new RequestVoiceAiReportText(confId, sentences, callback));
    }
}
