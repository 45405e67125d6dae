/*
 * Login request fields: account, password, school id, app version and an os code.
 */
package garneRio.EduYunClient.plugin.plugin_mark.data;

public class LoginRequest {
    public String user_account;
    public String pwd;
    public String school_id;
    public int app_version;
    public int os;
}
