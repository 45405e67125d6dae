/*
 * Lets a teacher enter one exam's scores for a class and save them. onCreate reads the homepage
 * entity from the intent and builds two RecyclerViews: a student column and a score grid whose
 * span count equals the number of shown columns. It then loads the record, and setData fills the
 * shown lists and their "All" copies. The search box filters the shown lists from the full ones,
 * and the two rank check boxes add or drop ranking columns through listDataControl and rebuild the
 * score adapter. Every score the adapter reports as saved goes into a SparseArray, which the right
 * title button submits.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.exam_grade;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.adapter.ExamGradeRecordNumAdapter;
import garneRio.EduYunClient.plugin.plugin_homeschool.adapter.ExamGradeRecordScoreAdapter;
import garneRio.EduYunClient.plugin.plugin_homeschool.bean.ExamGetRecordEntity;
import garneRio.EduYunClient.plugin.plugin_homeschool.bean.ExamTeacherHomepageEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.NoScrollRecyclerView;

/**
 * Implements the check-box listener itself so both rank boxes reach onCheckedChanged, which tells
 * them apart by view id.
 */
public class ExamGradeRecordActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {
    private NoScrollRecyclerView mGrade_record_rv, mGrade_score_rv;
    private ExamTeacherHomepageEntity mHomePageEntity;
    /**
     * Shown student list, bound to mNumAdapter and narrowed by the search box;
     * mExamGetRecordStudentAll keeps every student from the last load so filtering can start over
     * each time.
     */
    private List<ExamGetRecordEntity.ExamGetRecordStudent> mExamGetRecordStudents;
    /**
     * mExamStudies holds the shown column headers and sets the grid's span count; mExamStudiesAll
     * keeps every header, ranking columns included, so a hidden column can be restored.
     */
    private List<ExamGetRecordEntity.ExamGetRecordStudy> mExamStudies, mExamStudiesAll;
    /**
     * mExamScores is the shown, filtered row list given to the score adapter; mExamScoreRows holds
     * every row and shares the same row objects, so dropping a cell from a row in mExamScoreRows
     * also drops it from the shown rows; mExamScoresAll comes from score_list_all and is only read
     * as the source of restored cells.
     */
    private List<ExamGetRecordEntity.ExamGetRecordScoreRow> mExamScores, mExamScoresAll, mExamScoreRows;
    private List<ExamGetRecordEntity.ExamGetRecordStudent> mExamGetRecordStudentAll;
    private LinearLayout mLl_check, mLl_all;
    private CheckBox mCb_rank_class, mCb_rank_grade;
    private ExamGradeRecordNumAdapter mNumAdapter;
    private ExamGradeRecordScoreAdapter mScoreAdapter;
    private GridLayoutManager mScoreManager;
    private ScrollView scroll;
    private HorizontalScrollView horSroll;
    private ImageView mIv_find;
    private EditText mEt_find;
    private TextView mTv_class;
    /**
     * Sent unchanged with the single load request in initData; nothing here requests a further
     * page.
     */
    private int lastId = 0, page_size = 9999;
    /**
     * Search text passed to the load request; afterTextChanged declares its own local txt, so
     * typing does not change this field.
     */
    private String txt = "";
    private Paint mPaint = null, mExam_singlePaint = null, mExam_doublePaint = null,
            mPaint_word, mPaint_title;
    //横向滚动位置(x)和纵向滚动位置(y)，用来控制成绩列表的嵌套滚动
    int x, y;

    public void setX(int x) {
        this.x = x;
    }

