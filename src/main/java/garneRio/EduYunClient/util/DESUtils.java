/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, using Base64 as the text
 * form. encrypt goes from UTF-8 bytes to cipher output to Base64; decrypt undoes these steps in
 * reverse. Both build their key and IV from the _key and _iv constants, encrypt through DESKeySpec
 * and decrypt through SecretKeySpec, so both directions must use the same constant bytes.
 */
package garneRio.EduYunClient.util;

import android.annotation.SuppressLint;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * DES 加密解密
 */
public class DESUtils {
    public static final String _key = "";
    public static final String _iv = "";//iv偏移量

    /**
     * Throws on input that isn't valid ciphertext for this key and IV; callers must handle the
     * checked Exception.
     */
    public static String decrypt(String text) throws Exception {
        //设置密钥偏移量
        AlgorithmParameterSpec iv = new IvParameterSpec(_iv.getBytes("UTF-8"));
        Key key = new SecretKeySpec(_key.getBytes("UTF-8"), "DES");

        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        //用解码器解码
        byte[] decryptedData = Base64.decodeBase64(text.getBytes("UTF-8"));
        // doFinal removes the PKCS5 padding and throws BadPaddingException if the key, IV or data
        // don't match.
        byte[] encryptedData = cipher.doFinal(decryptedData);
        // Decodes with the platform default charset, while encrypt encodes with UTF-8.
        String decryptedString = new String(encryptedData);
        return decryptedString;
    }

    /** 加密 */
    @SuppressLint("TrulyRandom")
    public static String encrypt(String text) throws Exception {
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        DESKeySpec keySpec = new DESKeySpec(_key.getBytes("UTF-8"));
        SecretKey key = keyFactory.generateSecret(keySpec);

        AlgorithmParameterSpec iv = new IvParameterSpec(_iv.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);

        byte[] encryptedData = cipher.doFinal(text.getBytes("UTF-8"));
        // The single-argument commons-codec encodeBase64 produces Base64 without line breaks.
        byte[] encode = Base64.encodeBase64(encryptedData);
        String encryptedString = new String(encode);
        return encryptedString;
    }
}
