/*
 * Connects the app to an OpenIM core: it logs in with stored or server-issued credentials, sends
 * text, image and audio messages, turns pushed messages into chat logs, and loads message history
 * for a session. The usual order is login(), then fetchAccountInfo, prepareAccountInfo, initImCore
 * and loginWithCredentials. Once imCore exists, its push listeners feed handlePushedMessage, then
 * resolveSession, then dispatchMessage. The static fields imCore, initialized, userPrefix and
 * loginTimer are shared by every call, and IMInterface.online gates both push handling and history
 * loading. Sending builds an SDK message and routes it through sendMessage2, which adds its own
 * timeout.
 */
package cn.com.dormetra.phonecall.im;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.util.AESUtil;
import cn.com.dormetra.util.PttImQueueUtil;
import cn.com.dormetra.util.SelectAreaServerManager;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.IYWTribePushListener;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationCreater;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.contact.RequestMyImAccount;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.im.ChatContentImAudio;
import com.telvilix.mhsdk.im.ChatContentImImage;
import com.telvilix.mhsdk.im.ImChatLog;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.ImageUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OpenIMAdapter {

    /**
     * Read once when the class loads from SelectAreaServerManager. YWAPI.init, createIMCore and
     * every contact built in getConversation use whatever value this field holds at that moment.
     */
    public static String appKey = SelectAreaServerManager.getInstance().getImKey(); //openim 的key

    /**
     * Set to true only in the login success callback. Push handling and history loading check
     * IMInterface.online, not this flag.
     */
    public static boolean loggedIn = false; //已登录的标志

    /**
     * Holds the leading letters of the current IM user id, set in prepareAccountInfo.
     * getDisplayName uses it to rebuild a peer's IM id when the contact has none of its own.
     */
    private static String userPrefix = ""; // IM账号的字母前缀

    /**
     * Makes initImCore run its body only once, so the push listeners are not added twice to the
     * same core. logout2 clears it, so the next login builds a new core.
     */
    private static boolean initialized = false; //初始化标志
    /**
     * Stays null until initImCore first runs. loginWithCredentials and getConversation check for
     * null; getConversationForSession reaches it only after IMInterface.online is true.
     */
    private static YWIMCore imCore; //imcore 全局实例
    /**
     * Holds the single pending login watchdog. Each login attempt replaces it.
     */
    private static Timer loginTimer = null; //重试timer

    /**
     * The user id passed in here is baked into the core, so a later login under a different id
     * needs initialized reset first. Both push listeners send every message to
     * handlePushedMessage; the connection listener only logs.
     */
    private static void initImCore(String userId) {
        if (initialized) {
            return;
        }
        initialized = true;
        YWAPI.init(PhoneCallApplication.getInstance(), appKey); //初始化
        imCore = YWAPI.createIMCore(userId, appKey); //创建imcore
        MxLog.info("IM_APP_KEY:", appKey);
        //添加链接监听
        imCore.addConnectionListener(new IYWConnectionListener() {
            @Override
            public void onDisconnect(int i, String s) {
                MxLog.debug();
            }

            @Override
            public void onReConnecting() {
                MxLog.debug();
            }

            @Override
            public void onReConnected() {
                MxLog.debug();
            }
        });
        //添加单人消息推送监听
        imCore.getConversationService().addP2PPushListener(new IYWP2PPushListener() {
            @Override
            public void onPushMessage(IYWContact iywContact, List<YWMessage> list) {
                // Handles messages one at a time, in the order the SDK delivered them in the list.
                for (YWMessage message : list) {
                    MxLog.debug(message.getMsgId());
                    handlePushedMessage(message);
                }
            }
        });
        //添加群消息推送监听
        imCore.getConversationService().addTribePushListener(new IYWTribePushListener() {
            @Override
            public void onPushMessage(YWTribe ywTribe, List<YWMessage> list) {
                for (YWMessage message : list) {
                    MxLog.debug(message.getMsgId());
                    handlePushedMessage(message);
                }
            }
        });
    }

    /**
     * A failed credential fetch ends the attempt here. No retry timer exists on that path, because
     * only loginWithCredentials schedules one.
     */
    public static void login() {
        fetchAccountInfo(new MHOperationCallback<AccountInfo, Types.Ignored>() {
            @Override
            public void onSuccess(@Nullable AccountInfo info) {
                // Any throwable from core creation or the login call is logged and swallowed, so
                // it never reaches the code that completed the account fetch.
                try {
                    assert info != null;
                    initImCore(info.userId);
                    loginWithCredentials(info.userId, info.password);
                } catch (Throwable t) {
                    MxLog.info(null, t);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable Types.Ignored ignored) {

            }
        });
    }

    private static void loginWithCredentials(String userId, String password) {
        //创建登陆超时 18s后主动调用登陆
        if (null != loginTimer) {
            loginTimer.cancel();
        }
        loginTimer = new Timer("loginTimer");
        // If none of the login callbacks cancels it within 18000 ms, this task calls login()
        // again. That fetches the credentials again and comes back into this method with a fresh
        // timer.
        loginTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                MxLog.info("IpenIMAdapter","loginTimer----------login");
                login();
            }
        },18000);

        // The watchdog is already scheduled at this point, so a missing core still leads to
        // another login attempt 18 s later.
        if (imCore == null) {
            MxLog.warn("imCore 初始化异常，无法登陆IM");
            return;
        }

        IYWLoginService loginService = imCore.getLoginService();
        // Writes the password as asterisks so it never reaches the log.
        MxLog.debug2("%s %s", userId, "******");
        MxLog.info2("%s", userId);
        loginService.login(YWLoginParam.createLoginParam(userId, password), new IWxCallback() {
            @Override
            public void onSuccess(Object... objects) {
                MxLog.debug();
                MxLog.info("IpenIMAdapter", "login----------onSuccess");
                loggedIn = true;
                // Success stops the watchdog and marks the IM as online, which lets pushed
                // messages and history loads through.
                if (null != loginTimer) {
                    loginTimer.cancel();
                }
                IMInterface.online = true;//登陆成功
            }

            @Override
            public void onProgress(int i) {
                MxLog.debug();
                MxLog.info("IpenIMAdapter", "login----------onProgress");
                // The first progress report cancels the watchdog. From then on, only an explicit
                // error callback can start another attempt.
                if (null != loginTimer) {
                    loginTimer.cancel();
                }
            }

            @Override
            public void onError(int errCode, String description) {
                MxLog.warn2("%d, %s", errCode, description);
                MxLog.info("IpenIMAdapter", "login----------onError------errCode=" + errCode + " description=" + description);
                if (null != loginTimer) {
                    loginTimer.cancel();
                }
                IMInterface.online = false;//登陆失败

                // Only codes 2 and -2 retry. For code 2, clearing the saved account makes
                // fetchAccountInfo ask the server for a new one. Every other error code leaves the
                // user offline with no retry.
                switch (errCode) {
                    case 2: //清除保存的账号 3s后重试
                        // Runs on the main thread 3000 ms later.
                        ThreadUtil.postMainDelayed(3000, new Runnable() {
                            @Override
                            public void run() {
                                MHCore.getInstance().getImService().setImAccount(null, null);
                                login();
                            }
                        });
                        break;
                    case -2: //立即重试
                        login();
                        break;
                }
            }
        });
    }

    /**
     * On success, cb always receives the decrypted password. A server reply with an empty id or
     * password is reported as failure -3.
     */
    private static void fetchAccountInfo(@NonNull final MHOperationCallback<AccountInfo, Types.Ignored> cb) {
        /**
         * 优先使用本地保存的 userId & password，没有时向服务器请求IM账号
         */
        String[] info = MHCore.getInstance().getImService().getImAccount();
        final AccountInfo account = new AccountInfo();
        account.userId = info[0];
        account.password = info[1];

        // If either value is empty, the server is asked. For example, a saved id with an empty
        // password still triggers a fetch.
        if (StringUtil.isEmpty(account.userId) || StringUtil.isEmpty(account.password)) {
            MHCore.getInstance().getContactService().fetchImAccount(new MHOperationCallback<RequestMyImAccount.SuccessRsp, Types.Ignored>() {
                @Override
                public void onSuccess(RequestMyImAccount.SuccessRsp rsp) {
                    account.userId = rsp.tp_info.tp_userid;
                    account.password = rsp.tp_info.tp_pass;

                    if (!StringUtil.isEmpty(account.userId) && !StringUtil.isEmpty(account.password)) {
                        // Saves the server's values before decryption. The next login then reads
                        // the same form locally and decrypts it the same way.
                        MHCore.getInstance().getImService().setImAccount(account.userId, account.password);
                        prepareAccountInfo(account, cb);
                    } else {
                        MxLog.warn("invalid userid/password:", account.userId);
                        // Calls this callback's own onFailure, which logs and passes -3 on to cb.
                        onFailure(-3, null);
                    }
                }

                @Override
                public void onFailure(int errorCode, Types.Ignored ignored) {
                    MxLog.warn("requestContact_imAccount failed");
                    cb.onFailure(errorCode, ignored);
                }
            });
        } else {
            prepareAccountInfo(account, cb);
        }
    }

    private static void prepareAccountInfo(AccountInfo account, @NonNull MHOperationCallback<AccountInfo, Types.Ignored> cb) {
        // Keeps only the letters in front of the digits. For example, "ab1234" gives "ab",
        // "ab12cd" gives "abcd" because only the first match is replaced, and "1234" gives an
        // empty prefix.
        userPrefix = account.userId.replaceFirst("([a-zA-Z]*)[0-9]*", "$1");

        try {
            // The key text starts with the user id, so a password only decrypts together with the
            // id it was stored with. On success, account.password is overwritten with the plain
            // text. Any decryption exception is reported as -3 and cb.onSuccess is not reached.
            account.password = new AESUtil(account.userId + "KEY_SUFFIX_PLACEHOLDER", "1100000000000011").decrypt(account.password);
        } catch (Exception e) {
            MxLog.warn(null, e);
            cb.onFailure(-3, null);
            return;
        }

        cb.onSuccess(account);
    }

    /**
     * Clears the saved account and the init flag, so the next login fetches new credentials and
     * creates a new core. imCore, loggedIn and IMInterface.online are not changed here.
     */
    static void logout2() {
        MxLog.debug("");

        MHCore.getInstance().getImService().setImAccount(null, null);

        initialized = false;

        // A logout request is sent only when the core reports a successful login state; otherwise
        // the core is left as it is.
        if ((imCore != null) && (imCore.getLoginState() == YWLoginState.success)) {
            imCore.getLoginService().logout(new IWxCallback() {
                @Override
                public void onSuccess(Object... objects) {
                    MxLog.debug();
                }

                @Override
                public void onProgress(int i) {
                    MxLog.debug();
                }

                @Override
                public void onError(int errCode, String description) {
                    MxLog.warn2("%d, %s", errCode, description);
                }
            });
        }
    }

    /**
     * 根据IM号推出网络号
     * @param imUserId im号
     */
    private static long parseImUserId(String imUserId) {
        // Returns -1 for an empty id, for an id whose extracted part is empty, and for a negative
        // parse result.
        if (TextUtils.isEmpty(imUserId)) return -1;
        long netId = -1;
        String netIdWithoutPrefix;
        // The expected length is the number of characters in the user's own contact id. For
        // example, an own id of 10012345678 gives 11.
        int netIdPredLength = String.valueOf(MHCore.getInstance().getContactService().getSelfContactId()).length();
        // When the id is at least that long, its last N characters are taken whatever prefix it
        // has, so "ab10012345678" with N of 11 gives "10012345678". When it is shorter, the
        // leading letters are dropped, so "ab42" gives "42", and a letters-only "ab" gives an
        // empty string.
        if (imUserId.length() >= netIdPredLength) {
            //uid最后netIdPredLength位
            netIdWithoutPrefix = imUserId.substring(imUserId.length() - netIdPredLength);
        } else {
            netIdWithoutPrefix = imUserId.replaceFirst("([a-zA-Z]*)([0-9]*)", "$2");
        }


        if (netIdWithoutPrefix != null && netIdWithoutPrefix.length() != 0) {
            long result = SundryUtil.parseLongOrDefault(netIdWithoutPrefix, -1);
            if (result < 0) {
                return -1;
            }
            // Short numbers are shifted by a fixed offset. For example, "42" gives 42 plus
            // 10010000000, which is 10010000042.
            if (result < 10000) {
                result += 10010000000L;
            }
            netId = result;
        }
        return netId;
    }

    /**
     * Gives the IM user id for a contact. If the contact record has an IM id, that id is used.
     * Otherwise the result is userPrefix plus the number, for example "ab" and 10010000042 giving
     * "ab10010000042".
     */
    private static String getDisplayName(long netId) {
        MHIContact contact = MHCore.getInstance().getContactService().getContactById(netId);
        if ((contact != null) && (!TextUtils.isEmpty(contact.getImId()))) { //获得的MHIContact不为null且IM号不为空 返回获取到的IM号
            return contact.getImId();
        }
        return userPrefix + netId;
    }

    /**
     * Creates the SDK conversation if it does not exist yet. Sessions that are neither contact nor
     * group sessions return null.
     */
    private static YWConversation getConversation(MHISession session) {
        if ((imCore == null) || (imCore.getConversationService() == null)) return null;

        YWConversationCreater creater = imCore.getConversationService().getConversationCreater();

        YWConversation conversation = null;
        if (session.isContactSession()) {
            conversation = creater.createConversationIfNotExist(
                    YWContactFactory.createAPPContactImpl(getDisplayName(session.getContactId()), appKey));
        } else if (session.isGroupSession()) {
            // The tribe id is the group's chat id with letters and the dash and underscore
            // characters removed. For example, "tribe123" gives 123. A null chat id goes to the
            // parser as null, with -1 as the default.
            String chatId = session.getGroup().getChatId();
            conversation = creater.createTribeConversation(
                    SundryUtil.parseLongOrDefault(chatId == null ? null : chatId.replaceAll("[a-zA-Z-_]", ""), -1));
        }

        return conversation;
    }

    /**
     * Every outcome reaches cb through onSuccess, onProgress or onFailure, and cb may be null. If
     * no conversation can be made, cb gets failure -1 at once.
     */
    public static void sendMessage2(MHISession session, YWMessage message, final MHOperationCallback.MHProgressCallback<Object, Object> cb) {
        YWConversation conversation = getConversation(session);
        if (conversation == null) {
            MxLog.warn("conversation == null");
            if (cb != null) {
                cb.onFailure(-1, "conversation == null");
            }
            return;
        }

        // A new Timer is created for each send. It fires 121 s later, one second after the 120
        // handed to the SDK, and reports "timeout". Success and error both cancel it.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                MxLog.warn("sendMessage timeout");
                timer.cancel();
                if (cb != null) {
                    cb.onFailure(-1, "timeout");
                }
            }
        }, 121 * 1000);

        conversation.getMessageSender().sendMessage(message, 120, new IWxCallback() {
            @Override
            public void onSuccess(Object... objects) {
                MxLog.debug();
                timer.cancel();
                if (cb != null) {
                    cb.onSuccess(objects);
                }
            }

            @Override
            public void onProgress(int i) {
                MxLog.debug(i);
                if (cb != null) {
                    // Passes SDK progress values on to cb without change.
                    cb.onProgress(i);
                }
            }

            @Override
            public void onError(int errCode, String description) {
                MxLog.warn2("%d, %s", errCode, description);
                timer.cancel();
                if (cb != null) {
                    cb.onFailure(errCode, description);
                }
            }
        });
    }

    public static void sendTextMessage(MHISession session, String content, final MHOperationCallback.MHProgressCallback<Object, Object> cb) {
        sendMessage2(session, YWMessageChannel.createTextMessage(content), cb);
    }

    /**
     * Writes a copy scaled to fit within 1024×1024 into a temp file named with "image_temp".
     * tempFilePrefix is used only for the thumbnail file. If a temp file cannot be created, the
     * method returns without calling cb.
     */
    public static void sendImageMessage(final String tempFilePrefix, final String imagePath, final MHISession session, final MHOperationCallback.MHProgressCallback<Object, Object> cb) {
        File tempFile;
        String scaledFilePath;
        Bitmap scaledBitmap = null;
        try {
            tempFile = File.createTempFile("image_temp", ".jpg");
            scaledFilePath = tempFile.getAbsolutePath();
            // The bitmap may be null. In that case the thumbnail is later scaled from the written
            // file instead.
            scaledBitmap = ImageUtil.scaleImageFile(imagePath, scaledFilePath, 1024, 1024);
        } catch (IOException e) {
            MxLog.error(null, e, "createTempFile failed");
            return;
        }

        // Reads only the dimensions of the scaled file. The width and height sent are those of the
        // copy that was written, not of the original image.
        BitmapFactory.Options options = ImageUtil.decodeBounds(scaledFilePath);

        String thumbFilePath;
        // A separate 480×480 thumbnail is made only when a side is larger than 480. For example, a
        // 1024×768 copy gets its own thumbnail, while a 400×300 copy uses its own path as the
        // thumbnail.
        if ((options.outWidth > 480) || (options.outHeight > 480)) {
            try {
                tempFile = File.createTempFile(tempFilePrefix, ".jpg");
                thumbFilePath = tempFile.getAbsolutePath();
            } catch (IOException e) {
                MxLog.error(null, e, "createTempFile failed");
                return;
            }

            if (scaledBitmap != null) {
                Bitmap thumb = ImageUtil.scaleBitmap(scaledBitmap, 480, 480);
                ImageUtil.saveBitmap(thumb, thumbFilePath);
            } else {
                ImageUtil.scaleImageFile(scaledFilePath, thumbFilePath, 480, 480);
            }
        } else {
            thumbFilePath = scaledFilePath;
        }

        // The size sent is that of the scaled file, cast to int.
        int fileSize = (int) (new File(scaledFilePath).length());
        YWMessage messageBody = YWMessageChannel.createImageMessage(scaledFilePath,
                thumbFilePath,
                options.outWidth, options.outHeight,
                fileSize,
                "jpg",
                YWEnum.SendImageResolutionType.ORIGINAL_IMAGE);

        sendMessage2(session, messageBody, cb);
    }
    //发送语音消息
    public static void sendAudioMessage(String fileUri, String filePath, int duration, final MHISession session, final MHOperationCallback.MHProgressCallback<Object, Object> cb) {
        // Duration arrives in milliseconds and is sent in whole seconds, rounded to nearest. For
        // example, 2600 gives 3 and 2400 gives 2.
        int fileSize = (int) (new File(filePath).length());

        YWMessage messageBody = YWMessageChannel.createAudioMessage(filePath,
                Math.round(duration / 1000f),
                fileSize,
                "amr");
        sendMessage2(session, messageBody, cb);
    }

    /**
     * Whitelist of SDK subtypes. resolveSession answers any other subtype with a null session, and
     * the message is then dropped.
     */
    private static boolean isSupportedMessage(YWMessage message) {
        int type = message.getSubType();
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 6:
            case 8:
                return true;
            default:
                return false;
        }
    }

    private static void resolveSession(YWMessage message, @NonNull final MHOperationCallback<MHISession, Types.Ignored> cb) {
        if (!isSupportedMessage(message)) {
            //不支持的消息
            cb.onSuccess((MHISession) null);
            return;
        }

        MHISession session;

        // The author's IM id is mapped to a network id, then to a contact. The contact can be null
        // when parsing gives -1 or the id is unknown.
        String authorId = message.getAuthorUserId();
        String conversationId = message.getConversationId();
        long authorUserId = parseImUserId(authorId);

        MHIContact contact = MHCore.getInstance().getContactService().getContactById(authorUserId);

        MxLog.debug2("msg authorId:%s conversationId:%s", authorId, conversationId);

        YWConversation conversation = imCore.getConversationService().getConversationByConversationId(conversationId);
        // For tribe messages the session comes from the group service's asynchronous fetch, so cb
        // may be called later than this method returns.
        if (conversation.getConversationType() == YWConversationType.Tribe) {

            YWTribeConversationBody conversationBody = (YWTribeConversationBody) conversation.getConversationBody();
            YWTribe tribe = conversationBody.getTribe();
            long tribeId = tribe.getTribeId();

            MHCore.getInstance().getGroupService().fetchGroupById(
                    String.valueOf(tribeId), new MHOperationCallback<MHIGroup, Types.Ignored>() {
                        @Override
                        public void onSuccess(MHIGroup group) {
                            MHISession session = MHCore.getInstance().getSessionService().getSession(group);
                            cb.onSuccess(session);
                        }

                        @Override
                        public void onFailure(int errorCode, @Nullable Types.Ignored ignored) {
                            cb.onFailure(errorCode, ignored);
                        }
                    });

        } else if (conversation.getConversationType() == YWConversationType.P2P) {
            // For a P2P message whose author is a sub-account, the session is keyed by the
            // conversation's peer contact rather than by the author.
            if (contact != null && contact.isSubAccount()) {
                // 当前为小号
                YWP2PConversationBody conversationBody = (YWP2PConversationBody) conversation.getConversationBody();
                IYWContact yContact = conversationBody.getContact();
                long userId = parseImUserId(yContact.getUserId());
                MHIContact mainAccount = MHCore.getInstance().getContactService().getContactById(userId);
                session = MHCore.getInstance().getSessionService().getSession(mainAccount);
            } else {
                // 主号
                session = MHCore.getInstance().getSessionService().getSession(contact);
            }
            cb.onSuccess(session);
        } else {
            // Conversation types other than tribe and P2P fail with -4, which handlePushedMessage
            // only logs.
            cb.onFailure(-4, null);
        }
    }

    private static void handlePushedMessage(final YWMessage message) {
        if (message == null) return;
        // While offline, pushed messages are dropped without being stored.
        if (!IMInterface.online) {
            return ;
        }
        resolveSession(message, new MHOperationCallback<MHISession, Types.Ignored>() {
            @Override
            public void onSuccess(@Nullable MHISession session) {
                // A null session means an unsupported subtype and is ignored. Exceptions thrown
                // while building logs, for example from bad audio fields, are logged here.
                if (session != null) {
                    try {
                        dispatchMessage(message, session);
                    } catch (Exception t) {
                        MxLog.info(null, t);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable Types.Ignored ignored) {
                MxLog.error("internal error");
            }
        });
    }

    private static void dispatchMessage(YWMessage message, MHISession session) {
        long authorUserId = parseImUserId(message.getAuthorUserId());
        MHIContact contact = MHCore.getInstance().getContactService().getContactById(authorUserId);

        // The SDK gives milliseconds; chat logs take seconds.
        long timestamp = message.getTimeInMillisecond() / 1000;

        //将消息的状态设置为已接受
        int status;
        // When isDsjDevice is true, the status is always 11. Otherwise it is 12 if the session is
        // the one currently open in SessionActivity, and 11 if not.
        if (MHAppRuntimeInfo.isDsjDevice()) {
            status = 11;
        } else {
            status = SessionActivity.isCurrentSession(session) ? 12 : 11;
        }

        long id = message.getMsgId();
        int type = message.getSubType();
        String msgContent = message.getContent();
        MxLog.debug2("id=%d", id);
        MxLog.debug2("type=%s", type);
        MxLog.debug2("msgContent=%s", msgContent);

        YWMessageBody messageBody = message.getMessageBody();
        String bodyContent = messageBody.getContent();
        String bodySummary = messageBody.getSummary();
        Object bodyExtra = messageBody.getExtraData();
        MxLog.debug2("bodyContent=%s", bodyContent);
        MxLog.debug2("bodySummary=%s", bodySummary);
        MxLog.debug2("bodyExtra=%s", bodyExtra);

        // Runs before any log is created, so a repeated message id adds nothing.
        if (MHCore.getInstance().getImService().isDuplicateMessage(id)) {
            MxLog.warn("duplicated msg");
            return;
        }

        switch (type) {
            case 0:
                if (session != null) {
                    MHIChatLog log = ImChatLog.createTextLog(
                            session, timestamp, contact, msgContent, status, id);
                    IMInterface.addChatLog(log);
                }
                break;
            case 1:
            case 6:
                //图片消息
                String imageContent = msgContent;
                if (bodyContent != null && !bodyContent.equals("")) {
                    imageContent = bodyContent;
                }

                if (session != null) {
                    MHIChatLog log = ImChatLog.createImageLog(
                            session, timestamp, contact,
                            null, msgContent,
                            imageContent,
                            status, id);
                    IMInterface.addChatLog(log);
                    ChatContentImImage image = (ChatContentImImage) log.getContent();
                    // Starts fetching the thumbnail right after the log is added.
                    image.loadThumbnail(1, null);
                }
                break;
            case 2:
                //语音消息
                if (session != null) {
                    // The audio content is read as a query string. For example,
                    // "filename=a.amr&duration=3" gives the suffix ".amr", dot included, a length
                    // of 3000 ms and a size of 0.
                    HashMap<String, String> hashMap = SundryUtil.UrlParser.parseQuery(msgContent);
                    String recordUrl = hashMap.get("filename");
                    String recordSuffix = hashMap.get("suffix");
                    String duration = hashMap.get("duration");
                    String mediaSize = hashMap.get("mediaSize");
                    if ((recordSuffix == null || recordSuffix.length() == 0) && recordUrl != null) {
                        // A file name without a dot makes substring throw. The exception is caught
                        // and logged in handlePushedMessage.
                        recordSuffix = recordUrl.substring(recordUrl.lastIndexOf("."), recordUrl.length());
                    }
                    if (recordSuffix != null && duration != null) {
                        // A log is built only when both a suffix and a duration are present.
                        // Non-numeric duration or mediaSize values throw from Integer.valueOf.
                        final MHIChatLog chatLog = ImChatLog.createAudioLog(session, timestamp, contact, msgContent, recordSuffix, Integer.valueOf(duration) * 1000, mediaSize == null ? 0 : Integer.valueOf(mediaSize), status, id);
                        IMInterface.addChatLog(chatLog);
                        ChatContentImAudio audio = (ChatContentImAudio) chatLog.getContent();
                        audio.download(new MHOperationCallback.SimpleCallback() {
                            @Override
                            public void onSuccess() {
                                //语音下载成功,推放到队列
                                if (MHAppRuntimeInfo.isDsjDevice() && chatLog != null && (System.currentTimeMillis() - chatLog.getTimestamp().getTimeInMillis()) < 30 * 60 * 1000) {
                                    PttImQueueUtil.getQueue().offer(chatLog);
                                }
                            }
                        });
                    }
                }
                break;

            // Subtypes 4 and 8 pass isSupportedMessage but produce no chat log.
            case 4:
                break;
            case 8:
                break;
            default:
                MxLog.warn2("unknown message type: %d", type);
                break;
        }
    }

    /**
     * Only looks up conversations that already exist; it never creates one. It returns null while
     * offline.
     */
    private static YWConversation getConversationForSession(MHISession session) {
        if (!IMInterface.online) return null; //没有登陆 直接返回null

        YWConversation conversation = null;
        if (session.isContactSession()) {
            final String netIdDisplayName = getDisplayName(session.getContactId());
            conversation = imCore.getConversationService().getConversationByUserId(netIdDisplayName);
        } else if (session.isGroupSession()) {
            // Removes letters, dashes and underscores from the chat id. Long.valueOf throws if
            // nothing numeric remains.
            String tribeId = session.getGroup().getChatId().replaceAll("[a-zA-Z-_]", "");
            long id = Long.valueOf(tribeId);
            conversation = imCore.getConversationService().getTribeConversation(id);
        }

        return conversation;
    }

    /**
     * Returns the loader's list, or null when no conversation is found, in which case callback is
     * not called.
     */
    public static List<YWMessage> loadMessages(int messageCount, MHISession session, IWxCallback callback) {
        YWConversation conversation = getConversationForSession(session);
        if (conversation == null) return null;

        return conversation.getMessageLoader().loadMessage(messageCount, callback);
    }

    public static void loadMoreMessages(MHISession session, IWxCallback callback) {
        YWConversation conversation = getConversationForSession(session);
        // When no conversation is found, the method returns and callback is never called.
        if (conversation == null) return;

        conversation.getMessageLoader().loadMoreMessage(callback);
    }

    static void reset() {
    }

    /**
     * Mutable holder passed between the fetch steps. password holds the stored form until
     * prepareAccountInfo overwrites it with the decrypted text.
     */
    private static class AccountInfo {
        String userId;
        String password;
    }
}
