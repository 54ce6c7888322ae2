// Stand-in for the instant-messaging SDK com.alibaba.mobileim, which no registry serves: a small
// working replacement that carries text, image and audio messages between signed-in users through
// the server replacement (stubs/server, ImApi), reached at the app's own server hosts.
package com.alibaba.mobileim.conversation;

/**
 * A message's body: for text the text; for an image the thumbnail's URL; for audio the same as the
 * message's content. The summary is a short display text.
 */
public class YWMessageBody {
    private final String content;
    private final String summary;

    YWMessageBody(String content, String summary) {
        this.content = content;
        this.summary = summary;
    }

    public String getContent() {
        return content;
    }

    public String getSummary() {
        return summary;
    }

    /** The replacement carries no extra data: always null. */
    public Object getExtraData() {
        return null;
    }
}
