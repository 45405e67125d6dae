/*
 * Lists the schools a class can join. Each row shows a school name with dividers based on its
 * position, and a tap hands the chosen school's details, together with the class id set on the
 * adapter, to ClassEnterSchoolActivity. The list is fixed at construction. Changing its contents
 * needs a notifyDataSetChanged from the caller.
 */
package garneRio.EduYunClient.plugin.plugin_class.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_class.entity.ClassEnterSchoolListInfo;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassEnterSchoolActivity;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSchoolEnterSearchResultIntentData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

public class ClassEnterSchoolAdapter extends BaseAdapter {
	private final List<ClassEnterSchoolListInfo> list;
	private ClassEnterSchoolActivity classEnterSchoolActivity;
	
	public ClassEnterSchoolAdapter(ClassEnterSchoolActivity classEnterSchoolActivity, List<ClassEnterSchoolListInfo> list) {
		this.classEnterSchoolActivity = classEnterSchoolActivity;
		this.list=list;
	}

	/**
	 * Stays 0 until setClassID is called. It is read when a row is tapped, not when the row is
	 * bound, so a later call still reaches rows already on screen.
	 */
	private int classID = 0;
	public void setClassID(int classID) {
		this.classID = classID;
	}

	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the school id as the row id, so the list view can identify a row by school.
		return list.get(position).schoolId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// Inflates a row and caches its views in a ViewHolder on first use. Recycled rows take it
		// back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(classEnterSchoolActivity);
			convertView = inflater.inflate(R.layout.item_school_list,
					parent, false);
			viewHolder.school_name = convertView.findViewById(R.id.item_school_list_name);
			viewHolder.divider = convertView.findViewById(R.id.school_list_divider);
			viewHolder.padding = convertView.findViewById(R.id.school_list_divider_padding);
			viewHolder.start = convertView.findViewById(R.id.school_list_divider_start);
			viewHolder.clickpanel=convertView.findViewById(R.id.school_list_clickpanel);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		// The start divider is shown only above the first row and hidden on every other row,
		// including recycled ones.
		if(position==0){
			viewHolder.start.setVisibility(View.VISIBLE);
		}else{
			viewHolder.start.setVisibility(View.GONE);
		}

		// The last row gets the full divider and the rest get the padded one. Example with three
		// schools: rows 0 and 1 padded, row 2 full.
		if(position==getCount()-1){
			viewHolder.padding.setVisibility(View.GONE);
			viewHolder.divider.setVisibility(View.VISIBLE);
		}else{
			viewHolder.padding.setVisibility(View.VISIBLE);
			viewHolder.divider.setVisibility(View.GONE);
		}

		final ClassEnterSchoolListInfo info=list.get(position);

		viewHolder.school_name.setText(info.schoolName);

		// The listener is replaced on each bind so the captured info matches the row's current
		// school. It copies name, id, address, contacts and the adapter's class id into the intent
		// data for the activity.
		viewHolder.clickpanel.setOnClickListener(new UnDoubleClickListener() {
			@Override
			public void onUnDoubleClick(View view) {
				ActivityClassSchoolEnterSearchResultIntentData intentData=new ActivityClassSchoolEnterSearchResultIntentData();
				intentData.schoolName=info.schoolName;
				intentData.schoolID=info.schoolId;
				intentData.schoolAddr=info.schoolAddress;
				intentData.classID=classID;
				intentData.schoolOwnerBeans=info.contacts;
				classEnterSchoolActivity.goClickPanel(intentData);
			}
		});

		return convertView;
	}

	class ViewHolder{
		TextView school_name;
		View divider,padding;
		RelativeLayout clickpanel;
		View start;
	}
}
