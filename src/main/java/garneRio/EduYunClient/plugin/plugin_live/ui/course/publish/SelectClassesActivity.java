/*
 * Collects a teaching mode, a subject and one or more grades, then hands them to the next
 * publishing screen. Each of the three EditTexts acts as a tap target that opens a dialog. The
 * mode dialog sets courseType to 1 or 2, and that value decides two things: whether the grade
 * field opens a single-choice wheel (filling gradeEntity) or a multi-select (filling
 * gradeEntities), and which checks the right title button runs. onClickRight packs the choices
 * into a PublishCouseEntity and starts EditCourseActivity for mode 1 or OneSecondActivity for mode
 * 2. Changing the mode wipes any grade choice, because the two modes keep grades in different
 * fields.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.publish;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.PublishCouseEntity;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackListTypeListener;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackObjectTypeListener;
import garneRio.EduYunClient.plugin.plugin_live.utils.LocalDBUtils;
import garneRio.EduYunClient.plugin.plugin_live.view.dialog.MultiSelectDialog;
import garneRio.EduYunClient.plugin.plugin_live.view.dialog.WheelViewDialog;
import garneRio.EduYunClient.support.db.dbdata.live.grade.GradeEntity;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectEntity;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.util.Common;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;
import garneRio.EduYunClient.util.ListUtil;

/**
 * 选择课程
 */

public class SelectClassesActivity extends BaseTitleActivity implements View.OnTouchListener {

