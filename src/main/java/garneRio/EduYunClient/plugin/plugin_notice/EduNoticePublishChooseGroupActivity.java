/*
 * Lets the user choose which groups and individual members a notice is published to, then hands
 * the choice back to the calling screen. initData turns the incoming PublishSelectGroupIntent into
 * one Long set, uids, that holds both group ids and member uids, and builds the top-level list: a
 * parent entry first, then either a teacher entry or the school's cached groups. initView gives
 * that list and set to SelectGroupAdapter. Child clicks, the select-all toggle and the search
 * screen's result all change the same set and push it back to the adapter. onClickRight folds the
 * set into a new PublishSelectGroupIntent and finishes with RESULT_OK.
 */
package garneRio.EduYunClient.plugin.plugin_notice;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_notice.adapter.SelectGroupAdapter;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_tgroup;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

//选择发布到哪个群组
public class EduNoticePublishChooseGroupActivity extends BaseTitleActivity {

    /**
     * These ids are stored in teacher_group_id and, widened to long, in uids, so the set is
     * checked with -1L and -2L.
     */
    public static final int GROUP_ID_GENEARCH = -1;//群组id为-1 代表家长
    public static final int GROUP_ID_TEACHER = -2;//群组id为-2 代表教师

    /**
     * Stays null until initData gets an intent payload; initView swaps a null for an empty set, so
     * later handlers can treat it as non-null.
     */
    private HashSet<Long> uids;//已选择的群组id(转为long)和用户id
    private List<t_tgroup> groupBeanList = new ArrayList<>();//第一列的群组
    private final SparseArray<t_tgroup> selectGroupArray = new SparseArray<>();//所有已被选择了的群组

    private SelectGroupAdapter groupAdapter;

    /**
     * Holds the incoming payload at first; onClickRight replaces it with a freshly built result.
     */
    private PublishSelectGroupIntent group;

    @Override
    public void initTitle() {
        setTitleMiddle("\u9009\u62e9\u5bf9\u8c61");
        setDefaultBack();
        // A tap on this right-hand title is handled by onClickRight.
        setTitleRight("\u5b8c\u6210");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which builds the adapter from groupBeanList and reads uids.
        initData();
        setContentView(R.layout.activity_choose_group);
        initView();
    }

    /**
     * Seeded from the incoming payload, flipped by changeAllCheckIcon and written back into the
     * result.
     */
    public boolean isAllCheck = false;
    private void initData() {
        // The same "IntentData" key is used for the result, so a caller can feed a previous result
        // back in.
        group = (PublishSelectGroupIntent) getIntent().getSerializableExtra("IntentData");
        if (group != null) {
            isAllCheck = group.isAllCheck;
            uids = new HashSet<>();
            // Each preselected group also marks its members, e.g. groupIds {5} with member uids
            // 100 and 101 gives uids {5, 100, 101}.
            for (Integer id : group.groupIds) {
                uids.add(id.longValue());
                List<PersonData> teachers = DBCacheImpl.getSchoolGroupTeachers(id);
                for (PersonData t : teachers){
                    uids.add(t.uid);
                }
            }
        }
        //处理数据，家长组在前，后面是教师组或学校的群组
        t_tgroup familyGroup = new t_tgroup();
        // The parent entry is always first in the list, whatever the school setup.
        familyGroup.teacher_group_id = GROUP_ID_GENEARCH;
        familyGroup.name = "\u5bb6\u957f";
        groupBeanList.add(familyGroup);
        if (uids != null && uids.contains(-1L)){
            selectGroupArray.put(familyGroup.teacher_group_id,familyGroup);
        }
        if (BaseData.getInstance(this).getIdentity().school_id == 0) { //没有学校时加入教师组
            //加入老师范围
            t_tgroup teachGroup = new t_tgroup();
            teachGroup.teacher_group_id = GROUP_ID_TEACHER;
            teachGroup.name = "\u6559\u5e08";
            groupBeanList.add(teachGroup);
            if (uids != null && uids.contains(-1L)){
                selectGroupArray.put(teachGroup.teacher_group_id,teachGroup);
            }
        } else {
            if (DBCache.schoolGroupArray != null) {
                // The outer array is keyed by school id and the inner one by group id; keyAt walks
                // the keys in ascending order.
                SparseArray<t_tgroup> groupSparseArray = DBCache.schoolGroupArray.get(BaseData.getInstance(this).getIdentity().school_id);
                if (groupSparseArray != null) {
                    for (int i = 0; i < groupSparseArray.size(); i++) {
                        int key = groupSparseArray.keyAt(i);
                        // This local shadows the field group; the field is left untouched here.
                        t_tgroup group = groupSparseArray.valueAt(i);
                        groupBeanList.add(group);
                        if (uids != null && uids.contains((long)key)){
                            selectGroupArray.put(key,group);
                        }
                    }
                }
            }
        }
    }

