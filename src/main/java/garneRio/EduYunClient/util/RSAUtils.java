/*
 * Encrypts bytes with an RSA public key under PKCS#1 v1.5 padding, cutting input into block-sized
 * chunks and concatenating the encrypted blocks.
 */
package garneRio.EduYunClient.util;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * 用 X.509 编码的 RSA 公钥分段加密：每段最多 密钥字节数 - 11 字节，各段密文依次拼接
     */
    public static byte[] encryptByPublicKeyForSpilt(byte[] data, byte[] publicKey) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPublicKey key = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(publicKey));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // Modulus length in bytes minus the 11-byte padding overhead: a 2048-bit key gives 256 -
        // 11 = 245, so 500 input bytes become chunks of 245, 245 and 10, and three 256-byte
        // blocks, 768 bytes in all.
        int blockSize = (key.getModulus().bitLength() + 7) / 8 - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Empty data skips the loop and returns an empty array; each doFinal resets the cipher, so
        // it can be reused for the next chunk.
        for (int offset = 0; offset < data.length; offset += blockSize) {
            int len = Math.min(blockSize, data.length - offset);
            out.write(cipher.doFinal(data, offset, len));
        }
        return out.toByteArray();
    }
}
