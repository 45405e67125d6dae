/*
 * Sends a request to join a class over the host's TCP channel and reports the outcome to an
 * onRequestListener as a success flag plus a reason string. The request body is a JSON object
 * built from the signed-in account in BaseData and the caller's arguments. The reply is parsed as
 * JSON, and a positive "res" field counts as success.
 */
package garneRio.EduYunClient.plugin.plugin_class;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;

public class ClassNetRequest {
	/**
	 * <h2>请求加入指定班级</h2>
	* @param message 申请消息
	* @param classId 班级Id
	* @param childrenId 孩子ID，多个孩子以逗号隔开
	 */
	public static void requestJoinClass(final Activity activity,int classId, String message, String childrenId, final onRequestListener listener){
		// Declared outside the try so one catch covers both building the body and starting the
		// request; any exception there reports failure with the reason "json".
		JSONObject jo;
		try{
			jo = new JSONObject();
			BaseData baseData = BaseData.getInstance(activity);
			jo.put("uid", baseData.uid);
			// The real name is preferred; when it is null or empty, the nickname is sent instead.
			jo.put("name", TextUtils.isEmpty(baseData.realName)?baseData.nick_name:baseData.realName);
			// A null message is replaced with an empty string, so the body always carries a
			// "message" key.
			if(TextUtils.isEmpty(message)){
				message = "";
			}
			jo.put("message",message);
			jo.put("class_id",classId);
			// An empty or null child list is sent as "0" rather than being left out.
			if(TextUtils.isEmpty(childrenId))childrenId = "0";
			jo.put("child_ids",childrenId);
			HostImpl.getHostInterface(activity).startTcp(
					activity,
					20,
					59,
					jo.toString(), new onTcpListener() {
				@Override
				public void onResult(Context c, TcpResult result) {
					if(result.isSuccessed()){
						try{
							JSONObject jo = new JSONObject(result.getContent());
							// optInt yields 0 when "res" is missing, so a reply without that key
							// counts as a refusal and "reason" (or an empty string) is reported.
							if(jo.optInt("res") > 0){
								listener.onResult(true, null);
							}else{
								listener.onResult(false, jo.optString("reason"));
							}
						}catch(JSONException e){
							e.printStackTrace();
							listener.onResult(false, "json-error");
						}
					}else{
						listener.onResult(false, result.getContent());
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
			listener.onResult(false, "json");
		}
	}
	
}
