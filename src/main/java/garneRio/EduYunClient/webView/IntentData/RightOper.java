/*
 * One top-right button: its text or icon, action type, target url, the title for the next page and
 * a disabled flag.
 */
package garneRio.EduYunClient.webView.IntentData;

import java.io.Serializable;

/**
 * activity初始化参数
 */
public class RightOper implements Serializable {
	public String rightTitle;
	public int rightOperType;//操作类型0：无操作，1：跳转链接2：调用webjs
	public String nextTitle;//跳转h5标题
	public String rightUrl;
	public int titleType;//标题样式 0: 文字 1: 图标
	public String icon;
	public boolean disable = false;//是否禁用
}
