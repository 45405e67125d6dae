/*
 * Lists the classes the server returns for the current identity and hands the tapped one back to
 * the caller. The caller's SelectIdIntentData carries the id already chosen, and each row compares
 * it to mark itself selected. Data moves one way: the network callback fills sdEnums, the adapter
 * binds rows from it, and a tap sends the row's SDEnum back under "IntentData" with RESULT_OK and
 * finishes.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectIdIntentData;
import garneRio.EduYunClient.plugin.plugin_switchclass.utils.SwitchClassRequestUtils;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * 选择班级
 */
public class SelectClassActivity  extends BaseTitleActivity {
    private SelectClassAdapter classAdapter;
    private View nodata;
    private SelectIdIntentData mIntent;
    private List<SDEnum> sdEnums = new ArrayList<>();

    @Override
    public void initTitle() {
        setTitleMiddle("选择班级");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any row is bound. If the extra is missing, mIntent is null and no row is
        // marked.
        mIntent = (SelectIdIntentData) getIntent().getSerializableExtra("IntentData");
        setContentView(R.layout.activity_select_classroom);
        initView();
        getLessonChangeSubject();
    }

    //初始化view
    private void initView() {
        RecyclerView recyclerView = findViewById(R.id.recycler_select_classroom);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        classAdapter = new SelectClassAdapter();
        recyclerView.setAdapter(classAdapter);
        nodata = findViewById(R.id.no_info);
    }

    /**
     * 获取班级列表
     */
    public void getLessonChangeSubject() {
        showLoad();
        // The current identity goes with the request. A null list shows the server message and
        // leaves the rows as they are. Otherwise the adapter, its backing list, the new data and
        // the empty-state view go to RecyclerUtil.updateRecycler.
        SwitchClassRequestUtils.getLessonChangeClass(this, BaseData.getInstance(this).getIdentity(), new OnNetRequestListener<List<SDEnum>>() {
            @Override
            public void onRequest(List<SDEnum> localEntity, String msg) {
                dismissLoad();
                if (localEntity == null) {
                    showMessage(msg);
                    return;
                }
                RecyclerUtil.updateRecycler(classAdapter, sdEnums, localEntity, nodata);
            }
        });
    }

    /**
     * Reads the activity's sdEnums directly. That list must change only together with adapter
     * notifications, or counts and rows can disagree.
     */
    class SelectClassAdapter extends RecyclerView.Adapter<SelectClassAdapter.SelectClassHolder> {

        @NonNull
        @Override
        public SelectClassHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SelectClassActivity.this).inflate(R.layout.item_choseclass, parent, false);
            return new SelectClassHolder(view);
        }


        @Override
        public void onBindViewHolder(@NonNull SelectClassHolder holder, int position) {
            holder.setContent(sdEnums.get(position));
        }

        @Override
        public int getItemCount() {
            return sdEnums.size();
        }

        //班级
        class SelectClassHolder extends RecyclerView.ViewHolder {
            private TextView item_chose_class;
            private SDEnum sdEnumEntity;

            SelectClassHolder(View view) {
                super(view);
                item_chose_class = view.findViewById(R.id.item_chose_class);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The null check covers a tap on a holder that has not been bound yet.
                        if (sdEnumEntity != null) {
                            Intent intent = new Intent();
                            intent.putExtra("IntentData", sdEnumEntity);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
            }

            public void setContent(SDEnum sdEnums) {
                sdEnumEntity = sdEnums;
                item_chose_class.setText(sdEnums.name);
                // The selected state is set in both branches because holders are recycled.
                // Otherwise a reused row could keep the previous highlight.
                if (mIntent != null && mIntent.mSelectId == sdEnums.id) {
                    item_chose_class.setSelected(true);
                } else {
                    item_chose_class.setSelected(false);
                }
            }
        }
    }
}
