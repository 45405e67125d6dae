/*
 * Static helpers that validate phone numbers and simple passwords, convert between dates and
 * fixed-pattern strings, and format second counts and gender codes for display. Date work goes
 * through shared SimpleDateFormat fields, most built with the default locale. Parsing helpers
 * return null or 0 instead of throwing when a string does not fit. getDate is the common path for
 * server timestamps containing 'T', and both getDateTime variants defer to it for those strings.
 */
package garneRio.EduYunClient.support.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringFormatUtil {

    /**
     * Accepts an optional '+' and digits as a prefix, then '1', a digit from 3 to 9 and nine more
     * digits, so the last 11 characters always form the local number.
     */
    public static final String PHONE_PATTERN = "^(\\+?\\d+)?1[3456789]\\d{9}$";

    //是否是手机号码,最前面为+的可视为合法
    public static boolean isMobileNumber(String str){
        if(TextUtils.isEmpty(str))return false;
        return Pattern.compile(PHONE_PATTERN).matcher(str).matches();
    }

    //隐藏手机号码
    public static String getHideMobileNumber(String str){
        if(isMobileNumber(str)){
            // Indexes count from the last 11 digits, so a "+86" prefix is kept as is;
            // "13812345678" gives "138****5678".
            int start = str.length()-11;
            return str.substring(0,start+3)+"****"+str.substring(start+7);
        }else{
            return null;
        }
    }

    public static String getSeparateMobileNumber(String str){
        if(isMobileNumber(str)){
            // Splits at fixed positions 3 and 7 from the start, e.g. 13812345678 becomes
            // 138-1234-5678.
            return str.substring(0,3)+"-"+str.substring(3,7)+"-"+str.substring(7);
        }else{
            return null;
        }
    }

    public static boolean isValidNumber(String str){
        // Only the length is checked: 3 to 12 characters, with no test of the characters
        // themselves.
        return !TextUtils.isEmpty(str)&&str.length()<=12&&str.length()>=3;
    }

    //是否全是下划线
    public static boolean isPasswordAllUnderlined(String str){
        if(TextUtils.isEmpty(str))return false;
        return Pattern.compile("[_]+").matcher(str).matches();
    }

    //是否是同一组数字，或者是123456
    public static boolean isEasyPwd(String str){
        // Empty input counts as easy, so callers that reject easy passwords also reject blank
        // ones.
        if(TextUtils.isEmpty(str))return true;
        if(str.equals("123456"))return true;
        String word = str.substring(0,1);
        // Repeats the first character as a quantifier, e.g. 666666 gives 6{6}, which matches only
        // a string of six 6s; a non-digit first character always yields false.
        String pat = word+"{"+str.length()+"}";//生成的正则类似于 6{6}
        return word.charAt(0)>='0'&&word.charAt(0)<='9'&&str.matches(pat);
    }

    public static final SimpleDateFormat MM__dd = new SimpleDateFormat("MM.dd",Locale.getDefault());
    public static String getMM__dd(Date dt){
        if(dt==null)
            return null;
        else
            return MM__dd.format(dt);
    }

    public static String getyyyy_mmString(Date dt){
        // Formats with yyyy_MM_dd_HH_mm, the year, month, day, hour and minute pattern with
        // Chinese unit characters.
        if(dt==null)
            return null;
        else
            return yyyy_MM_dd_HH_mm.format(dt);
    }

    final static SimpleDateFormat yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
    public static final SimpleDateFormat MM_dd = new SimpleDateFormat("MM月dd日");
    public static final SimpleDateFormat yyyy = new SimpleDateFormat("yyyy年",Locale.getDefault());
    public static final SimpleDateFormat yyyyMM = new SimpleDateFormat("yyyy年MM月",Locale.getDefault());
    public static String getDateMMddString(Date dt){
        if(dt==null)
            return null;
        else
            return MM_dd.format(dt);
    }

    public static String getDateyyyyMMString(Date dt){
        if(dt==null)
            return null;
        else
            return yyyyMM.format(dt);
    }

    public static final SimpleDateFormat yyyy_MM_dd_HH_mm_ss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
    public static final SimpleDateFormat yyyy_MM_dd_HH_mm = new SimpleDateFormat("yyyy年MM月dd日 HH:mm",Locale.getDefault());
    public static final SimpleDateFormat HH_mm = new SimpleDateFormat("HH:mm",Locale.getDefault());
    public static final SimpleDateFormat MM_dd_HH_mm = new SimpleDateFormat("MM-dd HH:mm",Locale.getDefault());
    public static String getDateHHMMString(Date dt){
        if(dt==null)
            return null;
        else
            return HH_mm.format(dt);
    }

    public static Date getDate(String dateString){
        if(TextUtils.isEmpty(dateString)) return null;
        try {
            // Drops everything from the first '.' and turns 'T' into a space, so a
            // yyyy-MM-ddTHH:mm:ss.SSSZ string becomes yyyy-MM-dd HH:mm:ss before parsing; any
            // exception gives null.
            int keyAt = dateString.indexOf('.');
            if(keyAt>=0){
                dateString = dateString.substring(0, keyAt);
            }
            dateString = dateString.replace('T',' ');
            return yyyy_MM_dd_HH_mm_ss.parse(dateString);
        }catch(Exception e){
            return null;
        }
    }

    //得到以yyyy-MM-dd HH:mm:ss此格式化的时间字符串
    public static String getDateTimeString(Date dt){
        if(dt==null)
            return null;
        else
            return yyyy_MM_dd_HH_mm_ss.format(dt);
    }

    //得到以yyyy-MM-dd HH:mm:ss此格式化的时间字符串
    public static String getDateTimeString(long date){
        // Zero and negative epoch milliseconds are treated as unset and give null.
        if(date<=0)
            return null;
        else
            return yyyy_MM_dd_HH_mm_ss.format(new Date(date));
    }

    public static String getDateString(Date dt){
        if(dt==null)
            return null;
        else
            return yyyy_MM_dd.format(dt);
    }

    public static final SimpleDateFormat HH_mm_ss = new SimpleDateFormat("HH:mm:ss",Locale.getDefault());

    public static Date parseTimeString(String dateString){
        if(TextUtils.isEmpty(dateString)) return null;
        try {
            return HH_mm_ss.parse(dateString);
        }catch(Exception e){
            return null;
        }
    }

    public static String getTimeString(Date date){
        if(date==null)
            return null;
        else
            return HH_mm_ss.format(date);
    }

    public static boolean isStringEmpty(String str){
        // The literal text "null" also counts as empty, so a value stringified from null is
        // treated as missing.
        return str==null?true:(str.equals("")||str.equals("null"));
    }

    public static SimpleDateFormat yyyy_mm = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
    public static String getDateyyyy_MMString(Date dt){
        if(dt==null)
            return null;
        else
            return yyyy_mm.format(dt);
    }

    public static long getDateTime(String time){
        try {
            Date date;
            // Any string containing 'T' goes through getDate, which can return null; that case
            // gives 0 like a parse failure.
            if(time.contains("T")){
                date = getDate(time);//2017-08-04T09:35:35.000Z
            }else {
                // Strings without 'T' are parsed with the yyyy-MM pattern; a ParseException is
                // printed and 0 is returned.
                date = yyyy_mm.parse(time);
            }
            return date==null?0:date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    //yyyy_MM_dd_HH_mm yyyy年MM月dd日 HH:mm
    public static long getyyyyMMddHHmmDateTime(String time){
        try {
            Date date;
            if(time.contains("T")){
                date = getDate(time);//2017-08-04T09:35:35.000Z
            }else {
                // Strings without 'T' must match the year-month-day hour:minute pattern with
                // Chinese unit characters.
                date = yyyy_MM_dd_HH_mm.parse(time);
            }
            return date==null?0:date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getHour(long seconds) {
        // Whole hours with no cap, e.g. 3725 seconds gives 1; getMinuteNoHour gives 2 and
        // getSecond gives 5.
        return (int)(seconds/3600);
    }

    public static int getMinuteNoHour(long seconds) {
        return (int)((seconds/60)%60);
    }

    public static int getSecond(long seconds) {
        return (int)(seconds%60);
    }

    /**
     * Zero-pads each part below 10 to two digits, so (1, 2, 5) gives 01:02:05; values of 100 or
     * more keep all their digits.
     */
    public static String getLiveTime(int hour,int min,int second){
        String hourText,minText,secondText;
        if(hour < 10){
            hourText="0"+hour;
        }else{
            hourText=""+hour;
        }
        if(min < 10){
            minText="0"+min;
        }else minText=""+min;

        if(second < 10){
            secondText="0"+second;
        }
        else secondText=""+second;
        return hourText + ":" + minText + ":" + secondText;
    }

    public static String getGenderString(int gender){
        // 0 maps to the female character, 1 to the male one, and any other code to the not-set
        // text.
        switch (gender){
            case 0:
                return "女";
            case 1:
                return "男";
            default:
                return "未设置";
        }
    }
}
