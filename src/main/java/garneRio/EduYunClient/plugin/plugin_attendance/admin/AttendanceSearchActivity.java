/*
 * Searches students by keyword on the server and lists the matches, then opens a per-student
 * attendance screen for the tapped row. onCreate requires an AttendanceBaseIntentData extra and
 * picks the identity whose fields accompany each query. A search runs from the IME search action
 * or the edit's icon, and both paths go through search() and then requestSearch(). The response
 * callback refills attSearchBeens, the single list that the adapter, the holders and the text
 * watcher all read. On a row click, mData's attendance type chooses between the student screen and
 * the manual screen.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.admin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttSearchBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.studentBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceBaseIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.AttendanceManualStudentActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.stu.AttendanceStudentActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.view.SearchEdit;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

public class AttendanceSearchActivity extends BaseTitleActivity implements SearchEdit.OnClickIconListener, TextView.OnEditorActionListener {
    private SearchEdit mEdit;
    /**
     * Final and refilled in place, so the adapter always reads this same instance. Its size before
     * and after a refill drives the recycler notification.
     */
    private final List<AttSearchBean> attSearchBeens=new ArrayList<>();
    private SearchAdapter mAdapter;
    /**
     * Built from the push entity when one is in the intent, otherwise taken from BaseData. Its
     * uid, user_type, school_id and class_id go with every search, and its user_type is passed to
     * the manual screen.
     */
    private IdentityBean mIdentity;//推送没登陆
    private AttendanceBaseIntentData mData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = (AttendanceBaseIntentData) getIntent().getSerializableExtra("IntentData");
        if(mData==null){
            showMessage("data null");
            finish();
            return;
        }
        PushInfoEntity pushInfoEntity = (PushInfoEntity) getIntent().getSerializableExtra("intent_data_push");
        if (pushInfoEntity==null)
            this.mIdentity = BaseData.getInstance(this).getIdentity();
        else
            this.mIdentity=new IdentityBean(pushInfoEntity);
        setContentView(R.layout.activity_attendance_search);
        initLayout();
    }

    private void initLayout(){
        mEdit = (SearchEdit)findViewById(R.id.search_edit);
        mEdit.setOnClickIconListener(this);
        mEdit.setOnEditorActionListener(this);
        mEdit.addTextChangedListener(new MTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                String search_text = s.toString();
                if(TextUtils.isEmpty(search_text)){
                    if(mAdapter.getItemCount()<=0)return;
                    RecyclerUtil.updateRecycler(mAdapter,attSearchBeens,null);
                }
            }
        });
        RecyclerView mRecyclerView = findViewById(R.id.search_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter never overrides getItemViewType, so every row has view type 0 and the pool
        // keeps up to 20 of them.
        mRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 20);
        mRecyclerView.setHasFixedSize(true);
        mAdapter=new SearchAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new MDefaultItemAnimator());
    }

    /**
     * The search action is always consumed by returning true, even when search() rejects an empty
     * keyword. The keyboard is hidden only when a request was actually started.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if(actionId == EditorInfo.IME_ACTION_SEARCH){
            if(search()){
                //隐藏键盘
                InputMethodManager imm;
                if((imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))!=null){
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("搜索");
    }

    @Override
    public void onClickIcon(SearchEdit view) {
        search();
    }

    /**
     * Trims the text and returns false with a prompt when nothing is left. Otherwise it starts the
     * request and returns true, which onEditorAction uses to decide about the keyboard.
     */
    private boolean search(){
        String keyword = mEdit.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)){
            showMessage("请输入搜索内容！");
            return  false;
        }
        requestSearch(keyword);
        return true;
    }

    private void requestSearch(final String keyword) {
        if(TextUtils.isEmpty(keyword))return;
        try {
            final JSONObject json = new JSONObject();
            json.put("txt", keyword);
            json.put("uid", mIdentity.uid);
            json.put("user_type", mIdentity.user_type);
            json.put("school_id", mIdentity.school_id);
            json.put("class_id", mIdentity.class_id);
            showLoad();
            mHostInterface.startTcp(this, 21, 0x1a, json.toString(), keyword, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            // oldsize is read before the clear so that the notification can
                            // compare counts. For example, 5 old rows and 3 new rows pass 5 and 3
                            // to RecyclerUtil.notifyItemChanged.
                            int oldsize = attSearchBeens.size();
                            attSearchBeens.clear();
                            JSONObject obj = new JSONObject(result.getContent());
                            JSONArray jsonArray = obj.optJSONArray("list");
                            if (jsonArray != null) {
                                int size = jsonArray.length();
                                for (int i = 0; i < size; i++) {
                                    attSearchBeens.add(new AttSearchBean(jsonArray.getJSONObject(i)));
                                }
                            }
                            int newsize = attSearchBeens.size();
                            // A response without a "list" array also ends here with zero rows, so
                            // the user sees the no-result message.
                            if(newsize==0) {
                                showMessage("没有搜索到相关学生");
                            }
                            RecyclerUtil.notifyItemChanged(mAdapter,oldsize,newsize);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads attSearchBeens directly, so it shows whatever the last response left in the list.
     */
    private class SearchAdapter extends RecyclerView.Adapter<SearchHolder>{

        @Override
        public SearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SearchHolder(LayoutInflater.from(AttendanceSearchActivity.this).inflate(R.layout.view_attendance_search_item,parent,false));
        }

        @Override
        public void onBindViewHolder(SearchHolder holder, int position) {
            holder.setData(attSearchBeens.get(position));
        }

        @Override
        public int getItemCount() {
            return attSearchBeens.size();
        }

    }

    private class SearchHolder extends RecyclerView.ViewHolder{
        TextView text;
        AttSearchBean mBean;
        SearchHolder(View itemView) {
            super(itemView);
            text = (TextView)itemView.findViewById(R.id.search_item_text);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // Types 1 and 2 open the student screen with a studentBean copied from the row
                    // and 0L. Type 3 opens the manual screen. Any other type only shows a message.
                    switch (mData.getAttendanceType()){
                        case 1:
                        case 2:
                            Intent intent = new Intent(AttendanceSearchActivity.this, AttendanceStudentActivity.class);
                            studentBean studentbean = new studentBean();
                            studentbean.uid = mBean.uid;
                            studentbean.class_id = mBean.class_id;
                            studentbean.card_num = mBean.card_num;
                            studentbean.show_name = mBean.real_name;
                            intent.putExtra("IntentData", new AttendacneStuIntentData(mData.getAttendanceType(),studentbean,0L));
                            startActivity(intent);
                            break;
                        case 3:
                            AttendanceManualStuIntentData data = new AttendanceManualStuIntentData();
                            data.student_name = mBean.real_name;
                            data.uid_child = mBean.uid;
                            // The room id is fixed at 0, and user_type comes from the current
                            // identity rather than from the search row.
                            data.room_id = 0;
                            data.class_id = mBean.class_id;
                            data.school_id = mBean.school_id;
                            data.user_type = mIdentity.user_type;
                            intent = new Intent(AttendanceSearchActivity.this,AttendanceManualStudentActivity.class);
                            intent.putExtra("IntentData",data);
                            startActivity(intent);
                            break;
                        default:
                            showMessage("no start activity");
                            break;
                    }
                }
            });
        }
        /**
         * Called on every bind, so mBean always matches the row that a recycled holder now shows.
         * Each row is rendered as name(class), e.g. "Li(Class 2)".
         */
        private void setData(AttSearchBean bean){
            mBean = bean;
            text.setText(String.format(Locale.getDefault(),"%s(%s)",bean.real_name,bean.class_name));
        }

    }

}
