/*
 * Drives the teaching-info step, where a subject and a grade are chosen from wheel dialogs. Grade
 * and subject names are shown from the shared Common.authEntity, and each pick writes the chosen
 * name and id back into it. onCreateView asks LocalDBUtils to query subjects and grades with the
 * activity, and the dialogs later build their lists from LocalDBUtils' getters. For that reason
 * setActivity should be called before the view is created. The period and grade fields both set
 * grade_ids and grade_name, and a period pick also updates the grade field.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackObjectTypeListener;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.PersonalAuthInfoActivity;
import garneRio.EduYunClient.plugin.plugin_live.utils.LocalDBUtils;
import garneRio.EduYunClient.plugin.plugin_live.view.dialog.WheelViewDialog;
import garneRio.EduYunClient.support.db.dbdata.live.grade.GradeEntity;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectEntity;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.support.util.Common;
import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * 第二步：授课信息
 */
public class FragmentStepTwo extends Fragment implements View.OnTouchListener{
    private TeacherDetailEntity teacher;
    private EditText mEt_teach_subject;
    private EditText mEt_teach_period;
    private EditText mEteach_grade;
    /**
     * Each dialog is built on its field's first touch and reused after that. gDialog and
     * grade_dialog list the same grades under the same title.
     */
    private WheelViewDialog sDialog;
    private WheelViewDialog gDialog;
    private WheelViewDialog grade_dialog;
    private PersonalAuthInfoActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment2,container,false);
        teacher= (TeacherDetailEntity) getArguments().getSerializable("auth");
        //查询所有的科目和年级
        LocalDBUtils.querySubjects(activity);
        LocalDBUtils.queryGrades(activity);
        // initTitle binds the fields that setData writes, so it has to run first.
        initTitle(view);
        setData();
        return view;
    }

    private void setData(){
        // Only grade and subject are filled, and unconditionally, overwriting initTitle's guarded
        // writes. The period field starts empty.
        mEteach_grade.setText(Common.authEntity.grade_name);
        mEt_teach_subject.setText(Common.authEntity.subject_name);
    }

    public void setActivity(PersonalAuthInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Acts only on ACTION_DOWN so a single press opens a single dialog.
        if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        switch (view.getId()) {
            case R.id.et_teach_subject://科目
                if (sDialog == null) {
                    List<SubjectEntity> types = LocalDBUtils.getSubjectEntities();
                    int position = 0;
                    // The wheel starts at the row whose name equals the stored subject name. With
                    // no stored name or no match it starts at row 0.
                    if (!StringFormatUtil.isStringEmpty(Common.authEntity.subject_name)) {//定位到具体标签
                        for (int i = 0; i < types.size(); i++) {
                            if (Common.authEntity.subject_name.equals(types.get(i).name)) {
                                position = i;
                            }
                        }
                    }
                    sDialog = new WheelViewDialog<SubjectEntity>(getContext(), types, "科目",position);
                    sDialog.setOnCallBackListener(new CallBackObjectTypeListener() {
                        @Override
                        public void callBack(Object obj, int pos) {
                            // The listener is raw, so the picked object arrives untyped, is
                            // null-checked, and then cast to SubjectEntity.
                            if (obj == null) {
                                return;
                            }
                            SubjectEntity so = (SubjectEntity) obj;
                            mEt_teach_subject.setText(so.name);
                            // Both id and name are stored: the id for the entity, the name so
                            // setData and initTitle can show it again.
                            Common.authEntity.subject_id=so.subject_id;
                            Common.authEntity.subject_name=so.name;
                        }
                    });
                }
                sDialog.show();
                break;
            case R.id.et_teach_period://学段
                if (gDialog == null) {
                    List<GradeEntity> grades = LocalDBUtils.getGradeEntities();
                    int position = 0;
                    if (!StringFormatUtil.isStringEmpty(Common.authEntity.grade_name)) {//定位到具体标签
                        for (int i = 0; i < grades.size(); i++) {
                            if (Common.authEntity.grade_name.equals(grades.get(i).name)) {
                                position = i;
                            }
                        }
                    }
                    gDialog = new WheelViewDialog<GradeEntity>(getContext(), grades, "学段", position);
                    gDialog.setOnCallBackListener(new CallBackObjectTypeListener<GradeEntity>() {
                        @Override
                        public void callBack(GradeEntity obj, int pos) {
                            if (obj == null) {
                                return;
                            }
                            mEt_teach_period.setText(obj.name);
                            // A period pick fills both the period and the grade fields. grade_ids
                            // holds one id as a string; for example, grade_id 7 becomes "7".
                            mEteach_grade.setText(obj.name);
                            Common.authEntity.grade_ids=String.valueOf(obj.grade_id);
                            Common.authEntity.grade_name=obj.name;
                        }
                    });
                }
                gDialog.show();
                break;
            // Same grade list and writes as the period dialog, except that the period field is
            // left untouched.
            case R.id.teach_grade://年级
                if (grade_dialog == null) {
                    List<GradeEntity> grades = LocalDBUtils.getGradeEntities();
                    int position = 0;
                    if (!StringFormatUtil.isStringEmpty(Common.authEntity.grade_name)) {//定位到具体标签
                        for (int i = 0; i < grades.size(); i++) {
                            if (Common.authEntity.grade_name.equals(grades.get(i).name)) {
                                position = i;
                            }
                        }
                    }
                    grade_dialog = new WheelViewDialog<GradeEntity>(getContext(), grades, "学段", position);
                    grade_dialog.setOnCallBackListener(new CallBackObjectTypeListener<GradeEntity>() {
                        @Override
                        public void callBack(GradeEntity obj, int pos) {
                            if (obj == null) {
                                return;
                            }
                            mEteach_grade.setText(obj.name);
                            Common.authEntity.grade_ids=String.valueOf(obj.grade_id);
                            Common.authEntity.grade_name=obj.name;
                        }
                    });
                }
                grade_dialog.show();
                break;
        }
        // Returning false keeps the EditText's own touch handling running.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initTitle(View view) {
        mEt_teach_subject = (EditText) view.findViewById(R.id.et_teach_subject);
        mEt_teach_period = (EditText) view.findViewById(R.id.et_teach_period);
        mEteach_grade = (EditText) view.findViewById(R.id.teach_grade);
        mEteach_grade.setOnTouchListener(this);
        mEt_teach_period.setOnTouchListener(this);
        mEt_teach_subject.setOnTouchListener(this);
            // These guarded writes show stored names as soon as the views are bound.
            if (!StringFormatUtil.isStringEmpty(Common.authEntity.subject_name)){//显示授课科目
                mEt_teach_subject.setText(Common.authEntity.subject_name);
            }
            if (!StringFormatUtil.isStringEmpty(Common.authEntity.grade_name)){//显示授课年级
                mEteach_grade.setText(Common.authEntity.grade_name);
            }
    }

}
