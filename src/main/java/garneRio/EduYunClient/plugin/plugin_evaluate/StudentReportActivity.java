/*
 * Shows evaluation report forms and, for some user types, a list of students to browse by grade
 * and class. onCreate reads the identity first. initData then either requests one report form
 * through studentAndGenearch (user types 1 and 2) or requests the student list and the grade/class
 * tree through getAppraiseList (user types 4 and 0). The last report form is kept in bean, which
 * drives setData and the rows of StudentReportAdapter. Title-bar radio buttons open FloatPopWindow
 * pickers for term, student, grade and class. Each picker's callback updates the selection fields
 * and sends a new request, and its dismiss listener restores the button's arrow and colour.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.SingleClassAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.StudentReportHealthAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseFormRequest;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseFormResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseGetStudentInfoBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseStudentBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision.GradeListDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.utils.SearchType;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.FloatPopWindow;

/**
 * 学生报告单界面
 */

public class StudentReportActivity extends BaseTitleActivity {

	/**
	 * Shows the current term, not a grade: setData writes show_term into it, and clicking it opens
	 * the term picker.
	 */
	private RadioButton mTv_grade;
	/**
	 * Shows the current student's real_name and opens the student picker; setData disables it when
	 * there is only one student.
	 */
	private RadioButton mTv_name;
	/**
	 * Hosts the report rows built by StudentReportAdapter.
	 */
	private RecyclerView mRec_grade;
	/**
	 * Grouped list of student collections, shown only while class_id is 0.
	 */
	private ExpandableListView mRec_class;
	/**
	 * Grade/class filter bar, made visible after the first successful list request.
	 */
	private RadioGroup mPop_ll;
	private RadioGroup mStudent_rg;
	/**
	 * Flat list of the first collection's students, shown only while class_id is non-zero.
	 */
	private RecyclerView mRec_student;
	private LinearLayout mLl_student_detail;
	private RadioButton mGrade_rb;
	private RadioButton mClass_rb;
	private LinearLayout mLl_student_list;
	private LinearLayout mNodata_layout;
	/**
	 * Last successful report form. It stays null until studentAndGenearch succeeds, and the term
	 * and student pickers and StudentReportAdapter all read it.
	 */
	private AppraiseFormResult bean;
	/**
	 * Holds the currently chosen grade label, not a subject. It is passed to the grade picker as
	 * the preselected entry.
	 */
	private String defaultSubject = "全部年级";//默认年级
	/**
	 * Holds the currently chosen class label. The grade callback resets it to the all-classes
	 * entry.
	 */
	private String defaultGrade = "全部班级";//默认班级
	private IdentityBean mIdnetity;
	/**
	 * Scratch label list shared by the term, student and grade pickers; each show method clears
	 * and refills it before building its window.
	 */
	private List<String> strings = new ArrayList<>();
	/**
	 * Class names of the chosen grade, filled by the grade callback and offered by the class
	 * picker.
	 */
	private List<String> classStr = new ArrayList<>();
	private FloatPopWindow studentWindow;
	/**
	 * Class filter sent by getAppraiseList. A value of 0 asks for all classes and selects the
	 * grouped list view.
	 */
	private int class_id;
	private FloatPopWindow termPopWindow;
	QualityEvaluationAdapter mAdapter;
	private FloatPopWindow gradePopWindow;
	private FloatPopWindow classPopWindow;
	/**
	 * Grade/class tree from getApprais. The grade and class buttons do nothing until it has
	 * arrived.
	 */
	private AppraiseStudentBean mBean;
	/**
	 * Grade filter sent by getAppraiseList; 0 when no grade or the all-grades entry is chosen.
	 */
	private int grade_id;
	/**
	 * Classes of the chosen grade. While it is empty, the class button only shows a prompt.
	 */
	private List<AppraiseStudentBean.ClassAppraise> classAppraises = new ArrayList<>();
	private SingleClassAdapter mStudentAdapter;
	/**
	 * These two flags choose between highlighted and default styling in updataGrade and
	 * updateClass.
	 */
	private boolean isChooseGrade = false;
	private boolean isChooseClass = false;

	@Override
	public void initTitle() {
		setDefaultBack();
		setTitleMiddle("学生报告单");
		// Only user types 4 and 0 get the search icon, which opens SearchActivity through
		// onClickRight.
		if (mIdnetity.user_type == 4 || mIdnetity.user_type == 0) {
			setTitleRightImage(R.drawable.find);
		}
	}

