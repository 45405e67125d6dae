/*
 * Builds outgoing chat messages (text, image, voice, video and share) and sends them over an XMPP
 * connection, reporting each stage to one static listener. Each send method first reuses the
 * ChatMsgInfo passed in for a resend, or creates a new one and reports state 0. It returns early
 * when the record's status is 3. Text and share messages go straight to sendPacket. Image and
 * voice first upload the file and send from the upload callback, while voice to a target
 * containing "t_" goes through a TCP command instead. setMsgStateChangeListener must be called
 * before any send method, because each one calls the listener directly.
 */
package garneRio.EduYunClient.plugin.plugin_chat.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.mitator.chatdemo.MyExtensionElement;

import java.util.Locale;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.StrangerChatUtil;
import garneRio.EduYunClient.support.util.intent_data.ConsultingShareInfo;
import garneRio.EduYunClient.xmpp.XmppUtils;

/**
 * 发送消息工具类
 */
public class SendMessageUtil {

	/**
	 * 发送消息状态改变监听
	 */
	private static SendMessageUtil.OnSendMsgStateChangeListener onSendMsgStateChangeListener;

	/**
	 * 发送文字消息
	 *
	 * @param context
	 * @param content
	 *            文字内容
	 * @param targetId
	 *            目标群号或人uid
	 * @param isGroup
	 *            是不是群
	 * @param netIsUsable
	 *            发送时刻网络情况
	 * @param info
	 *            重发时已获得的chatMsgInfo
	 * @param stranger
	 *            是否为临时会话
	 */
	public static void sendTextMessage(Context context, final String content, final String targetId, final boolean isGroup, boolean netIsUsable, ChatMsgInfo info, boolean stranger) {
		final ChatMsgInfo chatInfo;
		// Resend path: the existing record keeps its stored status. netIsUsable only picks the
		// reported state (1 or 3), so the status check below reads the old status, not the current
		// network flag.
		if (info != null) {
			chatInfo = info;
			onSendMsgStateChangeListener.onStateChange(netIsUsable ? 1 : 3, chatInfo);
		} else {
			chatInfo = new ChatMsgInfo();
			chatInfo.getterName = String.valueOf(BaseData.getInstance(context).uid);
			chatInfo.senderName = targetId;
			if (isGroup)
				chatInfo.groupName = targetId;
			chatInfo.bSelf = true;
			chatInfo.status = 1;
			if (!netIsUsable)
				chatInfo.status = 3;//网络不可用时，无条件发送失败
			chatInfo.messageType = 0;// 消息类型
			chatInfo.content = content;
			// The creation time in milliseconds becomes the local message id.
			chatInfo.messageId = System.currentTimeMillis();
			// A new record is always reported as 0 first. When status is 3 the method then returns
			// without reporting 3 itself.
			onSendMsgStateChangeListener.onStateChange(0, chatInfo);
		}
		if (chatInfo.status == 3) {
			//网络不可用时，无条件发送失败
			return;
		}

		// The connection is looked up on every send. The no-argument Handler constructor needs a
		// Looper on the calling thread, so callers run on a thread that has one, such as the main
		// thread.
		XMPPConnection connection = ChatUtils.getXMPPConnection(context, new Handler());
		// The target is turned into a JID, for example "123" becomes "123@" plus the XMPP host, or
		// "123@conference." plus the host for a group.
		String mTargetName = getTargetName(targetId, isGroup);
		if (connection != null) {
			Message message = null;
			if (!isGroup) {
				message = new Message(mTargetName, Message.Type.chat);
				if (stranger) {
					//临时会话
					message.addExtension(new MyExtensionElement("tempchat", "1"));
					message.addExtension(XmppUtils.createUserExtensionElement(context));
					//对方为免禁用用户时标记老师身份
					if (StrangerChatUtil.isNoForbidUser(Long.parseLong(targetId))) {
						message.addExtension(new MyExtensionElement("identity", "teacher"));
					}
				}
			} else {
				message = new Message(mTargetName, Message.Type.groupchat);
			}
			// The cg_cmd_msg_type value 0 matches messageType 0 set on the local record.
			message.addExtension(new MyExtensionElement("cg_cmd_msg_type", String.valueOf(0)));
			message.setFrom(connection.getUser());
			message.setBody(chatInfo.content);

			try {
				connection.sendPacket(message);
				onSendMsgStateChangeListener.onStateChange(2, chatInfo);
			} catch (SmackException.NotConnectedException e) {
				// Only the text path writes status 3 back on a send failure. A later resend of
				// this record then returns at the status check without sending.
				chatInfo.status = 3;
				onSendMsgStateChangeListener.onStateChange(3, chatInfo);
				e.printStackTrace();
			}
		} else {
			// No connection counts as a failure, but the record's status field is left unchanged.
			onSendMsgStateChangeListener.onStateChange(3, chatInfo);
		}
	}

