// Stand-in for the instant-messaging SDK com.alibaba.mobileim, which no registry serves: a small
// working replacement that carries text, image and audio messages between signed-in users through
// the server replacement (stubs/server, ImApi), reached at the app's own server hosts.
package com.alibaba.mobileim;

import android.content.Context;

/** Entry point: set up once, then one IM core per signed-in user. */
public class YWAPI {
    private static String defaultAppKey;

    /** Nothing to set up for the replacement beyond the app key, the default of createIMCore. */
    public static void init(Context context, String appKey) {
        defaultAppKey = appKey;
    }

    public static YWIMCore createIMCore(String userId, String appKey) {
        return new YWIMCore(userId, appKey != null ? appKey : defaultAppKey);
    }
}
