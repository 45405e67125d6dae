/*
 * Binds one student row whose radio group records a manual attendance state into a map shared with
 * other rows, keyed by uid. Codes map to radios as 1 = late (radio_3), 3 = leave (radio_1) and 4 =
 * absent (radio_2); any other value shows no choice. setDate must run before user input counts,
 * because onCheckedChanged ignores clicks until a student is bound.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.edit;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import garneRio.EduYunClient.R;

public class ManualAttHolder extends RecyclerView.ViewHolder implements RadioGroup.OnCheckedChangeListener {
	private RadioGroup mGroup;
	private LinearLayout mainLayout;
	private Context context;
	public ImageView mHead;
	private TextView mName;
	private TextView mResult;
	private ManualStudent manualStudent;
	//考勤数据
	private final LongSparseArray<Integer> attResult;

	public ManualAttHolder(Context context, LongSparseArray<Integer> attResult) {
		// The row view is inflated with a null parent, so it is not attached here.
		super(createView(context));
		this.attResult = attResult;
		context.getResources();
		mGroup = itemView.findViewById(R.id.edit_radiogroup);
		mainLayout = itemView.findViewById(R.id.edit_main_layout);
		mHead = itemView.findViewById(R.id.edit_head_iamge);
		mName = itemView.findViewById(R.id.edit_name);
		mResult = itemView.findViewById(R.id.edit_result);
	}

	private static View createView(Context context) {
		return LayoutInflater.from(context).inflate(R.layout.view_attendance_manual_edit_item, null);
	}

	//显示数据
	public void setDate(ManualStudent data) {
		manualStudent = data;
		mName.setText(data.name);
		// The listener is detached while the group is set from stored data, so programmatic check
		// or clearCheck calls do not write back into attResult.
		mGroup.setOnCheckedChangeListener(null);
		// A uid with no entry reads as 0 and falls to the default branch, which shows no result
		// and clears the group.
		int state = attResult.get(data.uid, 0);
		switch (state) {
			case 1:
				mResult.setText("迟到");
				mGroup.check(R.id.edit_radio_3);
				break;
			case 3:
				mResult.setText("请假");
				mGroup.check(R.id.edit_radio_1);
				break;
			case 4:
				mResult.setText("缺勤");
				mGroup.check(R.id.edit_radio_2);
				break;
			default:
				mResult.setText(null);
				mGroup.clearCheck();
				break;

		}
		mGroup.setOnCheckedChangeListener(this);
	}


	@Override
	public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
		// This guard skips clicks that arrive before the first setDate.
		if (manualStudent == null) {
			return;
		}
		// An id not listed here, such as -1 from a cleared group, leaves the map and the label
		// unchanged.
		switch (checkedId) {
			case R.id.edit_radio_1:
				mResult.setText("请假");
				attResult.put(manualStudent.uid, 3);
				break;
			case R.id.edit_radio_2:
				mResult.setText("缺勤");
				attResult.put(manualStudent.uid, 4);
				break;
			case R.id.edit_radio_3:
				mResult.setText("迟到");
				attResult.put(manualStudent.uid, 1);
				break;
		}
	}

}
