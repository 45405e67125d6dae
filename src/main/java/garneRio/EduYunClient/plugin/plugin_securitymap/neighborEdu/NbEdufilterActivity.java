/*
 * Lets the user edit a nearby-education search filter and shows the matching list. onCreate reads
 * the center point and "showlist" flag from the intent, binds the views, and copies the shared
 * NbEdufilterData singleton into a private TempFilterData working copy. Unless "showlist" is set,
 * it also requests the list at once. onResume fetches the picker enumerations (category, type-tree
 * and item lists), and the cascading pickers write their choices only into the working copy. The
 * search button sends that copy to NbEduListData.getEduList and fills the adapter, and only the
 * right title button writes the copy and the current label texts back to the singleton.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class NbEdufilterActivity extends BaseTitleActivity {
	/**
	 * Shared filter state. It is read once in initFilter and written only by savefilterData, and
	 * it also supplies page_size and last_id to every list request.
	 */
	private NbEdufilterData filter_data;
	/**
	 * Working copy that every click and picker edits. Because nothing reaches filter_data until
	 * onClickRight, leaving through the left button drops the edits.
	 */
	private TempFilterData mTempFilterData;
	private NbEduListData mData;
	private ListView mListView;
	private NbEduListAdapter mAdapter;
	private LinearLayout noList, control,filterPanel;
	private TextView dis_500m_text, dis_1km_text, dis_2km_text, dis_5km_text, dis_10km_text,filter_control;
	private EditText searchText;
	private TextView filter_all,filter_teacher,filter_gov,rank,grade,subject,cert,method,size;
	private View line_all,line_teacher,line_gov;
	private RelativeLayout rank_panel,grade_panel,subject_panel,cert_panel,method_panel,size_panel;
	/**
	 * Read from the "center" intent extra and passed to every list request and to the adapter.
	 */
	public LatLng centerPoint;
	/**
	 * True when the caller wants the editor view: the search panel starts expanded, the title
	 * differs and no list request is made on start.
	 */
	boolean showList = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getIntentdata must run before initView, which reads showList to set the panel state.
		// initFilter must follow initView because it writes into the bound views.
		super.onCreate(savedInstanceState);
		getIntentdata();
		setContentView(R.layout.activity_neighboredu_filter);
		initView();
		initFilter();
		initData();

	}

	/**
	 * Mirrors the editable fields of NbEdufilterData so that edits can be discarded or copied back
	 * field by field.
	 */
	private class TempFilterData{
		public String context;
		public int radius;
		/**
		 * Holds a single id as text, built by setfilterData from the most specific of subject,
		 * grade and rank.
		 */
		public String types;
		/**
		 * 0, 1 or 2. setColor highlights the filter_teacher, filter_gov and filter_all tab
		 * respectively, and type 2 hides the extra filter panel.
		 */
		public int filter_type;
		public int validation_info;
		public int year;
		public int gender;
		public int teacher_count;
		public int teaching_mode;
		/**
		 * rank, grade and subject hold ids taken from T_List, with 0 meaning nothing is chosen.
		 * grade is only offered once rank is set, and subject only once grade is set.
		 */
		public int rank;
		public int grade;
		public int subject;
	}

	/**
	 * Copies every field from the singleton into the working copy, then restores the tab,
	 * distance, search text and label state from it.
	 */
	private void initFilter() {
		filter_data = NbEdufilterData.getInstance();
		mTempFilterData = new TempFilterData();
		mTempFilterData.context = filter_data.context;
		mTempFilterData.radius = filter_data.radius;
		mTempFilterData.filter_type = filter_data.filter_type;

		mTempFilterData.types = filter_data.types;
		mTempFilterData.validation_info = filter_data.validation_info;
		mTempFilterData.year = filter_data.year;
		mTempFilterData.gender = filter_data.gender;
		mTempFilterData.teacher_count = filter_data.teacher_count;
		mTempFilterData.teaching_mode = filter_data.teaching_mode;
		mTempFilterData.rank = filter_data.rank;
		mTempFilterData.grade = filter_data.grade;
		mTempFilterData.subject = filter_data.subject;
		setColor(filter_data.filter_type);
		// Only the five radii the buttons offer are mapped, to indexes 0 to 4. Any other stored
		// radius skips setDisTextColor, so the distance labels keep their layout styling.
		if (filter_data.radius == 500) {
			setDisTextColor(0);
		} else if (filter_data.radius == 1000) {
			setDisTextColor(1);
		} else if (filter_data.radius == 2000) {
			setDisTextColor(2);
		} else if (filter_data.radius == 5000) {
			setDisTextColor(3);
		} else if (filter_data.radius == 10000) {
			setDisTextColor(4);
		}
		searchText.setText(filter_data.context);
		// The extra cert/method/size row applies only to types 0 and 1, so the "all" type hides
		// it.
		if (filter_data.filter_type == 2){
			filterPanel.setVisibility(View.GONE);
		}else{
			filterPanel.setVisibility(View.VISIBLE);
		}
		setFilterSelection();
		// false restores the extra labels from seletedMap rather than resetting them to category
		// names.
		setExtraFilterSelection(false);
	}


	/**
	 * Puts into types only the deepest level selected. For example, rank 3, grade 12 and subject 0
	 * gives "12", and all three at 0 gives the empty string. It must run just before
	 * requestDataWithFilter, which reads types and context from the working copy.
	 */
	private void setfilterData(){
		String types = "";
		if (mTempFilterData.subject != 0){
			types = types + mTempFilterData.subject;
		}else if (mTempFilterData.grade != 0){
			types = types + mTempFilterData.grade;
		}else if (mTempFilterData.rank != 0){
			types = types + mTempFilterData.rank;
		}
		mTempFilterData.types = types;
		mTempFilterData.context = searchText.getText().toString().trim();
	}

	/**
	 * Writes the working copy back to the singleton and records the visible label texts in
	 * seletedMap. Keys 1 to 3 hold the rank, grade and subject labels, and keys 4 to 6 hold the
	 * extra labels only when the type is not 2.
	 */
	private void savefilterData(){
		filter_data.types = mTempFilterData.types;
		filter_data.context = mTempFilterData.context;
		filter_data.filter_type = mTempFilterData.filter_type;
		filter_data.radius = mTempFilterData.radius;
		filter_data.validation_info = mTempFilterData.validation_info;
		filter_data.year = mTempFilterData.year;
		filter_data.gender = mTempFilterData.gender;
		filter_data.teacher_count = mTempFilterData.teacher_count;
		filter_data.teaching_mode = mTempFilterData.teaching_mode;
		filter_data.rank = mTempFilterData.rank;
		filter_data.grade = mTempFilterData.grade;
		filter_data.subject = mTempFilterData.subject;
		// The map is reused and cleared, so labels saved under an earlier type do not survive into
		// this save.
		if (filter_data.seletedMap == null){
			filter_data.seletedMap = new HashMap<>();
		}else{
			filter_data.seletedMap.clear();
		}
		filter_data.seletedMap.put(1,rank.getText().toString());
		filter_data.seletedMap.put(2,grade.getText().toString());
		filter_data.seletedMap.put(3,subject.getText().toString());
		if (filter_data.filter_type != 2){
			filter_data.seletedMap.put(4,cert.getText().toString());
			filter_data.seletedMap.put(5,method.getText().toString());
			filter_data.seletedMap.put(6,size.getText().toString());
		}
	}

	private void getIntentdata(){

		Intent mIntent = getIntent();
		centerPoint = mIntent.getParcelableExtra("center");
		// Defaults to false when the extra is absent.
		showList = mIntent.getBooleanExtra("showlist",false);
	}

	private void initData(){
		mData = new NbEduListData();
		// In the editor view the list is not fetched until the user presses search.
		if (showList == false){
			showLoad();
			requestDataWithFilter();
		}

	}

	/**
	 * Sorts I_List names by item type into six picker lists, and types outside 1 to 6 are dropped.
	 * Types 1, 4 and 5 feed pickers 3 to 5, and types 6, 2 and 3 feed pickers 6 to 8. Each list is
	 * recreated or cleared first, because onResume refetches the enumerations on every resume and
	 * would otherwise append duplicates.
	 */
	private void setExtraEnumData(){
		if (enum_cert == null){
			enum_cert = new ArrayList<>();
		}else{
			enum_cert.clear();
		}
		if (enum_age == null){
			enum_age = new ArrayList<>();
		}else{
			enum_age.clear();
		}
		if (enum_sex == null){
			enum_sex = new ArrayList<>();
		}else{
			enum_sex.clear();
		}
		if (enum_mode == null){
			enum_mode = new ArrayList<>();
		}else{
			enum_mode.clear();
		}
		if (enum_size == null){
			enum_size = new ArrayList<>();
		}else{
			enum_size.clear();
		}
		if (enum_per == null){
			enum_per = new ArrayList<>();
		}else{
			enum_per.clear();
		}
		if (I_List != null){
			int size = I_List.size();
			for (int i = 0;i<size ; i++){
				switch (I_List.get(i).type){
					case 1:
						enum_cert.add(I_List.get(i).name);
						break;
					case 2:
						enum_age.add(I_List.get(i).name);
						break;
					case 3:
						enum_sex.add(I_List.get(i).name);
						break;
					case 4:
						enum_mode.add(I_List.get(i).name);
						break;
					case 5:
						enum_size.add(I_List.get(i).name);
						break;
					case 6:
						enum_per.add(I_List.get(i).name);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Restores the three cascade labels from seletedMap, falling back per key to each field's
	 * placeholder label when the map or the key is missing.
	 */
	private void setFilterSelection(){
		if (filter_data != null && filter_data.seletedMap != null){
			if (filter_data.seletedMap.containsKey(1)){
				rank.setText(filter_data.seletedMap.get(1));
			}else{
				rank.setText("学段");
			}
			if (filter_data.seletedMap.containsKey(2)){
				grade.setText(filter_data.seletedMap.get(2));
			}else{
				grade.setText("年级");
			}
			if (filter_data.seletedMap.containsKey(3)){
				subject.setText(filter_data.seletedMap.get(3));
			}else{
				subject.setText("学科");
			}
		}else{
			rank.setText("学段");
			grade.setText("年级");
			subject.setText("学科");
		}
	}

	/**
	 * With upfilter true (on a tab switch), it resets the extra filter values to their defaults:
	 * year 0, gender 2, teacher_count 0, teaching_mode 2 and validation_info 0. It then sets the
	 * three extra labels to the category names the new type uses. Type 1 takes categories 1, 4 and
	 * 5, and type 0 takes 6, 2 and 3, matching the pickers opened for that type. With C_List still
	 * null, the labels are left as they were.
	 */
	private void  setExtraFilterSelection(boolean upfilter){
		if (upfilter){
			mTempFilterData.year = 0;
			mTempFilterData.gender = 2;
			mTempFilterData.teacher_count = 0;
			mTempFilterData.teaching_mode = 2;
			mTempFilterData.validation_info = 0;
			if (C_List != null){
				if (mTempFilterData.filter_type == 1){
					for (NbEdufilterSelectionData.Category mC :C_List){
						if (mC.type == 1){
							cert.setText(mC.name);
						}
						if (mC.type == 4){
							method.setText(mC.name);
						}
						if (mC.type == 5){
							size.setText(mC.name);
						}
					}
				}else if (mTempFilterData.filter_type == 0){
					for (NbEdufilterSelectionData.Category mC :C_List){
						if (mC.type == 6){
							cert.setText(mC.name);
						}
						if (mC.type == 2){
							method.setText(mC.name);
						}
						if (mC.type == 3){
							size.setText(mC.name);
						}
					}
				}
			}
		}else{
			// With upfilter false, the labels are restored from the saved map, but only for types
			// whose extra row is shown.
			if (filter_data.filter_type != 2 && filter_data.seletedMap != null){
				cert.setText(filter_data.seletedMap.get(4));
				method.setText(filter_data.seletedMap.get(5));
				size.setText(filter_data.seletedMap.get(6));
			}

		}
	}

	/**
	 * Binds every view and registers the shared click listener on each id that onUnDoubleClick
	 * handles. The extra panel starts hidden, and initFilter or requestFilterEnum later decide
	 * whether to show it.
	 */
	private void initView() {
		mListView = (ListView) findViewById(R.id.nbedu_list);
		noList = (LinearLayout) findViewById(R.id.nbedu_list_no_res);
		noList.setVisibility(View.GONE);
		mAdapter = new NbEduListAdapter(this);
		mListView.setAdapter(mAdapter);
		filterPanel = (LinearLayout)findViewById(R.id.nbedu_list_filter_more);
		filterPanel.setVisibility(View.GONE);
		control = (LinearLayout) findViewById(R.id.nbedu_list_filter_panel);
		filter_control = (TextView) findViewById(R.id.nbedu_list_filter_control_text);
		searchText = (EditText)findViewById(R.id.nbedu_list_filter_search_content);
		findViewById(R.id.nbedu_list_filter_control).setOnClickListener(mUnDoubleClickListener);
		findViewById(R.id.nbedu_list_filter_search).setOnClickListener(mUnDoubleClickListener);
		// Puts the search panel toggle text in step with the initial showList state. The same pair
		// of texts is swapped in onUnDoubleClick and after a successful search.
		if (showList == true){
			control.setVisibility(View.VISIBLE);
			filter_control.setText("点击收起搜索");
		}else{
			control.setVisibility(View.GONE);
			filter_control.setText("点击展开搜索");
		}
		filter_all = (TextView)findViewById(R.id.nbedu_list_filter_all);
		line_all = findViewById(R.id.nbedu_list_filter_all_line);
		filter_teacher = (TextView)findViewById(R.id.nbedu_list_filter_teacher);
		line_teacher = findViewById(R.id.nbedu_list_filter_teacher_line);
		filter_gov = (TextView)findViewById(R.id.nbedu_list_filter_gov);
		line_gov = findViewById(R.id.nbedu_list_filter_gov_line);
		filter_gov.setOnClickListener(mUnDoubleClickListener);
		filter_all.setOnClickListener(mUnDoubleClickListener);
		filter_teacher.setOnClickListener(mUnDoubleClickListener);

		rank = (TextView)findViewById(R.id.nbedu_list_filter_rank);
		grade = (TextView)findViewById(R.id.nbedu_list_filter_grade);
		subject = (TextView)findViewById(R.id.nbedu_list_filter_subject);
		cert = (TextView)findViewById(R.id.nbedu_list_filter_cert);
		method = (TextView)findViewById(R.id.nbedu_list_filter_method);
		size = (TextView)findViewById(R.id.nbedu_list_filter_size);
		rank_panel = (RelativeLayout)findViewById(R.id.nbedu_list_filter_rank_panel);
		grade_panel = (RelativeLayout)findViewById(R.id.nbedu_list_filter_grade_panel);
		subject_panel = (RelativeLayout)findViewById(R.id.nbedu_list_filter_subject_panel);
		cert_panel = (RelativeLayout)findViewById(R.id.nbedu_list_filter_cert_panel);
		method_panel = (RelativeLayout)findViewById(R.id.nbedu_list_filter_method_panel);
		size_panel = (RelativeLayout)findViewById(R.id.nbedu_list_filter_size_panel);
		rank_panel.setOnClickListener(mUnDoubleClickListener);
		subject_panel.setOnClickListener(mUnDoubleClickListener);
		grade_panel.setOnClickListener(mUnDoubleClickListener);
		cert_panel.setOnClickListener(mUnDoubleClickListener);
		method_panel.setOnClickListener(mUnDoubleClickListener);
		size_panel.setOnClickListener(mUnDoubleClickListener);

		dis_500m_text = (TextView) findViewById(R.id.nbedu_list_filter_dis_500m_text);
		dis_1km_text = (TextView) findViewById(R.id.nbedu_list_filter_dis_1km_text);
		dis_2km_text = (TextView) findViewById(R.id.nbedu_list_filter_dis_2km_text);
		dis_5km_text = (TextView) findViewById(R.id.nbedu_list_filter_dis_5km_text);
		dis_10km_text = (TextView) findViewById(R.id.nbedu_list_filter_dis_10km_text);
		findViewById(R.id.nbedu_list_filter_dis_500m).setOnClickListener(mUnDoubleClickListener);
		findViewById(R.id.nbedu_list_filter_dis_1km).setOnClickListener(mUnDoubleClickListener);
		findViewById(R.id.nbedu_list_filter_dis_2km).setOnClickListener(mUnDoubleClickListener);
		findViewById(R.id.nbedu_list_filter_dis_5km).setOnClickListener(mUnDoubleClickListener);
		findViewById(R.id.nbedu_list_filter_dis_10km).setOnClickListener(mUnDoubleClickListener);
		// A provisional highlight that initFilter overwrites with the stored type.
		setColor(0);
		// selectPop is the single popup reused by every showSelectionPop case.
		selectPop = new SelectPopNbEdufilter(this);
		ResourcesUtil.getInstance(this);
		selectPop.setAnimeStyle(R.style.mypopwindow_anim_style);
	}

	/**
	 * Greys all three tabs and hides their underlines, then highlights the one for type. A type
	 * outside 0 to 2 leaves all three grey.
	 */
	private void setColor(int type){
		filter_all.setTextColor(getResources().getColor(R.color.gray));
		line_all.setVisibility(View.GONE);
		filter_teacher.setTextColor(getResources().getColor(R.color.gray));
		line_teacher.setVisibility(View.GONE);
		filter_gov.setTextColor(getResources().getColor(R.color.gray));
		line_gov.setVisibility(View.GONE);
		switch (type){
			case 0:
				filter_teacher.setTextColor(getResources().getColor(R.color.orange_light_normal));
				line_teacher.setVisibility(View.VISIBLE);
				break;
			case 1:
				filter_gov.setTextColor(getResources().getColor(R.color.orange_light_normal));
				line_gov.setVisibility(View.VISIBLE);
				break;
			case 2:
				filter_all.setTextColor(getResources().getColor(R.color.orange_light_normal));
				line_all.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Index 0 to 4 stands for 500, 1000, 2000, 5000 and 10000 metres. It resets every label to the
	 * hint colour and the green icon, then marks only the chosen one orange with the yellow icon.
	 */
	private void setDisTextColor(int type) {
		dis_500m_text.setTextColor(getResources().getColor(R.color.hint_text));
		dis_1km_text.setTextColor(getResources().getColor(R.color.hint_text));
		dis_2km_text.setTextColor(getResources().getColor(R.color.hint_text));
		dis_5km_text.setTextColor(getResources().getColor(R.color.hint_text));
		dis_10km_text.setTextColor(getResources().getColor(R.color.hint_text));
		dis_500m_text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.locationgree), null, null, null);
		dis_1km_text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.locationgree), null, null, null);
		dis_2km_text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.locationgree), null, null, null);
		dis_5km_text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.locationgree), null, null, null);
		dis_10km_text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.locationgree), null, null, null);
		switch (type){
			case 0:
				dis_500m_text.setTextColor(getResources().getColor(R.color.orange_light_normal));
				dis_500m_text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.locationyellow), null, null, null);
				break;
			case 1:
				dis_1km_text.setTextColor(getResources().getColor(R.color.orange_light_normal));
				dis_1km_text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.locationyellow), null, null, null);
				break;
			case 2:
				dis_2km_text.setTextColor(getResources().getColor(R.color.orange_light_normal));
				dis_2km_text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.locationyellow), null, null, null);
				break;
			case 3:
				dis_5km_text.setTextColor(getResources().getColor(R.color.orange_light_normal));
				dis_5km_text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.locationyellow), null, null, null);
				break;
			case 4:
				dis_10km_text.setTextColor(getResources().getColor(R.color.orange_light_normal));
				dis_10km_text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.locationyellow), null, null, null);
				break;
		}
	}

	/**
	 * Filled only by a successful requestFilterEnum and null before that. Click handlers test
	 * these for null to decide whether to fetch the enumerations instead of opening a picker.
	 */
	List<NbEdufilterSelectionData.Category> C_List;
	List<NbEdufilterSelectionData.TypeEnum> T_List;
	List<NbEdufilterSelectionData.Item> I_List;

	/**
	 * Display names shown by the pickers, rebuilt from the three lists above.
	 */
	List<String> enum_rank,enum_grade,enum_subject;
	List<String> enum_cert,enum_age,enum_sex,enum_mode,enum_size,enum_per;

	/**
	 * Ranks are the T_List entries of type 1. The grade and subject lists are then rebuilt for the
	 * current selection, so a refetch keeps them consistent with rank and grade.
	 */
	private void setEnumData(){
		if (enum_rank == null){
			enum_rank = new ArrayList<>();
		}else{
			enum_rank.clear();
		}
		if (T_List != null){
			for (NbEdufilterSelectionData.TypeEnum mT: T_List){
				if (mT.type == 1 ){
					enum_rank.add(mT.name);
				}
			}
		}
		setEnum_grade();
		setEnum_subject();
	}

	/**
	 * Grades are type 2 entries whose par_id equals the selected rank id. While rank is 0, only
	 * entries with par_id 0 qualify.
	 */
	private void setEnum_grade(){
		if (enum_grade == null){
			enum_grade = new ArrayList<>();
		}else{
			enum_grade.clear();
		}
		if (T_List != null){
			for (NbEdufilterSelectionData.TypeEnum mT: T_List){
				if (mT.type == 2 && mT.par_id == mTempFilterData.rank){
					enum_grade.add(mT.name);
				}
			}
		}
	}

	/**
	 * Subjects are type 3 entries whose par_id equals the selected grade id.
	 */
	private void setEnum_subject(){
		if (enum_subject == null){
			enum_subject = new ArrayList<>();
		}else{
			enum_subject.clear();
		}
		if (T_List != null){
			for (NbEdufilterSelectionData.TypeEnum mT: T_List){
				if (mT.type == 3 && mT.par_id == mTempFilterData.grade){
					enum_subject.add(mT.name);
				}
			}
		}
	}

	@Override
	public void initTitle() {
		setDefaultBack();
		setTitleRightImage(R.drawable.map_icon);
		if (showList){
			setTitleMiddle("筛选");
		}else{
			setTitleMiddle("附近教育");
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first one, so the enumeration lists are refreshed
		// each time.
		requestFilterEnum();

	}

	@Override
	public void onClickLeft() {
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClickRight() {
		// Saving before finish lets the caller read the updated singleton as soon as it gets the
		// result.
		Intent intent = new Intent();
		savefilterData();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public UnDoubleClickListenerEx getUnDoubleClickListener() {
		// Handles every view registered in initView, dispatching on its id.
		return new UnDoubleClickListenerEx() {
			@Override
			public void onUnDoubleClick(View v) {
				switch (v.getId()) {
					case R.id
							.nbedu_list_filter_control:
						if (control.getVisibility() == View.VISIBLE) {
							control.setVisibility(View.GONE);
							filter_control.setText("点击展开搜索");
						} else {
							control.setVisibility(View.VISIBLE);
							filter_control.setText("点击收起搜索");
						}
						break;
					case R.id.nbedu_list_filter_dis_500m:
						// The distance buttons only store the radius in metres and move the
						// highlight. The new radius is sent with the next search.
						mTempFilterData.radius = 500;
						setDisTextColor(0);
						break;
					case R.id.nbedu_list_filter_dis_1km:
						mTempFilterData.radius = 1000;
						setDisTextColor(1);
						break;
					case R.id.nbedu_list_filter_dis_2km:
						mTempFilterData.radius = 2000;
						setDisTextColor(2);
						break;
					case R.id.nbedu_list_filter_dis_5km:
						mTempFilterData.radius = 5000;
						setDisTextColor(3);
						break;
					case R.id.nbedu_list_filter_dis_10km:
						mTempFilterData.radius = 10000;
						setDisTextColor(4);
						break;
					case R.id.nbedu_list_filter_search:
						// Hides the keyboard, turns the picker state and search text into types
						// and context, then requests the list.
						InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
						if (mInputMethodManager != null) {
							mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘
						}
						setfilterData();
						requestDataWithFilter();
						break;
					case R.id.nbedu_list_filter_all:
						filterPanel.setVisibility(View.GONE);
						// The "all" type has no extra filters, so the panel is hidden at once.
						mTempFilterData.filter_type = 2;
						setColor(2);
						break;
					case R.id.nbedu_list_filter_gov:
						// Without enumerations the panel is not shown here. requestFilterEnum
						// shows it on success because filter_type is by then no longer 2.
						if (C_List != null){
							filterPanel.setVisibility(View.VISIBLE);
						}else{
							requestFilterEnum();
						}
						mTempFilterData.filter_type = 1;
						// Switching type resets the extra values, because the same three labels
						// map to different categories for types 0 and 1.
						setExtraFilterSelection(true);
						setColor(1);
						break;
					case R.id.nbedu_list_filter_teacher:
						if (C_List != null){
							filterPanel.setVisibility(View.VISIBLE);
						}else{
							requestFilterEnum();
						}
						mTempFilterData.filter_type = 0;
						setExtraFilterSelection(true);
						setColor(0);
						break;
					case R.id.nbedu_list_filter_rank_panel:
						// With no type tree yet, this fetches it instead of opening an empty
						// picker, and the user has to tap again.
						if (T_List == null){
							requestFilterEnum();
							break;
						}
						showSelectionPop(0);
						break;
					case R.id.nbedu_list_filter_grade_panel:
						if (T_List == null){
							requestFilterEnum();
							break;
						}
						// The grade list is filtered by rank, so a rank must be chosen first.
						if (mTempFilterData.rank == 0){
							showMessage("请选择学段");
							break;
						}
						showSelectionPop(1);
						break;
					case R.id.nbedu_list_filter_subject_panel:
						if (T_List == null){
							requestFilterEnum();
							break;
						}
						// The subject list is filtered by grade, so a grade must be chosen first.
						if (mTempFilterData.grade == 0){
							showMessage("请选择年级");
							break;
						}
						showSelectionPop(2);
						break;
					case R.id.nbedu_list_filter_cert_panel:
						// The same label opens a different picker per type: 6 for type 0 and 3 for
						// type 1. Type 2 opens nothing.
						if (mTempFilterData.filter_type == 0 ){
							showSelectionPop(6);
						}else if (mTempFilterData.filter_type == 1){
							showSelectionPop(3);
						}

						break;
					case R.id.nbedu_list_filter_method_panel:
						if (mTempFilterData.filter_type == 0 ){
							showSelectionPop(7);
						}else if (mTempFilterData.filter_type == 1){
							showSelectionPop(4);
						}
						break;
					case R.id.nbedu_list_filter_size_panel:
						if (mTempFilterData.filter_type == 0 ){
							showSelectionPop(8);
						}else if (mTempFilterData.filter_type == 1){
							showSelectionPop(5);
						}
						break;
				}

			}
		};
	}
	SelectPopNbEdufilter selectPop;
	/**
	 * Cases 0 to 2 are the rank, grade and subject cascade driven by T_List. Cases 3 to 8 are the
	 * extra filters, whose titles come from C_List and whose values come from I_List. Each popup
	 * is given the label's current text as the preselected entry.
	 */
	private void showSelectionPop(int type){
		String mTitle = "";
		switch (type){
			case 0:
				selectPop.selectorPopOption("学段", enum_rank, rank.getText().toString(), new SelectPopNbEdufilter.OnSelectionComfirmListener() {
					@Override
					public void onComfirm(int item, String choosed) {
						rank.setText(choosed);
						// Clears the whole cascade before looking up the id, so a name with no
						// match leaves rank 0. The loop compares names only, and the last entry in
						// T_List with that name wins.
						mTempFilterData.rank = 0;
						mTempFilterData.grade = 0;
						mTempFilterData.subject = 0;
						for (NbEdufilterSelectionData.TypeEnum mT: T_List){
							if (mT.name.equals(choosed)){
								mTempFilterData.rank = mT.id;
							}
						}
						// The old grade and subject no longer belong to the new rank, so their
						// labels and lists are reset.
						grade.setText("年级");
						subject.setText("学科");
						setEnum_grade();
						setEnum_subject();
					}
				});
				break;
			case 1:
				selectPop.selectorPopOption("年级", enum_grade, grade.getText().toString(), new SelectPopNbEdufilter.OnSelectionComfirmListener() {
					@Override
					public void onComfirm(int item, String choosed) {
						grade.setText(choosed);
						// The match also requires par_id to equal the rank, so two grades with the
						// same name under different ranks cannot be confused.
						mTempFilterData.grade = 0;
						mTempFilterData.subject = 0;
						for (NbEdufilterSelectionData.TypeEnum mT: T_List){
							if (mT.par_id == mTempFilterData.rank && mT.name.equals(choosed)){
								mTempFilterData.grade = mT.id;
							}
						}
						subject.setText("学科");
						setEnum_subject();
					}
				});
				break;
			case 2:
				selectPop.selectorPopOption("学科", enum_subject, subject.getText().toString(), new SelectPopNbEdufilter.OnSelectionComfirmListener() {
					@Override
					public void onComfirm(int item, String choosed) {
						subject.setText(choosed);
						// Matched by name among the children of the selected grade. With no match,
						// subject stays 0 and setfilterData falls back to the grade id.
						mTempFilterData.subject = 0;
						for (NbEdufilterSelectionData.TypeEnum mT: T_List){
							if (mT.par_id == mTempFilterData.grade && mT.name.equals(choosed)){
								mTempFilterData.subject = mT.id;
							}
						}
					}
				});
				break;
			case 3:
				// Shown only after the categories are loaded. The title is the name of the last
				// category of type 1, or empty if there is none.
				if (C_List != null){
					for (NbEdufilterSelectionData.Category mC :C_List){
						if (mC.type == 1){
							mTitle = mC.name;
						}
					}
					selectPop.selectorPopOption(mTitle, enum_cert, cert.getText().toString(), new SelectPopNbEdufilter.OnSelectionComfirmListener() {
						@Override
						public void onComfirm(int item, String choosed) {
							cert.setText(choosed);
							// Stores the enum_value of the last I_List item with the chosen name.
							// With no match, the previous value is kept.
							for (NbEdufilterSelectionData.Item mItem: I_List){
								if (mItem.name.equals(choosed)){
									mTempFilterData.validation_info = mItem.enum_value;
								}
							}
						}
					});
				}
				break;
			case 4:
				if (C_List != null){
					for (NbEdufilterSelectionData.Category mC :C_List){
						if (mC.type == 4){
							mTitle = mC.name;
						}
					}
					// Uses the type 4 items in enum_mode and stores teaching_mode.
					selectPop.selectorPopOption(mTitle, enum_mode, method.getText().toString(), new SelectPopNbEdufilter.OnSelectionComfirmListener() {
						@Override
						public void onComfirm(int item, String choosed) {
							method.setText(choosed);
							for (NbEdufilterSelectionData.Item mItem: I_List){
								if (mItem.name.equals(choosed)){
									mTempFilterData.teaching_mode = mItem.enum_value;
								}
							}
						}
					});
				}
				break;
			case 5:
				if (C_List != null){
					for (NbEdufilterSelectionData.Category mC :C_List){
						if (mC.type == 5){
							mTitle = mC.name;
						}
					}
					// Uses the type 5 items in enum_size and stores teacher_count.
					selectPop.selectorPopOption(mTitle, enum_size, size.getText().toString(), new SelectPopNbEdufilter.OnSelectionComfirmListener() {
						@Override
						public void onComfirm(int item, String choosed) {
							size.setText(choosed);
							for (NbEdufilterSelectionData.Item mItem: I_List){
								if (mItem.name.equals(choosed)){
									mTempFilterData.teacher_count = mItem.enum_value;
								}
							}
						}
					});
				}
				break;
			case 6:
				if (C_List != null){
					for (NbEdufilterSelectionData.Category mC :C_List){
						if (mC.type == 6){
							mTitle = mC.name;
						}
					}
					// Uses the type 6 items in enum_per and also writes validation_info, through
					// the same cert label used by case 3.
					selectPop.selectorPopOption(mTitle, enum_per, cert.getText().toString(), new SelectPopNbEdufilter.OnSelectionComfirmListener() {
						@Override
						public void onComfirm(int item, String choosed) {
							cert.setText(choosed);
							for (NbEdufilterSelectionData.Item mItem: I_List){
								if (mItem.name.equals(choosed)){
									mTempFilterData.validation_info = mItem.enum_value;
								}
							}
						}
					});
				}
				break;
			case 7:
				if (C_List != null){
					for (NbEdufilterSelectionData.Category mC :C_List){
						if (mC.type == 2){
							mTitle = mC.name;
						}
					}
					// Uses the type 2 items in enum_age and stores year, reusing the method label.
					selectPop.selectorPopOption(mTitle, enum_age, method.getText().toString(), new SelectPopNbEdufilter.OnSelectionComfirmListener() {
						@Override
						public void onComfirm(int item, String choosed) {
							method.setText(choosed);
							for (NbEdufilterSelectionData.Item mItem: I_List){
								if (mItem.name.equals(choosed)){
									mTempFilterData.year = mItem.enum_value;
								}
							}
						}
					});
				}
				break;
			case 8:
				if (C_List != null){
					for (NbEdufilterSelectionData.Category mC :C_List){
						if (mC.type == 3){
							mTitle = mC.name;
						}
					}
					// Uses the type 3 items in enum_sex and stores gender, reusing the size label.
					selectPop.selectorPopOption(mTitle, enum_sex, size.getText().toString(), new SelectPopNbEdufilter.OnSelectionComfirmListener() {
						@Override
						public void onComfirm(int item, String choosed) {
							size.setText(choosed);
							for (NbEdufilterSelectionData.Item mItem: I_List){
								if (mItem.name.equals(choosed)){
									mTempFilterData.gender = mItem.enum_value;
								}
							}
						}
					});
				}
				break;
		}
	}


	NbEdufilterSelectionData filterSelection;
	/**
	 * Creates the loader once and reuses it. On success, it takes all three lists from it and
	 * rebuilds every picker list. On failure, it shows the message and keeps any lists from an
	 * earlier fetch.
	 */
	private void requestFilterEnum() {
		if (filterSelection == null) {
			filterSelection = new NbEdufilterSelectionData();
		}
		filterSelection.requestGetfilterSelectionData(this, new NbEdufilterSelectionData.OnfilterDataResultListener() {

			@Override
			public void onResult(boolean issuccess, String message) {
				if (issuccess) {
					T_List = filterSelection.getT_List();
					C_List = filterSelection.getC_List();
					I_List = filterSelection.getI_List();
					setEnumData();
					setExtraEnumData();
					// Shows the extra panel that the tab handlers could not show while the lists
					// were missing.
					if (mTempFilterData.filter_type != 2){
						filterPanel.setVisibility(View.VISIBLE);
					}

				} else {
					showMessage(message);
				}

			}
		});
	}


	/**
	 * Sends the working-copy filter together with page_size and last_id from the singleton.
	 */
	private void requestDataWithFilter() {
		showLoad();
		mData.getEduList(this, centerPoint, mTempFilterData.radius, filter_data.page_size, filter_data.last_id, mTempFilterData.filter_type, mTempFilterData.types, mTempFilterData.context, mTempFilterData.validation_info, mTempFilterData.year, mTempFilterData.gender, mTempFilterData.teaching_mode, mTempFilterData.teacher_count, new NbEduListData.onEduListResultListener() {
			@Override
			public void onResult(List<NbEduListData.EduInfo> eduInfos, String msg) {
				dismissLoad();
				// A non-null list, even an empty one, counts as a result: the search panel
				// collapses and the empty view is shown for size 0. A null list shows msg and
				// leaves the adapter's previous contents.
				if (eduInfos != null) {
					control.setVisibility(View.GONE);
					filter_control.setText("点击展开搜索");
					if (eduInfos.size() == 0) {
						noList.setVisibility(View.VISIBLE);
					} else {
						noList.setVisibility(View.GONE);
					}
					mAdapter.setList(eduInfos,centerPoint);
				} else {
					showMessage(msg);
				}

			}
		});
	}
}
