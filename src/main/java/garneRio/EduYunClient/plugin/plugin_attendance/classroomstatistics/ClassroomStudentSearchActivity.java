/*
 * Lets a user search students by text and open one student's attendance screen. The trimmed text
 * goes into a JSON request with the current account's uid, user type, school and class, sent
 * through mHostInterface.startTcp. The reply's "list" array replaces the contents of
 * attSearchBeens, which the adapter reads directly. Tapping a row copies that row's student into a
 * studentBean and starts MovingAttendanceParentAdminActivity, using the attendance type from the
 * intent data this screen was launched with. Emptying the search box passes the list to
 * RecyclerUtil.updateRecycler.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics;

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
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.MovingAttendanceParentAdminActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttSearchBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.studentBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceBaseIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.view.SearchEdit;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

public class ClassroomStudentSearchActivity extends BaseTitleActivity implements SearchEdit.OnClickIconListener, TextView.OnEditorActionListener {
    private SearchEdit mEdit;
    private SearchAdapter mAdapter;
    private AttendanceBaseIntentData mData;
    /**
     * Shared by the adapter and the network callback; the adapter reads it in place, so every
     * change to it must be followed by an adapter notification.
     */
    private final List<AttSearchBean> attSearchBeens = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching screen must pass an AttendanceBaseIntentData under "IntentData"; its
        // attendance type is needed later when a row is tapped.
        mData = (AttendanceBaseIntentData) getIntent().getSerializableExtra("IntentData");
        if (mData == null) {
            showMessage("data null");
            finish();
            // Returning before setContentView skips initLayout, so no views or adapter are built
            // for a screen that is already finishing.
            return;
        }
        setContentView(R.layout.activity_attendance_search);
        initLayout();
    }

    private void initLayout() {
        mEdit = (SearchEdit) findViewById(R.id.search_edit);
        mEdit.setOnClickIconListener(this);
        mEdit.setOnEditorActionListener(this);//搜索键监听（输入法）
        mEdit.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Acts only when the box has been fully emptied while rows are shown; the
                // item-count check stops an already empty list from being updated again.
                if (TextUtils.isEmpty(text) && mAdapter.getItemCount() > 0) {
                    RecyclerUtil.updateRecycler(mAdapter, attSearchBeens, null);
                }
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.search_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter never overrides getItemViewType, so every row is view type 0, and this lets
        // the pool keep up to 20 spare rows of that type.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 20);
        recyclerView.setHasFixedSize(true);//Item尺寸固定
        mAdapter = new SearchAdapter();
        recyclerView.setAdapter(mAdapter);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is handled. It is consumed even when search refuses
        // empty text, but the keyboard is hidden only when a request was actually sent.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (search()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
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
    public void onClickIcon(SearchEdit v) {
        search();
    }

    /**
     * 搜索
     */
    private boolean search() {
        // Trimming means text of three spaces becomes "", so only the prompt is shown and false is
        // returned; the return value decides whether the keyboard is hidden.
        String text = mEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            showMessage("请输入搜索内容！");
            return false;
        }
        requestSearch(text);
        return true;
    }

    private void requestSearch(String text) {
        // Repeats the empty check so a direct call with empty text sends nothing.
        if (TextUtils.isEmpty(text)) return;
        try {
            JSONObject object = new JSONObject();
            object.put("txt", text);
            object.put("uid", BaseData.getInstance(this).uid);
            IdentityBean identityBean = BaseData.getInstance(this).getIdentity();
            object.put("user_type", identityBean.user_type);
            object.put("school_id", identityBean.school_id);
            object.put("class_id", identityBean.class_id);
            showLoad();
            // The JSON body carries the query and the user's uid, user_type, school_id and
            // class_id; the raw text is passed again as a separate argument.
            mHostInterface.startTcp(this, 21, 26, object.toString(), text, new onTcpListener() {
                @Override
                public void onResult(Context con, TcpResult result) {
                    // The loader is dismissed first so that it closes on both success and failure.
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            // The old count is taken before clearing so the adapter can be told
                            // how the row count changed. For example, 5 old rows and 3 new ones
                            // gives notifyItemChanged(adapter, 5, 3).
                            int oldSize = attSearchBeens.size();
                            attSearchBeens.clear();
                            JSONArray array = new JSONObject(result.getContent()).optJSONArray("list");
                            // A reply without a "list" array is treated as no results: the list
                            // stays empty and the no-student message is shown.
                            if (array != null) {
                                for (int i = 0, len = array.length(); i < len; i++) {
                                    attSearchBeens.add(new AttSearchBean(array.getJSONObject(i)));
                                }
                            }
                            int newSize = attSearchBeens.size();
                            if (newSize == 0) {
                                showMessage("没有搜索到相关学生");
                            }
                            //通知RecyclerView数据更新
                            RecyclerUtil.notifyItemChanged(mAdapter, oldSize, newSize);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On failure the reply content is shown as the message, and the rows
                        // already listed are left as they were.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class SearchAdapter extends RecyclerView.Adapter<SearchHolder> {

        @Override
        public SearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SearchHolder(LayoutInflater.from(ClassroomStudentSearchActivity.this).inflate(R.layout.view_attendance_search_item, parent, false));
        }

        @Override
        public void onBindViewHolder(SearchHolder holder, int position) {
            // Binds by position straight from attSearchBeens, so positions match only while list
            // changes and adapter notifications stay in step.
            holder.setData(attSearchBeens.get(position));
        }

        @Override
        public int getItemCount() {
            return attSearchBeens.size();
        }
    }

    private class SearchHolder extends RecyclerView.ViewHolder {
        TextView text;
        /**
         * Set on every bind. The click listener is created once in the constructor and reads this
         * at tap time, so a recycled row opens the student it currently shows.
         */
        AttSearchBean mBean;

        SearchHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.search_item_text);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    Intent intent = new Intent(ClassroomStudentSearchActivity.this, MovingAttendanceParentAdminActivity.class);
                    studentBean bean = new studentBean();
                    // The search result is converted to the studentBean shape the next screen
                    // takes, with real_name used as show_name.
                    bean.uid = mBean.uid;
                    bean.class_id = mBean.class_id;
                    bean.card_num = mBean.card_num;
                    bean.show_name = mBean.real_name;
                    // The attendance type and the 0L argument come from this screen, not from the
                    // search result; the uid is also passed separately as student_ids.
                    AttendacneStuIntentData data = new AttendacneStuIntentData(mData.getAttendanceType(), bean, 0L);
                    intent.putExtra("IntentData", data);
                    intent.putExtra("student_ids", bean.uid);
                    startActivity(intent);
                }
            });
        }

        private void setData(AttSearchBean bean) {
            mBean = bean;
            // Shows a student named Wang in class 3A as "Wang(3A)".
            text.setText(String.format(Locale.getDefault(), "%s(%s)", bean.real_name, bean.class_name));
        }
    }
}