	/**
	 * 发送图片消息
	 *
	 * @param context
	 * @param content
	 *            图片路径
	 * @param targetId
	 *            目标群号或人uid
	 * @param isGroup
	 *            是不是群
	 * @param netIsUsable
	 *            发送时刻网络情况
	 * @param info
	 *            重发时已获得的chatMsgInfo
	 * @param stranger
	 *            是否为临时会话
	 * @param taskType
	 *            上传任务类型
	 */
	public static void sendImageMessage(final Context context, final String content, final String targetId, final boolean isGroup, boolean netIsUsable, ChatMsgInfo info, final boolean stranger, int taskType) {
		final ChatMsgInfo chatInfo;
		if (info != null) {
			chatInfo = info;
			onSendMsgStateChangeListener.onStateChange(netIsUsable ? 1 : 3, chatInfo);
		} else {
			chatInfo = new ChatMsgInfo();
			chatInfo.messageId = System.currentTimeMillis();
			chatInfo.bSelf = true;
			chatInfo.messageType = 1;// 消息类型
			chatInfo.content = content;
			// Before upload, both content and file_local hold the local image path. On success,
			// content is replaced by the upload result.
			chatInfo.file_local = content;
			chatInfo.getterName = String.valueOf(BaseData.getInstance(context).uid);
			chatInfo.senderName = targetId;

			chatInfo.status = 1;
			if (!netIsUsable)
				chatInfo.status = 3;//网络不可用时，无条件发送失败

			if (isGroup)
				chatInfo.groupName = targetId;
			onSendMsgStateChangeListener.onStateChange(0, chatInfo);
		}
		if (chatInfo.status == 3) {
			//网络不可用时，无条件发送失败
			return;
		}

		// The connection and target name are captured before the upload starts. The callback uses
		// this same connection reference, even if the upload takes a while.
		final XMPPConnection connection = ChatUtils.getXMPPConnection(context, new Handler());
		final String mTargetName = getTargetName(targetId, isGroup);
		// ChatDownloadFileTask performs the upload here. Its result callback receives the uploaded
		// location, or null on failure.
		ChatDownloadFileTask uploadTask = new ChatDownloadFileTask(context, taskType);
		uploadTask.setTaskListener(new ChatDownloadFileTask.TaskListener() {
			@Override
			public void progress(int total, long curLen, long totalLen) {

			}

			@Override
			public void result(String content) {
				// A null result means the upload failed. It is reported as 3 and nothing is sent.
				if (content == null) {
					//图片上传失败
					onSendMsgStateChangeListener.onStateChange(3, chatInfo);
				} else {
					if (connection != null) {
						Message message = null;
						if (!isGroup) {
							// normal chat
							message = new Message(mTargetName, Message.Type.chat);
							if (stranger) {
								//临时会话
								message.addExtension(new MyExtensionElement("tempchat", "1"));
								message.addExtension(XmppUtils.createUserExtensionElement(context));
								//对方为免禁用用户时标记老师身份
								if (StrangerChatUtil.isNoForbidUser(Long.parseLong(targetId))) {
									message.addExtension(new MyExtensionElement("identity", "teacher"));
								}
							}
						} else {
							// group chat
							message = new Message(mTargetName, Message.Type.groupchat);
						}

						message.setFrom(connection.getUser());
						// The body is a fixed "image" marker. The uploaded location travels in the
						// attachment extension.
						message.setBody("image");
						message.addExtension(new MyExtensionElement("cg_cmd_msg_type", String.valueOf(1)));
						message.addExtension(new MyExtensionElement("attachment", content));

						try {
							connection.sendPacket(message);
							// The packet id is recorded on both success and failure, so a listener
							// can match the record to the packet either way.
							chatInfo.packetId = message.getPacketID();
							chatInfo.content = content;
							onSendMsgStateChangeListener.onStateChange(2, chatInfo);
						} catch (SmackException.NotConnectedException e) {
							chatInfo.packetId = message.getPacketID();
							onSendMsgStateChangeListener.onStateChange(3, chatInfo);
							e.printStackTrace();
						}
					} else {

						onSendMsgStateChangeListener.onStateChange(3, chatInfo);
					}
				}
			}
		});
		uploadTask.execute(content);
	}

