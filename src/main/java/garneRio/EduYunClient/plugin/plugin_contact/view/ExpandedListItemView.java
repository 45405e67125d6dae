/*
 * A row for one class in the contact picker. It shows the class name, selected and total member
 * counts, and a checkbox that selects or deselects each member except the logged-in user in
 * ContactsSelectedUtils. Members come from DBCacheImpl.getSchoolClassMembers, and each parent is
 * keyed with the child uid from getOneClassParentChild plus the class id. setItem must run first,
 * because the counts and both click handlers use mClassInfo and mParentFragment. Checkbox clicks
 * change the selection store and then call the fragment's updateSelectCheck; row taps call its
 * toParentDetail.
 */
package garneRio.EduYunClient.plugin.plugin_contact.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_contact.fragment.SchoolParentsFragment;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_member;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;

public class ExpandedListItemView extends RelativeLayout {
	
	private CheckBox mCheckbox;
	private TextView mText;
	private TextView mSelectedCount;
	private TextView mCount;
	private RelativeLayout mRoot;
	private t_class mClassInfo;
	private SchoolParentsFragment mParentFragment;
	
	public ExpandedListItemView(Context context) {
		super(context);
		init();
	}
	
	public ExpandedListItemView(Context context , AttributeSet attr) {
		super(context, attr);
		init();
	}
	
	public ExpandedListItemView(Context context, AttributeSet attr, int defStyleAttr) {
		super(context, attr, defStyleAttr);
		init();
	}
	
	
	private void init(){
		inflate(getContext(), R.layout.expandable_list_item_view, this);
		
		mRoot = (RelativeLayout) findViewById(R.id.expandable_list_item_view_root);
		
		mText = (TextView) findViewById(R.id.expandable_list_item_view_text);
		mSelectedCount = (TextView) findViewById(R.id.expandable_list_item_selected_count);
		mCount = (TextView) findViewById(R.id.expandable_list_item_count);
		mCheckbox = (CheckBox) findViewById(R.id.expandable_list_item_view_checkbox);
		
		// In growth mode the class cannot be bulk-selected, so its checkbox is hidden.
		if(ContactsSelectedUtils.forGrowth()){
			mCheckbox.setVisibility(GONE);
		}else{
			mCheckbox.setVisibility(VISIBLE);
		}
		
		mCheckbox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox has already toggled, so the store is updated to the new state
				// before the fragment refreshes.
				setAllChecked(mCheckbox.isChecked());
				mParentFragment.updateSelectCheck();
			}
		});
		
		mRoot.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mParentFragment.toParentDetail(mClassInfo);
			}
		});
		
	}
	
	public void setItem(t_class class_info ,boolean flag, SchoolParentsFragment parentFragment){
		mClassInfo = class_info;
		mParentFragment = parentFragment;
		String name = mClassInfo.getClassName();
		
		// Keeps only the text after the first "级". Example: "一年级3班" becomes "3班".
		if(name.contains("级")){
			name = name.substring(name.indexOf("级") + 1, name.length());
		}
		
		mText.setText(name + "(");
		mSelectedCount.setText("" + getSelectedCount(class_info.class_id));
		mCount.setText("/" + getCount(class_info.class_id) + ")");
		
		// The checkbox starts checked only when every eligible member is already selected.
		mCheckbox.setChecked(isAllChecked());
	}
	
	public void updates(int class_id){
		mSelectedCount.setText("" + getSelectedCount(mClassInfo.class_id));
	}
	
	/**
	 * Counts every member, including the logged-in user and members without person data. Example:
	 * 30 members including the user show "/30)", while at most 29 can be selected.
	 */
	public int getCount(int class_id){
		List<t_member> classMembers = new ArrayList<>();
		classMembers.addAll(DBCacheImpl.getSchoolClassMembers(mClassInfo.class_id));
		if(classMembers.size() == 0) return 0;
		return classMembers.size();
	}
	/**
	 * Same rule as the grade header: the member needs person data, must not be the logged-in user,
	 * and must be selected for their child in this class.
	 */
	public int getSelectedCount(int class_id){
		List<t_member> classMembers = new ArrayList<>();
		classMembers.addAll(DBCacheImpl.getSchoolClassMembers(mClassInfo.class_id));
		if(classMembers.size() == 0) return 0;
		int count = 0;
		for(int i = 0;i<classMembers.size();i++){
			PersonData personData = classMembers.get(i).getPersonData();
			if(personData == null ) continue;
			if(BaseData.getInstance(getContext()).uid != personData.uid && ContactsSelectedUtils.contains(personData.uid, DBCacheImpl.getOneClassParentChild(mClassInfo.class_id, personData.uid), mClassInfo.class_id)){
				count++;
			}
		}
		return count;
	}
	
	
	public t_class getClassInfo(){
		return mClassInfo;
	}
	
	/**
	 * Unlike a checkbox click, this changes the store without notifying the fragment.
	 */
	public void setItemSelect(boolean flag,boolean is){
		mCheckbox.setChecked(flag);
		setAllChecked(flag);
	}
	
	public boolean isChecked(){
		return mCheckbox.isChecked();
	}
	
	/**
	 * Re-syncs the checkbox and selected count after the selection changed elsewhere.
	 */
	public void checkCheckedStatus(){
		mCheckbox.setChecked(isAllChecked());
		updates(mClassInfo.class_id);
	}
	
	/**
	 * Stops at the first eligible member who is not selected. Example: 3 eligible members with
	 * only the first two selected return false at the third.
	 */
	private boolean isAllChecked(){
		List<t_member> classMembers = new ArrayList<>();
		classMembers.addAll(DBCacheImpl.getSchoolClassMembers(mClassInfo.class_id));
		if(classMembers.size() == 0) return false;
		int count = 0;
		for(int i = 0;i<classMembers.size();i++){
			PersonData personData = classMembers.get(i).getPersonData();
			if(personData == null ) continue;
			if(BaseData.getInstance(getContext()).uid != personData.uid){
				count++;
				if(ContactsSelectedUtils.contains(personData.uid, DBCacheImpl.getOneClassParentChild(mClassInfo.class_id, personData.uid), mClassInfo.class_id)){
					continue;
				}else{
					return false;
				}
			}
		}
		// A class with no eligible members, such as one holding only the logged-in user, reports
		// false.
		return count != 0 ;
	}
	
	/**
	 * Adds or removes each eligible member under its parent and child pair and class id; the
	 * logged-in user and members without person data are skipped.
	 */
	private void setAllChecked(boolean flag) {
		List<t_member> classMembers = new ArrayList<>();
		classMembers.addAll(DBCacheImpl.getSchoolClassMembers(mClassInfo.class_id));
		for(int i = 0;i<classMembers.size();i++){
			PersonData personData = classMembers.get(i).getPersonData();
			if(personData == null ) continue;
			if(BaseData.getInstance(getContext()).uid != personData.uid){
				long uid = personData.uid;
				long child_uid = DBCacheImpl.getOneClassParentChild(mClassInfo.class_id, personData.uid);
				if(flag){
					ContactsSelectedUtils.addSelected(uid, child_uid, mClassInfo.class_id, personData);
				}else{
					ContactsSelectedUtils.removeSelected(uid, child_uid, mClassInfo.class_id);
				}
			}
		}
	}
	
	/**
	 * Reads the root's layout params, so it returns the XML height rather than a measured one.
	 */
	public int getItemViewHeight(){
		return mRoot.getLayoutParams().height;
	}
	
}