    public int getX() {
        return x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getY() {
        return y;
    }

    /**
     * Scores edited since the last load, keyed 0, 1, 2 and so on in the order first saved; created
     * in initData and sent whole by onClickRight.
     */
    private SparseArray<ExamGetRecordEntity.ExamGetRecordScore> mExamRecordScore;

    @Override
    public void initTitle() {
        // The middle title is set only when the intent carried an entity with a non-empty name.
        if (mHomePageEntity != null)
            if (!TextUtils.isEmpty(mHomePageEntity.name))
                setTitleMiddle(mHomePageEntity.name);
        setDefaultBack();
        setTitleRight("保存");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the intent and creates the "All" lists before the layout is set; initView and
        // initData run only when an entity was passed, otherwise the layout stays empty and
        // nothing loads.
        IntentData();
        setContentView(R.layout.activity_exam_grade_record);
        if (mHomePageEntity == null) {
            return;
        }
        initView();
        initData();
    }

    @Override
    public void onClickLeft() {
        setBack();
    }

    @Override
    public void onBackPressed() {
        setBack();
    }

    /**
     * Both the title's left button and the back key go through this confirm dialog; the activity
     * finishes only on confirm.
     */
    public void setBack() {
        CommonDialog.Build(this).setTitle("提示").setMessage("您当前正在录入考试成绩，确定返回吗？")
                .setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).showconfirm();
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        showLoad();
        // Submits only the cells collected in mExamRecordScore, with the exam and class ids from
        // the intent's entity; the listener receives either a message or an error string.
        ExamGetRecordEntity.saveRecord(this, mHomePageEntity.exam_id, mHomePageEntity.class_id, mExamRecordScore, new OnNetRequestListener<String>() {
            @Override
            public void onRequest(String str, String err) {
                dismissLoad();
                if (!TextUtils.isEmpty(err)) {
                    showMessage(err);
                } else {
                    showMessage(str);
                    // On success the static isChanged flag on the adapter class is raised from 0
                    // to 1 before finishing; any other value is left untouched.
                    if (ExamGradeRecordScoreAdapter.isChanged == 0) {
                        ExamGradeRecordScoreAdapter.isChanged = 1;
                    }
                    finish();
                }
            }
        });
    }

    private void initData() {
        // The edit map is created fresh before the request, so a reload starts with no pending
        // cells.
        mExamRecordScore = new SparseArray<>();
        showLoad();
        ExamGetRecordEntity.getExamRecord(this, mHomePageEntity.exam_id, mHomePageEntity.class_id, lastId, page_size
                , txt, new OnNetRequestListener<ExamGetRecordEntity>() {
                    @Override
                    public void onRequest(ExamGetRecordEntity entity, String err) {
                        dismissLoad();
                        // An empty error is taken as success and the entity is handed to setData.
                        if (TextUtils.isEmpty(err)) {
                            setData(entity);
                        } else {
                            showMessage(err);
                        }
                    }
                });
    }

    private void setData(ExamGetRecordEntity entity) {
        // can_edit_rank 0 hides the two rank check boxes; any other value shows them.
        if (entity.can_edit_rank == 0) {
            mLl_check.setVisibility(View.GONE);
        } else {
            mLl_check.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(entity.title)) {
            mTv_class.setText(entity.title);
        }
        // The shown list and the "All" list both start from the same server data. Filtering copies
        // from the full lists and column toggling from the "All" lists.
        mExamGetRecordStudents.clear();
        mExamGetRecordStudentAll.clear();
        if (!ListUtil.isEmpty(entity.student_list)) {
            mExamGetRecordStudents.addAll(entity.student_list);
            mExamGetRecordStudentAll.addAll(entity.student_list);
            mNumAdapter.notifyDataSetChanged();
        }
        mExamScores.clear();
        mExamStudies.clear();
        mExamStudiesAll.clear();
        mExamScoresAll.clear();
        mExamScoreRows.clear();
        if (!ListUtil.isEmpty(entity.study_list)) {
            mExamStudies.addAll(entity.study_list);
            mExamStudiesAll.addAll(entity.study_list);
        }
        if (!ListUtil.isEmpty(entity.score_list)) {
            mExamScores.addAll(entity.score_list);
            mExamScoreRows.addAll(entity.score_list);
            // score_list_all is copied only when score_list is non-empty, so with no rows there is
            // nothing to restore from.
            mExamScoresAll.addAll(entity.score_list_all);
        }
        // Both ranking columns (-1 class, -2 grade) are dropped right after loading, so the grid
        // starts without them until a box is checked.
        listDataControl(false, -1);
        listDataControl(false, -2);
        // Span count equals the shown column count so each grid row is one student;
        // GridLayoutManager rejects a span count below 1, hence the floor for an empty header
        // list. Example: 5 subject headers and no rank columns give 5 spans.
        mScoreManager.setSpanCount(Math.max(1, mExamStudies.size()));
        mScoreAdapter.notifyDataSetChanged();
        // The whole table stays hidden until the first successful load.
        mLl_all.setVisibility(View.VISIBLE);
    }

    private void IntentData() {
        mHomePageEntity = (ExamTeacherHomepageEntity) getIntent().getSerializableExtra("IntentData");
        // These four lists are created here and the shown lists in initRec; all must exist before
        // setData runs.
        mExamGetRecordStudentAll = new ArrayList<>();
        mExamScoresAll = new ArrayList<>();
        mExamScoreRows = new ArrayList<>();
        mExamStudiesAll = new ArrayList<>();
    }