	/**
	 * 发送语音消息
	 *
	 * @param activity
	 * @param content
	 *            音频路径
	 * @param audioTime
	 * @param targetId
	 *            目标群号或人uid
	 * @param isGroup
	 *            是不是群
	 * @param netIsUsable
	 *            发送时刻网络情况
	 * @param info
	 *            重发时已获得的chatMsgInfo
	 * @param stranger
	 *            是否为临时会话
	 */
	public static void sendVoiceMessage(final Activity activity, final String content, final long audioTime, final String targetId, final boolean isGroup, boolean netIsUsable, ChatMsgInfo info, final boolean stranger) {
		final ChatMsgInfo chatInfo;
		if (info != null) {
			chatInfo = info;
			onSendMsgStateChangeListener.onStateChange(netIsUsable ? 1 : 3, chatInfo);
		} else {
			chatInfo = new ChatMsgInfo();
			chatInfo.bSelf = true;
			chatInfo.messageType = 2;// 消息类型
			chatInfo.messageId = System.currentTimeMillis();
			chatInfo.content = content;
			// The audio length is kept as a string, for example 7 becomes "7".
			chatInfo.audioLength = audioTime + "";
			chatInfo.file_local = content;
			chatInfo.getterName = BaseData.getInstance(activity).uid + "";
			chatInfo.senderName = targetId;

			chatInfo.status = 1;
			if (!netIsUsable)
				chatInfo.status = 3;//网络不可用时，无条件发送失败

			if (isGroup)
				chatInfo.groupName = targetId;

			onSendMsgStateChangeListener.onStateChange(0, chatInfo);
		}
		if (chatInfo.status == 3) {
			//网络不可用时，无条件发送失败
			return;
		}

		final XMPPConnection connection = ChatUtils.getXMPPConnection(activity, new Handler());
		final String mTargetName = getTargetName(targetId, isGroup);
		// Voice uploads always use task type 0, unlike images, which take a caller-supplied type.
		ChatDownloadFileTask uploadTask = new ChatDownloadFileTask(activity, 0);
		// Any target id containing "t_" is treated as a watch, which switches the upload path and
		// later routes the send through TCP.
		if (targetId.contains("t_")) {// 目标为手表
			uploadTask.setUploadPath(true);
		}

		uploadTask.setTaskListener(new ChatDownloadFileTask.TaskListener() {
			@Override
			public void progress(int total, long curLen, long totalLen) {

			}

			@Override
			public void result(String content) {

				// Upload failure is checked before the watch route, so a failed upload never
				// reaches sendVoiceToWatch.
				if (content == null) {
					// 上传失败
					onSendMsgStateChangeListener.onStateChange(3, chatInfo);
					return;
				} else if (targetId.contains("t_")) {
					// 给手表发送语音
					sendVoiceToWatch(activity, content, chatInfo);
					return;
				}

				if (connection != null) {
					Message message = null;
					if (!isGroup) {
						// normal chat
						message = new Message(mTargetName, Message.Type.chat);
						if (stranger) {
							//临时会话
							message.addExtension(new MyExtensionElement("tempchat", "1"));
							message.addExtension(XmppUtils.createUserExtensionElement(activity));
							//对方为免禁用用户时标记老师身份
							if (StrangerChatUtil.isNoForbidUser(Long.parseLong(targetId))) {
								message.addExtension(new MyExtensionElement("identity", "teacher"));
							}
						}
					} else {
						// group chat
						message = new Message(mTargetName, Message.Type.groupchat);
					}

					message.setFrom(connection.getUser());
					// The duration is written into the body, for example audioTime 7 gives
					// "audio:7". The file location goes in the attachment extension.
					message.setBody("audio:" + audioTime);
					message.addExtension(new MyExtensionElement("cg_cmd_msg_type", String.valueOf(2)));
					message.addExtension(new MyExtensionElement("attachment", content));
					try {
						connection.sendPacket(message);
						chatInfo.packetId = message.getPacketID();
						onSendMsgStateChangeListener.onStateChange(2, chatInfo);
					} catch (SmackException.NotConnectedException e) {
						chatInfo.packetId = message.getPacketID();
						onSendMsgStateChangeListener.onStateChange(3, chatInfo);
						e.printStackTrace();
					}
				} else {

					onSendMsgStateChangeListener.onStateChange(3, chatInfo);
				}

			}
		});
		uploadTask.execute(content);
	}

