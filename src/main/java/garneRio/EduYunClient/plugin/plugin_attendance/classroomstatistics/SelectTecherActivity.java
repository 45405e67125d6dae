/*
 * Lets the user pick teachers from a three-column grid filled from the launching Intent and
 * returns the chosen teachers to the caller. onCreate takes the full list and earlier picks from
 * the Intent and counts the choosable entries; init builds the grid and sets the select-all icon
 * from that count. Tapping a cell or the select-all bar changes checkList and redraws the grid,
 * and the right title button returns checkList with RESULT_OK and closes the screen.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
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
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetEnum;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/***
 * 选择老师
 */
public class SelectTecherActivity extends BaseTitleActivity {
    private RecyclerView mRecycler;
    private MovingTimeAdapter movingTimeAdapter;
    /**
     * Both lists are replaced in onCreate by the Intent extras; checkList falls back to a new
     * empty list when no "list" extra was passed.
     */
    private List<AttMoveGetEnum> mlist = new ArrayList<>(), checkList = new ArrayList<>();
    private LinearLayout clickall;
    private ImageView mSelect_image_class;
    /**
     * Position of the last tapped cell, taken from the cell view's tag.
     */
    private int clickporsition = -1;//点击的那个
    /**
     * How many entries have a non-zero can_chose; checkList reaching exactly this size is what
     * marks "all selected".
     */
    private int can_choose = 0;//可以被点的个数

