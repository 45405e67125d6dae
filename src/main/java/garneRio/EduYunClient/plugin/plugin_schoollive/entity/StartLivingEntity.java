/*
 * Starts a live broadcast. start_living sends live_id, name, cover and vedio_name through a new
 * TcpClient (main command 27, sub command START_LIVE). When the reply's res is positive, it builds
 * a StartLivingEntity from that same reply JSON. A non-positive res reports the reply's reason,
 * and an unsuccessful reply reports its raw content. The constructor is private and only reads
 * fields from that JSON, so entities come only from this request.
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
 * 开始直播
 */

public class StartLivingEntity {
	public int live_id;// 直播编号
	public long room_id; // 房间号
	public String push_url; // 推流地址
	public long uid;
	public String img;
	public String img_thumbnail;
	public String createtime; // 创建时间
	public int view_count; // 当前在线人数
	public String name; // 房间名
	public int anchor_room_id; // 主播当前房间
	public String live_message;
	public int score;
	public int amazing_count;
	public String nick_name;
	public String cover;
	public int is_muted;
	public long seconds;


	private StartLivingEntity(JSONObject json) {
		// live_id takes the value of the "res" key, the same value start_living requires to be
		// positive, not a "live_id" key.
		this.live_id = json.optInt("res");
		// room_id is declared long but read with optInt, so values beyond the int range do not
		// survive.
		this.room_id = json.optInt("room_id");
		this.push_url = json.optString("push_url");
		this.uid = json.optLong("uid");
		this.img = json.optString("img");
		this.img_thumbnail = json.optString("img_thumbnail");
		this.createtime = json.optString("createtime");
		this.view_count = json.optInt("view_count");
		this.name = json.optString("name");
		this.anchor_room_id = json.optInt("anchor_room_id");
		this.live_message=json.optString("live_message");
		this.score=json.optInt("score");
		this.amazing_count=json.optInt("amazing_count");
		this.nick_name=json.optString("nick_name");
		this.cover=json.optString("cover");
		this.is_muted=json.optInt("is_muted");
		this.seconds=json.optLong("seconds");
	}

	public static void start_living(Activity at, int live_id,
			String live_message, String cover,String vedio_id,
			final OnNetRequestListener<StartLivingEntity> listener) {
		// Without a listener the method returns before any request is built or sent.
		if (listener == null) {
			return;
		}
		try {
			JSONObject data = new JSONObject();
			data.put("live_id", live_id);
			// The live_message argument is sent under the "name" key, and vedio_id under
			// "vedio_name".
			data.put("name", live_message);
			data.put("cover", cover);
			data.put("vedio_name", vedio_id);
			new TcpClient(at, 27,
					Sub_SchoolLive.START_LIVE, data.toString(),
					new onTcpListener() {
						@Override
						public void onResult(Context ctx, TcpResult res) {
							if (res.isSuccessed()) {
								try {
									JSONObject json = new JSONObject(res.getContent());
									int create_res = json.optInt("res");
									// For example, res 0 or -1 goes to the reason branch, while
									// res 1 builds the entity.
									if (create_res > 0) {
										StartLivingEntity infoEntity = new StartLivingEntity(
												json);
										listener.onRequest(infoEntity, null);
									} else {
										listener.onRequest(null, json.optString("reason"));
									}
								} catch (JSONException e) {
									// A reply that is not valid JSON only prints the stack trace,
									// and the listener is never called.
									e.printStackTrace();
								}
							} else {
								listener.onRequest(null, res.getContent());
							}
						}
					}).start();
		} catch (JSONException e) {
			// If the request body cannot be built, no request is sent and the listener gets no
			// callback.
			e.printStackTrace();
		}

	}
}
