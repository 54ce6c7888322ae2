package com.telvilix.mhsdk.login;

/**
 * Posted when the digest step got its answer: a challenge (digest login allowed) or a redirect
 * (LoginDigestHandler.digestAllowed is false then).
 */
public class MessageDigsetRecieved {
}
