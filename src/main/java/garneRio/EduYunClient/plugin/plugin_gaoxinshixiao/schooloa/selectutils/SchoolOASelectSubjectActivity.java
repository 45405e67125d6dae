/*
 * A subject picker that loads subjects from the server and lets the user choose one or several,
 * returning the choice to the caller. onCreate reads the form and any earlier selections from the
 * intent, initView wires the list and the select-all control, and initData fills the shared list
 * from a TcpClient response. Row taps, the select-all control and results from the search screen
 * all change checked_list. The adapter redraws each row's mark from checked_list, and each bind
 * also recomputes the select-all state. The right title button returns a copy of the selections.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.selectutils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOASearchSubjectActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.ListForAddAndClear;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

public class SchoolOASelectSubjectActivity extends BaseTitleActivity {

    private TextView tv_check_all;
    private ImageView iv_check_all;
    /**
     * Subjects parsed from the server response. The adapter is built with this same reference, so
     * refilling it in place is what the adapter shows.
     */
    private ArrayList<SDEnum> list = new ArrayList<>();
    /**
     * Current selections, replaced in onCreate by the caller's "list" extra. Membership is tested
     * with contains, so it depends on SDEnum equality.
     */
    private ArrayList<SDEnum> checked_list = new ArrayList<>();
    private SubjectAdapter subjectAdapter;
    private OAForm oaForm;
    /**
     * Mirrors the select-all control; allCkeck overwrites it whenever a row is bound.
     */
    private boolean isAllCheck = false;
    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("选择科目");
        setTitleRight("确定");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oaForm = (OAForm) getIntent().getSerializableExtra("IntentData");
        checked_list = (ArrayList<SDEnum>) getIntent().getSerializableExtra("list");
        setContentView(R.layout.activity_select_subject_for_schooloa);
        // Without a form the method returns before initView and initData, so no listeners or
        // adapter are set up.
        if (null == oaForm) {
            showMessage("data null");
            return;
        }
        initView();
        initData();
    }

    private void initData() {
        showLoad();
        // The loading indicator is shown before this check, so each early exit must dismiss it.
        if (!Utility.isNetworkAvailable(this)) {
            dismissLoad();
            showMessage("网络异常");
            return;
        }
        JSONObject jbd = new JSONObject();
        // UserDateBean fills the request body from the user's identity before it is sent.
        UserDateBean.updateAlldate(jbd, BaseData.getInstance(this).getIdentity());
        new TcpClient(this, 4, 58, jbd.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                dismissLoad();
                if (result.isSuccessed()) {
                    try {
                        // The shared list is emptied before parsing so a repeated response does
                        // not duplicate subjects.
                        ListForAddAndClear.clearList(list);
                        JSONObject jb = new JSONObject(result.getContent());
                        JSONArray js = jb.optJSONArray("list");
                        if (js != null) {
                            int jsLength = js.length();
                            for (int i=0;i<jsLength;i++){
                                JSONObject jsb = js.optJSONObject(i);
                                SDEnum sde = new SDEnum(jsb);
                                list.add(sde);
                            }
                        }
                        // The adapter is refreshed first, then either the empty-state layout or
                        // the list is shown depending on whether any subject was parsed.
                        subjectAdapter.updateDate(list);
                        if (ListUtil.isEmpty(list)) {
                            findViewById(R.id.schooloa_nodata_layout).setVisibility(View.VISIBLE);
                            findViewById(R.id.recy_schooloa_subject).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.schooloa_nodata_layout).setVisibility(View.GONE);
                            findViewById(R.id.recy_schooloa_subject).setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On failure the response content itself is shown as the message.
                    showMessage(result.getContent());
                }
            }
        }).start();
    }

    private void initView() {
        iv_check_all = (ImageView) findViewById(R.id.iv_check_all);
        tv_check_all = (TextView) findViewById(R.id.tv_check_all);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recy_schooloa_subject);
        TextView edt_schooloa_search = findViewById(R.id.edt_schooloa_search);
        edt_schooloa_search.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.schooloa_allcheck_layout).setOnClickListener(mUnDoubleClickListener);
        subjectAdapter = new SubjectAdapter(list);
        recyclerView.setAdapter(subjectAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Select-all applies only in multiple-choice mode (muti_chose 1), so the control is hidden
        // otherwise.
        if (oaForm.muti_chose == 1){
            findViewById(R.id.schooloa_allcheck_layout).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.schooloa_allcheck_layout).setVisibility(View.GONE);
        }
        edt_schooloa_search.clearFocus();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.edt_schooloa_search:
                        // Opens the search screen with request code 1 and the current selections;
                        // onActivityResult handles what it sends back.
                        startActivityForResult(new Intent(SchoolOASelectSubjectActivity.this,
                                SchoolOASearchSubjectActivity.class).putExtra("IntentData",oaForm).putExtra("list",checked_list),1);
                        break;
                    case R.id.schooloa_allcheck_layout:
                        // Deselecting clears every selection. Selecting adds only missing
                        // subjects, so with 3 listed and 1 already chosen, 2 are added and the
                        // total is 3.
                        if (isAllCheck) {
                            iv_check_all.setImageResource(R.drawable.invite_unselected);
                            tv_check_all.setText("全选");
                            checked_list.clear();
                            subjectAdapter.updateDate(list);
                        } else {
                            iv_check_all.setImageResource(R.drawable.invite_selected);
                            tv_check_all.setText("取消全选");
                            if (!ListUtil.isEmpty(list)) {
                                for (SDEnum sde : list) {
                                    if (!checked_list.contains(sde)) {
                                        checked_list.add(sde);
                                    }
                                }
                                subjectAdapter.updateDate(list);
                            }
                        }
                        // Flipped after either branch, but the rebind triggered by updateDate
                        // calls allCkeck, which sets it again from the counts.
                        isAllCheck = !isAllCheck;
                        break;
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search leaves the selections unchanged.
        if (resultCode != RESULT_OK) return;
        switch (requestCode){
            case 1:
                // The search screen's selections replace checked_list entirely; both branches
                // below end with the same contents.
                ArrayList<SDEnum> list_result = (ArrayList<SDEnum>) data.getSerializableExtra("IntentData");
                if (list_result != null) {
                    if (!ListUtil.isEmpty(checked_list)){
                        checked_list.clear();
                        checked_list.addAll(list_result);
                    }else {
                        checked_list.addAll(list_result);
                    }
                    // Rebinding the full list redraws the checkmarks and the select-all control to
                    // match the new selections.
                    subjectAdapter.updateDate(list);
                }
                break;
        }
    }

    /**
     * Rows are drawn from the activity's checked_list and oaForm rather than from state held by
     * the adapter.
     */
    class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.SerachViewHolder>{

        private List<SDEnum> date;
        SubjectAdapter(List<SDEnum> date){
            this.date = date;
        }

        /**
         * Swaps the backing list and redraws every row, which also reruns allCkeck through
         * setDate.
         */
        void updateDate(List<SDEnum> date) {
            this.date = date;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public SubjectAdapter.SerachViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return  new SerachViewHolder( LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_subject,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull SubjectAdapter.SerachViewHolder holder, int position) {
            holder.setDate(date.get(position));
        }

        @Override
        public int getItemCount() {
            // A null or empty list yields zero rows.
            return ListUtil.isEmpty(date)?0:date.size();
        }

        class SerachViewHolder extends RecyclerView.ViewHolder{

            ImageView imageView;
            TextView textView;

            SerachViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv_select);
                textView = itemView.findViewById(R.id.tv_subject);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition() can be NO_POSITION while the adapter is refreshing;
                        // a tap at that moment is ignored.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        // The item is read from the adapter's current list, not the activity's
                        // field, so it matches what the row displays.
                        SDEnum sde = date.get(getAdapterPosition());
                        // Multiple choice toggles the tapped subject in or out, then updates the
                        // select-all control.
                        if (oaForm.muti_chose == 1) {
                            if (checked_list.contains(sde)) {
                                checked_list.remove(sde);
                            } else {
                                checked_list.add(sde);
                            }
                            allCkeck(date);
                        }else if (oaForm.muti_chose == 0){
                            // single choice: the new subject replaces the previous one
                            if (!checked_list.contains(sde)) {
                                // At most one entry is kept. With [A] selected, tapping B removes
                                // index 0 and adds B, giving [B]. Tapping the selected subject
                                // again changes nothing.
                                if (checked_list.size() < 1) {
                                    checked_list.add(sde);
                                } else {
                                    checked_list.remove(0);
                                    checked_list.add(sde);
                                }
                            }
                        }
                        // A full refresh is needed because a tap can change another row's mark,
                        // such as the subject that was replaced in single-choice mode.
                        notifyDataSetChanged();
                    }
                });
            }

            private void setDate(SDEnum sde) {
                // A null item leaves the recycled row showing whatever it displayed before.
                if (sde == null) return;
                if (checked_list.contains(sde)) {
                    imageView.setImageResource(R.drawable.invite_selected);
                    textView.setTextColor(getResources().getColor(R.color.blacktext));
                } else {
                    imageView.setImageResource(R.drawable.invite_unselected);
                    textView.setTextColor(getResources().getColor(R.color.gray_content));
                }
                // Runs on every bind, so the select-all control follows each redraw.
                allCkeck(date);
                textView.setText(sde.name);
            }
        }
    }

    private void allCkeck(List<SDEnum> date) {
        // Decides by count alone. With 3 subjects listed and 3 selections, the control shows all
        // selected. An empty list with no selections also counts as all selected.
        if (checked_list.size() == date.size()) {
            iv_check_all.setImageResource(R.drawable.invite_selected);
            tv_check_all.setText("取消全选");
            isAllCheck = true;
        } else {
            iv_check_all.setImageResource(R.drawable.invite_unselected);
            tv_check_all.setText("全选");
            isAllCheck = false;
        }
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        Intent intent = new Intent();
        // Copied so the caller receives a snapshot rather than the activity's live list.
        ArrayList<SDEnum> result_list = new ArrayList<>(checked_list);
        // An empty selection keeps the screen open and prompts the user to choose a subject.
        if (ListUtil.isEmpty(checked_list)) {
            showMessage("请选择科目");
            return;
        }
        // Returned under "IntentData", the same key onActivityResult reads from the search screen.
        intent.putExtra("IntentData", result_list);
        setResult(RESULT_OK, intent);
        finish();
    }
}
