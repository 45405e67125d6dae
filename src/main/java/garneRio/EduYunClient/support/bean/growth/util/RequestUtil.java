/*
 * Sends growth-circle requests over the host's TCP interface and applies the replies locally:
 * fetching a post's detail, deleting posts, liking and unliking, and adding or deleting comments.
 * Each public method builds a JSON body, calls startTcp with two numeric codes, and handles the
 * reply in an onTcpListener. Successful replies update the local cache or are sent out through
 * GrowthBroadcastAction, and outcomes reach the caller's onRequestListener through doResult on the
 * main thread. The pending-post variants wrap their data in RequestCount, which travels as the
 * request's extend object so retries can count attempts. Like and unlike share zanOperateSet so
 * one post never has both in flight at once.
 */
package garneRio.EduYunClient.support.bean.growth.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.growth.AmazingData;
import garneRio.EduYunClient.support.bean.growth.CommentData;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.GrowthData_p;
import garneRio.EduYunClient.support.bean.growth.util.video.GrowthLocalVideoCache;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class RequestUtil {

	/** 向服务器请求成长圈内容 */
	public static void requestDetail(final Context context,int id, final onRequestListener listener){
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", id);
			jsonObject.put("uid", BaseData.getInstance(context).uid);
			HostImpl.getHostInterface(context).startTcp(18, 23, jsonObject.toString(), new onTcpListener() {
				@Override
				public void onResult(Context context, TcpResult result) {
					if(result.isSuccessed()){
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(result.getContent());
						}catch (Exception e){
							//异常忽略
						}
						// The reply must be a JSON object; if parsing fails, jsonObject stays null
						// and the caller gets a failure with a fixed message.
						if(jsonObject == null){
							doResult(listener,false,"json异常");
						}else {
							GrowthData growthData_p = new GrowthData(jsonObject);
							// The parsed post is broadcast so listeners can refresh it, and the
							// caller then gets success with a null message.
							GrowthBroadcastAction.updateGrowth(context, growthData_p);
							doResult(listener,true,null);
						}
					}else {
						// On a transport failure, the result content is passed on as the failure
						// message.
						doResult(listener,false,result.getContent());
					}
				}
			});
		} catch (JSONException e) {
			// Only put can throw here, so the request is never sent and the listener is never
			// called.
			e.printStackTrace();
		}
	}

	/** 请求成长圈内容详情，用于未发表成功的数据，传进去的是GrowthData_p */
	public static void requestDetail(Context context,GrowthData_p growthData_p){
		if(growthData_p == null){
			return;
		}
		// RequestCount keeps the application context and the pending post, and counts how many
		// times the request has been sent.
		RequestCount count = new RequestCount(context,growthData_p);
		requestdetail(count);
	}

	private static void requestdetail(final RequestCount requestCount){
		try {
			JSONObject jsonObject = new JSONObject();
			// The cast assumes object is a GrowthData_p, and its embedded growthData must be
			// non-null to read the id.
			GrowthData_p growthData_p = (GrowthData_p) requestCount.object;
			jsonObject.put("id", growthData_p.growthData.id);
			jsonObject.put("uid", BaseData.getInstance(requestCount.mContext).uid);
			// Incremented before every send, so the first send has count 1. With the check at the
			// retry, sends 1, 2 and 3 can each trigger another, giving at most four sends.
			requestCount.count ++;
			HostImpl.getHostInterface(requestCount.mContext).startTcp(18, 23, jsonObject.toString(),requestCount , new onTcpListener() {
				@Override
				public void onResult(Context context, TcpResult result) {
					// The extend object is the RequestCount passed to startTcp, so every retry
					// shares the same counter.
					RequestCount count = (RequestCount) result.getExtend();
					if(result.isSuccessed()){
						GrowthData_p growthData_p = (GrowthData_p) count.object;
						// The pending copy is removed before the reply is parsed, so a parse
						// failure below still drops it.
						GrowthCatchUtil.deleteGrowth_p(count.mContext, growthData_p);//删除待发布成长圈(无论后面是否保存到成功)
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(result.getContent());
							growthData_p.growthData = new GrowthData(jsonObject);
							if(growthData_p.pics != null && growthData_p.pics.size() > 0){
								// Only the first picture's local path is stored, keyed by the
								// sender uid and the new server id.
								GrowthLocalVideoCache.saveLocalPath(count.mContext, growthData_p.growthData.uid_send, growthData_p.growthData.id, growthData_p.pics.get(0).localpath);
							}
							// Reached only if parsing and the video-path step did not throw;
							// otherwise the exception is printed and nothing is broadcast.
							GrowthBroadcastAction.publishResult(count.mContext, growthData_p);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else {
						// Example: after a failed third send, count is 3, so a fourth send goes
						// out; if that fails, count is 4 and retrying stops silently.
						if(count.count <= 3)//如果刚才没请求到，那么这里再次请求
							requestdetail(count);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 删除成长圈内容，id不大于0时只在本地删除 */
	public static void deleteGrowthDetail(Activity activity,int id,final onRequestListener listener){
		// A positive id is deleted on the server; any other id exists only locally, so its state
		// is set to 7, a delete is broadcast and success is reported at once.
		if(id > 0){
			deletedetail(new RequestCount(activity,id),listener);
		}else {
			GrowthCatchUtil.getInstance(activity).UpdateGrowthState(id, 7);
			GrowthBroadcastAction.deleteGrwoth(activity,id);
			doResult(listener,true,"删除成功");
		}
	}
	/** 删除服务器的成长圈内容,GrowthData_p，用于删除未发表成功的 */
	public static void deleteGrowthDetail(Context context,GrowthData_p growthData_p){
		if(growthData_p == null){
			return;
		}
		RequestCount count = new RequestCount(context,growthData_p);
		deletedetail(count,null);
	}

	/**
	 * object is either a GrowthData_p or an Integer id; the listener is used only in the Integer
	 * case, and only the GrowthData_p case retries.
	 */
	private static void deletedetail(final RequestCount requestCount,final onRequestListener requestListener){
		try {
			JSONObject jsonObject = new JSONObject();
			if(requestCount.object instanceof GrowthData_p){
				GrowthData_p growthData_p = (GrowthData_p) requestCount.object;
				jsonObject.put("id", growthData_p.growthData.id);
			}else {
				jsonObject.put("id", ((Integer) requestCount.object).intValue());
			}
			// Counted as in requestdetail, so a pending post gets at most four delete sends.
			requestCount.count++;
			HostImpl.getHostInterface(requestCount.mContext).startTcp(18, 6, jsonObject.toString(), requestCount,  new onTcpListener() {
				@Override
				public void onResult(Context context, TcpResult result) {
					RequestCount count = (RequestCount) result.getExtend();
					if(count.object instanceof GrowthData_p){
						GrowthData_p growthData_p = (GrowthData_p) count.object;
						// Success needs both a successful transport and a numeric reply equal to
						// 0; only then is the pending copy dropped and the delete broadcast.
						if(result.isSuccessed() && Integer.valueOf(result.getContent()) == 0){
							GrowthCatchUtil.deleteGrowth_p(count.mContext, growthData_p);//删除待发布成长圈
							GrowthBroadcastAction.deleteGrwoth(count.mContext,growthData_p.growthData.id);
						}else {
							// Retries pass a null listener, so nothing is reported either way for
							// pending posts.
							if(count.count <= 3){
								deletedetail(count,null);
							}
						}
					}else {
						// For a plain id there is no retry: a nonzero reply is reported as a
						// failed delete.
						int id = (Integer) count.object;
						if(result.isSuccessed()){
							if(Integer.valueOf(result.getContent()) == 0){
								GrowthBroadcastAction.deleteGrwoth(count.mContext, id);
								doResult(requestListener, true, "删除成功");
							}else {
								doResult(requestListener, false, "删除失败");
							}
						}else {
							doResult(requestListener, false, result.getContent());
						}
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 此处是为了防止用户多次点击造成数据不一致，当操作该数据时，在点赞或取消赞
	 * 没有执行返回前，这条数据都不能进行点赞或取消赞操作*/
	private static final Set<Integer> zanOperateSet = new HashSet<Integer>();
	/** 点赞 */
	public static boolean requestAmazing(Context context,GrowthData growthData,final onRequestListener listener){
		// Returns false without sending when the post is missing, has a negative id, is already
		// liked, or has a like or unlike in flight; otherwise returns true.
		if(growthData == null || growthData.id < 0){
			return false;
		}
		if(growthData.is_amaze){
			return false;//已经点过赞，直接返回
		}
		boolean overIMpl;
		synchronized (zanOperateSet) {
			//检测是否回调执行完成
			overIMpl = zanOperateSet.contains(growthData.id);
		}
		if(overIMpl)
			return false;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("grow_up_id", growthData.id);
			jsonObject.put("amazing_uid", BaseData.getInstance(context).uid);
			jsonObject.put("amazing_time", StringFormatUtil.getDateTimeString(new Date()));
			// The id is marked busy just before sending; the callback removes it first, so success
			// or failure both free the post for another operation.
			synchronized (zanOperateSet) {
				zanOperateSet.add(growthData.id);
			}
			// A new GrowthData built from the argument travels as the extend object, and the
			// callback changes and broadcasts that object.
			HostImpl.getHostInterface(context).startTcp(18, 7, jsonObject.toString(), new GrowthData(growthData), new onTcpListener() {
				@Override
				public void onResult(Context context, TcpResult result) {
					GrowthData g = (GrowthData) result.getExtend();
					synchronized (zanOperateSet) {
						zanOperateSet.remove(g.id);
					}
					if(result.isSuccessed()){
						int serverId = Integer.valueOf(result.getContent());
						// A reply of 0 counts as success; any other number is reported as a failed
						// like.
						if(serverId == 0){
							g.is_amaze = true;
							BaseData baseData = BaseData.getInstance(context);
							AmazingData amazingData = new AmazingData();
							amazingData.uid = baseData.uid;
							amazingData.real_name = baseData.realName;
							amazingData.nick_name = baseData.nick_name;
							amazingData.img = baseData.img;
							amazingData.img_thumbnail = baseData.img_thumbnail;
							if(g.amazingDatas == null)
								g.amazingDatas = new ArrayList<AmazingData>();
							// The current user is inserted at the front of the like list and the
							// count is raised by one before the update is broadcast with type 1.
							g.amazingDatas.add(0, amazingData);
							g.amazeCount ++;
							GrowthBroadcastAction.updateGrowth(context, g,1);
							doResult(listener,true,"点赞成功");
						}else {
							doResult(listener,false,"点赞失败");
						}
					}else {
						doResult(listener, false, result.getContent());
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/** 取消点赞 */
	public static boolean requestCancelAmazing(Activity activity,GrowthData growthData,final onRequestListener listener){
		if(growthData == null || growthData.id < 0)
			return false;
		// Unlike is only sent for a post the caller shows as liked; it uses the same busy set as
		// requestAmazing.
		if(!growthData.is_amaze)
			return false;
		boolean overIMpl;
		synchronized (zanOperateSet) {
			overIMpl = zanOperateSet.contains(growthData.id);
		}
		if(overIMpl)
			return false;
		try {
			JSONObject jsonObject = new JSONObject();
			// The unlike body uses the field names growup_id and uid, unlike the like request's
			// grow_up_id and amazing_uid.
			jsonObject.put("growup_id", growthData.id);
			jsonObject.put("uid", BaseData.getInstance(activity).uid);
			synchronized (zanOperateSet) {
				zanOperateSet.add(growthData.id);
			}
			HostImpl.getHostInterface(activity).startTcp(18, 9, jsonObject.toString(), new GrowthData(growthData), new onTcpListener() {
				@Override
				public void onResult(Context context, TcpResult result) {
					GrowthData g = (GrowthData) result.getExtend();
					synchronized (zanOperateSet) {
						zanOperateSet.remove(g.id);
					}
					if(result.isSuccessed()){
						int serverId = Integer.valueOf(result.getContent());
						if(serverId == 0){
							g.is_amaze = false;
							long uid = BaseData.getInstance(context).uid;
							// Only the first entry with the current uid is removed, and the count
							// drops only if one is found. The break right after remove ends the
							// for-each before it can throw ConcurrentModificationException.
							if(g.amazingDatas != null && !g.amazingDatas.isEmpty()){
								for(AmazingData data:g.amazingDatas){
									if(data.uid == uid){
										g.amazingDatas.remove(data);
										g.amazeCount --;
										break;
									}
								}
							}
							GrowthBroadcastAction.updateGrowth(context, g,1);
							doResult(listener,true,"取消点赞成功");
						}else {
							doResult(listener,false,"取消点赞失败");
						}
					}else {
						doResult(listener, false, result.getContent());
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/** 发送评论 */
	public static void sendcomment(Context context,GrowthData growthData,CommentData respondCommentData,final String content,final onRequestListener requestListener){
		// A missing post or negative id fails at once through the listener, without sending.
		if(growthData == null || growthData.id < 0){
			doResult(requestListener, false, "评论失败");
			return;
		}
		// The comment is built locally first with id 0 and the current user's details, so on
		// success it can be added to the post without fetching it again.
		CommentData commentData = new CommentData();
		BaseData baseData = BaseData.getInstance(context);
		commentData.id = 0;
		commentData.comment = content;
		commentData.comment_uid = baseData.uid;
		commentData.nick_name = baseData.nick_name;
		commentData.real_name = baseData.realName;
		commentData.comment_time = System.currentTimeMillis();
		commentData.img = baseData.img;
		commentData.img_thumbnail = baseData.img_thumbnail;
		commentData.remark = null;
		// For a reply, the replied-to comment's author fields are copied into the second-party
		// fields.
		if(respondCommentData != null){
			commentData.nick_name2 = respondCommentData.nick_name;
			commentData.real_name2 = respondCommentData.real_name;
			commentData.uid2 = respondCommentData.comment_uid;
			commentData.remark2 = respondCommentData.remark;
		}
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("grow_up_id", growthData.id);
			jsonObject.put("comment", commentData.comment);
			jsonObject.put("comment_uid", baseData.uid);
			// The name sent falls back to the real name when the nickname is empty.
			if(TextUtils.isEmpty(baseData.nick_name)){
				jsonObject.put("comment_name", baseData.realName);
			}else {
				jsonObject.put("comment_name", baseData.nick_name);
			}
			jsonObject.put("comment_time", StringFormatUtil.getDateTimeString(commentData.comment_time));
			// A parent id of 0 marks a top-level comment.
			jsonObject.put("parent_comment_id", respondCommentData!=null?respondCommentData.id:0);
			HostImpl.getHostInterface(context).startTcp(18, 27, jsonObject.toString(), new CommentObject(new GrowthData(growthData),commentData), new onTcpListener() {
				@Override
				public void onResult(Context context, TcpResult result) {
					CommentObject commentObject = (CommentObject) result.getExtend();
					if(result.isSuccessed()){
						int comment_id = 0;
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(result.getContent());
						}catch (Exception e){
							//异常忽略
						}
						if(jsonObject != null ){
							comment_id = jsonObject.optInt("comment_id", 0);
						}
						// Only a nonzero comment_id counts as success. A reply that is not JSON,
						// or lacks comment_id, leaves it 0 and becomes a failure.
						if(comment_id != 0){
							CommentData commentData2 = commentObject.comment;
							commentData2.id = comment_id;
							if(commentObject.growthData.commentDatas == null)
								commentObject.growthData.commentDatas = new ArrayList<CommentData>();
							commentObject.growthData.commentDatas.add(commentData2);
							commentObject.growthData.commentCount++;
							GrowthBroadcastAction.updateGrowth(context, commentObject.growthData, 2);
							doResult(requestListener,true,"评论成功");
						}else {
							String message = "评论失败";
							// The server's reason replaces the default failure message when it is
							// present and not null.
							if(jsonObject!=null && !jsonObject.isNull("reason"))
								message = jsonObject.optString("reason");
							doResult(requestListener,false,message);
						}
					}else {
						doResult(requestListener, false, result.getContent());
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 删除评论 */
	public static void deletecomment(Context context,GrowthData growthData,CommentData commentData,final onRequestListener requestListener){
		// A missing post, negative post id or missing comment fails at once without sending.
		if(growthData == null || growthData.id < 0 || commentData == null){
			doResult(requestListener, false, "删除评论失败");
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id",commentData.id);
			HostImpl.getHostInterface(context).startTcp(18, 3, jsonObject.toString(), new CommentObject(new GrowthData(growthData), commentData), new onTcpListener() {
				@Override
				public void onResult(Context context, TcpResult result) {
					CommentObject commentObject = (CommentObject) result.getExtend();
					if(result.isSuccessed()){
						int c = Integer.valueOf(result.getContent());
						if(c == 0){
							CommentData commentData = commentObject.comment;
							if(commentObject.growthData.commentDatas != null && !commentObject.growthData.commentDatas.isEmpty()){
								// The first comment with the same id is removed, and the break
								// stops the for-each before the changed list is iterated again.
								for(CommentData data:commentObject.growthData.commentDatas){
									if(data.id == commentData.id){
										commentObject.growthData.commentDatas.remove(data);
										break;
									}
								}
							}
							// The count is lowered even when no matching comment was found in the
							// local list.
							commentObject.growthData.commentCount--;
							GrowthBroadcastAction.updateGrowth(context, commentObject.growthData, 2);
							doResult(requestListener,true,"删除评论成功");
						}else {
							doResult(requestListener,false,"删除评论失败");
						}
					}else {
						doResult(requestListener, false, result.getContent());
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posting to the main looper runs the listener on the UI thread whichever thread delivered the
	 * reply; a null listener is skipped and nothing is posted.
	 */
	private static void doResult(final onRequestListener listener, final boolean isSucceed, final String message){
		if(listener != null){
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onResult(isSucceed, message);
				}
			});
		}
	}

	/**
	 * Carries a request's context, its subject (a GrowthData_p or an Integer id) and the number of
	 * sends so far through startTcp's extend slot.
	 */
	public static final class RequestCount {
		public Context mContext;
		public Object object;
		public int count = 0;
		public RequestCount(Context context, Object object){
			// Only the application context is kept, so a request that retries holds no reference
			// to an Activity that was passed in.
			mContext = context.getApplicationContext();
			this.object = object;
		}
	}

	/**
	 * Pairs the post being changed with the comment being added or removed, so the callback can
	 * update that post's comment list and count.
	 */
	public static final class CommentObject {
		public GrowthData growthData;
		public CommentData comment;
		public CommentObject(GrowthData growthData, CommentData comment) {
			super();
			this.growthData = growthData;
			this.comment = comment;
		}

	}
}
