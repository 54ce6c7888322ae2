package cn.com.dormetra;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import cn.com.dormetra.util.AESUtil;
import cn.github.lzyzsd.jsbridge.BridgeHandler;
import cn.github.lzyzsd.jsbridge.BridgeWebView;
import cn.github.lzyzsd.jsbridge.CallBackFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The app base: the JS bridge the web tabs talk through, the IM password decrypt. */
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
        android.webkit.WebView inner = (android.webkit.WebView) webView.getView();
        Object javaSide = shadowOf(inner).getJavascriptInterface("AppJsBridge");
        Method send = javaSide.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(javaSide, "getAppData", "{}", "cb_1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{}", received[0]);
        String last = shadowOf(inner).getLastLoadedUrl();
        assertTrue(last, last.contains("_handleResponse(\"cb_1\",\"{\\\"uid\\\":\\\"42\\\"}\")"));
    }

    /** OpenIMAdapter decrypts the IM password with the user id + suffix key; another id's key fails. */
    @Test
    public void imPasswordDecryptsOnlyWithItsUsersKey() throws Exception {
        Charset utf8 = Charset.forName("UTF-8");
        String iv = "1100000000000011";
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(("mx12345678" + "KEY_SUFFIX_PLACEHOLDER").getBytes(utf8), "AES"),
                new IvParameterSpec(iv.getBytes(utf8)));
        String sealed = Base64.encodeToString(cipher.doFinal("im-pass".getBytes(utf8)), Base64.NO_WRAP);

        assertEquals("im-pass", new AESUtil("mx12345678" + "KEY_SUFFIX_PLACEHOLDER", iv).decrypt(sealed));
        try {
            new AESUtil("mx87654321" + "KEY_SUFFIX_PLACEHOLDER", iv).decrypt(sealed);
            fail("decrypted with another user's key");
        } catch (Exception expected) {
            // OpenIMAdapter reports -3
        }
    }
}
