/*
 * Lists the members of one class or group from the shared DBCache and lets the user filter them,
 * open a member's profile, admin screen or group card, and remove members by long press. parseData
 * rebuilds infoList from DBCache.groupMembers for classID, sorts it by identity and hands it to
 * ClassAdapter, while search points the adapter at a filtered list instead. A cache-change
 * listener reruns parseData whenever the cache reports a relevant change. A removal runs from long
 * press to an option dialog, a confirm dialog, a TCP request and request_DeleteMember_listener,
 * then to operationFun, which on success deletes the member from the cache and rebuilds the list.
 * An id counts as a group whenever DBCache.groupUserArray has an entry for classID, and that test
 * picks labels, texts and the request command pair.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui.classmember;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.entity.ClassDetailEntity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassCreateSendNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingGroupCardActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassCreateSendNoticeIntentData;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ClassMemberCreateActivity extends BaseTitleActivity {
    private int classID;
    private int groupType;
    /**
     * The viewer's own identity in this class, from the intent with default 3; a smaller value
     * grants more rights: 0 is needed for the edit button to show, at most 1 to open the admin
     * screen, below 2 to edit others' cards, and long press only acts on members whose identity is
     * larger.
     */
    private int identityType;

    XRefreshView classMemberXRefreshView;
    RecyclerView classRecyclerView;

    ClassAdapter classAdapter;
    /**
     * Full, sorted member list rebuilt by parseData; the adapter shows either this list or
     * searchResultList by reference, not a copy.
     */
    private List<ClassDetailEntity> infoList = new ArrayList<>();
    /**
     * Reused on every search: it is cleared and refilled, so the adapter, which holds this same
     * list, sees the new content once notified.
     */
    private List<ClassDetailEntity> searchResultList = new ArrayList<>();
    /**
     * Carries the uid from the delete request to its result; only the uid stored last is kept, and
     * the result handler removes whichever member has it.
     */
    private long pendingDeleteUid;

    EditText searchEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // classID has to be read before init, which looks up DBCache.groupUserArray with it, and
        // before parseData.
        getIntentData();
        setContentView(R.layout.activity_class_member_create);
        init();
        // Registered before the first parseData so a cache change arriving after the first build
        // still refreshes the list.
        DBCacheChange.addDBCacheChangeListener(listener);
        parseData();
    }

    @Override
    public void onDestroy() {
        DBCacheChange.removeDBCacheChangeListener(listener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Reparsing on resume makes the list match the cache again after the admin, card or
        // add-member screens started from here return.
        DBCacheChange.addDBCacheChangeListener(listener);
        parseData();
        super.onResume();
    }

    private void parseData(){
        // With no cache entry for this class, infoList is left as it was; on first start the
        // adapter list is still null, so getItemCount gives 0 and the screen stays empty.
        if (null == DBCache.groupMembers || null == DBCache.groupMembers.get(classID))
            return;
        infoList.clear();
        LongSparseArray<MemberData> classMembers = DBCache.groupMembers.get(classID);
        for (int i = 0; i < classMembers.size(); i++){
            ClassDetailEntity entity = new ClassDetailEntity(classMembers.valueAt(i));
            // Each rebuilt entity gets type 0 before it is listed.
            entity.type = 0;
            infoList.add(entity);
        }
        //按身份排序
        sortlist();
        classAdapter.setInfoList(infoList);
        classAdapter.notifyDataSetChanged();
        // parseData has just pointed the adapter at the full list, so a query still in the search
        // box has to be run again or the filter would be lost.
        if (!TextUtils.isEmpty(searchEdit.getText().toString())) {//如果有搜索内容，则重新进行搜索
            search(searchEdit.getText().toString());
        }
    }

    DBCacheChange.onDBCacheChangeListener listener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int change, int target, long targetID) {
            // Change code 1 always rebuilds the list; code 5 rebuilds only when its target is 0 or
            // this classID, so target 0 is treated as matching every class. Other codes are
            // ignored.
            switch (change){
                case 1:
                    parseData();
                    break;
                case 5:
                    if(target == 0 || target == classID)
                    parseData();
                    break;
            }
        }
    };

    protected void getIntentData(){
        try {
            // Missing extras fall back to classID 0, identityType 3 and groupType 0.
            classID = getIntent().getIntExtra("classID",0);
            identityType = getIntent().getIntExtra("identityType",3);
            groupType = getIntent().getIntExtra("groupType",0);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void init(){
        classMemberXRefreshView = (XRefreshView) findViewById(R.id.class_member_create_xfview);
        classMemberXRefreshView.setNestedScrollView(R.id.class_memeber_create_recyclerview);
        // Pull refresh is switched off, so the XRefreshView only supplies the host's header and
        // pinned time, and onRefresh below is empty.
        classMemberXRefreshView.setPullRefreshEnable(false);
        classMemberXRefreshView.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        classMemberXRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        classMemberXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉刷新已禁用
            }
        });

        classRecyclerView = (RecyclerView) findViewById(R.id.class_memeber_create_recyclerview);
        classRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        classRecyclerView.setLayoutManager(layoutManager);
        classAdapter = new ClassAdapter();
        classRecyclerView.setAdapter(classAdapter);
        classRecyclerView.setItemAnimator(new DefaultItemAnimator());

        searchEdit = (EditText) findViewById(R.id.class_member_create_search);
        searchEdit.addTextChangedListener(new MyTextWatcher());
        //如果是群组则隐藏标签
        if (DBCache.groupUserArray.get(classID) != null){
            findViewById(R.id.class_member_manage_label).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("成员管理");
        setDefaultBack();
        //班级类型不为3时才显示添加成员按钮
        if (DBCacheImpl.getBaseClass(classID) == null || DBCacheImpl.getBaseClass(classID).class_type != 3) {
            ImageView right = new ImageView(this);
            right.setImageResource(R.drawable.addmembers);
            setTitleRight(right);
        }
    }

    @Override
    public void onClickRight() {
        ActivityClassCreateSendNoticeIntentData data = new ActivityClassCreateSendNoticeIntentData();
        data.ClassID = this.classID;
        data.groupType = this.groupType;
        Intent intent = new Intent(this, ClassCreateSendNoticeActivity.class);
        intent.putExtra("IntentData", data);
        startActivity(intent);
    }

    class MyTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every edit, so each keystroke rescans infoList; an empty box restores the
            // full list.
            search(s.toString());
        }
    }

    /**
     * Sends main command 20, sub command 20, with target uid, the viewer's uid from BaseData and
     * the class id; a failure while building the JSON is printed and no request is sent.
     */
    private void requestDeleteMember(long uidTarget, int position){
        try {
            JSONObject request = new JSONObject();
            request.put("uid_to", uidTarget);
            request.put("uid_from", BaseData.getInstance(this).uid);
            request.put("class_id",classID);
            pendingDeleteUid = uidTarget;
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 20, 20, request.toString(),
                    position, request_DeleteMember_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by class and group removals: it hides the loading view, ends silently on a null or
     * unsuccessful result, and otherwise lets operationFun pick the handler by main command.
     */
    final onTcpListener request_DeleteMember_listener = new onTcpListener() {
        @Override
        public void onResult(Context activity, TcpResult result) {
            dismissLoad();
            if (result == null)
                return;
            if (!result.isSuccessed()) {

                return;
            }
            operationFun(result);
        }
    };

    //群组删除群成员
    private void requestDeleteGroup(long uidTarget, int postion){
        try {
            JSONObject request = new JSONObject();
            request.put("uid_to", uidTarget);
            request.put("uid_from", BaseData.getInstance(this).uid);
            request.put("class_id",classID);
            pendingDeleteUid = uidTarget;
            showLoad();
            // Group removal uses main command 22 with sub command 33, so its result reaches
            // operationFunForGroup.
            HostImpl.getHostInterface(this).startTcp(this, 22, 33,
                    request.toString(),postion, request_DeleteMember_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void operationFun(TcpResult result){
        // Main command 20 goes to the class handler and 22 to the group handler; any other command
        // is ignored.
        int maincommond = result.getMaincommond();
        switch (maincommond){
            case 20://班级删除成员
                operationFunForClass(result);
                break;
            case 22://群组删除群成员
                operationFunForGroup(result);
                break;
        }
    }

    private void operationFunForClass(TcpResult result){
        int sub = result.getSubcommond();
        switch (sub){
            case 20://班级删除成员
                try {
                    int tag = 0;
                    try {
                        // The reply content must parse to the integer 1: "1" counts as success,
                        // while "0" or a non-numeric text leaves tag at or other than 1 and shows
                        // the failure message.
                        tag = Integer.valueOf(result.getContent());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (tag != 1) {
                        showMessage("操作失败");
                        return;
                    }
                    showMessage("操作成功");
                    // The member is found in infoList by the uid sent with the request; the local
                    // delete is skipped when that member is no longer in the list.
                    // On success the member is removed from the shared cache first and the list is
                    // then rebuilt from that cache, so the screen and the cache stay in step.
                    deleteLocalMember(pendingDeleteUid);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void operationFunForGroup(TcpResult result){
        int sub = result.getSubcommond();
        switch (sub){
            case 33://群组删除群成员
                try {
                    int tag = 0;
                    try {
                        // Same success rule as the class handler: only content that parses to 1
                        // removes the member locally.
                        tag = Integer.valueOf(result.getContent());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (tag != 1) {
                        showMessage("操作失败");
                        return;
                    }
                    showMessage("操作成功");
                    // The uid sent in requestDeleteGroup is used here to find which entry to remove.
                    deleteLocalMember(pendingDeleteUid);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Walks infoList for the uid and, on a match, deletes the member from the cache for this class
     * and rebuilds the list. It returns at once because parseData clears and refills infoList, and
     * going on with the loop over the changed list would throw a ConcurrentModificationException.
     */
    private void deleteLocalMember(long uid) {
        for (ClassDetailEntity entity : infoList) {
            if (entity.uid == uid) {
                DBCacheImpl.DeleteGroupMemeber(this, classID, entity.uid);
                parseData();
                return;
            }
        }
    }

    // 按身份值升序排序，身份为3的成员排在最后
    public void sortlist() {
            // Identity 3 sorts after every other value, and the rest sort ascending: [3, 0, 4, 2,
            // 3, 1] becomes [0, 1, 2, 4, 3, 3]. Collections.sort is stable, so members with equal
            // identity keep their cache order.
            Collections.sort(infoList, new Comparator<ClassDetailEntity>() {
                @Override
                public int compare(ClassDetailEntity lhs, ClassDetailEntity rhs) {

                    if (lhs.user_identity == 3){
                        if (rhs.user_identity == 3)
                            return 0;
                        else
                            return 1;
                    } else {
                        if (rhs.user_identity == 3)
                            return -1;
                        else {
                            if (lhs.user_identity > rhs.user_identity)
                                return 1;
                            else if (lhs.user_identity < rhs.user_identity)
                                return -1;
                            else
                                return 0;
                        }
                    }
                }
            });
    }

    private void search(String etext) {
        // An empty query shows infoList again without touching searchResultList.
        if (StringFormatUtil.isStringEmpty(etext)) {//搜索为空则直接显示原列表信息
            classAdapter.setInfoList(infoList);
            classAdapter.notifyDataSetChanged();
            return;
        }
        searchResultList.clear();
        for (int i = 0;i<infoList.size();i++){
            ClassDetailEntity entity = infoList.get(i);
            // Which fields a query matches is decided by ClassDetailEntity.contains; the order of
            // infoList is kept in the result.
            if (entity.contains(etext)){
                searchResultList.add(entity);
            }
        }
        classAdapter.setInfoList(searchResultList);
        classAdapter.notifyDataSetChanged();
    }

    final class ClassAdapter extends RecyclerView.Adapter<ClassHollder> {
        /**
         * Only a reference is stored and setInfoList does not notify, so each caller follows it
         * with notifyDataSetChanged.
         */
        private List<ClassDetailEntity> adapterInfoList;

        public void setInfoList(List<ClassDetailEntity> infoList) {
            this.adapterInfoList = infoList;
        }

        @Override
        public int getItemCount() {
            return adapterInfoList == null?0:adapterInfoList.size();
        }

        @Override
        public void onBindViewHolder(ClassHollder holder, int position) {
            // Only the last row gets the divider without padding; for 5 rows, position 4 gives 4 +
            // 1 == 5.
            boolean isLast = position + 1 == getItemCount();
            holder.initHolder(adapterInfoList.get(position),isLast);
        }

        @Override
        public ClassHollder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ClassHollder(LayoutInflater.from(ClassMemberCreateActivity.this).inflate(R.layout.item_class_member_create, parent, false));
        }
    }

    final class ClassHollder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        public ImageView head;
        public TextView name, child, label;
        public ImageView edit,card;
        private View btnsdivider;
        private View divider;
        private View padding;
        private ClassDetailEntity detailInfo;
        /**
         * A new dialog is built on each long press and stored here, so the button handlers can
         * dismiss the one that is open.
         */
        private AlertDialog alertDialog;

        public ClassHollder(View itemView) {
            super(itemView);
            head = (ImageView) itemView.findViewById(R.id.member_head);
            name = (TextView) itemView.findViewById(R.id.member_name);
            label = (TextView) itemView.findViewById(R.id.member_label);
            child = (TextView) itemView.findViewById(R.id.member_child);
            edit = (ImageView) itemView.findViewById(R.id.member_edit);
            card = (ImageView) itemView.findViewById(R.id.member_card);
            btnsdivider = itemView.findViewById(R.id.member_btns_divider);
            divider = itemView.findViewById(R.id.class_member_create_divider_nopadding);//不需要padding的分割线
            padding = itemView.findViewById(R.id.class_member_create_divider_padding);//需要padding的分割线

            edit.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    String toast = "";
                    // Checks run in order: the viewer's own row, then the creator (identity 0),
                    // and only then the viewer's rights, where an identity above 1 returns without
                    // a message.
                    if (detailInfo.uid == BaseData.getInstance(ClassMemberCreateActivity.this).uid) {
                        toast = "不能修改自己的管理权限！";
                        showMessage(toast);
                        return;
                    }
                    // 检查创建人信息
                    if (detailInfo.user_identity == 0) {
                        showMessage("不能修改创建者的管理权限！");
                        return;
                    }
                    if (identityType > 1) {
                        return;
                    }
                    Intent intent = new Intent(ClassMemberCreateActivity.this,ClassMemberSetAdminActivity.class);
                    intent.putExtra("uidTarget",detailInfo.uid);
                    intent.putExtra("postType",detailInfo.user_identity);
                    intent.putExtra("classID",classID);
                    startActivity(intent);
                }
            });

            card.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    //创建者和一级管理员可以设置名片，其他人只能设置自己的名片
                    if (identityType < 2 || detailInfo.uid == BaseData.getInstance(ClassMemberCreateActivity.this).uid) {
                        Intent intent = new Intent(ClassMemberCreateActivity.this, ClassSettingGroupCardActivity.class);
                        intent.putExtra("classID", classID);
                        intent.putExtra("uidTarget", detailInfo.uid);
                        intent.putExtra("groupName", detailInfo.groupName);
                        startActivity(intent);
                    }
                }
            });

            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // Tapping anywhere else on the row opens the member's user center by uid.
                    mHostInterface.goUserCenterActivity(ClassMemberCreateActivity.this, detailInfo.uid);//跳到个人详情
                }
            });
            itemView.setOnLongClickListener(this);
        }

        public void initHolder(ClassDetailEntity classDetailInfo, boolean isLast){
            this.detailInfo = classDetailInfo;

            //名字优先级：群名片>备注名>真实姓名>昵称
            boolean hasSet = false;
            // Example: with an empty groupName and markName "A", the second check sets "A" and the
            // realName and nickName checks are skipped.
            if (!StringFormatUtil.isStringEmpty(classDetailInfo.groupName)) {
                name.setText(classDetailInfo.groupName);
                hasSet = true;
            }

            if (!hasSet && !StringFormatUtil.isStringEmpty(classDetailInfo.markName)){
                name.setText(classDetailInfo.markName);
                hasSet = true;
            }

            if (!hasSet && !StringFormatUtil.isStringEmpty(classDetailInfo.realName)) {
                name.setText(classDetailInfo.realName);
                hasSet = true;
            }

            if (!hasSet && !StringFormatUtil.isStringEmpty(classDetailInfo.nickName)) {
                name.setText(classDetailInfo.nickName);
                hasSet = true;
            }
            //如果是最后一个成员则显示无padding的分割线
            if (isLast) {
                padding.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
            } else {//否则显示有padding的分割线
                padding.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
            }

            // Rows are recycled, so a member with no name at all gets an empty text instead of the
            // previous member's name.
            if (!hasSet) {
                name.setText("");
            }
            // 群组或者不是创建者时隐藏编辑按钮
            if (DBCache.groupUserArray.get(classID) != null || identityType != 0) {
                edit.setVisibility(View.INVISIBLE);
                btnsdivider.setVisibility(View.INVISIBLE);
            } else {
                edit.setVisibility(View.VISIBLE);
                btnsdivider.setVisibility(View.VISIBLE);
            }

            //无权编辑名片时显示灰色图标
            if (identityType >= 2 && detailInfo.uid != BaseData.getInstance(ClassMemberCreateActivity.this).uid){
                card.setImageResource(R.drawable.groupofbusinesscardgray);
            } else {
                card.setImageResource(R.drawable.groupofbusinesscard);
            }

            //身份图标
            label.setVisibility(View.VISIBLE);

            // 按身份设置标签
            if (DBCache.groupUserArray.get(classID) != null) {
                // In a group only identity 0 gets a label; every other member shows the student
                // name line when childrenName is set.
                switch (detailInfo.user_identity) {
                    case 0:
                        label.setText("群主");
                        label.setBackgroundResource(R.drawable.shape_class_member_manager_yellow);
                        edit.setVisibility(View.INVISIBLE);
                        btnsdivider.setVisibility(View.INVISIBLE);
                        child.setVisibility(View.GONE);
                        break;
                    default:
                        label.setVisibility(View.GONE);
                        edit.setVisibility(View.INVISIBLE);
                        btnsdivider.setVisibility(View.INVISIBLE);
                        if (!StringFormatUtil.isStringEmpty(detailInfo.childrenName)) {//显示子女名称
                            child.setVisibility(View.VISIBLE);
                            child.setText("学生:" + detailInfo.childrenName);
                        } else {
                            child.setVisibility(View.GONE);
                        }
                        break;
                }
            }  else {
                switch (detailInfo.user_identity) {
                    case 0:
                        label.setText("创建者");
                        label.setBackgroundResource(R.drawable.shape_class_member_manager_yellow);
                        edit.setVisibility(View.INVISIBLE);
                        btnsdivider.setVisibility(View.INVISIBLE);
                        child.setVisibility(View.GONE);
                        break;
                    case 1:
                        label.setText("一级管理员");
                        label.setBackgroundResource(R.drawable.shape_class_member_manager_green);
                        // Identities 1, 2 and 4 only change the edit icon here; whether it shows
                        // was decided above.
                        edit.setImageResource(R.drawable.administratortoeditstate);
                        child.setVisibility(View.GONE);
                        break;
                    case 2:
                        edit.setImageResource(R.drawable.administratortoeditstate);
                        label.setText("二级管理员");
                        label.setBackgroundResource(R.drawable.shape_class_member_manager_blue);
                        child.setVisibility(View.GONE);
                        break;
                    case 4:
                        edit.setImageResource(R.drawable.crowd);
                        label.setVisibility(View.GONE);
                        child.setVisibility(View.GONE);
                        break;
                    default:
                        label.setVisibility(View.GONE);
                        edit.setVisibility(View.INVISIBLE);
                        btnsdivider.setVisibility(View.INVISIBLE);
                        if (!StringFormatUtil.isStringEmpty(detailInfo.childrenName)) {
                            child.setVisibility(View.VISIBLE);
                            child.setText("学生:" + detailInfo.childrenName);
                        } else {
                            child.setVisibility(View.GONE);
                        }
                        break;
                }
            }

            //设置头像
            if (TextUtils.isEmpty(detailInfo.avatarThumbnai)) {
                head.setTag(null);
                head.setImageResource(R.drawable.growth_default_head);
                return;
            }
            String headUrl = (String) head.getTag();
            // The tag holds the URL last requested for this view, so rebinding the same member
            // skips the download; a new URL is stored first and loaded with the default head shown
            // as placeholder and on error.
            if (TextUtils.isEmpty(headUrl) || !headUrl.equals(detailInfo.avatarThumbnai)) {
                head.setTag(detailInfo.avatarThumbnai);
                Drawable def = getResources().getDrawable(R.drawable.growth_default_head);
                FileCacheForImage.DownloadImage(detailInfo.avatarThumbnai, head, new FileCacheForImage.SimpleDownCaCheListener(def, def));
            }
        }

        @Override
        public boolean onLongClick(View v) {
            //只能操作身份值大于自己的成员
            if (detailInfo.user_identity <= identityType)
                return false;
            //列表内容长按，可弹出对话框 （删除选项）
            final int position = getLayoutPosition();
            alertDialog = new AlertDialog.Builder(ClassMemberCreateActivity.this, 1).create();
            alertDialog.show();
            Window window = alertDialog.getWindow();
            window.setContentView(R.layout.dialog_class_delete);
            TextView delete = (TextView) window.findViewById(R.id.dialog_class_delete_delete_button);
            // The same groupUserArray test picks the button text here, the confirm message and the
            // request command pair.
            if (DBCache.groupUserArray.get(classID)  != null)
                delete.setText("移出群组");
            else
                delete.setText("移出班级");
            delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Without a network the option dialog closes with a message and no confirm
                    // dialog is shown.
                    if (!Utility.isNetworkAvailable(ClassMemberCreateActivity.this)){
                        showMessage("网络异常");
                        alertDialog.dismiss();
                        return;
                    }
                    createDeleteConfirmDialog(position);
                    alertDialog.dismiss();
                }
            });
            TextView cancel = (TextView) window.findViewById(R.id.dialog_class_delete_cancel_button);
            cancel.setText("取消");
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            return false;
        }

        private void createDeleteConfirmDialog(final int index) {
            // The message uses the name this row shows, so it follows the same priority as the
            // list.
            CommonDialog.Build(ClassMemberCreateActivity.this)
                    .setTitle("提示")
                    .setMessage("确定将" + name.getText().toString() + " 移出" + (DBCache.groupUserArray.get(classID) != null ? "群组" : "班级") + "吗？")
                    .setConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Group ids send the 22/33 request and classes the 20/20 request, both
                            // with the uid of the member bound to this row.
                            if (DBCache.groupUserArray.get(classID) != null)//群组移除群成员
                                requestDeleteGroup(detailInfo.uid, index);
                            else//班级删除成员
                                requestDeleteMember(detailInfo.uid, index);
                        }
                    })
                    .showconfirm();
        }
    }
}
