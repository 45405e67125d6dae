/*
 * Lets the user pick one or more classes that are not yet attached to a school and pass them on to
 * the school application screen. onCreate reads the target school id, wires the views, then sends
 * a TCP request. The listener hands successful replies to operationFunForClass, which rebuilds the
 * static classList and switches between the list and the empty-state views. Selection lives in
 * each entry's bChosed flag. The select-all panel, checkAllSelected and the confirm button all
 * read or write that flag. Pull-to-refresh repeats the same request.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.adapter.ClassEnterSchoolSelectClassAdapter;
import garneRio.EduYunClient.plugin.plugin_class.entity.ClassNoEnterSchoolEntity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.NoScrollListView;

public class ClassEnterSchoolSelectClassActivity extends BaseTitleActivity {
	private NoScrollListView listView;
	private ClassEnterSchoolSelectClassAdapter adapter;
	/**
	 * Static, so every instance of this screen shares one list and it outlives a single visit.
	 * init() hands this same object to the adapter, and operationFunForClass clears and refills it
	 * in place instead of assigning a new list. That is why refresh() only needs
	 * notifyDataSetChanged.
	 */
	public static List<ClassNoEnterSchoolEntity> classList = new ArrayList<ClassNoEnterSchoolEntity>();
	/**
	 * Mirrors the select-all checkbox; flipped by the all panel and recomputed by
	 * checkAllSelected.
	 */
	private boolean bAllChecked = false;
	private RelativeLayout allSelected;
	XRefreshView selectClassSwipeRefreshLayout;
	private LinearLayout noclass;

	private CheckBox allSelectSign;
	private TextView back;
	private LinearLayout classListhint;
	ScrollView listLayout;

	private TextView confirm;

	/**
	 * Stays 0 when the caller passed no "schoolID" extra; forwarded unchanged to the apply screen
	 * on confirm.
	 */
	private int schoolID = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_enter_school_select_class);
		getIntentData();
		init();
		requestGetAllClassNotEnterSchool();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	protected void getIntentData() {
		try {
			schoolID = getIntent().getIntExtra("schoolID", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		listView = (NoScrollListView) findViewById(R.id.class_enter_school_select_class_listview);
		adapter = new ClassEnterSchoolSelectClassAdapter(ClassEnterSchoolSelectClassActivity.this);
		adapter.setInfoList(classList);
		listView.setAdapter(adapter);

		classListhint = (LinearLayout) findViewById(R.id.class_enter_school_select_class_hint);
		allSelected = (RelativeLayout) findViewById(R.id.class_enter_school_select_class_all_panel);
		allSelected.setOnClickListener(mUnDoubleClickListener);

		noclass = (LinearLayout) findViewById(R.id.class_enter_school_no_class);
		back = (TextView) findViewById(R.id.class_enter_school_add_class);
		back.setOnClickListener(mUnDoubleClickListener);

		listLayout = (ScrollView) findViewById(R.id.class_enter_school_listlayout);

		allSelectSign = (CheckBox) findViewById(R.id.class_enter_school_select_class_all_button);
		selectClassSwipeRefreshLayout = (XRefreshView) findViewById(R.id.class_enter_school_select_class_view);
		selectClassSwipeRefreshLayout.setNestedScrollView(R.id.class_enter_school_listlayout);
		selectClassSwipeRefreshLayout.setPullRefreshEnable(true);
		selectClassSwipeRefreshLayout.setPinnedTime(mHostInterface.getRefreshPinnedTime());
		selectClassSwipeRefreshLayout.setCustomHeaderView(HostImpl.getHostInterface(ClassEnterSchoolSelectClassActivity.this).getRefreshViewHeader());
		selectClassSwipeRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onRefresh() {
				requestGetAllClassNotEnterSchool();
			}
		});
		confirm = (TextView) findViewById(R.id.class_enter_school_select_class_comfirm);
		confirm.setOnClickListener(mUnDoubleClickListener);


	}

	@Override
	public UnDoubleClickListenerEx getUnDoubleClickListener() {
		return new UnDoubleClickListenerEx() {
			@Override
			public void onUnDoubleClick(View v) {
				switch (v.getId()) {
					case R.id.class_enter_school_select_class_all_panel:
						// With no classes the tap is ignored, so the select-all state cannot turn
						// on over an empty list.
						if (classList == null || classList.size() == 0) {
							return;
						}
						bAllChecked = !bAllChecked;
						setAllCheck();
						break;
					case R.id.class_enter_school_add_class:
						Utility.PAGE_TYPE = false;
						Intent intent = new Intent(ClassEnterSchoolSelectClassActivity.this, ClassCreateActivity.class);
						startActivity(intent);
						break;
					case R.id.class_enter_school_select_class_comfirm:
						// Builds a comma-joined id string. With classes 5 and 9 chosen, the loop
						// yields "5,9," and the substring below trims it to "5,9".
						String classIDs = "";
						int bChecknum = 0;
						for (int i = 0; i < classList.size(); i++) {
							if (classList.get(i).bChosed) {
								classIDs += classList.get(i).classID + ",";
								bChecknum++;
							}
						}
						// The empty-string test guards the substring call below, which throws on
						// an empty string because its end index would be -1.
						if (bChecknum == 0 || classIDs.equals("")) {
							showMessage("请选择班级");
							return;
						}
						classIDs = classIDs.substring(0, classIDs.length() - 1);
						Intent intentNext = new Intent(ClassEnterSchoolSelectClassActivity.this, ClassEnterSchoolApplyActivity.class);
						intentNext.putExtra("classIds", classIDs);
						intentNext.putExtra("schoolID", schoolID);
						startActivity(intentNext);
						break;
				}
			}
		};
	}

	/**
	 * Pushes bAllChecked to the checkbox and to every entry's bChosed, then redraws the list. The
	 * null test in the loop condition ends the loop at once when there is no list.
	 */
	public void setAllCheck() {
		allSelectSign.setChecked(bAllChecked);
		for (int i = 0; classList != null && i < classList.size(); i++) {
			classList.get(i).bChosed = bAllChecked;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Recomputes bAllChecked from the entries: true only when the list is non-empty and every
	 * bChosed is set, stopping at the first unchosen entry. A null or empty list gives false.
	 */
	public void checkAllSelected() {
		if (classList != null && classList.size() != 0) {
			bAllChecked = true;
			for (int i = 0; i < classList.size(); i++) {
				if (!classList.get(i).bChosed) {
					bAllChecked = false;
					break;
				}
			}
		} else {
			bAllChecked = false;
		}
		allSelectSign.setChecked(bAllChecked);
	}

	@Override
	public void initTitle() {
		setTitleMiddle(getString(R.string.class_enter_school_select_class));
		setDefaultBack();
	}

	/**
	 * Shows the list and its hint when classList has entries, and the no-class panel otherwise.
	 */
	private void refresh() {
		adapter.notifyDataSetChanged();
		if (classList == null || classList.size() == 0) {
			listLayout.setVisibility(View.GONE);
			classListhint.setVisibility(View.GONE);
			noclass.setVisibility(View.VISIBLE);
		} else {
			listLayout.setVisibility(View.VISIBLE);
			classListhint.setVisibility(View.VISIBLE);
			noclass.setVisibility(View.GONE);
		}
	}

	private void requestGetAllClassNotEnterSchool() {
		try {
			JSONObject object = new JSONObject();
			object.put("uid", "" + BaseData.getInstance(ClassEnterSchoolSelectClassActivity.this).uid);
			showLoad();
			// Main command 20 and sub command 34 are the same pair that operationFun and
			// operationFunForClass test, so a reply is parsed only when both match. showLoad above
			// is paired with dismissLoad at the top of the listener.
			HostImpl.getHostInterface(this).startTcp(ClassEnterSchoolSelectClassActivity.this, 20, 34, object.toString(), getAllClass_NotEnter_listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final onTcpListener getAllClass_NotEnter_listener = new onTcpListener() {
		@Override
		public void onResult(Context context, TcpResult result) {
			// Both the loading and refresh indicators are cleared before any early return, so a
			// null or failed result still ends them. Such results leave classList as it was.
			dismissLoad();
			selectClassSwipeRefreshLayout.stopRefresh();
			if (result == null)
				return;
			if (!result.isSuccessed()) {
				return;
			}
			operationFun(result);
		}
	};

	private void operationFun(TcpResult result) {
		if (result.getMaincommond() == 20) {
			operationFunForClass(result);
		}
	}

	private void operationFunForClass(TcpResult result) {
		if (result.getSubcommond() == 34) {//获取所有不在学校的班级
			try {
				// Expects a JSON array of objects with class_id and name; optInt and optString
				// give 0 and "" for a missing key. Content that is not an array throws before
				// clear(), so the old list stays. refresh() is skipped on any exception.
				JSONArray array = new JSONArray(result.getContent());
				classList.clear();
				for (int i = 0; i < array.length(); i++) {
					JSONObject node = array.getJSONObject(i);
					ClassNoEnterSchoolEntity entity = new ClassNoEnterSchoolEntity();
					entity.classID = node.optInt("class_id");
					entity.className = node.optString("name");
					classList.add(entity);
				}
				refresh();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