	@Override
	public void onClickRight() {
		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra("IntentData", SearchType.STUDENT_REPORT);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The identity is read before initView and initData, because initData, initTitle and every
		// request read mIdnetity.
		mIdnetity = BaseData.getInstance(this).getIdentity();
		setContentView(R.layout.activity_student_report);
		initView();
		initData();
	}

	private void initView() {
		mTv_grade = (RadioButton) findViewById(R.id.tv_grade);
		mTv_name = (RadioButton) findViewById(R.id.tv_name);
		mRec_grade = (RecyclerView) findViewById(R.id.rec_grade);
		mRec_class = (ExpandableListView) findViewById(R.id.rec_class);
		mPop_ll = (RadioGroup) findViewById(R.id.pop_ll);
		mStudent_rg = (RadioGroup) findViewById(R.id.student_rg);
		mRec_student = (RecyclerView) findViewById(R.id.rec_student);
		mLl_student_detail = (LinearLayout) findViewById(R.id.ll_student_detail);
		mLl_student_list = (LinearLayout) findViewById(R.id.ll_student_list);
		mNodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
		mGrade_rb = (RadioButton) findViewById(R.id.grade_rb);
		mClass_rb = (RadioButton) findViewById(R.id.class_rb);
		mTv_grade.setOnClickListener(mUnDoubleClickListener);
		mTv_name.setOnClickListener(mUnDoubleClickListener);
		mGrade_rb.setOnClickListener(mUnDoubleClickListener);
		mClass_rb.setOnClickListener(mUnDoubleClickListener);
	}

	@Override
	public UnDoubleClickListenerEx getUnDoubleClickListener() {
		// Each button toggles its own popup and first closes its paired popup, so at most one of
		// term/student and one of grade/class is open at a time.
		return new UnDoubleClickListenerEx() {
			@Override
			public void onUnDoubleClick(View v) {
				switch (v.getId()) {
					case R.id.tv_grade:
						if (studentWindow != null && studentWindow.isShowing()) {
							studentWindow.dismiss();
						}
						if (termPopWindow != null) {
							if (termPopWindow.isShowing()) {
								termPopWindow.dismiss();
							} else {
								showTermWindow();
							}
						} else {
							showTermWindow();
						}
						break;
					case R.id.tv_name:
						if (termPopWindow != null && termPopWindow.isShowing()) {
							termPopWindow.dismiss();
						}
						if (studentWindow != null) {
							if (studentWindow.isShowing()) {
								studentWindow.dismiss();
							} else {
								showNamePop();
							}
						} else {
							showNamePop();
						}
						break;
					case R.id.grade_rb:
						// Ignores the click until getApprais has filled mBean, because
						// showgGradePop iterates mBean.grade_list.
						if (mBean == null) {
							return;
						}
						if (classPopWindow != null && classPopWindow.isShowing()) {
							classPopWindow.dismiss();
						}
						if (gradePopWindow != null) {
							if (gradePopWindow.isShowing()) {
								gradePopWindow.dismiss();
							} else {
								showgGradePop();
							}
						} else {
							showgGradePop();
						}
						break;
					case R.id.class_rb:
						// Unchecking the button keeps it from staying highlighted when no picker
						// opens.
						if (ListUtil.isEmpty(classAppraises)) {
							showMessage("请选择年级");
							mClass_rb.setChecked(false);
							return;
						}
						if (mBean == null) {
							return;
						}
						if (gradePopWindow != null && gradePopWindow.isShowing()) {
							gradePopWindow.dismiss();
						}
						if (classPopWindow != null) {
							if (classPopWindow.isShowing()) {
								classPopWindow.dismiss();
							} else {
								showClassPop();
							}
						} else {
							showClassPop();
						}
						break;
				}
			}
		};
	}

