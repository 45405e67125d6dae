/*
 * Lets a user search course-selection arrangements by name and keeps a per-user search history. A
 * search starts from the keyboard's search action or from a tap on a history row. Either way it
 * sets mRequestEntity.txt, records the text through updateRecord on the database thread, and calls
 * getCourse, whose response replaces the list that SelectTeacherAdapter shows. updateRecord keeps
 * only the RECORD_SIZE newest history entries, deletes the rest from the store, and posts the
 * trimmed list to the UI thread for RecordCourseAdapter. Emptying the search box hides the results
 * and shows the history section again.
 */
package garneRio.EduYunClient.plugin.plugin_timetable;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.ChooseListEntity;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.ChooseListRequestEntity;
import garneRio.EduYunClient.plugin.plugin_timetable.db.CourseRecordBean;
import garneRio.EduYunClient.plugin.plugin_timetable.db.CourseRecordDao;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;

public class OnlineCourseSearchActivity  extends BaseTitleActivity {
    /**
     * Upper bound on kept history entries; updateRecord keeps the newest ten by mtime and deletes
     * every older stored entry.
     */
    public static final int RECORD_SIZE = 10;
    private EditText search;
    /**
     * Backing list of RecordCourseAdapter; it is final so the adapter always reads this same
     * instance, and it is changed only on the UI thread, in updateRecord's posted runnable and in
     * clearRecord.
     */
    private final List<CourseRecordBean> courseRecordBeans = new ArrayList<>();
    private RecordCourseAdapter recordTeacherAdapter;
    private View recordLayout;
    private SelectTeacherAdapter selectTeacherAdapter;
    /**
     * Backing list of SelectTeacherAdapter, read through the field at bind time, so when getCourse
     * points it at a response list the adapter shows that list after notifyDataSetChanged.
     */
    private List<ChooseListEntity.MoveChooseItem> list_teahcers = new ArrayList<>();
    /**
     * Request parameters shared by both search paths, getCourse and row binding; txt holds the
     * last submitted query, which setDate also uses to highlight matches.
     */
    ChooseListRequestEntity mRequestEntity;
    /**
     * Student id from the launching intent, forwarded as "student_uid" to whichever detail screen
     * a result row opens.
     */
    private long mStudent_id;

    @Override
    public void initTitle() {
        // The default title bar is hidden because the layout has its own exit control; the status
        // bar turns white with the light-status-bar flag set.
        setTitleVisibility(View.GONE);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE,true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent data is read first, and initView runs before updateRecord(null), because the
        // runnable posted from there notifies recordTeacherAdapter and shows layout_record.
        getIntentData();
        setContentView(R.layout.activity_teacher_search);
        initView();
        initData();
        // A null record only loads and trims the stored history; it adds no entry.
        updateRecord(null);
    }

    private void initData() {
        mRequestEntity = new ChooseListRequestEntity();
        BaseData baseData = BaseData.getInstance(this);
        // Account identity fields are filled once; only txt changes later, per search.
        mRequestEntity.uid = baseData.uid;
        mRequestEntity.class_id = baseData.getIdentity().class_id;
        mRequestEntity.school_id = baseData.getIdentity().school_id;
        mRequestEntity.user_type = baseData.getIdentity().user_type;
    }

    private void getIntentData() {
        // Without the extra the id is 0, and it is forwarded as student_uid unchanged.
        mStudent_id = getIntent().getLongExtra("student_id", 0);
    }