    @Override
    public void initTitle() {
        setDefaultBack();
        String type = "选择老师";
        setTitleMiddle(type);
        setTitleRight("完成");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "IntentData" carries every teacher and "list" carries those picked earlier.
        mlist = (List<AttMoveGetEnum>) getIntent().getSerializableExtra("IntentData");
        checkList = (List<AttMoveGetEnum>) getIntent().getSerializableExtra("list");
        if (mlist!=null){
            // Example: entries with can_chose 0, 1, 1 give can_choose = 2.
            for (int i = 0; i <mlist.size() ; i++) {
                if (mlist.get(i).can_chose!=0){
                    can_choose++;
                }
            }
        }
        if (checkList == null) {
            checkList = new ArrayList<>();
        }
        // init looks up views in this layout, so it must be set first.
        setContentView(R.layout.activity_select_moving_time);
        init();
    }
    private void init() {
        clickall = (LinearLayout) findViewById(R.id.class_layout);
        clickall.setVisibility(View.VISIBLE);
        mSelect_image_class = (ImageView) findViewById(R.id.select_image_class);
        clickall.setOnClickListener(mUnDoubleClickListener);
        mRecycler = (RecyclerView) findViewById(R.id.recyclerView_moving_time_attendance);
        // Three cells per grid row.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        mRecycler.setLayoutManager(manager);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        // Without change animations, the full redraws after each tap do not make cells flash.
        mRecycler.setItemAnimator(animator);
        movingTimeAdapter = new MovingTimeAdapter();
        mRecycler.setAdapter(movingTimeAdapter);
        // Example: 2 earlier picks with can_choose 2 start the icon selected; 1 pick starts it
        // unselected. If no entry is choosable, earlier picks are discarded.
        if (can_choose!=0) {
            if(checkList.size()==can_choose){
                mSelect_image_class.setImageResource(R.drawable.invite_selected);
            }else {
                mSelect_image_class.setImageResource(R.drawable.invite_unselected);
            }
        }else {
            checkList.clear();
            mSelect_image_class.setImageResource(R.drawable.invite_unselected);
        }

    }
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Select-all toggle: a full selection (size equal to can_choose) is cleared; any other
        // state is replaced by all choosable entries, skipping can_chose 0. Every cell is then
        // redrawn.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                if (can_choose==checkList.size()){
                    checkList.clear();
                    mSelect_image_class.setImageResource(R.drawable.invite_unselected);
                    movingTimeAdapter.notifyDataSetChanged();
                }else {
                    mSelect_image_class.setImageResource(R.drawable.invite_selected);
                    checkList.clear();
                    for (int i = 0; i <mlist.size() ; i++) {
                        if (mlist.get(i).can_chose!=0){
                            checkList.add(mlist.get(i));
                        }
                    }
                    movingTimeAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public void onClickRight() {
        Intent intent = new Intent();
        // Returns the picks under "IntentData", the key the full list came in with.
        intent.putExtra("IntentData", (ArrayList<AttMoveGetEnum>) checkList);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Keeps one cell's views; the "time" text shows the teacher's name.
     */
    private class MovingTimeItem extends RecyclerView.ViewHolder {
        private RelativeLayout layout;
        private TextView time;
        private ImageView check;

        public MovingTimeItem(View array) {
            super(array);
            check = (ImageView) array.findViewById(R.id.select_image);
            time = (TextView) array.findViewById(R.id.select_text);
            layout = (RelativeLayout) array.findViewById(R.id.select_main);
        }

        private void setData(AttMoveGetEnum data) {
            time.setText(data.name);
        }
    }

    /**
     * Grid adapter over mlist; it also handles clicks on every cell's layout.
     */
    private class MovingTimeAdapter extends RecyclerView.Adapter<MovingTimeItem> implements View.OnClickListener {
        @Override
        public MovingTimeItem onCreateViewHolder(ViewGroup parent, int viewType) {
            // Cells use item_classroom_select_teacher, not the row layout of the teacher-type
            // screen.
            return new MovingTimeItem(LayoutInflater.from(SelectTecherActivity.this).inflate(R.layout.item_classroom_select_teacher, parent, false));
        }

        @Override
        public void onBindViewHolder(MovingTimeItem holder, int position) {
            AttMoveGetEnum bean = mlist.get(position);
            holder.setData(bean);
            // A cell with can_chose 0 is greyed out and its layout disabled, so tapping it never
            // reaches onClick.
            if (bean.can_chose==0) {
                holder.layout.setEnabled(false);
                holder.check.setImageResource(R.drawable.invite_unused);
                holder.time.setTextColor(getResources().getColor(R.color.darkgrey));
            }else {
                holder.layout.setEnabled(true);
                holder.check.setImageResource(R.drawable.invite_unselected);
                holder.time.setTextColor(getResources().getColor(R.color.common_text_black_color));
            }
            // A cell shows selected when some entry in checkList has its id; the loop stops at
            // that match, and entries before it only reset the default icon. An empty checkList
            // leaves the default icon set above.
            for (int i = 0; i < checkList.size(); i++) {
                if (bean.id == checkList.get(i).id) {
                    holder.check.setImageResource(R.drawable.invite_selected);
                    break;
                }
                if (bean.can_chose==0) {
                    holder.check.setImageResource(R.drawable.invite_unused);
                }else {
                    holder.check.setImageResource(R.drawable.invite_unselected);
                }
            }
            // The tag carries the position so one listener serves every cell.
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
                    // Tapping toggles the cell's teacher in checkList: removal always clears the
                    // select-all icon, and an addition sets it once the size equals can_choose.
                    // Example: can_choose 4 and 3 picked, a fourth tap turns it selected.
                    clickporsition = (int) v.getTag();
                    boolean have = false;
                    for (int i = 0; i < checkList.size(); i++) {
                        if (checkList.get(i).id == mlist.get(clickporsition).id) {
                            have = true;
                            checkList.remove(i);
                            mSelect_image_class.setImageResource(R.drawable.invite_unselected);
                            break;
                        }
                    }
                    if (!have) {
                        checkList.add(mlist.get(clickporsition));
                        if (checkList.size()==can_choose){
                            mSelect_image_class.setImageResource(R.drawable.invite_selected);
                        }
                    }
                    // Redraws all cells so their icons follow checkList.
                    notifyDataSetChanged();
                    break;
            }
        }
    }
}
