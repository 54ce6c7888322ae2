// Stand-in for the instant-messaging SDK com.alibaba.mobileim, which no registry serves: a small
// working replacement that carries text, image and audio messages between signed-in users through
// the server replacement (stubs/server, ImApi), reached at the app's own server hosts.
package com.alibaba.mobileim.channel;

public class YWEnum {

    /** How an image is sent: the replacement always sends the file as it is. */
    public enum SendImageResolutionType {
        ORIGINAL_IMAGE
    }
}
