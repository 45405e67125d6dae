/*
 * Lets the user tick attendance periods or user groups passed in by the launching intent and
 * returns the chosen ids and names. intentData sets the title, the item list and the initial
 * selection, so it is read before setContentView and before initView and initTitle use it. The
 * adapter gets the same selectedIdSet and selectedNameSet objects, so ticks made in rows are what
 * the select-all header and onClickRight see. The right title button joins the selection into
 * comma-separated strings and finishes with RESULT_OK.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.adapter.SelectDailyTimeAdapter;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity.AttMoveTeaDailyEntity;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata.SelectAttMoveDailyIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * 描述：选择考勤时段或用户组
 */
public class SelectAttMoveDailyTimeActivity extends BaseTitleActivity implements SelectDailyTimeAdapter.onDailyTimeClickListener {

    TextView no_info;
    private List<AttMoveTeaDailyEntity.AttMoveTeaDailyType> list = new ArrayList<>();
    /**
     * Shared with the adapter, which changes it on each tick; select-all state and the result both
     * read it.
     */
    private Set<Integer> selectedIdSet = new HashSet<>(); //已选中数据的id
    /**
     * Kept next to the id set and also shared with the adapter; names are returned as a separate
     * string.
     */
    private Set<String> selectedNameSet = new HashSet<>(); //已选中数据的名称
    private ImageView allImage;
    private TextView allText;

    private SelectDailyTimeAdapter timeAdapter;
    private RecyclerView rv_attdaily_time;
    private SelectAttMoveDailyIntentData intentData;

    @Override
    public void initTitle() {
        if (intentData.option_type == SelectAttMoveDailyIntentData.ATT_LIST)
            setTitleMiddle("选择考勤时段");
        else
            setTitleMiddle("选择用户组");
        setDefaultBack();
        setTitleRight("完成");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_select_attmovedaily_time);
        initView();
        getData();
    }

    private void getIntentData() {
        // With no extra, a message is shown and the activity is finished.
        intentData = (SelectAttMoveDailyIntentData) getIntent().getSerializableExtra("IntentData");
        if (intentData != null)
            list = intentData.list;
        else {
            showMessage("data null");
            finish();
        }
    }

    private void getData() {
        // An empty list hides the item area and shows a hint whose text depends on option_type.
        if (list.size() == 0) {
            findViewById(R.id.fl_info).setVisibility(View.GONE);
            no_info.setVisibility(View.VISIBLE);
            if (intentData.option_type == SelectAttMoveDailyIntentData.ATT_LIST)
                no_info.setText("还没有考勤时段哦~");
            else
                no_info.setText("还没有用户组哦~");
        } else {
            findViewById(R.id.fl_info).setVisibility(View.VISIBLE);
            no_info.setVisibility(View.GONE);
        }
//只更新原已选项
        int newCount = list.size();
        // Keeps only old selections still present in the new data, e.g. selected ids {1,3} with
        // new ids {1,2} leave {1}; names are pruned the same way.
        if (newCount > 0 && selectedIdSet.size() > 0) {
// 复制原有选中的列表
            Set<Integer> oldSelectedIdSet = new HashSet<>(selectedIdSet);
// 复制新数据的id列表
            Set<Integer> newIdSet = new HashSet<>();

            selectedIdSet.clear();
            for (AttMoveTeaDailyEntity.AttMoveTeaDailyType data : list) {
                newIdSet.add(data.id);
            }
            for (Integer oldId : oldSelectedIdSet) {
                if (newIdSet.contains(oldId))
                    selectedIdSet.add(oldId);
            }

// 复制原有选中的列表
            Set<String> oldSelectedNameSet = new HashSet<>(selectedNameSet);
// 复制新数据的名称列表
            Set<String> newNameSet = new HashSet<>();
            selectedNameSet.clear();
            for (AttMoveTeaDailyEntity.AttMoveTeaDailyType data : list) {
                newNameSet.add(data.name);
            }
            for (String oldName : oldSelectedNameSet) {
                if (newNameSet.contains(oldName))
                    selectedNameSet.add(oldName);
            }
            RecyclerUtil.updateRecycler(timeAdapter, timeAdapter.dailyTypeslist, list);
        } else if (newCount > 0) {
            int start = timeAdapter.dailyTypeslist.size();
            timeAdapter.dailyTypeslist.addAll(list);
            timeAdapter.notifyItemRangeInserted(start, newCount);
        }
    }

    private void initView() {
        allImage = (ImageView) findViewById(R.id.attdaily_time_selectAll);
        findViewById(R.id.all_check_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAll();
            }
        });
        allText = (TextView) findViewById(R.id.attdaily_time_selectAll_text);
        no_info = (TextView) findViewById(R.id.no_info);

        rv_attdaily_time = (RecyclerView) findViewById(R.id.rv_attdaily_time);
        rv_attdaily_time.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Zero change duration stops a tick from cross-fading the row.
        itemAnimator.setChangeDuration(0);
        rv_attdaily_time.setItemAnimator(itemAnimator);
        timeAdapter = new SelectDailyTimeAdapter(this, this, selectedIdSet, selectedNameSet
                , intentData.option_type, intentData.select_list, intentData.select_content_list);
        rv_attdaily_time.setAdapter(timeAdapter);

        // Starts the header as selected when the preselected count equals the item count, e.g. 3
        // items and 3 preselected; only sizes are compared.
        if (list.size() == intentData.select_list.size()) {
            allImage.setImageResource(R.drawable.choice);
            allText.setText("取消全选");
        }
    }

    private void clickAll() {
        if (timeAdapter.getItemCount() > 0) {
            if (isSelectedAll())
                timeAdapter.cancelAll();
            else
                timeAdapter.selectedAll();
            // Runs after the bulk change so the header matches the new selection.
            checkAll();
        }
    }

    private boolean isSelectedAll() {
        int count = timeAdapter.getItemCount();
        // All are selected when the id set's size equals the row count; an empty list never counts
        // as all selected.
        return count > 0 && selectedIdSet.size() == count;
    }

    /**
     * 判断是否全选中
     */
    private void checkAll() {
        if (isSelectedAll()) {
            allImage.setImageResource(R.drawable.choice);
            allText.setText("取消全选");
        } else {
            allImage.setImageResource(R.drawable.no_choice);
            allText.setText("全选");
        }
    }

    @Override
    public void onDailyTimeClick(int position, AttMoveTeaDailyEntity.AttMoveTeaDailyType data) {
        // Each row tick re-evaluates the header, so ticking the last unticked row flips it to
        // "取消全选".
        checkAll();
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        StringBuilder ids = new StringBuilder();
        StringBuilder names = new StringBuilder();
        // With no selection both strings stay empty; otherwise ids {2,5} become "2,5" in the set's
        // iteration order.
        if (selectedIdSet.size() != 0) {
            for (Integer id : selectedIdSet) {
                ids.append(id).append(',');
            }
            ids.deleteCharAt(ids.length() - 1);

            for (String name : selectedNameSet) {
                names.append(name).append(',');
            }
        }
        Intent intent=new Intent();
        intent.putExtra("selectedIdSet",ids.toString());
        intent.putExtra("selectedIdSet_name",names.toString());
        // The caller reads the ids under "selectedIdSet" and the names under "selectedIdSet_name".
        setResult(RESULT_OK,intent);
        finish();
    }
}
