/*
 * Lists the members of a circle whose int id arrives as an intent extra; an id of 0 shows a
 * message and closes the screen. The members come from the DBCacheImpl cache and are sorted by
 * user_identity before an inner adapter shows them. A cache-change listener, added in onCreate and
 * removed in onDestroy, reloads the list when the member cache changes. A long press by the circle
 * creator on another member opens a kick dialog and then a confirmation. After that, TCP command
 * 20/41 is sent, and on success the member is removed from the contact selection and from the
 * cache.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * 家庭成员
 */
public class CircleMembersActivity extends BaseTitleActivity {

	private ListView mlistview;

	private List<MemberData> mList;

	private FamilyMembersAdapter adapter;

	private AlertDialog alertDialog;

	/**
	 * Set once in onCreate; the listener and the kick request both depend on it.
	 */
	private int circlesID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_members);
		// The value defaults to 0 when the extra is missing, which leads to the early finish
		// below, before any listener is added.
		circlesID = getIntent().getIntExtra("IntentData", 0);
		if (circlesID == 0) {
			showMessage("circle id 0");
			finish();
			return;
		}
		// initView must run before updateList, because updateList calls notifyDataSetChanged on
		// the adapter that initView creates.
		initView();
		updateList();
		DBCacheChange.addDBCacheChangeListener(listener);
	}

	private void updateList() {
		mList = DBCacheImpl.getGroupMemberExs(circlesID);
		// Lists of zero or one member are not sorted. Otherwise members are ordered by ascending
		// user_identity, so an identity of 0 (shown as creator) comes before 3.
		if (mList != null && mList.size() > 1) {
			Collections.sort(mList, new Comparator<MemberData>() {
				@Override
				public int compare(MemberData object1, MemberData object2) {
					return object1.user_identity - object2.user_identity;
				}
			});
		}
		// This also runs when the cache returns null; the adapter then reports 0 rows.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		DBCacheChange.removeDBCacheChangeListener(listener);
		super.onDestroy();
	}

	DBCacheChange.onDBCacheChangeListener listener = new DBCacheChange.onDBCacheChangeListener() {
		@Override
		public void change(int dataType, int changeType, long oldValue) {
			// 6: 圈子成员缓存变更
			if (dataType == 6) {
				// A changeType of 0 reloads for every circle; any other value must equal this
				// circle's id.
				if (changeType == 0 || changeType == circlesID) {
					updateList();
				}
			}
		}
	};

	/**
	 * The circle id is sent as an int extra under the same key that onCreate reads.
	 */
	public static void go(Activity activity, int id) {
		Intent intent = new Intent(activity, CircleMembersActivity.class);
		intent.putExtra("IntentData", id);
		activity.startActivity(intent);
	}

	private void initView() {
		mlistview = (ListView) findViewById(R.id.family_members_listview);
		adapter = new FamilyMembersAdapter();
		mlistview.setAdapter(adapter);
	}

	private void popKickMember(final MemberData mEx) {
		// The dialog is shown first, then its window gets the background and the inflated
		// two-button view.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.pop_bg);
		View view = View.inflate(this, R.layout.dialog_class_delete, null);
		TextView deleteButton = (TextView) view.findViewById(R.id.dialog_class_delete_delete_button);
		deleteButton.setText("踢出圈子");
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirmation dialog opens before this option dialog is dismissed.
				createDeleteConfirmDialog(mEx);
				alertDialog.dismiss();
			}
		});
		TextView cancelButton = (TextView) view.findViewById(R.id.dialog_class_delete_cancel_button);
		cancelButton.setText("取消");
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.setContentView(view);
	}

	/**
	 * 踢出成员确认对话框
	 */
	private void createDeleteConfirmDialog(final MemberData mEx) {
		CommonDialog.Build(this)
				.setTitle("提示")
				.setMessage("确定将" + mEx.getPersonData().nick_name + " 踢出圈子吗？")
				.setConfirm(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						requestDeleteMember(mEx);
					}
				}).showconfirm();
	}

	/**
	 * 请求踢出成员
	 */
	private void requestDeleteMember(final MemberData memberData) {
		// The request carries the current user, the member to remove and the circle id as
		// class_id. The loading view is shown first and dismissed at the start of the callback,
		// whatever the outcome.
		try {
			final JSONObject jObject = new JSONObject();
			jObject.put("uid_from", BaseData.getInstance(this).uid);
			jObject.put("uid_to", memberData.uid);
			jObject.put("class_id", circlesID);
			showLoad();
			mHostInterface.startTcp(CircleMembersActivity.this, 20, 41, jObject.toString(), new onTcpListener() {

				@Override
				public void onResult(Context context, TcpResult result) {
					dismissLoad();
					if (result.isSuccessed()) {
						// Content of 0 means the server refused the request; nothing local is
						// changed in that case.
						if (Integer.parseInt(result.getContent()) == 0) {
							showMessage("失败！");
							return;
						}
						// In forMall mode, selections are keyed by uid alone. Otherwise they are
						// keyed by uid, child id and class id: members with identity 3 use the
						// child found for them in that class, and all others use 0.
						if (ContactsSelectedUtils.forMall()) {
							if (ContactsSelectedUtils.contains(memberData.uid)) {
								ContactsSelectedUtils.removeSelected(memberData.uid);
							}
						} else {
							if (memberData.user_identity == 3) {
								long child_id = DBCacheImpl.getOneClassParentChild(memberData.class_id, memberData.uid);
								if (ContactsSelectedUtils.contains(memberData.uid, child_id, memberData.class_id)) {
									ContactsSelectedUtils.removeSelected(memberData.uid, child_id, memberData.class_id);
								}
							} else {
								if (ContactsSelectedUtils.contains(memberData.uid, 0L, memberData.class_id)) {
									ContactsSelectedUtils.removeSelected(memberData.uid, 0L, memberData.class_id);
								}
							}
						}
						DBCacheImpl.DeleteGroupMemeber(CircleMembersActivity.this, circlesID, memberData.uid);   //删除指定圈子指定用户的缓存
						showMessage("成功！");
					} else {
						// On transport failure, the result content itself is shown as the message.
						showMessage(result.getContent());
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initTitle() {
		setTitleMiddle("家庭成员");
		setDefaultBack();
	}

	class FamilyMembersAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		FamilyMembersAdapter() {
			mInflater = LayoutInflater.from(CircleMembersActivity.this);
		}

		@Override
		public int getCount() {
			if (mList == null) {
				return 0;
			} else {
				return mList.size();
			}
		}

		@Override
		public MemberData getItem(int arg0) {
			return mList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row position doubles as the item id.
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_family_members, arg2, false);
				holder = new ViewHolder();
				holder.nameTv = (TextView) convertView.findViewById(R.id.family_members_name);
				holder.img = (CircleImageView) convertView.findViewById(R.id.family_members_img);
				holder.createrTv = (TextView) convertView.findViewById(R.id.family_member_creater);
				holder.item_line = convertView.findViewById(R.id.item_line);
				holder.item_line_all = convertView.findViewById(R.id.item_line_all);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The last row shows the full-width divider and the other rows the short one; both are
			// set each time because rows are recycled.
			if (position == getCount() - 1) {
				holder.item_line.setVisibility(View.GONE);
				holder.item_line_all.setVisibility(View.VISIBLE);
			} else {
				holder.item_line.setVisibility(View.VISIBLE);
				holder.item_line_all.setVisibility(View.GONE);
			}
			/* 获取当前条目的成员数据 */
			final MemberData entity = getItem(position);
			// Only identity 0 gets the creator label; it is hidden again for other rows because
			// the view may be reused.
			if (entity.user_identity == 0) {
				holder.createrTv.setVisibility(View.VISIBLE);
				holder.createrTv.setText("创建人");
				holder.createrTv.setBackgroundResource(R.drawable.shape_class_member_manager_yellow);
			} else {
				holder.createrTv.setVisibility(View.GONE);
			}

			// The display name falls back from real_name to nick_name to the uid as text; with
			// both names empty and uid 1024, the row shows "1024".
			String nickname = entity.getPersonData().real_name;
			if (!StringFormatUtil.isStringEmpty(nickname)) {
				nickname = entity.getPersonData().real_name;
			}
			if (StringFormatUtil.isStringEmpty(nickname)) {
				nickname = entity.getPersonData().nick_name;
			}
			if (StringFormatUtil.isStringEmpty(nickname)) {
				nickname = "" + entity.uid;
			}
			holder.nameTv.setText(nickname);
			FileCacheForImage.DisplayImage(entity.getPersonData().img_thumbnail, holder.img, FileCacheForImage.Options.getDefaultHeadOptions(CircleMembersActivity.this));
			// Both listeners are set again on each bind, so a recycled row acts on its current
			// member.
			convertView.setOnClickListener(new UnDoubleClickListener() {
				@Override
				public void onUnDoubleClick(View v) {
					mHostInterface.goUserCenterActivity(CircleMembersActivity.this, entity.uid);
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The kick dialog opens only when the pressed member is not the current user
					// and the current user is the circle's creator in DBCache.circleUserArray. The
					// long press is consumed in every case.
					if (entity.uid != BaseData.getInstance(CircleMembersActivity.this).uid && DBCache.circleUserArray.get(circlesID).getBaseClass().creator == BaseData.getInstance(CircleMembersActivity.this).uid) {
						popKickMember(entity);
					}
					return true;
				}
			});
			return convertView;
		}

		/**
		 * Holds the row's looked-up views in the view tag, so each recycled row skips the
		 * findViewById calls.
		 */
		class ViewHolder {
			TextView nameTv; // 姓名
			CircleImageView img; // 头像
			TextView createrTv; // 创建人
			View item_line, item_line_all;
		}
	}
}
