/*
 * Serializable options for opening a web page: the address, title, orientation, whether the title
 * and back button are hidden, sharing texts and the top-right buttons. rights is final and starts
 * empty, so callers add to it rather than replace it.
 */
package garneRio.EduYunClient.webView.IntentData;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityWebIntentData implements Serializable {

	public String url;//网址
	public String title;//标题
	public boolean needShut = false;//网页调用js需要shut_通道
	public boolean isLele = false;//是否是乐乐活动跳转h5
	public boolean isHorizontal = false;//是否是横屏
	public final ArrayList<RightOper> rights;//右上角按钮列表
	public boolean hide_title = false;//是否隐藏标题
	public boolean hide_left = false;//是否隐藏返回键
	public String share_title;//分享链接标题
	public String share_url;//分享链接
	public String share_content;

	public ActivityWebIntentData(){
		rights = new ArrayList<>();
	}

}
