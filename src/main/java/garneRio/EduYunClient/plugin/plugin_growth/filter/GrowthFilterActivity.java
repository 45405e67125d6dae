/*
 * Lets the user edit one FilterData: either the range for viewing footprints (range_id 1) or the
 * visibility of published ones (range_id 2). The user picks all, part or self, and within part
 * picks identities, family, classes and schools. onCreate checks range_id and loads the shared
 * GrowthDBImpl caches if needed; initData then seeds the class and school id sets from flags on
 * the cached records, drops ids no longer cached and draws the state. Clicks and the picker
 * activities' results edit the two id sets and filterData, then call upState and the text
 * refreshers. onClickRight writes everything back to the shared caches and flags, persists the
 * FilterData on the growth database thread, and finishes.
 */
package garneRio.EduYunClient.plugin.plugin_growth.filter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_growth.db.ClassSelectData;
import garneRio.EduYunClient.plugin.plugin_growth.db.FilterData;
import garneRio.EduYunClient.plugin.plugin_growth.db.FilterDataDBImpl;
import garneRio.EduYunClient.plugin.plugin_growth.db.GrowthDBImpl;
import garneRio.EduYunClient.plugin.plugin_growth.db.SchoolP;
import garneRio.EduYunClient.plugin.plugin_growth.db.SchoolR;
import garneRio.EduYunClient.plugin.plugin_growth.range.GrowthRangeClassActivity;
import garneRio.EduYunClient.plugin.plugin_growth.range.GrowthRangeSchoolActivity;
import garneRio.EduYunClient.plugin.plugin_growth.util.FilterDataUtil;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Listens to DBCacheChange from onCreate until onDestroy, so the class and school choices are
 * pruned and redrawn whenever the cached lists change while the screen is open.
 */
public class GrowthFilterActivity extends BaseTitleActivity implements View.OnClickListener, DBCacheChange.onDBCacheChangeListener {
    /**
     * Intent extra read in onCreate; only 1 and 2 are accepted, so a caller that omits it gets the
     * default 0 and the screen closes at once.
     */
    public static final String RANGE_ID_KEY = "range_id";
    /**
     * Request codes that onActivityResult uses to tell the class picker's result from the school
     * picker's.
     */
    private final int REQUESTCODE_CLASS = 3;
    private final int REQUESTCODE_SCHOOL = 2;

    private TextView labelAll;
    private TextView labelPart;
    private TextView labelSelf;
    private TextView textAll;
    private TextView textPart;
    private ImageView allIcon;
    private ImageView partIcon;
    private ImageView selfIcon;

    /**
     * Ids the user currently has chosen; they live only here until onClickRight copies them onto
     * the cached records' flags.
     */
    private final Set<Integer> selectedClassIds = new HashSet<>();
    private final Set<Integer> selectedSchoolIds = new HashSet<>();
    /**
     * Built in onCreate from range_id, then overwritten in initData by any stored settings for
     * that range_id; range selects all (1), part (2) or self (3).
     */
    private FilterData filterData = null;

    private View teacherBox;
    private View parentBox;
    private View studentBox;

    private ImageView familyIcon;

    private ImageView classIcon;
    private ImageView schoolIcon;
    private TextView classText;
    private TextView schoolText;

    private LinearLayout schoolLayout;

    private RelativeLayout classBtn;
    private RelativeLayout schoolBtn;

    private LinearLayout partlayout;

    private ImageView partFlag;

    /**
     * Full open or close time in milliseconds; the animators scale it by how far the layout still
     * has to travel.
     */
    public final int DURATION = 400;
    /**
     * Kept so a new open or close can cancel one still running instead of two animators fighting
     * over the scale.
     */
    ValueAnimator mAnimator;

