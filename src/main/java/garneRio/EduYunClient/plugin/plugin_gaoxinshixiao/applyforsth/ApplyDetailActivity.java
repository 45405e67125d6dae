/*
 * Shows one item-claim request, loaded by the id and select_type carried in the IntentBean extra,
 * and lets the viewer cancel it or approve or reject it. onCreate reads the extra, initView binds
 * the views and listeners, and initDeta loads the detail and chooses which panels show from
 * show_audit_mes, select_type and cancel_time. The checkboxes keep isAgree in step with the agree
 * and reject choice. The cancel dialog and the title-bar submit both call upDateExamine, which
 * posts id, operate_type and remark, pushes the new status into the list fragment and then reloads
 * the detail.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.IntentBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.ItemApplyDetailResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.fragment.ApplyForSthFragment;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ApplyDetailActivity extends BaseTitleActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView googs_examine, goods_name, goods_where, goods_people, goods_phone, goods_reson, goods_time, goods_number;
    private IntentBean intentBean;
    private LinearLayout examine_layout, cancle_layout;
    private TextView goods_examine_person, goods_examine_reson, goods_examine_remark, goods_examine_time, goods_cancle_time;
    private RelativeLayout btn_cancle_layout;
    private Button btn_cancle;
    private LinearLayout examine_reson_layout;
    private CheckBox check_argee, check_disargee;
    private EditText edt_remark;
    /**
     * operate_type sent by upDateExamine: 0 to cancel (set when select_type is 0), 1 to agree, 2
     * to reject, the same values as the APPLYFORSTH_OPERATE_* codes.
     */
    private int isAgree;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("申领详情");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is read before the layout is set; when it is null the layout is shown, but no
        // views are bound and no data is loaded.
        intentBean = (IntentBean) getIntent().getSerializableExtra("IntentData");
        setContentView(R.layout.activity_apply_detail);
        if (intentBean == null) {
            showMessage("data null");
            return;
        }
        initView();
        initDeta();
    }

    //初始化数据
    private void initDeta() {
        // Returning before showLoad means no loading indicator is left open when offline.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        showLoad();
        // A null result only dismisses the loading indicator and leaves the views as they were;
        // msg is not shown.
        ItemApplyDetailResult.getApplyDetailResult(this, intentBean.select_type, intentBean.id, new OnResultListener<ItemApplyDetailResult>() {
            @Override
            public void onResult(ItemApplyDetailResult result, String msg) {
                dismissLoad();
                if (result != null) {
                    // A show_audit_mes other than 0 or 1 leaves examine_layout as the layout file
                    // set it.
                    switch (result.show_audit_mes) {
                        case 0://不显示审核信息
                            examine_layout.setVisibility(View.GONE);
                            break;
                        case 1://显示审核信息
                            examine_layout.setVisibility(View.VISIBLE);
                            break;
                    }
                    // Here 0 means the viewer's own request: isAgree is reset to 0 so that a
                    // cancel sends operate_type 0. 1 means audit mode, where the title submit is
                    // handled by onClickRight. Any other value, for example 2, makes the screen
                    // read-only.
                    switch (result.select_type) {
                        case 0://显示取消申请按钮
                            examine_reson_layout.setVisibility(View.GONE);
                            btn_cancle_layout.setVisibility(View.VISIBLE);
                            removeRight();
                            isAgree = 0;
                            break;
                        case 1://显示审核操作
                            examine_reson_layout.setVisibility(View.VISIBLE);
                            setTitleRight("提交");
                            btn_cancle_layout.setVisibility(View.GONE);
                            break;
                        default://仅查看
                            removeRight();
                            examine_reson_layout.setVisibility(View.GONE);
                            btn_cancle_layout.setVisibility(View.GONE);
                            break;
                    }
                    // The cancel row shows only when the server sends a non-empty cancel_time;
                    // both null and "" hide it.
                    if(TextUtils.isEmpty(result.cancel_time)){
                        cancle_layout.setVisibility(View.GONE);
                    }else {
                        cancle_layout.setVisibility(View.VISIBLE);
                        goods_cancle_time.setText(result.cancel_time);
                    }
                    googs_examine.setText(result.status_mes);
                    goods_name.setText(result.item_name);
                    goods_where.setText(result.addr);
                    goods_people.setText(result.apply_from);
                    goods_phone.setText(result.tel);
                    goods_reson.setText(result.apply_reason);
                    goods_number.setText(result.apply_number);
                    goods_time.setText(result.create_time);
                    goods_examine_person.setText(result.audit_from);
                    goods_examine_reson.setText(result.audit_status_mes);
                    goods_examine_remark.setText(result.audit_remark);
                    goods_examine_time.setText(result.audit_time);
                }
            }
        });
    }

    private void initView() {
        googs_examine = (TextView) findViewById(R.id.goods_examine);           //审核状态
        goods_name = (TextView) findViewById(R.id.goods_name);                 //申请物品名称
        goods_where = (TextView) findViewById(R.id.goods_where);               //申请物品地址
        goods_people = (TextView) findViewById(R.id.goods_people);             //申请人
        goods_phone = (TextView) findViewById(R.id.goods_phone);               //电话
        goods_reson = (TextView) findViewById(R.id.goods_reson);               //申领理由
        examine_layout = (LinearLayout) findViewById(R.id.examine_layout);     //审核页面部局
        cancle_layout = (LinearLayout) findViewById(R.id.cancle_layout);        //取消时间布局
        goods_examine_person = (TextView) findViewById(R.id.goods_examine_person);  //审核人
        goods_examine_reson = (TextView) findViewById(R.id.goods_examine_reson);    //审核原因
        goods_examine_remark = (TextView) findViewById(R.id.goods_examine_remark);  //审核备注
        goods_examine_time = (TextView) findViewById(R.id.goods_examine_time);      //审核时间
        goods_number = (TextView) findViewById(R.id.goods_number);                  //申领数量
        goods_time = (TextView) findViewById(R.id.goods_time);                      //申领时间
        goods_cancle_time = (TextView) findViewById(R.id.goods_cancle_time);        //取消时间
        btn_cancle_layout = (RelativeLayout) findViewById(R.id.btn_cancle_layout);   //取消申请按钮布局
        btn_cancle = (Button) findViewById(R.id.btn_cancle);                          //取消申请按钮
        examine_reson_layout = (LinearLayout) findViewById(R.id.examine_reson_layout);   //我得审核页面
        check_argee = (CheckBox) findViewById(R.id.check_argee);                        //同意选择框
        check_disargee = (CheckBox) findViewById(R.id.check_disargee);                  //拒绝选择框
        edt_remark = (EditText) findViewById(R.id.edt_remark);                            //审核备注
        // Submitting an audit does not go through a listener set here; it arrives through
        // onClickRight from the title bar.
        btn_cancle.setOnClickListener(this);
        check_argee.setOnCheckedChangeListener(this);
        check_disargee.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancle:
                // The "是" (yes) button is attached through setCancel and runs upDateExamine; "否"
                // (no) is attached through setConfirm and has no listener.
                CommonDialog.Build(this).setMessage("是否要取消此次申请")
                        .setCancel("是", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                upDateExamine();
                            }
                        }).setConfirm("否", null)
                        .showconfirm();
                break;
        }
    }

    //更新申请状态到服务器，取消或者同意，拒绝
    private void upDateExamine() {
        // Shared by the cancel and the audit paths; operate_type comes from isAgree, so it is 0
        // for a cancel and 1 or 2 for an audit.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        showLoad();
        JSONObject jsonObj = new JSONObject();
        UserDateBean.updateAlldate(jsonObj, BaseData.getInstance(this).getIdentity());
        try {
            jsonObj.put("id", intentBean.id);
            jsonObj.put("operate_type", isAgree);
            jsonObj.put("operate_reason", edt_remark.getText());
            dismissLoad();
            new TcpClient(this, 4, 24,
                    jsonObj.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // On success the server's reason is shown, the list fragment gets the new
                    // status and initDeta reloads this screen; an unsuccessful result shows
                    // nothing.
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            showMessage(json.optString("reason"));
                            // The status passed is the operate value in isAgree, for example 2
                            // after a rejection.
                            ApplyForSthFragment.updateApplyForItemStatus(context, intentBean.id,isAgree);
                            initDeta();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //复选框监听
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The two boxes act as an exclusive pair. Example: reject is checked and the user checks
        // agree. The agree branch unchecks reject, which calls back here with isChecked false and
        // sets isAgree to 2. Control then returns to the agree branch, which sets isAgree to 1, so
        // the final value is 1.
        switch (buttonView.getId()) {
            case R.id.check_argee:      //同意
                if (isChecked) {
                    check_disargee.setChecked(false);
                    isAgree = 1;
                }
                break;
            case R.id.check_disargee:   //拒绝
                if (isChecked) {
                    check_argee.setChecked(false);
                }
                isAgree = 2;
                break;
        }

    }

    //提交
    @Override
    public void onClickRight() {
        // One box must be checked, and a rejection also needs a remark; for example, reject with
        // an empty remark shows a prompt and sends nothing.
        super.onClickRight();
        if (!check_argee.isChecked() && !check_disargee.isChecked()) {
            showMessage("请选择审核意见");
            return;
        }
        if (check_disargee.isChecked() && TextUtils.isEmpty(edt_remark.getText())) {
            showMessage("请填写审核备注");
            return;
        }
        upDateExamine();
    }
}
