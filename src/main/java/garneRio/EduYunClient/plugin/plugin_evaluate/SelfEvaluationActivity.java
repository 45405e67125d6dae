/*
 * Loads a student self-evaluation for the current subject type, lets the user edit the comment per
 * child and per type, and submits it. initData queries records for type_id, fills the form from
 * the first record through setData, and shows dropdown arrows only when there is more than one
 * child or type. The name popup switches the child in place, while the subject popup sets type_id
 * and queries again. A TextWatcher keeps isChange in step with the loaded text so the back button
 * can offer to save. commit then sends the record ids, trimmed comment, user type and type_id over
 * TCP and closes the screen when the server answers res 1.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.StudentAppraiseSelfQueryResult;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.FloatPopWindow;

public class SelfEvaluationActivity extends BaseTitleActivity {
    private RadioButton mTv_grade, mTv_name, mTv_subject;
    private EditText mEt_comment;
    private TextView mTv_comment_limit;
    private LinearLayout mLl_content, nodata_layout;
    /**
     * Records for every child under the current type; initData replaces the list, and its size
     * decides whether the name dropdown opens.
     */
    private List<StudentAppraiseSelfQueryResult.StudentAppraiseSelfInfo> mBeans = new ArrayList<>();
    private FloatPopWindow namePopWindow;
    /**
     * Scratch list shared by both popups; each popup clears and refills it before building its
     * window.
     */
    private List<String> strings;
    /**
     * detailData holds the saved comment that the edit box is compared against; defaultName and
     * defaultType are the labels passed to the popups as the current choice.
     */
    private String defaultName, detailData;
    /**
     * True while the trimmed edit text differs from detailData; onClickLeft reads it to decide
     * whether to ask before leaving.
     */
    private boolean isChange = false;
    private FloatPopWindow typePopWindow;
    /**
     * Subject type sent with the query and the commit; it starts at 0 and changes only when a
     * different subject is picked.
     */
    private int type_id = 0;
    private List<SDEnum> type_list = new ArrayList<>();
    private StudentAppraiseSelfQueryResult result;
    private String defaultType;
    /**
     * report_id and child_uid identify the record being edited; setData and the name popup set
     * them, and commit sends them.
     */
    private int report_id;
    private long child_uid;


    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("学生自评");
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        commit();
    }

    /**
     * Returns before showing the loader when no records are loaded, so a save with an empty list
     * sends nothing.
     */
    private void commit() {
        if (ListUtil.isEmpty(mBeans)) {
            return;
        }
        showLoad();
        commitAppraiseSelf(report_id, child_uid, mEt_comment.getText().toString().trim(), BaseData.getInstance(this).getIdentity().user_type, type_id);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_evaluation);
        initView();
        initData();
    }

    /**
     * A fresh mBeans is created before the query, so children of the previously shown type are
     * dropped even if the new query fails.
     */
    private void initData() {
        mBeans = new ArrayList<>();
        strings = new ArrayList<>();
        showLoad();
        //获取学生自评信息
        StudentAppraiseSelfQueryResult.getStudentAppraiseSelfQueryResult(this, type_id, new OnResultListener<StudentAppraiseSelfQueryResult>() {
                    @Override
                    public void onResult(StudentAppraiseSelfQueryResult result, String error) {
                        dismissLoad();
                        // A null result shows the error text and switches to the no-data layout.
                        if (result == null) {
                            showMessage(error);
                            nodata_layout.setVisibility(View.VISIBLE);
                            mLl_content.setVisibility(View.GONE);
                            return;
                        }
                        if (result != null) {
                            // With records, the form shows the first one and the title gains the
                            // save action.
                            if (!ListUtil.isEmpty(result.stuappraiseinfo_list)) {
                                mBeans.addAll(result.stuappraiseinfo_list);
                                nodata_layout.setVisibility(View.GONE);
                                mLl_content.setVisibility(View.VISIBLE);
                                defaultType = result.type_name;
                                mTv_subject.setText(defaultType);
                                setData(result.stuappraiseinfo_list.get(0));
                                setTitleRight("保存");
                            } else {
                                nodata_layout.setVisibility(View.VISIBLE);
                                mLl_content.setVisibility(View.GONE);
                                // With no records the save action is hidden and isChange cleared,
                                // so the back button finishes at once.
                                setTitleRight("");
                                isChange = false;
                            }
                            // Two or more types add a down arrow to the subject button; one type
                            // removes it, and the click handler then ignores taps.
                            if (!ListUtil.isEmpty(result.type_list)) {
                                type_list.clear();
                                type_list.addAll(result.type_list);
                                if (type_list.size() > 1) {
                                    mTv_subject.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
                                } else {
                                    mTv_subject.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                }
                            } else {
                                // An empty type list also shows the no-data layout, even when
                                // records were filled in just above.
                                nodata_layout.setVisibility(View.VISIBLE);
                                mLl_content.setVisibility(View.GONE);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Copies the record's ids and name into the fields and form; the name arrow is added only when
     * more than one child is loaded.
     */
    private void setData(StudentAppraiseSelfQueryResult.StudentAppraiseSelfInfo beans) {
        report_id = beans.report_id;
        child_uid = beans.child_uid;
        mTv_grade.setText(getResources().getString(R.string.title_quality_str, beans.term_name));
        mTv_name.setText(beans.child_name);
        defaultName = beans.child_name;
        // An empty saved comment resets both detailData and the edit box to an empty string.
        if (!TextUtils.isEmpty(beans.student_appraise_self_context)) {
            // detailData is assigned before setText because setText fires the TextWatcher, which
            // then finds the text equal to detailData and leaves isChange false.
            detailData = beans.student_appraise_self_context;
            mEt_comment.setText(beans.student_appraise_self_context);
        } else {
            detailData = "";
            mEt_comment.setText("");
        }
        if (mBeans.size() > 1) {
            mTv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
        }
    }

    /**
     * Unsaved changes bring up a dialog: "否" finishes without saving, while "是" calls commit,
     * which finishes the screen only on a server reply with res 1.
     */
    @Override
    public void onClickLeft() {
        if (isChange) {
            CommonDialog.Build(this)
                    .setMessage("是否保存当前已输入内容？")
                    .setCancel("否", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    })
                    .setConfirm("是", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            commit();
                        }
                    })
                    .showconfirm();
        } else {
            finish();
        }

    }

    private void initView() {
        mTv_subject = (RadioButton) findViewById(R.id.tv_subject);
        mTv_grade = (RadioButton) findViewById(R.id.tv_grade);
        mTv_name = (RadioButton) findViewById(R.id.tv_name);
        mEt_comment = (EditText) findViewById(R.id.et_comment);
        mTv_comment_limit = (TextView) findViewById(R.id.tv_comment_limit);
        mLl_content = (LinearLayout) findViewById(R.id.ll_content);
        nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
        mTv_name.setOnClickListener(mUnDoubleClickListener);
        mTv_subject.setOnClickListener(mUnDoubleClickListener);
        mEt_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimmed text is compared, so a saved "good" retyped as "good  " counts as
                // unchanged and isChange stays false.
                if (mEt_comment.getText().toString().trim().equals(detailData)) {
                    isChange = false;
                } else {
                    isChange = true;
                }
            }
        });

        //文本监控
        Utility.textHintFormat(mEt_comment, mTv_comment_limit, 500);
    }

    /**
     * Name and subject taps toggle their popup: a showing popup is dismissed, otherwise a new one
     * is built; taps do nothing when there is only one child or one type.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_name://姓名
                        if (mBeans.size() > 1) {
                            if (namePopWindow != null && namePopWindow.isShowing()) {
                                namePopWindow.dismiss();
                            } else
                                showSortPop();

                        }

                        break;
                    case R.id.tv_subject://科目
                        if (type_list.size() > 1) {
                            if (typePopWindow != null && typePopWindow.isShowing()) {
                                typePopWindow.dismiss();
                            } else
                                showTypePop();
                        }
                        break;
                }
            }
        };
    }

    //切换学生
    private void showSortPop() {
        // Child names fill the shared list in mBeans order, which is the order the popup offers
        // them.
        strings.clear();
        for (StudentAppraiseSelfQueryResult.StudentAppraiseSelfInfo bean : mBeans) {
            strings.add(bean.child_name);
        }
        // The button is marked checked, given an up arrow and orange text while the popup is open;
        // the dismiss listener below restores the down arrow.
        mTv_name.setChecked(true);
        mTv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_top), null);
        mTv_name.setTextColor(getResources().getColor(R.color.orange_button_normal));
        namePopWindow = new FloatPopWindow(this, strings, defaultName, getResources().getString(R.string.choose_student));
        namePopWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String str) {
                mTv_name.setText(str);
                mTv_name.setChecked(false);
                defaultName = str;
                // Matching is by display name, so when two children share a name the last match in
                // mBeans sets the ids and comment.
                for (StudentAppraiseSelfQueryResult.StudentAppraiseSelfInfo bean : mBeans) {
                    if (str.equals(bean.child_name)) {
                        report_id = bean.report_id;
                        child_uid = bean.child_uid;
                        // As in setData, detailData is assigned before setText so switching child
                        // does not mark the comment as changed.
                        detailData = bean.student_appraise_self_context;
                        mEt_comment.setText(bean.student_appraise_self_context);
                    }
                }
                namePopWindow.dismiss();
            }
        });
        namePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mTv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
            }
        });
        // The popup is anchored to the title bar.
        namePopWindow.showDownPopupWindow(getTitleBar());
    }

    //切换科目
    private void showTypePop() {
        // Type names fill the shared list, and the current defaultType is passed as the selected
        // entry.
        strings.clear();
        for (SDEnum bean : type_list) {
            strings.add(bean.name);
        }
        mTv_subject.setChecked(true);
        mTv_subject.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_top), null);
        mTv_subject.setTextColor(getResources().getColor(R.color.orange_button_normal));
        typePopWindow = new FloatPopWindow(this, strings, defaultType, "选择科目");
        typePopWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String str) {
                mTv_subject.setText(str);
                mTv_subject.setChecked(false);
                for (SDEnum beans : type_list) {
                    if (str.equals(beans.name)) {
                        // The SDEnum id is narrowed to int for type_id; with duplicate names the
                        // last matching entry wins.
                        type_id = (int) beans.id;
                        mTv_subject.setText(beans.name);
                    }
                }
                // Only a different subject triggers a new query; picking the current subject just
                // closes the popup.
                if (!str.equals(defaultType)) {
                    defaultType = str;
                    // initData replaces mBeans and refills the form from the first record of the
                    // new type, so a child picked earlier is not kept.
                    initData();
                }
                typePopWindow.dismiss();
            }
        });
        typePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mTv_subject.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
            }
        });
        typePopWindow.showDownPopupWindow(getTitleBar());
    }

    //提交学生自评信息
    private void commitAppraiseSelf(int report_id, long child_uid, String student_appraise_self_content, int user_type, int type_id) {
        // Request body carries the signed-in uid and class_id from BaseData alongside the record
        // ids, comment, user type and type_id.
        JSONObject json = new JSONObject();
        try {
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("class_id", BaseData.getInstance(this).getIdentity().class_id);
            json.put("report_id", report_id);
            json.put("child_uid", child_uid);
            json.put("student_appraise_self_context", student_appraise_self_content);
            json.put("user_type", user_type);
            json.put("type_id", type_id);

            // Sent as command 29 with the self-evaluation commit sub-command; the listener
            // dismisses the loader before reading the reply.
            mHostInterface.startTcp(this, 29, Sub_Evaluation.SUB_STUDENT_APPRAISE_SELF_COMMIT, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            // The reply content is parsed as JSON; its res_msg is always shown,
                            // and the screen closes only when res equals 1, so a failed save keeps
                            // the text for another try.
                            JSONObject json = new JSONObject(result.getContent());
                            showMessage(json.optString("res_msg"));
                            if (json.optInt("res") == 1) {
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On transport failure the result content is shown as the message, and the
                        // screen stays open.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
