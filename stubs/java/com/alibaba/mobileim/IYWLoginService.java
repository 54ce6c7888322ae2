// Stand-in for the instant-messaging SDK com.alibaba.mobileim, which no registry serves: a small
// working replacement that carries text, image and audio messages between signed-in users through
// the server replacement (stubs/server, ImApi), reached at the app's own server hosts.
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;

/**
 * Sign-in of an IM core. login's onError codes: 2 when the server refuses the user id or password,
 * -1 when the server can't be reached.
 */
public interface IYWLoginService {
    void login(YWLoginParam param, IWxCallback callback);

    void logout(IWxCallback callback);
}
