/*
 * Item collection application form with five text fields: item, address, applicant, phone and
 * reason. Each field is filtered for emoji, spaces and line breaks, and watched so the title-bar
 * 申请 button can be tinted. On submit or back, the fields are read into a reused
 * ItemApplyAddRequest. Submitting validates all five fields, checks the network and sends the
 * request through ItemApplyAddResult; on success it closes the screen and asks ApplyForSthFragment
 * to update. Backing out with any field filled asks for confirmation first. The five boolean flags
 * only drive the button colour, and onClickRight re-reads and re-validates the fields itself.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.ItemApplyAddRequest;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.ItemApplyAddResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.fragment.ApplyForSthFragment;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 物品领用申请
 */
public class ItemCollectionApplyActivity extends BaseTitleActivity {


    private EditText eidt_address;
    private EditText eidt_item_apply, eidt_phonenumber, edit_reason;
    private EditText eidt_name;
    private TextView right;
    /**
     * Created once and overwritten field by field on every back or submit press, so it holds the
     * latest trimmed input.
     */
    private ItemApplyAddRequest requestData = new ItemApplyAddRequest();
    /**
     * Set only from a successful submission, and its reason is shown as the success message.
     */
    private ItemApplyAddResult resultData;
    /**
     * Each flag is set by the matching field's watcher, and all five must be true for the button
     * to take the active colour. They start false, which is why the button starts grey.
     */
    private boolean itemFilled, addressFilled, applicantNameFilled, phoneFilled, reasonFilled;

    @Override
    public void initTitle() {
        setTitleMiddle("物品申领");
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        // The fields are copied into requestData here as well, so the emptiness check below works
        // on trimmed text.
        requestData.tel = eidt_phonenumber.getText().toString().trim();
        requestData.apply_reason = edit_reason.getText().toString().trim();
        requestData.item_name = eidt_item_apply.getText().toString().trim();
        requestData.addr = eidt_address.getText().toString().trim();
        requestData.apply_from = eidt_name.getText().toString().trim();
        // The phone counts as empty at up to 2 characters, matching the submit rule. For example,
        // tel "13" with every other field blank closes the screen without asking.
        if (TextUtils.isEmpty(requestData.item_name) && TextUtils.isEmpty(requestData.addr) && TextUtils.isEmpty(requestData.apply_from)
                && requestData.tel.length() <= 2 && TextUtils.isEmpty(requestData.apply_reason)) {
            finish();
            return;
        }
        // Only 是 finishes the activity; 否 leaves the form as it is.
        CommonDialog.Build(this).setMessage("是否放弃申请？").setCancel(
                "否", null).setConfirm(
                "是", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).showconfirm();
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        requestData.tel = eidt_phonenumber.getText().toString().trim();
        requestData.apply_reason = edit_reason.getText().toString().trim();
        requestData.item_name = eidt_item_apply.getText().toString().trim();
        requestData.addr = eidt_address.getText().toString().trim();
        requestData.apply_from = eidt_name.getText().toString().trim();
        // Every field must be non-empty after trimming, and the phone then needs more than 2
        // characters. So "12" gets the invalid-phone message rather than the incomplete-info one.
        if (!TextUtils.isEmpty(requestData.item_name) && !TextUtils.isEmpty(requestData.addr) && !TextUtils.isEmpty(requestData.apply_from)
                && !TextUtils.isEmpty(requestData.tel) && !TextUtils.isEmpty(requestData.apply_reason)) {
            if (requestData.tel.length() > 2) {
                getItemApplyAddResultData();
            } else {
                showMessage("联系电话不合法");
            }
        } else {
            showMessage("请输入完整信息");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_collection_apply);
        initView();
    }

