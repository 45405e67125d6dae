/*
 * Lets the user pick one attendance time slot from a list passed in the Intent under "IntentData",
 * starting from the prior choice passed in "list". The adapter draws each slot with a check icon
 * and handles row taps itself by editing the shared checkList. The select-all row of the shared
 * layout is hidden here. The finish button returns checkList, holding zero or one slot, with
 * RESULT_OK.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetType;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

public class SelectDateActivity extends BaseTitleActivity {

    private RecyclerView mRecycler;
    private MovingTimeAdapter movingTimeAdapter;
    /**
     * The full set of slots; onCreate replaces it with the Intent extra.
     */
    private List<AttMoveGetType> mlist = new ArrayList<>();
    /**
     * Position of the last tapped row, read from that row's tag; it is -1 until the first tap.
     */
    private int clickporsition = -1;
    private LinearLayout clickall;
    /**
     * The current selection returned by onClickRight; a missing extra becomes an empty list in
     * onCreate.
     */
    private List<AttMoveGetType> checkList;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleRight("完成");
        setTitleMiddle("选择考勤时段");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are read before setContentView and init, because the adapter reads them once
        // it is attached.
        mlist = (List<AttMoveGetType>) getIntent().getSerializableExtra("IntentData");
        checkList = (List<AttMoveGetType>) getIntent().getSerializableExtra("list");
        if (checkList == null) {
            checkList = new ArrayList<AttMoveGetType>();
        }
        setContentView(R.layout.activity_select_moving_time);
        init();
    }

    private void init() {
        clickall = (LinearLayout) findViewById(R.id.class_layout);
        // Only one slot can be chosen, so the select-all row is hidden.
        clickall.setVisibility(View.GONE);
        mRecycler = (RecyclerView) findViewById(R.id.recyclerView_moving_time_attendance);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecycler.setLayoutManager(linearLayoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Avoids a cross-fade flicker when notifyDataSetChanged rebinds rows after a tap.
        itemAnimator.setSupportsChangeAnimations(false);
        mRecycler.setItemAnimator(itemAnimator);
        movingTimeAdapter = new MovingTimeAdapter();
        mRecycler.setAdapter(movingTimeAdapter);
    }

    @Override
    public void onClickRight() {
        Intent intent = new Intent();
        // Sent back under the same key the input arrived on.
        intent.putExtra("IntentData", (ArrayList<AttMoveGetType>) checkList);
        setResult(RESULT_OK, intent);
        finish();
    }

    private class MovingTimeAdapter extends RecyclerView.Adapter<MovingTimeItem> implements View.OnClickListener {
        @Override
        public MovingTimeItem onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MovingTimeItem(LayoutInflater.from(SelectDateActivity.this).inflate(R.layout.item_moving_time, parent, false));
        }

        @Override
        public void onBindViewHolder(MovingTimeItem holder, int position) {
            holder.setData(mlist.get(position));
            // Each non-matching selected entry sets the unchecked icon and an id match sets the
            // checked icon and stops; an empty selection goes straight to unchecked.
            if (!ListUtil.isEmpty(checkList)) {
                for (int i = 0; i < checkList.size(); i++) {
                    if (checkList.get(i).id == mlist.get(position).id) {
                        holder.check.setImageResource(R.drawable.invite_selected);
                        break;
                    } else {
                        holder.check.setImageResource(R.drawable.invite_unselected);
                    }
                }
            } else {
                holder.check.setImageResource(R.drawable.invite_unselected);
            }
            // The row's position travels as its tag, so the adapter can serve as the one listener
            // for every row. Rebinding refreshes the tag whenever a holder is reused for another
            // position.
            holder.layout.setTag(position);
            holder.layout.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return mlist.size();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.select_main:
                    clickporsition = (int) v.getTag();
                    boolean has = false;
                    // The scan looks for the tapped slot among the selected entries. Afterwards
                    // every selected entry is removed, so at most one slot stays selected.
                    for (int i = 0; i < checkList.size(); i++) {
                        if (checkList.get(i).id == mlist.get(clickporsition).id) {
                            has = true;
                            break;
                        }
                    }
                    // Example: with slot A selected, tapping A finds it, clears the list and
                    // leaves nothing selected; tapping B finds no match, clears A and adds B.
                    checkList.clear();
                    if (!has) {
                        checkList.add(mlist.get(clickporsition));
                    }
                    // A full rebind is used because the previously checked row can be anywhere in
                    // the list.
                    movingTimeAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    private class MovingTimeItem extends RecyclerView.ViewHolder {

        private ImageView check;
        private TextView time;
        private RelativeLayout layout;

        public MovingTimeItem(View itemView) {
            super(itemView);
            check = (ImageView) itemView.findViewById(R.id.select_image);
            time = (TextView) itemView.findViewById(R.id.select_text);
            layout = (RelativeLayout) itemView.findViewById(R.id.select_main);
        }

        /**
         * Rows show only the slot's name.
         */
        private void setData(AttMoveGetType type) {
            time.setText(type.name);
        }
    }
}
