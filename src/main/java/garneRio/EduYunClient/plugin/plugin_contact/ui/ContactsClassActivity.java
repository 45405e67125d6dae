/*
 * Shows the user's classes, read from the DBCache class arrays, as a sorted list, and serves four
 * uses from one screen: plain browsing, picking classes for a result through the static
 * ContactsSelectedUtils state, forwarding a chat message, and sharing a ConsultingShareInfo into a
 * class chat. onCreate reads the launch extras, and then onResume rebuilds the list from the cache
 * each time the screen returns. sortList orders the rows on a worker thread and posts the result
 * back to updateList on the main thread. updateList refills the adapter's backing list and sets
 * the title's right button. A row tap goes to the share, forward or member screen, chosen by which
 * launch extra was present.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassCreateActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchActivity;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.MessageUtil;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ChatForwardUtil;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForForward;
import garneRio.EduYunClient.support.util.intent_data.ConsultingShareInfo;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.TitleRightMenu;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.ClassNameSortUtils;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.GroupAvatar;

/**
 * 通讯录，班级列表Activity(包括功能：发送微成长等选择班级)
 */
public class ContactsClassActivity extends BaseTitleActivity{
    /**
     * The RecyclerView's manager, adapter and row list; mClassDatas is the one list the adapter
     * reads, and it is only changed in updateList on the main thread.
     */
    private RecyclerView mClassRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private ClassListAdapter mAdapter;
    private List<ClassData> mClassDatas = new ArrayList<>();
    private RelativeLayout mClassContentLayout;
    private LinearLayout mApplyClassLayout;
    private Button mCreateButton;
    private Button mJoinButton;

    private LinearLayout mClassSearchLayout;

    private TitleRightMenu rightMenu;

    /**
     * Set only when the "IntentData" extra is an ActivityChatIntentDataForForward; any other
     * EduYunIntentData passed through go is ignored.
     */
    private ActivityChatIntentDataForForward mForwardData;//转发

    /**
     * Starts this screen under the "IntentData" key; only a forward payload changes its behaviour.
     */
    public static void go(Activity activity, EduYunIntentData data){
        Intent intent = new Intent(activity, ContactsClassActivity.class);
        intent.putExtra("IntentData",data);
        activity.startActivity(intent);
    }

    /**
     * Starts this screen in share mode under the "share_info_data" key, which makes a row tap send
     * the share instead of opening the class.
     */
    public static void go(Activity activity, ConsultingShareInfo info){
        Intent intent = new Intent(activity, ContactsClassActivity.class);
        intent.putExtra("share_info_data",info);
        activity.startActivity(intent);
    }

