/*
 * Shows classes not yet in a school as a list of checkboxes. A tap toggles a class's bChosed flag,
 * mirrors it into ClassEnterSchoolSelectClassActivity.classList at the same index, and asks the
 * activity to re-check its all-selected state. The adapter's list and the activity's static list
 * must therefore line up index for index. The context must be a
 * ClassEnterSchoolSelectClassActivity.
 */
package garneRio.EduYunClient.plugin.plugin_class.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_class.entity.ClassNoEnterSchoolEntity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassEnterSchoolSelectClassActivity;

public class ClassEnterSchoolSelectClassAdapter extends BaseAdapter {
	private List<ClassNoEnterSchoolEntity> list;
	private LayoutInflater inflater;
	private Context context;

	public ClassEnterSchoolSelectClassAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Does not refresh the view, so the caller must call notifyDataSetChanged after setting a new
	 * list.
	 */
	public void setInfoList(List<ClassNoEnterSchoolEntity> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_class_enter_school_select_class, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.className = convertView
					.findViewById(R.id.item_class_enter_school_select_class_name);
			viewHolder.divider = convertView.findViewById(R.id.class_enter_school_divider);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The divider separates a row from the one above, so the first row hides it.
		if(position == 0){
			viewHolder.divider.setVisibility(View.GONE);
		}else {
			viewHolder.divider.setVisibility(View.VISIBLE);
		}
		ClassNoEnterSchoolEntity entity = (ClassNoEnterSchoolEntity) getItem(position);
		viewHolder.className.setText(entity.className);
		// The checkbox reflects the entity's flag on every bind, so a recycled row does not keep
		// another class's checked state.
		viewHolder.className.setChecked(entity.bChosed);
		// The whole row handles the tap. The listener is reset on each bind so the captured
		// position is the row's current one.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The clicked view is the row itself, whose tag is the ViewHolder set when it was
				// inflated.
				ViewHolder holder = (ViewHolder) view.getTag();
				ClassNoEnterSchoolEntity entity = (ClassNoEnterSchoolEntity) getItem(position);
				entity.bChosed = !entity.bChosed;
				// The same position is used to index the activity's static list, so that list
				// needs at least position + 1 entries. Its entry gets the same value as the
				// adapter's entity.
				ClassEnterSchoolSelectClassActivity.classList.get(position)
						.bChosed = entity.bChosed;
				holder.className.setChecked(entity.bChosed);
				((ClassEnterSchoolSelectClassActivity)context).checkAllSelected();
			}
		});
		return convertView;
	}

	class ViewHolder {
		CheckBox className;
		View divider;
	}

}
