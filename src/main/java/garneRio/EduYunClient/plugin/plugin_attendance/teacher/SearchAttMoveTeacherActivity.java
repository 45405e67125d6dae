/*
 * Searches teachers of the current school by a typed name and opens an attendance screen for the
 * chosen one. The search button and the keyboard's search action both end in search(), which
 * clears the shown rows and starts getAttMoveGetTeacherList. The request's callback replaces
 * getTeacherList, which the inner adapter and holder read directly as shared state. Clicking a row
 * builds an intent whose target depends on the launching intent's type, and sends along the school
 * id from identity and the teacher's uid. Clearing the text box also empties the list.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceAdminIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity.AttMoveGetTeacherEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.MyViewEntity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class SearchAttMoveTeacherActivity extends BaseTitleActivity {
    private EditText et_Search;
    /**
     * Holds the trimmed query from the last search(); the request reads this field, not the text
     * box, so later typing does not change a pending query.
     */
    private String searchText = "";
    private RecyclerView recyclerView;
    private SearchTeacherAdapter teacherAdapter;
    /**
     * Shared by the adapter and the holders; the request callback swaps in a new list object, so
     * the adapter must keep reading this field rather than a saved reference.
     */
    private List<AttMoveGetTeacherEntity.AttMoveGetTeacher> getTeacherList = new ArrayList<>();
    private IdentityBean identity;
    /**
     * Read from the "IntentData" extra with default 0; in a row click, 5 opens normal attendance
     * and 6 or 7 open the moving-route view.
     */
    private int type;

    @Override
    public void initTitle() {
        setTitleMiddle("搜索");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_search_attmove_teacher);
        // Runs before initView, so identity is loaded before any search or row click reads its
        // school_id.
        getData();
        initView();
        initEvent();
    }

    public void getIntentData() {
        type = getIntent().getIntExtra("IntentData", 0);
    }

    private void getData() {
        identity = BaseData.getInstance(this).getIdentity();
        if (identity == null) {
        }
    }

    private void initView() {

        et_Search = (EditText) findViewById(R.id.AttMove_Search);
        recyclerView = (RecyclerView) findViewById(R.id.AttMove_List);
        findViewById(R.id.btn_Search).setOnClickListener(mUnDoubleClickListener);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        teacherAdapter = new SearchTeacherAdapter();
        recyclerView.setAdapter(teacherAdapter);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                int id = view.getId();
                switch (id) {
                    case R.id.btn_Search:
                        search(et_Search);
                        break;
                }
            }
        };
    }

    private void initEvent() {

        // Shows a search key on the soft keyboard; that action is caught by the listener below.
        et_Search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_Search.setInputType(InputType.TYPE_CLASS_TEXT);
        et_Search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(v);
                    // Returning true consumes the search action; any other action returns false
                    // and gets default handling.
                    return true;
                }
                return false;
            }
        });

        et_Search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an empty box clears the rows; typing text does not search, only the button
                // or the keyboard action does.
                if (TextUtils.isEmpty(s.toString())) {
                    if (getTeacherList != null) {
                        getTeacherList.clear();
                    }
                    teacherAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    //搜索教师
    public void search(TextView view) {
        // Trimming makes a query of only spaces count as empty: rows are cleared but no request is
        // sent.
        searchText = view.getText().toString().trim();

        if (getTeacherList != null) {
            // Old results are cleared before the new request and the adapter is notified at once.
            getTeacherList.clear();
        }
        teacherAdapter.notifyDataSetChanged();

        if (!TextUtils.isEmpty(searchText)) {
            getAttMoveGetTeacherList();
        }
        // The keyboard is toggled closed with HIDE_NOT_ALWAYS whether or not a request was sent.
        RetractKeyBoard();
    }

    private void RetractKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    class SearchTeacherAdapter extends RecyclerView.Adapter<SearchTeacherHolder> {

        @Override
        public SearchTeacherHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_attendance_search_item, parent, false);
            return new SearchTeacherHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SearchTeacherHolder holder, int position) {
            holder.setContent(getTeacherList.get(position), position);
        }

        @Override
        public void onBindViewHolder(@NonNull SearchTeacherHolder holder, int position, @NonNull List<Object> payloads) {
            // Payload-based updates fall back to a full rebind of the row.
            onBindViewHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            // A null list is shown as zero rows.
            return getTeacherList == null ? 0 : getTeacherList.size();
        }

        public AttMoveGetTeacherEntity.AttMoveGetTeacher getItem(int position) {
            return getTeacherList.get(position);
        }

        public void remove(MyViewEntity entity) {
            getTeacherList.remove(entity);
        }
    }

    class SearchTeacherHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int position;
        private AttMoveGetTeacherEntity.AttMoveGetTeacher teacher;
        TextView name;

        SearchTeacherHolder(@NonNull View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.search_item_text);
            itemView.setOnClickListener(this);
        }

        public void setContent(AttMoveGetTeacherEntity.AttMoveGetTeacher teacher, int position) {
            this.teacher = teacher;
            this.position = position;
            // The row shows only the teacher's name; the whole teacher object is kept for the
            // click.
            name.setText(teacher.name);
        }

        @Override
        public void onClick(View v) {
            Intent intent = null;
            // The target activity is picked by type: 5 for normal attendance, 6 and 7 share the
            // moving-route screen.
            switch (type) {
                case 5:
                    intent = new Intent(SearchAttMoveTeacherActivity.this, TeacherNomalAttendanceActivity.class);
                    break;//普通考勤
                case 6:
                case 7:
                    intent = new Intent(SearchAttMoveTeacherActivity.this, TeacherMovingAttendanceActivity.class);
                    break;  //移动路线
            }
            // The next screen gets the type, the school id and the teacher uid bundled, and
            // "realname" taken from the row's shown text.
            AttendanceAdminIntentData intentData = new AttendanceAdminIntentData(type, identity.school_id, teacher.teacher_uid);
            intent.putExtra("realname", name.getText());
            intent.putExtra("IntentData", intentData);
            startActivity(intent);
        }
    }

    public void getAttMoveGetTeacherList() {
        // Without a network only a message is shown; the list already cleared by search() stays
        // empty.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        // Repeats the empty check from search() so a direct call with no query sends nothing.
        if (TextUtils.isEmpty(searchText)) {
            return;
        }
        // The loading view is closed first thing in the callback below.
        showLoad();
        AttMoveGetTeacherEntity.getAttMoveGetTeacher(this, identity.school_id, searchText, new AttMoveGetTeacherEntity.onGetTeacherListener() {
            @Override
            public void onGetTeacher(List<AttMoveGetTeacherEntity.AttMoveGetTeacher> respTeacherList, String respCode) {
                dismissLoad();
                // The response list replaces the shared field; an empty result shows a message and
                // hides the list, any other result shows it again and redraws.
                getTeacherList = respTeacherList;
                if (getTeacherList.size() == 0) {
                    showMessage("没有搜索到相关教师");
                    recyclerView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    teacherAdapter.notifyDataSetChanged();
                }
            }
        });
    }

}