    private void initView() {

        RecyclerView rv = findViewById(R.id.search_recyclerView);
        rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rv.setHasFixedSize(true);

        selectTeacherAdapter = new SelectTeacherAdapter();
        rv.setAdapter(selectTeacherAdapter);

        search = (EditText) findViewById(R.id.search);
        MTextUtil.wipe_Emoji(search);
        MTextUtil.wipe_Space(search);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed, and true is returned even for blank
                // input; other actions return false so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The text is trimmed, so whitespace-only input sends no request and adds no
                    // history entry.
                    String search_text = v.getText().toString().trim();
                    if (!TextUtils.isEmpty(search_text)) {
                        OnlineCourseSearchActivity.this.mRequestEntity.txt = search_text;
                        Utility.RetractKeyBoard(OnlineCourseSearchActivity.this);
                        updateRecord(search_text);
                        getCourse();
                    }
                    return true;
                }
                return false;
            }
        });
        search.setHint("请输入课程名称");
        search.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // An empty box resets the cursor, hides the clear icon and calls clearData; typing
                // alone never starts a search.
                if (TextUtils.isEmpty(s)) {
                    search.setSelection(0);
                    findViewById(R.id.iv_search_empty).setVisibility(View.GONE);
                    clearData();
                } else {
                    // Keeps the cursor at the end of the text after each edit.
                    search.setSelection(s.length());
                    findViewById(R.id.iv_search_empty).setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.tv_clear_record).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.exit).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.iv_search_empty).setOnClickListener(mUnDoubleClickListener);
        recordLayout = findViewById(R.id.record_recyclerView_layout);
        rv = findViewById(R.id.record_recyclerView);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setHasFixedSize(true);
        rv.setItemAnimator(new MDefaultItemAnimator());
        recordTeacherAdapter = new RecordCourseAdapter();
        rv.setAdapter(recordTeacherAdapter);
    }

    /**
     * On DBUtils.DB_THREAD it stores the record if one is given, loads all entries, sorts them
     * newest first, keeps the first RECORD_SIZE, and deletes the rest. Example: 12 entries after
     * the replace are sorted, the first 10 are kept, and the 2 oldest are deleted from the store.
     */
    private void updateRecord(final String record) {
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                final CourseRecordDao recordDao = new CourseRecordDao(OnlineCourseSearchActivity.this, BaseData.getInstance(OnlineCourseSearchActivity.this).uid);
                if(!TextUtils.isEmpty(record)) {
                    recordDao.replace(new CourseRecordBean(record));
                }
                List<CourseRecordBean> beans = recordDao.find();
                Collections.sort(beans, new Comparator<CourseRecordBean>() {
                    @Override
                    public int compare(CourseRecordBean t2, CourseRecordBean t1) {
                        return t2.mtime > t1.mtime ? -1 : (t2.mtime < t1.mtime ? 1 : 0);
                    }
                });
                final List<CourseRecordBean> flist = new ArrayList<CourseRecordBean>();
                // Moves entries from the front of the sorted list into flist until ten are taken
                // or the list runs out, so whatever is left in beans is exactly the overflow.
                for (int i=0;i<RECORD_SIZE&&beans.size()>0;i++) {
                    CourseRecordBean recordBean = beans.get(0);
                    beans.remove(0);
                    flist.add(recordBean);
                }
                // beans now holds only entries beyond the newest ten, and it is empty when ten or
                // fewer are stored.
                recordDao.delete(beans);
                // The list the adapter reads is mutated only on the UI thread, never from the
                // database thread.
                OnlineCourseSearchActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (courseRecordBeans.size() != 0) {
                            courseRecordBeans.clear();
                        }
                        OnlineCourseSearchActivity.this.courseRecordBeans.addAll(flist);
                        recordTeacherAdapter.notifyDataSetChanged();
                        // Whether the history section shows depends only on whether any entry
                        // remains after trimming.
                        if (courseRecordBeans.size() != 0) {
                            findViewById(R.id.layout_record).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.layout_record).setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }
    /**
     * The history list and its views are cleared at once, and then the stored records are
     * truncated on the database thread.
     */
    private void clearRecord() {
        courseRecordBeans.clear();
        recordTeacherAdapter.notifyDataSetChanged();
        recordLayout.setVisibility(View.GONE);
        findViewById(R.id.tv_history).setVisibility(View.GONE);
        findViewById(R.id.tv_clear_record).setVisibility(View.GONE);
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                new CourseRecordDao(OnlineCourseSearchActivity.this, BaseData.getInstance(OnlineCourseSearchActivity.this).uid).truncate();
            }
        });
    }
    /**
     * Resets the result area: hides the no-results view, shows the history section and empties the
     * result list. History entries are not reloaded here.
     */
    private void clearData() {
        findViewById(R.id.no_info).setVisibility(View.GONE);
        findViewById(R.id.layout_record).setVisibility(View.VISIBLE);
        if (this.list_teahcers.size() != 0) {
            this.list_teahcers.clear();
        }
        selectTeacherAdapter.notifyDataSetChanged();
    }

    private void getCourse() {
        // Without a network a message is shown and the method returns before the loader, so no
        // request is sent and the current results stay as they are.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        showLoad();
        ChooseListEntity.getChooseCourseList(this, mRequestEntity, new OnNetRequestListener<ChooseListEntity>() {
            @Override
            public void onRequest(ChooseListEntity data, String errorMsg) {
                dismissLoad();
                // Every response hides the history section; on an error the previous results are
                // left in place.
                findViewById(R.id.layout_record).setVisibility(View.GONE);
                if (!TextUtils.isEmpty(errorMsg)) {
                    dismissLoad();
                    showMessage(errorMsg);
                    return;
                }
                // An empty or missing list drops the previous results and shows the no-results
                // view.
                if (data.list == null || data.list.size() == 0){
                    list_teahcers.clear();
                    selectTeacherAdapter.notifyDataSetChanged();
                    findViewById(R.id.no_info).setVisibility(View.VISIBLE);
                    return;
                }
                findViewById(R.id.no_info).setVisibility(View.GONE);
                // The old list is emptied, and then the field points at the response's list, which
                // the adapter reads from that point on.
                if (list_teahcers.size() != 0) {
                    list_teahcers.clear();
                }
                list_teahcers = data.list;
                selectTeacherAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Debounced clicks are routed by view id: clear the history, close the screen, or empty
        // the search box.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_clear_record:
                        clearRecord();
                        break;
                    case R.id.exit:
                        finish();
                        break;
                    case R.id.iv_search_empty:
                        // Setting empty text also fires afterTextChanged, which calls clearData
                        // too; calling it again has the same effect.
                        search.setText("");
                        clearData();
                        break;
                }

            }
        };
    }

    /**
     * Row for one search result; moveChooseItem is set in onBindViewHolder and is read by the
     * click listener to choose the target screen.
     */
    class SelectTeacherViewHolder extends RecyclerView.ViewHolder {
        private TextView mTv_status_name;
        private TextView mTv_title;
        private TextView mTv_pre_time;
        private TextView mTv_choose_time;
        private ChooseListEntity.MoveChooseItem moveChooseItem;
        public SelectTeacherViewHolder(View itemView) {
            super(itemView);
            mTv_status_name = itemView.findViewById(R.id.tv_status_name);
            mTv_title  = itemView.findViewById(R.id.tv_title);
            mTv_pre_time = itemView.findViewById(R.id.tv_pre_time);
            mTv_choose_time = itemView.findViewById(R.id.tv_choose_time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // status 0 opens PreChooseCourseActivity, 2 opens CheckChooseResultActivity,
                    // and 1 or any other value opens MovingCourseAcitivity; each one gets
                    // arrange_id and student_uid.
                    if (moveChooseItem.status == 0){
                        Intent intent = new Intent(OnlineCourseSearchActivity.this, PreChooseCourseActivity.class);
                        intent.putExtra("arrange_id",moveChooseItem.arrange_id);
                        intent.putExtra("student_uid",OnlineCourseSearchActivity.this.mStudent_id);
                        startActivity(intent);

                    } else if (moveChooseItem.status == 1){
                        startMovingCourse();

                    } else if (moveChooseItem.status == 2){
                        startCheckCourse();
                    } else {
                        startMovingCourse();
                    }

                }

                private void startCheckCourse() {
                    Intent intent  = new Intent(OnlineCourseSearchActivity.this, CheckChooseResultActivity.class);
                    intent.putExtra("arrange_id",moveChooseItem.arrange_id);
                    intent.putExtra("student_uid",OnlineCourseSearchActivity.this.mStudent_id);
                    startActivity(intent);

                }

                private void startMovingCourse() {
                    Intent intent = new Intent(OnlineCourseSearchActivity.this, MovingCourseAcitivity.class);
                    intent.putExtra("arrange_id",moveChooseItem.arrange_id);
                    intent.putExtra("student_uid",OnlineCourseSearchActivity.this.mStudent_id);
                    startActivity(intent);
                }
            });

        }

        /**
         * The status label follows the click routing: 0 shows the pre-choose style, 2 the ended
         * style, and 1 or any other value the choosing style.
         */
        public void setDate(ChooseListEntity.MoveChooseItem moveChooseItem) {
            if (moveChooseItem.status == 0){
                mTv_status_name.setText(getResources().getString(R.string.choose_pre));
                mTv_status_name.setBackground(getResources().getDrawable(R.drawable.shaoe_choose_course_pre));
                mTv_status_name.setTextColor(getResources().getColor(R.color.app_label_color_green));
            } else if (moveChooseItem.status == 1){
                mTv_status_name.setText(getResources().getString(R.string.choosing_course));
                mTv_status_name.setBackground(getResources().getDrawable(R.drawable.shape_choosing_course));
                mTv_status_name.setTextColor(getResources().getColor(R.color.orange_button_down));
            } else if (moveChooseItem.status == 2){
                mTv_status_name.setText(getResources().getString(R.string.choose_course_end));
                mTv_status_name.setBackground(getResources().getDrawable(R.drawable.shape_choose_course_end));
                mTv_status_name.setTextColor(getResources().getColor(R.color.record_color_gray));
            } else {
                mTv_status_name.setText(getResources().getString(R.string.choosing_course));
                mTv_status_name.setBackground(getResources().getDrawable(R.drawable.shape_choosing_course));
                mTv_status_name.setTextColor(getResources().getColor(R.color.orange_button_down));
            }

            final SpannableString spannableString = new SpannableString((moveChooseItem.arrange_name));
            // Colors the first match of the last submitted query in the name orange. The match is
            // case-sensitive, and the query is read at bind time. Example: txt "math" in "Applied
            // math" gives start 8 and end 12.
            if (!TextUtils.isEmpty(mRequestEntity.txt)){
                int start = moveChooseItem.arrange_name.indexOf(mRequestEntity.txt);
                if (start >= 0) {
                    int end = moveChooseItem.arrange_name.indexOf(mRequestEntity.txt) + mRequestEntity.txt.length();
                    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), start, end, 18);
                }
            }
            mTv_title.setText(spannableString);

            // An empty or null time hides its line, so recycled rows never keep a previous item's
            // text.
            if (TextUtils.isEmpty(moveChooseItem.view_time)){
                mTv_pre_time.setVisibility(View.GONE);
            } else {
                mTv_pre_time.setVisibility(View.VISIBLE);
                mTv_pre_time.setText(getResources().getString(R.string.choose_pre_time,moveChooseItem.view_time));
            }

            if (TextUtils.isEmpty(moveChooseItem.choose_time)){
                mTv_choose_time.setVisibility(View.GONE);
            } else {
                mTv_choose_time.setVisibility(View.VISIBLE);
                mTv_choose_time.setText(getResources().getString(R.string.choose_time,moveChooseItem.choose_time));
            }
        }
    }
    class SelectTeacherAdapter extends RecyclerView.Adapter<SelectTeacherViewHolder> {

        @NonNull
        @Override
        public SelectTeacherViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SelectTeacherViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_online_course_search,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull SelectTeacherViewHolder holder, int position) {
            // setDate runs before the item is stored, and the click listener reads moveChooseItem
            // only after binding.
            holder.setDate(list_teahcers.get(position));
            holder.moveChooseItem = list_teahcers.get(position);

        }

        @Override
        public int getItemCount() {
            return list_teahcers.size();
        }
    }

    class RecordCourseAdapter extends RecyclerView.Adapter<RecordCourseAdapter.RecordEduHolder> {

        @Override
        public int getItemCount() {
            // Returns 0 when the list is null and its size otherwise.
            return courseRecordBeans == null ? 0 : courseRecordBeans.size();
        }

        @Override
        public void onBindViewHolder(RecordEduHolder holder, int position) {
            holder.setContent(courseRecordBeans.get(position));
        }

        @Override
        public RecordEduHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(OnlineCourseSearchActivity.this).inflate(R.layout.item_choseclass, parent, false);
            return new RecordEduHolder(view);
        }

        /**
         * History row; a tap reruns the search for the stored name.
         */
        class RecordEduHolder extends RecyclerView.ViewHolder {
            private TextView item_chose_class;
            private CourseRecordBean recordBean;

            public RecordEduHolder(View itemView) {
                super(itemView);
                item_chose_class = (TextView) itemView.findViewById(R.id.item_chose_class);
                itemView.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        // Sets the query and fills the box, which fires the text watcher and shows
                        // the clear icon. updateRecord then refreshes the entry's time so it moves
                        // to the top, and getCourse fetches the results.
                        mRequestEntity.txt = recordBean.name;
                        search.setText(recordBean.name);
                        updateRecord(recordBean.name);
                        getCourse();
                    }
                });
            }

            /**
             * The argument must be a CourseRecordBean; the bean is kept so the click listener can
             * read its name.
             */
            public void setContent(Object object) {
                recordBean = (CourseRecordBean) object;
                item_chose_class.setText(recordBean.name);
            }
        }
    }
}
