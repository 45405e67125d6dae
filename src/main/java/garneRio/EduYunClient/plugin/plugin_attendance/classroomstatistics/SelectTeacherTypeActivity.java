/*
 * Lets the user pick several teacher sign-in types from a list passed in the launching Intent,
 * then returns the picks as the activity result. onCreate reads the full list and any earlier
 * picks and counts the entries that may be chosen. init then builds the RecyclerView and sets the
 * select-all icon. The row adapter and the select-all listener both edit checkList and then redraw
 * every row, so checkList is the one shared selection state; the right title button sends it back
 * with RESULT_OK.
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
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetEnum;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/***
 * 选择老师签到类型
 */
public class SelectTeacherTypeActivity extends BaseTitleActivity {
    private RecyclerView mRecycler;
    private MovingTimeAdapter movingTimeAdapter;
    /**
     * mlist holds every row shown; checkList holds the picked entries, matched to rows by their id
     * field rather than by position.
     */
    private List<AttMoveGetEnum> mlist, checkList;
    private LinearLayout clickall;
    private ImageView mSelect_image_class;
    /**
     * Row index of the last tap, read back from the tapped view's tag.
     */
    private int clickporsition = -1;//点击的那个
    /**
     * Number of entries in mlist whose can_chose is non-zero; the select-all icon shows selected
     * only when checkList reaches this size.
     */
    private int can_choose = 0;//可以被点的个数

    @Override
    public void initTitle() {
        setDefaultBack();
        String type = "老师签到类型";
        setTitleMiddle(type);
        setTitleRight("完成");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launcher passes the full list under "IntentData" and earlier picks under "list"; a
        // missing "list" becomes an empty list below, so later code can call size() and clear() on
        // it.
        mlist = (List<AttMoveGetEnum>) getIntent().getSerializableExtra("IntentData");
        checkList = (List<AttMoveGetEnum>) getIntent().getSerializableExtra("list");
        if (mlist!=null){
            // Example: four entries with can_chose values 1, 0, 1, 1 give can_choose = 3.
            for (int i = 0; i <mlist.size() ; i++) {
                if (mlist.get(i).can_chose!=0){
                    can_choose++;
                }
            }
        }
        if (checkList == null) {
            checkList = new ArrayList<>();
        }
        // The layout must be set before init, which looks up views inside it.
        setContentView(R.layout.activity_select_moving_time);
        init();
    }

    private void init() {
        clickall = (LinearLayout) findViewById(R.id.class_layout);
        clickall.setVisibility(View.VISIBLE);
        mSelect_image_class = (ImageView) findViewById(R.id.select_image_class);
        clickall.setOnClickListener(mUnDoubleClickListener);
        mRecycler = (RecyclerView) findViewById(R.id.recyclerView_moving_time_attendance);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecycler.setLayoutManager(manager);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Turning off change animations stops rows from flashing each time notifyDataSetChanged
        // redraws them after a tap.
        animator.setSupportsChangeAnimations(false);
        mRecycler.setItemAnimator(animator);
        movingTimeAdapter = new MovingTimeAdapter();
        mRecycler.setAdapter(movingTimeAdapter);
        // With 3 picks and can_choose 3 the header icon starts selected; with 2 picks it starts
        // unselected. When nothing can be chosen, any passed-in picks are dropped.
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
        // Toggles select-all: if checkList already holds can_choose items it is emptied, otherwise
        // it is rebuilt from only the choosable entries of mlist, so disabled rows are never
        // picked this way. Both paths redraw every row.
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
        // Hands back checkList under the same "IntentData" key the full list arrived under.
        Intent intent = new Intent();
        intent.putExtra("IntentData", (ArrayList<AttMoveGetEnum>) checkList);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Holds one row's views; the "time" text shows the entry's name.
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
     * Adapter over mlist that is also the single click listener for every row's layout.
     */
    private class MovingTimeAdapter extends RecyclerView.Adapter<MovingTimeItem> implements View.OnClickListener {
        @Override
        public MovingTimeItem onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MovingTimeItem(LayoutInflater.from(SelectTeacherTypeActivity.this).inflate(R.layout.item_moving_time, parent, false));
        }

        @Override
        public void onBindViewHolder(MovingTimeItem holder, int position) {
            AttMoveGetEnum bean = mlist.get(position);
            holder.setData(bean);
            // Rows with can_chose 0 get a grey name, the unused icon and a disabled layout, so
            // taps on them do not reach onClick.
            if (bean.can_chose==0) {
                holder.layout.setEnabled(false);
                holder.check.setImageResource(R.drawable.invite_unused);
                holder.time.setTextColor(getResources().getColor(R.color.darkgrey));
            }else {
                holder.layout.setEnabled(true);
                holder.check.setImageResource(R.drawable.invite_unselected);
                holder.time.setTextColor(getResources().getColor(R.color.common_text_black_color));
            }
            // Searches checkList for this row's id: a match shows the selected icon and stops the
            // loop, while each non-matching entry reapplies the default icon. With an empty
            // checkList the icon set above stays.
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
            // The position stored as the tag tells the shared onClick which row was tapped.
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
                    // Tapping a picked row removes it and clears the select-all icon; tapping an
                    // unpicked one adds it, and the icon turns selected once the count reaches
                    // can_choose. Example: can_choose 3 with two picked, a tap on the third makes
                    // three and the icon turns selected.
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
                    // Full redraw so every row's icon matches checkList again.
                    notifyDataSetChanged();
                    break;
            }
        }
    }
}
