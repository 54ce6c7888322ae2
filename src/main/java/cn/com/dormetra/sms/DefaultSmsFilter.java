package cn.com.dormetra.sms;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the verification code out of an SMS: the first run of 4 to 8 digits in the text that
 * stands alone (not part of a longer number), whoever sent it.
 */
public class DefaultSmsFilter implements SmsFilter {
    /**
     * The lookarounds reject digits inside longer runs: "code 123456789" gives null, while "code
     * 5821, call 12" gives "5821".
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,8})(?!\\d)");

    @Override
    public String filterContent(String address, String body) {
        if (body == null) {
            return null;
        }
        Matcher matcher = CODE.matcher(body);
        return matcher.find() ? matcher.group(1) : null;
    }
}
