/*
 * Fetches the score package list over TCP (main command 27, sub command SCORE_LIST). Each entry of
 * the reply's "list" array becomes a ScoreEntity with charge_id, get and cost. The listener gets
 * the parsed list, or the raw reply text when the reply cannot be parsed as JSON.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class ScoreEntity {
	public int charge_id;
	public String get;
	public String cost;

	/**
	 * 获取积分套餐列表
	 */
	public static void getScore(final Context context,
			final OnNetRequestListener<List<ScoreEntity>> l) {
		// The context is cast to Activity, so callers must pass an Activity. The request body is
		// an empty string.
		HostImpl.getHostInterface(context).startTcp((Activity) context,
				27,
				Sub_SchoolLive.SCORE_LIST, "", new onTcpListener() {

					@Override
					public void onResult(Context ctx, TcpResult res) {
						if (res == null) {
							return;
						}
						// Replies for any other command are dropped, so the listener is not called
						// for them.
						if (res.getMaincommond() != 27
								|| res.getSubcommond() != Sub_SchoolLive.SCORE_LIST) {
							return;
						}

						// A reply that is not successful gets no callback at all.
						if (res.isSuccessed()) {
							try {
								JSONObject json = new JSONObject(
										res.getContent());
								JSONArray list = json.optJSONArray("list");
								// This stays null when the reply has no "list" array, so the
								// listener can receive null with a null message. An empty array
								// gives an empty list instead.
								List<ScoreEntity> scores = null;
								if (list != null) {
									scores = new ArrayList<ScoreEntity>();
									for (int i = 0; i < list.length(); i++) {
										JSONObject jsonObj = list
												.optJSONObject(i);
										ScoreEntity score = new ScoreEntity();
										score.charge_id = jsonObj
												.optInt("charge_id");
										score.get = jsonObj.optString("get");
										score.cost = jsonObj.optString("cost");
										scores.add(score);
									}
								}
								if (l != null) {
									l.onRequest(scores, null);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// After a parse failure the raw reply is passed as the message,
								// but only when it is non-empty. Otherwise the listener is never
								// called.
								if (l != null
										&& !StringFormatUtil.isStringEmpty(res
												.getContent())) {
									l.onRequest(null, res.getContent());
								}
							}
						}
					}
				});
	}

}
