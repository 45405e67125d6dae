/*
 * Loads and shows one school OA application, opened either from a push payload or from a list item
 * passed in the intent, and lets the current user act on it through the title bar's right button.
 * onCreate picks the identity and starts the detail request, and onRequestObject then fills the
 * header texts, the form and audit lists and the status stamp, and picks the right-button action
 * from select_type. The agree and disagree checkboxes set operate_type and TITLE_TYPE.
 * onClickRight checks these, then opens the auditor screen or confirms a cancel or submit, and
 * updetaSchoolOA sends the result, broadcasts a list refresh and closes the screen.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.adapter.SchoolOAExamineAdapter;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.adapter.SchoolOARequestDetailyAdapter;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.AuditDetail;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAApplyDetailResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAApplyListResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OADetaIntentBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OADetailyType;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAPassEntity;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.onRequestObjectListener;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.util.RecyclerUtil;

public class SchoolOADatailyActivity extends BaseTitleActivity implements
        CompoundButton.OnCheckedChangeListener, onRequestObjectListener<OAApplyDetailResult> {
    /**
     * Audit panel, shown only when select_type is 1; onClickRight reads its visibility to decide
     * whether an agree or disagree choice is required.
     */
    private View examine_layout;
    private TextView oa_statu, oa_number, oa_person, oa_time,examine_name;
    private RecyclerView school_oa_recycler, school_oa_examine_recycler;
    private ImageView img_examine;
    private CheckBox checkBox_agree;
    private CheckBox checkBox_disagree;
    private EditText editText_remark;
    // right title action: 0 cancel flow, 1 next step, 2 none, 4 submit
    private int TITLE_TYPE;
    /**
     * Backing lists handed to the two adapters in initView and refreshed from the response's form
     * and audits.
     */
    private List<OAForm> form_list = new ArrayList();;
    private List<AuditDetail> examine_list = new ArrayList();;
    private SchoolOARequestDetailyAdapter schoolOARequestDetailyAdapter;
    private SchoolOAExamineAdapter schoolOAExamineAdapter;
    /**
     * Detail response, set only when a non-null result arrives; its groups choose between submit
     * and next step, and it is forwarded to the auditor screen.
     */
    private OAApplyDetailResult oa_bean;
    /**
     * Outgoing action built up on this screen: form_code from the response, operate_type (1 agree,
     * 2 disagree, 3 cancel, 0 not chosen) and the remark text.
     */
    private OADetaIntentBean oaDetaIntentBean = new OADetaIntentBean();
    private IdentityBean mIdentity;
    private PushInfoEntity mPush;
    private OAApplyListResult.OAApplyList data;
    /**
     * Static player shared across instances; the back action stops and releases it.
     */
    public static MediaPlayer mediaPlayer;

    public void initTitle() {
        setTitleMiddle("事项详情");
        setDefaultBack();
    }

    public void onClickLeft() {
        super.onClickLeft();
        // Stops and releases before dropping the reference, so the player's resources are freed
        // rather than left to a player nothing refers to.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPush = (PushInfoEntity) getIntent().getSerializableExtra("intent_data_push");
        data= (OAApplyListResult.OAApplyList) getIntent().getSerializableExtra("IntentData");
        // With neither source in the intent there is nothing to load, so it returns before
        // setContentView and no request is made.
        if(mPush==null&&data==null){
            showMessage("data null");
            return;
        }
                // A screen opened from a push builds its identity from the push payload; otherwise
                // the logged-in identity from BaseData is used.
                if (mPush == null)
                    mIdentity = BaseData.getInstance(this).getIdentity();
                else mIdentity =new IdentityBean(mPush);
                setContentView(R.layout.activity_schooloa_dataily);
                getDeta();
                initView();


    }

    private void initView() {


        examine_layout = findViewById(R.id.school_oa_examine_layout);
        examine_name=findViewById(R.id.txt_auidt_name);
        img_examine = findViewById(R.id.school_oa_examine);
        checkBox_agree = findViewById(R.id.school_oa_examine_agree);
        checkBox_disagree = findViewById(R.id.school_oa_examine_disagree);
        editText_remark = findViewById(R.id.school_oa_remark);
        school_oa_recycler = findViewById(R.id.school_oa_recycler);
        school_oa_examine_recycler = findViewById(R.id.school_oa_examine_recycler);
        oa_statu = findViewById(R.id.txt_statu);
        oa_number = findViewById(R.id.txt_number);
        oa_person = findViewById(R.id.txt_person);
        oa_time = findViewById(R.id.txt_time);
        // Both boxes report to onCheckedChanged, which keeps them mutually exclusive.
        checkBox_disagree.setOnCheckedChangeListener(this);
        checkBox_agree.setOnCheckedChangeListener(this);
        schoolOAExamineAdapter = new SchoolOAExamineAdapter(this, examine_list);
        schoolOARequestDetailyAdapter = new SchoolOARequestDetailyAdapter(this, form_list);
        school_oa_examine_recycler.setLayoutManager(new LinearLayoutManager(this));
        school_oa_examine_recycler.setNestedScrollingEnabled(false);
        school_oa_recycler.setLayoutManager(new LinearLayoutManager(this));
        school_oa_recycler.setNestedScrollingEnabled(false);
        school_oa_recycler.setAdapter(schoolOARequestDetailyAdapter);
        school_oa_examine_recycler.setAdapter(schoolOAExamineAdapter);
    }

    private void getDeta() {
        // When offline only a message is shown; no request is sent and the screen gets no data.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        // onCreate guarantees at least one source, so a null list item means a push launch and the
        // push overload is used; otherwise the list item's form_id, form_code and type_id identify
        // the application.
        if (data == null) {
            OAApplyDetailResult.getApplyDetial(this, mPush, this);
        } else {
            OAApplyDetailResult.getApplyDetial(this, mIdentity, data.form_id, data.form_code, data.type_id, this);
        }
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.school_oa_examine_agree:
                // Only a box becoming checked changes state. Unchecking the other box calls this
                // listener again with the box unchecked, which just breaks. Agreeing with no
                // auditor groups goes straight to submit (4); with groups it goes to next step (1)
                // to pick auditors.
                if (checkBox_agree.isChecked()) {
                    checkBox_disagree.setChecked(false);
                    if (oa_bean.groups.size() == 0) {
                        setTitleRight("提交");
                        TITLE_TYPE = 4;
                    } else {
                        setTitleRight("下一步");
                        TITLE_TYPE = 1;
                    }
                    oaDetaIntentBean.operate_type = 1;
                    break;
                }
                break;
            case R.id.school_oa_examine_disagree:
                // Disagreeing always submits directly (4) with operate_type 2. A remark is
                // enforced later in onClickRight. Unticking a box keeps the last operate_type and
                // TITLE_TYPE.
                if (checkBox_disagree.isChecked()) {
                    checkBox_agree.setChecked(false);
                    oaDetaIntentBean.operate_type = 2;
                    setTitleRight("提交");
                    TITLE_TYPE = 4;
                    break;
                }
                break;
        }
    }

    public void onClickRight() {
        super.onClickRight();

        // A choice is required only when the audit panel is visible and the action is next or
        // submit. For example, select_type 1 with neither box ticked leaves operate_type 0 and
        // shows this message.
        if ((TITLE_TYPE == 1 || TITLE_TYPE == 4) && examine_layout.getVisibility() == View.VISIBLE && oaDetaIntentBean.operate_type == 0) {
            showMessage("请选择审核类型");
            return;
        }
        // A disagreement needs a non-empty remark before anything is sent.
        if (oaDetaIntentBean.operate_type == 2 && TextUtils.isEmpty(editText_remark.getText())) {
            showMessage("不同意备注必填");
            return;
        }
        // The remark is copied for every action, cancel included.
        oaDetaIntentBean.remark = String.valueOf(editText_remark.getText());

        switch (TITLE_TYPE) {
            case 1:
                // Without auditor groups, next step submits at once with no confirm dialog;
                // otherwise the detail, the action bean and any push payload go to the auditor
                // selection screen.
                if (ListUtil.isEmpty(oa_bean.groups)) {
                    updetaSchoolOA();
                } else {
                    if (oa_bean != null) {
                        Intent intent = new Intent(this, SchoolOARequestAuditorActivity.class);
                        intent.putExtra("IntentData", oa_bean).putExtra("bean", oaDetaIntentBean);
                        if (mPush != null)
                        intent.putExtra("intent_data_push",mPush);
                        startActivity(intent);
                    }
                }

                break;
            case 0:
                // The "是" answer sits on the dialog's cancel button; operate_type becomes 3 only
                // after that answer, and "否" does nothing.
                CommonDialog.Build(this).setMessage("是否要取消该流程").setCancel("是", new View.OnClickListener() {
                    public void onClick(View v) {
                        oaDetaIntentBean.operate_type = 3;
                        updetaSchoolOA();
                    }
                }).setConfirm("否", null).showconfirm();
                break;
            case 4:
                // Submitting an agree or disagree needs this confirmation first.
                CommonDialog.Build(this).setMessage("是否确认提交?").setConfirm("确认", new View.OnClickListener() {
                    public void onClick(View v) {
                        updetaSchoolOA();
                    }
                }).showconfirm();


                break;
            // select_type 2 leaves no right-button action.
            case 2:
                break;
        }


    }

    private void updetaSchoolOA() {
        // On success the server's reason is shown, an "update_SchoolOAApplyList_data" broadcast is
        // sent and the screen closes; on a null entity the error is shown and the screen stays
        // open for another try.
        OAPassEntity.setSchoolOADateily(this, mIdentity, oaDetaIntentBean, new OnResultListener<OAPassEntity>() {
            public void onResult(OAPassEntity entity, String errorMessage) {
                if (entity != null) {
                    showMessage(entity.reason);
                    Intent intent=new Intent();
                    intent.setAction("update_SchoolOAApplyList_data");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showMessage(errorMessage);
                }


            }
        });
    }


    public void onRequestObject(OAApplyDetailResult bean, String jsonString) {
        if (bean != null) {
            // A null result updates nothing and the screen keeps its empty views.
            img_examine.setVisibility(View.VISIBLE);
            oa_bean = bean;
            oa_time.setText(String.format("发起时间:%s", bean.apply_time));
            oa_number.setText(String.format("事项单号:%s", bean.form_code));
            oa_person.setText(String.format("发起人:%s", bean.apply_name));
            oa_statu.setText(String.format("事项类型:%s", bean.form_name));
            examine_name.setText(bean.audit_name);
            // Keeps the form code on the outgoing bean so the later submission refers to this
            // application.
            oaDetaIntentBean.form_code = bean.form_code;
            RecyclerUtil.updateRecycler(schoolOARequestDetailyAdapter, form_list, bean.form);
            RecyclerUtil.updateRecycler(schoolOAExamineAdapter, examine_list, bean.audits);
            // Each known status picks a stamp image; any other status keeps the layout's image.
            switch (bean.status) {
                case OADetailyType.STATU_FOR_EXAMINE_ON:
                    img_examine.setImageResource(R.drawable.examine_on);
                    break;
                case OADetailyType.STATU_FOR_EXAMINE_PASS:
                    img_examine.setImageResource(R.drawable.examine_yes);
                    break;
                case OADetailyType.STATU_FOR_EXAMINE_NOT_PASS:
                    img_examine.setImageResource(R.drawable.examine_no);
                    break;
                case OADetailyType.STATU_FOR_EXAMINE_CANCLE:
                    img_examine.setImageResource(R.drawable.examine_off);
                    break;

            }
            // The server's select_type becomes the right-button mode directly: 1 audit with the
            // panel shown, 0 cancel the flow, 2 nothing. For example, 1 with two groups shows
            // "下一步", and TITLE_TYPE stays 1 until a checkbox changes it. Other values change
            // neither the panel nor the title.
            TITLE_TYPE = bean.select_type;
            switch (TITLE_TYPE) {
                case 1:
                    if (bean.groups.size() > 0) {
                        setTitleRight("下一步");
                    } else {
                        setTitleRight("提交");
                    }
                    examine_layout.setVisibility(View.VISIBLE);
                    break;
                case 0:
                    examine_layout.setVisibility(View.GONE);
                    setTitleRight("取消");
                    break;
                case 2:
                    examine_layout.setVisibility(View.GONE);
                    removeRight();
                    break;
            }

        }
    }


}
