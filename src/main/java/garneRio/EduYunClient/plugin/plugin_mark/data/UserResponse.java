/*
 * Response carrying user records under result.data, each with an image, phone, real name, uid,
 * login key and did_change flag.
 */
package garneRio.EduYunClient.plugin.plugin_mark.data;

public class UserResponse extends BaseResponse {

    public UserData result;

    public class UserData {
        public UserInfo data[];

    }

    public class UserInfo {
        public String img;
        public String tel;
        public String real_name;
        public long uid;
        public String login_key;
        public int did_change;
    }

}
