/*
 * Lets the user search teachers by keyword, keeps a per-user history of recent keywords, and
 * returns the tapped teacher to the caller. A search starts from the keyboard's search action or
 * from a history row. Either way, updateRecord stores the keyword on the database thread and
 * getLessonChangeTeacher queries with key_code and the received intent data. The results go into
 * list_teahcers, which SelectTeacherAdapter shows, while RecordTeacherAdapter shows
 * teacherRecordBeans. teacherRecordBeans is changed only on the UI thread and holds at most
 * RECORD_SIZE keywords. Tapping a result sets RESULT_OK with that teacher under "IntentData" and
 * closes the screen.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTeacherBean;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectTeacherIntentData;
import garneRio.EduYunClient.plugin.plugin_switchclass.db.TeacherRecordBean;
import garneRio.EduYunClient.plugin.plugin_switchclass.db.TeacherRecordDao;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;

public class TeacherSearchActivity extends BaseTitleActivity {
    /**
     * The last submitted keyword, set before every getLessonChangeTeacher call, which sends it as
     * the search term.
     */
    private String key_code;
    private EditText search;
    private View recordLayout;
    private RecordTeacherAdapter recordTeacherAdapter;
    private SelectTeacherAdapter selectTeacherAdapter;
    /**
     * The history rows that RecordTeacherAdapter reads. The field is final, so its contents are
     * cleared and refilled in place rather than the list being replaced.
     */
    private final List<TeacherRecordBean> teacherRecordBeans = new ArrayList<>();
    /**
     * Overwritten in onCreate by the "IntentData" extra and passed unchanged into every teacher
     * query.
     */
    private SelectTeacherIntentData intentData = new SelectTeacherIntentData();

    @Override
    public void initTitle() {
        // The base title bar is hidden because this layout supplies its own exit button, and the
        // status bar is set to white.
        setTitleVisibility(View.GONE);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the layout is built, so intentData is ready before any search can start.
        getIntentData();
        setContentView(R.layout.activity_teacher_search);
        initView();
        // A null key only loads the stored history and adds no entry.
        updateRecord(null);
    }

    private void getIntentData(){
        intentData = (SelectTeacherIntentData) getIntent().getSerializableExtra("IntentData");
    }

    private void initView(){
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.search_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        selectTeacherAdapter = new SelectTeacherAdapter();
        recyclerView.setAdapter(selectTeacherAdapter);

        search = (EditText) findViewById(R.id.search);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. Blank or whitespace-only input is ignored
                // but still returns true, so the action counts as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    String s = v.getText().toString().trim();
                    if (!TextUtils.isEmpty(s)){
                        key_code = s;
                        Utility.RetractKeyBoard(TeacherSearchActivity.this);
                        // The history write runs on the database thread and the query runs over
                        // the network, so the order in which they finish is not fixed.
                        updateRecord(key_code);
                        getLessonChangeTeacher();
                    }
                    return true;
                }
                return false;
            }
        });

        search.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field, whether by typing or by the clear button, hides the clear
                // icon and brings back the history view. A non-empty field keeps the cursor at its
                // end.
                if(TextUtils.isEmpty(s)){
                    search.setSelection(0);
                    findViewById(R.id.iv_search_empty).setVisibility(View.GONE);
                    clearData();
                }else{
                    search.setSelection(s.length());
                    findViewById(R.id.iv_search_empty).setVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.tv_clear_record).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.exit).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.iv_search_empty).setOnClickListener(mUnDoubleClickListener);

        recordLayout = findViewById(R.id.record_recyclerView_layout);
        RecyclerView recordRecyclerView = (RecyclerView) findViewById(R.id.record_recyclerView);
        recordRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        recordRecyclerView.setHasFixedSize(true);
        recordRecyclerView.setItemAnimator(new MDefaultItemAnimator());
        recordTeacherAdapter = new RecordTeacherAdapter();
        recordRecyclerView.setAdapter(recordTeacherAdapter);
    }

    /**
     * The maximum number of history keywords kept, both on screen and in the database.
     */
    public static final int RECORD_SIZE = 10;
    /**
     * On DB_THREAD, replaces the entry for key if one is given, loads all entries, sorts them
     * newest first by mtime, keeps the first RECORD_SIZE and deletes the rest from the database.
     * For example, 12 stored entries leave 10 shown and the 2 oldest deleted.
     */
    private void updateRecord(final String key) {
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                TeacherRecordDao dao = new TeacherRecordDao(TeacherSearchActivity.this, BaseData.getInstance(TeacherSearchActivity.this).uid);
                if (!TextUtils.isEmpty(key))
                    dao.replace(new TeacherRecordBean(key));
                //倒序查询
                List<TeacherRecordBean> find = dao.find();
                Collections.sort(find, new Comparator<TeacherRecordBean>() {
                    @Override
                    public int compare(TeacherRecordBean lhs, TeacherRecordBean rhs) {
                        // Orders by descending mtime; equal times compare as 0, so their relative
                        // order is not changed by the sort.
                        return lhs.mtime > rhs.mtime ? -1 : (lhs.mtime < rhs.mtime ? 1 : 0);
                    }
                });
                List<TeacherRecordBean> f = new ArrayList<>();
                // Takes up to RECORD_SIZE entries from the head of find. Whatever remains in find
                // afterwards is only the older overflow.
                for (int i = 0; i < RECORD_SIZE; i++) {
                    if (find.size() > 0) {
                        TeacherRecordBean bean = find.get(0);
                        find.remove(0);
                        f.add(bean);
                    } else
                        break;
                }
                // With RECORD_SIZE or fewer entries, find is empty here, so nothing is deleted.
                dao.delete(find);

                final List<TeacherRecordBean> finalList = f;
                // The shared list and the adapter are touched only on the UI thread, because the
                // database work ran on another thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (teacherRecordBeans.size() != 0)
                            teacherRecordBeans.clear();
                        teacherRecordBeans.addAll(finalList);
                        recordTeacherAdapter.notifyDataSetChanged();
                        // The whole history panel is hidden when no entries remain.
                        if (teacherRecordBeans.size() == 0) {
                            recordLayout.setVisibility(View.GONE);
                        } else
                            recordLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Empties the on-screen history at once, then truncates this user's stored records on the
     * database thread.
     */
    private void clearRecord(){
        teacherRecordBeans.clear();
        recordTeacherAdapter.notifyDataSetChanged();
        recordLayout.setVisibility(View.GONE);
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                new TeacherRecordDao(TeacherSearchActivity.this, BaseData.getInstance(TeacherSearchActivity.this).uid).truncate();
            }
        });
    }

    /**
     * Returns the screen to its idle state: the no-results view is hidden, the history is shown
     * and the results are emptied.
     */
    private void clearData(){
        findViewById(R.id.no_info).setVisibility(View.GONE);
        findViewById(R.id.layout_record).setVisibility(View.VISIBLE);
        if (list_teahcers.size() !=0){
            list_teahcers.clear();
        }
        selectTeacherAdapter.notifyDataSetChanged();
    }

    /**
     * The current search results. On success this field is pointed at the server's list rather
     * than copied, so the adapter reads it through the field on every call.
     */
    private List<LessonChangeTeacherBean.LessonChangeTeacher> list_teahcers = new ArrayList<>();
    private void getLessonChangeTeacher(){
        BaseData baseData = BaseData.getInstance(TeacherSearchActivity.this);
        IdentityBean identity = baseData.getIdentity();
        // Without a network connection the message is shown and no loader or request is started.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        showLoad();
        // The query combines the user id, school, user type and class from the identity with
        // intentData and key_code. The callback both hides the loader and fills the results.
        LessonChangeTeacherBean.getLessonChangeTeacher(this, baseData.uid, identity.school_id, identity.user_type,
                identity.class_id, intentData, key_code, new OnResultListener<LessonChangeTeacherBean>() {
                    @Override
                    public void onResult(LessonChangeTeacherBean object, String error) {
                        dismissLoad();
                        // The history layout is hidden whenever any response arrives, including an
                        // empty one.
                        findViewById(R.id.layout_record).setVisibility(View.GONE);
                        // On a null result or an empty teacher list, the previous results are
                        // dropped from list_teahcers and the "no results" view is shown.
                        if (object == null || object.teachers.size() == 0 ){
                            list_teahcers.clear();
                            selectTeacherAdapter.notifyDataSetChanged();
                            findViewById(R.id.no_info).setVisibility(View.VISIBLE);
                        }else {
                            findViewById(R.id.no_info).setVisibility(View.GONE);
                            if (list_teahcers.size() !=0){
                                list_teahcers.clear();
                            }
                            // The field now refers to object.teachers, so later clears act on that
                            // list.
                            list_teahcers = object.teachers;
                            selectTeacherAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }
    

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Handles the three clickable views that initView wires to mUnDoubleClickListener.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.exit:
                        finish();
                        break;
                    case R.id.iv_search_empty:
                        // Setting empty text also fires the text watcher, which calls clearData
                        // too. The repeat only clears an already empty list.
                        search.setText("");
                        clearData();
                        break;
                    case R.id.tv_clear_record:
                        clearRecord();
                        break;
                }
            }
        };
    }

    /**
     * Shows the search results, reading list_teahcers through the field so it follows each
     * reassignment.
     */
    class SelectTeacherAdapter extends RecyclerView.Adapter<SelectTeacherViewHolder> {
      @NonNull
        @Override
        public SelectTeacherViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choseclass, parent, false);
            return new SelectTeacherViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SelectTeacherViewHolder holder, int position) {
          LessonChangeTeacherBean.LessonChangeTeacher lesson_teacher = list_teahcers.get(position);
          // Only the teacher's name is shown per row.
          holder.setDate(lesson_teacher.name);
        }

        @Override
        public int getItemCount() {
          return list_teahcers.size();
        }
    }

    class SelectTeacherViewHolder extends RecyclerView.ViewHolder {
      private TextView textView;

      public SelectTeacherViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.item_chose_class);
        itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            int position = getAdapterPosition();
            // A tap while the list is being refreshed (NO_POSITION) is ignored.
            if (position == RecyclerView.NO_POSITION) return;
            Intent intent = new Intent();
            // The result goes back under the same "IntentData" key used for the incoming data,
            // cast to Serializable for the extra.
            intent.putExtra("IntentData", (Serializable) list_teahcers.get(position));
            setResult(RESULT_OK, intent);
            finish();

          }
        });

      }

      public void setDate(String name) {
        textView.setText(name);
      }
    }
    /**
     * Shows the history keywords, using the same row layout as the results.
     */
    class RecordTeacherAdapter extends RecyclerView.Adapter<RecordTeacherAdapter.RecordEduHolder> {
        @Override
        public int getItemCount() {
            return TeacherSearchActivity.this.teacherRecordBeans == null ? 0 : TeacherSearchActivity.this.teacherRecordBeans.size();
        }

        @Override
        public void onBindViewHolder(RecordEduHolder holder, int position) {
            holder.setContent(TeacherSearchActivity.this.teacherRecordBeans.get(position));
        }

        @Override
        public RecordEduHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(TeacherSearchActivity.this).inflate(R.layout.item_choseclass, parent, false);
            return new RecordEduHolder(v);
        }

        /**
         * Keeps the bound record so a click uses the keyword of whatever row this holder currently
         * shows.
         */
        class RecordEduHolder extends RecyclerView.ViewHolder {
            private TeacherRecordBean recordBean;
            private TextView item_chose_class;
            public RecordEduHolder(View itemView) {
                super(itemView);
                item_chose_class = itemView.findViewById(R.id.item_chose_class);
                itemView.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        // Reruns the stored keyword. Filling the field brings up the clear icon
                        // through the watcher, and updateRecord stores the keyword again before
                        // the query.
                        key_code = recordBean.name;
                        search.setText(key_code);
                        updateRecord(key_code);
                        getLessonChangeTeacher();
                    }
                });
            }
            /**
             * Takes an Object and casts it to TeacherRecordBean, so only history entries may be
             * passed in.
             */
            public void setContent(Object object) {
                recordBean = (TeacherRecordBean) object;
                item_chose_class.setText(recordBean.name);
            }
        }

    }
}