	/**
	 * 显示学期
	 */
	private void showTermWindow() {
		// Labels are term_name + short_name. The callback matches the chosen string against the
		// same concatenation, so the first term with an equal label wins.
		strings.clear();
		for (int i = 0; i < bean.term_list.size(); i++) {
			strings.add(bean.term_list.get(i).term_name + bean.term_list.get(i).short_name);
		}
		mTv_grade.setChecked(true);
		mTv_grade.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);
		mTv_grade.setTextColor(getResources().getColor(R.color.orange_button_normal));
		// The name button is restyled only when there are several students; with one student,
		// setData removed its arrow and it stays that way.
		if (bean.student_list.size() > 1) {
			updateName();
		}
		// The current term label is passed as the preselected entry.
		termPopWindow = new FloatPopWindow(this, strings, bean.show_term.term_name + bean.show_term.short_name
				, getResources().getString(R.string.choose_term));
		termPopWindow.setCallBackStr(new CallBackStr() {
			@Override
			public void callBack(String str) {
				mTv_grade.setText(str);
				mTv_grade.setChecked(false);
				for (int i = 0; i < bean.term_list.size(); i++) {
					AppraiseFormResult.TermInfo termInfo = bean.term_list.get(i);
					if ((termInfo.term_name + termInfo.short_name).equals(str)) {
						// Reloads for the chosen term while keeping the shown student; class_id
						// comes from that student, falling back to the identity.
						int stuClassId = mIdnetity.class_id;
						for (AppraiseFormResult.StudentAppraise stu : bean.student_list) {
							if (stu.uid == bean.show_student.uid) {
								stuClassId = stu.class_id;
								break;
							}
						}
						// Reloads the form for the matched term's report_id and replaces bean
						// through setData.
						studentAndGenearch(mIdnetity, termInfo.report_id, bean.show_student.uid, stuClassId);
						break;
					}
				}
				termPopWindow.dismiss();
			}
		});
		termPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Dismissing by any route, including after a pick, restores the term button
				// styling.
				updateTerm();
			}
		});
		termPopWindow.showDownPopupWindow(getTitleBar());
	}

	private void updateTerm() {
		// The down arrow comes back only when there is more than one term, matching setData, which
		// leaves a single-term button without an arrow.
		if (bean.term_list.size() > 1) {
			mTv_grade.setTextColor(getResources().getColor(R.color.orange_button_normal));
			mTv_grade.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
		}
	}

	//更新姓名
	private void updateName() {
		mTv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
		mTv_name.setTextColor(getResources().getColor(R.color.orange_button_normal));
	}

	/**
	 * 显示学生列表
	 */
	private void showNamePop() {
		// Labels are real_name only, so for duplicate names the callback's first-match loop always
		// picks the earliest student in the list.
		strings.clear();
		for (int i = 0; i < bean.student_list.size(); i++) {
			strings.add(bean.student_list.get(i).real_name);
		}
		mTv_name.setChecked(true);
		mTv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);
		mTv_name.setTextColor(getResources().getColor(R.color.orange_button_normal));
		// Restores the term button while the name picker is open, mirroring the updateName call in
		// showTermWindow.
		updateTerm();
		studentWindow = new FloatPopWindow(this, strings, bean.show_student.real_name
				, getResources().getString(R.string.choose_student));
		studentWindow.setCallBackStr(new CallBackStr() {
			@Override
			public void callBack(String str) {
				mTv_name.setText(str);
				mTv_name.setChecked(false);
				for (int i = 0; i < bean.student_list.size(); i++) {
					AppraiseFormResult.StudentAppraise studentAppraise = bean.student_list.get(i);
					if (str.equals(studentAppraise.real_name)) {
						// Switching student sends report_id 0 together with that student's uid and
						// class_id.
						studentAndGenearch(mIdnetity, 0, studentAppraise.uid, studentAppraise.class_id);
						break;
					}
				}
				studentWindow.dismiss();
			}
		});
		studentWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				updateName();
			}
		});
		studentWindow.showDownPopupWindow(getTitleBar());
	}

	/**
	 * 显示班级列表
	 */
	private void showClassPop() {
		// The class picker shows classStr, which was filled when a grade was chosen, with
		// defaultGrade preselected.
		mClass_rb.setChecked(true);
		mClass_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_top), null);
		mClass_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
		updataGrade();
		classPopWindow = new FloatPopWindow(this, classStr, defaultGrade
				, getResources().getString(R.string.choose_class));
		classPopWindow.setCallBackStr(new CallBackStr() {
			@Override
			public void callBack(String str) {
				mClass_rb.setText(str);
				mClass_rb.setChecked(false);
				defaultGrade = str;
				// The loop has no break, so the last class with a matching name sets class_id. If
				// nothing matches, class_id keeps its previous value.
				for (AppraiseStudentBean.ClassAppraise classAppraise : classAppraises) {
					if (str.equals(classAppraise.class_name)) {
						class_id = classAppraise.class_id;
					}
				}
				isChooseClass = true;
				// Example: picking the all-classes entry forces class_id to 0, so getAppraiseList
				// switches back to the grouped expandable view.
				if (str.equals("全部班级")) {
					class_id = 0;
				}
				getAppraiseList();
				classPopWindow.dismiss();
			}
		});
		classPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				updateClass();
			}
		});
		classPopWindow.showDownPopupWindow(getTitleBar());
	}

	private void updateClass() {
		// Highlighted with a down arrow once a class has been picked, otherwise default colour and
		// icon.
		if (isChooseClass) {
			mClass_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
			mClass_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
		} else {
			mClass_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
			mClass_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.assessment_chose), null);
		}
	}

	private void updataGrade() {
		// Same two-state styling as updateClass, keyed on isChooseGrade.
		if (isChooseGrade) {
			mGrade_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
			mGrade_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
		} else {
			mGrade_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
			mGrade_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.assessment_chose), null);
		}
	}

	/**
	 * 显示年级列表
	 */
	private void showgGradePop() {
		// The grade picker needs mBean, which the grade_rb click guards before calling this.
		strings.clear();
		for (AppraiseStudentBean.GradeAppraise gradeAppraise : mBean.grade_list) {
			strings.add(gradeAppraise.grade_name);
		}
		mGrade_rb.setChecked(true);
		mGrade_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_top), null);
		mGrade_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
		updateClass();
		gradePopWindow = new FloatPopWindow(this, strings, defaultSubject
				, getResources().getString(R.string.choose_grade));
		gradePopWindow.setCallBackStr(new CallBackStr() {
			@Override
			public void callBack(String str) {
				mGrade_rb.setText(str);
				mGrade_rb.setChecked(false);
				defaultSubject = str;
				isChooseGrade = true;
				// A matching grade sets grade_id and replaces both classAppraises and classStr
				// with that grade's class_list.
				for (AppraiseStudentBean.GradeAppraise gradeAppraise : mBean.grade_list) {
					if (str.equals(gradeAppraise.grade_name)) {
						grade_id = gradeAppraise.grade_id;
						classStr.clear();
						classAppraises.clear();
						classAppraises.addAll(gradeAppraise.class_list);
						for (AppraiseStudentBean.ClassAppraise classAppraise : gradeAppraise.class_list) {
							classStr.add(classAppraise.class_name);
						}
					}
				}
				// Example: choosing the all-grades entry sets grade_id 0 and empties
				// classAppraises, so a later class click only shows the prompt. classStr keeps its
				// old names.
				if (str.equals("全部年级")) {
					grade_id = 0;
					classAppraises.clear();
				}
				// Any grade pick resets the class filter to all classes, both in state and on the
				// button, before sending the new request.
				class_id = 0;
				mClass_rb.setText("全部班级");
				isChooseClass = false;
				updateClass();
				defaultGrade = "全部班级";
				getAppraiseList();
				gradePopWindow.dismiss();
			}
		});
		gradePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				updataGrade();
			}
		});
		gradePopWindow.showDownPopupWindow(getTitleBar());
	}

	private void initData() {
		// User types 1 and 2 load a report form directly; 4 and 0 show the list area and load the
		// list. Any other type loads nothing.
		switch (mIdnetity.user_type) {
			case 1:
			case 2:
				// The first load sends report_id 0 and uid 0 with the identity's class_id, and
				// takes whichever term and student the response's show_term and show_student name.
				studentAndGenearch(mIdnetity, 0, 0, mIdnetity.class_id);
				break;
			case 4:
			case 0:
				mLl_student_list.setVisibility(View.VISIBLE);
				getAppraiseList();
				break;
		}
	}

	/**
	 * 获取学生与家长的数据
	 */
	private void studentAndGenearch(IdentityBean identity, int report_id, long uid, int class_id) {
		// The detail area is shown before the request. On error only the no-data layout is added,
		// and bean keeps its previous value.
		mLl_student_detail.setVisibility(View.VISIBLE);
		AppraiseFormRequest request = new AppraiseFormRequest();
		request.stu_uid = uid;
		request.class_id = class_id;
		request.report_id = report_id;
		request.login_uid = BaseData.getInstance(this).uid;
		request.user_type = identity.user_type;
		request.operation_type = 0;
		showLoad();
		AppraiseFormResult.getAppraiseForm(this, request, new OnResultListener<AppraiseFormResult>() {
			@Override
			public void onResult(AppraiseFormResult reportFormResult, String error) {
				dismissLoad();
				if (!TextUtils.isEmpty(error)) {
					showMessage(error);
					mNodata_layout.setVisibility(View.VISIBLE);
					return;
				}
				// bean is replaced only on success, and setData must run after it because
				// StudentReportAdapter reads bean rather than its argument.
				bean = reportFormResult;//将其存储起来
				setData(reportFormResult);//赋值
			}
		});
	}

	/**
	 * 获取学生报告单列表
	 */
	private void getAppraiseList() {
		showLoad();
		// Sends the current grade_id and class_id filters with the school and login uid. The two
		// literal arguments stay fixed.
		AppraiseGetStudentInfoBean.getAppraiseGetStudent(StudentReportActivity.this, grade_id, class_id, 1, 1, mIdnetity.school_id
				, BaseData.getInstance(StudentReportActivity.this).uid, new OnNetRequestListener<AppraiseGetStudentInfoBean>() {
			@Override
			public void onRequest(AppraiseGetStudentInfoBean appraiseTeacherBean, String error) {
				dismissLoad();
				if (!TextUtils.isEmpty(error)) {
					showMessage(error);
					return;
				}
				mPop_ll.setVisibility(View.VISIBLE);
				// An empty or absent student_list hides both lists behind the no-data layout.
				if (ListUtil.isEmpty(appraiseTeacherBean.student_list)) {
					mNodata_layout.setVisibility(View.VISIBLE);
					mRec_class.setVisibility(View.GONE);
					mRec_student.setVisibility(View.GONE);
				} else {
					mNodata_layout.setVisibility(View.GONE);
					// class_id 0 shows the grouped expandable list; any other value shows a flat
					// list built from the first collection only.
					if (class_id == 0) {
						mRec_class.setVisibility(View.VISIBLE);
						mRec_student.setVisibility(View.GONE);
						// Both adapters are created on the first result and afterwards only get
						// new data and a refresh.
						if (mAdapter == null) {
							mAdapter = new QualityEvaluationAdapter(appraiseTeacherBean);
							mRec_class.setGroupIndicator(null);
							mRec_class.setAdapter(mAdapter);
						} else {
							mAdapter.setData(appraiseTeacherBean);
							mAdapter.notifyDataSetChanged();
						}
					} else {
						mRec_student.setVisibility(View.VISIBLE);
						mRec_class.setVisibility(View.GONE);
						if (mStudentAdapter == null) {
							mRec_student.setLayoutManager(new LinearLayoutManager(StudentReportActivity.this, LinearLayoutManager.VERTICAL, false));
							mRec_student.setHasFixedSize(false);
							mStudentAdapter = new SingleClassAdapter(StudentReportActivity.this
									, appraiseTeacherBean.student_list.get(0).student_list, SearchType.STUDENT_REPORT);
							mRec_student.setAdapter(mStudentAdapter);
						} else {
							mStudentAdapter.setData(appraiseTeacherBean.student_list.get(0).student_list);
							mStudentAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		});

		// Each list load also re-requests the grade/class tree in parallel. This request has no
		// loading indicator of its own, and a failure leaves the older mBean in place.
		AppraiseStudentBean.getApprais(this, BaseData.getInstance(this).uid, 1, new OnNetRequestListener<AppraiseStudentBean>() {
			@Override
			public void onRequest(AppraiseStudentBean appraiseStudentBean, String error) {
				if (!TextUtils.isEmpty(error)) {
					showMessage(error);
					return;
				}
				mBean = appraiseStudentBean;
			}
		});
	}

	/**
	 * 设置数据
	 */
	private void setData(AppraiseFormResult reportFormResult) {
		// The term text is formatted from term_name and short_name through term_quality_str.
		mTv_grade.setText(getResources().getString(R.string.term_quality_str, reportFormResult.show_term.term_name, reportFormResult.show_term.short_name));//设置学期
		mTv_name.setText(reportFormResult.show_student.real_name);//设置学生姓名
		mStudent_rg.setVisibility(View.VISIBLE);
		// With several students the name button is active. With exactly one student and at least
		// one term it is disabled and loses its arrow. With no students or no terms, the whole
		// detail area is hidden.
		if (reportFormResult.student_list.size() > 1) {
			mTv_name.setEnabled(true);
			mTv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
		} else if (!ListUtil.isEmpty(reportFormResult.student_list) && !ListUtil.isEmpty(reportFormResult.term_list)
				) {
			mTv_name.setEnabled(false);
			mTv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			mLl_student_detail.setVisibility(View.GONE);
		}
		// The term button is only enabled, with a down arrow, when there is more than one term.
		if (reportFormResult.term_list.size() > 1) {
			mTv_grade.setEnabled(true);
			mTv_grade.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
		} else {
			mTv_grade.setEnabled(false);
			mTv_grade.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}

		// When neither health nor KPI data is set, the report list is hidden behind the no-data
		// layout.
		if (reportFormResult.is_health_set == 0 && reportFormResult.is_kpi_set == 0) {
			mNodata_layout.setVisibility(View.VISIBLE);
			mRec_grade.setVisibility(View.GONE);
		} else {
			mNodata_layout.setVisibility(View.GONE);
			mRec_grade.setVisibility(View.VISIBLE);
		}

		// Every setData installs a new layout manager and a new adapter, which rebuilds all rows
		// from the new bean.
		mRec_grade.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		mRec_grade.setHasFixedSize(false);
		StudentReportAdapter studentReportAdapter = new StudentReportAdapter();
		mRec_grade.setAdapter(studentReportAdapter);
	}

	/**
	 * 适配器，显示报告单列表
	 */
	private class StudentReportAdapter extends RecyclerView.Adapter<StudentReportViewHolder> {

		private LayoutInflater inflater;

		StudentReportAdapter() {
			inflater = LayoutInflater.from(StudentReportActivity.this);
		}

		@NonNull
		@Override
		public StudentReportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			// View type 0 uses the health layout, 1 uses the KPI layout, and getItemViewType's -1
			// for trailing rows falls through to the text layout.
			if (viewType == 0) {
				return new StudentReportViewHolder(inflater.inflate(R.layout.item_ll, parent, false));
			} else if (viewType == 1) {
				return new StudentReportViewHolder(inflater.inflate(R.layout.item_quality_evaluation_score, parent, false));
			}
			return new StudentReportViewHolder(inflater.inflate(R.layout.item_student_report_four, parent, false));
		}

		@Override
		public void onBindViewHolder(@NonNull StudentReportViewHolder holder, int position) {
			// Forces wrap-content height on every bind, whatever the inflated layout declared.
			holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			if (position == 0) {
				// When health is not set, the block is hidden and its adapter gets null data, so a
				// recycled holder shows nothing stale.
				if (bean.is_health_set == 1) {
					holder.ll_parent.setVisibility(View.VISIBLE);
					holder.healthAdapter.setHealthData(bean.health_report, bean.hel_task_status);
				} else {
					holder.ll_parent.setVisibility(View.GONE);
					holder.healthAdapter.setHealthData(null, 0);
				}
			} else if (position > 0 && position < kpiSize() + 1) {
				if (bean.is_kpi_set == 0) {
					holder.mSecond_ll.setVisibility(View.GONE);
				} else {
					holder.mSecond_ll.setVisibility(View.VISIBLE);
					// Only the first KPI row gets the wide divider and the archive tag. Later rows
					// use the thin divider and hide the tag.
					if (position > 1) {
						holder.divide.setVisibility(View.GONE);
						holder.divide_px.setVisibility(View.VISIBLE);
					} else {
						holder.divide.setVisibility(View.VISIBLE);
						holder.divide_px.setVisibility(View.GONE);
					}
					AppraiseFormResult.KpiInfo kpi = bean.kpi_report.kpi_list.get(position - 1);
					holder.mFirst_title.setText(getResources().getString(R.string.title_quality, kpi.kpi_name, kpi.kpi_weight + "%"));
					// A task_status of 2 selects the archived image; any other value selects the
					// unfiled one.
					if (bean.task_status == 2) {
						holder.iv_tag.setImageResource(R.drawable.archived);
					} else {
						holder.iv_tag.setImageResource(R.drawable.unfiled);
					}
					if (position == 1) {
						holder.iv_tag.setVisibility(View.VISIBLE);
					} else {
						holder.iv_tag.setVisibility(View.GONE);
					}
					// Recycled holders still carry children from an earlier bind, so they are
					// cleared before rebuilding.
					holder.mSecond_ll.removeAllViews();
					// Builds child_list.size() + 1 views, where the extra last one is the score
					// row. Example: 2 children give views k=0 and k=1 for the children and k=2 for
					// get_point, or the empty-text placeholder if get_point is empty.
					for (int k = 0; k < kpi.child_list.size() + 1; k++) {
						View view = inflater.inflate(R.layout.item_student_report_second, holder.mSecond_ll, false);
						LinearLayout item_second_ll = view.findViewById(R.id.item_second_ll);
						TextView second_level_title = view.findViewById(R.id.second_level_title);
						TextView second_level_content = view.findViewById(R.id.second_level_content);
						RelativeLayout rl_result = view.findViewById(R.id.rl_result);
						TextView tv_result = view.findViewById(R.id.tv_result);
						if (k == kpi.child_list.size()) {
							if (!TextUtils.isEmpty(kpi.get_point)) {
								tv_result.setText(kpi.get_point);
							} else {
								tv_result.setText("暂无");
							}
							item_second_ll.setVisibility(View.GONE);
							rl_result.setVisibility(View.VISIBLE);
						} else {
							AppraiseFormResult.KpiChildInfo kpiChilds = kpi.child_list.get(k);
							second_level_title.setText(kpiChilds.kpi_child_name);
							second_level_content.setText(kpiChilds.kpi_child_context);
							item_second_ll.setVisibility(View.VISIBLE);
							rl_result.setVisibility(View.GONE);
						}
						holder.mSecond_ll.addView(view);
					}
				}
			} else {
				// The four trailing rows are matched by offset from kpiSize(). When KPI is not
				// set, the whole mLl_four block is hidden instead.
				if (bean.is_kpi_set == 1) {
					if (position == kpiSize() + 1) {
						holder.tv_title.setText("获奖情况");
						if (TextUtils.isEmpty(bean.kpi_report.student_honors_context)) {
							holder.tv_content.setText("暂无");
						} else {
							holder.tv_content.setText(bean.kpi_report.student_honors_context);
						}
					} else if (position == kpiSize() + 2) {
						holder.tv_title.setText("老师评语");
						if (TextUtils.isEmpty(bean.kpi_report.teacher_appraise_context)) {
							holder.tv_content.setText("暂无");
						} else {
							holder.tv_content.setText(bean.kpi_report.teacher_appraise_context);
						}
					} else if (position == kpiSize() + 3) {
						holder.tv_title.setText("学生自评");
						if (TextUtils.isEmpty(bean.kpi_report.student_appraise_self_context)) {
							holder.tv_content.setText("暂无");
						} else {
							holder.tv_content.setText(bean.kpi_report.student_appraise_self_context);
						}
					} else if (position == kpiSize() + 4) {
						holder.tv_title.setText("家长寄语");
						if (TextUtils.isEmpty(bean.kpi_report.genearch_appraise_context)) {
							holder.tv_content.setText("暂无");
						} else {
							holder.tv_content.setText(bean.kpi_report.genearch_appraise_context);
						}
					}
				} else {
					holder.mLl_four.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public int getItemCount() {
			// Returns 0 until the first report form has loaded, so no row reads a null bean.
			if (bean == null) {
				return 0;
			}
			// Five fixed rows, namely the health row and the four text rows, plus one per KPI.
			int count = 5;
			if (!ListUtil.isEmpty(bean.kpi_report.kpi_list)) {
				count += bean.kpi_report.kpi_list.size();
			}
			return count;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return 0;
			} else if (position > 0 && position < kpiSize() + 1) {
				return 1;
			}
			return -1;
		}

		/**
		 * Treats an empty or absent kpi_list as 0, keeping the row arithmetic in the methods above
		 * consistent.
		 */
		private int kpiSize() {
			return ListUtil.isEmpty(bean.kpi_report.kpi_list) ? 0 : bean.kpi_report.kpi_list.size();
		}
	}

	/**
	 * One holder class serves all three row layouts. Views a layout lacks stay null, so each bind
	 * branch touches only the fields its view type has.
	 */
	private class StudentReportViewHolder extends RecyclerView.ViewHolder {
		private TextView tv_title;
		private TextView tv_content;
		private TextView mFirst_title;
		private LinearLayout mSecond_ll;
		private ImageView iv_tag;
		private View ll_parent;
		private View divide;
		private View divide_px;
		private LinearLayout mLl_four;
		private StudentReportHealthAdapter healthAdapter;

		StudentReportViewHolder(View itemView) {
			super(itemView);
			ll_parent = itemView.findViewById(R.id.ll_parent);
			mFirst_title = itemView.findViewById(R.id.first_title);
			mSecond_ll = itemView.findViewById(R.id.second_ll);
			iv_tag = itemView.findViewById(R.id.iv_tag);
			divide = itemView.findViewById(R.id.divide);
			divide_px = itemView.findViewById(R.id.divide_px);
			tv_title = itemView.findViewById(R.id.tv_title);
			tv_content = itemView.findViewById(R.id.tv_content);
			mLl_four = itemView.findViewById(R.id.ll_four);
			RecyclerView iv_recycler = itemView.findViewById(R.id.iv_recycler);
			//设置格式
			if (iv_recycler != null) {
				GridLayoutManager gridLayoutManager = new GridLayoutManager(StudentReportActivity.this, 2) {
					@Override
					public boolean canScrollVertically() {
						return false;
					}
				};
				iv_recycler.setLayoutManager(gridLayoutManager);
				iv_recycler.setItemAnimator(new MDefaultItemAnimator());//动画
				healthAdapter = new StudentReportHealthAdapter(StudentReportActivity.this);
				iv_recycler.setAdapter(healthAdapter);
			}
		}
	}

	/**
	 * 按班级分组的学生列表适配器
	 */
	private class QualityEvaluationAdapter extends BaseExpandableListAdapter {
		private AppraiseGetStudentInfoBean bean;
		private Resources resources;

		QualityEvaluationAdapter(AppraiseGetStudentInfoBean data) {
			bean = data;
			resources = getResources();
		}

		public void setData(AppraiseGetStudentInfoBean data) {
			bean = data;
		}

		@Override
		public int getGroupCount() {
			// Groups and children count as 0 when their list is empty or absent.
			return ListUtil.isEmpty(bean.student_list) ? 0 : bean.student_list.size();
		}

		@Override
		public int getChildrenCount(int i) {
			return ListUtil.isEmpty(bean.student_list.get(i).student_list) ? 0 : bean.student_list.get(i).student_list.size();
		}

		@Override
		public Object getGroup(int i) {
			return bean.student_list.get(i);
		}

		@Override
		public Object getChild(int i, int i1) {
			return bean.student_list.get(i).student_list.get(i1);
		}

		@Override
		public long getGroupId(int i) {
			// Ids are plain positions, which is why hasStableIds returns false.
			return i;
		}

		@Override
		public long getChildId(int i, int i1) {
			return i1;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(final int i, final boolean b, View view, ViewGroup viewGroup) {
			QualityEvaluationGroupViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(StudentReportActivity.this).inflate(R.layout.item_quality_evaluation_group, viewGroup, false);
				holder = new QualityEvaluationGroupViewHolder();
				holder.mTv_num = view.findViewById(R.id.tv_num);
				holder.mTv_grade = view.findViewById(R.id.tv_grade);
				holder.mSelect_arrow = view.findViewById(R.id.select_arrow);
				view.setTag(holder);
			} else {
				holder = (QualityEvaluationGroupViewHolder) view.getTag();
			}
			AppraiseGetStudentInfoBean.StudentCollection studentCollection = bean.student_list.get(i);
			updateArrow(holder.mSelect_arrow, b);
			holder.mTv_num.setText(getResources().getString(R.string.quality_num, studentCollection.count));
			holder.mTv_grade.setText(studentCollection.grade_class_name);
			return view;
		}

		@Override
		public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
			QualityEvaluationChildViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(StudentReportActivity.this).inflate(R.layout.item_quality_evaluation_child, viewGroup, false);
				holder = new QualityEvaluationChildViewHolder();
				holder.mTv_name = view.findViewById(R.id.tv_name);
				holder.mSelect_arrow = view.findViewById(R.id.select_arrow);
				holder.mRl_all = view.findViewById(R.id.rl_all);
				view.setTag(holder);
			} else {
				holder = (QualityEvaluationChildViewHolder) view.getTag();
			}
			final AppraiseGetStudentInfoBean.StudentAppraise studentAppraise = bean.student_list.get(i).student_list.get(i1);
			// Each student row shows real_name and uid formatted through student_item_name.
			holder.mTv_name.setText(resources.getString(R.string.student_item_name, studentAppraise.real_name, studentAppraise.uid));
			holder.mSelect_arrow.setVisibility(View.GONE);
			// The listener is set again on every bind so a recycled row opens the student it now
			// shows, passing it as IntentData to GradeListDetailsActivity.
			holder.mRl_all.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(StudentReportActivity.this, GradeListDetailsActivity.class);
					intent.putExtra("IntentData", studentAppraise);
					startActivity(intent);
				}
			});
			return view;
		}

		@Override
		public boolean isChildSelectable(int i, int i1) {
			// Children report as not selectable; taps are handled by the row's own click listener
			// instead.
			return false;
		}

		//更新箭头
		public void updateArrow(ImageView imageView, boolean isExpanded) {
			if (imageView != null) {
				// The arrow turns 90 degrees when the group is expanded and returns to 0 when it
				// is collapsed; a null view is ignored.
				if (isExpanded) {
					imageView.setRotation(90);

				} else {
					imageView.setRotation(0);
				}
			}
		}
	}

	/**
	 * Cached child views for a group row, kept in the row view's tag.
	 */
	private static class QualityEvaluationGroupViewHolder {
		private TextView mTv_grade;
		private TextView mTv_num;
		private ImageView mSelect_arrow;
	}

	/**
	 * Cached child views for a student row; the arrow is always hidden and rl_all carries the
	 * click.
	 */
	private static class QualityEvaluationChildViewHolder {
		private TextView mTv_name;
		private ImageView mSelect_arrow;
		private RelativeLayout mRl_all;
	}
}
