package com.telvilix.mhsdk.session;

import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.MHWatcherComposited;

/**
 * Watch support of ChatContent: a content tells its changes to the chat log that holds it.
 */
public class MHWatch4ChatContent {

    /**
     * The watch interface of a content; it declares nothing beyond IMHWatchable.
     */
    public interface ChatContentWatchable extends IMHWatchable {
    }

    /**
     * A composite watcher of contents, called with the changes of one content gathered.
     */
    public abstract static class ChatContentWatcherCombined extends MHWatcherComposited<ChatContent> {
    }

    /**
     * Base class that gives a content the watch info of MHWatchableObject together with the
     * interface above.
     */
    public static class WatchableChatContent extends MHWatchableObject implements ChatContentWatchable {
    }
}
