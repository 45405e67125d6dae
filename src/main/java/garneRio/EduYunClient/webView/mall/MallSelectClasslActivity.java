/*
 * Lets the user pick, from the classes they created, which ones a mall purchase is for, and
 * returns the picks to the caller. onCreate reads the intent data, wires the views and a DBCache
 * change listener, then fills classList from DBCache.classUserArray. The adapter shares classList
 * and flips flags on row taps, calling checkAllSelected to keep the header box in step, while the
 * select-all panel sets every flag at once. Pull-to-refresh requests the classes again and the
 * cache listener reparses on a class list change; confirm returns the chosen entities with
 * RESULT_OK.
 */
package garneRio.EduYunClient.webView.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.NoScrollListView;
import garneRio.EduYunClient.webView.IntentData.ActivityMallSelectClassIntentData;
import garneRio.EduYunClient.webView.mall.Adapter.MallSelectClassAdapter;
import garneRio.EduYunClient.webView.mall.Entity.MallClassEntity;

public class MallSelectClasslActivity extends BaseTitleActivity implements View.OnClickListener{
    private ActivityMallSelectClassIntentData intentData;
    private NoScrollListView listView;
    private MallSelectClassAdapter adapter;
    private CheckBox allSelectSign;
    /**
     * Mirrors the header checkbox; checkAllSelected recomputes it from the rows and the select-all
     * panel flips it.
     */
    private boolean bAllChecked = false;
    /**
     * Shared with the adapter by reference, so parseData refills it in place with clear and add
     * instead of assigning a new list.
     */
    public List<MallClassEntity> classList = new ArrayList<>();
    private LinearLayout classListhint;
    private RelativeLayout allSelected;
    private LinearLayout noclass;
    private TextView back;
    ScrollView listLayout;
    XRefreshView selectClassSwipeRefreshLayout;
    private TextView confirm;
    public static void go(Activity activity, EduYunIntentData data) {
        Intent intent = new Intent(activity, MallSelectClasslActivity.class);
        intent.putExtra("IntentData", data);
        // The caller reads the chosen classes from the IntentData extra in onActivityResult under
        // this request code.
        activity.startActivityForResult(intent, 65288);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent data must be read first because parseData asks it which classes are preselected,
        // and init must run before the listener is added and parseData runs, since both use the
        // views and adapter init sets up.
        getIntentData();
        setContentView(R.layout.activity_mall_select_class);
        init();
        DBCacheChange.addDBCacheChangeListener(listener);
        parseData();
    }

    @Override
    public void onDestroy() {
        // Removing the listener keeps later cache changes from reaching the views of a destroyed
        // activity.
        DBCacheChange.removeDBCacheChangeListener(listener);
        super.onDestroy();
    }

