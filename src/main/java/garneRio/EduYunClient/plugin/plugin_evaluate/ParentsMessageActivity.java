/*
 * Lets a parent read and edit a written message attached to a child's report for one selectable
 * type, then submit it. initData queries by type_id, fills mBeans with entries that each name a
 * child and fills typeList with the selectable types, then shows the first entry. Picking another
 * child from the name popup swaps report_id, child_uid and the text in place, while picking a
 * different type reruns the whole query. A text watcher compares the trimmed input with detailData
 * to keep isChange current, and isChange decides whether leaving asks to save. Saving sends the
 * current ids, trimmed text, user type and type_id over TCP and closes the screen when the reply's
 * res is 1.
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
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.GenearchAppraiseQueryResult;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.FloatPopWindow;

/**
 * @Description : 家长寄语
 */
public class ParentsMessageActivity extends BaseTitleActivity {
    private TextView mTv_grade;
    private RadioButton mTv_name;
    private RadioButton mTv_subject;
    private EditText mEt_comment;
    private LinearLayout mLl_content;
    private LinearLayout nodata_layout;
    private TextView mTv_comment_limit;
    /**
     * Identifies the entry being edited; setData and the name popup set it, and commit sends it.
     */
    private int report_id;
    private long child_uid;
    /**
     * Name of the child now shown; it is handed to the name popup as the current choice.
     */
    private String defaultName;
    /**
     * Type name now shown; the type popup compares a pick against it to decide whether to query
     * again.
     */
    private String defaultType;
    private List<GenearchAppraiseQueryResult.GenearchAppraiseInfo> mBeans;
    private FloatPopWindow namePopWindow;
    private FloatPopWindow typePopWindow;
    /**
     * Shared by both popups and rebuilt from scratch each time one opens, so it holds only the
     * last popup's labels.
     */
    private List<String> strings;
    private List<SDEnum> typeList = new ArrayList<>();
    /**
     * Baseline text for change detection. setData overwrites it only when the new text is
     * non-empty, so an entry with empty text keeps the earlier baseline, and while it is still
     * null any text counts as changed.
     */
    private String detailData;
    private boolean isChange = false;
    /**
     * Starts at 0 for the first query and is replaced by the id of the type picked in the type
     * popup.
     */
    private int type_id = 0;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("家长寄语");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parents_message);
        initView();
        initData();
    }

    private void initData() {
        BaseData.getInstance(this).getIdentity();
        // Fresh lists on every call, so a query rerun after a type change replaces the old entries
        // instead of appending to them.
        mBeans = new ArrayList<>();
        strings = new ArrayList<>();
        mBeans.clear();
        showLoad();
        // Queries with the current type_id; every outcome first hides the loading indicator.
        GenearchAppraiseQueryResult.getStudentAppraiseSelfQueryResult(this, type_id, new OnResultListener<GenearchAppraiseQueryResult>() {
            @Override
            public void onResult(GenearchAppraiseQueryResult result, String error) {
                dismissLoad();
                // A null result is a failed query, so the error is shown and only the no-data view
                // stays visible.
                if (result == null) {
                    showMessage(error);
                    nodata_layout.setVisibility(View.VISIBLE);
                    mLl_content.setVisibility(View.GONE);
                    return;
                }
                if (result != null) {
                    // With entries, the content is shown for the first one and the right title
                    // becomes the save button.
                    if (!ListUtil.isEmpty(result.genearchappeaise_list)) {
                        mBeans.addAll(result.genearchappeaise_list);
                        mLl_content.setVisibility(View.VISIBLE);
                        nodata_layout.setVisibility(View.GONE);
                        mTv_subject.setText(result.type_name);
                        defaultType = result.type_name;
                        setData(result.genearchappeaise_list.get(0));
                        setTitleRight("保存");
                    } else {
                        mLl_content.setVisibility(View.GONE);
                        nodata_layout.setVisibility(View.VISIBLE);
                        setTitleRight("");
                        isChange = false;
                    }

                    // The type button gets a drop-down arrow only when there is more than one type
                    // to pick from.
                    if (!ListUtil.isEmpty(result.type_list)) {
                        typeList.clear();
                        typeList.addAll(result.type_list);
                        if (typeList.size() > 1) {
                            mTv_subject.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
                        } else {
                            mTv_subject.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        }
                    } else {
                        // An empty type list hides the content even when entries were just shown.
                        mLl_content.setVisibility(View.GONE);
                        nodata_layout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onClickLeft() {
        if (isChange) {
            CommonDialog.Build(this)
                    .setMessage("是否保存当前已输入内容？")
                    .setCancel("否", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).setConfirm("是", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commit();
                }
            }).showconfirm();

        } else {
            finish();
        }

    }

    /**
     * Loads one entry into the header, the name button and the text box.
     */
    private void setData(GenearchAppraiseQueryResult.GenearchAppraiseInfo info) {
        report_id = info.report_id;
        child_uid = info.child_uid;
        mTv_grade.setText(getResources().getString(R.string.title_quality_str, info.term_name));
        mTv_name.setText(info.child_name);
        defaultName = info.child_name;
        // detailData must be set before setText, because setText fires the watcher and would
        // otherwise mark the untouched text as changed.
        if (!TextUtils.isEmpty(info.genearch_appraise_context)) {
            detailData = info.genearch_appraise_context;
        }
        mEt_comment.setText(info.genearch_appraise_context);
        // The name arrow appears only when there is more than one entry to switch to.
        if (mBeans.size() > 1) {
            mTv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
        }
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        if (ListUtil.isEmpty(mBeans)) {
            return;
        }
        commit();
    }

    private void commit() {
        final BaseData baseData = BaseData.getInstance(this);
        showLoad();
        // Sends the trimmed text, so leading or trailing spaces are never submitted.
        commitAppraiseSelf(report_id, child_uid, mEt_comment.getText().toString().trim(), baseData.getIdentity().user_type, type_id);
    }

    private void initView() {
        mTv_grade = (TextView) findViewById(R.id.tv_grade);
        mTv_name = (RadioButton) findViewById(R.id.tv_name);
        mTv_subject = (RadioButton) findViewById(R.id.tv_subject);
        mTv_subject.setOnClickListener(mUnDoubleClickListener);
        mTv_name.setOnClickListener(mUnDoubleClickListener);

        mEt_comment = (EditText) findViewById(R.id.et_comment);
        mLl_content = (LinearLayout) findViewById(R.id.ll_content);
        nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
        mTv_comment_limit = (TextView) findViewById(R.id.tv_comment_limit);

        mEt_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Compares the trimmed text, so adding only surrounding spaces to the loaded text
                // does not count as a change.
                if (mEt_comment.getText().toString().trim().equals(detailData)) {
                    isChange = false;
                } else {
                    isChange = true;
                }
            }
        });

        Utility.textHintFormat(mEt_comment, mTv_comment_limit, 500);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Each popup opens only when there is more than one choice, and a tap while it is
                // showing dismisses it instead.
                switch (v.getId()) {
                    case R.id.tv_name:
                        if (mBeans.size() > 1) {
                            if (namePopWindow != null && namePopWindow.isShowing()) {
                                namePopWindow.dismiss();
                            } else {
                                showSortPop();
                            }

                        }
                        break;
                    case R.id.tv_subject:
                        if (typeList.size() > 1) {
                            if (typePopWindow != null && typePopWindow.isShowing()) {
                                typePopWindow.dismiss();
                            } else {
                                showTypePop();
                            }
                        }
                        break;

                }
            }
        };
    }

    /**
     * Rebuilds the label list from the child names, styles the name button as open, and shows a
     * new popup under the title bar.
     */
    private void showSortPop() {
        strings.clear();
        for (GenearchAppraiseQueryResult.GenearchAppraiseInfo appraiseInfo : mBeans) {
            strings.add(appraiseInfo.child_name);
        }
        mTv_name.setChecked(true);
        mTv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_top), null);
        mTv_name.setTextColor(getResources().getColor(R.color.orange_button_normal));
        namePopWindow = new FloatPopWindow(this, strings,
                defaultName,
                getResources().getString(R.string.choose_student));
        namePopWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String good) {
                mTv_name.setText(good);
                mTv_name.setChecked(false);
                defaultName = good;
                // Matches the pick by name, so if two entries share a name the last one wins. No
                // new query is made, and any unsaved text for the previous child is replaced.
                for (GenearchAppraiseQueryResult.GenearchAppraiseInfo appraiseInfo : mBeans) {
                    if (good.equals(appraiseInfo.child_name)) {
                        report_id = appraiseInfo.report_id;
                        child_uid = appraiseInfo.child_uid;
                        // Set before setText for the same reason as in setData, so switching
                        // children alone leaves isChange false.
                        detailData = appraiseInfo.genearch_appraise_context;
                        mEt_comment.setText(appraiseInfo.genearch_appraise_context);
                    }
                }
                namePopWindow.dismiss();
            }
        });
        namePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the down arrow however the popup closes, whether by a pick or by a tap
                // outside.
                mTv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
            }
        });
        namePopWindow.showDownPopupWindow(getTitleBar());
    }


    /**
     * Same pattern as the name popup, but its labels are the type names in typeList.
     */
    private void showTypePop() {
        strings.clear();
        for (SDEnum sdEnum : typeList) {
            strings.add(sdEnum.name);
        }
        mTv_subject.setChecked(true);
        mTv_subject.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_top), null);
        mTv_subject.setTextColor(getResources().getColor(R.color.orange_button_normal));
        typePopWindow = new FloatPopWindow(this, strings, defaultType, "选择科目");
        typePopWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String good) {
                // 选中
                mTv_subject.setText(good);
                mTv_subject.setChecked(false);
                for (SDEnum sdEnum : typeList) {
                    if (good.equals(sdEnum.name)) {
                        // type_id takes the matching type's id, narrowed to int, and that is the
                        // value the next query and submit use.
                        type_id = (int) sdEnum.id;
                        mTv_subject.setText(sdEnum.name);
                    }
                }
                // Only a different type triggers a new query. With type A shown, picking B sets
                // type_id to B's id and calls initData, while picking A again just closes the
                // popup.
                if (!good.equals(defaultType)) {
                    defaultType = good;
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


    /**
     * Builds the request from the session uid and class_id plus the given values, and sends it as
     * sub-command SUB_GENEARCH_APPRAISE_CHILD_COMMIT.
     */
    private void commitAppraiseSelf(int report_id, long child_uid, String appraise_context, int user_type, int type_id) {
        final BaseData baseData = BaseData.getInstance(this);
        JSONObject object = new JSONObject();
        try {
            object.put("uid", baseData.uid);
            object.put("class_id", baseData.getIdentity().class_id);
            object.put("report_id", report_id);
            object.put("child_uid", child_uid);
            object.put("genearch_appraise_context", appraise_context);
            object.put("user_type", user_type);
            object.put("type_id", type_id);
            mHostInterface.startTcp(this, 29, Sub_Evaluation.SUB_GENEARCH_APPRAISE_CHILD_COMMIT, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    // On a successful transport the reply's res_msg is always shown, but the
                    // screen closes only when res equals 1, so the user can retry after a rejected
                    // save.
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            showMessage(object.optString("res_msg"));
                            if (object.optInt("res") == 1) {
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        showMessage(result.getContent());

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
