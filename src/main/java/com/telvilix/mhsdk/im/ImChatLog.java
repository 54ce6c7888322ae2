/*
 * Static factories that add IM chat logs through MHChatLogService. Times arrive in seconds and are
 * multiplied by 1000 before storage. Text logs hand their content to addContentLog directly. Image
 * and audio logs are first added with addCallLog so the new log id is known, and content built
 * with that id, which names its cache files, is then attached with setLogContent. createTextLog,
 * createImageLog and createAudioLog finish with updateLogStatus(log, 0, millisecond), while the
 * other two factories do not.
 */
package com.telvilix.mhsdk.im;

import android.graphics.Bitmap;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.session.ChatContent;
import com.telvilix.mhsdk.session.MHChatLogService;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.ImageUtil;

public class ImChatLog {
    public static MHIChatLog createTextLog(MHISession session, long time, MHIContact from, String content,
                                           int type, long millisecond) {
        ChatContentImText chatContent = new ChatContentImText(content);
        // Seconds become milliseconds; for example, time 5 is stored as 5000.
        MHIChatLog log = MHChatLogService.getInstance().addContentLog(session, time * 1000, from, chatContent, type);

        MHChatLogService.getInstance().updateLogStatus(log, 0, millisecond);
        return log;
    }

    public static MHIChatLog createImageLog(MHISession session, long time, MHIContact from, Bitmap bitmap,
                                            String url, String originUrl, int type, long millisecond) {
        // The log is created first because the image content needs its id for file names.
        MHIChatLog log = MHChatLogService.getInstance().addCallLog(session, time * 1000, from, ChatContentImImage.imageType.getValue(), type);
        ChatContentImImage chatContent = new ChatContentImImage(log.getId(), bitmap, url, originUrl);
        MHChatLogService.getInstance().setLogContent(log, chatContent);

        MHChatLogService.getInstance().updateLogStatus(log, 0, millisecond);
        return log;
    }

    public static MHIChatLog createImageLogFromBitmap(MHISession session, long time, MHIContact from,
                                                      Bitmap bitmap, Bitmap thumbnail, int type) {
        MHIChatLog log = MHChatLogService.getInstance().addCallLog(session, time * 1000, from, ChatContentImImage.imageType.getValue(), type);
        // Null urls become "", so isRemote is false and no download starts. The bitmap becomes the
        // thumbnail and is saved to the thumbnail file.
        ChatContentImImage chatContent = new ChatContentImImage(log.getId(), bitmap, null, null);
        MHChatLogService.getInstance().setLogContent(log, chatContent);
        ImageUtil.saveBitmap(thumbnail, chatContent.getFilePath(false));

        return log;
    }

    public static MHIChatLog createLocalAudioLog(MHISession session, long time, String audioFilePath, String extension,
                                                 int duration, int type) {
        // The sender is always the current user's own contact.
        MHIContact from = MHCore.getInstance().getContactService().getSelfContact();

        MHIChatLog log = MHChatLogService.getInstance().addCallLog(session, time * 1000, from, ChatContentImAudio.audioType.getValue(), type);
        // The content is built with an empty url and fileSize 0, so a later download check skips
        // the length test. It is built before saveTo so the copy goes to this log's path.
        ChatContentImAudio content = new ChatContentImAudio(log.getId(), "", extension, duration, 0);
        content.saveTo(audioFilePath);
        MHChatLogService.getInstance().setLogContent(log, content);

        return log;
    }

    public static MHIChatLog createAudioLog(MHISession session, long time, MHIContact from, String url,
                                            String extension, int duration, int fileSize, int type, long millisecond) {
        MHIChatLog log = MHChatLogService.getInstance().addCallLog(session, time * 1000, from, ChatContentImAudio.audioType.getValue(), type);
        ChatContentImAudio chatContent = new ChatContentImAudio(log.getId(), url, extension, duration, fileSize);
        MHChatLogService.getInstance().setLogContent(log, chatContent);

        MHChatLogService.getInstance().updateLogStatus(log, 0, millisecond);
        return log;
    }

    /**
     * The new log takes the current time, already in milliseconds, and type 0. Text content is
     * reused as the same object, image content is rebuilt under the new id, and any other content
     * type throws.
     */
    public static MHIChatLog copyLog(MHIChatLog log) {
        MHIChatLog newLog = MHChatLogService.getInstance().addCallLog(
                log.getSession(),
                System.currentTimeMillis(),
                log.getSender(),
                log.getContentTypeId(),
                0);
        ChatContent content = log.getContent();
        if (content instanceof ChatContentImText) {
            //Nothing
        } else if (content instanceof ChatContentImImage) {
            content = new ChatContentImImage(newLog.getId(), (ChatContentImImage) content);
        } else {
            throw new UnsupportedOperationException();
        }
        MHChatLogService.getInstance().setLogContent(newLog, content);
        return newLog;
    }
}
