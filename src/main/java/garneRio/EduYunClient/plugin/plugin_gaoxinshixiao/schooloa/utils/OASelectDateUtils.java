/*
 * Holds the list of picked dates for a calendar control. It fills the list from a value string and
 * turns it back into text. parseParam replaces the list by splitting the string with
 * MyCollectionUtils and parsing each piece as yyyy-MM-dd. getShowStr renders the same list with
 * the long display pattern, joined by full-width commas. The static helpers do the parsing and
 * joining for any format and list.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils;

import android.support.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.util.MyCollectionUtils;

/**
 * 日历控件List<Date>选择工具类   类名无意义
 */
public class OASelectDateUtils {

    /**
     * Replaced as a whole by parseParam and read by getShowStr.
     */
    private final List<Date> selectDates = new ArrayList<>();

    private SimpleDateFormat valueFormat;
    private SimpleDateFormat showFormat;

    public OASelectDateUtils() {
        valueFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        showFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
    }

    /**
     * 解析字符串
     */
    public void parseParam(String valueParam) {
        selectDates.clear();
        List<Date> dates = parseDateStr(valueFormat, valueParam);
        if (dates.size() > 0) {
            this.selectDates.addAll(dates);
        }
    }

    @NonNull
    public static ArrayList<Date> parseDateStr(SimpleDateFormat format, String valueParam) {
        ArrayList<Date> dates = new ArrayList<>();
        List<String> timeStrs = MyCollectionUtils.parseParamToList(valueParam);
        // A piece that fails to parse is dropped without notice, so the result can be shorter than
        // the input list, or empty.
        for (String timeStr : timeStrs) {
            Date date = null;
            try {
                date = format.parse(timeStr);
            } catch (Exception e) {
            }
            if (date != null) dates.add(date);
        }
        return dates;
    }

    /**
     * 时间解析成字符串
     */
    public static String dateToStr(SimpleDateFormat format, List<Date> dates) {
        return dateToStr(format, dates, ',');
    }

    /**
     * Returns null, not an empty string, for a null or empty list. Each date is followed by the
     * separator, and the last separator is then removed, so two dates give "a,b" with no trailing
     * comma.
     */
    private static String dateToStr(SimpleDateFormat format, List<Date> selectDate, char c) {
        if (selectDate != null && selectDate.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (Date date : selectDate) {
                stringBuilder.append(format.format(date));
                stringBuilder.append(c);
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            return stringBuilder.toString();
        } else {
            return null;
        }
    }

    public String getShowStr() {
        return dateToStr(showFormat, selectDates, '，');
    }
}
