/*
 * Converts strings to and from uppercase hex ciphertext with the JCA "DES" cipher. encrypt(String)
 * encrypts the string's bytes under a key built from the key string's bytes and hex-encodes the
 * result, and decrypt(String) reverses this through hex2byte, then decodes the plain bytes as
 * UTF-8. A null source gives null, and crypto or parse failures surface as RuntimeException. Each
 * call builds its own key and Cipher, so no state is shared between calls.
 */
package garneRio.EduYunClient.ui.home;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class CryptUtils {

	// 定义加密算法
	private static final String Algorithm = "DES";

	/**
	 * Joins three fields with pipes and prints the hex ciphertext of the result.
	 */
	public static void main(String[] args) {
		String jgdm = "13800000000";
		String key = "23456";
		String channel = "1";
		String deskey = "YOUR_KEY";
		String p = jgdm + "|" + key + "|" + channel;
		String pkey = encrypt(p, deskey);
		System.out.println(pkey);
	}

	/**
	 * 解密函数
	 *
	 * @param src 十六进制形式的密文
	 * @param deskey 密钥
	 * @return 解密后的字符串，src为空时返回null
	 */
	public static final String decrypt(String src, String deskey) {
		// ==如果src不为空的话
		if (src != null) {
			try {
				// The hex text becomes raw bytes first; an odd character count makes hex2byte
				// throw, and that is rethrown wrapped.
				byte[] buf2 = decrypt(hex2byte(src.getBytes()), deskey.getBytes());
				return new String(buf2, "UTF-8");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} else {
			return null;
		}
	}

	/**
	 * 加密函数
	 *
	 * @param src
	 *            数据源
	 * @param deskey
	 *            密钥
	 * @return 返回加密后的十六进制数据，src为空时返回null
	 */
	public static final String encrypt(String src, String deskey) {
		if (src != null) {
			try {
				return byte2hex(encrypt(src.getBytes(), deskey.getBytes()));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} else {
			return null;
		}
	}

	/**
	 * 加密函数
	 *
	 * @param data
	 *            需要加密的数据
	 * @param key
	 *            密钥
	 * @return 返回数据的加密数据
	 * @throws RuntimeException
	 */
	public static byte[] encrypt(byte[] data, byte[] key) throws RuntimeException {
		// DESKeySpec uses the first 8 key bytes and throws if fewer are given, so a short key
		// string ends up as a RuntimeException.
		try {
			// ==java 随机生成的数的安全性
			SecureRandom sr = new SecureRandom();
			// 从原始密钥数据创建DESKeySpec对象 byte[] key
			DESKeySpec dks = new DESKeySpec(key);
			// 创建一个密钥工厂，然后用它把DESKeySpec转换成一个SecretKey对象 String algorithm
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(Algorithm);
			SecretKey secretKey = keyFactory.generateSecret(dks);
			// Cipher 对象实际完成加密操作 String transformation
			Cipher cipher = Cipher.getInstance(Algorithm);
			// 用密钥初始化Cipher对象 int opmode, Key key, SecureRandom random
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, sr);
			// ==正式执行加密操作 byte[] input
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 解密函数
	 *
	 * @param src
	 *            密文的字节数组
	 * @param key
	 *            密钥
	 * @return 解密后的字节数组
	 * @throws RuntimeException
	 */
	public static byte[] decrypt(byte[] src, byte[] key) throws RuntimeException {
		try {
				SecureRandom sr = new SecureRandom();
				DESKeySpec dks = new DESKeySpec(key);
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(Algorithm);
				SecretKey secretKey = keyFactory.generateSecret(dks);
				Cipher cipher = Cipher.getInstance(Algorithm);
				cipher.init(Cipher.DECRYPT_MODE, secretKey, sr);
				return cipher.doFinal(src);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	/**
	 * 字节数组转十六进制字符串
	 */
	private static String byte2hex(byte[] b) {
		String aaa = "";
		for (int i = 0; i < b.length; i++) {
			aaa = aaa + b[i] + ",";
		}
		StringBuilder sb = new StringBuilder();
		if (b != null) {
			for (int i = 0; i < b.length; i++) {
				// Masking with 0xFF turns a signed byte into 0..255, e.g. -1 becomes 255 and
				// prints as ff.
				String stmp = java.lang.Integer.toHexString(b[i] & 0XFF);
				// Single-digit values get a leading zero, e.g. 10 gives "a" then "0a", so each
				// byte is exactly two characters before upper-casing.
				sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
			}
		}

		return sb.toString().toUpperCase();
	}
	// 十六进制字符串转byte数组
	private static byte[] hex2byte(byte[] b) {
		if ((b.length % 2) != 0)
			throw new IllegalArgumentException();
		byte[] b2 = new byte[b.length / 2];
		for (int n = 0; n < b.length; n += 2) {
			String item = new String(b, n, 2);
			// Each two-character pair is parsed in base 16 and narrowed, e.g. "FF" gives 255,
			// which is stored as byte -1.
			b2[n / 2] = (byte) Integer.parseInt(item, 16);
		}
		return b2;
	}
}
