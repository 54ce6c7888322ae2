// Stand-in for the instant-messaging SDK com.alibaba.mobileim, which no registry serves: a small
// working replacement that carries text, image and audio messages between signed-in users through
// the server replacement (stubs/server, ImApi), reached at the app's own server hosts.
package com.alibaba.mobileim.contact;

public class YWContactFactory {

    /** The user of that id under the app of that key. */
    public static IYWContact createAPPContactImpl(final String userId, String appKey) {
        return new IYWContact() {
            @Override
            public String getUserId() {
                return userId;
            }

            @Override
            public String toString() {
                return userId;
            }
        };
    }
}
