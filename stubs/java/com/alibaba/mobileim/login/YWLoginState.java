// Stand-in for the instant-messaging SDK com.alibaba.mobileim, which no registry serves: a small
// working replacement that carries text, image and audio messages between signed-in users through
// the server replacement (stubs/server, ImApi), reached at the app's own server hosts.
package com.alibaba.mobileim.login;

/** Sign-in state of an IM core; YWIMCore.getLoginState() is null while not signed in. */
public enum YWLoginState {
    success
}