    /**
     * Natural height of the part layout, taken in updateLayout; the animation multiplies it by the
     * current scale, so it must be measured before any open or close runs.
     */
    public int mViewHeight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_filter);
        // A missing extra gives 0, which fails the check below and ends the activity before any
        // view state is touched.
        int range_id = getIntent().getIntExtra(RANGE_ID_KEY, 0);
        if (range_id != 1 && range_id != 2) {
            showMessage("invalid range");
            finish();
            return;
        }
        // The return above keeps filterData null only for an activity that is already finishing,
        // so the code below can rely on it.
        filterData = new FilterData(range_id);
        init();
        initUi();
        // Registered before the possibly slow load so a cache change during loading still reaches
        // change().
        DBCacheChange.addDBCacheChangeListener(this);
        // The first visit loads the shared caches with a loading indicator and only then runs
        // initData; later visits reuse them and fill the screen at once.
        if (GrowthDBImpl.filterArray == null) {
            showLoad();
            GrowthDBImpl.initData(this, new Runnable() {
                @Override
                public void run() {
                    dismissLoad();
                    initData();
                }
            });
        } else {
            initData();
        }
    }

    @Override
    public void onDestroy() {
        DBCacheChange.removeDBCacheChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void change(int type, int sub_type, long id) {
        switch (type) {
            case 2:
                // new Handler() is bound to the looper of the thread calling change, so the
                // refresh runs in a later message on that thread rather than inside the listener
                // call.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        checkSelectedValid();
                        updateLayout();
                        updateClassText();
                        updateSchoolName();
                    }
                });
                break;
            case 10:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        checkSelectedValid();
                        updateLayout();
                        updateSchoolName();
                    }
                });
                break;
            default:

                break;
        }
    }

    /**
     * Only the wording differs between the two ranges; the layout and ids stay the same.
     */
    private void initUi() {
        switch (filterData.range_id) {
            case 1:
                setTitleMiddle("筛选范围");
                labelAll.setText("查看全部");
                textAll.setText("查看平台所有用户发布的足迹");
                labelPart.setText("查看部分");
                textPart.setText("选择部分范围查看足迹");
                labelSelf.setText("仅查看自己");
                break;
            case 2:
                setTitleMiddle("可见范围");
                labelAll.setText("全部可见");
                textAll.setText("平台所有用户可看见您发布的足迹");
                labelPart.setText("部分可见");
                textPart.setText("选中范围的用户可见");
                labelSelf.setText("仅自己可见");
                break;
        }
    }

    private void initData() {
        FilterData tempData;
        // filterArray is keyed by range_id; the null default means no stored settings, and then
        // the FilterData from onCreate is kept as is.
        if (GrowthDBImpl.filterArray != null) {
            tempData = GrowthDBImpl.filterArray.get(filterData.range_id, null);
        } else {
            tempData = null;
        }
        if (tempData != null) {
            filterData.copyData(tempData);
        }

        // Sets the expanded or collapsed look directly, with no animation. upState later calls
        // open or close on a layout that is already at its end scale, so nothing animates on first
        // show. The rotations match the animator's formula: scale 1 gives -90 and scale 0 gives
        // 90.
        if (filterData.range == 2) {
            partlayout.setScaleY(1);
            partFlag.setRotation(-90);
        } else {
            partlayout.setScaleY(0);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) partlayout.getLayoutParams();
            layoutParams.height = 0;
            partlayout.setLayoutParams(layoutParams);
            partFlag.setRotation(90);
        }

        // Runs before upState so mViewHeight and the class and school button visibility are
        // settled before the icons and texts that depend on them.
        updateLayout();

        // Viewing (range_id 1) reads flag_list and the SchoolR list; visibility (range_id 2) reads
        // flag_publish and the SchoolP list. onClickRight writes back to the same fields.
        switch (filterData.range_id) {
            case 1:
                if (GrowthDBImpl.classArray != null) {
                    int size = GrowthDBImpl.classArray.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            ClassSelectData classSelectData = GrowthDBImpl.classArray.valueAt(i);
                            if (classSelectData.flag_list != 0) {
                                selectedClassIds.add(classSelectData.class_id);
                            }
                        }
                    }
                }

                if (GrowthDBImpl.schoolRArray != null) {
                    int size = GrowthDBImpl.schoolRArray.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            SchoolR schoolR = GrowthDBImpl.schoolRArray.valueAt(i);
                            if (schoolR.flag != 0) {
                                selectedSchoolIds.add(schoolR.school_id);
                            }
                        }
                    }
                }
                break;
            case 2:
                if (GrowthDBImpl.classArray != null) {
                    int size = GrowthDBImpl.classArray.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            ClassSelectData classSelectData = GrowthDBImpl.classArray.valueAt(i);
                            if (classSelectData.flag_publish != 0) {
                                selectedClassIds.add(classSelectData.class_id);
                            }
                        }
                    }
                }

                if (GrowthDBImpl.schoolPArray != null) {
                    int size = GrowthDBImpl.schoolPArray.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            SchoolP schoolP = GrowthDBImpl.schoolPArray.valueAt(i);
                            if (schoolP.flag != 0) {
                                selectedSchoolIds.add(schoolP.school_id);
                            }
                        }
                    }
                }
                break;
            default:
                return;
        }
        // Drops any chosen id whose record is missing from the current cache before anything is
        // drawn.
        checkSelectedValid();

        upState();
        updateClassText();
        updateSchoolName();
    }

    /**
     * Removes from selectedIds every id that is absent from allIds. Null sets or an empty
     * selection return at once.
     */
    private void deleteInvalidId(Set<Integer> selectedIds, Set<Integer> allIds) {
        if (selectedIds == null || allIds == null) {
            return;
        }

        if (selectedIds.size() == 0) {
            return;
        }

        boolean toastError = false;
        // Only one id is removed per pass, and the loop breaks right after it, so the for-each
        // never continues over a set it has just changed. The recursive call then starts a fresh
        // iteration. Example: selected {3,5,8} with allIds {3,8} removes 5, recurses, finds
        // nothing missing and stops.
        for (int selectedId : selectedIds) {
            if (!allIds.contains(selectedId)) {
                toastError = true;
                selectedIds.remove(selectedId);
                break;
            }
        }
        if (toastError) {
            deleteInvalidId(selectedIds, allIds);
        }
    }

    /**
     * A null cache array leaves the matching selection untouched, while an empty one clears it.
     * Class ids are checked against the class array's keys and school ids against the school list
     * for this range_id.
     */
    private void checkSelectedValid() {
        //将已选择id的依据进行过滤
        Set<Integer> allIds = new HashSet<>();
        if (GrowthDBImpl.classArray != null) {
            int size = GrowthDBImpl.classArray.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    allIds.add(GrowthDBImpl.classArray.keyAt(i));
                }
                deleteInvalidId(selectedClassIds, allIds);
            } else {
                selectedClassIds.clear();
            }
        }
        // The same set is reused for the school ids, so it must be emptied first or class keys
        // would count as valid school ids.
        allIds.clear();
        switch (filterData.range_id) {
            case 1:
                if (GrowthDBImpl.schoolRArray != null) {
                    int size = GrowthDBImpl.schoolRArray.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            allIds.add(GrowthDBImpl.schoolRArray.keyAt(i));
                        }
                        deleteInvalidId(selectedSchoolIds, allIds);
                    } else {
                        selectedSchoolIds.clear();
                    }
                }
                break;
            case 2:
                if (GrowthDBImpl.schoolPArray != null) {
                    int size = GrowthDBImpl.schoolPArray.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            allIds.add(GrowthDBImpl.schoolPArray.keyAt(i));
                        }
                        deleteInvalidId(selectedSchoolIds, allIds);
                    } else {
                        selectedSchoolIds.clear();
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result replaces the whole selection with the returned list; a missing or empty
        // list leaves the selection empty. Cancelled results change nothing.
        switch (requestCode) {
            case REQUESTCODE_CLASS:
                if (resultCode == RESULT_OK && data != null) {
                    selectedClassIds.clear();
                    ArrayList<Integer> temp = data.getIntegerArrayListExtra("classids");
                    if (temp != null && temp.size() > 0) {
                        selectedClassIds.addAll(temp);
                    }
                    // Runs before upState so that if the picker emptied the selection, the family
                    // option it may switch on is drawn right away.
                    checkPartSelected();
                    updateClassText();
                    upState();
                }
                break;
            case REQUESTCODE_SCHOOL:
                if (resultCode == RESULT_OK && data != null) {
                    selectedSchoolIds.clear();
                    ArrayList<Integer> temp = data.getIntegerArrayListExtra("schoolids");
                    if (temp != null && temp.size() > 0) {
                        selectedSchoolIds.addAll(temp);
                    }
                    checkPartSelected();
                    updateSchoolName();
                    upState();
                }
                break;
        }
    }

    /**
     * Shows the class and school rows only when the matching cache holds at least one entry, and
     * hides their container when neither does. The visibility set here decides whether the text
     * and icon updates run at all.
     */
    private void updateLayout() {
        boolean haveClass = false;
        boolean haveSchool = false;
        if (GrowthDBImpl.classArray != null && GrowthDBImpl.classArray.size() > 0) {
            haveClass = true;
        }
        switch (filterData.range_id) {
            case 1:
                if (GrowthDBImpl.schoolRArray != null && GrowthDBImpl.schoolRArray.size() > 0) {
                    haveSchool = true;
                }
                break;
            case 2:
                if (GrowthDBImpl.schoolPArray != null && GrowthDBImpl.schoolPArray.size() > 0) {
                    haveSchool = true;
                }
                break;
        }

        if (!haveClass && !haveSchool) {
            schoolLayout.setVisibility(View.GONE);
        } else {
            schoolLayout.setVisibility(View.VISIBLE);
            if (haveClass) {
                classBtn.setVisibility(View.VISIBLE);
            } else {
                classBtn.setVisibility(View.GONE);
            }

            if (haveSchool) {
                schoolBtn.setVisibility(View.VISIBLE);
            } else {
                schoolBtn.setVisibility(View.GONE);
            }
        }

        //获取布局高度
        partlayout.measure(0, 0);
        mViewHeight = partlayout.getMeasuredHeight();
    }

    private void updateSchoolName() {
        // Hidden rows are skipped, so this must run after updateLayout has set the row's
        // visibility.
        if (schoolBtn.getVisibility() != View.VISIBLE) {
            return;
        }
        if (selectedSchoolIds.size() == 0) {
            schoolText.setText("未选择任何学校");
        } else if (FilterDataUtil.allSchoolSelected(filterData, selectedSchoolIds)) {
            schoolText.setText("全部学校");
        } else {
            // Lists up to 5 names, in the set's iteration order, joined by full-width commas. Ids
            // with no name are skipped and do not count. Example: 7 ids, the second without a
            // name, gives names from the first, third, fourth, fifth and sixth, and then the last
            // comma is removed.
            StringBuilder builder = new StringBuilder();
            int count = 5;
            for (int id : selectedSchoolIds) {
                if (count <= 0) {
                    break;
                }
                // School names come from GrowthDBImpl, while class names below come from
                // DBCacheImpl.
                String name = GrowthDBImpl.getSchoolName(id);
                if (!TextUtils.isEmpty(name)) {
                    builder.append(name).append('，');
                    count--;
                }
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            schoolText.setText(builder.toString());
        }
    }

    /**
     * Same 5-name rule as updateSchoolName, but a full selection is judged by allClassesSelected
     * on the ids alone, with no filterData.
     */
    private void updateClassText() {
        if (classBtn.getVisibility() != View.VISIBLE) {
            return;
        }
        if (selectedClassIds.size() == 0) {
            classText.setText("未选择任何班级");
        } else if (FilterDataUtil.allClassesSelected(selectedClassIds)) {
            classText.setText("全部班级");
        } else {
            StringBuilder builder = new StringBuilder();
            int count = 5;
            for (int id : selectedClassIds) {
                if (count <= 0) {
                    break;
                }
                String name = DBCacheImpl.getClassName(id);
                if (!TextUtils.isEmpty(name)) {
                    builder.append(name).append('，');
                    count--;
                }
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            classText.setText(builder.toString());
        }
    }

    /**
     * Redraws every control from filterData and the two id sets. Choosing part (2) expands the
     * part layout; all (1) and self (3) collapse it.
     */
    private void upState() {
        switch (filterData.range) {
            case 1:
                allIcon.setImageResource(R.drawable.stu_radiobox_on);
                partIcon.setImageResource(R.drawable.stu_radiobox_out);
                selfIcon.setImageResource(R.drawable.stu_radiobox_out);
                closePartLayout();
                break;
            case 2:
                allIcon.setImageResource(R.drawable.stu_radiobox_out);
                partIcon.setImageResource(R.drawable.stu_radiobox_on);
                selfIcon.setImageResource(R.drawable.stu_radiobox_out);
                openPartLayout();
                break;
            case 3:
                allIcon.setImageResource(R.drawable.stu_radiobox_out);
                partIcon.setImageResource(R.drawable.stu_radiobox_out);
                selfIcon.setImageResource(R.drawable.stu_radiobox_on);
                closePartLayout();
                break;
        }

        // flag_identity is a bit set: 4 is teacher, 2 is parent and 1 is student. For example, 6
        // marks teacher and parent.
        teacherBox.setSelected((filterData.flag_identity & 4) != 0);
        parentBox.setSelected((filterData.flag_identity & 2) != 0);
        studentBox.setSelected((filterData.flag_identity & 1) != 0);

        // The icon of a hidden row is left as it was, matching the text refreshers.
        if (classBtn.getVisibility() == View.VISIBLE) {
            if (selectedClassIds.size() > 0) {
                classIcon.setImageResource(R.drawable.stu_checkbox_on);
            } else {
                classIcon.setImageResource(R.drawable.stu_radiobox_out);
            }
        }

        if (schoolBtn.getVisibility() == View.VISIBLE) {
            if (selectedSchoolIds.size() > 0) {
                schoolIcon.setImageResource(R.drawable.stu_checkbox_on);
            } else {
                schoolIcon.setImageResource(R.drawable.stu_radiobox_out);
            }
        }

        if (filterData.flag_family == 0) {
            familyIcon.setImageResource(R.drawable.stu_radiobox_out);
        } else {
            familyIcon.setImageResource(R.drawable.stu_checkbox_on);
        }
    }

    /**
     * Binds the views and click handlers. onCreate calls it before initUi and initData, which both
     * use these fields.
     */
    private void init() {
        labelAll = findViewById(R.id.label_all);
        labelPart = findViewById(R.id.label_part);
        labelSelf = findViewById(R.id.label_self);

        textAll = findViewById(R.id.text_all);
        textPart = findViewById(R.id.text_part);

        allIcon = findViewById(R.id.growth_range_all_check);
        partIcon = findViewById(R.id.growth_range_part_check);
        partFlag = findViewById(R.id.growth_range_part_open_flag);
        selfIcon = findViewById(R.id.growth_range_self_check);

        findViewById(R.id.growth_range_all).setOnClickListener(this);
        findViewById(R.id.growth_range_part).setOnClickListener(this);
        findViewById(R.id.growth_range_self).setOnClickListener(this);
        findViewById(R.id.growth_range_school_check_layout).setOnClickListener(this);
        findViewById(R.id.growth_range_class_check_layout).setOnClickListener(this);
        findViewById(R.id.growth_range_part_family).setOnClickListener(this);

        teacherBox = findViewById(R.id.filter_check_teacher);
        parentBox = findViewById(R.id.filter_check_parent);
        studentBox = findViewById(R.id.filter_check_student);
        teacherBox.setOnClickListener(this);
        parentBox.setOnClickListener(this);
        studentBox.setOnClickListener(this);

        partlayout = findViewById(R.id.growth_range_part_layout);
        schoolLayout = findViewById(R.id.growth_range_part_school_layout);
        classBtn = findViewById(R.id.growth_range_class);
        schoolBtn = findViewById(R.id.growth_range_school);

        familyIcon = findViewById(R.id.growth_range_part_family_check);
        classIcon = findViewById(R.id.growth_range_class_check);
        schoolIcon = findViewById(R.id.growth_range_school_check);

        classText = findViewById(R.id.growth_range_class_text);
        schoolText = findViewById(R.id.growth_range_school_text);

        // The pickers get the current ids so they can pre-check them. No extra is added when the
        // set is empty, which onActivityResult also treats as empty.
        classBtn.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                Intent intent = new Intent(GrowthFilterActivity.this, GrowthRangeClassActivity.class);
                if (selectedClassIds.size() > 0) {
                    intent.putIntegerArrayListExtra("classids",
                            new ArrayList<>(selectedClassIds));
                }
                GrowthFilterActivity.this.startActivityForResult(intent, REQUESTCODE_CLASS);
            }
        });

        schoolBtn.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                Intent intent = new Intent(GrowthFilterActivity.this, GrowthRangeSchoolActivity.class);
                // The school picker gets range_id too, while the class picker does not, since
                // classes use one list for both ranges.
                intent.putExtra("range_id", filterData.range_id);
                if (selectedSchoolIds.size() > 0) {
                    intent.putIntegerArrayListExtra("schoolids",
                            new ArrayList<>(selectedSchoolIds));
                }
                GrowthFilterActivity.this.startActivityForResult(intent, REQUESTCODE_SCHOOL);
            }
        });
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleRight("完成");
    }

    @Override
    public void onClickRight() {
        FilterData tempData = GrowthDBImpl.filterArray.get(filterData.range_id, null);
        if (tempData == null) {
            GrowthDBImpl.filterArray.put(filterData.range_id, filterData);
        } else {
            tempData.copyData(filterData);
        }
        // Turns the chosen ids back into 1 or 0 on every cached record, so records that were not
        // chosen are cleared. The matching save call then stores the flags for this range_id.
        switch (filterData.range_id) {
            case 1:
                if (GrowthDBImpl.classArray != null) {
                    int size = GrowthDBImpl.classArray.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            ClassSelectData classSelectData = GrowthDBImpl.classArray.valueAt(i);
                            if (selectedClassIds.contains(classSelectData.class_id)) {
                                classSelectData.flag_list = 1;
                            } else {
                                classSelectData.flag_list = 0;
                            }
                        }
                    }
                }

                if (GrowthDBImpl.schoolRArray != null) {
                    int size = GrowthDBImpl.schoolRArray.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            SchoolR schoolR = GrowthDBImpl.schoolRArray.valueAt(i);
                            if (selectedSchoolIds.contains(schoolR.school_id)) {
                                schoolR.flag = 1;
                            } else {
                                schoolR.flag = 0;
                            }
                        }
                    }
                }
                GrowthDBImpl.saveListFlag(GrowthFilterActivity.this);
                break;
            case 2:
                if (GrowthDBImpl.classArray != null) {
                    int size = GrowthDBImpl.classArray.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            ClassSelectData classSelectData = GrowthDBImpl.classArray.valueAt(i);
                            if (selectedClassIds.contains(classSelectData.class_id)) {
                                classSelectData.flag_publish = 1;
                            } else {
                                classSelectData.flag_publish = 0;
                            }
                        }
                    }
                }

                if (GrowthDBImpl.schoolPArray != null) {
                    int size = GrowthDBImpl.schoolPArray.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            SchoolP schoolP = GrowthDBImpl.schoolPArray.valueAt(i);
                            if (selectedSchoolIds.contains(schoolP.school_id)) {
                                schoolP.flag = 1;
                            } else {
                                schoolP.flag = 0;
                            }
                        }
                    }
                }
                GrowthDBImpl.savePublishFlag(GrowthFilterActivity.this);
                break;
            default:
                return;
        }

        // The background task receives a separate FilterData built from the current one, plus the
        // application context rather than the activity, because it may run after finish().
        final FilterData newData = new FilterData(filterData);
        final Context appContext = getApplicationContext();
        GrowthDBImpl.GROWTH_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                FilterDataDBImpl filterDataDBImpl = new FilterDataDBImpl(appContext);
                filterDataDBImpl.replace(newData);
            }
        });

        // The result carries no data; the caller only learns that the settings were saved.
        setResult(RESULT_OK, null);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same handler as the title's left button.
        onClickLeft();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.growth_range_all:
                // upState runs only when selectRange returns true.
                if (FilterDataUtil.selectRange(filterData, 1)) {
                    upState();
                }
                break;
            case R.id.growth_range_part:
                // When selectRange returns true for part, all classes and schools are chosen and
                // redrawn. Otherwise the click only toggles the part layout, judged by its current
                // scale, so a half-open layout closes.
                if (FilterDataUtil.selectRange(filterData, 2)) {
                    selectedClassIds.clear();
                    FilterDataUtil.selectedAllClass(selectedClassIds);
                    selectedSchoolIds.clear();
                    FilterDataUtil.selectedAllSchool(filterData, selectedSchoolIds);
                    upState();
                    updateClassText();
                    updateSchoolName();
                } else {
                    if (partlayout.getScaleY() > 0) {
                        closePartLayout();
                    } else {
                        openPartLayout();
                    }
                }
                break;
            case R.id.growth_range_self:
                if (FilterDataUtil.selectRange(filterData, 3)) {
                    upState();
                }
                break;
            case R.id.growth_range_part_family:
                // Turning family off is refused unless a visible class or school row has something
                // chosen, so at least one of family, class or school stays on. Turning it on is
                // always allowed.
                if (filterData.flag_family == 0 || schoolSelected() || classSelected()) {
                    FilterDataUtil.clickFamily(filterData);
                    upState();
                } else {
                    showMessage("请至少选择一个范围!");
                }
                break;
            case R.id.growth_range_class_check_layout:
                // The row's check toggles between every class and none; to choose some classes the
                // user opens the picker through classBtn.
                if (selectedClassIds.size() == 0) {
                    FilterDataUtil.selectedAllClass(selectedClassIds);
                } else {
                    selectedClassIds.clear();
                }
                // Runs before upState so that when this click empties the last school or class
                // choice, family is switched on and shown in the same redraw.
                checkPartSelected();
                upState();
                updateClassText();
                break;
            case R.id.growth_range_school_check_layout:

                if (selectedSchoolIds.size() == 0) {
                    FilterDataUtil.selectedAllSchool(filterData, selectedSchoolIds);
                } else {
                    selectedSchoolIds.clear();
                }
                checkPartSelected();
                upState();
                updateSchoolName();
                break;
            case R.id.filter_check_teacher:
                // When this identity's bit is the only one set, the click is refused with a
                // message, so the guard never lets this click clear the last identity. Otherwise
                // only this box is redrawn.
                if (filterData.flag_identity == 4) {
                    showMessage("请至少选择一个范围");
                } else {
                    FilterDataUtil.clickIdentity(filterData, 4);
                    teacherBox.setSelected((filterData.flag_identity & 4) != 0);
                }
                break;
            case R.id.filter_check_parent:
                if (filterData.flag_identity == 2) {
                    showMessage("请至少选择一个范围");
                } else {
                    FilterDataUtil.clickIdentity(filterData, 2);
                    parentBox.setSelected((filterData.flag_identity & 2) != 0);
                }
                break;
            case R.id.filter_check_student:
                if (filterData.flag_identity == 1) {
                    showMessage("请至少选择一个范围");
                } else {
                    FilterDataUtil.clickIdentity(filterData, 1);
                    studentBox.setSelected((filterData.flag_identity & 1) != 0);
                }
                break;
        }
    }

    /**
     * A hidden row counts as not selected even if its id set still holds ids.
     */
    private boolean schoolSelected() {
        return schoolBtn.getVisibility() == View.VISIBLE && selectedSchoolIds.size() > 0;
    }

    private boolean classSelected() {
        return classBtn.getVisibility() == View.VISIBLE && selectedClassIds.size() > 0;
    }

    /**
     * 若点击部分可见后，点击学校或班级按钮后，若其自身与家庭都未选中(除去无学校班级时)，则先将家庭选择
     */
    private void checkPartSelected() {
        // Switches family on, rather than showing a message, when no visible school or class
        // choice is left, so the part range always has something chosen.
        if (!schoolSelected() && !classSelected()) {
            filterData.flag_family = 1;
        }
    }

    /**
     * The duration scales with the distance still to cover. Example: from scale 0.25 it animates
     * to 1 in 400 * 0.75 = 300 ms. A layout already at 1 starts no animator.
     */
    private void openPartLayout() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
        float scale = partlayout.getScaleY();
        if (scale != 1) {
            // A pivot of 0 makes the scaling shrink toward the top edge instead of the centre.
            partlayout.setPivotY(0);
            mAnimator = ValueAnimator.ofFloat(scale, 1f);
            mAnimator.setDuration((long) (DURATION * (1f - scale)));
            mAnimator.addUpdateListener(new AnimatorListener());
            mAnimator.start();
        }
    }

    private void closePartLayout() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
        float scale = partlayout.getScaleY();
        if (scale != 0f) {
            partlayout.setPivotY(0);
            mAnimator = ValueAnimator.ofFloat(scale, 0f);
            // Closing takes time in proportion to the current scale. Example: from 0.25 it takes
            // 400 * 0.25 = 100 ms to reach 0.
            mAnimator.setDuration((long) (DURATION * scale));
            mAnimator.addUpdateListener(new AnimatorListener());
            mAnimator.start();
        }
    }

    private class AnimatorListener implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Each frame sets scale and height together, so the rows below move up as the layout
            // shrinks. Example: mViewHeight 600 at value 0.5 gives height 300 and rotation 90 - 90
            // = 0.
            final float value = (Float) animation.getAnimatedValue();
            partlayout.setScaleY(value);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) partlayout.getLayoutParams();
            layoutParams.height = (int) (mViewHeight * value);
            partlayout.setLayoutParams(layoutParams);
            partFlag.setRotation(90 - 180 * value);
        }

    }

}
