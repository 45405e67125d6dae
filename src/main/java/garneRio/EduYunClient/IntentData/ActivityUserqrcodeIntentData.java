/*
 * Intent extras that carry one user's ID, nickname, signature text and avatar as the user QR code
 * payload.
 */
package garneRio.EduYunClient.IntentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

public class ActivityUserqrcodeIntentData extends EduYunIntentData {

	private static final long serialVersionUID = 8452849218735011595L;

	public long u_id;// 用户ID

	public String nick_name;// 用户昵称

	public String remark;// 个性签名

	public String img;// 头像

}
