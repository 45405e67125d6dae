/*
 * Shows a non-looping wheel of time slots and returns the chosen one. The slot list is not loaded
 * here. It is the static list of TipsaySwitchingClassActivity when the "IntentData" extra is 1,
 * and of RuleAndWalkingClassActivity otherwise, so that list must be filled before this screen
 * starts. Scrolling updates position and timeChose. Confirm sends both back with RESULT_OK, while
 * exit finishes without setting a result.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTimeChoseEntity;
import garneRio.EduYunClient.plugin.plugin_switchclass.change_class_teacher.TipsaySwitchingClassActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.view.pickerview.LoopListener;
import garneRio.EduYunClient.plugin.plugin_switchclass.view.pickerview.LoopView;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 时间选择页
 */
public class SelectDateActivity extends BaseTitleActivity {
    private LoopView loopView;
    private Button btn_exit,btn_confirm;
    /**
     * 1 picks the TipsaySwitchingClassActivity list; any other value, including the default 0 when
     * the extra is missing, picks the other one.
     */
    private int switchClassType;
    /**
     * The entry at position, set once the list is loaded. Null when the list has no entry there.
     */
    private LessonChangeTimeChoseEntity.LessonChangeTimeChose timeChose = null;
    /**
     * Index of the slot shown first and returned on confirm; it comes from the "position" extra,
     * default 0.
     */
    private int position = 0;
    private List<LessonChangeTimeChoseEntity.LessonChangeTimeChose> list = new ArrayList<>();

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("选择时间");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_date);
        getIntentData();
        // initView must come before getData, which uses loopView.
        initView();
        getData();
    }

    private void getIntentData() {
        switchClassType = getIntent().getIntExtra("IntentData", 0);
        position = getIntent().getIntExtra("position", 0);
    }


    public void getData() {
        if (switchClassType == 1) {
            // Uses the shared static list itself; no copy is made.
            list = TipsaySwitchingClassActivity.list;
        } else {
            list = RuleAndWalkingClassActivity.list;
        }
        // The range check covers both an out-of-range position and an empty list; for example,
        // position 3 with 2 slots leaves timeChose null.
        timeChose = (position >= 0 && position < list.size()) ? list.get(position) : null;
        loopView.setList(list);
        loopView.setNotLoop();
        loopView.setCurrentItem(position);
        loopView.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                position = item;
                // item comes from the wheel, so it indexes the list the wheel was given.
                timeChose = list.get(item);
            }
        });
    }

    private void initView() {
        loopView = (LoopView) findViewById(R.id.loopView);
        btn_exit = (Button) findViewById(R.id.btn_exit);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_exit.setOnClickListener(mUnDoubleClickListener);
        btn_confirm.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_confirm: {
                        // timeChose is null when the list has no entry, or a null entry, at position.
                        if (timeChose == null) {
                            showMessage("暂无数据");
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("IntentData", timeChose);
                        // position goes back too, next to the slot it indexes.
                        intent.putExtra("position", position);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    }
                    case R.id.btn_exit:
                        // No setResult here, so the caller receives the default RESULT_CANCELED.
                        finish();
                        break;
                }
            }
        };
    }

}
