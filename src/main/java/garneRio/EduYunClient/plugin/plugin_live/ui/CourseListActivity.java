/*
 * Shows a course list screen that switches between a class-course list and a one-to-one list with
 * a radio group, and refreshes local grade, phase and subject tables from the server. onCreate
 * sets up status-bar handling and gets the three database singletons. It recovers fragments by tag
 * after recreation and builds the views, which shows tab 1. It then sends two requests: one for
 * the teacher's details, whose id is saved to shared preferences, and TCP command 25/4, whose
 * lists replace the local tables. selectTab records the active list in type, and the filter button
 * forwards type to FilterActivity.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.fragment.ClassCourseFragment;
import garneRio.EduYunClient.plugin.plugin_live.fragment.OneToOneFragment;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveListUtil;
import garneRio.EduYunClient.plugin.plugin_live.utils.LocalDBUtils;
import garneRio.EduYunClient.support.db.dbdata.live.grade.GradeDBImpl;
import garneRio.EduYunClient.support.db.dbdata.live.grade.GradeEntity;
import garneRio.EduYunClient.support.db.dbdata.live.phase.PhaseDBImpl;
import garneRio.EduYunClient.support.db.dbdata.live.phase.PhaseEntity;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectDBImpl;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectEntity;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;

public class CourseListActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup mRadiogroup;

    private FragmentManager mSfm;
    private ClassCourseFragment mClassCourseFragment;
    private OneToOneFragment mOneToOneFragment;
    private ImageView mBack;
    private ImageView mIv_filter;
    /**
     * Set only by selectTab, so it holds 1 or 2 once initView has run; FilterActivity receives it
     * as the "type" extra.
     */
    private int type;//线上课程标记 1：班课 2：1对1

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activite_course_list);

        // From Android 6.0 (M) up the status bar colour is set; on 4.4 to 5.1 the title layout is
        // fitted under the status bar instead; below 4.4 nothing is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setStatusBarColor();
            } else {
                //android4.4-android5.1
                setViewFitStatusBar(getWindow(), findViewById(R.id.course_title_layout));
            }
        }
        // These handles must be assigned before getLiveResource runs, because its callback writes
        // through them.
        gradeDB = GradeDBImpl.getInstance(CourseListActivity.this);
        subjectDB = SubjectDBImpl.getInstance(CourseListActivity.this);
        phaseDB = PhaseDBImpl.getInstance(this);
        mSfm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragments, so they are
        // looked up by the same tags selectTab adds them with; otherwise selectTab would add a
        // second copy into course_fl.
        if (savedInstanceState != null) {
            mClassCourseFragment = (ClassCourseFragment) mSfm.findFragmentByTag("ClassCourseFragment");
            mOneToOneFragment = (OneToOneFragment) mSfm.findFragmentByTag("OneToOneFragment");
        }
        initView();

        // The current uid is passed twice along with three zeros; a null entity means failure and
        // its error text is shown, otherwise teacher_id is stored in the "teacher" preferences
        // under "teacher_id".
        TeacherDetailEntity.getTeacherDetail(this, BaseData.getInstance(this).uid, BaseData.getInstance(this).uid, 0, 0, 0, new OnResultListener<TeacherDetailEntity>() {
            @Override
            public void onResult(TeacherDetailEntity teacherdetailentity, String errorMessage) {
                if (teacherdetailentity == null) {
                    showMessage(errorMessage);
                } else {
                    FrameSharePreferenceUtil.saveToSp(CourseListActivity.this, "teacher", "teacher_id", teacherdetailentity.teacher_id);
                }

            }
        });
        //线上课程类型类型
        getLiveResource();

    }

    private GradeDBImpl gradeDB;
    private SubjectDBImpl subjectDB;
    private PhaseDBImpl phaseDB;

    /**
     * @Description 线上课程类型
     */
    private void getLiveResource() {
        // This catch only covers building the request body; parsing errors in the reply are
        // handled inside the callback.
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(CourseListActivity.this).uid);
            HostImpl.getHostInterface(CourseListActivity.this).startTcp(this, 25, 4, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // A null result is dropped without any message.
                    if (result == null)
                        return;
                    // The reply is used only if it carries the same command pair as the request
                    // (25, 4) and reports success.
                    if (result.getMaincommond() == 25 && result.getSubcommond() == 4 && result.isSuccessed()) {
                        //成功
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            JSONArray gradeList = jsonObject.optJSONArray("grade_list");
                            JSONArray phaseList = jsonObject.optJSONArray("phase_list");
                            // The fun_list array is read but its value is not kept.
                            jsonObject.optJSONArray("fun_list");
                            JSONArray subjectList = jsonObject.optJSONArray("subject_list");
                            List<GradeEntity> gradeList1 = new ArrayList<GradeEntity>();
                            // Each element is cast to JSONObject; missing keys become "" for
                            // strings and 0 for ints because the opt getters are used.
                            if (gradeList != null && gradeList.length() > 0) {
                                for (int i = 0; i < gradeList.length(); i++) {
                                    JSONObject jsonObject1 = (JSONObject) gradeList.get(i);
                                    GradeEntity gradeEntity = new GradeEntity();
                                    gradeEntity.name = jsonObject1.optString("name");
                                    gradeEntity.grade_id = jsonObject1.optInt("id");
                                    gradeEntity.phase_id = jsonObject1.optInt("phase_id");
                                    gradeList1.add(gradeEntity);
                                }
                            }
                            // Grades are rewritten only when they differ from what is stored; a
                            // reply without grade_list yields an empty list, so if the stored
                            // table has rows it is cleared and left empty.
                            if (!LiveListUtil.isGradeEquals(LocalDBUtils.getGradeEntities(), gradeList1)) {
                                gradeDB.execSql("delete  from GradeEntity", null);
                                gradeDB.insert(gradeList1);
                            }

                            List<PhaseEntity> phaseEntities = new ArrayList<PhaseEntity>();
                            if (phaseList != null && phaseList.length() > 0) {
                                for (int i = 0; i < phaseList.length(); i++) {
                                    JSONObject jsonObject1 = (JSONObject) phaseList.get(i);
                                    PhaseEntity phaseEntity = new PhaseEntity();
                                    phaseEntity.name = jsonObject1.optString("name");
                                    phaseEntity.phase_id = jsonObject1.optInt("id");
                                    phaseEntities.add(phaseEntity);
                                }
                            }
                            // Phases are always deleted and reinserted with no comparison, so a
                            // reply lacking phase_list empties the phase table.
                            phaseDB.execSql("delete from PhaseEntity", null);
                            phaseDB.insert(phaseEntities);

                            List<SubjectEntity> subjectEntities = new ArrayList<SubjectEntity>();
                            if (subjectList != null && subjectList.length() > 0) {
                                for (int i = 0; i < subjectList.length(); i++) {
                                    JSONObject jsonObject1 = (JSONObject) subjectList.get(i);
                                    SubjectEntity subjectEntity = new SubjectEntity();
                                    subjectEntity.name = jsonObject1.optString("name");
                                    subjectEntity.subject_id = jsonObject1.optInt("id");
                                    subjectEntity.phase_ids = jsonObject1.optString("phase_ids");
                                    subjectEntities.add(subjectEntity);
                                }
                            }


                            // Same compare-then-replace rule as grades; phase_ids is kept as the
                            // raw string from the reply.
                            if (!LiveListUtil.isSubjectEquals(LocalDBUtils.getSubjectEntities(), subjectEntities)) {
                                subjectDB.execSql("delete from SubjectEntity", null);
                                subjectDB.insert(subjectEntities);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        mRadiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        mBack = (ImageView) findViewById(R.id.back);
        mIv_filter = (ImageView) findViewById(R.id.iv_filter);
        mIv_filter.setOnClickListener(mUnDoubleClickListener);
        mBack.setOnClickListener(mUnDoubleClickListener);
        mRadiogroup.setOnCheckedChangeListener(this);
        // Tab 1 is selected on every creation, including after recreation, where the restored
        // class-course fragment is shown rather than added.
        selectTab(1);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // A new listener is built on each call; back closes the screen and the filter icon opens
        // FilterActivity with the current type.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                int i = view.getId();
                if (i == R.id.back) {
                    finish();
                } else if (i == R.id.iv_filter) {
                    Intent intent = new Intent(CourseListActivity.this, FilterActivity.class);
                    intent.putExtra("type", type);
                    startActivity(intent);
                }
            }
        };
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Ids other than the two radio buttons fall through and change nothing.
        switch (checkedId) {
            case R.id.radio_class_course:
                selectTab(1);
                break;
            case R.id.radio_one_to_one:
                selectTab(2);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * Hides every existing fragment, then either creates the chosen one (with the package name as
     * an argument, a reference to this activity and a tag) or shows it if it already exists.
     * Example: the first switch to tab 2 hides the class fragment and adds the one-to-one
     * fragment; going back to tab 1 hides both and shows the class fragment again, so each
     * fragment keeps its state.
     */
    private void selectTab(int index) {
        FragmentTransaction ft = mSfm.beginTransaction();
        hideFragments(ft);
        switch (index) {
            case 1:
                type = 1;
                if (mClassCourseFragment == null) {
                    mClassCourseFragment = new ClassCourseFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("package_name", getPackageName());
                    mClassCourseFragment.setArguments(bundle);
                    mClassCourseFragment.setActivity(this);
                    ft.add(R.id.course_fl, mClassCourseFragment, "ClassCourseFragment");
                } else {
                    ft.show(mClassCourseFragment);
                }
                break;
            case 2:
                type = 2;
                if (mOneToOneFragment == null) {
                    mOneToOneFragment = new OneToOneFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("package_name", getPackageName());
                    mOneToOneFragment.setArguments(bundle);
                    mOneToOneFragment.setActivity(this);
                    ft.add(R.id.course_fl, mOneToOneFragment, "OneToOneFragment");
                } else {
                    ft.show(mOneToOneFragment);
                }
                break;
        }
        // commitAllowingStateLoss lets the switch go through even after state has been saved, at
        // the cost that such a change may not be restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Fragments not yet created are null and skipped, so hiding is safe on the first selectTab
     * call.
     */
    private void hideFragments(FragmentTransaction ft) {
        if (mClassCourseFragment != null) {
            ft.hide(mClassCourseFragment);
        }
        if (mOneToOneFragment != null) {
            ft.hide(mOneToOneFragment);
        }
    }

}
