/*
 * Previews a manual attendance report passed in the intent and submits it. onCreate checks the
 * intent data, builds the views in initLayout, then fills them in initData; that order matters
 * because initData writes into views that initLayout looks up. Four banner tabs switch which
 * result list (absent, leave, late, normal) fills showStudents, and the row label follows the
 * checked tab. The send button posts through AttRequestUtils.editManualAtt. A positive code
 * notifies the statistics screen, then closes the edit activity and this one.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.edit;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualEditPreviewIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.statistics.AttendanceManualStatisticsActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.util.AttRequestUtils;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.RecyclerUtil;

public class ManualPreviewActivity extends BaseTitleActivity implements RadioGroup.OnCheckedChangeListener {
	private final int UPDATE_NUMBER = 1;
	private final int UPDATE_ARROW = 2;
	private final int UPDATE_DIVIDER = 3;
	private TextView mAttendanceName, mAttContent1, mAttContent2, mAttContent3, mAttContent4;
	private TextView mNumText1, mNumText2, mNumText3, mNumText4;
	private RadioGroup mRadioGroup;
	private Drawable mHead;
	private TextView nodata;
	private StudentAdapter mAdapter;
	/**
	 * This is the list StudentAdapter indexes into; each RecyclerUtil.updateRecycler call refills
	 * it from one of the four result lists.
	 */
	private final List<ManualStudent> showStudents = new ArrayList<>();
	private AttendanceManualEditPreviewIntentData mPrevieData;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Missing data shows a message and finishes before setContentView, so no view code runs on
		// null.
		mPrevieData = (AttendanceManualEditPreviewIntentData) intent.getSerializableExtra("IntentData");
		if (mPrevieData == null) {
			showMessage("data null");
			finish();
			return;
		}
		setContentView(R.layout.activity_manual_att_preview);
		initLayout();
		initData();
	}

	private void initData() {
		//显示各种考勤结果
		mAttendanceName.setText(mPrevieData.mAttName);
		// An empty report name is shown as 无.
		mAttContent1.setText(String.format(Locale.getDefault(), "考勤名称：%s", TextUtils.isEmpty(mPrevieData.mReportName) ? "无" : mPrevieData.mReportName));
		SimpleDateFormat formatDate = new SimpleDateFormat("考勤时间：yyyy/MM/dd HH:mm", Locale.getDefault());
		mAttContent2.setText(formatDate.format(mPrevieData.mReportDate));
		// mClassId of 0 selects the dorm label, and any other value selects the class label; both
		// join pName and cName.
		if (mPrevieData.mClassId == 0) {
			String label = mPrevieData.pName + mPrevieData.cName;
			mAttContent3.setText(String.format(Locale.getDefault(), "考勤宿舍：%s", label));
		} else {
			String label = mPrevieData.pName + mPrevieData.cName;
			mAttContent3.setText(String.format(Locale.getDefault(), "考勤班级：%s", label));
		}
		// The expected headcount is the sum of the four lists, e.g. 2 absent + 1 leave + 0 late +
		// 27 normal = 30.
		int all = mPrevieData.absent_list.size() + mPrevieData.leave_list.size() + mPrevieData.late_list.size() + mPrevieData.normal_list.size();
		mAttContent4.setText(String.format(Locale.getDefault(), "应考勤人数：%d人", all));
		//显示考勤列表
		RecyclerUtil.updateRecycler(mAdapter, showStudents, mPrevieData.absent_list, nodata);
		//显示考勤数据
		mNumText1.setText(String.valueOf(mPrevieData.absent_list.size()));
		// The banner numbers follow the tab order absent, leave, late, normal; the absent count is
		// set just above.
		mNumText2.setText(String.valueOf(mPrevieData.leave_list.size()));
		mNumText3.setText(String.valueOf(mPrevieData.late_list.size()));
		mNumText4.setText(String.valueOf(mPrevieData.normal_list.size()));
	}

	private void initLayout() {
		mHead = getResources().getDrawable(R.drawable.growth_default_head);
		mAttendanceName = findViewById(R.id.attendance_type_name);
		mAttContent1 = findViewById(R.id.summary_attendance_content_1);
		mAttContent2 = findViewById(R.id.summary_attendance_content_2);
		mAttContent3 = findViewById(R.id.summary_attendance_content_3);
		mAttContent4 = findViewById(R.id.summary_attendance_content_4);
		mRadioGroup = findViewById(R.id.banner_radio_group);
		// Only the layout's initial checked radio is highlighted here; if none is checked (-1), no
		// number is marked selected.
		mRadioGroup.setOnCheckedChangeListener(this);
		mNumText1 = findViewById(R.id.banner_number_1);
		mNumText2 = findViewById(R.id.banner_number_2);
		mNumText3 = findViewById(R.id.banner_number_3);
		mNumText4 = findViewById(R.id.banner_number_4);
		//确定选中状态
		updateNumSelected(mRadioGroup.getCheckedRadioButtonId());
		findViewById(R.id.manual_edit_send).setOnClickListener(mUnDoubleClickListener);

		nodata = findViewById(R.id.attendance_nodata);

		RecyclerView mListView = findViewById(R.id.attendance_recycle);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		mListView.setLayoutManager(layoutManager);//这里用线性显示 类似于listview
		mListView.setItemAnimator(new MDefaultItemAnimator());
		// StudentAdapter uses the default view type 0, so this allows up to 10 spare rows in the
		// pool.
		mListView.getRecycledViewPool().setMaxRecycledViews(0, 10);
		mListView.setHasFixedSize(true);
		mAdapter = new StudentAdapter();
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void initTitle() {
		setDefaultBack();
		setTitleMiddle("手动考勤");
	}

	/**
	 * The right title button does nothing on this screen.
	 */
	@Override
	public void onClickRight() {

	}

	/**
	 * Marks the number matching the checked tab as selected and clears the others; an unknown id
	 * leaves the previous highlight.
	 */
	private void updateNumSelected(int checkId) {
		switch (checkId) {
			case R.id.banner_radio_1:
				mNumText1.setSelected(true);
				mNumText2.setSelected(false);
				mNumText3.setSelected(false);
				mNumText4.setSelected(false);
				break;
			case R.id.banner_radio_2:
				mNumText1.setSelected(false);
				mNumText2.setSelected(true);
				mNumText3.setSelected(false);
				mNumText4.setSelected(false);
				break;
			case R.id.banner_radio_3:
				mNumText1.setSelected(false);
				mNumText2.setSelected(false);
				mNumText3.setSelected(true);
				mNumText4.setSelected(false);
				break;
			case R.id.banner_radio_4:
				mNumText1.setSelected(false);
				mNumText2.setSelected(false);
				mNumText3.setSelected(false);
				mNumText4.setSelected(true);
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
		// The highlight is updated first, then the list is swapped; the nodata view is passed
		// along with each list.
		updateNumSelected(checkedId);
		switch (checkedId) {
			case R.id.banner_radio_1://缺勤
				RecyclerUtil.updateRecycler(mAdapter, showStudents, mPrevieData.absent_list, nodata);
				break;
			case R.id.banner_radio_2://请假
				RecyclerUtil.updateRecycler(mAdapter, showStudents, mPrevieData.leave_list, nodata);
				break;
			case R.id.banner_radio_3://迟到
				RecyclerUtil.updateRecycler(mAdapter, showStudents, mPrevieData.late_list, nodata);
				break;
			case R.id.banner_radio_4://正常
				RecyclerUtil.updateRecycler(mAdapter, showStudents, mPrevieData.normal_list, nodata);
				break;
		}
	}

	@Override
	public UnDoubleClickListenerEx getUnDoubleClickListener() {
		return new UnDoubleClickListenerEx() {
			@Override
			public void onUnDoubleClick(View view) {
				int vid = view.getId();
				if (vid == R.id.manual_edit_send) {
					sendResult();
				}
			}
		};
	}

	/**
	 * The loading indicator is dismissed on every response, and the returned json is shown as the
	 * message. Only a non-null code above 0 leads to the exit path; otherwise the screen stays
	 * open so the user can send again.
	 */
	private void sendResult() {
		showLoad();
		AttRequestUtils.editManualAtt(this, mPrevieData, new OnNetRequestListener<Integer>() {
					@Override
					public void onRequest(Integer code, String json) {
						dismissLoad();
						showMessage(json);
						if (code != null && code > 0) {
							// Statistics are notified first, then the edit activity is closed,
							// then this one finishes.
							AttendanceManualStatisticsActivity.noticeStatisticsUpdate(ManualPreviewActivity.this);
							//发送管理提交后,编辑界面结束
							ActivityListUtil.finishActivity(ManualPreviewActivity.this, AttendanceManualEditActivity.class);
							finish();
						}
					}
				}
		);
	}

	/**
	 * Rows come from showStudents, but the label is taken from the checked tab rather than from
	 * each student's data.
	 */
	private class StudentAdapter extends RecyclerView.Adapter<StudentItem> {

		@Override
		public StudentItem onCreateViewHolder(ViewGroup parent, int viewType) {
			return new StudentItem(LayoutInflater.from(ManualPreviewActivity.this).inflate(R.layout.view_attendance_manual_edit_preview_stu_item, parent, false));
		}

		@Override
		public void onBindViewHolder(StudentItem holder, int position) {
			ManualStudent manualStudent = showStudents.get(position);
			holder.name.setText(manualStudent.name);
			String img_url = manualStudent.img;
			if (TextUtils.isEmpty(img_url)) {
				// Clearing the tag stops a stale url from matching when this recycled row later
				// gets an avatar.
				holder.image.setTag(null);
				holder.image.setImageDrawable(mHead);
			} else if (!img_url.equals(holder.image.getTag())) {//判断新老数据的头像是否一样,一样就不再获取图片资源
				holder.image.setTag(img_url);
				FileCacheForImage.DownloadImage(img_url, holder.image, new FileCacheForImage.SimpleDownCaCheListener(mHead));
			}
			// The checked id is read at bind time, so rows rebound after a tab change show that
			// tab's label.
			int checkId = mRadioGroup.getCheckedRadioButtonId();
			switch (checkId) {
				case R.id.banner_radio_1:
					holder.number.setText("缺勤");
					break;
				case R.id.banner_radio_2:
					holder.number.setText("请假");
					break;
				case R.id.banner_radio_3:
					holder.number.setText("迟到");
					break;
				case R.id.banner_radio_4:
					holder.number.setText("正常");
					break;
			}
		}

		@Override
		public int getItemCount() {
			return showStudents.size();
		}
	}

	/**
	 * Holds the avatar, name and result label views of one preview row.
	 */
	private class StudentItem extends RecyclerView.ViewHolder {
		private ImageView image;
		private TextView name;
		private TextView number;

		public StudentItem(View itemView) {
			super(itemView);
			image = itemView.findViewById(R.id.item_iamge);
			name = itemView.findViewById(R.id.item_name);
			number = itemView.findViewById(R.id.item_number);
		}
	}


}
