/*
 * Collects a course's original price and an optional discounted price, and writes them into the
 * PublishCouseEntity received under the "IntentData" extra. It then forwards that entity to
 * EdirSyllabusActivity under the same key. The switch listener only shows or hides the discount
 * input block. onClickRight validates the fields and starts the next screen only after every check
 * passes.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.publish;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.PublishCouseEntity;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 编辑课程价格
 */
public class EditCoursepriceActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {
    Switch mFavorableswitch;
    LinearLayout layout_favorable;
    private EditText mEt_favorable_price;//优惠价格
    private EditText mEt_price; //原价
    private PublishCouseEntity publishEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_courseprice);
        mFavorableswitch = (Switch) findViewById(R.id.favorable_switch);
        layout_favorable = (LinearLayout) findViewById(R.id.layout_favorable);
        mEt_favorable_price = (EditText) findViewById(R.id.et_favorable_price);
        mEt_price = (EditText) findViewById(R.id.et_price);

        MTextUtil.setDecimalCount(mEt_price, 2);
        MTextUtil.setDecimalCount(mEt_favorable_price, 2);

        mFavorableswitch.setOnCheckedChangeListener(this);
        // The caller must supply a PublishCouseEntity under "IntentData", because onClickRight
        // writes into it without a null check.
        publishEntity = (PublishCouseEntity) getIntent().getSerializableExtra("IntentData");
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.course_3));
        setDefaultBack();
        setTitleRight("下一步");
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        if (TextUtils.isEmpty(mEt_price.getText().toString().trim())) {
            showMessage("请输入价格!");
            return;
        }
        // The discount field is required only while the switch is on; a hidden discount block is
        // otherwise ignored.
        if (mFavorableswitch.isChecked() == true) {
            if (TextUtils.isEmpty(mEt_favorable_price.getText().toString().trim())) {
                showMessage("请输入优惠价格!");
                return;
            }
        }
        //原价
        publishEntity.price = Double.valueOf(mEt_price.getText().toString().trim());
        if (mFavorableswitch.isChecked() == true) {
            //优惠开关
            publishEntity.disstatus = 1;
            //优惠价格
            publishEntity.disprice = Double.valueOf(mEt_favorable_price.getText().toString().trim());
            // An equal price is rejected as well as a higher one: with price 100, a disprice of
            // 100 fails and 99.99 passes.
            if (publishEntity.disprice >= publishEntity.price) {
                showMessage("优惠金额不大于原价");
                return;
            }
        } else {
            // With the switch off, only the flag is cleared and disprice keeps whatever value the
            // entity already held.
            publishEntity.disstatus = 0;
        }
        Intent intent = new Intent(EditCoursepriceActivity.this, EdirSyllabusActivity.class);
        intent.putExtra("IntentData", publishEntity);
        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.favorable_switch:
                // GONE, rather than INVISIBLE, also frees the block's space in the layout.
                if (isChecked == true) {
                    layout_favorable.setVisibility(View.VISIBLE);
                } else {
                    layout_favorable.setVisibility(View.GONE);
                }
                break;
        }
    }
}
