// Replacement for the JS bridge library (cn.github.lzyzsd.jsbridge), which no registry serves:
// a small working bridge on the WebView, with only the members the app calls.
package cn.github.lzyzsd.jsbridge;

/**
 * Answers the page's calls that name no registered handler, with an empty answer.
 */
public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            // The library's DefaultHandler answers "DefaultHandler response data"; this one
            // answers with an empty string.
            function.onCallBack("");
        }
    }
}
