/*
 * Shows the parents of one class in a SchoolParentsDetailFragment, with a search box that filters
 * the list and a title-bar action that either returns the picked contacts or opens a contact menu.
 * The selection comes from static ContactsSelectedUtils state. updateSelectContacts is public so
 * that other code can refresh the title when the selection changes. onCreate reads the intent
 * extras, builds the views and three popup menus, then registers a database cache listener that
 * reloads the fragment; onDestroy removes that listener. Menu items act on their icon resource to
 * start a chat, send a text, dial or open batch sending.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collection;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.ui.BatchSendingActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_contact.fragment.SchoolParentsDetailFragment;
import garneRio.EduYunClient.plugin.plugin_contact.intentData.ActivityParentsDetailIntentData;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.intent_data.ActivityBatchSendingIntentData;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.view.MenuPopupWindowView;

public class SchoolParentsDetailActivity extends BaseTitleActivity {

    private FragmentManager mFragmentManager;
    private SchoolParentsDetailFragment mFragment;

    private LinearLayout mSchoolParentDetailSearchLayout;
    /**
     * Puts the data under the "IntentData" key. getIntentData casts it to
     * ActivityParentsDetailIntentData, so any other EduYunIntentData subtype throws
     * ClassCastException when the screen is created.
     */
    public static final void go(Activity activity,EduYunIntentData activityParentsDetailIntentData){
        Intent intent=new Intent(activity,SchoolParentsDetailActivity.class);
        intent.putExtra("IntentData",activityParentsDetailIntentData);
        activity.startActivity(intent);
    }

    private String mClassName;
    private int mClassId,mSchoolId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The intent fields are filled before any other setup, so initView and initTitle see the
        // class name and the school and class IDs.
        getIntentData();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_teacher_group_detail);

        initView();

        initData();

        // Registered after initView has set mFragment, so a cache change has a fragment to reload.
        DBCacheChange.addDBCacheChangeListener(listener);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so no cache change reaches this activity after
        // it is destroyed.
        DBCacheChange.removeDBCacheChangeListener(listener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // In pick-for-result mode, the selected count is refreshed whenever the user returns here.
        // Once some screen has marked the pick complete, each screen that resumes finishes in
        // turn, so the picker screens unwind back to the caller.
        if(ContactsSelectedUtils.forResult()){
            setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
        }
        if(ContactsSelectedUtils.completeChosed()){
            finish();
        }
        super.onResume();
    }

    public int getClassID() {
        return mClassId;
    }

    private void initView(){
        mSchoolParentDetailSearchLayout=(LinearLayout) findViewById(R.id.contact_search_layout);
        // Growth mode hides the search box; every other mode shows it.
        if(ContactsSelectedUtils.forGrowth()){
            mSchoolParentDetailSearchLayout.setVisibility(View.GONE);
        }else{
            mSchoolParentDetailSearchLayout.setVisibility(View.VISIBLE);
        }
        mFragmentManager=getSupportFragmentManager();
        FragmentTransaction transaction=mFragmentManager.beginTransaction();
        // The tag lookup finds a fragment that survived activity recreation, so a second copy is
        // not stacked in the container.
        mFragment=(SchoolParentsDetailFragment)mFragmentManager.findFragmentByTag(SchoolParentsDetailFragment.class.getName());
        boolean restored=mFragment!=null;
        if(!restored){
            mFragment =new SchoolParentsDetailFragment();
        }
        // Called for both new and restored fragments, so the fragment gets the current activity
        // and IDs either way.
        mFragment.setParentActivity(this);
        mFragment.setParentData(mSchoolId,mClassId);
        // Tagged with the fragment's class name. After recreation the restored fragment is reused
        // instead of adding a new one.
        if(!restored){
            transaction.add(R.id.contact_container, mFragment, mFragment.getClass().getName());
        }
        transaction.show(mFragment);
        transaction.commit();
        EditText searchEt=(EditText)findViewById(R.id.contact_search_et);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit reruns the fragment's search with the whole box text. Clearing the box
                // passes an empty string.
                mFragment.search(s.toString());
            }
        });
        initPopMenuView();
    }
    private void initData(){
        setTitleMiddle(mClassName);
    }

    MenuPopupWindowView mSinglePhonePublishPopWindow;
    MenuPopupWindowView mSinglePhonePopWindow;
    MenuPopupWindowView mGroupPopWindow;

    private void initPopMenuView(){
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Three separate menus are built. The published-phone menu has chat, SMS and call; the
        // unpublished-phone menu has chat only; the group menu has batch sending only.
        View view = inflater.inflate(R.layout.layout_contact_menu, null);//初始化view
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.pop_layout);
        // state: 0 top, 1 bottom, 3 single, anything else middle
        addMenuItemView(R.drawable.menu_faqihuihua,"发起会话",ll,inflater,0);
        // State 2 falls to the default branch and gets the middle background, so the three items
        // draw as top, middle and bottom.
        addMenuItemView(R.drawable.menu_sendmessage,"发送短信",ll,inflater,2);
        addMenuItemView(R.drawable.menu_call,"拨打电话",ll,inflater,1);
        mSinglePhonePublishPopWindow = new MenuPopupWindowView(this,view);

        View single_phone_view= inflater.inflate(R.layout.layout_contact_menu, null);//初始化view
        LinearLayout single_phone_ll = (LinearLayout) single_phone_view.findViewById(R.id.pop_layout);
        addMenuItemView(R.drawable.menu_faqihuihua,"发起会话",single_phone_ll,inflater,3);
        mSinglePhonePopWindow = new MenuPopupWindowView(this,single_phone_view);

        View group_view= inflater.inflate(R.layout.layout_contact_menu, null);//初始化view
        LinearLayout group_ll = (LinearLayout) group_view.findViewById(R.id.pop_layout);
        addMenuItemView(R.drawable.menu_moremesages,"群发助手",group_ll,inflater,3);
        mGroupPopWindow = new MenuPopupWindowView(this,group_view);
    }
    /**
     * iconRes sets the item's icon and is also the key the click handler switches on. An icon that
     * matches none of the cases gives an item that does nothing.
     */
    private void addMenuItemView(final int iconRes, String text, LinearLayout layout, LayoutInflater inflater, int state){
        View itemView = inflater.inflate(R.layout.item_contact_popmenu, null);
        switch (state){
            case 0:
                itemView.setBackgroundResource(R.drawable.contact_popmenu_top);
                break;
            case 1:
                itemView.setBackgroundResource(R.drawable.contact_popmenu_bottom);
                break;
            case 3:
                itemView.setBackgroundResource(R.drawable.contact_popmenu_single);
                break;
            default:
                itemView.setBackgroundResource(R.drawable.contact_popmenu_middle);

        }

        ImageView icon=(ImageView)itemView.findViewById(R.id.icon_menu);
        icon.setImageResource(iconRes);
        TextView textView=(TextView)itemView.findViewById(R.id.text_menu);
        textView.setText(text);
        // Every item gets the full width and a fixed height taken from the common_dp_48 dimension.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.common_dp_48));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Collection<PersonData> collection=ContactsSelectedUtils.selectedData.values();
                Intent intent;
                switch (iconRes){
                    case R.drawable.menu_faqihuihua:
                        // With no selection, a prompt dialog is shown. With exactly one person,
                        // the loop runs once and opens a chat with that uid. With two or more, no
                        // chat starts, but the menus are still dismissed.
                        if(ContactsSelectedUtils.selectedData.size()==0){
                            CommonDialog.Build(SchoolParentsDetailActivity.this).setTitle("提示").setMessage("请至少选择一个联系人").showclose();
                        }else if(ContactsSelectedUtils.selectedData.size()==1){
                            for (PersonData personData:collection){
                                ActivityChatIntentDataForSingle data=new ActivityChatIntentDataForSingle();
                                data.uid_target = personData.uid;
                                intent=new Intent(SchoolParentsDetailActivity.this,ChatActivity.class);
                                intent.putExtra("IntentData",data);
                                startActivity(intent);
                            }
                        }
                        // All open menus are closed after the action, whichever menu the item came
                        // from.
                        if(mSinglePhonePublishPopWindow.isShowing()){
                            mSinglePhonePublishPopWindow.dismiss();
                        }
                        if(mSinglePhonePopWindow.isShowing()){
                            mSinglePhonePopWindow.dismiss();
                        }
                        if(mGroupPopWindow.isShowing()){
                            mGroupPopWindow.dismiss();
                        }
                        break;
                    case R.drawable.menu_sendmessage:
                        // Acts only when exactly one contact is selected, using that contact's
                        // tel. The group menu is not dismissed here because it has no SMS item.
                        if(collection.size()==1){
                            for (PersonData data:collection){
                                TelUtils.startSendto(SchoolParentsDetailActivity.this, data.tel);
                            }
                        }
                        if(mSinglePhonePublishPopWindow.isShowing()){
                            mSinglePhonePublishPopWindow.dismiss();
                        }
                        if(mSinglePhonePopWindow.isShowing()){
                            mSinglePhonePopWindow.dismiss();
                        }
                        break;
                    case R.drawable.menu_call:
                        if(collection.size()==1){
                            for (PersonData data:collection){
                                TelUtils.startDial(SchoolParentsDetailActivity.this, data.tel);
                            }
                        }
                        if(mSinglePhonePublishPopWindow.isShowing()){
                            mSinglePhonePublishPopWindow.dismiss();
                        }
                        if(mSinglePhonePopWindow.isShowing()){
                            mSinglePhonePopWindow.dismiss();
                        }
                        break;
                    case R.drawable.menu_moremesages:
                        boolean contain=false;
                        // Checks the host's activity list so that an already open
                        // BatchSendingActivity is reused through ActivityListUtil.BackActivity
                        // instead of a second one being started.
                        for(Activity activity:mHostInterface.getActivities()){
                            if(activity instanceof BatchSendingActivity) {
                                contain = true;
                                break;
                            }
                        }
                        if(!contain){
                            ActivityBatchSendingIntentData data=new ActivityBatchSendingIntentData();
                            // Only the school id is handed to batch sending; the class id is not.
                            data.school_id = mSchoolId;
                            intent = new Intent(SchoolParentsDetailActivity.this, BatchSendingActivity.class);
                            intent.putExtra("IntentData", data);
                            startActivity(intent);
                        }else{
                            ActivityListUtil.BackActivity(SchoolParentsDetailActivity.this,BatchSendingActivity.class);
                        }

                        if(mSinglePhonePublishPopWindow.isShowing()){
                            mSinglePhonePublishPopWindow.dismiss();
                        }
                        if(mSinglePhonePopWindow.isShowing()){
                            mSinglePhonePopWindow.dismiss();
                        }
                        if(mGroupPopWindow.isShowing()){
                            mGroupPopWindow.dismiss();
                        }
                        break;
                    default:
                        break;
                }

            }
        });

        layout.addView(itemView,params);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(mClassName);
        setDefaultBack();
        if(ContactsSelectedUtils.forResult()){
            setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
        }else{
            setTitleRight("联系TA");
        }
    }
    public void getIntentData(){
        // The "IntentData" extra must be present. If it is missing, data is null and reading
        // class_name throws NullPointerException.
        ActivityParentsDetailIntentData data=(ActivityParentsDetailIntentData)getIntent().getSerializableExtra("IntentData");
        mClassName=data.class_name;
        mClassId=data.class_id;
        mSchoolId=data.school_id;
    }

    DBCacheChange.onDBCacheChangeListener listener=new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int dataType, int event, long id) {
            // 11: school parent data changed
            if (dataType == 11&&mFragment!=null){
                // The reload passes the same school and class IDs again, so the fragment re-reads
                // its data for the unchanged class.
                mFragment.setParentData(mSchoolId,mClassId);
            }
        }
    };

    @Override
    public void onClickRight() {
        if(ContactsSelectedUtils.forResult()){
            ContactsSelectedUtils.completeChosed(true);
            Intent intent=new Intent();
            ContactsSelectedFile file=new ContactsSelectedFile();
            file.selectedData=ContactsSelectedUtils.selectedData;
            intent.putExtra("result",file);
            setResult(RESULT_OK,intent);
            finish();
        }else{
            if(ContactsSelectedUtils.selectedData.size()>0){
                if(ContactsSelectedUtils.selectedData.size()==1){
                    for (PersonData data:ContactsSelectedUtils.selectedData.values()){
                        // A single contact with tel_published equal to 1 gets the three-item menu;
                        // any other value gets the chat-only menu.
                        if(data.tel_published==1){
                            mSinglePhonePublishPopWindow.showPopupWindow(getTitleBar());
                        }else{
                            mSinglePhonePopWindow.showPopupWindow(getTitleBar());
                        }
                    }
                }else{
                    mGroupPopWindow.showPopupWindow(getTitleBar());
                }
            }
            // An empty selection shows the prompt dialog instead of any menu.
            if(ContactsSelectedUtils.selectedData.size()==0){
                CommonDialog.Build(this).setTitle("提示").setMessage("请至少选择一个联系人").showclose();
            }
        }

    }

    /**
     * Outside result mode, the label is "联系TA" for zero or one selected contact and the count text
     * for two or more. For example, three selected gives getContactSelectPersonText(3). In result
     * mode, the count text is always used.
     */
    public void updateSelectContacts(){
        if(ContactsSelectedUtils.forResult()){
            setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
        }else{
            if(ContactsSelectedUtils.selectedData.size()==0){
                setTitleRight("联系TA");
            }
            if(ContactsSelectedUtils.selectedData.size()>0){
                if(ContactsSelectedUtils.selectedData.size()==1){
                    setTitleRight("联系TA");
                }else{
                    setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
                }
            }
        }
    }
}
