/*
 * Shows the user's classes on two tabs, classes they created and classes they joined, built from
 * the in-memory DBCache. parseData walks DBCache.classUserArray and DBCache.classStudentArray,
 * splits entries by whether the class creator equals the current uid, and sorts each list by
 * descending class_id. checkClass then hands the selected tab's list to the adapter and sets up
 * the empty-state panel and its buttons. Lists are rebuilt when the radio tab changes and when the
 * registered DBCache change listener reports event 2, so onCreate's registration must be undone in
 * onDestroy. The title-bar menu and the empty-state buttons open the create, join and enter-school
 * screens.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_class.adapter.ClassListAdapter;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassEnterSchoolIntentData;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ClassListActivity extends BaseTitleActivity implements RadioGroup.OnCheckedChangeListener {
    RadioGroup radioGroup;
    XRefreshView classListSwipeRefreshLayout;
    private ListView listView;
    private ClassListAdapter adapter;
    /**
     * Filled only by parseData, which clears both lists first. Entries whose creator is the
     * current uid go here, and all others go to othersClassList.
     */
    private final List<ClassData> myClassList = new ArrayList<>();
    private final List<ClassData> othersClassList = new ArrayList<>();
    private TextView createOne, enterOne;
    private RelativeLayout noClassPanel;
    private TextView noClasshint;
    private OperateDialog operPanel;

    /**
     * Starts false, so the screen opens on the joined-classes list; onCheckedChanged updates it
     * after each switch.
     */
    boolean radioType = false;//是否是我创建的班级

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_list);
        init();
        parseData();
        checkClass(radioType);
        // Registered after the first parse. onDestroy removes it so that the static listener
        // registry stops calling into a finished activity.
        DBCacheChange.addDBCacheChangeListener(dataChangeListener);
    }

    @Override
    public void onDestroy() {
        DBCacheChange.removeDBCacheChangeListener(dataChangeListener);
        super.onDestroy();
    }

    DBCacheChange.onDBCacheChangeListener dataChangeListener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int dbCacheEvent, int class_id, long user_account_id) {
            switch (dbCacheEvent) {
                // Event 2 rebuilds both lists and redraws the adapter. The panel and list
                // visibility then come from parseData's combined test, not from checkClass.
                case 2: {
                    classListSwipeRefreshLayout.stopRefresh();
                    parseData();
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    };

    private void parseData() {
        myClassList.clear();
        othersClassList.clear();
        long uid = BaseData.getInstance(this).uid;

        // Entries whose BaseClass is null are skipped in both loops, so such a class appears on
        // neither tab.
        if (DBCache.classUserArray != null && DBCache.classUserArray.size() > 0) {
            for (int i = 0; i < DBCache.classUserArray.size(); i++) {
                ClassData classData = DBCache.classUserArray.valueAt(i);
                BaseClass baseClass = classData.getBaseClass();
                if (baseClass == null)
                    continue;
                if (baseClass.creator == uid)
                    myClassList.add(classData);
                else
                    othersClassList.add(classData);
            }
        }
        if (DBCache.classStudentArray != null && DBCache.classStudentArray.size() > 0) {
            for (int i = 0; i < DBCache.classStudentArray.size(); i++) {
                ClassData classData = DBCache.classStudentArray.valueAt(i);
                BaseClass baseClass = classData.getBaseClass();
                if (baseClass == null)
                    continue;
                if (baseClass.creator == uid)
                    myClassList.add(classData);
                else
                    othersClassList.add(classData);
            }
        }

        //将班级以class_id进行降序排序
        descComparator();

        // Shows the empty panel only when both lists are empty; checkClass, when called next,
        // refines this for the selected tab.
        if (myClassList.size() == 0 && othersClassList.size() == 0) {
            noClassPanel.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            noClassPanel.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 降序排序
     */
    private void descComparator() {
        // Each list is sorted separately, and a list with one entry or none is left as it is. For
        // class_ids 3, 12 and 7 the comparator gives 12, 7, 3.
        if (myClassList.size() > 1) {
            Comparator<ClassData> myComparator = new Comparator<ClassData>() {
                public int compare(ClassData o1, ClassData o2) {
                    if (o1.class_id > o2.class_id)
                        return -1;
                    else if (o1.class_id == o2.class_id)
                        return 0;
                    else if (o1.class_id < o2.class_id)
                        return 1;
                    return 0;
                }
            };
            Collections.sort(myClassList, myComparator);
        }

        if (othersClassList.size() > 1) {
            Comparator<ClassData> myComparator = new Comparator<ClassData>() {
                public int compare(ClassData o1, ClassData o2) {
                    if (o1.class_id > o2.class_id)
                        return -1;
                    else if (o1.class_id == o2.class_id)
                        return 0;
                    else if (o1.class_id < o2.class_id)
                        return 1;
                    return 0;
                }
            };
            Collections.sort(othersClassList, myComparator);
        }
    }

    private void init() {
        listView = (ListView) findViewById(R.id.class_list_listview);
        adapter = new ClassListAdapter(this);
        listView.setAdapter(adapter);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        radioGroup.setOnCheckedChangeListener(this);
        noClassPanel = (RelativeLayout) findViewById(R.id.class_list_no_class_layout);
        classListSwipeRefreshLayout = (XRefreshView) findViewById(R.id.class_list_swipeRefreshLayout);
        classListSwipeRefreshLayout.setNestedScrollView(R.id.class_list_listview);
        classListSwipeRefreshLayout.setPullRefreshEnable(true);
        classListSwipeRefreshLayout.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        classListSwipeRefreshLayout.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        classListSwipeRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {//刷新
                // The callback only stops the spinner and shows the message on failure. The list
                // contents are rebuilt in dataChangeListener, not here.
                groupImpl.requestClasses(ClassListActivity.this, new onRequestListener() {
                    @Override
                    public void onResult(final boolean result, String mess) {
                        classListSwipeRefreshLayout.stopRefresh();
                        if (!result) {
                            showMessage(mess);
                        }
                    }
                });
            }
        });
        createOne = (TextView) findViewById(R.id.create_one);
        createOne.setOnClickListener(mUnDoubleClickListener);
        enterOne = (TextView) findViewById(R.id.enter_one);
        enterOne.setOnClickListener(mUnDoubleClickListener);
        noClasshint = (TextView) findViewById(R.id.no_class_text);
    }

    /**
     * true selects the created-by-me list. An empty created list offers the create button (hidden
     * when EduYunClientApp.isShanxi() is true) and hides join, while an empty joined list offers
     * only join. The adapter always receives the tab's list, even when empty, with a flag saying
     * which tab it is.
     */
    private void checkClass(boolean checked) {
        if (checked) {
            if (myClassList.size() == 0) {
                noClassPanel.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                createOne.setVisibility(EduYunClientApp.isShanxi() ? View.GONE : View.VISIBLE);
                enterOne.setVisibility(View.GONE);
                noClasshint.setText(getString(R.string.class_list_no_class_text));

            } else {//我创建的班级列表
                noClassPanel.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            adapter.setInfoList(myClassList, true);
        } else {
            if (othersClassList.size() == 0) {
                noClassPanel.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                createOne.setVisibility(View.GONE);
                enterOne.setVisibility(View.VISIBLE);
                noClasshint.setText(getString(R.string.class_list_no_enter_class_text));
            } else {//我加入的班级列表
                noClassPanel.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            adapter.setInfoList(othersClassList, false);
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.class_list));
        setDefaultBack();
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.top_bar);
        setTitleRight(imageView);
    }

    @Override
    public void onClickRight() {
        String[] items = new String[]{"创建班级", "加入班级", "加入学校"};
        // The dialog is built once and reused. Its handler maps positions 0, 1 and 2 to the three
        // items in the order of the array above.
        if (operPanel == null) {
            operPanel = HostImpl.getHostInterface(this).getBottomOperateDialog(this, items);
            operPanel.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int position) {
                    switch (position) {
                        case 0:
                            startActivity(new Intent(ClassListActivity.this, ClassCreateActivity.class));
                            break;
                        case 1:
                            Intent intent = new Intent(ClassListActivity.this, ClassUserEnterSearchActivity.class);
                            intent.putExtra("pageIdentity", 1);
                            startActivity(intent);
                            break;
                        case 2:
                            Intent intent1 = new Intent(ClassListActivity.this, ClassEnterSchoolActivity.class);
                            intent1.putExtra("IntentData", new ActivityClassEnterSchoolIntentData());
                            startActivity(intent1);
                            break;
                    }
                }
            });
        }
        operPanel.show(this);
        // Applied again on every show: item 0, creating a class, is hidden when isShanxi() is
        // true.
        operPanel.setVisibility(0, EduYunClientApp.isShanxi() ? View.GONE : View.VISIBLE);
    }


    /**
     * Reads the class's BaseClass from DBCacheImpl to decide whether to open the notice settings
     * page, passing the classId and pageIdentify 1 extras.
     */
    public void goIconPanel(int classID) {
        BaseClass baseClass = DBCacheImpl.getBaseClass(classID);

        // class_type 3 opens no settings page
        if (baseClass.class_type != 3) {
            Intent intent = new Intent(this, ClassSettingNoticeActivity.class);
            intent.putExtra("classId", classID);
            intent.putExtra("pageIdentify", 1);
            startActivity(intent);
        }
    }

    /**
     * Passes the class id as an int under the "IntentData" key; the enter-school screen uses that
     * same key for an intent data object instead.
     */
    public void goClickPanel(int classID) {
        Intent intent = new Intent(this, ClassDetailActivity.class);
        intent.putExtra("IntentData", classID);
        startActivity(intent);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.create_one:
                        Intent intent = new Intent(ClassListActivity.this, ClassCreateActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.enter_one:
                        // pageIdentity 1 matches the join-class item of the title menu, so both
                        // entry points open the search screen the same way.
                        Intent searchIntent = new Intent(ClassListActivity.this, ClassUserEnterSearchActivity.class);
                        searchIntent.putExtra("pageIdentity", 1);
                        startActivity(searchIntent);
                        break;
                }
            }
        };
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // parseData runs before checkClass, so each tab switch shows the current cache contents.
        // Other ids change nothing.
        switch (checkedId) {
            case R.id.radio_create_by_me:
                parseData();
                checkClass(true);
                radioType = true;
                break;
            case R.id.radio_create_by_others:
                parseData();
                checkClass(false);
                radioType = false;
                break;
        }
    }
}
