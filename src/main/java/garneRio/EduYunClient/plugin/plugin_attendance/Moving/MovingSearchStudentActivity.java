/*
 * Searches for students on the server by typed text and lists the matches, and a tapped match
 * opens MovingAttendanceParentAdminActivity for that student. A search starts from the SearchEdit
 * icon or the keyboard search action, and both lead to updateStudent. updateStudent sends the
 * trimmed text together with the current user's uid and identity fields through
 * mHostInterface.startTcp. The reply's "list" array is parsed into AttSearch rows in the shared
 * list field, and updateList then tells the adapter what changed. The adapter and view holders
 * read that same list, so it may only change alongside a matching adapter notification. The
 * attendance intent data read in onCreate is required, and the activity closes without it.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingitem.AttSearch;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.studentBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceBaseIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.view.SearchEdit;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

/**
 * Description : 搜索学生
 */
public class MovingSearchStudentActivity extends BaseTitleActivity implements SearchEdit.OnClickIconListener, TextView.OnEditorActionListener {
    private SearchEdit search;
    private RecyclerView recyclerView;
    private MovingSearchAdapter movingSearchAdapter;
    /**
     * Backing store read directly by the adapter. It is cleared and refilled in place, never
     * reassigned, so the adapter always sees the current rows.
     */
    private List<AttSearch> list = new ArrayList<>();
    /**
     * Arrives under the "IntentData" extra. Its attendance type is passed on to the detail screen
     * when a row is tapped.
     */
    private AttendanceBaseIntentData mData;

