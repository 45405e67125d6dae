/*
 * Shows the members of one class or circle by hosting a TeacherClassMemberFragment and passing it
 * the id, circle flag and search text. The title bar's right button and two popup menus act on the
 * contacts held in the static ContactsSelectedUtils.selectedData. In a selection-for-result flow,
 * the right button returns that selection to the caller. Otherwise it opens a single-contact menu
 * or a group menu, chosen by how many contacts are selected. The search box, onResume and
 * onItemChecked all read the same shared selection. The menus are built once in initView, so their
 * entries reflect the user's identity at creation time.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collection;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_chat.ui.BatchSendingActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.SettingOfHostActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.SettingOfOtherActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassCreateSendNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingActivity;
import garneRio.EduYunClient.plugin.plugin_contact.fragment.TeacherClassMemberFragment;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassCreateSendNoticeIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSettingIntentData;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.intent_data.ActivityBatchSendingIntentData;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.view.MenuPopupWindowView;

/**
 * Only ClassMemberActivity.go builds its launch intent, so the extra keys used there must match
 * the ones read back in onCreate.
 */
public class ClassMemberActivity extends BaseTitleActivity {

    /**
     * Hidden in growth-record selection mode and shown otherwise; see initView.
     */
    private LinearLayout mMemberSearchLayout;

