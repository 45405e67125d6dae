/*
 * Searches students by name and opens a detail screen for the chosen result, with the target
 * screen picked by the search type passed in as the int IntentData extra. initData must run before
 * initView, because the adapter and the text watcher read mBeans, which initData creates. A search
 * starts from the keyboard's search action or the find icon. It queries
 * StudentAppraiseInfoBean.queryStudent with the name, the type, the login uid and the user_type,
 * then refills mBeans for the RecyclerView adapter. Clearing the text empties the list and hides
 * the no-data view, and each row's holder passes its own bean to the next activity on tap.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.StudentAppraiseInfoBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision.GradeListDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.utils.SearchType;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

public class SearchActivity extends BaseTitleActivity {
    /**
     * Defaults to 0 when the extra is missing; compared against the SearchType constants when a
     * result row is tapped.
     */
    private int searchType = 0;//搜索类型
    private LinearLayout mNodata_layout;
    private EditText mSearch_edit;
    private ImageView mIv_find;
    private RecyclerView mSearch_recycler;
    private SearchStudentAdapter mAdapter;
    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("搜索");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_report_search);
        initData();
        initView();
    }

    private void initData() {
        searchType = getIntent().getIntExtra("IntentData",0);
        mBeans = new ArrayList<>();
    }

    private void initView() {
        mSearch_edit = (EditText) findViewById(R.id.Edu_NoticeSearchAct_Ed);
        mSearch_recycler = findViewById(R.id.search_recycler);
        mIv_find = findViewById(R.id.iv_find);
        mNodata_layout = findViewById(R.id.nodata_layout);
        mSearch_edit.setHint(getResources().getString(R.string.input_student_name));
        mSearch_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search IME action with non-blank text triggers a search and the
                // keyboard toggle; returning false still lets the editor run its default handling
                // for the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(v.getText().toString().trim())) {
                        search();
                        RetractKeyBoard();
                    }
                }
                return false;
            }
        });
        mSearch_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty, so previous results are dropped and the
                // no-data view is hidden, leaving the screen blank rather than showing the no-data
                // message.
                String content = s.toString().trim();
                if (content.length() == 0) {
                    mBeans.clear();
                    mAdapter.notifyDataSetChanged();
                    mNodata_layout.setVisibility(View.GONE);
                }
            }
        });
        mIv_find.setOnClickListener(mUnDoubleClickListener);
        mSearch_recycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        mSearch_recycler.setHasFixedSize(true);
        mAdapter = new SearchStudentAdapter();
        mSearch_recycler.setAdapter(mAdapter);
    }

    /**
     * Calls toggleSoftInput with HIDE_NOT_ALWAYS, and skips the call when no InputMethodManager is
     * returned.
     */
    private void RetractKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // The find icon is the only view given this listener, so it is the only id
                // handled.
                switch (v.getId()) {
                    case R.id.iv_find:
                        search();
                        break;
                }
            }
        };
    }

    /**
     * An empty trimmed name shows a prompt and sends no request; otherwise uid and user_type are
     * read from BaseData fresh for each query.
     */
    private void search() {
        String studentName = mSearch_edit.getText().toString().trim();
        if (TextUtils.isEmpty(studentName)) {
            showMessage("请输入学生姓名进行搜索");
            return;
        }
        StudentAppraiseInfoBean.queryStudent(this, studentName, searchType,BaseData.getInstance(this).uid, BaseData.getInstance(this).getIdentity().user_type, new OnNetRequestListener<List<StudentAppraiseInfoBean>>() {
            @Override
            public void onRequest(List<StudentAppraiseInfoBean> studentAppraiseInfoBeans, String s) {
                // A non-empty message means an error: it is shown and the current list and no-data
                // view are left unchanged.
                if (!TextUtils.isEmpty(s)) {
                    showMessage(s);
                    return;
                }
                // An empty or null result only makes the no-data view visible and leaves mBeans
                // untouched. A non-empty result replaces the whole list in place and refreshes the
                // adapter.
                if (ListUtil.isEmpty(studentAppraiseInfoBeans)) {
                    mNodata_layout.setVisibility(View.VISIBLE);
                } else {
                    mNodata_layout.setVisibility(View.GONE);
                    mBeans.clear();
                    mBeans.addAll(studentAppraiseInfoBeans);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Shared by the adapter, the text watcher and search; it is created once in initData and after
     * that only cleared and refilled, so the adapter always reads the same list object.
     */
    private List<StudentAppraiseInfoBean> mBeans ;
    private class SearchStudentAdapter extends RecyclerView.Adapter<SearchStudentViewHolder>{

        @NonNull
        @Override
        public SearchStudentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SearchStudentViewHolder(LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_seach_student_report, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SearchStudentViewHolder holder, int position) {
            // The bean is stored in the holder because its click listener is created once per
            // holder and must send the bean of whichever row is currently bound to it.
            StudentAppraiseInfoBean bean = mBeans.get(position);
            holder.setData(bean);
            holder.mTv_name.setText(bean.stu_name);
        }

        @Override
        public int getItemCount() {
            return mBeans.size();
        }
    }

    /**
     * Keeps the bound bean for the row's click listener; the arrow view is always hidden in the
     * constructor.
     */
    private class SearchStudentViewHolder extends RecyclerView.ViewHolder{
        private TextView mTv_name;
        private ImageView mSelect_arrow;
        private StudentAppraiseInfoBean mBean;
        public SearchStudentViewHolder(View itemView) {
            super(itemView);
            mTv_name = itemView.findViewById(R.id.tv_name);
            mSelect_arrow = (ImageView) itemView.findViewById(R.id.select_arrow);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // ATTENDANCE_EVALUATION and SUBJECT_ASSESSMENT each have their own screen, and
                    // SUBJECT_ASSESSMENT passes the bean under the search_data key. Any other
                    // searchType value goes to grade list details under IntentData.
                    if (searchType == SearchType.ATTENDANCE_EVALUATION) {
                        intent = new Intent(SearchActivity.this, AttendanceEvaluationDetailsActivity.class);
                        intent.putExtra("IntentData",mBean);
                        startActivity(intent);
                    } else if (searchType == SearchType.SUBJECT_ASSESSMENT) {
                        intent = new Intent(SearchActivity.this, SubjectAssessmentDataActivity.class);
                        intent.putExtra("search_data",mBean);
                        startActivity(intent);
                    } else {
                        intent = new Intent(SearchActivity.this, GradeListDetailsActivity.class);
                        intent.putExtra("IntentData", mBean);
                        startActivity(intent);
                    }
                }
            });
            mSelect_arrow.setVisibility(View.GONE);
        }

        private void setData(StudentAppraiseInfoBean bean) {
            mBean = bean;
        }
    }

}
