package cn.com.dormetra.sms;

/**
 * Turns a received SMS into what the waiting screen needs from it.
 */
public interface SmsFilter {
    /**
     * @param address the sender
     * @param body    the message text
     * @return what the message carries for the screen, or null when it carries nothing
     */
    String filterContent(String address, String body);
}
