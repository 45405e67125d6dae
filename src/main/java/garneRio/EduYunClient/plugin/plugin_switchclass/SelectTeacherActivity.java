/*
 * Lets the user pick a teacher for a lesson change and hands the choice back to the caller. The
 * current selection comes in the "IntentData" extra and drives a server request that fills the
 * teacher list plus the grade and subject filter lists. The two radio buttons open popups built
 * from those filter lists, and picking an entry updates mSelectData and reloads. Tapping a
 * teacher, or getting one back from TeacherSearchActivity, returns it as the "IntentData" result
 * and finishes. The network callback, the popups and the adapter all share the same list fields.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.BaseSubjectPopupWindowAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SubjectAssessmentData;
import garneRio.EduYunClient.plugin.plugin_evaluate.view.BaseSubjectPopupWindow;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTeacherBean;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectRequestData;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectTeacherIntentData;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

//选择教师
public class SelectTeacherActivity extends BaseTitleActivity {
    // request code for the teacher search screen
    private static final int REQUEST_SELECT_SEARCHTEACHER = 5;

    //Layout
    private RecyclerView recyclerView;
    /**
     * Shown in place of recyclerView when the last successful load returned no teachers.
     */
    private TextView nodata;
    private RadioButton radioButton_left;
    private RadioButton radioButton_right;
    //Adapter
    private SelectTeacherAdapter selectTeacherAdapter;

    //EntityData
    private List<LessonChangeTeacherBean.LessonChangeTeacher> list_teahcers = new ArrayList<>();
    /**
     * Filled from the server result; a popup shows each entry's name, and the entry's id is
     * written into mSelectData when that name is picked.
     */
    private List<SDEnum> list_grade = new ArrayList<>();
    private List<SDEnum> list_study = new ArrayList<>();
    /**
     * Name-only copies of list_grade and list_study, rebuilt each time a popup opens, so they
     * always match the latest load.
     */
    private List<String> grade_data = new ArrayList<>();
    private List<String> study_data = new ArrayList<>();
    //IntentData
    private SelectTeacherIntentData mSelectData;
    /**
     * Optional extra; when present, its original_id is also highlighted in the list.
     */
    private SelectRequestData selectRequestData;
    //Pop
    private BaseSubjectPopupWindow baseSubjectPopupWindow;
    //data
    private BaseData baseData;

    @Override
    public void initTitle() {
        setTitleMiddle("教师选择");
        setDefaultBack();
        setTitleRightImage(R.drawable.search_icon);
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // Passes a copy built from the current selection, so the search screen starts with the
        // same grade and subject filters.
        SelectTeacherIntentData sendData = new SelectTeacherIntentData(mSelectData);
        startActivityForResult(new Intent(this, TeacherSearchActivity.class).putExtra("IntentData", sendData), REQUEST_SELECT_SEARCHTEACHER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search or one with no data leaves this screen open and unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        switch (requestCode) {
            case REQUEST_SELECT_SEARCHTEACHER:
                // A teacher from the search screen goes back to this screen's caller under the
                // same key used for list taps, so the caller reads only one kind of result.
                LessonChangeTeacherBean.LessonChangeTeacher teacher = (LessonChangeTeacherBean.LessonChangeTeacher) data.getSerializableExtra("IntentData");
                if (teacher != null) {
                    Intent intent = new Intent();
                    intent.putExtra("IntentData", teacher);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is missing, an empty selection is used so that filter writes and the id
        // comparison in setDate always have an object.
        mSelectData = (SelectTeacherIntentData) getIntent().getSerializableExtra("IntentData");
        selectRequestData = (SelectRequestData) getIntent().getSerializableExtra("selectRequest");
        if (mSelectData == null) mSelectData = new SelectTeacherIntentData();
        setContentView(R.layout.activity_select_teacher);
        initGetData();
        initView();
    }


    private void initView() {
        radioButton_left = findViewById(R.id.grade_rb);
        radioButton_right = findViewById(R.id.subject_rb);
        recyclerView = findViewById(R.id.recyclerView);
        nodata = findViewById(R.id.no_data);
        radioButton_left.setOnClickListener(mUnDoubleClickListener);
        radioButton_right.setOnClickListener(mUnDoubleClickListener);

        // The adapter reads list_teahcers directly, so refreshing means changing that list and
        // calling notifyDataSetChanged.
        selectTeacherAdapter = new SelectTeacherAdapter();
        recyclerView.setAdapter(selectTeacherAdapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

    }

    /**
     * Called at startup and again after each filter choice. It requests teachers for the current
     * user's identity, filtered by mSelectData. With no network it shows a message and leaves the
     * current lists as they are.
     */
    private void initGetData() {
        baseData = BaseData.getInstance(this);
        IdentityBean identityBean = baseData.getIdentity();

        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }

        LessonChangeTeacherBean.getLessonChangeTeacher(this, baseData.uid, identityBean.school_id, identityBean.user_type, identityBean.class_id,
                mSelectData, null, new OnResultListener<LessonChangeTeacherBean>() {
                    @Override
                    public void onResult(LessonChangeTeacherBean result, String msg) {
                        // A null result keeps the previous lists and shows the server message.
                        // Otherwise all three lists are cleared and refilled, so a reload replaces
                        // entries rather than appending duplicates.
                        if (result != null) {
                            if (!ListUtil.isEmpty(list_teahcers)) {
                                list_teahcers.clear();
                            }
                            if (!ListUtil.isEmpty(list_grade)) {
                                list_grade.clear();
                            }
                            if (!ListUtil.isEmpty(list_study)) {
                                list_study.clear();
                            }

                            list_teahcers.addAll(result.teachers);
                            list_grade.addAll(result.grades);
                            list_study.addAll(result.studys);

                            // Exactly one of nodata and recyclerView is visible, depending on
                            // whether any teachers were returned.
                            nodata.setVisibility(ListUtil.isEmpty(list_teahcers) ? View.VISIBLE : View.GONE);
                            recyclerView.setVisibility(ListUtil.isEmpty(list_teahcers) ? View.GONE : View.VISIBLE);

                        } else {
                            showMessage(msg);
                        }
                        selectTeacherAdapter.notifyDataSetChanged();
                    }
                });


    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.grade_rb:
                        showPopWindow(true);
                        break;
                    case R.id.subject_rb:
                        showPopWindow(false);
                        break;
                }
            }
        };
    }

    /**
     * Rebuilds the name lists from the latest filter data and creates a new popup on each call.
     * The popup is given the button's current text and is anchored under the title bar.
     */
    private void showPopWindow(boolean flag) {
        if (!ListUtil.isEmpty(grade_data)) {
            grade_data.clear();
        }
        if (!ListUtil.isEmpty(study_data)) {
            study_data.clear();
        }

        for (SDEnum sdEnum : list_grade) {
            grade_data.add(sdEnum.name);
        }
        for (SDEnum studysdEnum : list_study) {
            study_data.add(studysdEnum.name);
        }

        if (flag) {
            // Choosing a grade sets the grade id and resets study_id to 0. It also puts the
            // subject button back to "全部科目", so the label matches the cleared subject filter. A
            // reload runs for every grade whose name matches the chosen text.
            baseSubjectPopupWindow = new BaseSubjectPopupWindow(SelectTeacherActivity.this, grade_data, (String) radioButton_left.getText());
            baseSubjectPopupWindow.setOnClickItemListener(new BaseSubjectPopupWindowAdapter.CallBackChildData() {
                @Override
                public void ChildData(SubjectAssessmentData.Student student) {

                }

                @Override
                public void GetOtherData(String data) {
                    radioButton_left.setText(data);
                    radioButton_left.setTextColor(Color.parseColor("#FF8000"));
                    radioButton_left.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_down, 0);

                    for (SDEnum sdEnum : list_grade) {
                        if (sdEnum.name.equals(data)) {
                            mSelectData.grade_id = (int) sdEnum.id;
                            mSelectData.study_id = 0;
                            initGetData();
                        }
                    }

                    baseSubjectPopupWindow.setTitle("选择年级");
                    radioButton_right.setTextColor(getResources().getColor(R.color.blacktext));
                    radioButton_right.setText("全部科目");
                    radioButton_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.assessment_chose, 0);
                }
            });

        } else {
            baseSubjectPopupWindow = new BaseSubjectPopupWindow(SelectTeacherActivity.this, study_data, (String) radioButton_right.getText());
            baseSubjectPopupWindow.setOnClickItemListener(new BaseSubjectPopupWindowAdapter.CallBackChildData() {
                @Override
                public void ChildData(SubjectAssessmentData.Student student) {

                }

                @Override
                public void GetOtherData(String data) {
                    radioButton_right.setText(data);
                    radioButton_right.setTextColor(Color.parseColor("#FF8000"));
                    radioButton_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_down, 0);

                    // Choosing a subject changes only study_id and keeps the current grade filter;
                    // a reload runs for each matching name.
                    for (SDEnum sdEnum : list_study) {
                        if (sdEnum.name.equals(data)) {
                            mSelectData.study_id = (int) sdEnum.id;
                            initGetData();
                        }
                    }

                }
            });
            baseSubjectPopupWindow.setTitle("选择科目");
        }

        baseSubjectPopupWindow.showAsDropDown(getTitleBar());

    }

    class SelectTeacherAdapter extends RecyclerView.Adapter<SelectTeacherViewHolder> {

        @NonNull
        @Override
        public SelectTeacherViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SelectTeacherViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choseclass, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SelectTeacherViewHolder holder, int position) {
            // Binds by adapter position into list_teahcers, which getItemCount also reads, so both
            // always use the same list.
            holder.setDate(list_teahcers.get(position));
        }

        @Override
        public int getItemCount() {
            return list_teahcers.size();
        }
    }

    class SelectTeacherViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public SelectTeacherViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.item_chose_class);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // getAdapterPosition() can return NO_POSITION (-1) while the list is being
                    // refreshed. A tap at that moment is ignored.
                    if (position == RecyclerView.NO_POSITION) return;
                    Intent intent = new Intent();
                    // The bean is cast to Serializable to fit the Intent extra; the caller gets
                    // the same key as for a search result.
                    intent.putExtra("IntentData", (Serializable) list_teahcers.get(position));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }

        public void setDate(LessonChangeTeacherBean.LessonChangeTeacher teacher) {
            textView.setText(teacher.name);

            // A teacher is highlighted in orange when its id matches the current selection's id
            // or, if a request object was passed, its original_id. For example, with
            // mSelectData.id 12 and original_id 30, the rows for teachers 12 and 30 are orange and
            // all others are black.
            if (mSelectData.id == teacher.id || (selectRequestData != null && selectRequestData.original_id == teacher.id)) {
                textView.setTextColor(getResources().getColor(R.color.orange));
            } else {
                textView.setTextColor(getResources().getColor(R.color.blacktext));
            }
        }
    }

}
