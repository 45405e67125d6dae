/*
 * Converts strings to gzip bytes and back, using UTF-8 both ways.
 */
package garneRio.EduYunClient.net.helper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip 压缩/解压，TcpClient 的包体先压缩再用 AESHelper 加密
 */
public class ZipHelper {

    /**
     * 把字符串（UTF-8）压缩为 gzip 数据
     */
    public static byte[] compressForGzip(String data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        gzip.write(data.getBytes("UTF-8"));
        // close finishes the gzip stream and writes its trailer; reading bos before this would
        // return incomplete data.
        gzip.close();
        return bos.toByteArray();
    }

    /**
     * 解压 gzip 数据，返回 UTF-8 字符串
     */
    public static String decompressForGzip(byte[] data) throws IOException {
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        // Reads in 8 KB chunks until read returns -1 at the end of the stream; input that is not
        // valid gzip throws IOException.
        while ((len = gzip.read(buf)) > 0) {
            bos.write(buf, 0, len);
        }
        gzip.close();
        // Decodes only after every byte is gathered, so multi-byte characters split across chunks
        // stay intact.
        return bos.toString("UTF-8");
    }
}
