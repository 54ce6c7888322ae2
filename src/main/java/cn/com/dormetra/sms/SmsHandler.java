/*
 * Handles messages with what equal to 1001 whose obj is a two-element String array. When a
 * callback is set, it passes the result of the filter on both strings to that callback.
 */
package cn.com.dormetra.sms;

import android.os.Handler;
import android.os.Message;

public class SmsHandler extends Handler{

    private SmsResponseCallback callback;
    private SmsFilter filter;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // 收到短信的消息
        if(msg.what == 1001) {

            String[] content = (String[])msg.obj;
            // Any other payload shape is dropped silently.
            if (content == null || content.length != 2) {
                return;
            }

            if(callback != null) {
                if(filter == null) {
                    // The filter is created lazily, and only once a callback exists to receive its
                    // output.
                    filter = new DefaultSmsFilter();
                }
                callback.onCallbackSmsContent(filter.filterContent(content[0], content[1]));
            }

        }

    }

}
