// Stand-in for the instant-messaging SDK com.alibaba.mobileim, which no registry serves: a small
// working replacement that carries text, image and audio messages between signed-in users through
// the server replacement (stubs/server, ImApi), reached at the app's own server hosts.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.YWEnum;

/** Makes the messages to send. */
public class YWMessageChannel {

    public static YWMessage createTextMessage(String text) {
        return new YWMessage(YWMessage.TEXT, text);
    }

    /**
     * An image from a local file, with a thumbnail file (which may be the same file); the files are
     * uploaded when the message is sent, as they are.
     */
    public static YWMessage createImageMessage(String filePath, String thumbnailPath, int width, int height,
                                               int fileSize, String extension,
                                               YWEnum.SendImageResolutionType resolution) {
        YWMessage m = new YWMessage(YWMessage.IMAGE, null);
        m.filePath = filePath;
        m.thumbnailPath = thumbnailPath;
        m.fileSize = fileSize;
        m.extension = extension;
        return m;
    }

    /** A recording from a local file; duration in seconds, size in bytes. */
    public static YWMessage createAudioMessage(String filePath, int duration, int fileSize, String extension) {
        YWMessage m = new YWMessage(YWMessage.AUDIO, null);
        m.filePath = filePath;
        m.duration = duration;
        m.fileSize = fileSize;
        m.extension = extension;
        return m;
    }
}
