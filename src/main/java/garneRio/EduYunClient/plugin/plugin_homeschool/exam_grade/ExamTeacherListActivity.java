/*
 * Shows a teacher's exams in a pull-to-refresh list, with a search box whose text filters every
 * later request. Requests go through ExamTeacherHomepageEntity.getExamTeacherHomePage and come
 * back in onNetRequestList, where a cursor of 0 replaces the list and any other cursor appends a
 * page. The activity owns homepageEntityList, which the adapter reads directly, so each change to
 * it is followed by an adapter notification. Tapping an unpublished exam opens an inline action
 * panel whose buttons publish results or open grade entry, while tapping a published exam opens
 * its statistics.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.exam_grade;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_homeschool.bean.ExamTeacherHomepageEntity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onNetRequestListListener;
import garneRio.EduYunClient.support.layout.DividerItemDecoration;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

public class ExamTeacherListActivity extends BaseTitleActivity implements onNetRequestListListener<ExamTeacherHomepageEntity> {
    private XRefreshView xr_fv;
    /**
     * Rows shown by ExamGradeAdapter; they are replaced on a full reload and appended to when a
     * later page arrives.
     */
    private final List<ExamTeacherHomepageEntity> homepageEntityList = new ArrayList<>();
    private IdentityBean mIdentityBean;
    private ExamGradeAdapter mAdapter;
    private EditText mEt_find;
    /**
     * Search text sent with every request; it stays in effect for refreshes and load-more until
     * the search icon is tapped again, and it is empty before any search.
     */
    private String txt = "";
    /**
     * Empty-state view handed to RecyclerUtil.updateRecycler on a full reload.
     */
    private View mRl_no_exam;

    @Override
    public void initTitle() {
        setDefaultBack();//添加带返回按钮的标题栏
        setTitleMiddle("考试成绩");//显示标题
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_teacher_list);
        // The identity is read once here and passed to every request, including those started from
        // the refresh listeners.
        mIdentityBean = BaseData.getInstance(this).getIdentity();
        initView();//初始化控件
        // The loading indicator is closed in onNetRequestList whether the request succeeds or
        // fails.
        showLoad();
        initData();
    }

    private void initData() {
        getTeacherInfo(0);
    }

    /**
     * rid is a paging cursor: 0 asks for the first page, otherwise it is the exam_id of the last
     * row shown; this activity is the listener, so the result returns through onNetRequestList.
     */
    private void getTeacherInfo(final int rid) {
        ExamTeacherHomepageEntity.getExamTeacherHomePage(this, mIdentityBean, rid,txt, this);
    }

    @Override
    public void onNetRequestList(List<ExamTeacherHomepageEntity> data, int rid, String message) {
        dismissLoad();
        // A rid of 0 marks a full reload, so the pull-down header is stopped; a load-more result
        // leaves it alone.
        if (rid == 0) {
            xr_fv.stopRefresh();
        }
        // Null data means the request failed: the footer is stopped and the message shown, and the
        // current rows are kept.
        if (data == null) {
            xr_fv.stopLoadMore();
            showMessage(message);
            return;
        }
        int size = data.size();
        // A short page means nothing is left to load; e.g. if the page size were 10 and 7 rows
        // came back, 7 < 10 marks loading as complete.
        xr_fv.loadCompleted(size < ExamTeacherHomepageEntity.EXAM_PAGE_SIZE);
        if (rid == 0) {
            RecyclerUtil.updateRecycler(mAdapter, homepageEntityList, data,mRl_no_exam);
        } else if (size > 0) {
            // The old size is taken before addAll so the inserted range starts right after the
            // previous last row; e.g. 20 rows plus 10 new notifies positions 20 to 29.
            final int iSize = homepageEntityList.size();
            homepageEntityList.addAll(data);
            mAdapter.notifyItemRangeInserted(iSize, size);
        }
    }




    private void initView() {
        mEt_find = (EditText) findViewById(R.id.et_find);
        mRl_no_exam = findViewById(R.id.rl_no_exam);

        View iv_find = findViewById(R.id.iv_find);
        iv_find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed text becomes the filter for this and all later requests, and the
                // list is reloaded from the first page.
                txt = mEt_find.getText().toString().trim();
                showLoad();
                initData();

            }
        });

        final RecyclerView exam_grade_rv = (RecyclerView) findViewById(R.id.exam_grade_rv);
        exam_grade_rv.addItemDecoration(new DividerItemDecoration(new ColorDrawable(getResources().getColor(R.color.divder_gray)), 1));
        exam_grade_rv.setLayoutManager(new LinearLayoutManager(this));
        exam_grade_rv.setItemAnimator(new MDefaultItemAnimator());
        mAdapter=new ExamGradeAdapter();
        exam_grade_rv.setAdapter(mAdapter);

        xr_fv = (XRefreshView) findViewById(R.id.xr_fv);
        xr_fv.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        xr_fv.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        xr_fv.setPullRefreshEnable(true);
        xr_fv.setPullLoadEnable(true);
        xr_fv.setPinnedTime(2000);
        xr_fv.setNestedScrollView(exam_grade_rv);
        xr_fv.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getTeacherInfo(0);
            }

            @Override
            public void onLoadMore() {
                final int size = homepageEntityList.size();
                // The last row's exam_id serves as the cursor for the next page; with an empty
                // list it falls back to 0, which reloads from the start.
                final int rid = size > 0 ? homepageEntityList.get(size - 1).exam_id : 0;
                getTeacherInfo(rid);
            }
        });
    }
    @Override
    public void onKeyboardPopListener(boolean isKeyboardshow) {
        // When the keyboard hides, focus moves to the refresh view, taking it off the search box.
        if (!isKeyboardshow){
            if (xr_fv != null) {
                xr_fv.requestFocus();
            }
        }
    }

    /**
     * Binds rows from the activity's homepageEntityList and tracks which row's publish panel is
     * open.
     */
    private class ExamGradeAdapter extends RecyclerView.Adapter<ExamGradeViewHolder> {

        /**
         * Panel view most recently opened by a tap, hidden when another row's panel opens.
         */
        private View mOpenView;
        /**
         * exam_id of the row whose panel is open, or 0 after it is closed; onBindViewHolder uses
         * it because recycled views cannot keep this state themselves.
         */
        private int mOpenExamId;

        @NonNull
        @Override
        public ExamGradeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ExamGradeViewHolder(LayoutInflater.from(ExamTeacherListActivity.this).
                    inflate(R.layout.view_exam_teacher_list_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ExamGradeViewHolder examGradeViewHolder, int i) {
            ExamTeacherHomepageEntity mEntity = homepageEntityList.get(i);
            // Storing the entity on the holder lets its click listeners, made once in the
            // constructor, act on whichever row is bound now.
            examGradeViewHolder.mEntity=mEntity;
            examGradeViewHolder.mStudent_name_tv.setText(mEntity.name);
            examGradeViewHolder.mStudent_time_tv.setText(mEntity.date);
            // A nonzero result_published marks the exam as published and switches the icon and
            // name to their selected look.
            final boolean isPublish = mEntity.result_published !=0;
            examGradeViewHolder.mExam_state_iv.setSelected(isPublish);
            examGradeViewHolder.mStudent_name_tv.setSelected(isPublish);
            // Only unpublished exams can show the panel; its publish button shows only when
            // can_publish is nonzero, and the panel itself only for the row recorded in
            // mOpenExamId.
            if (mEntity.result_published==0){
                if (mEntity.can_publish==0){
                    examGradeViewHolder.btn_publish_grade.setVisibility(View.GONE);
                }else {
                    examGradeViewHolder.btn_publish_grade.setVisibility(View.VISIBLE);
                }
                if (mOpenExamId==mEntity.exam_id){
                    examGradeViewHolder.ll_publsh.setVisibility(View.VISIBLE);
                }else {
                    examGradeViewHolder.ll_publsh.setVisibility(View.GONE);
                }
            }else {
                examGradeViewHolder.ll_publsh.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return homepageEntityList.size();
        }
    }

    private class ExamGradeViewHolder extends RecyclerView.ViewHolder {
        private ImageView mExam_state_iv;
        private TextView mStudent_name_tv, mStudent_time_tv;
        private LinearLayout ll_publsh;
        private Button btn_publish_grade;
        private ExamTeacherHomepageEntity mEntity;
        ExamGradeViewHolder(View itemView) {
            super(itemView);
            mExam_state_iv = (ImageView) itemView.findViewById(R.id.exam_state_iv);
            mStudent_name_tv = (TextView) itemView.findViewById(R.id.student_name_tv);
            mStudent_time_tv = (TextView) itemView.findViewById(R.id.student_time_tv);
            itemView.findViewById(R.id.ll_exam_grade).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener can fire before any bind, when no entity is set.
                    if (mEntity==null)
                        return;
                    // Unpublished exams toggle the inline panel; published ones open
                    // StatisticalGradeActivity with the entity as the IntentData extra.
                    if (mEntity.result_published==0){
                        if (ll_publsh.getVisibility()==View.GONE){
                            ll_publsh.setVisibility(View.VISIBLE);
                            // Opening a new panel hides the one opened before, so taps on
                            // different rows do not leave several panels open.
                            if (mAdapter.mOpenView!=null&&mAdapter.mOpenView!=ll_publsh){
                                mAdapter.mOpenView.setVisibility(View.GONE);
                            }
                            mAdapter.mOpenView=ll_publsh;
                            mAdapter.mOpenExamId=mEntity.exam_id;
                        }else {
                            ll_publsh.setVisibility(View.GONE);
                            mAdapter.mOpenExamId=0;
                        }
                    }else {
                        final Intent intent = new Intent(ExamTeacherListActivity.this,StatisticalGradeActivity.class);
                        intent.putExtra("IntentData",mEntity);
                        startActivity(intent);
                    }
                }
            });
            // ll_publsh is looked up after the click listener is set, but the listener only reads
            // it when tapped, by which time it is assigned.
            ll_publsh = (LinearLayout) itemView.findViewById(R.id.ll_publish);
            btn_publish_grade = (Button) itemView.findViewById(R.id.btn_publish_grade);
            btn_publish_grade.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    if (mEntity==null)
                        return;
                    // Checked again because the entity may have been published since the panel was
                    // shown.
                    if (mEntity.result_published==0){
                        publishExam(mEntity);
                    }
                }
            });
            itemView.findViewById(R.id.btn_school_grade).setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    if (mEntity==null)
                        return;
                    if (mEntity.result_published==0){
                       // Single-class exams go straight to grade entry; multi-class ones first go
                       // to MuitClassActivity to choose a class.
                       if (mEntity.is_muti_class==0){
                           final Intent intent = new Intent(ExamTeacherListActivity.this,ExamGradeRecordActivity.class);
                           intent.putExtra("IntentData",mEntity);
                           startActivity(intent);
                       }else {
                           final Intent intent = new Intent(ExamTeacherListActivity.this,MuitClassActivity.class);
                           intent.putExtra("IntentData",mEntity);
                           startActivity(intent);
                       }
                    }
                }
            });
        }
    }
    
    /**
     * Sends the exam_id over TCP and, when the reply has a res of 1, marks the entity published
     * locally instead of reloading the list.
     */
    private void publishExam(final ExamTeacherHomepageEntity mEntity) {
        try {
            final JSONObject json = new JSONObject();
            json.put("exam_id", mEntity.exam_id);
            showLoad();
            mHostInterface.startTcp(ExamTeacherListActivity.this,21, 61, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            final JSONObject json = new JSONObject(result.getContent());
                            final int res = json.optInt("res");
                            if (res == 1) {
                                mEntity.result_published=1;
                                // All rows are rebound so this row hides its panel and takes the
                                // published look.
                                mAdapter.notifyItemRangeChanged(0,mAdapter.getItemCount());
                            }
                            // The server's reason is shown whether or not res was 1.
                            final String msg = json.optString("reason");
                            showMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        // On a failed request the result content is shown as the message.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
