package garneRio.EduYunClient.support.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * File type helpers: the suffix written in a URL or path, the type read from a file's first bytes,
 * and opening a file in another app.
 */
public class FileTypeUtil {

    /** Leading bytes (hex) of the formats this app handles, and their usual suffix. */
    private static final String[][] FILE_HEADERS = {
            {"FFD8FF", "jpg"},
            {"89504E47", "png"},
            {"47494638", "gif"},
            {"424D", "bmp"},
            {"2321414D52", "amr"},
            {"25504446", "pdf"},
            {"504B0304", "zip"},
            {"D0CF11E0", "doc"},
            {"494433", "mp3"},
    };

    /**
     * @return the suffix with its dot, e.g. ".pdf" for "http://host/a/file.pdf?x=1"; "" when the
     * last path segment has no suffix
     */
    public static String getFileDotSuffix(String url) {
        // A null or empty url gives "" instead of throwing.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = url;
        // The query and fragment are cut off first, so a dot in "?v=1.2" is never taken as the
        // suffix. Whichever of '?' or '#' comes first ends the path.
        int cut = indexOfAny(path, '?', '#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        // Only the last segment counts, so "a.b/file" gives "" and not ".b/file".
        int slash = path.lastIndexOf('/');
        String name = slash >= 0 ? path.substring(slash + 1) : path;
        int dot = name.lastIndexOf('.');
        // A name without a dot, or ending in one like "file.", has no suffix.
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        String suffix = name.substring(dot + 1);
        // Only a short run of letters and digits counts as a suffix.
        if (suffix.length() > 8) {
            return "";
        }
        // Character.isLetterOrDigit also accepts non-Latin letters and digits, but "tar-gz" is
        // rejected because of the '-'.
        for (int i = 0; i < suffix.length(); i++) {
            if (!Character.isLetterOrDigit(suffix.charAt(i))) {
                return "";
            }
        }
        return "." + suffix;
    }

    /**
     * Reads the file's first bytes and names its type, e.g. "jpg", "png", "gif", "webp", "mp4".
     * @return null when the file cannot be read or the type is not known
     */
    public static String getFileType(String path) {
        // Sixteen bytes cover every check below. The furthest one reads bytes 8 to 11. A shorter
        // file is checked on whatever was read.
        byte[] head = readHead(path, 16);
        if (head == null) {
            return null;
        }
        // Two upper-case hex characters per byte, so a hex offset is twice the byte offset.
        // Prefixes in the table must be upper case.
        String hex = toHex(head);
        // The first matching prefix wins, so the table order matters if one prefix ever starts
        // another.
        for (String[] header : FILE_HEADERS) {
            if (hex.startsWith(header[0])) {
                return header[1];
            }
        }
        // RIFF....WEBP
        if (hex.startsWith("52494646") && hex.length() >= 24 && hex.startsWith("57454250", 16)) {
            return "webp";
        }
        // ....ftyp: MP4 family
        if (hex.length() >= 16 && hex.startsWith("66747970", 8)) {
            return "mp4";
        }
        return null;
    }

    public static boolean isGifFile(String path) {
        return "gif".equals(getFileType(path));
    }

    /**
     * Opens the file in an app that views its type (taken from the suffix; any type when the suffix is unknown).
     * @return false when no app takes it
     */
    public static boolean openFile(Context context, String path, String suffix) {
        // A missing file returns false before any Intent is built.
        if (context == null || TextUtils.isEmpty(path) || !new File(path).exists()) {
            return false;
        }
        String mimeType = null;
        if (!TextUtils.isEmpty(suffix)) {
            // Takes ".PDF" or "pdf". Locale.US keeps "I" from becoming a dotless i under a Turkish
            // locale, which would miss the lower-case MimeTypeMap key.
            String ext = suffix.startsWith(".") ? suffix.substring(1) : suffix;
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
        }
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // When no app matches, this returns false without relying on the exception.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                return false;
            }
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        } catch (RuntimeException e) {
            // e.g. a file:// Uri refused on API 24+ without a FileProvider
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns up to size bytes, fewer for a short file. Returns null for an empty path, a folder,
     * an empty file or a read error.
     */
    private static byte[] readHead(String path, int size) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[size];
            int read = 0;
            // read() may return fewer bytes than asked, so it loops until size bytes are read or
            // the file ends.
            while (read < size) {
                int n = in.read(buffer, read, size - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            if (read == 0) {
                return null;
            }
            // The zero tail of the buffer is cut off so it can never help match a prefix.
            byte[] head = new byte[read];
            System.arraycopy(buffer, 0, head, 0, read);
            return head;
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The & 0xff keeps a negative byte to two characters, e.g. -40 gives "D8" and not
            // "FFFFFFD8".
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Returns the earlier index of the two characters, or -1 when neither is present, e.g. "a#b?c"
     * gives 1.
     */
    private static int indexOfAny(String s, char a, char b) {
        int i = s.indexOf(a);
        int j = s.indexOf(b);
        if (i < 0) return j;
        if (j < 0) return i;
        return Math.min(i, j);
    }
}
