/*
 * Lists students in expandable groups, filtered by a grade and then a class chosen from popups,
 * and opens a detail screen for a tapped student. onCreate starts two requests: getlistData fills
 * grade_list over TCP, and getExData asks for the student list with grade and class ids of 0. Each
 * student response replaces data_list and reruns initView, which rebuilds the list adapter.
 * Picking a grade refills class_list from that grade and requests again with class 0. Picking a
 * class requests with both ids, and the class picker stays closed until a grade label other than
 * the all-grades placeholder is shown.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.AssessmentAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.PopAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseGetStudentInfoBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.ClassAppraiseBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.GradeAppraiseBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.utils.SearchType;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

public class SubjectAssessmentActivity extends BaseTitleActivity {

    private ExpandableListView assessment_ex_list;
    private AssessmentAdapter assessmentAdapter;
    /**
     * Filled once from the grade-list TCP response; the grade popup reads it.
     */
    private List<GradeAppraiseBean> grade_list = new ArrayList<>();
    /**
     * Holds only the classes of the chosen grade; setResult clears and refills it, and the class
     * picker is refused while it is empty.
     */
    private List<ClassAppraiseBean> class_list = new ArrayList<>();
    /**
     * Replaced by each student response; onChildClick indexes into whichever list is current.
     */
    private List<AppraiseGetStudentInfoBean.StudentCollection> data_list = new ArrayList<>();
    private PopAdapter popAdapter;
    /**
     * LEFT selects the grade popup and RIGHT the class popup; the value goes to showPopupWindow
     * and to PopAdapter.
     */
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    private PopupWindow popupWindow_left;
    private ImageView arrow_left;
    private ImageView arrow_right;
    private PopupWindow popupWindow_right;
    /**
     * Both ids start at 0, which is what the first request sends before anything is picked.
     */
    private int grade_id = 0;
    private int class_id = 0;
    private TextView assessment_class;
    private TextView assessment_grade;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("学科知识点评测");
        // The right title image is what onClickRight answers.
        setTitleRightImage(R.drawable.find);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_assessment);
        // The two requests run side by side; the loading indicator shown in getlistData is
        // dismissed by the student-list callback, not by the grade-list response.
        getlistData();
        getExData(grade_id, class_id);
    }

    private void getExData(int grade_id, int class_id) {
        // Sends the grade and class ids together with the school id and uid from BaseData, then
        // rebuilds the whole list from the reply.
        AppraiseGetStudentInfoBean.getAppraiseGetStudent(this, grade_id, class_id, 3, 3, BaseData.getInstance(this).getIdentity().school_id, BaseData.getInstance(this).uid, new OnNetRequestListener<AppraiseGetStudentInfoBean>() {
            @Override
            public void onRequest(AppraiseGetStudentInfoBean data, String extra) {
                dismissLoad();
                // Replaced by reference rather than appended, so only the latest filter's students
                // are shown.
                data_list = data.student_list;
                initView();
            }
        });
    }

    private void initView() {
        assessment_class = (TextView) findViewById(R.id.assessment_class);
        assessment_grade = (TextView) findViewById(R.id.assessment_graed);
        arrow_left = (ImageView) findViewById(R.id.assessment_arrow_left);
        arrow_right = (ImageView) findViewById(R.id.assessment_arrow_right);
        assessment_ex_list = (ExpandableListView) findViewById(R.id.assessment_ex_list);
        // Toggled on every response, because a later filter can turn an empty result into a full
        // one or the reverse.
        if (data_list.size() == 0) {
            findViewById(R.id.nodata).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.nodata).setVisibility(View.GONE);
        }
        assessment_grade.setOnClickListener(mUnDoubleClickListener);
        assessment_class.setOnClickListener(mUnDoubleClickListener);
        assessment_grade
                .setOnClickListener(mUnDoubleClickListener);
        assessment_class.setOnClickListener(mUnDoubleClickListener);
        // A new adapter over the current data_list is made on each call instead of refreshing the
        // old one.
        assessmentAdapter = new AssessmentAdapter(data_list);
        assessment_ex_list.setAdapter(assessmentAdapter);
        assessment_ex_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                Intent intent = new Intent(expandableListView.getContext(), SubjectAssessmentDataActivity.class);
                // The group position picks the group and the child position picks the student
                // inside it; that student travels under "IntentData", where the detail screen
                // reads it back with getSerializableExtra.
                intent.putExtra("IntentData", data_list.get(i).student_list.get(i1));
                expandableListView.getContext().startActivity(intent);
                // Returning true marks the click as handled.
                return true;
            }
        });
        assessment_ex_list.setGroupIndicator(null);
        assessment_ex_list.setDivider(null);

    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.assessment_class:
                        // The grade label still shows the placeholder until a grade is chosen, so
                        // a class cannot be picked first; a grade that brought no classes is
                        // reported next.
                        if (assessment_grade.getText().equals("全部年级")) {
                            showMessage("请先选择年级");
                        } else if (class_list.size() == 0) {
                            showMessage("没有班级数据");
                        } else {
                            showPopupWindow(RIGHT);
                        }
                        break;
                    case R.id.assessment_graed:
                        // grade_list is filled asynchronously, so a tap before the grade response
                        // arrives, or after it failed, shows the no-data message.
                        if (grade_list.size() == 0) {
                            showMessage("没有年级数据");
                        } else {
                            showPopupWindow(LEFT);
                        }
                        break;
                }
            }
        };
    }

    private void showPopupWindow(int left) {
        // Leaves room for the title bar and status bar, since the popup drops below the title; for
        // example, 1920 − 144 − 72 = 1704 px of height.
        int mHeight = (ScreenlUtil.getScreenHeight(this) - getTitleHeight()) - ScreenlUtil.getStatusBarHeight(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_popupwindow_assessment, null);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.pop_recycle);
        TextView title = (TextView) contentView.findViewById(R.id.chose_title);
        ImageView img_close = (ImageView) contentView.findViewById(R.id.chose_close);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (left == LEFT) {
            title.setText("选择年级");
            popAdapter = new PopAdapter(class_list, grade_list, left, (String) assessment_grade.getText());
            img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow_left.dismiss();
                }
            });
        } else {
            title.setText("选择班级");
            popAdapter = new PopAdapter(class_list, grade_list, left, (String) assessment_class.getText());
            img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow_right.dismiss();
                }
            });
        }
        // setResult answers a grade choice and setClassResult answers a class choice; both dismiss
        // their window through the fields assigned further down.
        popAdapter.setOnCheckItemListener(new PopAdapter.onCheckItemListener() {
            @Override
            public void setResult(GradeAppraiseBean gradeAppraiseBean) {
                assessment_grade.setText(gradeAppraiseBean.grade_name);
                // The old grade's classes are dropped and the class label is reset before the new
                // grade's classes are added. When the list was already empty, the label is left as
                // it was.
                if (!ListUtil.isEmpty(class_list)) {
                    class_list.clear();
                    assessment_class.setText("全部班级");
                }
                class_list.addAll(gradeAppraiseBean.class_list);
                grade_id = gradeAppraiseBean.grade_id;
                popupWindow_left.dismiss();
                // Highlights the chosen grade and sets the class label and arrow back to their
                // unselected look, because the earlier class choice belonged to another grade.
                assessment_grade.setTextColor(Color.parseColor("#FF9900"));
                arrow_left.setImageResource(R.drawable.choice_down);
                assessment_class.setTextColor(Color.parseColor("#ff565656"));
                arrow_right.setImageResource(R.drawable.assessment_chose);
                // Class 0 is sent here, so the new grade is fetched without a class filter.
                getExData(grade_id, 0);
            }

            @Override
            public void setClassResult(ClassAppraiseBean gradeAppraiseBean) {
                if (TextUtils.isEmpty(assessment_grade.getText()) || assessment_grade.equals("全部年级")) {
                    return;
                }
                assessment_class.setText(gradeAppraiseBean.class_name);
                class_id = gradeAppraiseBean.class_id;
                popupWindow_right.dismiss();
                assessment_class.setTextColor(Color.parseColor("#FF9900"));
                arrow_right.setImageResource(R.drawable.choice_down);
                // Sends the stored grade together with the newly chosen class.
                getExData(grade_id, class_id);
            }
        });

        recyclerView.setAdapter(popAdapter);

        // Both fields are reassigned on every call; the close and selection listeners above read
        // them only when clicked, and by then they point at these windows.
        popupWindow_left = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, mHeight, true);
        popupWindow_right = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, mHeight, true);
        if (left == LEFT) {
            // A background is set along with outside-touchable so that a touch outside closes the
            // window.
            popupWindow_left.setBackgroundDrawable(getDrawable());
            popupWindow_left.setOutsideTouchable(true);
            popupWindow_left.setFocusable(true);
            // Anchored under the title bar, which matches the height computed above.
            popupWindow_left.showAsDropDown(getTitleBar());
        } else if (left == RIGHT) {
            popupWindow_right.setBackgroundDrawable(getDrawable());
            popupWindow_right.setOutsideTouchable(true);
            popupWindow_right.setFocusable(true);
            popupWindow_right.showAsDropDown(getTitleBar());
        }
    }

    private void getlistData() {
        // Sends the login uid and report type, then parses the reply's grade_list array into
        // GradeAppraiseBean entries.
        JSONObject jsonobject = new JSONObject();
        BaseData baseData = BaseData.getInstance(this);
        showLoad();
        try {
            jsonobject.put("login_uid", baseData.uid);
            jsonobject.put("report_type", 3);
            mHostInterface.startTcp(29, Sub_Evaluation.SUB_STUDENT_APPRAISE_LIST, jsonobject.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result.getContent());
                                    JSONArray array = jsonObject.optJSONArray("grade_list");
                                    // A reply without grade_list leaves the list empty, and the
                                    // grade picker then reports no data.
                                    if (array != null) {
                                        int length = array.length();
                                        for (int i = 0; i < length; i++) {
                                            JSONObject object = array.optJSONObject(i);
                                            GradeAppraiseBean gradeAppraiseBean = new GradeAppraiseBean(object);
                                            // Appends rather than replaces; this is safe because
                                            // onCreate is the only caller.
                                            grade_list.add(gradeAppraiseBean);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // On failure the content text of the result is shown to the user.
                                showMessage(result.getContent() + "");
                            }
                        }

                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // Opens the search screen tagged with the subject-assessment search type.
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("IntentData", SearchType.SUBJECT_ASSESSMENT);
        startActivity(intent);
    }

    /**
     * 弹出框背景
     */
    private Drawable getDrawable() {
        // A plain white rectangle, used as the opaque background of both popups.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.getPaint().setColor(getResources().getColor(android.R.color.white));
        return shapeDrawable;
    }
}