    private void initView() {
        ExpandableListView listview = findViewById(R.id.select_group_ex);
        groupAdapter = new SelectGroupAdapter(this, groupBeanList);
        listview.setAdapter(groupAdapter);
        // Removes the default expand arrow from each row.
        listview.setGroupIndicator(null);
        if (uids == null){
            uids = new HashSet<>();
        }
        // Pushes the current selection to the adapter so rows render checked.
        groupAdapter.getIsCheckItem(uids);
        listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                t_tgroup tGroup = groupBeanList.get(groupPosition);
                // Looks up the member by position from the database cache, replacing the
                // adapter-supplied id, so the adapter must list children in the same order
                // getSchoolGroupTeachers returns them.
                List<PersonData> teachers = DBCacheImpl.getSchoolGroupTeachers(tGroup.teacher_group_id);
                id = teachers.get(childPosition).uid;
                //点击已选中的构建取消选择 未选中的构建选择
                if (uids.contains(id)) {
                    uids.remove(id);
                    groupAdapter.removeChose(uids,false);
                } else {
                    uids.add(id);
                    groupAdapter.addChose(uids);
                }
                // After a toggle, the adapter recomputes its select-all state and item checks from
                // the updated set.
                groupAdapter.ChangeAllCheck(uids);
                groupAdapter.getIsCheckItem(uids);
                // Returning true marks the click as handled.
                return true;
            }
        });
        // These views are only assigned here, so setAllCheck and changeAllCheckIcon must not run
        // before initView.
        iv_checkAll = findViewById(R.id.img_group_select_all);
        tv_checkAll = findViewById(R.id.tv_group_select_all);
        findViewById(R.id.tv_group_search).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.select_group_all_layout).setOnClickListener(mUnDoubleClickListener);
        setAllCheck(isAllCheck);
    }
    public ImageView iv_checkAll;
    public TextView tv_checkAll;
    /**
     * Only changes the icon and label; uids is left alone.
     */
    private void setAllCheck(boolean isAllCheck){
        if (isAllCheck){
            iv_checkAll.setImageResource(R.drawable.invite_selected);
            tv_checkAll.setText("\u53d6\u6d88\u5168\u9009");
        }else {
            iv_checkAll.setImageResource(R.drawable.invite_unselected);
            tv_checkAll.setText("\u5168\u9009");
        }
    }
    /**
     * Branches on the old isAllCheck and flips it afterwards. Selecting all adds every group id
     * and every member uid, e.g. a list of the parent entry and group 7 with members 20 and 21
     * gives {-1, 7, 20, 21}.
     */
    private void changeAllCheckIcon(){
        if (isAllCheck){
            iv_checkAll.setImageResource(R.drawable.invite_unselected);
            tv_checkAll.setText("\u5168\u9009");
            uids.clear();
        }else {
            iv_checkAll.setImageResource(R.drawable.invite_selected);
            tv_checkAll.setText("\u53d6\u6d88\u5168\u9009");
            for (t_tgroup t : groupBeanList) {
                uids.add((long) t.teacher_group_id);
                List<PersonData> teachers = DBCacheImpl.getSchoolGroupTeachers(t.teacher_group_id);
                for (PersonData p : teachers){
                    uids.add(p.uid);
                }
            }
        }
        isAllCheck = !isAllCheck;
        groupAdapter.getIsCheckItem(uids);
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // An empty selection keeps the screen open.
        if (uids.size() == 0) {
            showMessage("\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u9879");
            return;
        }
        //按照群组合并显示，整组已选时不再单独列出组内成员
        group = new PublishSelectGroupIntent();
        StringBuilder showNames = new StringBuilder();
        group.selectGenearch = uids.contains(-1L);
        group.selectTeacher = uids.contains(-2L);
        if (group.selectGenearch){
            showNames.append("\u5bb6\u957f").append(",");
            group.groupIds.add(-1);
        }
        if (group.selectTeacher) {
            showNames.append("\u6559\u5e08").append(",");
            group.groupIds.add(-2);
        }
        // A selected group is listed by name, and its members are removed from uids. Members of an
        // unselected group who are in uids are listed as "groupName<tab>realName". E.g. uids {7,
        // 20, 35}, where group 7 has members 20 and 21 and group 9 has member 35, gives groupIds
        // {7}, a text of name7 then name9 with member 35, and childIds {7, 35}.
        for (t_tgroup t : groupBeanList){
            // Parent and teacher group names were already added above; only their members are
            // handled below, which avoids listing the groups twice.
            boolean handledAbove = t.teacher_group_id == -1 || t.teacher_group_id == -2;
            if (!handledAbove && uids.contains((long)t.teacher_group_id)){
                group.groupIds.add(t.teacher_group_id);
                showNames.append(t.name).append(",");
            }
            List<PersonData> teachers = DBCacheImpl.getSchoolGroupTeachers(t.teacher_group_id);
            for (PersonData p : teachers){
                if (uids.contains((long)t.teacher_group_id)){
                    uids.remove(p.uid);
                }else if (uids.contains(p.uid)){
                    showNames.append(t.name).append("\t").append(p.real_name).append(",");
                }
            }
        }
        // Drops the trailing comma; this relies on at least one name having been appended.
        showNames.deleteCharAt(showNames.length()-1);
        group.showText = showNames.toString();
        // The same set instance is handed over, and it still contains the selected group ids.
        group.childIds = uids;
        group.isAllCheck = isAllCheck;
        setResult(RESULT_OK,new Intent().putExtra("IntentData",group));
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the search launch in the click handler.
        if (requestCode == 1 && resultCode == RESULT_OK){
            // Replaces the whole selection with the set returned by the search screen.
            uids = (HashSet) data.getSerializableExtra("uids");
            groupAdapter.getIsCheckItem(uids);
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Handles the two click targets registered in initView: the select-all row and the search
        // button.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.select_group_all_layout:
                        changeAllCheckIcon();
                        break;
                    case R.id.tv_group_search:
                        // Passes the current set and the full group list; the search screen
                        // returns its selection under "uids".
                        startActivityForResult(new Intent(EduNoticePublishChooseGroupActivity.this, EduNoticeSearchGroupActivity.class)
                                .putExtra("IntentData", uids)
                                .putExtra("list", (Serializable) groupBeanList), 1);
                        break;
                }
            }
        };
    }

    /**
     * Serializable payload used both as this screen's input and its result. equals compares the
     * two flags and both id sets, ignoring showText and isAllCheck.
     */
    public static class PublishSelectGroupIntent implements Serializable{
        public String showText;
        public boolean selectGenearch = false;
        public boolean selectTeacher = false;
        public HashSet<Integer> groupIds = new HashSet<>();
        public HashSet<Long> childIds = new HashSet<>();
        public boolean isAllCheck = false;
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj instanceof PublishSelectGroupIntent){
                PublishSelectGroupIntent other = (PublishSelectGroupIntent) obj;
                return selectGenearch == other.selectGenearch && selectTeacher == other.selectTeacher
                        && groupIds.equals(other.groupIds) && childIds.equals(other.childIds);
            }
            return false;
        }
    }
}
