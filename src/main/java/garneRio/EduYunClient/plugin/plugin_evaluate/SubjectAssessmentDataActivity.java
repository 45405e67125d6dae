/*
 * Shows one student's knowledge-point results across three tabbed pages, and lets the user switch
 * between students when the reply lists several. The student comes from the intent: either a
 * StudentAppraise under "IntentData" or a StudentAppraiseInfoBean under "search_data". For a user
 * of type 2 with no "IntentData" extra, the logged-in identity is used instead. The chosen id goes
 * into a KnowLlegeBean that getDate sends. Each reply is kept in subjectAssessmentData, sets the
 * head image, name and switch arrow, and replaces the three fragments that KnowLlegeAdapter
 * serves. The callback uses the views and adapter that initView creates.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.BaseSubjectPopupWindowAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseGetStudentInfoBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.KnowLlegeBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.StudentAppraiseInfoBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SubjectAssessmentData;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SubjectDataHistoryFragment;
import garneRio.EduYunClient.plugin.plugin_evaluate.view.BaseSubjectPopupWindow;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class SubjectAssessmentDataActivity extends BaseTitleActivity {

    private ViewPager viewPager;
    private List<Fragment> fragmentList = new ArrayList<>();
    private KnowLlegeAdapter adapter;
    private IdentityBean bean;
    /**
     * Carries the stu_id sent with every request; the student popup overwrites it on each switch.
     */
    private KnowLlegeBean knowLlegeBean;
    private BaseSubjectPopupWindow selectPopWindow;
    private AppraiseGetStudentInfoBean.StudentAppraise studentAppraise;
    private StudentAppraiseInfoBean mBean;
    private ImageView child_head;
    private ImageView chose_child;
    private SubjectAssessmentData subjectAssessmentData;
    private TextView text_name;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("知识点评测详情");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only reads extras, so it can run before the layout is set.
        getIntentData();
        setContentView(R.layout.activity_subject_assessment_data);
        bean = BaseData.getInstance(this).getIdentity();
        knowLlegeBean = new KnowLlegeBean();
        // The sources are checked in order, and mBean is assigned last, so when both extras are
        // present the search result's stu_uid wins. If there is no extra and the user type is not
        // 2, stu_id keeps the bean's default.
        if (studentAppraise != null) {
            knowLlegeBean.stu_id = studentAppraise.uid;
        } else if (bean.user_type == 2) {
            knowLlegeBean.stu_id = BaseData.getInstance(this).getIdentity().uid;
        }
        if (mBean != null) {
            knowLlegeBean.stu_id = mBean.stu_uid;
        }

        getDate(knowLlegeBean);
        initView();

    }

    private void getIntentData() {
        // Either extra may be absent, which leaves its field null.
        studentAppraise = (AppraiseGetStudentInfoBean.StudentAppraise) getIntent().getSerializableExtra("IntentData");
        mBean = (StudentAppraiseInfoBean) getIntent().getSerializableExtra("search_data");
    }

    private void initView() {
        XTabLayout tablayout = (XTabLayout) findViewById(R.id.tab_layout);
        // The tab order must match the order in which getDate adds fragments.
        tablayout.addTab(tablayout.newTab().setText("知识点掌握情况"));
        tablayout.addTab(tablayout.newTab().setText("历次成绩对比"));
        tablayout.addTab(tablayout.newTab().setText("学科偏科情况"));
        viewPager = (ViewPager) findViewById(R.id.view_pager_knowllege);
        adapter = new KnowLlegeAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        child_head = (ImageView) findViewById(R.id.imageView_head);
        chose_child = (ImageView) findViewById(R.id.imageView_change_head);
        text_name = (TextView) findViewById(R.id.text_student_name);
        child_head.setOnClickListener(mUnDoubleClickListener);
        // The pager drives the tab highlight and the tab listener drives the pager, so swiping and
        // tapping stay in step.
        viewPager.addOnPageChangeListener(new XTabLayout.TabLayoutOnPageChangeListener(tablayout));
        tablayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });

        // An intent student's name is shown right away; the reply fills the name only if this left
        // it empty.
        if (studentAppraise != null) {
            text_name.setText(studentAppraise.real_name);
        } else if (mBean != null) {
            text_name.setText(mBean.stu_name);
        }
        // This is only a first guess; every reply sets the arrow again from the size of its
        // student list.
        if (BaseData.getInstance(this).getIdentity().user_type == 1) {
            chose_child.setVisibility(View.VISIBLE);
        } else {
            chose_child.setVisibility(View.GONE);
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.imageView_head:
                        //学生列表
                        if (subjectAssessmentData == null) {
                            break;
                        }
                        // The popup lists the students from the latest reply.
                        selectPopWindow = new BaseSubjectPopupWindow(SubjectAssessmentDataActivity.this, subjectAssessmentData.stu_list, true);
                        selectPopWindow.showAsDropDown(getTitleBar());
                        selectPopWindow.setOnClickItemListener(new BaseSubjectPopupWindowAdapter.CallBackChildData() {
                            @Override
                            public void ChildData(SubjectAssessmentData.Student data) {
                                // The chosen student is written into knowLlegeBean before it is
                                // requested again.
                                knowLlegeBean.stu_id = data.stu_uid;
                                getDate(knowLlegeBean);
                                // The image loader gets the default head as its fallback, and an
                                // empty image path sets the default directly.
                                FileCacheForImage.DisplayImage(data.img, child_head, new FileCacheForImage.Options(getResources().getDrawable(R.drawable.vote_head_defult)));
                                if (TextUtils.isEmpty(data.img)) {
                                    child_head.setImageResource(R.drawable.vote_head_defult);
                                }
                                text_name.setText(data.stu_name);

                            }

                            @Override
                            public void GetOtherData(String JsonObj) {

                            }
                        });
                        break;

                }
            }
        };
    }

    public void getDate(KnowLlegeBean knowLlegeBean) {
        // The intent student goes along with the bean, and the bean's stu_id selects whose data
        // comes back.
        SubjectAssessmentData.getData(this, this.studentAppraise, knowLlegeBean, new OnResultListener<SubjectAssessmentData>() {
            @Override
            public void onResult(SubjectAssessmentData data, String error) {
                // A null reply leaves the current screen and pages untouched.
                if (data == null) {
                    return;
                }
                subjectAssessmentData = data;
                for (SubjectAssessmentData.Student stu : subjectAssessmentData.stu_list) {
                    // The head image is drawn from the reply only when it lists exactly one
                    // student and the bean's type is 0. With one student the loop runs once.
                    if (subjectAssessmentData.stu_list.size() == 1 && knowLlegeBean.type == 0) {
                        FileCacheForImage.DisplayImage(stu.img, child_head, new FileCacheForImage.Options(getResources().getDrawable(R.drawable.vote_head_defult)));
                    }
                }

                // Fills the name only when nothing from the intent or an earlier switch has set
                // it.
                if (TextUtils.isEmpty(text_name.getText() + "")) {
                    text_name.setText(subjectAssessmentData.stu_name);
                }
                // With more than one student the switch arrow is shown; otherwise it is hidden and
                // the head stops taking clicks.
                if (subjectAssessmentData.stu_list.size() > 1) {
                    chose_child.setVisibility(View.VISIBLE);
                } else {
                    chose_child.setVisibility(View.GONE);
                    child_head.setClickable(false);
                }
                // Each response's three pages, in tab order, replace the previous ones (a child
                // switch asks again).
                fragmentList.clear();
                fragmentList.add(KnowledgePointMasteryFragment.newInstance(subjectAssessmentData, knowLlegeBean.stu_id));
                fragmentList.add(SubjectDataHistoryFragment.newInstance(subjectAssessmentData.study_result_analysis));
                fragmentList.add(SubjectDataHistoryFragment.newInstance(subjectAssessmentData.study_sw_analysis));
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Serves pages straight from fragmentList, so the adapter reflects whatever getDate last put
     * there.
     */
    private class KnowLlegeAdapter extends FragmentPagerAdapter {

        KnowLlegeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragmentList.get(i);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        // Pages are told apart by fragment, so a replaced page is made anew and not reattached.
        @Override
        public long getItemId(int i) {
            return System.identityHashCode(fragmentList.get(i));
        }

        @Override
        public int getItemPosition(Object object) {
            // After a switch, the old fragments are no longer in the list and get POSITION_NONE,
            // so notifyDataSetChanged drops them; fragments still listed keep their index.
            return fragmentList.contains(object) ? fragmentList.indexOf(object) : POSITION_NONE;
        }
    }
}