    @Override
    public void initTitle() {
        setTitleMiddle("搜索");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_search);
        mData = (AttendanceBaseIntentData) getIntent().getSerializableExtra("IntentData");
        // Returning after finish keeps initview from running, so no views or listeners are set up
        // without the data that the row click handler reads.
        if (mData == null) {
            showMessage("data null");
            finish();
            return;
        }
        initview();
    }

    private void initview() {
        this.search = findViewById(R.id.search_edit);
        this.recyclerView = findViewById(R.id.search_recycler);
        this.search.setOnClickIconListener(this);
        //监听是否有字符输入
        this.search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Only an emptied box is handled here. Deleting the last character clears the results
            // at once, with a full refresh and no server call. Any other edit does nothing,
            // because searching happens only on the icon or the keyboard action.
            @Override
            public void afterTextChanged(Editable s) {
                //如果搜索框没有字符输入，清空列表数据
                if (TextUtils.isEmpty(s.toString())) {
                    if (list != null) {
                        list.clear();
                    }
                    movingSearchAdapter.notifyDataSetChanged();
                }

            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        this.movingSearchAdapter = new MovingSearchAdapter();
        this.recyclerView.setLayoutManager(linearLayoutManager);

        this.recyclerView.setAdapter(movingSearchAdapter);
        // Lets the keyboard's search key trigger the same path as the icon; see onEditorAction.
        this.search.setOnEditorActionListener(this);


    }

    @Override
    public void onClickIcon(SearchEdit editText) {
        // The emptiness check looks at the untrimmed text, so input made only of spaces passes and
        // updateStudent then sends an empty "txt".
        if (TextUtils.isEmpty(search.getText())) {
            showMessage("请输入内容");
        } else {
            updateStudent();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is consumed by returning true. Every other action returns false,
        // so the editor's default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (TextUtils.isEmpty(search.getText())) {
                showMessage("请输入内容");
            } else {
                updateStudent();
            }
            return true;
        } else {
            return false;
        }
    }


    /*
     * 更新搜索结果
     */
    private void updateStudent() {

        //显示进度条
        showLoad();
        // Request body: the trimmed query plus uid, user type, school id and class id, all taken
        // from the stored BaseData identity.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("txt", search.getText().toString().trim());
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            IdentityBean identityBean = BaseData.getInstance(this).getIdentity();
            jsonObject.put("uesr_type", identityBean.user_type);
            jsonObject.put("school_id", identityBean.school_id);
            jsonObject.put("class_id", identityBean.class_id);
            // The listener runs later, when the reply arrives. The loader shown above stays up
            // until one of its branches dismisses it.
            mHostInterface.startTcp(MovingSearchStudentActivity.this,
                    21,
                    26,
                    jsonObject.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult t) {
                            if (t.isSuccessed()) {
                                dismissLoad();
                                // Holds how many rows the adapter showed before this reply. It is
                                // taken before clearing so updateList can report removal of
                                // exactly those rows, and it stays 0 when the list was already
                                // empty.
                                int size = 0;
                                //如果全局列表数据不为空，记住其长度，并清空数据
                                try {
                                    if (!ListUtil.isEmpty(list)) {
                                        size = list.size();
                                        list.clear();
                                    }
                                    // Parsing happens after the list is cleared, so content that
                                    // fails to parse still leaves the list empty.
                                    JSONObject jsonObject = new JSONObject(t.getContent());
                                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                                    // With no "list" array the old rows are cleared and the
                                    // adapter is told, as for zero results.
                                    if (jsonArray != null) {
                                        int size1 = jsonArray.length();
                                        //遍历数组
                                        for (int i = 0; i < size1; i++) {
                                            JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                                            AttSearch attSearch = new AttSearch(jsonObject1);
                                            list.add(attSearch);
                                        }
                                    }
                                    // Example: 3 old rows and 5 results give updateList(5, 3).
                                    updateList(list.size(), size);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Content that is not JSON leaves the list cleared; the
                                    // adapter is told, as for zero results.
                                    updateList(list.size(), size);
                                }
                            } else {
                                // On a failed request only the loader closes, and the previous
                                // results stay on screen.
                                dismissLoad();
                            }

                        }
                    }
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * 刷新列表
     *
     * @param newsize 新列表长度
     * @param oldsize 旧列表长度
     */
    private void updateList(int newsize, int oldsize) {
        //根据两次list长度的变化进行相应的逻辑下的 列表刷新
        if (newsize > 0) {
            // Worked case, old 3 and new 5: rows 0..2 are reported removed, then rows 0..4
            // inserted, so the adapter's count ends equal to list.size().
            movingSearchAdapter.notifyItemRangeRemoved(0, oldsize);
            movingSearchAdapter.notifyItemRangeInserted(0, newsize);
        } else if (newsize == 0) { //这次搜索到的数据为0，提示并移除旧数据
            // newsize comes from list.size() and is never negative, so these two branches cover
            // every call; zero results also remove all the old rows.
            showMessage("没有搜索到相关学生");
            movingSearchAdapter.notifyItemRangeRemoved(0, oldsize);
        }
    }

    /**
     * Keeps no data of its own; item count and bindings come from the activity's list.
     */
    private class MovingSearchAdapter extends RecyclerView.Adapter<SearchViewHolder> {

        public MovingSearchAdapter() {
        }

        @Override
        public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_attendance_search_item, parent, false);
            return new SearchViewHolder(view);
        }


        @Override
        public void onBindViewHolder(SearchViewHolder holder, int position) {
            // Binding also stores the item in the holder, so a recycled holder's click opens the
            // student it currently shows.
            holder.SetDate(list.get(position));

        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    private class SearchViewHolder extends RecyclerView.ViewHolder {
        private TextView text;
        private AttSearch attSearch;

        public SearchViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.search_item_text);
            // The listener is attached once per holder. It reads attSearch at click time, and that
            // value is set by SetDate before the holder is shown.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MovingSearchStudentActivity.this, MovingAttendanceParentAdminActivity.class);
                    // Four fields are copied from the search result, and real_name becomes
                    // show_name.
                    studentBean stuBean = new studentBean();
                    stuBean.uid = attSearch.uid;
                    stuBean.class_id = attSearch.class_id;
                    stuBean.card_num = attSearch.card_num;
                    stuBean.show_name = attSearch.real_name;
                    // The attendance type comes from the data this screen received; the third
                    // argument is passed as 0L.
                    AttendacneStuIntentData data = new AttendacneStuIntentData(mData.getAttendanceType(), stuBean, 0L);
                    intent.putExtra("IntentData", data);
                    // The same uid is also passed separately under "student_ids".
                    intent.putExtra("student_ids", stuBean.uid);
                    startActivity(intent);
                }
            });
        }

        private void SetDate(AttSearch attSearch) {
            this.attSearch = attSearch;
            // Row label is the name followed by the class in parentheses, e.g. real_name "A" and
            // class_name "B" give "A(B)".
            text.setText(attSearch.real_name + "(" + attSearch.class_name + ")");
        }
    }


}
