// Replacement for the JS bridge library (cn.github.lzyzsd.jsbridge), which no registry serves:
// a small working bridge on the WebView, with only the members the app calls.
package cn.github.lzyzsd.jsbridge;

/**
 * Answers one named call from the page; data is what the page sent, function carries the answer
 * back to the page's callback.
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
