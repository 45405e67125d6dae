/*
 * Lets the user pick a subject from a list fetched by
 * SwitchClassRequestUtils.getLessonChangeSubject for the current identity from BaseData. An
 * optional SelectSubjectIntentData under "IntentData" can replace the title and mark as selected
 * the row whose id equals mSelectId. Results go into the final sdEnums list through
 * RecyclerUtil.updateRecycler, together with the adapter and the no-data view. Tapping a bound row
 * returns its SDEnum under "IntentData" with RESULT_OK and finishes.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectSubjectIntentData;
import garneRio.EduYunClient.plugin.plugin_switchclass.utils.SwitchClassRequestUtils;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * 选择科目
 */
public class SelectSubjectActivity extends BaseTitleActivity {

    private SelectSubjectIntentData mIntent;
    /**
     * Final, so the adapter always reads this one list; new data has to be placed into it rather
     * than replacing it.
     */
    private final List<SDEnum> sdEnums = new ArrayList<>();
    private SelectSubjectAdapter subjectAdapter;
    private View nodata;

    @Override
    public void initTitle() {
        setTitleMiddle("选择科目");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the classroom screen's layout, which provides the same recycler and no_info ids.
        setContentView(R.layout.activity_select_classroom);
        mIntent = (SelectSubjectIntentData) getIntent().getSerializableExtra("IntentData");
        // An empty or missing title keeps the default set in initTitle.
        if (mIntent != null && !TextUtils.isEmpty(mIntent.mTitle)) {
            setTitleMiddle(mIntent.mTitle);
        }
        initView();
        getLessonChangeSubject();
    }

    private void initView() {
        RecyclerView recyclerView = findViewById(R.id.recycler_select_classroom);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        subjectAdapter = new SelectSubjectAdapter();
        recyclerView.setAdapter(subjectAdapter);
        // Passed to RecyclerUtil along with the list, as the view to show when there are no
        // subjects.
        nodata = findViewById(R.id.no_info);
    }

    public void getLessonChangeSubject() {
        // The loading indicator is dismissed first in the callback, on both the error path and the
        // success path.
        showLoad();
        SwitchClassRequestUtils.getLessonChangeSubject(SelectSubjectActivity.this, BaseData.getInstance(SelectSubjectActivity.this).getIdentity(), new OnNetRequestListener<List<SDEnum>>() {
            @Override
            public void onRequest(List<SDEnum> data, String msg) {
                dismissLoad();
                if (data == null) {
                    // On failure sdEnums keeps its previous contents; only the message is shown.
                    showMessage(msg);
                } else {
                    RecyclerUtil.updateRecycler(subjectAdapter, sdEnums, data, nodata);
                }
            }
        });
    }


    class SelectSubjectAdapter extends RecyclerView.Adapter<SelectSubjectAdapter.SelectClassroomHolder> {

        @NonNull
        @Override
        public SelectClassroomHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Same row layout as the classroom and dialog lists, with item_chose_class as the text
            // view.
            View view = LayoutInflater.from(SelectSubjectActivity.this).inflate(R.layout.item_choseclass, parent, false);
            return new SelectClassroomHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SelectClassroomHolder holder, int position) {
            holder.setContent(sdEnums.get(position));
        }

        @Override
        public int getItemCount() {
            return sdEnums.size();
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
                        // Null until the holder is first bound, so a tap before that does nothing.
                        if (sdEnumEntity != null) {
                            Intent intent = new Intent();
                            intent.putExtra("IntentData", sdEnumEntity);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
            }

            public void setContent(SDEnum sdEnumEntity) {
                this.sdEnumEntity = sdEnumEntity;
                item_chose_class.setText(sdEnumEntity.name);
                // Uses the view's selected state rather than a colour; both branches set it
                // because holders are reused.
                if (mIntent != null && mIntent.mSelectId == sdEnumEntity.id) {
                    item_chose_class.setSelected(true);
                } else {
                    item_chose_class.setSelected(false);
                }
            }
        }
    }
}
