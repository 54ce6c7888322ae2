// Stand-in for the instant-messaging SDK com.alibaba.mobileim, which no registry serves: a small
// working replacement that carries text, image and audio messages between signed-in users through
// the server replacement (stubs/server, ImApi), reached at the app's own server hosts.
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWConversationService;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;

/**
 * One user's IM: sign-in, the link's state, conversations. While signed in it asks the server
 * every second for the messages sent to the user (POST /im/poll) and hands them to the
 * conversation service, which passes them to the push listeners.
 */
public class YWIMCore {
    private static final long POLL_MILLIS = 1000;
    private static final long TIMEOUT_SECONDS = 30;

    private final String appKey;
    private final YWServerLink link;
    private final YWConversationService conversationService;
    private final List<IYWConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private volatile YWLoginState loginState;
    private ScheduledFuture<?> poller;
    /** worker thread only */
    private boolean connected;
    private boolean reconnecting;

    YWIMCore(String userId, String appKey) {
        this.appKey = appKey;
        this.link = new YWServerLink(userId);
        this.conversationService = new YWConversationService(link);
    }

    private final IYWLoginService loginService = new IYWLoginService() {
        @Override
        public void login(final YWLoginParam param, final IWxCallback callback) {
            link.background(() -> {
                JsonObject body = new JsonObject();
                body.addProperty("appKey", appKey);
                body.addProperty("userId", param.userId);
                body.addProperty("password", param.password);
                try {
                    JsonObject data = link.post("/im/login", body, TIMEOUT_SECONDS);
                    link.token = data.get("token").getAsString();
                    loginState = YWLoginState.success;
                    connected = true;
                    if (poller == null) {
                        poller = link.repeat(YWIMCore.this::poll, POLL_MILLIS);
                    }
                    link.onMain(() -> callback.onSuccess());
                } catch (YWServerLink.RefusedException e) {
                    link.onMain(() -> callback.onError(2, e.getMessage()));
                } catch (IOException e) {
                    link.onMain(() -> callback.onError(-1, String.valueOf(e)));
                }
            });
        }

        @Override
        public void logout(final IWxCallback callback) {
            link.background(() -> {
                String failure = null;
                try {
                    link.post("/im/logout", new JsonObject(), TIMEOUT_SECONDS);
                } catch (YWServerLink.RefusedException | IOException e) {
                    failure = String.valueOf(e);
                }
                signedOut();
                final String error = failure;
                link.onMain(() -> {
                    if (error == null) callback.onSuccess();
                    else callback.onError(-1, error);
                });
            });
        }
    };

    /** worker thread */
    private void signedOut() {
        if (poller != null) {
            poller.cancel(false);
            poller = null;
        }
        link.token = null;
        loginState = null;
    }

    /** worker thread: fetches the messages not yet delivered; tracks the link's state. */
    private void poll() {
        try {
            final JsonObject data = link.post("/im/poll", new JsonObject(), TIMEOUT_SECONDS);
            if (!connected) {
                connected = true;
                reconnecting = false;
                link.onMain(() -> {
                    for (IYWConnectionListener l : connectionListeners) l.onReConnected();
                });
            }
            final JsonArray messages = data.getAsJsonArray("messages");
            if (messages != null && messages.size() > 0) {
                link.onMain(() -> conversationService.receive(messages));
            }
        } catch (IOException e) {
            if (connected) {
                connected = false;
                final String info = String.valueOf(e);
                link.onMain(() -> {
                    for (IYWConnectionListener l : connectionListeners) l.onDisconnect(-1, info);
                });
            } else if (!reconnecting) {
                reconnecting = true;
                link.onMain(() -> {
                    for (IYWConnectionListener l : connectionListeners) l.onReConnecting();
                });
            }
        } catch (final YWServerLink.RefusedException e) {
            // the server no longer knows the sign-in (e.g. it restarted): signed out
            signedOut();
            link.onMain(() -> {
                for (IYWConnectionListener l : connectionListeners) l.onDisconnect(e.code, e.getMessage());
            });
        }
    }

    public void addConnectionListener(IYWConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public YWConversationService getConversationService() {
        return conversationService;
    }

    public IYWLoginService getLoginService() {
        return loginService;
    }

    /** null while not signed in. */
    public YWLoginState getLoginState() {
        return loginState;
    }
}