    private void initView() {
        scroll = (ScrollView) findViewById(R.id.scroll);
        horSroll = (HorizontalScrollView) findViewById(R.id.horSroll);
        mEt_find = (EditText) findViewById(R.id.et_find);
        mIv_find = (ImageView) findViewById(R.id.iv_find);
        mTv_class = (TextView) findViewById(R.id.tv_class);
        mGrade_record_rv = (NoScrollRecyclerView) findViewById(R.id.grade_record_rv);
        mGrade_score_rv = (NoScrollRecyclerView) findViewById(R.id.grade_score_rv);
        mLl_check = (LinearLayout) findViewById(R.id.ll_check);
        mLl_all = (LinearLayout) findViewById(R.id.ll_all);
        mCb_rank_class = (CheckBox) findViewById(R.id.cb_rank_class);
        mCb_rank_grade = (CheckBox) findViewById(R.id.cb_rank_grade);

        mCb_rank_class.setOnCheckedChangeListener(this);
        mCb_rank_grade.setOnCheckedChangeListener(this);
        // Clearing the text fires afterTextChanged, which refills both shown lists with every row.
        mIv_find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEt_find.setText("");
            }
        });
        mEt_find.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }


            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String txt = editable.toString().trim();
                int len = txt.length();
                // With text the icon becomes an enabled clear button; with none it shows the
                // search glyph and is disabled.
                if (len > 0) {
                    mIv_find.setImageResource(R.drawable.clear_edit);
                    mIv_find.setEnabled(true);
                } else {
                    mIv_find.setImageResource(R.drawable.find);
                    mIv_find.setEnabled(false);
                }

                // The search text is matched against both name and student number. Both lists are
                // rebuilt from their full copies, so clearing the field restores every row. An
                // empty string matches every student.
                mExamGetRecordStudents.clear();
                for (int i = 0; i < mExamGetRecordStudentAll.size(); i++) {
                    ExamGetRecordEntity.ExamGetRecordStudent student = mExamGetRecordStudentAll.get(i);
                    // Case-sensitive substring match, so for example "12" matches student numbers
                    // 2012 and 1203.
                    if (student.name.contains(txt) || student.student_num.contains(txt)) {
                        mExamGetRecordStudents.add(student);
                    }
                }

                mExamScores.clear();
                // Filtering starts from mExamScoreRows rather than mExamScoresAll, so rows keep
                // whichever ranking columns are currently shown.
                for (int i = 0; i < mExamScoreRows.size(); i++) {
                    ExamGetRecordEntity.ExamGetRecordScoreRow student = mExamScoreRows.get(i);
                    if (student.name.contains(txt) || student.student_num.contains(txt)) {
                        mExamScores.add(student);
                    }
                }
                mNumAdapter.notifyDataSetChanged();
                mScoreAdapter.notifyDataSetChanged();

            }
        });
        initRec();
    }

    private void initRec() {
        // One vertical list for the student column; fixed size tells the RecyclerView that adapter
        // changes do not alter its own size.
        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mGrade_record_rv.setLayoutManager(gridLayoutManager);
        mGrade_record_rv.setHasFixedSize(true);

        mExamGetRecordStudents = new ArrayList<>();
        mNumAdapter = new ExamGradeRecordNumAdapter(this, mExamGetRecordStudents);
        mGrade_record_rv.setAdapter(mNumAdapter);


        mExamStudies = new ArrayList<>();
        mExamScores = new ArrayList<>();

        mScoreManager = new GridLayoutManager(this, 1);
        mScoreManager.setOrientation(RecyclerView.VERTICAL);
        mGrade_score_rv.setLayoutManager(mScoreManager);
        mGrade_score_rv.setHasFixedSize(true);
        // One-pixel divider thickness shared by both decorations; of the paints below, only mPaint
        // and mPaint_title are drawn by these decorations.
        final int divder_size = getResources().getDimensionPixelSize(R.dimen.common_px_1);
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.gray_content));
        mExam_singlePaint = new Paint();
        mExam_singlePaint.setColor(getResources().getColor(R.color.white_exam_record_bg));
        mExam_doublePaint = new Paint();
        mExam_doublePaint.setColor(getResources().getColor(R.color.grey_exam_record_bg));
        mPaint_word = new Paint();
        mPaint_word.setColor(getResources().getColor(R.color.grey_exam_record_word));
        mPaint_title = new Paint();
        mPaint_title.setColor(getResources().getColor(R.color.custom_orange_bg));
        mGrade_record_rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                // Draws a divider under every visible child except the first, in the gap reserved
                // by getItemOffsets.
                final int childCount = parent.getChildCount();
                final int left = parent.getPaddingLeft();
                final int right = parent.getWidth() - parent.getPaddingRight();
                for (int i = 1; i < childCount; i++) {
                    final View child = parent.getChildAt(i);
                    final float top = child.getBottom();
                    final float bottom = top + divder_size;
                    c.drawRect(left, top, right, bottom, mPaint);
                }
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Reserves divder_size pixels under each student row so the line drawn in onDraw
                // does not overlap the next row.
                outRect.bottom = divder_size;

            }
        });


        mGrade_score_rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                final int childCount = parent.getChildCount();
                final int left = parent.getPaddingLeft();
                final int right = parent.getWidth() - parent.getPaddingRight();
                if (ListUtil.isEmpty(mExamStudies)) {
                    return;
                }
                //绘制表头右侧的背景
                final View viewTitle = parent.getChildAt(mExamStudies.size() - 1);
                c.drawRect(viewTitle.getRight(), viewTitle.getTop(), parent.getRight(), viewTitle.getBottom(), mPaint_title);

                //每个之间的间隔
                for (int i = mExamStudies.size(); i < childCount; i++) {
                    final View child = parent.getChildAt(i);
                    final float top = child.getBottom();
                    final float bottom = top + divder_size;


                    final float left_vertical = child.getLeft();
                    final float right_vertical = left_vertical + divder_size;

                    c.drawRect(left, top, right, bottom, mPaint);
                    c.drawRect(left_vertical, child.getTop(), right_vertical, bottom, mPaint);

                    // The child at each multiple of the column count, such as 4, 8 and 12 with 4
                    // columns, also gets a line on its right edge.
                    if (i % mExamStudies.size() == 0) {
                        c.drawRect(child.getRight(), child.getTop(), child.getRight() + divder_size, child.getBottom(), mPaint);
                    }
                }
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Reserves a divider-high gap under every grid cell, header cells included.
                outRect.bottom = divder_size;
            }
        });

        setAdapter();

    }

    private void setAdapter() {
        // Builds a new adapter over the shown rows and headers; it is called again on each rank
        // toggle, which also re-registers both listeners and the scroll callbacks.
        mScoreAdapter = new ExamGradeRecordScoreAdapter(this, mExamScores, mExamStudies);
        mScoreAdapter.setOnEditTextScoreListener(new ExamGradeRecordScoreAdapter.OnEditTextScoreListener() {
            @Override
            public void onResultScore(String id, String studyName, int pos, int part) {
                // part 0 and any other value pick two different tip strings, both formatted with
                // the student's name and number, the subject name and id; pos is read as an index
                // into the shown, filtered student list.
                if (part == 0) {
                    ExamGetRecordEntity.ExamGetRecordStudent student = mExamGetRecordStudents.get(pos);
                    showMessage(getResources().getString(R.string.exam_score_tip, student.name, student.student_num, studyName, id));
                } else {
                    ExamGetRecordEntity.ExamGetRecordStudent student = mExamGetRecordStudents.get(pos);
                    showMessage(getResources().getString(R.string.exam_score_tip_text, student.name, student.student_num, studyName, id));
                }

            }
        });
        mScoreAdapter.setOnSavetScoreListener(new ExamGradeRecordScoreAdapter.OnSaveScoreListener() {
            @Override
            public void onSaveScore(ExamGetRecordEntity.ExamGetRecordScore score, int pos) {
                // Each edited cell is kept once, found by the cell itself (a student's score in one
                // subject), not by pos, which points at other cells once the list is filtered or a
                // column toggled. The cell holds the latest score. Only this map is sent on save,
                // so untouched cells are never submitted.
                if (mExamRecordScore.indexOfValue(score) < 0) {
                    // Using the current size as key keeps keys dense: the first three distinct
                    // cells get 0, 1 and 2.
                    mExamRecordScore.put(mExamRecordScore.size(), score);
                }
            }
        });
        mGrade_score_rv.setAdapter(mScoreAdapter);

        // Below that level neither listener is set, so x and y stay 0 and the grid keeps its
        // default nested scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// setOnScrollChangeListener 这个api是23.
            scroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int x, int y, int oldX, int oldY) {
                    // Tracing the branches: for any y of 0 or more the final else leaves nested
                    // scrolling enabled; with y negative it is disabled when y is below the last
                    // horizontal x and enabled otherwise, e.g. y -5 and x 0 disable it.
                    setY(y);
                    if (getY() > 0) {
                        if (getY() > getX()) {
                            mGrade_score_rv.setNestedScrollingEnabled(false);
                        }
                    }
                    if (getY() < 0) {
                        if (getY() < getX()) {
                            mGrade_score_rv.setNestedScrollingEnabled(false);
                        } else {
                            mGrade_score_rv.setNestedScrollingEnabled(true);
                        }
                    } else {
                        mGrade_score_rv.setNestedScrollingEnabled(true);
                    }
                }
            });

            horSroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int x, int y, int oldX, int oldY) {
                    // Only records the horizontal offset; it is read at the next vertical scroll.
                    setX(x);
                }
            });
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.cb_rank_class://班级排名
                // Shows or hides the class rank column, resizes the grid to the new column count,
                // then rebuilds the adapter and passes both boxes' states so its cells match the
                // headers.
                listDataControl(b, -1);
                mScoreManager.setSpanCount(Math.max(1, mExamStudies.size()));
                setAdapter();
                mScoreAdapter.setCheck(b, mCb_rank_grade.isChecked());
                break;
            case R.id.cb_rank_grade://年级排名
                // Same steps for the grade rank column, passing the class box's current state
                // alongside.
                listDataControl(b, -2);
                mScoreManager.setSpanCount(Math.max(1, mExamStudies.size()));
                setAdapter();
                mScoreAdapter.setCheck(mCb_rank_class.isChecked(), b);
                break;
        }
    }

    /**
     * Shows or hides a ranking column. study_id -1 is the class ranking column and -2 the grade
     * ranking column, matching the two check boxes. With isAdd false, the matching column header
     * is dropped from mExamStudies and the matching cell from every score row. With isAdd
     * true, they are copied back from the "All" lists.
     */
    private void listDataControl(boolean isAdd, int study_id) {
        //取消选择
        if (!isAdd) {
            //删除list成绩的对象
            for (int i = 0; i < mExamScoreRows.size(); i++) {
                // Drops each cell with this study_id from the full rows; because the shown rows
                // are the same objects, the shown grid loses the cell too.
                ExamGetRecordEntity.ExamGetRecordScoreRow score = mExamScoreRows.get(i);
                for (int j = 0; j < score.rows.size(); j++) {
                    ExamGetRecordEntity.ExamGetRecordScore s = score.rows.get(j);
                    if (s.study_id == study_id) {
                        score.rows.remove(s);
                    }
                }
            }

            //删除list表头对象
            for (int i = 0; i < mExamStudies.size(); i++) {
                ExamGetRecordEntity.ExamGetRecordStudy s = mExamStudies.get(i);
                if (s.study_id == study_id) {
                    mExamStudies.remove(s);
                }
            }
        }
        //勾选上
        else {
            // Restored headers and cells are appended at the end, so ranking columns appear right
            // of the subjects in the order checked, e.g. grade then class gives headers ending -2,
            // -1.
            for (int i = 0; i < mExamStudiesAll.size(); i++) {
                ExamGetRecordEntity.ExamGetRecordStudy s = mExamStudiesAll.get(i);
                if (s.study_id == study_id) {
                    mExamStudies.add(s);
                }
            }
            //加入list成绩的对象
            for (int i = 0; i < mExamScoresAll.size(); i++) {
                ExamGetRecordEntity.ExamGetRecordScoreRow scoreAll = mExamScoresAll.get(i);
                // Rows are paired by position: row i of score_list_all supplies cells for row i of
                // score_list, so both must list students in the same order and mExamScoreRows must
                // have at least as many rows.
                ExamGetRecordEntity.ExamGetRecordScoreRow score = mExamScoreRows.get(i);
                int size = scoreAll.rows.size();
                for (int j = 0; j < size; j++) {
                    ExamGetRecordEntity.ExamGetRecordScore s = scoreAll.rows.get(j);
                    if (s.study_id == study_id) {
                        score.rows.add(s);
                    }
                }
            }
        }
    }


}
