/*
 * Offers static entry points that forward to shared modules: Baidu Map navigation built from a
 * JSON string, a QR code with a logo, emoji text conversion through FaceConversionUtil, and WeChat
 * Pay through WxPayUtile. Each method holds no state and returns whatever the wrapped call
 * returns, except openBaiduMapNavi, which turns any exception into false.
 */
package garneRio.EduYunClient.support.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;

import org.json.JSONObject;

import garneRio.EduYunClient.emoji.FaceConversionUtil;
import garneRio.EduYunClient.plugin.plugin_commonutils.utils.QRCodeUtils;
import garneRio.EduYunClient.plugin.plugin_commonutils.wxapi.WxPayUtile;

/**
 * 该类提供使用公共模块使用的入口
 */
public class CommonUtilsManager {
	/**
	 * 打开百度地图导航
	 * @param context 上下文
	 * @param json 包括所有参数的json字符串
	 * startLat 开始点纬度
	 * startLng 开始点经度
	 * startAddr 开始点地址
	 * endLat 目标点纬度
	 * endLng 目标点经度
	 * endAddr 目标点地址
	 * @return 导航成功打开返回true，否则返回false
     */
	public static boolean openBaiduMapNavi(Context context, String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// optDouble gives NaN for a missing or non-numeric key, so an absent coordinate
			// reaches LatLng as NaN rather than failing here.
			LatLng pt1 = new LatLng(jsonObject.optDouble("startLat"), jsonObject.optDouble("startLng"));
			LatLng pt2 = new LatLng(jsonObject.optDouble("endLat"), jsonObject.optDouble("endLng"));
			NaviParaOption para = new NaviParaOption().startPoint(pt1);
			String startAddr = jsonObject.optString("startAddr");
			// An empty or missing address falls back to 我的位置 (my location) for the start and 目标位置
			// (target location) for the end.
			para.startName(TextUtils.isEmpty(startAddr) ? "我的位置" : startAddr);
			para.endPoint(pt2);
			String endAddr = jsonObject.optString("endAddr");
			para.endName(TextUtils.isEmpty(endAddr) ? "目标位置" : endAddr);
			return BaiduMapNavigation.openBaiduMapNavi(para, context);
		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * 生成包括logo图片的二维码
	 * @param content 二维码内容
	 * @param logoBitmapPath logo图片路径
	 * @return 二维码图片
     */
	public static Bitmap getQRCodeBitmap(String content,String logoBitmapPath){
		// The QR code size is fixed at 375 by 375.
		return QRCodeUtils.getQRCode(content,375,375, logoBitmapPath);
	}

	/**
	 * 转换表情
	 */
	public static CharSequence getExpressionString(Context context, String str, TextView etContent)
	{
		return FaceConversionUtil.getInstace(context).getExpressionString(str,etContent);
	}

	/**
	 * 转换表情
	 */
	public static CharSequence getExpressionString(Context context, String str, String start, TextView etContent)
	{
		return FaceConversionUtil.getInstace(context).getExpressionString(str,start,etContent);
	}

	//用于微信支付
	public static void doPay(Context context, String appId, String partnerId, String prepayId, String packageValue,
							 String nonceStr, String timeStamp, String sign){
		new WxPayUtile().doPay(context, appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign);
	}
}
