/*
 * Holds fixed int codes, each a distinct value below 65536, so callers can match a returned code
 * by comparing it against these constants.
 */
package garneRio.EduYunClient.webView.util;

public class ActivityRequestCode {
    public static final int CONTACT_SCHOOL_FOR_RESULT = 65281;


    public static final int MALL_ACTIVITY_FOR_RESULT = 65286;//商城(生活圈)
    public static final int MALL_ACTIVITY_SELECT_CLASS = 65288;//商城关注班级

    public static final int REQUEST_CODE_TAKE_IMAGE = 65521;

    public static final int REQUEST_EDU_ADDRESS_EDIT = 65522;//address
}
