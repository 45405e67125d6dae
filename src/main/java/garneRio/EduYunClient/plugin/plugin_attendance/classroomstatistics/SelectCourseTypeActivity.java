/*
 * Lets the user pick a subset of course types from a list passed in the launching Intent, and
 * returns the picks to the caller. onCreate reads the full list ("IntentData") and the prior
 * selection ("list"). If there is nothing to choose, it shows a dialog that closes the screen;
 * otherwise it builds the RecyclerView and a select-all row. Row taps in the adapter and taps on
 * the select-all row both edit the shared list, and both keep the select-all icon and label in
 * step with it. The finish button in the title bar sends list back under "IntentData" with
 * RESULT_OK.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetType;
import garneRio.EduYunClient.plugin.plugin_attendance.movingitem.SelectMovingItem;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

public class SelectCourseTypeActivity extends BaseTitleActivity implements View.OnClickListener{

    private RecyclerView mRecycle;
    private LinearLayoutManager mLayoutManager;
    private MovingClassAdapter mAdapter;
    private ImageView select_view;
    private TextView select_all;
    private LinearLayout clickall;
    /**
     * itemDatas holds every choosable type; list holds the current selection and is what
     * onClickRight returns.
     */
    private List<AttMoveGetType> itemDatas;
    private List<AttMoveGetType> list;
    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("课程类型");
        setTitleRight("完成");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the emptiness check and initLayout, since both read the two lists.
        getIntentData();
        setContentView(R.layout.activity_select_moving_time);
        // With nothing to choose, initLayout is skipped, so the views and mAdapter stay null and
        // only the dialog is shown.
        if (ListUtil.isEmpty(itemDatas)) {
            noAtt();
        } else {
            initLayout();
        }
    }

    private void getIntentData() {
        itemDatas = (List<AttMoveGetType>) getIntent().getSerializableExtra("IntentData");
        list = (List<AttMoveGetType>) getIntent().getSerializableExtra("list");
        // A missing prior selection becomes an empty list, so the later size checks and add/remove
        // calls never hit null.
        if (list == null) {
            list = new ArrayList<AttMoveGetType>();
        }
    }

    private void noAtt() {
        // Dismissing the dialog in any way finishes the activity, so the user goes straight back
        // to the caller.
        CommonDialog.Build(this).setMessage("没有可选择的课程类型").setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        }).showclose();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.class_layout:
                updateAll();
                break;
        }
    }


    private void updateAll () {
        // Toggle: when everything is already selected the selection is emptied, otherwise every
        // item is selected. The icon and label then describe the next action, so "全选" offers
        // select-all while not everything is picked.
        if (isAll()) {
            clearAll();
            select_view.setImageResource(R.drawable.invite_unselected);
            select_all.setText("全选");
        }else {
            selectAll();
            select_view.setImageResource(R.drawable.invite_selected);
            select_all.setText("取消全选");
        }
    }
    /**
     * Compares sizes only: with 3 items and 3 picked it returns true, with 2 picked false.
     * Matching ids are not checked.
     */
    public boolean isAll() {
        if (list.size() == itemDatas.size()) {
            return true;
        }
        return false;
    }
    private void initLayout() {
        select_view = findViewById(R.id.select_image_class);
        select_all = findViewById(R.id.select_text);
        clickall = findViewById(R.id.class_layout);
        clickall.setOnClickListener(this);
        mRecycle = findViewById(R.id.recyclerView_moving_time_attendance);
        mLayoutManager = new LinearLayoutManager(this);
        mRecycle.setLayoutManager(mLayoutManager);
        //禁止刷新，不然会闪一下
        mRecycle.getRecycledViewPool();
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // With change animations off, rows are not cross-faded when the notify calls rebind them
        // after each tap.
        itemAnimator.setSupportsChangeAnimations(false);
        mRecycle.setItemAnimator(itemAnimator);
        mAdapter = new MovingClassAdapter();
        mRecycle.setAdapter(mAdapter);
        // The select-all row's starting state comes from comparing the size of the passed
        // selection with the size of the full list.
        if(list.size() != itemDatas.size())
        {
            select_view.setImageResource(R.drawable.invite_unselected);
            select_all.setText("全选");
        }
        else
        {
            select_view.setImageResource(R.drawable.invite_selected);

            select_all.setText("取消全选");
        }
    }

    @Override
    public void onClickRight() {
        Intent intent = new Intent();
        // The selection is returned under the same "IntentData" key the activity read its choices
        // from.
        intent.putExtra("IntentData", (ArrayList<AttMoveGetType>) list);
        setResult(RESULT_OK, intent);
        finish();
    }

    private class MovingClassAdapter extends RecyclerView.Adapter<SelectMovingItem> {

        @Override
        public SelectMovingItem onCreateViewHolder(ViewGroup parent, int viewType) {
            SelectMovingItem item = new SelectMovingItem(1,LayoutInflater.from(SelectCourseTypeActivity.this).inflate(R.layout.view_moving_attendance_recycler_item, parent, false));
            item.setOnClickItemListener(new SelectMovingItem.onClickItemListener() {
                @Override
                public void onClickItem(SelectMovingItem item, Object o) {
                    // is records whether the tapped type was already selected, matched by id. On a
                    // hit the type is removed and the row resets to "全选", because the selection
                    // can no longer be complete.
                    boolean is = false;
                    for(int i = 0;i < list.size(); i ++)
                    {
                        if(list.get(i).id == ((AttMoveGetType)o).id)
                        {
                            list.remove(o);
                            select_view.setImageResource(R.drawable.invite_unselected);
                            select_all.setText("全选");
                            is = true;
                            break;
                        }

                    }
                    // On a miss the type is added. If that makes the selection as large as the
                    // full list, the row flips to "取消全选"; for example, with 4 types and 3 picked,
                    // tapping the fourth gives 4 == 4.
                    if(!is)
                    {
                        list.add((AttMoveGetType) o);
                        if(list.size() == itemDatas.size())
                        {
                            select_view.setImageResource(R.drawable.invite_selected);
                            select_all.setText("取消全选");
                        }
                    }
                    // Rebinds every row so each check icon reflects the edited list.
                    notifyDataSetChanged();
                }
            });
            item.setArrow(false);
            item.setDivider(true);
            item.arrow.setVisibility(View.GONE);
            return item;
        }
        @Override
        public void onBindViewHolder(SelectMovingItem holder, int position) {
            holder.setData(itemDatas.get(position));
            // Each row first shows the data at its position; with an empty selection it is marked
            // unchecked without scanning.
            if(ListUtil.isEmpty(list))
            {
                holder.select.setImageResource(R.drawable.invite_unselected);
            }
            else
            {
                // Each non-matching entry sets the unchecked icon as the scan goes, and a match
                // sets the checked icon and stops. The final icon is therefore checked exactly
                // when some selected entry shares the row's id.
                for(int i = 0;i < list.size();i ++)
                {
                    if(list.get(i).id == itemDatas.get(position).id)
                    {
                        holder.select.setImageResource(R.drawable.invite_selected);
                        break;
                    }
                    else
                    {
                        holder.select.setImageResource(R.drawable.invite_unselected);
                    }

                }
            }
        }

        @Override
        public int getItemCount() {
            return itemDatas.size();
        }
    }
    /**
     * Replaces the selection with every item, then redraws all rows.
     */
    private void selectAll() {
        list.clear();
        list.addAll(itemDatas);
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), false);
    }

    /**
     * Empties only the selection; itemDatas is left as it is.
     */
    private void clearAll() {
        list.clear();
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), false);
    }


}