    private FragmentManager mFragmentManager;
    /**
     * Found by its class-name tag after recreation, so the same instance is reused instead of
     * being added a second time.
     */
    private TeacherClassMemberFragment mClassMemberFragment;
    /**
     * Zero means the "IntentData" extra was missing; onCreate then finishes at once.
     */
    private int mClassId;
    /**
     * The search key is put only when it is non-empty, so onCreate reads null and onResume skips
     * the auto-search. snsClassType is stored under "class_type" but nothing in this activity
     * reads it back.
     */
    public static final void go(final Activity activity, final int classId, final boolean isCircle, int snsClassType, String mNeedSearch){
        Intent intent = new Intent(activity, ClassMemberActivity.class);
        intent.putExtra("IntentData",classId);
        intent.putExtra("isCircle",isCircle);
        if(!TextUtils.isEmpty(mNeedSearch)){
            intent.putExtra("searchKey",mNeedSearch);
        }
        intent.putExtra("class_type",snsClassType);
        activity.startActivity(intent);
    }
    /**
     * True when the member list belongs to a circle rather than a class; it changes menu labels,
     * the add action, the settings action and groupType.
     */
    private boolean isCircle=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_class_member);
        // Defaults to 0 when the extra is absent, which the check below treats as invalid.
        mClassId=getIntent().getIntExtra("IntentData",0);
        isCircle=getIntent().getBooleanExtra("isCircle",false);
        // Read here and applied to the search box later, in onResume, once the view exists.
        mNeedSearch=getIntent().getStringExtra("searchKey");
        if(mClassId==0){
            // The return is needed so initView never runs with an invalid id.
            finish();
            return;
        }
       // The title comes from the cached group record. A null record or type 0 uses the class
       // name, type 1 the circle name, and type 3 the student class name; any other type shows the
       // raw id, so type 2 for id 57 shows "57".
       BaseClass baseClass= DBCacheImpl.getBaseClass(mClassId);
       if(baseClass==null||baseClass.class_type==0){//班级
           setTitleMiddle(DBCacheImpl.getClassName(mClassId));
       }else if(baseClass.class_type==1){
           setTitleMiddle(DBCacheImpl.getCircleName(mClassId));
       }else if(baseClass.class_type==3){
           setTitleMiddle(DBCacheImpl.getStudentClassName(mClassId));
       }else{
           setTitleMiddle(String.valueOf(mClassId));
       }
        setMidEnabled(true);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        // This placeholder title is replaced by the name that onCreate sets from the cached group
        // record.
        setTitleMiddle("班级");
        setMidEnabled(true);
        setDefaultBack();
        // In result mode the right button shows the selected count as text; otherwise it shows the
        // menu image.
        if( ContactsSelectedUtils.forResult()){
            setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
        }else {
            setTitleRightImage(R.drawable.top_bar );
        }
    }
    /**
     * Tapping the right button does one of three things. A growth-record selection with nothing
     * chosen is returned empty at once. Any result-mode selection is returned as a
     * ContactsSelectedFile. Otherwise 0 or 1 selected opens the single menu, and 2 or more opens
     * the group menu.
     */
    public void onClickRight() {
        if(ContactsSelectedUtils.forGrowth() && ContactsSelectedUtils.selectedData.size() == 0){//成长档案没有选择时，返回base信息
            // Sets the completion flag that onResume reads through completeChosed() to finish
            // instead of refreshing.
            ContactsSelectedUtils.completeChosed(true);
            Intent intent = new Intent();
            ContactsSelectedFile contactFile = new ContactsSelectedFile();
            // The result carries the shared map itself under the "result" key.
            contactFile.selectedData=ContactsSelectedUtils.selectedData;
            intent.putExtra("result", contactFile);
            setResult(RESULT_OK,intent);
            finish();
            return;
        }
        if( ContactsSelectedUtils.forResult()) {
            ContactsSelectedUtils.completeChosed(true);
            Intent intent = new Intent();
            ContactsSelectedFile contactFile = new ContactsSelectedFile();
            contactFile.selectedData=ContactsSelectedUtils.selectedData;
            intent.putExtra("result", contactFile);
            setResult(RESULT_OK,intent);
            finish();
        }else if( ContactsSelectedUtils.selectedData.size() <= 1){
            mSinglePopWindow.showPopupWindow(getTitleBar());
        }else{
            mGroupPopWindow.showPopupWindow(getTitleBar());
        }
    }
    /**
     * Kept as a field so onResume can post the pending search text into it.
     */
    EditText editText=null;
    private void initView() {

        // Must run before initPopMenuView, because the menus' click handlers use
        // mClassMemberFragment and the popup fields.
        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
         mClassMemberFragment = (TeacherClassMemberFragment) mFragmentManager.findFragmentByTag(TeacherClassMemberFragment.class.getName());
        boolean restored = mClassMemberFragment != null;
        if (!restored) mClassMemberFragment = new TeacherClassMemberFragment();
        // The setters run even on a restored fragment, so it receives the current parent, id and
        // circle flag either way.
        mClassMemberFragment.setParentActivity(this);
        mClassMemberFragment.setClassID(mClassId);
        mClassMemberFragment.setIsCircle(isCircle);
        // Added only when newly created; a restored fragment is already attached, and adding it
        // again would create a second copy.
        if (!restored) fragmentTransaction.add(R.id.contact_container, mClassMemberFragment, mClassMemberFragment.getClass().getName());
        fragmentTransaction.show(mClassMemberFragment);
        fragmentTransaction.commit();
        editText = (EditText) findViewById(R.id.contact_search_et);
        // Every edit sends the whole current text to the fragment's search; setting the text
        // programmatically in onResume triggers this as well.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                mClassMemberFragment.search(s.toString());
            }
        });
        mMemberSearchLayout=(LinearLayout) findViewById(R.id.member_search_layout);
        // Growth-record selection hides the search row entirely.
        if(ContactsSelectedUtils.forGrowth()){
            mMemberSearchLayout.setVisibility(View.GONE);
        }else{
            mMemberSearchLayout.setVisibility(View.VISIBLE);
        }
        // Both popup menus are built here, once per activity instance.
        initPopMenuView();
    }
    /**
     * Shown when 0 or 1 contact is selected; its items act on a single person or on the whole
     * group.
     */
    MenuPopupWindowView mSinglePopWindow;
    /**
     * Shown when 2 or more contacts are selected; it swaps the single-contact item for the
     * batch-send item.
     */
    MenuPopupWindowView mGroupPopWindow;
    /**
     * Both menus are assembled from rows via addMenuItemView. The last argument picks the row
     * shape: 0 for the top row, 1 for the bottom row, anything else for a middle row. An identity
     * below 3 counts as administrator, as the inline comments mark.
     */
    private void initPopMenuView() {
        LayoutInflater mInflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView1 = mInflater.inflate(R.layout.layout_contact_menu,null);
        LinearLayout mPopMenuLayout1 =(LinearLayout) contentView1.findViewById(R.id.pop_layout);
        addMenuItemView(R.drawable.menu_classsession,isCircle?"家人会话":"班级会话",mPopMenuLayout1,mInflater,0);
        // The contact item is offered to administrators, or to anyone in result mode.
        if(DBCacheImpl.getUser_identity(mClassId,BaseData.getInstance(this).uid)<3|| ContactsSelectedUtils.forResult()){
            addMenuItemView(R.drawable.menu_contact,"联系TA",mPopMenuLayout1,mInflater,2);
        }
        if(isCircle){
            if(DBCacheImpl.getUser_identity(mClassId,BaseData.getInstance(this).uid)<3){//管理员
                addMenuItemView(R.drawable.menu_classset,"聊天设置",mPopMenuLayout1,mInflater,2);
                addMenuItemView(R.drawable.menu_add,"邀请家人",mPopMenuLayout1,mInflater,1);
            }else{//成员
                addMenuItemView(R.drawable.menu_contact,"联系TA",mPopMenuLayout1,mInflater,2);
                addMenuItemView(R.drawable.menu_classset,"聊天设置",mPopMenuLayout1,mInflater,1);
            }
        }else {//班级
            addMenuItemView(R.drawable.classinfor,"班级资料",mPopMenuLayout1,mInflater,2);
            // A class whose cached type is non-zero gets "contact teacher" as its last row; type 0
            // or an uncached class gets add/invite.
            if(DBCacheImpl.getBaseClass(mClassId)!=null&&DBCacheImpl.getBaseClass(mClassId).class_type!=0){
                addMenuItemView(R.drawable.teacharcall,"联系老师",mPopMenuLayout1,mInflater,2);
            }else{
                addMenuItemView(R.drawable.menu_add,"添加/邀请",mPopMenuLayout1,mInflater,1);
            }

        }

        mSinglePopWindow = new MenuPopupWindowView(this, contentView1);
        View contentView2 = mInflater.inflate(R.layout.layout_contact_menu,null);
        LinearLayout mPopMenuLayout2 =(LinearLayout) contentView2.findViewById(R.id.pop_layout);
        addMenuItemView(R.drawable.menu_classsession,isCircle?"家人会话":"班级会话",mPopMenuLayout2,mInflater,0);
        addMenuItemView(R.drawable.menu_moremesages,"群发助手",mPopMenuLayout2,mInflater,2);
        if(isCircle){
            if(DBCacheImpl.getUser_identity(mClassId,BaseData.getInstance(this).uid)<3){//管理员
                addMenuItemView(R.drawable.menu_classset,"聊天设置",mPopMenuLayout2,mInflater,2);
                addMenuItemView(R.drawable.menu_add,isCircle?"邀请家人":"添加/邀请",mPopMenuLayout2,mInflater,1);
            }else{//成员
                addMenuItemView(R.drawable.menu_classset,"聊天设置",mPopMenuLayout2,mInflater,1);
            }
        }else {//班级
            addMenuItemView(R.drawable.classinfor,"班级资料",mPopMenuLayout2,mInflater,2);
            addMenuItemView(R.drawable.menu_add,isCircle?"邀请家人":"添加/邀请",mPopMenuLayout2,mInflater,1);
        }

        mGroupPopWindow = new MenuPopupWindowView(this, contentView2);
    }
    /**
     * Inflates one row and styles it by position. It gives the row a fixed height and a click
     * handler, then appends it to the given menu layout.
     */
    private void addMenuItemView(final int iconRes, final String text, LinearLayout mPopMenuLayout, LayoutInflater mInflater,int style){
        View view=mInflater.inflate(R.layout.item_contact_popmenu,null);
        switch (style){
            case 0:
                view.setBackgroundResource(R.drawable.contact_popmenu_top);
                break;
            case 1:
                view.setBackgroundResource(R.drawable.contact_popmenu_bottom);
                break;
            default:
                view.setBackgroundResource(R.drawable.contact_popmenu_middle);
                break;
        }
        ImageView mImageView = (ImageView) view.findViewById(R.id.icon_menu);
        mImageView.setImageResource(iconRes);
        TextView mTextView = (TextView) view.findViewById(R.id.text_menu);
        mTextView.setText(text);

        // Each row fills the menu width and takes its height from the common_dp_48 dimension.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,getResources().getDimensionPixelSize(R.dimen.common_dp_48));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon resource decides the action, so two rows with the same icon run the
                // same action. An icon with no case here only closes the menus.
                switch(iconRes){
                    case R.drawable.menu_classsession:
                        ActivityChatIntentDataForGroup groupData = new ActivityChatIntentDataForGroup();
                        // The caches are tried in order: class-user, then circle-user, then
                        // student-class. If none holds the id, ChatActivity gets the group data
                        // with its default fields.
                        if(DBCache.classUserArray.get(mClassId)!=null){
                            ClassData classData = DBCache.classUserArray.get(mClassId);
                            groupData.classID= mClassId;
                            // The group type comes from the launch flag, not from which cache
                            // matched: 1 for a circle, 0 otherwise.
                            groupData.groupType=isCircle?1:0;
                            groupData.className= classData.getClassName();
                            groupData.identityType = classData.user_identity;
                        }else if(DBCache.circleUserArray.get(mClassId)!=null){
                            CircleData circleData = DBCache.circleUserArray.get(mClassId);
                            groupData.classID= mClassId;
                            groupData.groupType=isCircle?1:0;
                            groupData.className = circleData.getClassName();
                            groupData.identityType = circleData.user_identity;
                        }else if(DBCache.classStudentArray.get(mClassId)!=null){
                            ClassData classData = DBCache.classStudentArray.get(mClassId);
                            groupData.classID= mClassId;
                            groupData.groupType=isCircle?1:0;
                            groupData.className= classData.getClassName();
                            groupData.identityType = classData.user_identity;
                        }
                        Intent chatIntent = new Intent(ClassMemberActivity.this,ChatActivity.class);
                        chatIntent.putExtra("IntentData",groupData);
                        startActivity(chatIntent);
                        break;
                    case R.drawable.menu_contact:
                        // Zero selected shows a prompt; exactly one opens a one-to-one chat with
                        // that uid; two or more do nothing here.
                        if(ContactsSelectedUtils.selectedData.size()==0){
                            CommonDialog.Build(ClassMemberActivity.this).setTitle("提示").setMessage("请至少选择一个联系人").showclose();
                        }else if(ContactsSelectedUtils.selectedData.size()==1){
                            Collection<PersonData> personDataList =  ContactsSelectedUtils.selectedData.values();
                            // Re-checks the size on the values view, so the loop opens at most one
                            // chat.
                            if(personDataList.size() == 1){
                                for(PersonData contactsData : personDataList){
                                    ActivityChatIntentDataForSingle singleData = new ActivityChatIntentDataForSingle();
                                    singleData.uid_target = contactsData.uid;
                                    Intent intent=  new Intent(ClassMemberActivity.this,ChatActivity.class);
                                    intent.putExtra("IntentData",singleData);
                                    startActivity(intent);
                                }
                            }
                        }
                        break;
                    case R.drawable.menu_add:
                        // A circle opens the invite screen; a class opens the notice-creation
                        // screen with the class id.
                        if(isCircle){
                            Intent intent = new Intent(ClassMemberActivity.this, InviteActivity.class);
                            startActivity(intent);
                        }else {
                            ActivityClassCreateSendNoticeIntentData intentData=new ActivityClassCreateSendNoticeIntentData();
                            intentData.ClassID=mClassId;
                            Intent createSendNoticeIntent=new Intent(ClassMemberActivity.this,ClassCreateSendNoticeActivity.class);
                            createSendNoticeIntent.putExtra("IntentData",intentData);
                            startActivity(createSendNoticeIntent);
                        }
                        break;
                    case R.drawable.menu_classset:
                        // Only acts for circles. The circle's creator gets the host settings
                        // screen and everyone else the member settings screen, both with the same
                        // group data.
                        if(isCircle){
                            CircleData circleData =  DBCache.circleUserArray.get(mClassId);
                            ActivityChatIntentDataForGroup chatIntentDataForGroup = new ActivityChatIntentDataForGroup();
                            chatIntentDataForGroup.className=circleData.getClassName();
                            chatIntentDataForGroup.classID=circleData.class_id;
                            chatIntentDataForGroup.identityType=circleData.user_identity;
                            if(circleData.getBaseClass().creator == BaseData.getInstance(ClassMemberActivity.this).uid){//群主设置
                                Intent intent=  new Intent(ClassMemberActivity.this,SettingOfHostActivity.class);
                                intent.putExtra("IntentData",chatIntentDataForGroup);
                                startActivity(intent);
                            }else{//普通成员设置
                                Intent intent=  new Intent(ClassMemberActivity.this,SettingOfOtherActivity.class);
                                intent.putExtra("IntentData",chatIntentDataForGroup);
                                startActivity(intent);
                            }
                        }
                        break;
                    case R.drawable.teacharcall:
                        Intent teacharIntent=new Intent(ClassMemberActivity.this,ContactTeacherActivity.class);
                        teacharIntent.putExtra("class_id",mClassId);
                        startActivity(teacharIntent);
                        break;
                    case R.drawable.menu_moremesages:
                        boolean has = false;
                        // Scans the host's activity list. If a batch-send screen is already open,
                        // ActivityListUtil.BackActivity goes back to it instead of starting
                        // another one.
                        for(Activity activity : mHostInterface.getActivities()){
                            if(activity instanceof BatchSendingActivity){
                                has = true;
                                break;
                            }
                        }
                        if(!has){
                            ActivityBatchSendingIntentData intentData = new ActivityBatchSendingIntentData();
                            intentData.class_id= mClassId;
                            Intent intent = new Intent(ClassMemberActivity.this, BatchSendingActivity.class);
                            intent.putExtra("IntentData",intentData);
                            startActivity(intent);
                        }else{
                            ActivityListUtil.BackActivity(ClassMemberActivity.this, BatchSendingActivity.class);
                        }
                        break;
                    case R.drawable.classinfor:
                        ActivityClassSettingIntentData intentData=new ActivityClassSettingIntentData();
                        intentData.classID= mClassId;
                        // The identity is looked up again at click time rather than taken from
                        // menu build time.
                        intentData.identityType= DBCacheImpl.getUser_identity(mClassId,BaseData.getInstance(getApplicationContext()).uid);
                        Intent classInforIntent=new Intent(ClassMemberActivity.this,ClassSettingActivity.class);
                        classInforIntent.putExtra("IntentData",intentData);
                        startActivity(classInforIntent);
                        break;
                }
                // After any action, whichever menu is showing is closed; the check prevents
                // dismissing a window that is not shown.
                if(mSinglePopWindow.isShowing()){
                    mSinglePopWindow.dismiss();
                }
                if(mGroupPopWindow.isShowing()){
                    mGroupPopWindow.dismiss();
                }
            }
        });
        mPopMenuLayout.addView(view,params);
    }

    @Override
    public void onClickMiddle() {
        super.onClickMiddle();
        mClassMemberFragment.refreshList();
    }
    /**
     * Search text from the launch intent; null or empty means no auto-search.
     */
    private String mNeedSearch;
    @Override
    public void onResume() {
        // The label is refreshed from the shared selection on each return. In result mode it shows
        // the count; otherwise one selected shows "联系TA", more show the count, and none show the
        // menu image. For example, 3 selected outside result mode shows the count text for 3.
        super.onResume();
        if( ContactsSelectedUtils.forResult()){
            setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
        }else if(ContactsSelectedUtils.selectedData.size() > 0){
            if( ContactsSelectedUtils.selectedData.size() == 1){
                setTitleRight("联系TA");
            }else{
                setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
            }
        }else{
            setTitleRightImage(R.drawable.top_bar );
        }
        // Once a selection flow has been completed with completeChosed(true), returning here
        // closes this screen, and the search step below is skipped.
        if(ContactsSelectedUtils.completeChosed()){
            finish();
            return;
        }
        if(!TextUtils.isEmpty(mNeedSearch)){
            // Posted so the text is set after the view is ready; setting it fires the TextWatcher,
            // which runs the fragment search. It runs again on each resume while mNeedSearch is
            // set.
            editText.post(new Runnable() {
                @Override
                public void run() {
                    editText.setText(mNeedSearch);
                }
            });
        }
    }

    /**
     * Applies the same right-button labeling as onResume, but never finishes the screen or touches
     * the search box. It is public so the selection can be relabeled whenever it changes; the
     * fragment is handed this activity through setParentActivity.
     */
    public void onItemChecked( ) {
        if( ContactsSelectedUtils.forResult()){
            setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
        }else if(ContactsSelectedUtils.selectedData.size() > 0){
            if( ContactsSelectedUtils.selectedData.size() == 1){
                setTitleRight("联系TA");
            }else{
                setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
            }
        }else{
            setTitleRightImage(R.drawable.top_bar );
        }
    }
}
