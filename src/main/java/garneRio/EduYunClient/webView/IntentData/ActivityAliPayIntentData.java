/*
 * Serializable intent payload for the Alipay page: its url and title, plus an optional top-right
 * action given by type, title and url.
 */
package garneRio.EduYunClient.webView.IntentData;

import garneRio.EduYunClient.support.util.EduYunIntentData;

/**
 * 支付宝
 */
public class ActivityAliPayIntentData extends EduYunIntentData {

	private static final long serialVersionUID = -2055858472411471956L;

	public String url;
	public String title;
	public int rightOperType;//操作类型0：无操作，1：跳转链接2：调用webjs
	public String nextTitle;//h5标题
	public String rightTitle;
	public String rightUrl;

}
