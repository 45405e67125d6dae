/*
 * Holds the single request code for fetching contacts, value 1.
 */
package garneRio.EduYunClient.support.util;

public class ContactsUtils {
    public static final int GET_CONTACT_REQUEST_CODE = 1; //获取通信录
}
