/*
 * Holds one reported terminal position with Baidu coordinates, address, battery, speed and stay
 * data, and turns these into display text. ParseJsonObj fills the fields from a server JSON object
 * and passes the time string through SetReportTime to get a yyyyMMddHHmmss long. TimeShow, GetTime
 * and GetDate later cut that long back apart by digit position. Coordinates start at a sentinel
 * that IsPosValidate rejects, so an unfilled or cleared position does not count as valid.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.beans;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PosInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Sentinel outside both the latitude and longitude ranges, so IsPosValidate returns false for
     * it.
     */
    public static double INVALID_GEO_VALUE = 1000.0;
    public PosInfo() {
        super();
        isStartOfDay = false; // 是否是记录中开始的第一个位置（客户端显示时使用）
        // clean resets every field except isStartOfDay, which is why the constructor sets that
        // flag itself.
        clean();
    }
    public String GetIMEI() {
        return IMEI != null ? IMEI : "";
    }
    void clean() {
        reportTime       = 0;
        baiduLat         = INVALID_GEO_VALUE;
        baiduLon         = INVALID_GEO_VALUE;
        IMEIName         = "";                // 终端名称
        address          = "";                // 位置标识
        locationType     = "";
        IMEI             = "";
        powerOfBattery   = 0;
        distanceToSchool = 0.0;
        speed            = 0.0;
        stayTime         = ""; // 停留时间
        bInOrOut = false; // 出入校/区标识
        isGPS = 0;
        iState = 0;
    }
    /**
     * Resets only the coordinates and location type. Time, address, battery and the other fields
     * keep their values, so IsPosValidate fails while the text fields remain.
     */
    public void ClearGeoData() {
        baiduLat     = INVALID_GEO_VALUE;
        baiduLon     = INVALID_GEO_VALUE;
        locationType = "";
    }

    String IMEIName() {
        return IMEIName;
    }
    public String LocationType() {
        return locationType;
    }
    /**
     * Reads reportTime as a 14-digit yyyyMMddHHmmss number and splits it by digit position. Fewer
     * digits, for example 0 after a failed parse, give the all-zero placeholder instead.
     */
    String TimeShow() {
        String time = new String();
        String digits = Long.toString(reportTime);
        if(digits.length()<14)
        {
            time = "0000-00-00 00:00:00";
            return time;
        }
        String formatted = digits.substring(0, 4);
        formatted += "-";
        formatted += digits.substring(4, 6);
        formatted += "-";
        formatted += digits.substring(6, 8);
        formatted += " ";
        formatted += digits.substring(8, 10);
        formatted += ":";
        formatted += digits.substring(10, 12);
        formatted += ":";
        formatted += digits.substring(12, 14);
        return formatted;
    }

    /**
     * Turns digits 8 to 13 into HH:mm:ss, or returns an empty string when there are fewer than 14
     * digits.
     */
    public String GetTime() {
        String time = new String();
        String digits = Long.toString(reportTime);
        if(digits.length()<14)
        {
            return time;
        }
        String formatted = digits.substring(8, 10);
        formatted += ":";
        formatted += digits.substring(10, 12);
        formatted += ":";
        formatted += digits.substring(12, 14);
        return formatted;
    }

    /**
     * Returns only the month and day (digits 4 to 7) as MM-dd, without the year; a short
     * reportTime gives an empty string.
     */
    public String GetDate() {
        String time = new String();
        String digits = Long.toString(reportTime);
        if(digits.length()<14)
        {
            return time;
        }
        String formatted = digits.substring(4, 6);
        formatted += "-";
        formatted += digits.substring(6, 8);
        return formatted;
    }



    String Power() {
        return Integer.toString(powerOfBattery) + "%";
    }

    String StayTime() {
        return stayTime + "\u6fde\u5c78\u525d\u5a40\u4f7a\u7c94\u7487\u63d2\u0417";
    }

    /**
     * A null locationType gives the dotted placeholder; an empty one, as after clean, still yields
     * the address followed by empty parentheses.
     */
    public String Address() {
        if(locationType == null) {
            return "......";
        }else {
            return address + "(" + locationType + ")";
        }
    }
    /**
     * Truncates rather than rounds: first to two decimals in metres, then to two decimals in
     * kilometres once the value reaches 1000. For 1234.567, 123456 becomes 1234.56, which is not
     * below 1000, so 1234.56 / 1000 * 100 = 123.456 is cut to 123, giving 1.23公里; 56.789 gives
     * 56.78米.
     */
    String MakeDistance() {
        double dist = (int) (distanceToSchool * 100);
        dist = dist * 1.00 / 100;
        String str;
        if (dist < 1000f) {
            str = Double.toString(dist);
            str = str + "米";
        } else {
            dist = (int) (dist / 1000 * 100);
            dist = dist * 1.00 / 100;
            str = Double.toString(dist);
            str = str + "公里";
        }
        return str;
    }

    String Unit() {
        String str;
        if (distanceToSchool < 1000.0f) {
            str = "米";
        } else {
            str = "公里";
        }
        return str;
    }


    public LatLng GetGeoPoint() {
        return new LatLng(baiduLat, baiduLon);
    }

    /**
     * The bounds are inclusive, so exactly ±90 and ±180 pass, while the 1000.0 sentinel fails.
     */
    public boolean IsPosValidate() {
        return !((baiduLat < -90.0) || (baiduLat > 90.0) || (baiduLon < -180.0) || (baiduLon > 180.0));

    }




    /**
     * Returns the value without assigning reportTime. Replacing 'T' with a space lets ISO-style
     * strings match the pattern, and parse(String) stops after the seconds, so trailing text is
     * ignored. A parse failure returns 0.
     */
    public long SetReportTime(String sTime) {
        long t;
        String sReportTime = sTime.replace('T', ' ');
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        try {
            Date date = formatter.parse(sReportTime);
            t = Long.parseLong(formatter2.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
            t = 0;
        }
        return t;
    }
    /**
     * Treats imei, lng_baidu, lat_baidu, addr, position_type and bat as required: a missing one
     * throws a JSONException that is caught here, so fields already assigned stay updated and the
     * rest stay unchanged. report_time_str takes priority over report_time. The result is false in
     * every case.
     */
    public boolean ParseJsonObj(JSONObject obj) {
        try {
            IMEI = (String) obj.get("imei");
            if (obj.has("report_time_str")) {
                reportTime = SetReportTime(obj.getString("report_time_str"));
            } else if (obj.has("report_time")) {
                reportTime = SetReportTime(obj.getString("report_time"));
            }
            baiduLon = obj.getDouble("lng_baidu");
            baiduLat = obj.getDouble("lat_baidu");
            if (obj.has("StayTime")) {
                stayTime = obj.getString("StayTime");
            }
            address = obj.getString("addr");
            locationType = obj.getString("position_type"); // 定位类型，定位方式

            // Speed is reset before the optional key is checked, so an object reused for parsing
            // does not keep an older reading.
            speed = 0.00;
            if (obj.has("spd")) {
                if (obj.isNull("spd")) {
                    speed = 0.00;
                } else {
                    speed = obj.getDouble("spd");
                }
            }

            powerOfBattery = obj.getInt("bat");

            if (obj.has("RealName")) {
                if (obj.isNull("RealName")) {
                    IMEIName = "";
                } else {
                    IMEIName = obj.getString("RealName");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies every field except isStartOfDay, which keeps the target's own value; string fields
     * point to the same objects as in the source.
     */
    public void DoCopy(PosInfo src)
    {
        reportTime = src.reportTime;
        baiduLat = src.baiduLat;
        baiduLon = src.baiduLon;
        IMEIName = src.IMEIName;
        address = src.address;
        locationType = src.locationType;
        IMEI = src.IMEI;
        powerOfBattery = src.powerOfBattery;
        distanceToSchool = src.distanceToSchool;
        speed = src.speed;
        stayTime = src.stayTime;
        bInOrOut = src.bInOrOut;
        isGPS = src.isGPS;
        iState = src.iState;
    }
    public double baiduLat; // 百度纬度
    public double baiduLon; // 百度经度
    public long reportTime; // 上报时间
    public String IMEIName; // 学生名称
    public String address; // 地址
    public String locationType; // 定位类型，定位方式
    public String IMEI; // 手机串号
    public int powerOfBattery = 0; // 电池电量
    public double distanceToSchool = 0.00; // 距离学校
    public double speed = 0.00; // 速度
    public String stayTime; // 停留时间
    public boolean  bInOrOut; // 出入校/区标识
    public int isGPS; // 定位标识
    public int iState; // 状态标识
    public boolean isStartOfDay; // 是否是记录中开始的第一个位置（客户端显示时使用）
    public boolean GetInOrOut()
    {
        return bInOrOut;
    }
}
