/*
 * Loads closeness scores for members of a class from the host's TCP service and delivers them on
 * the main thread as a map from uid to score. Without a uid it sends only the class id; with a uid
 * it also sends that uid and an is_all flag and uses a different second request code. Every
 * failure path (build error, transport failure, unparsable reply) delivers null instead of a map.
 */
package garneRio.EduYunClient.plugin.plugin_class;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;

public class Closeness {
	
	/**
	 * Passing uid 0 selects the variant that sends only class_id.
	 */
	public static void getCloseness(Context context,int class_id,final onClosenessListener listener){
		getCloseness(context,class_id,listener,0);
	}
	
	/**
	 * <h2>获取指定圈子亲密度</h2>
	 *@param context
	 * @param class_id 班级ID
	 * @param uid 其他成员uid
	 */
	public static void getCloseness(Context context,int class_id,final onClosenessListener listener,long uid){
		// Nothing is requested when there is no listener to receive the result.
		if(listener == null){
			return;
		}
		try{
			JSONObject jo = new JSONObject();
			jo.put("class_id", class_id);
			if(uid != 0){
				jo.put("uid", uid);
				// is_all is 1 only when the requested uid is the signed-in user's own uid. For
				// example, with the current uid 500, asking for 500 sends is_all 1 and asking for
				// 501 sends 0.
				jo.put("is_all",uid == BaseData.getInstance(context).uid ? 1 : 0);
			}
			// The second request code follows the same uid test as the body: 14 with a uid, 13
			// without.
			HostImpl.getHostInterface(context).startTcp(22,
					uid != 0 ? 14 : 13,
					jo.toString(),
					new onTcpListener() {
				@Override
				public void onResult(Context c, TcpResult result) {
					if(result.isSuccessed()){
						try{
							// The reply is expected to be a JSON array of objects, each holding
							// "uid" and "closeness".
							LongSparseArray<Integer> spare = new LongSparseArray<Integer>();
							JSONArray ja = new JSONArray(result.getContent());
							int count = ja.length();
							for(int i=0;i<count;i++){
								JSONObject jo = ja.getJSONObject(i);
								long u = jo.optLong("uid");
								// Entries with a missing or zero uid are skipped. A missing
								// closeness is stored as 0 by optInt. A repeated uid keeps the
								// last value.
								if(u != 0){
									spare.put(u,jo.optInt("closeness"));
								}
							}
							Closeness.result(listener,spare);
						}catch(Exception e){
							e.printStackTrace();
							Closeness.result(listener,null);
						}
					}else{
						Closeness.result(listener,null);
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
			result(listener,null);
		}
	}
	
	/**
	 * Posts to the main looper so listeners can update views directly, whatever thread the TCP
	 * callback arrives on.
	 */
	private static void result(final onClosenessListener listener,final LongSparseArray<Integer> closenesses){
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.result(closenesses);
				}
			});
		}
	}
	
	public interface onClosenessListener{
		void result(LongSparseArray<Integer> closenesses);
	}
	
}
