package cn.com.dormetra.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a 128-bit key made from the key string's UTF-8 bytes (cut to 16 bytes, or
 * padded with zeros to 16) and the IV taken as the UTF-8 bytes of its string. Cipher text travels
 * as Base64.
 */
public class AESUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    public AESUtil(String key, String iv) {
        // A 20-byte key keeps its first 16 bytes; a 10-byte key gets six zero bytes appended.
        this.key = new SecretKeySpec(Arrays.copyOf(key.getBytes(UTF8), 16), "AES");
        // CBC needs an IV of exactly 16 bytes; init throws for any other length.
        this.iv = new IvParameterSpec(iv.getBytes(UTF8));
    }

    /**
     * @throws Exception when the text is not Base64 or was not encrypted with this key and IV
     */
    public String decrypt(String base64) throws Exception {
        // A new Cipher on each call, since a Cipher object must not be shared between threads.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        return new String(cipher.doFinal(Base64.decode(base64, Base64.DEFAULT)), UTF8);
    }
}
