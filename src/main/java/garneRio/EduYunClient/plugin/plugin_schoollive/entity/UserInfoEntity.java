/*
 * Requests a live user's profile for a given live room and uid through a new TcpClient (main
 * command 27, sub command USER_INFO). It parses the whole reply object into a UserInfoEntity. The
 * listener gets the entity, "json-error" when the reply is not JSON, or the raw reply text when
 * the request fails.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * 直播用户信息
 */

public class UserInfoEntity {
	public long uid; // 用户编号
	public String img; // 用户头像
	public String img_thumbnail;
	public String nick_name;
	public int anchor_room_id; // 所在的主播房间编号
	public String addr;
	public int concern_count; // 关注数
	public int fans_count; // 粉丝数
	public int is_concerned; // 是否关注 1关注了0没有关注
	public int gender; // 性别
	public int is_muted;// 是否被禁播 1被禁播0没有被禁播

	private UserInfoEntity(JSONObject o) {
		this.uid = o.optLong("uid");

		// Each string field is set only when its key is present and not JSON null, so otherwise it
		// stays null instead of taking whatever optString would substitute. Numeric fields fall
		// back to 0 when missing.
		if (!o.isNull("img"))
			this.img = o.optString("img");
		if (!o.isNull("img_thumbnail"))
			this.img_thumbnail = o.optString("img_thumbnail");
		if (!o.isNull("nick_name"))
			this.nick_name = o.optString("nick_name");
		this.anchor_room_id = o.optInt("anchor_room_id");
		if (!o.isNull("addr"))
			this.addr = o.optString("addr");
		this.concern_count = o.optInt("concern_count");
		this.fans_count = o.optInt("fans_count");
		this.is_concerned = o.optInt("is_concerned");
		this.gender = o.optInt("gender");
		this.is_muted = o.optInt("is_muted");
	}
	
	/**
	 * 获取用户信息
	 * @param live_id 直播房间编号
	 * @param uid 用户id
	 */
	public static void getUserInfo(Activity activity,int live_id,long uid,final OnNetRequestListener<UserInfoEntity> l){
		// A null listener means no request is sent at all.
		if(l==null){
			return;
		}
		JSONObject data=new JSONObject();
		try {
			data.put("live_id", live_id);
			data.put("uid", uid);
			new TcpClient(activity,
					27,
					Sub_SchoolLive.USER_INFO, data.toString(), new onTcpListener() {
						@Override
						public void onResult(Context ctx, TcpResult res) {
							if(res.isSuccessed()){
								try {
									JSONObject json = new JSONObject(res.getContent());
										// Any JSON object is accepted: missing keys give zero or
										// null fields, not an error.
										UserInfoEntity entity=new UserInfoEntity(json);
										l.onRequest(entity, null);
								} catch (JSONException e) {//json解析失败
									e.printStackTrace();
									l.onRequest(null, "json-error");
								}
							}else{
								l.onRequest(null, res.getContent());
							}
						}
					}).start();
		} catch (JSONException e) {
			// If the request body cannot be built, no request is sent and the listener is not
			// called.
			e.printStackTrace();
		}
			
		
	
	}
	
}