    /**
     * Null unless started through the ConsultingShareInfo overload of go.
     */
    public ConsultingShareInfo mShareInfo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_class_list);
        // Read before initView, because initView hides the search bar when share info is present.
        mShareInfo = (ConsultingShareInfo) getIntent().getSerializableExtra("share_info_data");
        if (getIntent().getSerializableExtra("IntentData") != null){
            if (getIntent().getSerializableExtra("IntentData") instanceof ActivityChatIntentDataForForward){
                mForwardData = (ActivityChatIntentDataForForward) getIntent().getSerializableExtra("IntentData");
            }
        }
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so classes joined or created in screens opened from
        // here show up on return.
        initData();
        // In result mode the title shows the count of picked contacts; otherwise the static
        // selection is cleared so earlier picks do not carry into this visit.
        if (ContactsSelectedUtils.forResult()){
            setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
        }else{
            ContactsSelectedUtils.clear();
        }
        // Once a selection is marked complete, this screen closes as soon as it is resumed.
        if (ContactsSelectedUtils.completeChosed()){
            finish();
        }
        // Set on every resume, after the result and completion checks above.
        ContactsSelectedUtils.sSendType = 2;
    }

    @Override
    public void initTitle() {
        setTitleMiddle("班级");
        setDefaultBack();
    }

    @Override
    public void onClickRight() {
        // Both result branches return the same "result" extra, a ContactsSelectedFile wrapping
        // ContactsSelectedUtils.selectedData, and mark the selection complete. The first branch
        // lets a growth pick finish with nothing selected; when neither applies, the add menu
        // opens instead.
        if (ContactsSelectedUtils.forGrowth() && ContactsSelectedUtils.selectedData.size() == 0){//续写微成长可以不强制选班级
            ContactsSelectedUtils.completeChosed(true);
            Intent intent = new Intent();
            ContactsSelectedFile contactsSelectedFile = new ContactsSelectedFile();
            contactsSelectedFile.selectedData = ContactsSelectedUtils.selectedData;
            intent.putExtra("result", contactsSelectedFile);
            setResult(RESULT_OK, intent);
            finish();
        }else if(ContactsSelectedUtils.forResult()){//回调结果
            ContactsSelectedUtils.completeChosed(true);
            Intent intent = new Intent();
            ContactsSelectedFile contactsSelectedFile = new ContactsSelectedFile();
            contactsSelectedFile.selectedData = ContactsSelectedUtils.selectedData;
            intent.putExtra("result", contactsSelectedFile);
            setResult(RESULT_OK, intent);
            finish();
        }else{
            showRightMenu();
        }
    }

    private void initView(){
        findViewById(R.id.class_contact_search).setOnClickListener(mUnDoubleClickListener);
        mClassContentLayout = findViewById(R.id.class_list_content);
        mApplyClassLayout = findViewById(R.id.action_apply_add_class);
        mJoinButton = findViewById(R.id.join_class);

        mJoinButton.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View view) {
                Intent intent = new Intent(ContactsClassActivity.this, ClassUserEnterSearchActivity.class);
                intent.putExtra("pageIdentity", 1);
                startActivity(intent);
            }
        });
        mCreateButton = findViewById(R.id.create_class);
        // The create button and the create menu entry are both left out when isShanxi() is true.
        mCreateButton.setVisibility(EduYunClientApp.isShanxi()?View.GONE:View.VISIBLE);
        mCreateButton.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View view) {
                // Utility.PAGE_TYPE is set to false before each launch of ClassCreateActivity; the
                // menu item does the same.
                Utility.PAGE_TYPE = false;
                Intent intent = new Intent(ContactsClassActivity.this, ClassCreateActivity.class);
                startActivity(intent);
            }
        });

        mClassRecyclerView = findViewById(R.id.classRecyclerView);
        mLinearLayoutManager = new LinearLayoutManager(getApplicationContext());
        mClassRecyclerView.setLayoutManager(mLinearLayoutManager);
        mClassRecyclerView.setHasFixedSize(true);
        mAdapter = new ClassListAdapter();
        mClassRecyclerView.setAdapter(mAdapter);

        mClassSearchLayout = findViewById(R.id.class_search_layout);
        // Search is hidden while picking for growth or sharing, so those flows stay on the class
        // list.
        if (ContactsSelectedUtils.forGrowth() || mShareInfo != null){//选择
            mClassSearchLayout.setVisibility(View.GONE);
        }else{
            mClassSearchLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The menu is built once on first use and kept in rightMenu. "Join" is always present, and
     * "create" is added only when isShanxi() is false.
     */
    private void showRightMenu(){
        if (rightMenu == null){
            List<TitleRightMenu.MenuItem> menuItems = new ArrayList<>();
            TitleRightMenu.MenuItem menuItem = new TitleRightMenu.MenuItem();
            menuItem.mImageRes = R.drawable.joingroups;
            menuItem.mItemStr = "加入班级";
            menuItem.mClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ContactsClassActivity.this, ClassUserEnterSearchActivity.class);
                    intent.putExtra("pageIdentity", 1);
                    startActivity(intent);
                }
            };
            menuItems.add(menuItem);
            if (!EduYunClientApp.isShanxi()) {
                TitleRightMenu.MenuItem menuItem2 = new TitleRightMenu.MenuItem();
                menuItem2.mImageRes = R.drawable.creategroup;
                menuItem2.mItemStr = "创建班级";
                menuItem2.mClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utility.PAGE_TYPE = false;
                        Intent intent = new Intent(ContactsClassActivity.this, ClassCreateActivity.class);
                        startActivity(intent);
                    }
                };
                menuItems.add(menuItem2);
            }
            rightMenu = new TitleRightMenu(this,menuItems);
        }
        rightMenu.show();
    }

    /**
     * Builds a new list on each call rather than touching mClassDatas directly, so the background
     * sort never works on the adapter's list.
     */
    private void initData(){
        List<ClassData> classDatas = new ArrayList<>();
        // Either cache array being null shows the apply/create panel, so the size() calls below
        // only run when both are loaded.
        if (DBCache.classUserArray == null || DBCache.classStudentArray == null){
            mClassContentLayout.setVisibility(View.GONE);
            mApplyClassLayout.setVisibility(View.VISIBLE);
        }else {
            classDatas.clear();
            // With both arrays loaded but empty, the apply/create panel is shown and sortList is
            // not called.
            if (DBCache.classUserArray.size() > 0 || DBCache.classStudentArray.size() > 0) {
                mClassContentLayout.setVisibility(View.VISIBLE);
                mApplyClassLayout.setVisibility(View.GONE);
                if (DBCache.classUserArray.size() > 0) {
                    for (int i = 0; i < DBCache.classUserArray.size(); i++) {
                        // Each entry is looked up again by its own class_id, and a null result is
                        // skipped, so only entries found by key reach the list.
                        ClassData classData = DBCache.classUserArray.get(DBCache.classUserArray.valueAt(i).class_id);
                        if (classData != null){
                            classDatas.add(classData);
                        }
                    }
                }
                if (DBCache.classStudentArray.size() > 0) {
                    for (int i = 0; i < DBCache.classStudentArray.size(); i++) {
                        ClassData classData = DBCache.classStudentArray.get(DBCache.classStudentArray.valueAt(i).class_id);
                        if (classData != null){
                            classDatas.add(classData);
                        }
                    }
                }
                // Teacher-side entries come first in classDatas, but sortList sets the final
                // order.
                sortList(classDatas);
            }else{
                mClassContentLayout.setVisibility(View.GONE);
                mApplyClassLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Lists of zero or one item need no sort and go straight to updateList. Larger lists are
     * sorted on a new thread, and updateList is then posted to the main looper, because the
     * adapter and title must be changed on the UI thread.
     */
    public void sortList(final @NonNull List<ClassData> classDatas){
        if (classDatas.size() < 2){
            updateList(classDatas);
        }else {
            new Thread(){
                @Override
                public void run() {
                    final ClassNameSortUtils sortUtils = ClassNameSortUtils.getInstance();
                    Collections.sort(classDatas, new Comparator<ClassData>() {
                        @Override
                        public int compare(ClassData o1, ClassData o2) {
                            // An empty name falls back to class_remark, so a class without a name
                            // is still sorted by its remark.
                            String name1 = TextUtils.isEmpty(o1.getBaseClass().name)?o1.getBaseClass().class_remark:o1.getBaseClass().name;
                            String name2 = TextUtils.isEmpty(o2.getBaseClass().name)?o2.getBaseClass().class_remark:o2.getBaseClass().name;
                            //根据班级名称排序
                            int compare = sortUtils.compareGradeClassName(name1, name2);
                            if (compare == 0){
                                // Equal names are ordered by class_id. For example, ids 5 and 9
                                // give 5 - 9 = -4, so class 5 comes first.
                                return o1.class_id - o2.class_id;
                            }
                            return compare;
                        }
                    });
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            updateList(classDatas);
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * The backing list is cleared and refilled rather than replaced, because the adapter holds on
     * to mClassDatas.
     */
    public void updateList(@NonNull List<ClassData> classDatas){
        if (!ListUtil.isEmpty(mClassDatas)){
            mClassDatas.clear();
        }
        mClassDatas.addAll(classDatas);
        mAdapter.notifyDataSetChanged();
        // The add icon is shown only in plain browsing mode with at least one class; an empty list
        // removes the right button.
        if (!ContactsSelectedUtils.forResult() && mForwardData == null){//转发列表和选择不显示添加按钮
            if (mAdapter.getItemCount() == 0){
                removeRight();
            }else{
                setTitleRightImage(R.drawable.add_black);
            }
        }
    }

    /**
     * Inflates item_contact_class rows and binds each one from mClassDatas at the same position.
     */
    private class ClassListAdapter extends RecyclerView.Adapter<ViewHolder>{

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            RelativeLayout layout = (RelativeLayout)LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_contact_class,viewGroup,false);
            return new ViewHolder(layout);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            viewHolder.setContent(mClassDatas.get(i));
        }

        @Override
        public int getItemCount() {
            return mClassDatas.size();
        }
    }

    /**
     * Handles the search entry wired in initView by opening SearchTypeActivity with type 1.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()){
                    case R.id.class_contact_search:
                        SearchTypeActivity.go(ContactsClassActivity.this,1);
                        break;
                }
            }
        };
    }

    /**
     * Each holder keeps the ClassData it last bound, so its single click listener always acts on
     * the row's current class after recycling.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView mClassNameText;
        private TextView mClassNoticeText;
        private TextView mSchoolNoticeText;

        private ImageView mCertificationView;
        private GroupAvatar mAvatar;

        private ClassData mClassData;
        public ViewHolder(View itemView) {
            super(itemView);
            //View点击监听
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    // Share mode takes priority over forward mode; with neither, the tap opens the
                    // class member list.
                    if (mShareInfo != null){//分享会诊分析
                        sendShareMessage(mClassData.class_id);
                    }else {
                        if (mForwardData != null) {
                            ChatForwardUtil.sendForwardMessage(ContactsClassActivity.this, mForwardData, String.valueOf(mClassData.class_id), true);
                            // After forwarding to the class id, the screen stack is unwound to the
                            // Activity stored in the forward data.
                            ActivityListUtil.BackActivity(ContactsClassActivity.this, mForwardData.activity);
                        } else {
                            // A class_type of 0 is passed when the class has no base class data.
                            ClassMemberActivity.go(ContactsClassActivity.this, mClassData.class_id, false, mClassData.getBaseClass() == null ? 0 : mClassData.getBaseClass().class_type, null);
                        }
                    }
                }
            });
            mAvatar = itemView.findViewById(R.id.avatar);
            // The avatar's defaults are a rounded class icon over a grey fill for the group, and
            // the growth head image for users.
            mAvatar.setGroupDefaultDrawable(getResources().getDrawable(R.drawable.classiconrounded_old),new ColorDrawable(0xffdddedf));
            mAvatar.setUserDefaultDrawable(getResources().getDrawable(R.drawable.growth_default_head));
            mCertificationView = itemView.findViewById(R.id.certification);
            mClassNameText = itemView.findViewById(R.id.class_name);
            mClassNoticeText = itemView.findViewById(R.id.class_notice);
            mSchoolNoticeText = itemView.findViewById(R.id.school_notice);
        }

        /**
         * The row title is the class name followed by "(member count)", with the notice text or
         * "暂无公告" shown below it.
         */
        public void setContent(ClassData bean) {
            mClassData = bean;
            //班级名称
            String className = mClassData.getClassName() + "("+bean.getBaseClass().chatroom_user_count+")";
            //公告内容
            mClassNoticeText.setText(TextUtils.isEmpty(mClassData.getBaseClass().news) ? "暂无公告" : mClassData.getBaseClass().news);
            //学校名称
            mSchoolNoticeText.setText(mClassData.school_name);
            //设置班级名称颜色
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(className);
            ForegroundColorSpan span = new ForegroundColorSpan(0xffff9900);
            // The orange span starts at the last "(", so only the count is coloured. For example,
            // in "Class(A)(30)" only "(30)" is orange.
            stringBuilder.setSpan(span,className.lastIndexOf("("),className.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mClassNameText.setText(stringBuilder);

            if (mClassData != null) {
                mAvatar.setGroupUrls(mClassData.getBaseClass().getImgs());
            }
            // The badge needs the class in either the user or the student cache. vali_status 1
            // shows the certified icon, -1 shows the not-certified icon, and any other case hides
            // the badge, which matters because holders are reused.
            ClassData classInfo = DBCacheImpl.getClassUserData(bean.class_id);
            if (classInfo == null){
                classInfo = DBCacheImpl.getClassStudentData(bean.class_id);
            }
            if (classInfo != null && mClassData.vali_status == 1){//已认证
                mCertificationView.setVisibility(View.VISIBLE);
                mCertificationView.setImageResource(R.drawable.certification);
            }else if (classInfo != null && mClassData.vali_status == -1){
                mCertificationView.setVisibility(View.VISIBLE);
                mCertificationView.setImageResource(R.drawable.notcertification);
            }else{
                mCertificationView.setVisibility(View.GONE);
            }
        }
    }


    //会诊分析分享消息
    private void sendShareMessage(int classId){
        // Looks up the user's identity in the class from the user cache, then the student cache.
        // When neither has the class, identity falls to -1 and then 3, so the chat always opens
        // with a concrete identity. groupType 0 and the share info are passed to ChatActivity, and
        // the class group's messages are then marked read.
        ActivityChatIntentDataForGroup chatData = new ActivityChatIntentDataForGroup();
        chatData.classID = classId;
        if (DBCacheImpl.getClassUserData(chatData.classID) != null){
            chatData.identityType = DBCacheImpl.getClassUserData(chatData.classID).user_identity;
        }else if (DBCacheImpl.getClassStudentData(chatData.classID) != null){
            chatData.identityType = DBCacheImpl.getClassStudentData(chatData.classID).user_identity;
        }else{
            chatData.identityType = -1;
        }
        if (chatData.identityType == -1){
            chatData.identityType = 3;
        }
        chatData.groupType = 0;
        chatData.sharInfo = mShareInfo;
        Intent intent = new Intent(ContactsClassActivity.this, ChatActivity.class);
        intent.putExtra("IntentData",chatData);
        startActivity(intent);
        MessageUtil.updateGroupMsgRead(ContactsClassActivity.this,String.valueOf(classId));
    }
}
