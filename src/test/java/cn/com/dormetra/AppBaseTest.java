package cn.com.dormetra;

import android.app.Application;
import android.os.Looper;

import cn.com.dormetra.entity.UpdateInfoFromServer;
import cn.com.dormetra.util.ServerAdapter;
import cn.github.lzyzsd.jsbridge.BridgeHandler;
import cn.github.lzyzsd.jsbridge.BridgeWebView;
import cn.github.lzyzsd.jsbridge.CallBackFunction;

import com.telvilix.mhsdk.util.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;


import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app base: the JS bridge the web tabs talk through, the upgrade answer. */
@RunWith(RobolectricTestRunner.class)
public class AppBaseTest {

    @Test
    public void pageCallToARegisteredHandlerGetsItsAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BridgeWebView webView = new BridgeWebView(app);
        final String[] received = new String[1];
        webView.registerHandler("getAppData", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                received[0] = data;
                function.onCallBack("{\"uid\":\"42\"}");
            }
        });
        // This plays the page's part: it calls send on the object registered as "AppJsBridge",
        // with the handler name, the data and a callback id.
        android.webkit.WebView inner = (android.webkit.WebView) webView.getView();
        Object javaSide = shadowOf(inner).getJavascriptInterface("AppJsBridge");
        Method send = javaSide.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(javaSide, "getAppData", "{}", "cb_1");
        // Runs what the bridge posted to the main looper, so the handler and its answer have
        // happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{}", received[0]);
        String last = shadowOf(inner).getLastLoadedUrl();
        // The answer goes back as loaded script that calls _handleResponse with the callback id
        // and the answer as an escaped JSON string.
        assertTrue(last, last.contains("_handleResponse(\"cb_1\",\"{\\\"uid\\\":\\\"42\\\"}\")"));
    }

    @Test
    public void upgradeAnswerReadsIntoUpdateInfo() throws Exception {
        StubServer server = new StubServer();
        // Port 0 lets the system pick a free port, which getHttpPort() reads back.
        server.start(0, -1);
        try {
            // A forced 3.2.0 release for PhoneCall: asking from 3.1.0 gets it, while another apk
            // name gets ret 1.
            server.upgrade().release("PhoneCall", "3.2.0", "http://127.0.0.1/phonecall.apk", "fixes", true);
            String base = "http://127.0.0.1:" + server.getHttpPort() + "/upgrade/cu/update?from=mobile&customer=mx&other=test&apkName=";
            UpdateInfoFromServer info = GsonUtil.fromJson3(ServerAdapter.httpGet(base + "PhoneCall&version=3.1.0&osVersion=35"),
                    UpdateInfoFromServer.class);
            assertEquals(0, info.ret);
            assertEquals("3.2.0", info.version);
            assertEquals("http://127.0.0.1/phonecall.apk", info.url);
            assertTrue(info.force);
            UpdateInfoFromServer none = GsonUtil.fromJson3(ServerAdapter.httpGet(base + "Other&version=1.0&osVersion=35"),
                    UpdateInfoFromServer.class);
            assertEquals(1, none.ret);
        } finally {
            // Shut down even when an assert fails, so the port does not outlive the test.
            server.shutdown();
        }
    }
}
