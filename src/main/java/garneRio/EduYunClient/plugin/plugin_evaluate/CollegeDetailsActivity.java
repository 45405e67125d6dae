/*
 * Shows the detail screen for one college that arrives as a serialized intent extra. onCreate
 * fills a SchoolLibRequest from the logged-in identity and the college id. getDatail then fetches
 * the detail bean, and its callback calls initView. initView builds a horizontal row of tag chips
 * and three tabbed fragments: introduction, majors and mark line. The tabs and the ViewPager are
 * wired to follow each other.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.CollegeDetailsPageAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SchoolDetailBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SchoolListResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.fragment.CollegeIntroductionFragment;
import garneRio.EduYunClient.plugin.plugin_evaluate.fragment.CollegeMajorFragment;
import garneRio.EduYunClient.plugin.plugin_evaluate.fragment.CollegeMarkLineFragment;
import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.SchoolLibRequest;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 院校库详情UI
 */
public class CollegeDetailsActivity extends BaseTitleActivity {
	/**
	 * Horizontal tag strip bound to TitleAdapter, which reads its items from schoolLib.
	 */
	private RecyclerView recyclerView;
	private XTabLayout college_tablayout;
	/**
	 * Built once per activity and filled in onCreate; it carries both the user identity and the
	 * selected college id.
	 */
	private final SchoolLibRequest schoolLibRequest = new SchoolLibRequest();
	private List<Fragment> list = new ArrayList<>();
	/**
	 * College passed in under the "college" extra; the title, the tag chips and two of the
	 * fragments read from it.
	 */
	private SchoolListResult.SchoolLib schoolLib;
	/**
	 * Stays null until the detail request returns a result, and stays null when it fails.
	 */
	private SchoolDetailBean detailBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra is caught right after setContentView, so the screen then shows the bare
		// layout and a "null" message and nothing else is set up.
		schoolLib = (SchoolListResult.SchoolLib) getIntent().getSerializableExtra("college");
		setContentView(R.layout.activity_college_details);
		if (schoolLib == null) {
			showMessage("null");
			return;
		}
		BaseData baseData = BaseData.getInstance(this);
		schoolLibRequest.uid = baseData.uid;
		schoolLibRequest.class_id = baseData.getIdentity().class_id;
		schoolLibRequest.user_type = baseData.getIdentity().user_type;
		schoolLibRequest.school_id = baseData.getIdentity().school_id;
		// The request id field is an int, so the college id is narrowed with a cast.
		schoolLibRequest.id = (int) schoolLib.id;
		setTitleMiddle(schoolLib.name);
		getDatail();
	}

	/**
	 * With no network it returns before any request, so initView never runs and the tabs and chips
	 * stay empty.
	 */
	private void getDatail() {
		if (!Utility.isNetworkAvailable(this)) {
			showMessage("网络异常");
			return;
		}
		SchoolDetailBean.getCollegeDatail(this, schoolLibRequest, new OnResultListener<SchoolDetailBean>() {
			@Override
			public void onResult(SchoolDetailBean result, String msg) {
				if (result != null) {
					detailBean = result;
				} else {
					showMessage(msg);
				}
				// initView runs whether or not the result is null, so on failure the introduction
				// and major fragments are created with a null detailBean.
				initView();
			}
		});

	}


	/**
	 * Expects schoolLib to be non-null, which onCreate guarantees before it calls getDatail.
	 */
	private void initView() {
		((TextView) findViewById(R.id.college_datail_name)).setText(schoolLib.name);

		recyclerView = (RecyclerView)
				findViewById(R.id.school_datail_recy);
		// 设置布局管理器
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		// 绑定适配器
		recyclerView.setAdapter(new TitleAdapter());

		college_tablayout = (XTabLayout) findViewById(R.id.college_tablayout);
		// The tabs are added in the same order as the fragments below, so tab position n maps to
		// list index n (0 introduction, 1 majors, 2 mark line).
		college_tablayout.addTab(college_tablayout.newTab().setText("简介"));
		college_tablayout.addTab(college_tablayout.newTab().setText("开设专业"));
		college_tablayout.addTab(college_tablayout.newTab().setText("分数线"));
		CollegeMarkLineFragment collegeMarkLineFragment = CollegeMarkLineFragment.newInstance(schoolLib);
		collegeMarkLineFragment.onAttach(this);
		list.add(CollegeIntroductionFragment.newInstance(detailBean));
		list.add(CollegeMajorFragment.newInstance(detailBean, schoolLib));
		list.add(collegeMarkLineFragment);
		final ViewPager college_viewpager = findViewById(R.id.college_view_pager);
		college_viewpager.setAdapter(new CollegeDetailsPageAdapter(getSupportFragmentManager(), list));
		// Swiping the pager moves the tab indicator, and the tab listener below moves the pager on
		// a tap, so the two stay in step.
		college_viewpager.addOnPageChangeListener(new XTabLayout.TabLayoutOnPageChangeListener(college_tablayout));

		college_tablayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(XTabLayout.Tab tab) {
				college_viewpager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(XTabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(XTabLayout.Tab tab) {

			}
		});


	}

	@Override
	public void initTitle() {
		setDefaultBack();
	}


	/**
	 * Chip list in which position 0 shows the type name in orange, position 1 shows the level name
	 * in green, and each later position shows one entry of schoolLib.ats.
	 */
	private class TitleAdapter extends RecyclerView.Adapter<TitleAdapter.TitleViewHolder> {

		@NonNull
		@Override
		public TitleViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
			TitleViewHolder holder = new TitleViewHolder(LayoutInflater.from(viewGroup.getContext())
					.inflate(R.layout.item_college_news, viewGroup, false));

			return holder;
		}


		class TitleViewHolder extends RecyclerView.ViewHolder {
			TextView textView;


			public TitleViewHolder(View view) {
				super(view);
				textView = (TextView) view.findViewById(R.id.item_school_news);
			}
		}

		@Override
		public void onBindViewHolder(@NonNull TitleViewHolder holder, int position) {
			if (position == 0) {
				holder.textView.setTextColor(getResources().getColor(R.color.orange));
				holder.textView.setBackground(getResources().getDrawable(R.drawable.college_orange_round_stoke));
				holder.textView.setText(schoolLib.type_name);
			} else if (position == 1) {
				holder.textView.setTextColor(getResources().getColor(R.color.app_label_color_green));
				holder.textView.setBackground(getResources().getDrawable(R.drawable.college_green_round_stoke));
				holder.textView.setText(schoolLib.level_name);
			} else {
				// Positions are shifted by the two fixed chips: with three ats entries, position 4
				// reads ats.get(2).
				holder.textView.setText(schoolLib.ats.get(position-2).name);
			}
		}

		@Override
		public int getItemCount() {
			// Two fixed chips plus one per ats entry; three entries give five items.
			return schoolLib.ats.size() + 2;
		}
	}

}