    /**
     * Tap targets rather than typed input: onTouch opens a picker for each one, and the pickers
     * write their result back as the field text.
     */
    private EditText mEt_course_model, mEt_course_subject, mEt_course_phase;
    private CommonBottomOperateDialog mOperateDialog;
    /**
     * The three dialogs are built on first tap and reused afterwards, so each one's list and
     * initial selection are worked out only once.
     */
    private WheelViewDialog gDialog;
    private WheelViewDialog sDialog;
    private MultiSelectDialog mDialog_g;
    /**
     * Grades picked in mode 2, kept sorted by grade_id. It is created in initView so that the mode
     * dialog's clear() and the multi-select callback never meet null.
     */
    private List<GradeEntity> gradeEntities;
    /**
     * 0 means no mode chosen yet, 1 is the mode labelled R.string.class_course, and 2 is the mode
     * labelled R.string.one_one.
     */
    private int courseType;
    /**
     * Both hold copies built from the picked dialog item rather than the list element itself.
     */
    private SubjectEntity subjectEntity;
    private GradeEntity gradeEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_classesinfo);
        // These local queries run before any dialog is opened; the dialogs later read
        // LocalDBUtils.getSubjectEntities() and getGradeEntities().
        LocalDBUtils.querySubjects(this);
        LocalDBUtils.queryGrades(this);
        initView();
    }

    private void initView() {
        mEt_course_model = findViewById(R.id.et_course_model);
        mEt_course_subject = findViewById(R.id.et_course_subject);
        mEt_course_phase = findViewById(R.id.et_course_phase);
        mEt_course_model.setOnTouchListener(this);
        mEt_course_subject.setOnTouchListener(this);
        mEt_course_phase.setOnTouchListener(this);
        if (gradeEntities == null) {
            gradeEntities = new ArrayList<>();
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.course_1));
        setDefaultBack();
        setTitleRight("下一步");
    }

    @Override
    public void onClickRight() {
        // Mode 1 needs the single gradeEntity, while mode 2 needs a non-empty gradeEntities list.
        // Both modes need a subject.
        if (courseType == 1) {
            if (subjectEntity == null) {
                showMessage("请选择教授科目!");
                return;
            }
            if (gradeEntity == null) {
                showMessage("请选择授课学段!");
                return;
            }
            PublishCouseEntity publishCouseEntity = new PublishCouseEntity();
            publishCouseEntity.grade_id = gradeEntity.grade_id;
            publishCouseEntity.subject_id = subjectEntity.subject_id;
            Intent intent = new Intent(this, EditCourseActivity.class);
            intent.putExtra("IntentData", publishCouseEntity);
            startActivity(intent);
        } else if (courseType == 2) {
            if (subjectEntity == null) {
                showMessage("请选择教授科目!");
                return;
            }
            if (ListUtil.isEmpty(gradeEntities)) {
                showMessage("请选择授课学段!");
                return;
            }
            PublishCouseEntity publishCouseEntity = new PublishCouseEntity();
            // The teacher id is read from the shared preferences store "teacher" under the key
            // "teacher_id".
            publishCouseEntity.teacher_id = FrameSharePreferenceUtil.getIntTosp(this, "teacher", "teacher_id");
            publishCouseEntity.subject_id = subjectEntity.subject_id;
            // A new list is filled so that a later clear() of gradeEntities, for example after a
            // mode switch, does not empty the list held by this entity.
            publishCouseEntity.gradeEntities = new ArrayList<>();
            publishCouseEntity.gradeEntities.addAll(gradeEntities);
            Intent intent = new Intent(this, OneSecondActivity.class);
            intent.putExtra("IntentData", publishCouseEntity);
            startActivity(intent);
        } else {
            showMessage("请选择授课模式!");
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN opens a dialog. The method always returns false, so the EditText still
        // receives the rest of the touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.et_course_model:
                    if (mOperateDialog == null) {
                        // Option index 0 maps to courseType 1 and index 1 maps to courseType 2 in
                        // the listener below.
                        mOperateDialog = new CommonBottomOperateDialog(this, new String[]{getString(R.string.class_course), getString(R.string.one_one)});
                        mOperateDialog.setOnClickListener(new OperateDialog.OnOperateListener() {
                            @Override
                            public void OnClick(int parent) {
                                switch (parent) {
                                    case 0:
                                        // Grade state is reset only on a real mode change, because
                                        // mode 1 reads gradeEntity and mode 2 reads gradeEntities.
                                        // Picking the same mode again keeps the earlier grades.
                                        // The subject is kept in both cases.
                                        if (courseType != 1) {
                                            mEt_course_phase.getText().clear();
                                            gradeEntity = null;
                                            gradeEntities.clear();
                                        }
                                        courseType = 1;
                                        mEt_course_model.setText(getString(R.string.class_course));
                                        break;
                                    case 1:
                                        if (courseType != 2) {
                                            mEt_course_phase.getText().clear();
                                            gradeEntity = null;
                                            gradeEntities.clear();
                                        }
                                        courseType = 2;
                                        mEt_course_model.setText(getString(R.string.one_one));
                                        break;
                                }
                            }
                        });
                    }
                    mOperateDialog.show(this);
                    break;
                case R.id.et_course_subject:
                    // The subject list does not depend on the mode, but a mode is still required
                    // first.
                    if (courseType == 0) {
                        showMessage("请先选择授课模式!");
                        return false;
                    }
                    if (sDialog == null) {
                        // The wheel opens on the last item whose name equals
                        // Common.authEntity.subject_name, or on 0 if none matches. For example,
                        // with items [A, B, C] and a subject_name of B, the wheel opens on index
                        // 1.
                        int curSelectSubject = 0;//默认选中项
                        List<SubjectEntity> items = LocalDBUtils.getSubjectEntities();
                        if (!StringFormatUtil.isStringEmpty(Common.authEntity.subject_name)) {
                            for (int i = 0; i < items.size(); i++) {
                                if (Common.authEntity.subject_name.equals(items.get(i).name)) {
                                    curSelectSubject = i;
                                }
                            }
                        }
                        sDialog = new WheelViewDialog<>(this, items, "科目", curSelectSubject);
                        sDialog.setOnCallBackListener(new CallBackObjectTypeListener() {
                            @Override
                            public void callBack(Object object, int postiton) {
                                SubjectEntity entity = (SubjectEntity) object;
                                // A copy is stored in subjectEntity, and the field shows the
                                // picked name.
                                subjectEntity = new SubjectEntity(entity);
                                mEt_course_subject.setText(entity.name);
                            }
                        });
                    }
                    sDialog.show();
                    break;
                case R.id.et_course_phase:
                    if (courseType == 0) {
                        showMessage("请先选择授课模式!");
                        return false;
                    }
                    if (courseType == 1) {
                        if (gDialog == null) {
                            int curSelectGrade = 0;//默认选中项
                            // The preselected grade comes from the current field text. This runs
                            // only when gDialog is first built, so later changes to the text do
                            // not move the wheel's starting item.
                            String text = mEt_course_phase.getText().toString();
                            List<GradeEntity> items = LocalDBUtils.getGradeEntities();
                            if (!StringFormatUtil.isStringEmpty(text)) {
                                for (int i = 0; i < items.size(); i++) {
                                    if (text.equals(items.get(i).name)) {
                                        curSelectGrade = i;
                                    }
                                }
                            }
                            gDialog = new WheelViewDialog<>(this, items, "学段", curSelectGrade);
                            gDialog.setOnCallBackListener(new CallBackObjectTypeListener<GradeEntity>() {
                                @Override
                                public void callBack(GradeEntity entity, int postiton) {
                                    // A null pick leaves the previous gradeEntity and text in
                                    // place.
                                    if (entity != null) {
                                        gradeEntity = new GradeEntity(entity);
                                        mEt_course_phase.setText(entity.name);
                                    }
                                }
                            });
                        }
                        gDialog.show();
                    } else {
                        if (mDialog_g == null) {
                            mDialog_g = new MultiSelectDialog<>(this, LocalDBUtils.getGradeEntities(), "选择授课学段");
                            mDialog_g.setCallBackListTypeListener(new CallBackListTypeListener<GradeEntity>() {
                                @Override
                                public void callBack(List<GradeEntity> entity, int postiton) {
                                    // The dialog's list replaces the old selection and is then
                                    // sorted by grade_id, lowest first. For example, a pick of
                                    // grade_id 3 "X" and grade_id 1 "Y" is reordered to Y, X.
                                    gradeEntities.clear();
                                    gradeEntities.addAll(entity);
                                    Collections.sort(gradeEntities, new Comparator<GradeEntity>() {
                                        @Override
                                        public int compare(GradeEntity t1, GradeEntity t2) {
                                            return t1.grade_id - t2.grade_id;
                                        }
                                    });
                                    // The grade names are joined with "/" and no leading slash, so
                                    // the example above shows "Y/X".
                                    StringBuilder sb = new StringBuilder();
                                    for (int i = 0; i < gradeEntities.size(); i++) {
                                        if (i != 0) {
                                            sb.append("/" + gradeEntities.get(i).name);
                                        } else {
                                            sb.append(gradeEntities.get(i).name);
                                        }
                                    }
                                    mEt_course_phase.setText(sb);
                                }
                            });
                        }
                        mDialog_g.show();
                    }
                    break;
            }
        }
        // Returning false here also applies to the early returns above, so the touch is never
        // consumed.
        return false;
    }
}
