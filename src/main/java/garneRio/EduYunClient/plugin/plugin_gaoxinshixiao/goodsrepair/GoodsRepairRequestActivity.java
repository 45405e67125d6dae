/*
 * Repair request form with a 下一步 action on the right of the title bar. initView binds the place
 * and remark inputs, the goods chooser, the person and phone labels, and a picture RecyclerView.
 * Of these, only the goods chooser gets a click handler, and that handler opens a bottom wheel
 * dialog.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.goodsrepair;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.WheelBottomDiaLog;

/**
 * 报修申请
 */
public class GoodsRepairRequestActivity extends BaseTitleActivity {

    private EditText edt_rapir_place;
    private EditText edt_rapir_remark;
    private TextView rapir_choose_goods;
    private TextView rapir_person;
    private TextView rapir_phonr;
    private RecyclerView recycler_pic;

    @Override
    public void initTitle() {
        setTitleMiddle("报修申请");
        setDefaultBack();
        setTitleRight("下一步");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_repair_request);
        initView();
    }

    private void initView() {
        edt_rapir_place = findViewById(R.id.edt_rapir_place);
        edt_rapir_remark = findViewById(R.id.edt_rapir_remark);
        rapir_choose_goods = findViewById(R.id.rapir_choose_goods);
        rapir_person = findViewById(R.id.rapir_person);
        rapir_phonr = findViewById(R.id.rapir_phonr);
        recycler_pic = findViewById(R.id.recycler_pic);
        // The view is routed through the shared listener, whose switch below matches this id and
        // calls showChosePop.
        rapir_choose_goods.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.rapir_choose_goods:
                        showChosePop();
                        break;
                }
            }
        };
    }

    private void showChosePop(){
        // The list given to the dialog is created here with no entries.
        ArrayList<String> areas = new ArrayList<>();
        // The dialog is built anew on every tap rather than kept in a field.
        WheelBottomDiaLog dialog = new WheelBottomDiaLog(this, areas);
        dialog.show();
    }
}
