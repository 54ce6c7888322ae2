package cn.com.dormetra.phonecall.im;

import android.net.Uri;

import cn.com.dormetra.MxNotification;

import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MHOperationCallback;

import java.io.File;

/**
 * 即时消息入口: signs the user in to and out of the IM service (OpenIMAdapter) and sends the chat
 * screens' text, pictures and recordings through it. Messages that arrive become chat logs in
 * OpenIMAdapter and are announced here.
 */
public class IMInterface {

    /** Signed in to the IM service; set by OpenIMAdapter's sign-in. */
    public static boolean online = false;

    /** IM was started for the signed-in user: login() was called, logout() not since. */
    public static boolean available = false;

    /** After the user's sign-in: fetches the IM account and signs in to the IM service. */
    public static void login() {
        // Set before sign-in starts, so this stays true even if sign-in fails; online tells
        // whether sign-in succeeded.
        available = true;
        OpenIMAdapter.login();
    }

    /** At the user's sign-out: forgets the IM account and signs out of the IM service. */
    public static void logout() {
        available = false;
        // Cleared here at once rather than left to OpenIMAdapter's sign-out.
        online = false;
        OpenIMAdapter.logout2();
    }

    public static void sendText(String text, MHISession session, MHOperationCallback.MHProgressCallback<Object, Object> cb) {
        OpenIMAdapter.sendTextMessage(session, text, cb);
    }

    /** Sends the picture scaled to at most 1024x1024, with a thumbnail of at most 480x480. */
    public static void sendImage(String filePath, MHISession session, MHOperationCallback.MHProgressCallback<Object, Object> cb) {
        OpenIMAdapter.sendImageMessage("im_thumb", filePath, session, cb);
    }

    /** @param duration 毫秒 */
    public static void sendAudio(String filePath, int duration, MHISession session, MHOperationCallback.MHProgressCallback<Object, Object> cb) {
        OpenIMAdapter.sendAudioMessage(Uri.fromFile(new File(filePath)).toString(), filePath, duration, session, cb);
    }

    /** A message that arrived, now a chat log: a new-message notification (none for the session on screen). */
    static void addChatLog(MHIChatLog log) {
        MxNotification.showMessageNotification(log.getSession(), log.getSender(), log.getDisplayText(false), true, true, true);
    }
}
