/*
 * Shows the member list of one class, ordered by identity and closeness, with a search filter and
 * a bottom action panel. onCreate reads the class id, builds the views, registers a cache-change
 * listener, fills infoList from DBCache.groupMembers through parseData, and asks Closeness for
 * scores. The closeness callback and each matching cache change both re-sort infoList with
 * sortlist and hand it to the adapter. onStart and pull-to-refresh request the classes and the
 * scores again. Typing in the search bar filters infoList into searchResultList and leaves the
 * source list as it is, and onDestroy removes the cache listener added in onCreate.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_class.Closeness;
import garneRio.EduYunClient.plugin.plugin_class.adapter.ClassDetailAdapter;
import garneRio.EduYunClient.plugin.plugin_class.entity.ClassDetailEntity;
import garneRio.EduYunClient.plugin.plugin_class.view.PinnedSectionListView;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactTeacherActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassCreateSendNoticeIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSettingIntentData;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ClassDetailActivity extends BaseTitleActivity {
    XRefreshView classDetailXRefreshView;
    private ClassDetailAdapter adapter;
    private PinnedSectionListView listView;
    private OperateDialog operPanel;
    private EditText search;
    /**
     * Holds every row of the screen, including the one header entry that parseData may add;
     * searchResultList is cleared and refilled on each non-empty search.
     */
    private List<ClassDetailEntity> infoList = new ArrayList<>();
    private List<ClassDetailEntity> searchResultList = new ArrayList<>();
    int mClassId;
    /**
     * Latest uid-to-score map from Closeness. It stays null until the first result arrives, and
     * until then sortlist does not order identity-3 rows by score.
     */
    LongSparseArray<Integer> Closenesses;
    /**
     * Stops the refresh spinner, keeps the map for sortlist, gives it to the adapter for display,
     * then re-sorts and republishes the full infoList.
     */
    Closeness.onClosenessListener listener = new Closeness.onClosenessListener() {
        @Override
        public void result(LongSparseArray<Integer> datas) {
            //关闭刷新
            classDetailXRefreshView.stopRefresh();
            Closenesses = datas;
            adapter.setCloseness(datas);
            sortlist();
            adapter.setInfoList(infoList);
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0, which is rejected here before any view or listener is set
        // up.
        mClassId = getIntent().getIntExtra("IntentData",0);
        if (mClassId == 0){
            showMessage("classid 0");
            finish();
            return;
        }
        setContentView(R.layout.activity_class_detail);
        init();
        // Registered here and removed again in onDestroy.
        DBCacheChange.addDBCacheChangeListener(dataChangeListener);
        parseData();
        Closeness.getCloseness(this,mClassId,listener);
    }

    @Override
    public void onDestroy() {
        DBCacheChange.removeDBCacheChangeListener(dataChangeListener);
        super.onDestroy();
    }

    DBCacheChange.onDBCacheChangeListener dataChangeListener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int type, int id, long ts) {
            // Type 1 always rebuilds the list. Type 5 rebuilds only when the id matches this class
            // or is 0, so id 0 applies to every class.
            if (type == 1){
                parseData();
            }else if (type == 5){
                if (id == 0 || id == mClassId) {
                    parseData();
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this screen reloads the classes and the scores.
        // classes_listener only dismisses the loading state and shows the failure message; it does
        // not touch the list.
        groupImpl.requestClasses(this,classes_listener);
        Closeness.getCloseness(this,mClassId,listener);
    }
    onRequestListener classes_listener = new onRequestListener() {
        @Override
        public void onResult(boolean success, String msg) {
            dismissLoad();
            if (!success)
                showMessage(msg);
        }
    };

    private void parseData() {
        // When the cache has no members for this class, the previous infoList and adapter contents
        // are left unchanged.
        if (DBCache.groupMembers == null || DBCache.groupMembers.get(mClassId) == null){
            return;
        }
        infoList.clear();
        LongSparseArray<MemberData> members = DBCache.groupMembers.get(mClassId);
        // At most one header entry (type 1, identity 3) is added, just before the first member
        // whose identity is not 3. If every member has identity 3, no header is added. Example:
        // identities [3, 1, 3] insert the header before the identity-1 member, and after sorting
        // the order is the identity-1 member, the header, then the two identity-3 members.
        boolean has_teacher = false;
        for (int i = 0; i < members.size(); i++) {
            MemberData info = members.valueAt(i);
            if (!has_teacher && info.user_identity != 3){
                ClassDetailEntity class_teacher = new ClassDetailEntity();
                class_teacher.type = 1;
                class_teacher.user_identity = 3;
                infoList.add(class_teacher);
                has_teacher = true;
            }
            ClassDetailEntity entity = new ClassDetailEntity(info);
            // Type 0 marks a member row, so the comparator places it after the type-1 header
            // within the identity-3 group.
            entity.type = 0;
            infoList.add(entity);
        }

        sortlist();
        adapter.setInfoList(infoList);
    }


    /**
     * Rows whose identity is not 3 come first, in ascending identity order. Identity-3 rows
     * follow: the higher type (the header) first, then descending closeness, where a missing uid
     * counts as 0. Collections.sort is stable, so ties keep cache order. Example: identities 2 and
     * 1 give 1 first; closeness A=80 and B=50 give A before B.
     */
    public  void sortlist() {
        Collections.sort(infoList, new Comparator<ClassDetailEntity>() {
            @Override
            public int compare(ClassDetailEntity ogj1, ClassDetailEntity ogj2) {
                //身份为3的排在最后，其中按类型和亲密度排序
                if (ogj1.user_identity == 3){
                    if (ogj2.user_identity == 3){
                        if(ogj1.type > ogj2.type){
                            return -1;
                        }else if(ogj1.type < ogj2.type ){
                            return 1;
                        }else {
                            if (Closenesses == null) return 0;
                            if(Closenesses.get(ogj1.uid, 0) > Closenesses.get(ogj2.uid, 0)){
                                return -1;
                            }else if(Closenesses.get(ogj1.uid, 0) < Closenesses.get(ogj2.uid, 0) ){
                                return 1;
                            }else {
                                return 0;
                            }
                        }
                    }else{
                        return 1;
                    }
                }else{
                    if (ogj2.user_identity == 3){
                        return -1;
                    }else{
                        if(ogj1.user_identity > ogj2.user_identity){
                            return 1;
                        }else if(ogj1.user_identity < ogj2.user_identity ){
                            return -1;
                        }else {
                            return 0;
                        }
                    }

                }
            }
        });
    }

    private void init() {
        classDetailXRefreshView = findViewById(R.id.class_detail_top);
        classDetailXRefreshView.setNestedScrollView(R.id.class_detail_list_view);
        classDetailXRefreshView.setPullRefreshEnable(true);
        classDetailXRefreshView.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        classDetailXRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        classDetailXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener(){
            public void onRefresh() {
                groupImpl.requestClasses(ClassDetailActivity.this,classes_listener);
                Closeness.getCloseness(ClassDetailActivity.this,mClassId,listener);
            }
        });
        search = findViewById(R.id.class_detail_search_bar);
        search.addTextChangedListener(new MyTextWatcher());
        listView = findViewById(R.id.class_detail_list_view);
        adapter = new ClassDetailAdapter(this,mClassId);
        listView.setAdapter(adapter);
    }

    public void initTitle() {
        setTitleMiddle(DBCacheImpl.getClassName(mClassId));
        setDefaultBack();

        ImageView top_bar = new ImageView(this);
        top_bar.setImageResource(R.drawable.top_bar);
        top_bar.setDuplicateParentStateEnabled(true);
        setTitleRight(top_bar);
    }

    @Override
    public void onClickRight() {
        // The panel is built on the first tap and reused afterwards, so its labels are fixed by
        // the class type at that moment. Case 2 checks the class type again when clicked.
        if (operPanel == null) {
            String[] items;
            // A non-zero class_type gives a third item that opens ContactTeacherActivity.
            // Otherwise the third item opens ClassCreateSendNoticeActivity.
            if (DBCacheImpl.getBaseClass(mClassId) != null && DBCacheImpl.getBaseClass(mClassId).class_type != 0) {
                items = new String[]{"发起会话", "班级资料","联系老师"};
            } else {
                items = new String[]{"发起会话", "班级资料","添加/邀请成员"};
            }
            operPanel = mHostInterface.getBottomOperateDialog(this, items);
            operPanel.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int position) {
                    switch (position){
                        case 0:
                            // Opens the class group chat with groupType 0 and the user's identity
                            // in this class.
                            ActivityChatIntentDataForGroup group = new ActivityChatIntentDataForGroup();
                            group.classID = mClassId;
                            group.groupType = 0;
                            group.identityType = DBCacheImpl.getClassIdentity(mClassId);
                            Intent intent = new Intent(ClassDetailActivity.this,ChatActivity.class);
                            intent.putExtra("IntentData",group);
                            startActivity(intent);
                            break;
                        case 1:{
                            ActivityClassSettingIntentData data = new ActivityClassSettingIntentData();
                            data.classID = mClassId;
                            data.identityType = DBCacheImpl.getClassIdentity(mClassId);
                            Intent intent2 = new Intent(ClassDetailActivity.this,ClassSettingActivity.class);
                            intent2.putExtra("IntentData",data);
                            startActivity(intent2);
                            break;}
                        case 2: {
                            // Uses the same test as the label choice above, so the action taken
                            // matches the label that was shown.
                            if (DBCacheImpl.getBaseClass(mClassId) != null && DBCacheImpl.getBaseClass(mClassId).class_type != 0) {
                                Intent contact_teacher = new Intent(ClassDetailActivity.this,ContactTeacherActivity.class);
                                contact_teacher.putExtra("class_id",mClassId);
                                startActivity(contact_teacher);
                            }else {
                                ActivityClassCreateSendNoticeIntentData data = new ActivityClassCreateSendNoticeIntentData();
                                data.ClassID = mClassId;
                                Intent intent3 = new Intent(ClassDetailActivity.this,ClassCreateSendNoticeActivity.class);
                                intent3.putExtra("IntentData",data);
                                startActivity(intent3);
                            }
                        }
                        break;
                    }
                }
            });
        }
        operPanel.show(this);
    }

    private void search(String key) {
        // An empty key restores the full list. Otherwise a linear scan copies each entry whose
        // contains matches, header included, into the reused result list.
        if (StringFormatUtil.isStringEmpty(key)) {
            adapter.setInfoList(infoList);
            adapter.notifyDataSetChanged();
        }  else {
            searchResultList.clear();
            for (int i = 0; i < infoList.size(); i++) {
                ClassDetailEntity info = infoList.get(i);
                if (info.contains(key)){
                    searchResultList.add(info);
                }
            }
            adapter.setInfoList(searchResultList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only afterTextChanged acts, and it searches again on the whole text after every edit.
     */
    class MyTextWatcher implements TextWatcher {

        public MyTextWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            search(s.toString());
        }
    }

    /**
     * Picks the title name in the order groupName, markName, realName, nickName, falling back to
     * an empty string. It is passed as the "teacher" extra, which ClassDetailClosenessActivity
     * shows as its title.
     */
    public void goIntimacySign(int classId,ClassDetailEntity info){
        Intent intent = new Intent(this,ClassDetailClosenessActivity.class);
        intent.putExtra("classID",classId);
        intent.putExtra("uid",info.uid);
        if (!StringFormatUtil.isStringEmpty(info.groupName)){
            intent.putExtra("teacher",info.groupName);
        }else if (!StringFormatUtil.isStringEmpty(info.markName)){
            intent.putExtra("teacher",info.markName);
        }else if (!StringFormatUtil.isStringEmpty(info.realName)){
            intent.putExtra("teacher",info.realName);
        }else if (!StringFormatUtil.isStringEmpty(info.nickName)){
            intent.putExtra("teacher",info.nickName);
        }else {
            intent.putExtra("teacher","");
        }
        startActivity(intent);
    }

    /**
     * Passes the uid to the host, which opens that user's profile screen.
     */
    public void goClickPanel(long uid){
        HostImpl.getHostInterface(this).goUserCenterActivity(this,uid);
    }
}
