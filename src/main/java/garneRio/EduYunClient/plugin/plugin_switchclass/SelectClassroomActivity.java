/*
 * Lets the user pick a classroom, starting from a SelectRequestData the caller passes under
 * "IntentData". Classrooms are loaded through LessonChangeClassRoomEntity.getLessonChangeClassRoom
 * and listed, with the one whose id matches original_id drawn in orange. Tapping a row puts that
 * SDEnum under "IntentData", sets RESULT_OK and finishes. The request callback replaces list and
 * calls getData, which toggles the no_info view and redraws the adapter; the adapter reads list on
 * every bind.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeClassRoomEntity;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectRequestData;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 选择教室
 */
public class SelectClassroomActivity extends BaseTitleActivity {

    /**
     * Starts empty, so the adapter reports zero rows until a non-empty response replaces it.
     */
    private List<SDEnum> list = new ArrayList<>();
    private RecyclerView recyclerView;
    private SelectClassroomAdapter classroomAdapter;
    private SelectRequestData selectRequestData;
    /**
     * Set from the tapped row just before it is returned to the caller.
     */
    private SDEnum classRoom_sdEnum = new SDEnum();

    @Override
    public void initTitle() {
        setTitleMiddle("选择教室");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the views exist; setContent checks selectRequestData for null, so a missing
        // extra only means no row is highlighted.
        getIntentData();
        setContentView(R.layout.activity_select_classroom);
        initView();
        getLessonChangeSubject();
    }

    private void getIntentData() {
        selectRequestData = (SelectRequestData) getIntent().getSerializableExtra("IntentData");
    }

    private void initView() {
        recyclerView = findViewById(R.id.recycler_select_classroom);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        // Change animations take no time, so full redraws after notifyDataSetChanged don't fade
        // rows.
        defaultItemAnimator.setChangeDuration(0);
        recyclerView.setItemAnimator(defaultItemAnimator);
        classroomAdapter = new SelectClassroomAdapter();
        recyclerView.setAdapter(classroomAdapter);
    }

    public void getLessonChangeSubject() {
        // Without a network only a message is shown; the list and the no_info view stay as they
        // were.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        LessonChangeClassRoomEntity.getLessonChangeClassRoom(SelectClassroomActivity.this, new OnNetRequestListener<LessonChangeClassRoomEntity>() {
            @Override
            public void onRequest(LessonChangeClassRoomEntity data, String error_msg) {
                // A null or empty response shows no_info and keeps the previous list.
                if (data == null || data.list.size() == 0) {
                    findViewById(R.id.no_info).setVisibility(View.VISIBLE);
                } else {
                    list = data.list;
                    getData();
                }
            }
        });
    }

    private void getData() {
        // Also hides no_info, which an earlier empty result may have made visible.
        if (list.size() == 0) {
            findViewById(R.id.no_info).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.no_info).setVisibility(View.GONE);
        }
        classroomAdapter.notifyDataSetChanged();
    }

    class SelectClassroomAdapter extends RecyclerView.Adapter<SelectClassroomAdapter.SelectClassroomHolder> {


        @Override
        public SelectClassroomAdapter.SelectClassroomHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SelectClassroomActivity.this).inflate(R.layout.item_choseclass, parent, false);
            return new SelectClassroomHolder(view);
        }


        @Override
        public void onBindViewHolder(@NonNull SelectClassroomHolder holder, int position, @NonNull List<Object> payloads) {
            // Notifications carrying a payload leave the row untouched; only a plain bind
            // refreshes text and colour.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            }
        }

        @Override
        public void onBindViewHolder(SelectClassroomHolder holder, int position) {
            // position indexes the current list, which getData's notify keeps in step with
            // getItemCount.
            holder.setContent(list.get(position));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class SelectClassroomHolder extends RecyclerView.ViewHolder {

            private SDEnum sdEnumEntity;
            private TextView item_chose_class;

            SelectClassroomHolder(View itemView) {
                super(itemView);
                item_chose_class = itemView.findViewById(R.id.item_chose_class);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // sdEnumEntity is null only if the holder was never bound, which the next
                        // check catches.
                        classRoom_sdEnum = sdEnumEntity;
                        if (classRoom_sdEnum == null) {
                            showMessage("暂无数据");
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("IntentData", classRoom_sdEnum);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }

            public void setContent(SDEnum sdEnumEntity) {
                this.sdEnumEntity = sdEnumEntity;
                item_chose_class.setText(sdEnumEntity.name);
                // Both branches set a colour because holders are reused across rows.
                if (selectRequestData != null && selectRequestData.original_id == sdEnumEntity.id) {
                    item_chose_class.setTextColor(getResources().getColor(R.color.orange));
                } else {
                    item_chose_class.setTextColor(getResources().getColor(R.color.blacktext));
                }
            }
        }
    }
}
