/*
 * Lets the user pick classes, grouped by grade, from a list fetched with the int extra
 * "IntentData", and returns result code SCREEN_SELECT_CLASS when the right title button is
 * pressed. The picks live in the static publishInfoList, so they remain readable after this screen
 * finishes. Three hand-kept tallies must agree: each grade's checked flag with its child check
 * list holding one true per checked class, the static IfIsChecked holding one true per fully
 * checked grade, and the select-all box. The click handlers tick that box when IfIsChecked has as
 * many entries as there are grades. Child clicks, group checkbox clicks and the select-all
 * listener each update all three, and clickState keeps select-all from reacting to changes made by
 * those clicks.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity.ScreenClassesEntity;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ScreenClassActivity extends BaseTitleActivity{
	
	/**
	 * Value 1, passed to setResult by onClickRight; it is a static field, not a constant.
	 */
	public  static  int SCREEN_SELECT_CLASS=1;
	private ScreenClassesEntity entity;
	private CheckBox allCheck;
	private int is_publish = 0;
	private ExpandableListView class_List;
	private ScreenClassAdapter mAdapter;
	private ScrollView sv_class;
	/**
	 * Static, so the selected class objects are shared across instances and remain after finish;
	 * entries are added and removed as objects with List.add and List.remove(Object).
	 */
	public static List<ScreenClassesEntity.HomeworkClass> publishInfoList=new ArrayList<>();
	/**
	 * Only its size matters: it holds one true per fully checked grade, and remove(true) drops one
	 * entry because every element is true.
	 */
	public static List<Boolean> IfIsChecked=new ArrayList<>();
	/**
	 * Set to 1 by a child or group click while select-all is ticked, so the select-all listener
	 * ignores the unticking that follows and resets the flag to 0.
	 */
	public int clickState;

	@Override
	public void initTitle() {
		setDefaultBack();
		 setTitleMiddle("选择班级");
		 setTitleRight("完成");
	}

	@Override
	public void onResume() {
		super.onResume();
		// The selection list is emptied on resume only while no classes have been loaded yet.
		if (entity == null) {
			publishInfoList.clear();
		}
	}

	@Override
	public void onClickRight() {
		// No Intent is attached to the result; the picks reach other code only through
		// publishInfoList.
		setResult(SCREEN_SELECT_CLASS);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework_screen_class);
		// 0 when the extra is missing; it is sent with the class request.
		is_publish = getIntent().getIntExtra("IntentData",0);
		// IfIsChecked is static, so counts left from an earlier visit would otherwise break the
		// select-all size comparison.
		IfIsChecked.clear();
		initView();
		// The request starts before initEvent attaches the select-all listener, which returns
		// early while entity is still null.
		getScreenClasses();
		initEvent();
		}
	
	private void initView(){
		allCheck = (CheckBox) findViewById(R.id.allCheck);
		class_List = (ExpandableListView) findViewById(R.id.class_List);
		class_List.setGroupIndicator(null); //去掉groupView左侧的箭头图标
		sv_class = (ScrollView) findViewById(R.id.sv_class);
		sv_class.smoothScrollTo(0, 0);
	}

	private void initEvent(){

		allCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (clickState == 1) { // 由班级或年级点击引起的全选状态变化，不处理
					clickState = 0;
				} else {
					if (entity == null) {
						return;
					}
					// Selecting all rebuilds every tally from scratch. Each grade adds one true to
					// IfIsChecked, and its cleared child list is refilled in index order, so
					// add(j, true) always appends. For example two grades of 3 and 2 classes end
					// with IfIsChecked size 2, child lists of sizes 3 and 2, and five classes in
					// publishInfoList.
					if (isChecked) {
						publishInfoList.clear();
						IfIsChecked.clear();
						for (int i = 0; i < entity.grade_list.size(); i++) {//年级集合
							IfIsChecked.add(true);
							entity.grade_list.get(i).getChildCheckList().clear();
							if(isChecked&&!entity.grade_list.get(i).isCheck()){
								entity.grade_list.get(i).setCheck(isChecked);
							}else if(!isChecked&&entity.grade_list.get(i).isCheck()){
								entity.grade_list.get(i).setCheck(isChecked);
							}
							for (int j = 0; j < entity.grade_list.get(i).class_list.size(); j++) {
								entity.grade_list.get(i).class_list.get(j).setCheck(true);
								publishInfoList.add(entity.grade_list.get(i).class_list.get(j));
								entity.grade_list.get(i).getChildCheckList().add(j,true);
							}
						}
						mAdapter.notifyDataSetChanged();
					} else {
						// Clearing all empties both static lists and each grade's child list, and
						// unchecks every grade and class.
						publishInfoList.clear();
						IfIsChecked.clear();
						for (int i = 0; i < entity.grade_list.size(); i++) {
							for (int j = 0; j < entity.grade_list.get(i).class_list.size(); j++) {
								entity.grade_list.get(i).setCheck(isChecked);
								entity.grade_list.get(i).class_list.get(j).setCheck(false);
							}
							entity.grade_list.get(i).getChildCheckList().clear();
						}
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
	
	private void getScreenClasses(){
		// Without a network connection the empty view replaces the data view, an error message is
		// shown and no request is made.
		if(!Utility.isNetworkAvailable(this)){
			findViewById(R.id.no_info).setVisibility(View.VISIBLE);
			findViewById(R.id.get_data).setVisibility(View.GONE);
			showMessage("网络异常");
			return;
		}
		findViewById(R.id.no_info).setVisibility(View.GONE);
		findViewById(R.id.get_data).setVisibility(View.VISIBLE);
		ScreenClassesEntity.getScreenClasses(this, is_publish, new OnNetRequestListener<ScreenClassesEntity>() {
			@Override
			public void onRequest(ScreenClassesEntity result, String message) {
				// On a null result the empty view is shown and entity stays null, so no adapter is
				// ever attached.
				if (result == null) {
					findViewById(R.id.no_info).setVisibility(View.VISIBLE);
					showMessage(message);
					return;
				}
				entity=result;
				// The adapter is created only after entity is set, since every adapter method
				// dereferences it.
				initList();
			}
		});
	}

	
	private void initList(){
		mAdapter=new ScreenClassAdapter();
		class_List.setAdapter(mAdapter);
		class_List.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				if(allCheck.isChecked()){
					clickState=1; // 随后对全选框的改动不触发全选逻辑
				}else{
					clickState=0;
				}
				// Unchecking a class: if its grade was full (child list size equal to class
				// count), the grade first leaves IfIsChecked; then the class leaves
				// publishInfoList and one true leaves the child list.
				if(entity.grade_list.get(groupPosition).class_list.get(childPosition).isCheck()){
					if(entity.grade_list.get(groupPosition).getChildCheckList().size()==entity.grade_list.get(groupPosition).class_list.size()){
						IfIsChecked.remove(true);
					}
					entity.grade_list.get(groupPosition).class_list.get(childPosition).setCheck(false);
					publishInfoList.remove(entity.grade_list.get(groupPosition).class_list.get(childPosition));
					entity.grade_list.get(groupPosition).getChildCheckList().remove(true);
				}else if(!entity.grade_list.get(groupPosition).class_list.get(childPosition).isCheck()){
					entity.grade_list.get(groupPosition).class_list.get(childPosition).setCheck(true);
					publishInfoList.add(entity.grade_list.get(groupPosition).class_list.get(childPosition));
					// This size guard keeps the child list from growing past the grade's class
					// count.
					if(entity.grade_list.get(groupPosition).getChildCheckList().size()<entity.grade_list.get(groupPosition).class_list.size()){
						entity.grade_list.get(groupPosition).getChildCheckList().add(true);
					}
				}
				// Grade state is recomputed from the tally. Example: a grade of 3 classes with 2
				// checked has a child list of size 2; checking the third makes it 3, so the grade
				// is flagged and adds a true to IfIsChecked, and select-all is ticked if that
				// brings IfIsChecked up to the number of grades.
				if(entity.grade_list.get(groupPosition).getChildCheckList().size()==entity.grade_list.get(groupPosition).class_list.size()){
					entity.grade_list.get(groupPosition).setCheck(true);
					if(entity.grade_list.get(groupPosition).isCheck()){
						IfIsChecked.add(true);
					}
				}else{
					entity.grade_list.get(groupPosition).setCheck(false);
				}
				if(IfIsChecked.size()==entity.grade_list.size()){
					allCheck.setChecked(true);
				}else{
					allCheck.setChecked(false);
				}
				mAdapter.notifyDataSetChanged();
				// Returning false leaves the click unconsumed for the list's default handling.
				return false;
			}
		});
	}
	
	class ScreenClassAdapter extends BaseExpandableListAdapter{

		@Override
		public int getGroupCount() {
			// A null grade list gives zero groups, so the list stays empty.
			return entity.grade_list==null? 0 :entity.grade_list.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if(entity.grade_list==null||entity.grade_list.size()==0) return 0;
			if(entity.grade_list.get(groupPosition).class_list==null||entity.grade_list.get(groupPosition).class_list.size()==0){
				return 0;
			}else{
				return entity.grade_list.get(groupPosition).class_list.size();
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			// getGroup and getChild return the positions themselves rather than data objects; the
			// views read entity directly instead.
			return groupPosition;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupViewHolder groupHolder;
			if(convertView == null){
				groupHolder = new GroupViewHolder();
				convertView = LayoutInflater.from(ScreenClassActivity.this).inflate(R.layout.school_choseclass_list_group_layout,
						parent, false);
				groupHolder.GradeName = (TextView) convertView.findViewById(R.id.choseClass_list_groupText);
				groupHolder.goupCheck=(CheckBox) convertView.findViewById(R.id.choseClass_list_groupCheckbox);
				convertView.setTag(groupHolder);
			}else{
				groupHolder = (GroupViewHolder) convertView.getTag();
			}	
			groupHolder.GradeName.setText(entity.grade_list.get(groupPosition).grade_name);
			if(entity.grade_list.get(groupPosition).isCheck()){
				groupHolder.goupCheck.setChecked(true);
			}else{
				groupHolder.goupCheck.setChecked(false);
			}
			// The listener is set again on every bind with the current groupPosition, so a
			// recycled row acts on the grade it now shows.
			groupHolder.goupCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(allCheck.isChecked()){
						clickState=1; // 随后对全选框的改动不触发全选逻辑
					}else{
						clickState=0;
					}
					// A checkbox's click listener runs after the box has toggled, so this is the
					// new state.
					boolean isCheck=groupHolder.goupCheck.isChecked();
					entity.grade_list.get(groupPosition).setCheck(isCheck);
					// Only classes whose state actually changes are added to or removed from
					// publishInfoList, so checking a partly checked grade adds just the missing
					// ones; unchecking empties the child list.
					for(int i=0;i<entity.grade_list.get(groupPosition).class_list.size();i++){
						if(isCheck&&!entity.grade_list.get(groupPosition).class_list.get(i).isCheck()){
							publishInfoList.add(entity.grade_list.get(groupPosition).class_list.get(i));
							entity.grade_list.get(groupPosition).getChildCheckList().add(true);
						}else if(!isCheck&&entity.grade_list.get(groupPosition).class_list.get(i).isCheck()){
							publishInfoList.remove(entity.grade_list.get(groupPosition).class_list.get(i));
							entity.grade_list.get(groupPosition).getChildCheckList().clear();
						}
						entity.grade_list.get(groupPosition).class_list.get(i).setCheck(isCheck);
					}
					// IfIsChecked grows only while below the grade count, which keeps it within
					// range of the equality test against grade_list.size() below.
					if(isCheck&&IfIsChecked.size()<entity.grade_list.size()){
							IfIsChecked.add(true);
					}else if(!isCheck){
						IfIsChecked.remove(true);
					}
					if(IfIsChecked.size()==entity.grade_list.size()){
						allCheck.setChecked(true);
					}else{
						allCheck.setChecked(false);
					}
					// Redraws both levels so the grade's class checkboxes follow the new state.
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ItemViewHolder itemHolder;
			if(convertView == null){
				itemHolder = new ItemViewHolder();
				convertView = LayoutInflater.from(ScreenClassActivity.this).inflate(R.layout.school_choseclass_list_item_layout,
						parent, false);
				itemHolder.className = (TextView) convertView.findViewById(R.id.choseClass_list_itemText);
				itemHolder.itemCheck=(CheckBox) convertView.findViewById(R.id.choseClass_list_itemCheckbox);
				itemHolder.itemView = (RelativeLayout) convertView.findViewById(R.id.choseClass_list_itemView);
				convertView.setTag(itemHolder);
			}else{
				itemHolder = (ItemViewHolder) convertView.getTag();
			}
			itemHolder.className.setText(entity.grade_list.get(groupPosition).class_list.get(childPosition).class_name);
			// The checkbox is set from the model on every bind, because recycled rows keep their
			// previous checked state and child clicks change only the model before redrawing.
			if(entity.grade_list.get(groupPosition).class_list.get(childPosition).isCheck()){
				itemHolder.itemCheck.setChecked(true);
			}else{
				itemHolder.itemCheck.setChecked(false);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Must return true for the child click listener set in initList to be called.
			return true;
		}

		class GroupViewHolder {
			TextView GradeName;
			CheckBox goupCheck;
		}

		class ItemViewHolder {
			TextView className;
			RelativeLayout itemView;
			CheckBox itemCheck;
		}
	}
}
