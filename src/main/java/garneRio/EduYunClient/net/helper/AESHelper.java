/*
 * AES in CBC mode with PKCS5 padding, with both methods using the same fixed key and IV. decrypt
 * takes raw ciphertext bytes, while encrypt returns Base64 text, so callers must Base64-decode
 * that text before passing it back.
 */
package garneRio.EduYunClient.net.helper;

import android.annotation.SuppressLint;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESHelper {
    /**
     * Both strings encode to 16 bytes, which selects AES-128 and matches CBC's one-block IV size.
     */
    public  static final String _key = "YOUR_AES_KEY_16B";
    public  static final String _iv = "YOUR_AES_IV_16BY";

    public static byte[] decrypt(byte[] source) throws Exception {
        byte[] raw = _key.getBytes("UTF-8");
        IvParameterSpec iv = new IvParameterSpec(_iv.getBytes("UTF-8"));
        javax.crypto.spec.SecretKeySpec skeySpec = new javax.crypto.spec.SecretKeySpec(raw, "AES");
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, skeySpec, iv);
        byte[] encrypted = source;
        // doFinal throws if the input length isn't a multiple of 16 or the padding check fails.
        byte[] original = cipher.doFinal(encrypted);
        return original;
    }

    @SuppressLint("TrulyRandom")
    public static String encrypt(byte[] source) throws Exception
    {
        SecretKeySpec skeySpec = new SecretKeySpec(
                _key.getBytes(), "AES");
        IvParameterSpec iv = new IvParameterSpec(_iv.getBytes());// 使用CBC模式，需要一个向量iv，可增加加密算法的强度
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, skeySpec, iv);
        // Padding always adds 1–16 bytes, so a 16-byte source becomes 32 ciphertext bytes.
        // Base64.DEFAULT also inserts line breaks.
        return new String(Base64.encode(cipher.doFinal(source), Base64.DEFAULT));
    }
}
