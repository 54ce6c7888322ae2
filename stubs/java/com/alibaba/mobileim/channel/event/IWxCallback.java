// Stand-in for the instant-messaging SDK com.alibaba.mobileim, which no registry serves: a small
// working replacement that carries text, image and audio messages between signed-in users through
// the server replacement (stubs/server, ImApi), reached at the app's own server hosts.
package com.alibaba.mobileim.channel.event;

/**
 * The outcome of an asynchronous call (sign-in, sign-out, sending, loading). Called on the main
 * thread.
 */
public interface IWxCallback {
    void onSuccess(Object... result);

    void onProgress(int progress);

    void onError(int errCode, String description);
}
