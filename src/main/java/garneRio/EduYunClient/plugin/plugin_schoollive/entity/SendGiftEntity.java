/*
 * Sends a gift request over TCP (main command 27, sub command SEND_GIFT), with gift_id, live_id
 * and uid as a JSON body. The reply's res, reason, remain_socre and score fields reach the
 * listener as a SendGiftEntity. Failed requests and unparseable replies pass the raw reply text to
 * the listener instead.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class SendGiftEntity {
	public int res;
	public String reason;
	public int remain_socre;
	public int score;

	/**
	 * 发送礼物
	 * @param gift_id 礼物编号
	 * @param uid 主播uid
	 * @param live_id 本次直播编号
	 */
	public static void sendGift(final Context context, int gift_id,
			long uid,int live_id,
			final OnNetRequestListener<SendGiftEntity> l) {
		JSONObject data = new JSONObject();
		try {
			data.put("gift_id", gift_id);
			data.put("live_id", live_id);
			data.put("uid", uid);
			// The context is cast to Activity, so callers must pass an Activity. If building the
			// JSON body throws, no request is sent and the listener is not called.
			HostImpl.getHostInterface(context).startTcp((Activity) context,
					27,
					Sub_SchoolLive.SEND_GIFT, data.toString(),
					new onTcpListener() {

						@Override
						public void onResult(Context ctx, TcpResult res) {
							if (res == null) {
								return;
							}
							if (res.getMaincommond() != 27
									|| res.getSubcommond() != Sub_SchoolLive.SEND_GIFT) {
								return;
							}

							if (res.isSuccessed()) {
								try {
									JSONObject json=new JSONObject(res.getContent());
									SendGiftEntity entity=new SendGiftEntity();
									entity.res=json.optInt("res");
									entity.reason=json.optString("reason");
									entity.remain_socre=json.optInt("remain_socre");
									entity.score=json.optInt("score");
									if(l!=null){
										// The reply's reason is passed as the message next to the
										// entity, so a message also arrives on this success path.
										// The outcome code is in entity.res.
										l.onRequest(entity, entity.reason);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									if (l != null
											&& !StringFormatUtil.isStringEmpty(res
													.getContent())) {
										l.onRequest(null, res.getContent());
									}
								}
							}else{
								// When the reply is not successful and its content is empty, the
								// listener is never called.
								if (l != null
									&& !StringFormatUtil.isStringEmpty(res
											.getContent())) {
									l.onRequest(null, res.getContent());
								}
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