	/**
	 * 通过服务器给手表发送音频
	 *
	 * @param content
	 *            音频地址
	 */
	private static void sendVoiceToWatch(final Activity activity, final String content, final ChatMsgInfo chatInfo) {
		// Any exception while building the request or starting the call, including a senderName
		// shorter than two characters, is caught at the end and swallowed without any state
		// report.
		try {
			JSONObject obj = new JSONObject();
			obj.put("uid", BaseData.getInstance(activity).uid);

			// 将xmpp-id转换成手表imei
			String imie = chatInfo.senderName.substring(2);
			imie = imie.toUpperCase(Locale.getDefault());

			obj.put("imei", imie);
			obj.put("url", content);

			// The command pair 19/1 sent here is the same pair that the reply is checked against
			// below.
			HostImpl.getHostInterface(activity).startTcp(19, 1, obj.toString(), new onTcpListener() {

				@Override
				public void onResult(Context context, final TcpResult tcpResult) {

					// The result is handed to the UI thread, so the listener runs there rather
					// than on the thread that delivered the TCP result.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							// Failed replies report 3. Replies that carry another command pair
							// return without a state callback.
							if (!tcpResult.isSuccessed()) {
								onSendMsgStateChangeListener.onStateChange(3, chatInfo);
								return;
							}
							if (tcpResult.getMaincommond() != 19 || tcpResult.getSubcommond() != 1) {
								return;
							}
							int res = 0;
							if (tcpResult.isSuccessed() && tcpResult.getContent() != null) {
								try {
									// optInt returns 0 when "res" is absent, so a reply without
									// that key is reported as a failure.
									res = new JSONObject(tcpResult.getContent()).optInt("res");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Only res == 2 reports success. Any other res value, including 0
								// from a JSON error, reports 3.
								if (res == 2) {
									onSendMsgStateChangeListener.onStateChange(2, chatInfo);
								} else {
									onSendMsgStateChangeListener.onStateChange(3, chatInfo);
								}
							} else {
								// A successful reply with null content is also reported as 3.
								onSendMsgStateChangeListener.onStateChange(3, chatInfo);
							}
						}
					});

				}
			});
		} catch (Exception e) {
			//发送异常
		}
	}

	/**
	 * 发送视频消息
	 *
	 * @param context
	 * @param file_local
	 * @param preview
	 *            预览图路径
	 * @param targetId
	 *            目标群号或人uid
	 * @param isGroup
	 *            是不是群
	 * @param netIsUsable
	 *            发送时刻网络情况
	 * @param info
	 *            重发时已获得的chatMsgInfo
	 * @param stranger
	 *            是否为临时会话
	 */
	public static void sendVideoMessage(final Context context, final String file_local, final String preview, final String targetId, final boolean isGroup, boolean netIsUsable, ChatMsgInfo info, boolean stranger) {
		final ChatMsgInfo chatInfo;
		if (info != null) {
			chatInfo = info;
			onSendMsgStateChangeListener.onStateChange(netIsUsable ? 1 : 3, chatInfo);
		} else {
			chatInfo = new ChatMsgInfo();
			chatInfo.getterName = BaseData.getInstance(context).uid + "";
			chatInfo.senderName = targetId;
			if (isGroup)
				chatInfo.groupName = targetId;
			chatInfo.bSelf = true;

			chatInfo.status = 1;
			if (!netIsUsable) {
				chatInfo.status = 3;//网络不可用时，无条件发送失败
			}

			chatInfo.messageType = 4;// 设置消息类型为视频
			// The record's content is a fixed notice text rather than the video. The local file
			// and its preview image are kept in file_local and preview.
			chatInfo.content = "您当前版本过低，请升级新版本后查看";  // 消息内容
			chatInfo.file_local = file_local; // 文件本地路径
			chatInfo.preview = preview; // 视频的预览图
			chatInfo.messageId = System.currentTimeMillis();
			onSendMsgStateChangeListener.onStateChange(0, chatInfo);
		}
		if (chatInfo.status == 3) {
			//网络不可用时，无条件发送失败
			return;
		}

		// The connection is only checked for presence and is not passed on. The upload call
		// receives the record and the stranger flag.
		XMPPConnection connection = ChatUtils.getXMPPConnection(context, new Handler());
		if (connection != null) {

			// 上传视频
			if (stranger) {
				// Both branches make the same call and differ only in the stranger boolean. This
				// method itself reports no success state.
				Chat_Upload_nonblocking.uploadvideo(context, chatInfo, true);
			} else {
				Chat_Upload_nonblocking.uploadvideo(context, chatInfo, false);
			}
		} else {
			onSendMsgStateChangeListener.onStateChange(3, chatInfo);
		}
	}

	/**
	 * 发送微聊分享消息
	 *
	 * @param context
	 * @param shareInfo
	 *            微聊分享传递实例
	 * @param targetId
	 *            目标群号或人uid
	 * @param isGroup
	 *            是不是群
	 * @param netIsUsable
	 *            发送时刻网络情况
	 * @param info
	 *            重发时已获得的chatMsgInfo
	 * @param stranger
	 *            是否为临时会话
	 */
	public static void sendShareMessageInfo(Context context, ConsultingShareInfo shareInfo, String targetId, boolean isGroup, boolean netIsUsable, ChatMsgInfo info, boolean stranger) {
		ChatMsgInfo msgInfo;
		if (info != null) {
			msgInfo = info;
			onSendMsgStateChangeListener.onStateChange(netIsUsable ? 1 : 3, msgInfo);
		} else {
			msgInfo = new ChatMsgInfo();
			msgInfo.getterName = BaseData.getInstance(context).uid + "";
			msgInfo.senderName = targetId;
			if (isGroup)
				msgInfo.groupName = targetId;
			msgInfo.bSelf = true;

			msgInfo.status = 1;
			if (!netIsUsable)
				msgInfo.status = 3;//网络不可用时，无条件发送失败

			// Web shares use type 9 and other shares use 3. The same value is sent as
			// cg_cmd_msg_type below.
			msgInfo.messageType = shareInfo.isWebShare ? 9 : 3; // 消息类型
			msgInfo.content = shareInfo.share_content;
			msgInfo.shareId = shareInfo.share_id;
			msgInfo.shareImg = shareInfo.share_img;
			msgInfo.shareTitle = shareInfo.share_title;
			msgInfo.messageId = System.currentTimeMillis();
			onSendMsgStateChangeListener.onStateChange(0, msgInfo);
		}
		// Unlike the other send methods, this one reports 3 explicitly before returning. A new
		// record cut off by the network therefore sees both 0 and 3.
		if (msgInfo.status == 3) {
			//网络不可用时，无条件发送失败
			onSendMsgStateChangeListener.onStateChange(3, msgInfo);
			return;
		}

		XMPPConnection connection = ChatUtils.getXMPPConnection(context, new Handler());
		String mTargetName = getTargetName(targetId, isGroup);
		if (connection != null) {
			Message message = null;
			if (!isGroup) {
				// normal chat
				message = new Message(mTargetName, Message.Type.chat);
				if (stranger) {
					//临时会话
					message.addExtension(new MyExtensionElement("tempchat", "1"));
					message.addExtension(XmppUtils.createUserExtensionElement(context));
					//对方为免禁用用户时标记老师身份
					if (StrangerChatUtil.isNoForbidUser(Long.parseLong(targetId))) {
						message.addExtension(new MyExtensionElement("identity", "teacher"));
					}
				}
			} else {
				// group chat
				message = new Message(mTargetName, Message.Type.groupchat);
			}
			message.setFrom(connection.getUser());
			message.setBody(msgInfo.content);
			// The share title is sent as the message subject as well as inside the web share
			// extension.
			message.setSubject(msgInfo.shareTitle); // 分享标题
			message.addExtension(new MyExtensionElement("cg_cmd_msg_type", String.valueOf(shareInfo.isWebShare ? 9 : 3)));
			// Web shares carry id, title and image in dedicated extensions. Other shares reuse
			// isShare for the id and attachment for the image.
			if (shareInfo.isWebShare) {
				message.addExtension(new MyExtensionElement("cg_cmd_web_share_id", msgInfo.shareId)); // 分享id
				message.addExtension(new MyExtensionElement("cg_cmd_web_share_title", msgInfo.shareTitle)); // 分享标题
				message.addExtension(new MyExtensionElement("cg_cmd_web_share_img", msgInfo.shareImg)); // 分享图片
			} else {
				message.addExtension(new MyExtensionElement("isShare", msgInfo.shareId));
				message.addExtension(new MyExtensionElement("attachment", msgInfo.shareImg));
			}

			try {
				connection.sendPacket(message);
				onSendMsgStateChangeListener.onStateChange(2, msgInfo);
			} catch (SmackException.NotConnectedException e) {
				// A send failure is reported as 3, but msgInfo.status is not changed.
				onSendMsgStateChangeListener.onStateChange(3, msgInfo);
				e.printStackTrace();
			}
		} else {
			onSendMsgStateChangeListener.onStateChange(3, msgInfo);
		}
	}

	/**
	 * 设置消息发送状态监听
	 * 
	 * @param mOnSendMsgStateChangeListener
	 */
	public static void setMsgStateChangeListener(OnSendMsgStateChangeListener mOnSendMsgStateChangeListener) {
		// This replaces the only listener. Every send path calls it without checking it, so it has
		// to be set before the first send.
		onSendMsgStateChangeListener = mOnSendMsgStateChangeListener;
	}

	/**
	 * The host comes from ChatUtils. Groups use the "conference." subdomain, and single chats use
	 * the host directly.
	 */
	private static String getTargetName(String targetId, boolean isGroup) {
		if (isGroup) {
			return targetId + "@conference." + ChatUtils.getXMPPHost();
		} else {
			return targetId + "@" + ChatUtils.getXMPPHost();
		}
	}

	/**
	 * 消息发送状态监听类
	 */
	public interface OnSendMsgStateChangeListener {
		/**
		 * 消息发送状态改变
		 * 
		 * @param changeType
		 *            改变类型
		 * @param msgInfo
		 */
		void onStateChange(int changeType, ChatMsgInfo msgInfo);
	}
}