    private void initView() {
        // The right title button is built in code and starts in gray7, matching the all-false
        // flags.
        right = new TextView(this);
        right.setText("申请");
        right.setPadding(0, 0,
                getResources().getDimensionPixelSize(R.dimen.common_dp_8), 0);
        right.setTextColor(getResources().getColor(R.color.gray7));
        right.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimensionPixelOffset(R.dimen.medium_textsize));
        right.setGravity(Gravity.CENTER);
        right.setDuplicateParentStateEnabled(true);
        right.setMaxLines(1);
        setTitleRight(right);
        eidt_item_apply = (EditText) findViewById(R.id.eidt_item_apply);//申请物品
        eidt_address = (EditText) findViewById(R.id.eidt_address);//收货地址
        eidt_name = (EditText) findViewById(R.id.eidt_name);//申领人
        eidt_phonenumber = (EditText) findViewById(R.id.eidt_phonenumber); //电话
        edit_reason = (EditText) findViewById(R.id.edit_reason);//申请事由
        MTextUtil.wipe_Emoji(eidt_item_apply);//设置无表情符号
        Utility.wipe_BlankAndReturn(eidt_item_apply);//设置禁止输入空格和换行
        MTextUtil.wipe_Emoji(eidt_address);//设置无表情符号
        Utility.wipe_BlankAndReturn(eidt_address);//设置禁止输入空格和换行
        MTextUtil.wipe_Emoji(eidt_name);//设置无表情符号
        Utility.wipe_BlankAndReturn(eidt_name);//设置禁止输入空格和换行
        MTextUtil.wipe_Emoji(eidt_phonenumber);//设置无表情符号
        Utility.wipe_BlankAndReturn(eidt_phonenumber);//设置禁止输入空格和换行
        MTextUtil.wipe_Emoji(edit_reason);//设置无表情符号
        Utility.wipe_BlankAndReturn(edit_reason);//设置禁止输入空格和换行
        // Five watchers of the same shape follow. Each updates its own flag and tints the button
        // active only when all five flags hold. Each greys the button as soon as its own field
        // becomes empty, whatever the other fields contain.
        eidt_item_apply.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(eidt_item_apply.getText().toString().trim())) {
                    itemFilled = true;
                    if (itemFilled && addressFilled && applicantNameFilled && phoneFilled && reasonFilled) {
                        right.setTextColor(getResources().getColorStateList(R.color.titlebar_text_color));
                        setTitleRight(right);
                    }
                } else {
                    itemFilled = false;
                    right.setTextColor(getResources().getColorStateList(R.color.gray7));
                    setTitleRight(right);
                }
            }
        });
        eidt_address.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(eidt_address.getText().toString().trim())) {
                    addressFilled = true;
                    if (itemFilled && addressFilled && applicantNameFilled && phoneFilled && reasonFilled) {
                        right.setTextColor(getResources().getColorStateList(R.color.titlebar_text_color));
                        setTitleRight(right);
                    }
                } else {
                    addressFilled = false;
                    right.setTextColor(getResources().getColorStateList(R.color.gray7));
                    setTitleRight(right);
                }
            }
        });
        eidt_name.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(eidt_name.getText().toString().trim())) {
                    applicantNameFilled = true;
                    if (itemFilled && addressFilled && applicantNameFilled && phoneFilled && reasonFilled) {
                        right.setTextColor(getResources().getColorStateList(R.color.titlebar_text_color));
                        setTitleRight(right);
                    }
                } else {
                    applicantNameFilled = false;
                    right.setTextColor(getResources().getColorStateList(R.color.gray7));
                    setTitleRight(right);
                }
            }
        });
        eidt_phonenumber.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The phone flag uses the same more-than-2-characters rule as submit, so "123"
                // sets it while "12" clears it and greys the button.
                if (eidt_phonenumber.getText().toString().trim().length() > 2) {
                    phoneFilled = true;
                    if (itemFilled && addressFilled && applicantNameFilled && phoneFilled && reasonFilled) {
                        right.setTextColor(getResources().getColorStateList(R.color.titlebar_text_color));
                        setTitleRight(right);
                    }
                } else {
                    phoneFilled = false;
                    right.setTextColor(getResources().getColorStateList(R.color.gray7));
                    setTitleRight(right);
                }
            }
        });
        edit_reason.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(edit_reason.getText().toString().trim())) {
                    reasonFilled = true;
                    if (itemFilled && addressFilled && applicantNameFilled && phoneFilled && reasonFilled) {
                        right.setTextColor(getResources().getColorStateList(R.color.titlebar_text_color));
                        setTitleRight(right);
                    }
                } else {
                    reasonFilled = false;
                    right.setTextColor(getResources().getColorStateList(R.color.gray7));
                    setTitleRight(right);
                }
            }
        });
    }

    /*获取请求结果*/
    private void getItemApplyAddResultData() {
        // Checked before showLoad, so an offline tap shows a message without leaving a loading
        // indicator on screen.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        showLoad();
        ItemApplyAddResult.getItemApplyAddResult(ItemCollectionApplyActivity.this, requestData, new OnResultListener<ItemApplyAddResult>() {
            @Override
            public void onResult(ItemApplyAddResult result, String str) {
                // dismissLoad runs first on both paths, so the loading indicator does not outlive
                // the request.
                dismissLoad();
                // A null result means failure, and str carries the message to show.
                if (result != null) {
                    resultData = result;
                    showMessage(resultData.reason);
                    finish();
                    // Runs after finish() with this activity as the context. It passes id 0 and
                    // operate type 3, whereas the update made after an operate request passes that
                    // request's own id and type.
                    ApplyForSthFragment.updateApplyForItemStatus(ItemCollectionApplyActivity.this, 0, 3);
                } else {
                    showMessage(str);
                }
            }
        });
    }


}
