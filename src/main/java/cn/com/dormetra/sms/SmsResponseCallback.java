package cn.com.dormetra.sms;

/**
 * Gets what SmsHandler's filter took out of a received SMS (the verification code by default).
 */
public interface SmsResponseCallback {
    /**
     * With DefaultSmsFilter the result is a standalone run of 4 to 8 digits.
     */
    void onCallbackSmsContent(String result);
}
