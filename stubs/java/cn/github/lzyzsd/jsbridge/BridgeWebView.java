// Replacement for the JS bridge library (cn.github.lzyzsd.jsbridge), which no registry serves:
// a small working bridge on the WebView, with only the members the app calls.
package cn.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView whose pages call the app's handlers by name:
 * {@code window.WebViewJavascriptBridge.callHandler("getAppData", data, function(answer) {...})},
 * or {@code send(data, callback)} for the default handler. Once a page has loaded, the bridge
 * object is put into it and the document gets a "WebViewJavascriptBridgeReady" event. Handlers
 * run on the main thread; each answer goes back to the callback of its call.
 */
public class BridgeWebView extends WebView {
    /**
     * Name of the Java object the page's bridge script talks to.
     */
    static final String JAVA_OBJECT = "AppJsBridge";

    /**
     * Unlike the library, where the page's registerHandler keeps handlers that Java can call and
     * init sets the page's default handler, both do nothing in this script, and only the page can
     * start a call.
     */
    static final String BRIDGE_SCRIPT = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var callbacks={},seq=0;"
            + "function call(name,data,cb){var id='';if(typeof data==='function'){cb=data;data=null;}"
            + "if(cb){id='cb_'+(++seq)+'_'+Date.now();callbacks[id]=cb;}"
            + "window." + JAVA_OBJECT + ".send(name||'',data==null?'':(typeof data==='string'?data:JSON.stringify(data)),id);}"
            + "window.WebViewJavascriptBridge={"
            + "init:function(){},"
            + "registerHandler:function(){},"
            + "callHandler:function(name,data,cb){call(name,data,cb);},"
            + "send:function(data,cb){call('',data,cb);},"
            + "_handleResponse:function(id,data){var cb=callbacks[id];if(cb){delete callbacks[id];cb(data);}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JavaSide(), JAVA_OBJECT);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.loadUrl("javascript:" + BRIDGE_SCRIPT);
            }
        });
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /**
     * Answers the calls that name no registered handler.
     */
    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    /**
     * Runs the handler of one call from the page, on the main thread.
     */
    void dispatch(final String handlerName, final String data, final String callbackId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BridgeHandler handler = handlers.get(handlerName);
                if (handler == null) {
                    handler = defaultHandler;
                }
                if (handler == null) {
                    return;
                }
                handler.handler(data, new CallBackFunction() {
                    @Override
                    public void onCallBack(final String answer) {
                        respond(callbackId, answer);
                    }
                });
            }
        });
    }

    private void respond(final String callbackId, final String answer) {
        if (callbackId == null || callbackId.length() == 0) {
            return;
        }
        final String script = "javascript:window.WebViewJavascriptBridge._handleResponse("
                + JSONObject.quote(callbackId) + "," + JSONObject.quote(answer == null ? "" : answer) + ");";
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadUrl(script);
            }
        });
    }

    /**
     * The object the page's bridge script calls; it runs on the WebView's JavaScript thread.
     */
    class JavaSide {
        @JavascriptInterface
        public void send(String handlerName, String data, String callbackId) {
            dispatch(handlerName, data, callbackId);
        }
    }
}
