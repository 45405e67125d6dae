/*
 * Error code and reason fields shared by the response classes that extend it.
 */
package garneRio.EduYunClient.plugin.plugin_mark.data;

public class BaseResponse {
    public int error_code;
    public String reason;
}
