/*
 * Binds a class member list to a pinned-section list view. Section header rows (type 1) stay
 * pinned, and member rows show a display name, a role badge, an optional student name and
 * closeness percentage, and an avatar. Members come from setInfoList and closeness scores from
 * setCloseness. Dividers and the closeness icon depend on a row's position and on the
 * user_identity of the next row, so the list is expected to be ordered with identity-3 members
 * grouped after the others. Taps are forwarded to ClassDetailActivity.
 */
package garneRio.EduYunClient.plugin.plugin_class.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_class.entity.ClassDetailEntity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassDetailActivity;
import garneRio.EduYunClient.plugin.plugin_class.view.PinnedSectionListView;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class ClassDetailAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

	private ClassDetailActivity activity;
	private List<ClassDetailEntity> infoList;
	private LayoutInflater inflater;
	private int classid;
	/**
	 * Map from uid to closeness score. While it is null, identity-3 rows show 0%.
	 */
	private LongSparseArray<Integer> Closenesses;
	
	public ClassDetailAdapter(ClassDetailActivity activity, int classid) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.classid = classid;
	}

	/**
	 * Replaces the list and refreshes the view at once.
	 */
	public void setInfoList(List<ClassDetailEntity> infoList) {
		this.infoList = infoList;
		notifyDataSetChanged();
	}

	/**
	 * Only stores the map and does not refresh. The scores appear when rows are next bound, so
	 * callers must trigger a redraw themselves.
	 */
	public void setCloseness(LongSparseArray<Integer> closenesses) {
		this.Closenesses = closenesses;
	}

	
	@Override
	public int getCount() {
		return infoList == null ? 0 : infoList.size();
	}


	@Override
	public Object getItem(int position) {
		return infoList.get(position);
	}


	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// ViewHolder caches the view lookups once per inflated row. Recycled rows reuse it through
		// the view tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_class_detail, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = convertView.findViewById(R.id.item_class_detail_name);
			viewHolder.childrenName = convertView.findViewById(R.id.item_class_detail_children_name);
			viewHolder.post = convertView.findViewById(R.id.item_class_detail_post);
			viewHolder.avatar = convertView.findViewById(R.id.item_class_detail_avatar);
			viewHolder.intimacySign = convertView.findViewById(R.id.item_class_detail_intimacy_sign);
			viewHolder.intimacy = convertView.findViewById(R.id.item_class_detail_intimacy_percent);
			viewHolder.clickPanel = convertView.findViewById(R.id.class_detail_click_panel);
			viewHolder.section = convertView.findViewById(R.id.class_detail_section);
			viewHolder.item = convertView.findViewById(R.id.class_detail_item);
			viewHolder.divider = convertView.findViewById(R.id.class_detail_divider_nopadding);
			viewHolder.padding = convertView.findViewById(R.id.class_detail_divider_padding);
			viewHolder.top = convertView.findViewById(R.id.class_detail_divider_nopadding_top);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ClassDetailEntity entity = (ClassDetailEntity) getItem(position);
		// The last row gets a full-width divider. Otherwise a full divider marks the boundary
		// where a non-identity-3 row is followed by an identity-3 row, and every other row gets
		// the padded divider. Example with identities [0, 1, 3, 3]: row 0 padded, row 1 full, row
		// 2 padded, row 3 full (last).
		if(getCount() == position + 1){
			viewHolder.padding.setVisibility(View.GONE);
			viewHolder.divider.setVisibility(View.VISIBLE);
		}else{
			if(entity.user_identity != 3){
				ClassDetailEntity e = (ClassDetailEntity) getItem(position + 1);
				if(e.user_identity == 3){
					viewHolder.padding.setVisibility(View.GONE);
					viewHolder.divider.setVisibility(View.VISIBLE);
				}else{
					viewHolder.padding.setVisibility(View.VISIBLE);
					viewHolder.divider.setVisibility(View.GONE);
				}
			}else{
				viewHolder.padding.setVisibility(View.VISIBLE);
				viewHolder.divider.setVisibility(View.GONE);
			}
		}
		
		// Type 1 rows are section headers. Only the section layout is shown, and no name, avatar
		// or listener is bound.
		if (entity.type == 1) {
			viewHolder.item.setVisibility(View.GONE);
			viewHolder.section.setVisibility(View.VISIBLE);
		} else {
			String nameTag = entity.groupName;
			// Display name fallback: group name, then the mark name (only for other users, never
			// one's own row), then the real name, then the nickname, then the uid as text.
			// Example: all four names empty for uid 1001 gives "1001".
			if(StringFormatUtil.isStringEmpty(nameTag) && entity.uid != BaseData.getInstance(activity).uid){
				nameTag = entity.markName;
			}
			if(StringFormatUtil.isStringEmpty(nameTag)){
				nameTag = entity.realName;
			}
			if (StringFormatUtil.isStringEmpty(nameTag)) {
				nameTag = entity.nickName;
			}
			if(StringFormatUtil.isStringEmpty(nameTag)) {
				nameTag = "" + entity.uid;
			}
			viewHolder.name.setText(nameTag);
			// The top divider is shown only on the first row. Every other row hides it, which
			// undoes the setting on a recycled row.
			if(position == 0){
				viewHolder.top.setVisibility(View.VISIBLE);
				if(getCount() == 1){
					viewHolder.intimacySign.setVisibility(View.GONE);
				}else{
					if(((ClassDetailEntity)getItem(position + 1)).user_identity == 3){
						viewHolder.intimacySign.setVisibility(View.GONE);
					}
				}
			}else{
				viewHolder.top.setVisibility(View.GONE);
			}
			// Each branch sets all of post, childrenName, intimacy and intimacySign. A recycled
			// row therefore never keeps the state of the role it showed before.
			switch (entity.user_identity) {
			case 0:
				viewHolder.post.setVisibility(View.VISIBLE);
				viewHolder.post.setText("创建者");
				viewHolder.post.setBackgroundResource(R.drawable.shape_class_member_manager_yellow);
				viewHolder.childrenName.setVisibility(View.GONE);
				viewHolder.intimacy.setVisibility(View.GONE);
				viewHolder.intimacySign.setVisibility(View.VISIBLE);
				break;
			case 1:
				viewHolder.post.setVisibility(View.VISIBLE);
				viewHolder.post.setText("一级管理员");
				viewHolder.post.setBackgroundResource(R.drawable.shape_class_member_manager_green);
				viewHolder.childrenName.setVisibility(View.GONE);
				viewHolder.intimacy.setVisibility(View.GONE);
				viewHolder.intimacySign.setVisibility(View.VISIBLE);
				break;
			case 2:
				viewHolder.post.setVisibility(View.VISIBLE);
				viewHolder.post.setText("二级管理员");
				viewHolder.post.setBackgroundResource(R.drawable.shape_class_member_manager_blue);
				viewHolder.childrenName.setVisibility(View.GONE);
				viewHolder.intimacy.setVisibility(View.GONE);
				viewHolder.intimacySign.setVisibility(View.VISIBLE);
				break;
			// Identity 3 rows show no role badge and instead show the student name (when present)
			// and the closeness percentage.
			case 3:
				viewHolder.post.setVisibility(View.GONE);
				if(StringFormatUtil.isStringEmpty(entity.childrenName)){
					viewHolder.childrenName.setVisibility(View.GONE);
				}else{
					viewHolder.childrenName.setVisibility(View.VISIBLE);
					viewHolder.childrenName.setText("学生: " + entity.childrenName);
				}
				viewHolder.intimacy.setVisibility(View.VISIBLE);
				// A uid missing from the map shows 0%, so an unloaded map and an absent entry look
				// the same.
				viewHolder.intimacy.setText((Closenesses != null ? Closenesses.get(entity.uid, 0) : 0) + "%");
				viewHolder.intimacySign.setVisibility(View.GONE);
				break;
			case 4:
				viewHolder.post.setVisibility(View.GONE);
				viewHolder.childrenName.setVisibility(View.GONE);
				viewHolder.intimacy.setVisibility(View.GONE);
				viewHolder.intimacySign.setVisibility(View.VISIBLE);
				break;
			}
			// Listeners are set again on every bind so that a recycled row acts on its current
			// entity, not the one it was first created for.
			viewHolder.intimacySign.setOnClickListener(new UnDoubleClickListener() {
				@Override
				public void onUnDoubleClick(View view) {
					activity.goIntimacySign(classid,entity);
				}
			});
			viewHolder.clickPanel.setOnClickListener(new UnDoubleClickListener() {
				@Override
				public void onUnDoubleClick(View view) {
					activity.goClickPanel(entity.uid);
				}
			});
			// Clearing the tag on rows without an avatar makes sure a later avatar URL on this
			// recycled view is not mistaken for the one already loaded.
			if(TextUtils.isEmpty(entity.avatarThumbnai)){
				viewHolder.avatar.setTag(null);
				viewHolder.avatar.setImageResource(R.drawable.growth_default_head);
			}else{
				// The tag holds the URL last requested for this ImageView. The download is skipped
				// when it matches, which avoids reloading on every scroll. The default head is
				// used while loading and on failure.
				String avatar = (String) viewHolder.avatar.getTag();
				if(TextUtils.isEmpty(avatar) || !avatar.equals(entity.avatarThumbnai)){
					viewHolder.avatar.setTag(entity.avatarThumbnai);
					Drawable instance = activity.getResources().getDrawable(R.drawable.growth_default_head);
					FileCacheForImage.SimpleDownCaCheListener downLoadImgListener=new FileCacheForImage.SimpleDownCaCheListener(instance,instance);
					FileCacheForImage.DownloadImage(entity.avatarThumbnai, viewHolder.avatar, downLoadImgListener);
				}
			}
		}
		return convertView;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 1;
	}

	@Override
	public int getItemViewType(int position) {
		// The entity's type doubles as the view type, so it must be 0 or 1 to stay below
		// getViewTypeCount.
		return ((ClassDetailEntity)getItem(position)).type;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	class ViewHolder {
		TextView name,post,childrenName,intimacy;
		ImageView avatar,intimacySign;
		LinearLayout clickPanel;
		RelativeLayout section,item;
		View divider,padding,top;
	}

}
