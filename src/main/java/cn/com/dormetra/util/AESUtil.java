package cn.com.dormetra.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the key and IV taken as the UTF-8 bytes of the given strings (so the
 * key string must be 16, 24 or 32 bytes long). Cipher text travels as Base64.
 */
public class AESUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    public AESUtil(String key, String iv) {
        this.key = new SecretKeySpec(key.getBytes(UTF8), "AES");
        this.iv = new IvParameterSpec(iv.getBytes(UTF8));
    }

    /**
     * @throws Exception when the text is not Base64, the key has a wrong length, or the text was
     *                   not encrypted with this key and IV
     */
    public String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        return new String(cipher.doFinal(Base64.decode(base64, Base64.DEFAULT)), UTF8);
    }
}
