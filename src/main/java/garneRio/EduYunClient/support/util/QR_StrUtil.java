/*
 * Builds and parses QR payloads for classes, groups and people. getQrStr appends a key such as
 * class_id= and the id to the download-page header from the network interface. The is* checks
 * accept only http(s) URLs whose query holds that key directly followed by digits, and the decode*
 * methods extract those digits with a regex. A missing or unparsable number comes back as 0.
 */
package garneRio.EduYunClient.support.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import garneRio.EduYunClient.support.impl.NetWorkUtilsImpl;

/**
 * 班级、群组、个人二维码的内容。
 * 二维码内容是客户端下载页的地址加一个参数，如 "下载页地址?class_id=123"，
 * 用其他工具扫码时打开下载页，用本应用扫码时从参数中取出 id。
 */
public class QR_StrUtil {

    private static final String CLASS_KEY = "class_id=";
    private static final String GROUP_KEY = "group_id=";
    private static final String PERSON_KEY = "person_id=";

    /**
     * Precompiled once for getNumber; the key-based patterns are built on each call because the
     * key varies.
     */
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    public static String getClassQrStr(Context context, int classId) {
        return getQrStr(context, CLASS_KEY, classId);
    }

    public static String getGroupQrStr(Context context, int groupId) {
        return getQrStr(context, GROUP_KEY, groupId);
    }

    public static String getPersionQrStr(Context context, long uid) {
        return getQrStr(context, PERSON_KEY, uid);
    }

    /**
     * 是否为本应用生成的班级二维码（网址，且带 class_id 参数）
     */
    public static boolean isClass(String str) {
        return isQrStr(str, CLASS_KEY);
    }

    public static boolean isGroup(String str) {
        return isQrStr(str, GROUP_KEY);
    }

    public static boolean isPersion(String str) {
        return isQrStr(str, PERSON_KEY);
    }

    public static int decodeClassQrStr(String str) {
        return (int) decodeQrStrNumber(str, CLASS_KEY);
    }

    public static int decodeGroupQrStr(String str) {
        return (int) decodeQrStrNumber(str, GROUP_KEY);
    }

    public static long decodePersionQrStr(String str) {
        return decodeQrStrNumber(str, PERSON_KEY);
    }

    /**
     * key（如 "school_id="）后面紧跟的数字；没有时为 0
     */
    public static long decodeQrStrNumber(String str, String key) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        // Pattern.quote makes the key literal, so a '?' or '.' in it is not read as regex syntax.
        // find takes the first occurrence, so "...?class_id=123&x=1" with key class_id= gives 123.
        Matcher m = Pattern.compile(Pattern.quote(key) + "(\\d+)").matcher(str);
        return m.find() ? parseLong(m.group(1)) : 0;
    }

    /**
     * 字符串中第一段数字；没有时为 0
     */
    public static long getNumber(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        Matcher m = NUMBER.matcher(str);
        // group() is the whole match, so "abc12de34" gives 12.
        return m.find() ? parseLong(m.group()) : 0;
    }

    /**
     * 是否含有 prefix 类型的 id，如 prefix 为 "school_" 时匹配 "school_id=12"
     */
    public static boolean isMatching(String str, String prefix) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // The prefix is quoted and "id=" plus digits is appended, so prefix "school_" matches
        // "school_id=12" but not "school_id=" with no number.
        return Pattern.compile(Pattern.quote(prefix) + "id=\\d+").matcher(str).find();
    }

    private static String getQrStr(Context context, String key, long id) {
        String header = NetWorkUtilsImpl.getNetWorkInterface(context).getWebDownloadHeader();
        return header + (header.indexOf('?') >= 0 ? "&" : "?") + key + id;
    }

    private static boolean isQrStr(String str, String key) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // The key must come right after '?' or '&' and be followed by digits, so a key in the path
        // or one without a number is rejected; '^' pins the scheme to the start of the string.
        return Pattern.compile("^https?://\\S+[?&]" + Pattern.quote(key) + "\\d+").matcher(str).find();
    }

    private static long parseLong(String digits) {
        try {
            // Digit runs too long for a long throw here and are read as 0.
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
