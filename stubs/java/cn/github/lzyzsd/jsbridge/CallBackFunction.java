// Replacement for the JS bridge library (cn.github.lzyzsd.jsbridge), which no registry serves:
// a small working bridge on the WebView, with only the members the app calls.
package cn.github.lzyzsd.jsbridge;

/**
 * Sends an answer back to the page's callback.
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
