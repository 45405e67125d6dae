/*
 * Lets the user pick any number of subjects from the list passed under "IntentData". Entries whose
 * can_chose is 0 are shown greyed and cannot be tapped. onCreate counts the choosable entries into
 * can_choose, and that count is the "everything selected" target for the select-all icon, the
 * select-all handler and the row tap handler. All three edit the shared checkList and keep
 * mSelect_image_class in step; the finish button returns checkList with RESULT_OK.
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

public class SelectSubjectActivity extends BaseTitleActivity {

    private RecyclerView mRecycler;
    private MovingTimeAdapter movingTimeAdapter;
    private List<AttMoveGetEnum> mlist = new ArrayList<>();
    private int clickporsition = -1;
    private LinearLayout clickall;
    /**
     * The current selection, seeded from the "list" extra and returned by onClickRight.
     */
    private List<AttMoveGetEnum> checkList;
    private ImageView mSelect_image_class ;
    /**
     * The number of entries in mlist whose can_chose is not 0; a value of 0 means nothing can be
     * picked.
     */
    private int can_choose = 0;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("选择科目");
        setTitleRight("完成");
    }

    /**
     * Sets the select-all icon from counts alone: checked when can_choose is not 0 and the
     * selection size equals it. For example, 5 entries with 3 choosable and 3 picked gives
     * checked. With no choosable entries the icon stays unchecked even for an empty selection,
     * where 0 == 0 would otherwise read as all selected.
     */
    private void setSelectImage() {
        if(can_choose != 0)
        {
            if(checkList.size() == can_choose)
            {
                mSelect_image_class.setImageResource(R.drawable.invite_selected);
            }
            else
            {
                mSelect_image_class.setImageResource(R.drawable.invite_unselected);
            }
        }
        else
        {
            mSelect_image_class.setImageResource(R.drawable.invite_unselected);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mlist = (List<AttMoveGetEnum>) getIntent().getSerializableExtra("IntentData");
        checkList = (List<AttMoveGetEnum>) getIntent().getSerializableExtra("list");
        // Counts the choosable entries; a null list leaves can_choose at 0.
        if(mlist != null)
        {
            for(int i = 0 ;i < mlist.size();i ++)
            {
                if(mlist.get(i).can_chose != 0)
                {
                    can_choose ++;
                }
            }
        }

        if (checkList == null) {
            checkList = new ArrayList<AttMoveGetEnum>();
        }
        setContentView(R.layout.activity_select_moving_time);
        init();
    }

    private void init() {
        clickall = (LinearLayout) findViewById(R.id.class_layout);
        clickall.setVisibility(View.VISIBLE);
        mSelect_image_class = findViewById(R.id.select_image_class);
        clickall.setOnClickListener(mUnDoubleClickListener);
        mRecycler = (RecyclerView) findViewById(R.id.recyclerView_moving_time_attendance);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecycler.setLayoutManager(linearLayoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        mRecycler.setItemAnimator(itemAnimator);
        movingTimeAdapter = new MovingTimeAdapter();
        mRecycler.setAdapter(movingTimeAdapter);
        // Must run after mSelect_image_class is found and checkList is known to be non-null.
        setSelectImage();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Toggle by count: when the selection already holds can_choose entries it is
                // cleared. Otherwise it is rebuilt from the choosable entries only, so greyed
                // entries never enter through select-all. With can_choose 0 and an empty selection
                // the sizes are equal, so the clear branch runs and nothing changes.
                if(can_choose == checkList.size())
                {
                    checkList.clear();
                    mSelect_image_class.setImageResource(R.drawable.invite_unselected);
                    movingTimeAdapter.notifyDataSetChanged();
                }
                else
                {
                    mSelect_image_class.setImageResource(R.drawable.invite_selected);
                    // Clearing first keeps entries that were already selected from being added a
                    // second time.
                    checkList.clear();
                    for(int i = 0; i < mlist.size(); i ++)
                    {
                        if(mlist.get(i).can_chose != 0)
                        {
                            checkList.add(mlist.get(i));
                        }
                    }
                    movingTimeAdapter.notifyDataSetChanged();
                }
            }
        };
    };

    @Override
    public void onClickRight() {
        Intent intent = new Intent();
        intent.putExtra("IntentData", (ArrayList<AttMoveGetEnum>) checkList);
        setResult(RESULT_OK, intent);
        finish();
    }

    private class MovingTimeAdapter extends RecyclerView.Adapter<MovingTimeItem> implements View.OnClickListener {
        @Override
        public MovingTimeItem onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MovingTimeItem(LayoutInflater.from(SelectSubjectActivity.this).inflate(R.layout.item_moving_time, parent, false));
        }

        @Override
        public void onBindViewHolder(MovingTimeItem holder, int position) {
            AttMoveGetEnum amge =  mlist.get(position);
            holder.setData(amge);

            // Disabled rows get the unused icon and grey text, and setEnabled(false) keeps taps on
            // them from reaching onClick. Both branches reset every property because holders are
            // reused across positions.
            if (amge.can_chose == 0) {
                holder.layout.setEnabled(false);
                holder.check.setImageResource(R.drawable.invite_unused);
                holder.time.setTextColor(getResources().getColor(R.color.darkgrey));
            } else {
                holder.layout.setEnabled(true);
                holder.check.setImageResource(R.drawable.invite_unselected);
                holder.time.setTextColor(getResources().getColor(R.color.common_text_black_color));
            }

            // With an empty selection this loop does nothing and the icon set above stays.
            // Otherwise a matching id shows the checked icon and stops, and each non-match
            // restores the icon that the row's can_chose gives.
            for (int i = 0; i < checkList.size(); i++) {
                if (amge.id == checkList.get(i).id) {
                    holder.check.setImageResource(R.drawable.invite_selected);
                    break;
                } else {
                    if (amge.can_chose == 0) {
                        holder.check.setImageResource(R.drawable.invite_unused);
                    } else {
                        holder.check.setImageResource(R.drawable.invite_unselected);
                    }
                }
            }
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
                    // A tapped entry that is already selected is removed by index. The select-all
                    // icon turns unchecked because the count has dropped below can_choose.
                    for (int i = 0; i < checkList.size(); i++) {
                        if (checkList.get(i).id == mlist.get(clickporsition).id) {
                            checkList.remove(i);
                            has = true;
                            mSelect_image_class.setImageResource(R.drawable.invite_unselected);
                            break;
                        }
                    }
                    // Otherwise the entry is added; reaching can_choose, as on the third pick of
                    // three choosable entries, checks the select-all icon.
                    if (!has) {
                        checkList.add(mlist.get(clickporsition));
                        if(checkList.size() == can_choose)
                        {
                            mSelect_image_class.setImageResource(R.drawable.invite_selected);
                        }
                    }
                    // Rebinds every row so the tapped row's icon is refreshed.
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
         * Rows show only the subject's name.
         */
        private void setData(AttMoveGetEnum amge) {
            time.setText(amge.name);
        }

    }
}
