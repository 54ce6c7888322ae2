package com.telvilix.mhsdk.voiceai;

/**
 * What the speech transcription of the conference reports: each callback carries the text and a
 * status code.
 */
public interface MHIVoiceAiCallback {
    /**
     * VoiceAi sends only the start and stop callbacks, each with empty text and code 0.
     */
    void onTranscriptionStarted(String text, int code);

    void onTranscriptionStopped(String text, int code);

    void onTranscriptionResultChanged(String text, int code);

    void onSentenceBegin(String text, int code);

    /**
     * A sentence is complete; text is the whole sentence.
     */
    void onSentenceEnd(String text, int code);

    void onTaskFailed(String text, int code);

    void onChannelClosed(String text, int code);
}