    DBCacheChange.onDBCacheChangeListener listener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int flags, int class_id, long create_student_id) {
            // Any flag other than 2 is ignored.
            switch (flags){
                // class list changed
                case 2:
                    // A successful refresh stops the pull-to-refresh spinner here; a failed class
                    // request stops it in its own result callback.
                    selectClassSwipeRefreshLayout.stopRefresh(); //刷新只调用这个
                    parseData();
                    break;
            }
        }
    };
    private void parseData() {
        // With no cached class array, the current list and views are left as they are.
        if(DBCache.classUserArray != null){
            classList.clear();
            long uid = BaseData.getInstance(this).uid;
            MallClassEntity mallClassEntity;
            for(int i=0;i<DBCache.classUserArray.size();i++){
                ClassData classData = DBCache.classUserArray.valueAt(i);
                if(classData==null)continue;
                // Only classes whose creator is the current user are offered, and each starts
                // checked when the caller's intent data marks its id as selected.
                if(uid==classData.getBaseClass().creator){
                    mallClassEntity=new MallClassEntity();
                    mallClassEntity.classID = classData.class_id;
                    mallClassEntity.className = classData.getClassName();
                    mallClassEntity.bChosed = intentData.isSelected(mallClassEntity.classID);
                    classList.add(mallClassEntity);
                }
            }
            refresh();
        }
    }

    protected void getIntentData() {
        Intent i = getIntent();
        intentData=(ActivityMallSelectClassIntentData) i.getSerializableExtra("IntentData");
    }

    private void init(){
        listView = (NoScrollListView) findViewById(R.id.mall_select_class_listview);
        adapter = new MallSelectClassAdapter(this);
        // The adapter gets classList itself, so later refills only need notifyDataSetChanged to
        // show.
        adapter.setInfoList(classList);
        listView.setAdapter(adapter);

        classListhint = (LinearLayout) findViewById(R.id.mall_select_class_hint);
        allSelected = (RelativeLayout) findViewById(R.id.mall_select_class_all_panel);
        allSelected.setOnClickListener(this);
        noclass = (LinearLayout) findViewById(R.id.mall_no_class);
        back = (TextView) findViewById(R.id.mall_add_class);
        back.setOnClickListener(this);
        listLayout = (ScrollView) findViewById(R.id.mall_listlayout);
        allSelectSign = (CheckBox) findViewById(R.id.mall_select_class_all_button);
        selectClassSwipeRefreshLayout = (XRefreshView)findViewById(R.id.mall_select_class_view);
        selectClassSwipeRefreshLayout.setNestedScrollView(R.id.mall_listlayout);
        selectClassSwipeRefreshLayout.setPullRefreshEnable(true);
        selectClassSwipeRefreshLayout.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        selectClassSwipeRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // On success the list updates through the cache change listener; a failure stops
                // the spinner and shows the error.
                groupImpl.requestClasses(MallSelectClasslActivity.this, new onRequestListener() {
                    @Override
                    public void onResult(boolean success, String error) {
                        if (!success) {
                            selectClassSwipeRefreshLayout.stopRefresh();
                            if (error != null && error.length() > 0) {
                                showMessage(error);
                            }
                        }
                    }
                });
                groupImpl.requestClasses(MallSelectClasslActivity.this, new onRequestListener() {
                    @Override
                    public void onResult(boolean success, String error) {
                    }
                });
            }
        });
        confirm=(TextView)findViewById(R.id.mall_select_class_comfirm);
        confirm.setOnClickListener(this);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // This view finishes without setting a result, so the caller receives RESULT_CANCELED.
            case R.id.mall_add_class:
                finish();
                break;
            case R.id.mall_select_class_all_panel:
                // The panel does nothing while there are no classes, so bAllChecked cannot turn
                // true for an empty list.
                if (classList != null && classList.size() != 0) {
                    bAllChecked = !bAllChecked;
                    setAllCheck();
                }
                break;
            case R.id.mall_select_class_comfirm: {
                List<MallClassEntity> list = new ArrayList<>();
                // Only checked classes are sent back; with none checked a prompt is shown and the
                // screen stays open.
                for (int i = 0; i < classList.size(); i++) {
                    if (classList.get(i).bChosed == true) {
                        list.add(classList.get(i));
                    }
                }
                if (list.isEmpty()) {
                    showMessage("请选择欲购买服务的班级");
                    break;
                }

                Intent data = new Intent();
                // A new intent data object carries only the selection back, under the same
                // IntentData key that was used to start this screen.
                ActivityMallSelectClassIntentData intent_back = new ActivityMallSelectClassIntentData();
                intent_back.hasSelected = list;
                data.putExtra("IntentData", intent_back);
                setResult(RESULT_OK, data);
                finish();
            }break;
        }
    }

    public void setAllCheck(){
        // Every row's flag is set to match the header, and the list is rebound so each row
        // checkbox redraws.
        allSelectSign.setChecked(bAllChecked);
        for(int i=0;classList!=null && i<classList.size();i++){
            classList.get(i).bChosed = bAllChecked;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Called by the adapter after each row tap and by refresh; for example, three classes with one
     * unchosen give false, and an empty list also gives false.
     */
    public void checkAllSelected() {
        if(classList == null || classList.size() == 0){
            bAllChecked = false;
        }else{
            bAllChecked = true;
            for(int i=0;i<classList.size();i++){
                if(classList.get(i).bChosed == false){
                    bAllChecked = false;
                    break;
                }
            }
        }
        allSelectSign.setChecked(bAllChecked);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.mall_select_class));
        setDefaultBack();
    }
    private void refresh(){
        adapter.notifyDataSetChanged();
        // An empty list hides both the list and its hint and shows the no-class panel; otherwise
        // the header checkbox is resynced to the freshly loaded flags.
        if(classList == null || classList.size() == 0){
            listLayout.setVisibility(View.GONE);
            classListhint.setVisibility(View.GONE);
            noclass.setVisibility(View.VISIBLE);
        }else{
            listLayout.setVisibility(View.VISIBLE);
            classListhint.setVisibility(View.VISIBLE);
            noclass.setVisibility(View.GONE);

            checkAllSelected();
        }
    }



}
