/*
 * Lets the user pick one attendance period from a list and returns it to the caller. onCreate
 * reads an optional earlier selection, hides the select-all row and requests the periods, and the
 * reply is appended to mlist. clickporsition marks the selected row. Binding each row adds its
 * period to checkList or removes it, and the right title button returns checkList. An earlier
 * selection is matched by the first id in its list, and only until one row matches, because mMove
 * is then set to null.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.select;

import android.content.Context;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetType;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.MovingSelectDate;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class SelectMovingTimeActivity extends BaseTitleActivity{
    private RecyclerView mRecycler;
    /**
     * Periods from the reply, kept in reply order.
     */
    private List<AttMoveGetType>mlist=new ArrayList<AttMoveGetType>();
    private MovingSelectDate mMove;
    private MovingTimeAdapter movingTimeAdapter;
    private LinearLayout clickall;
    /**
     * Holds the period of the selected row. It is updated as rows are bound and never keeps more
     * than one entry.
     */
    private List<AttMoveGetType>checkList=new ArrayList<>();
    /**
     * Position of the selected row; -1 means none is selected.
     */
    private int clickporsition=-1;
    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleRight("完成");
        setTitleMiddle("选择考勤时段");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMove=(MovingSelectDate)getIntent().getSerializableExtra("IntentData");
        setContentView(R.layout.activity_select_moving_time);
        init();
        requesMovingAttendance();
    }

    private void init(){
        clickall=(LinearLayout) findViewById(R.id.class_layout);
        clickall.setVisibility(View.GONE);
        mRecycler=(RecyclerView)findViewById(R.id.recyclerView_moving_time_attendance);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        mRecycler.setLayoutManager(layoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        mRecycler.setItemAnimator(itemAnimator);
        movingTimeAdapter=new MovingTimeAdapter();
        mRecycler.setAdapter(movingTimeAdapter);
    }
    /**
     * Sends the school id as command 21/40 and appends each object in the reply's list array to
     * mlist. A missing array leaves the list unchanged, and a failed request shows the reply
     * content as a message.
     */
    private void requesMovingAttendance(){
        JSONObject object=new JSONObject();
        try {
            object.put("school_id", BaseData.getInstance(this).getIdentity().school_id);
            showLoad();
            mHostInterface.startTcp(this, 21, 40
                    , object.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            if(result.isSuccessed()){
                                try {
                                    JSONArray json=new JSONObject(result.getContent()).optJSONArray("list");
                                    if(json!=null){
                                        int len = json.length();
                                        for(int i=0;i<len;i++){
                                            JSONObject jsonObject=json.optJSONObject(i);
                                            if(jsonObject!=null){
                                                AttMoveGetType moveAttendance = new AttMoveGetType(jsonObject);
                                                mlist.add(moveAttendance);
                                            }
                                        }

                                        movingTimeAdapter.notifyItemRangeChanged(0,movingTimeAdapter.getItemCount());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else
                                showMessage(result.getContent());
                        }
                    });
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClickRight() {
        Intent newResult = new Intent();
        if(checkList.size()!=0){
            ArrayList<AttMoveGetType> list=new ArrayList<>();
            for (AttMoveGetType attMoveGetType:checkList){
                list.add(attMoveGetType);
            }
            newResult.putParcelableArrayListExtra("IntentData",list);
            setResult(RESULT_OK,newResult);
            finish();
        }else {
            finish();
        }

    }

    private class MovingTimeItem extends RecyclerView.ViewHolder{
        private TextView time;
        private ImageView check;
        private RelativeLayout layout;
        public MovingTimeItem(View view) {
            super(view);
            check=(ImageView) view.findViewById(R.id.select_image);
            time=(TextView) view.findViewById(R.id.select_text);
            layout=(RelativeLayout) view.findViewById(R.id.select_main);
        }
        private void setData(AttMoveGetType moveGetType){
                time.setText(moveGetType.name);
        }
    }
    private class MovingTimeAdapter extends RecyclerView.Adapter<MovingTimeItem> implements View.OnClickListener{
        @Override
        public MovingTimeItem onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MovingTimeItem(LayoutInflater.from(SelectMovingTimeActivity.this)
                    .inflate(R.layout.item_moving_time,parent,false));
        }
        @Override
        public void onBindViewHolder(MovingTimeItem holder, int position) {
            holder.setData(mlist.get(position));
            if(mMove==null||mMove.getAttMoveGetTypeIdList().isEmpty()){
                ifHaveDate(holder,position);
            }else{
                if(mlist.get(position).id==mMove.getAttMoveGetTypeIdList().get(0)){
                    clickporsition=position;
                    mMove=null;
                    ifHaveDate(holder,position);
                }
            }

            // The position is stored in the tag so one shared listener knows which row was tapped.
            holder.layout.setTag(position);
            holder.layout.setOnClickListener(this);
        }
        @Override
        public int getItemCount() {
            return mlist.size();
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.select_main:
                    clickporsition=(Integer)v.getTag();
                    mMove=null;
                    notifyDataSetChanged();
                    break;
            }
        }
    }
    /**
     * A row bound as selected adds its period to checkList, and if that makes two entries the
     * older one at index 0 is dropped. That way, binding the same row twice still leaves a single
     * entry. Any other row bound removes its period. Example: checkList holds row 1's period and
     * row 3 is tapped; row 1's bind removes its period and row 3's bind adds its own, leaving one
     * entry.
     */
    private void ifHaveDate(MovingTimeItem holder ,int porsition){
        if(porsition==clickporsition){
            holder.check.setImageResource(R.drawable.invite_selected);
            checkList.add(mlist.get(porsition));
            if(checkList.size()==2){
                checkList.remove(0);
            }
        }else{
            holder.check.setImageResource(R.drawable.invite_unselected);
            checkList.remove(mlist.get(porsition));
        }
    }
}
