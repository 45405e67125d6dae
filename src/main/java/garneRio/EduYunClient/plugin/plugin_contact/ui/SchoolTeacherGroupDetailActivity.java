/*
 * Shows the teachers of one school group in a hosted fragment, lets the user pick contacts, and
 * then acts on the picked set from the title bar's right button. The go() overloads put the school
 * id, group id and, optionally, a mode type and meeting bean into the Intent; onCreate reads them
 * back, registers a cache-change listener, attaches the fragment, sets the title and builds two
 * popup menus. The static map ContactsSelectedUtils.selectedData is shared state: it is read by
 * the menu clicks, the title text and onClickRight. Type 0 is meeting-attendance mode, where
 * confirming submits the picked uids and opens a sign-in code screen. Any other type either
 * returns the selection as an activity result or offers chat, SMS, call or batch-send actions.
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
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_chat.ui.BatchSendingActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_contact.fragment.SchoolTeacherGroupDetailFragment;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeettingAttendanceAddActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.SignInQuickMarkActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeetingAttendanceAddResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeettingIntentBean;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.intent_data.ActivityBatchSendingIntentData;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.view.MenuPopupWindowView;

public class SchoolTeacherGroupDetailActivity extends BaseTitleActivity {

    private FragmentManager mFragmentManager;
    /**
     * Created in initView, or reused when the FragmentManager has restored one; the cache listener
     * null-checks it because it can be called before initView has run.
     */
    SchoolTeacherGroupDetailFragment fragment;
    /**
     * Read from the "IntentData" extra. A value of 0 means the extra was missing, and the activity
     * closes itself.
     */
    int group_id;
    int school_id;

    /**
     * Leaves out "type" and the meeting bean, so onCreate falls back to type 1 and
     * meettingIntentBean is null; the type-0 branches are never reached.
     */
    public static final void go(Activity from, int school_id,int group_id) {
        Intent intent = new Intent(from, SchoolTeacherGroupDetailActivity.class);
        intent.putExtra("schoolid",school_id);
        intent.putExtra("IntentData",group_id);
        from.startActivity(intent);
    }


    int type;
    MeettingIntentBean meettingIntentBean;


    /**
     * Passing type 0 turns on meeting-attendance mode. In that mode meettingIntentBean must be
     * non-null, because onClickRight writes the joined uids into it.
     */
    public static final void go(Activity from, int school_id, int group_id, int type, MeettingIntentBean meettingIntentBean) {
        Intent intent = new Intent(from, SchoolTeacherGroupDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("meettingIntentBean", meettingIntentBean);
        intent.putExtra("schoolid",school_id);
        intent.putExtra("IntentData",group_id);
        from.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_teacher_group_detail);
        // Defaults to 1 (normal contact mode) when the caller used the short go() overload.
        type = getIntent().getIntExtra("type", 1);
        meettingIntentBean = (MeettingIntentBean) getIntent().getSerializableExtra("meettingIntentBean");
        school_id = getIntent().getIntExtra("schoolid", 0);
        group_id = getIntent().getIntExtra("IntentData", 0);
        // getIntExtra returns 0 for a missing extra, so both an absent id and an explicit 0 are
        // rejected here, before any listener or view is set up.
        if (group_id==0) {
            showMessage("group_id null");
            finish();
            return;
        }
        // Registered here and removed in onDestroy, so cache updates reach this screen only while
        // it exists.
        DBCacheChange.addDBCacheChangeListener(listener);
        initView();
        initData();
        // The popups are built last; they are only used later, from onClickRight.
        initPopMenuView();
    }

    @Override
    public void onResume() {
        // 选择已完成时直接关闭
        if (ContactsSelectedUtils.completeChosed()) {
            finish();
        }
        super.onResume();
    }

    /**
     * 两个popWindow
     * */
    MenuPopupWindowView mSinglePopWindow;
    MenuPopupWindowView mGroupPopWindow;

    /**
     * Both popups inflate the same container layout. The single-contact one gets three items
     * (chat, SMS, call) and the group one gets only the batch-send item; the itemType argument
     * picks the background shape for first, middle, last or lone rows.
     */
    private void initPopMenuView() {
        LayoutInflater mLayoutInflater = (LayoutInflater)getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // 单人popWindow
        View singleView = mLayoutInflater.inflate(R.layout.
                layout_contact_menu, null);
        LinearLayout popLayout = singleView.findViewById(R.id.pop_layout);
        addMenuItemView(R.drawable.menu_faqihuihua, "发起会话", popLayout,
                mLayoutInflater, TOPMENU);
        addMenuItemView(R.drawable.menu_sendmessage, "发送短信", popLayout,
                mLayoutInflater, MIDDLEMENU1);
        addMenuItemView(R.drawable.menu_call, "拨打电话", popLayout,
                mLayoutInflater, BOTTOMMENU);

        mSinglePopWindow = new MenuPopupWindowView(this, singleView);

        // 群发助手popWindow
        View groupView = mLayoutInflater.inflate(R.layout.
                layout_contact_menu, null);
        LinearLayout groupPopLayout = groupView.findViewById(R.id.pop_layout);
        addMenuItemView(R.drawable.menu_moremesages, "群发助手", groupPopLayout,
                mLayoutInflater, SINGLEMENU);

        mGroupPopWindow = new MenuPopupWindowView(this, groupView);

    }

    /**
     * These values only steer the background switch in addMenuItemView. MIDDLEMENU1 has no case of
     * its own and falls to the default middle background.
     */
    final int TOPMENU = 0;
    final int MIDDLEMENU1 = 2;
    final int BOTTOMMENU = 1;
    final int SINGLEMENU = 3;
    /**
     * The drawable id serves as the item's icon and also as the action key in the click switch. A
     * drawable other than the four handled ones gives an item whose click does nothing.
     */
    private void addMenuItemView(final int drawable, String text, LinearLayout
            layout, LayoutInflater mLayoutInflater, int itemType) {
        View menuView = mLayoutInflater.inflate(R.layout.item_contact_popmenu, null);
        // 设置背景图片
        switch (itemType) {
            case TOPMENU:
                menuView.setBackgroundResource(R.drawable.contact_popmenu_top);
                break;
            case BOTTOMMENU:
                menuView.setBackgroundResource(R.drawable.contact_popmenu_bottom);
                break;
            case SINGLEMENU:
                menuView.setBackgroundResource(R.drawable.contact_popmenu_single);
                break;
            default:
                menuView.setBackgroundResource(R.drawable.contact_popmenu_middle);
                break;
        }
        // 设置图标及文字
        ImageView imageView =  menuView.findViewById(R.id.icon_menu);
        TextView textView = menuView.findViewById(R.id.text_menu);
        imageView.setImageResource(drawable);
        textView.setText(text);
        // Every row fills the popup width and has a fixed height of common_dp_48.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.common_dp_48));
        // 设置监听事件
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read when the item is clicked, not when it is built, so it always reflects the
                // current selection.
                Collection<PersonData> selectedCollection = ContactsSelectedUtils.selectedData.values();
                switch (drawable) {
                    case R.drawable.menu_faqihuihua:// 发起会话
                        // With nothing selected, a dialog is shown. With more than one selected,
                        // no chat is started, but the popups are still dismissed below.
                        if (ContactsSelectedUtils.selectedData.size() == 0)
                            CommonDialog.Build(SchoolTeacherGroupDetailActivity.this).setTitle("提示").setMessage("请至少选择一个联系人").showclose();
                        else if (ContactsSelectedUtils.selectedData.size()==1&&selectedCollection.size()==1) {//单聊
                            // The size check above guarantees exactly one element, so this loop
                            // starts exactly one ChatActivity.
                            for (PersonData personData:selectedCollection) {
                                ActivityChatIntentDataForSingle activityChatIntent=new ActivityChatIntentDataForSingle();
                                activityChatIntent.uid_target=personData.uid;
                                Intent intent=new Intent(SchoolTeacherGroupDetailActivity.this, ChatActivity.class);
                                intent.putExtra("IntentData",activityChatIntent);
                                SchoolTeacherGroupDetailActivity.this.startActivity(intent);
                            }
                        }

                        if (mSinglePopWindow.isShowing()) mSinglePopWindow.dismiss();
                        if (mGroupPopWindow.isShowing()) mGroupPopWindow.dismiss();
                        break;
                    case R.drawable.menu_sendmessage:// 发送短信
                        // SMS and call act only on exactly one contact. This matches onClickRight,
                        // which shows the single popup only when one contact is selected.
                        if (selectedCollection.size()==1) {
                            for (PersonData personData:selectedCollection) {
                                TelUtils.startSendto(SchoolTeacherGroupDetailActivity.this, personData.tel);
                            }
                        }

                        if (mSinglePopWindow.isShowing())
                            mSinglePopWindow.dismiss();
                        break;
                    case R.drawable.menu_call:// 拨打电话
                        if (selectedCollection.size()==1) {
                            for (PersonData personData:selectedCollection) {
                                TelUtils.startDial(SchoolTeacherGroupDetailActivity.this, personData.tel);
                            }

                        }

                        if (mSinglePopWindow.isShowing())
                            mSinglePopWindow.dismiss();
                        break;
                    case R.drawable.menu_moremesages:// 群发助手
                        // 判断有没有开启群发助手
                        boolean hasBatchSendingActivity = false;
                        // Scans the host's activity list for a BatchSendingActivity already open,
                        // so a second instance is not stacked on top of it.
                        for (Activity activity : mHostInterface.getActivities()) {
                            if (activity instanceof BatchSendingActivity) {
                                hasBatchSendingActivity = true;
                                break;
                            }
                        }

                        if (!hasBatchSendingActivity) {
                            ActivityBatchSendingIntentData batchData = new ActivityBatchSendingIntentData();
                            // Only the school id goes into the intent data for the batch-send
                            // screen.
                            batchData.school_id = school_id;
                            Intent intent = new Intent(SchoolTeacherGroupDetailActivity.this, BatchSendingActivity.class);
                            intent.putExtra("IntentData", batchData);
                            startActivity(intent);
                        } else {
                            // When a batch-send screen already exists, navigation returns to it
                            // through ActivityListUtil.BackActivity instead of starting a new one.
                            ActivityListUtil.BackActivity(SchoolTeacherGroupDetailActivity.this, BatchSendingActivity.class);
                        }

                        if (mSinglePopWindow.isShowing())
                            mSinglePopWindow.dismiss();
                        if (mGroupPopWindow.isShowing())
                            mGroupPopWindow.dismiss();
                        break;
                }
            }
        });

        layout.addView(menuView, layoutParams);
    }

    DBCacheChange.onDBCacheChangeListener listener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int updateType, int uid,long submit) {
            // Only update type 11 is handled; it reloads the fragment's teacher list for the
            // current group_id. Every other type is ignored.
            switch (updateType) {
                case 11:
                    if (fragment != null) {
                        fragment.setTeacherData(group_id);
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        DBCacheChange.removeDBCacheChangeListener(listener);
        super.onDestroy();
    }

    private void initView() {

        // Meeting mode (type 0) hides the search box; every other type shows it.
        if (type==0)
            findViewById(R.id.contact_search_layout).setVisibility(View.GONE);
        else {
            findViewById(R.id.contact_search_layout).setVisibility(View.VISIBLE);
        }

        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Looks the fragment up by its class-name tag, the same tag used when adding it below.
        // After the activity is recreated, the restored fragment is reused instead of a duplicate
        // being added.
        fragment = (SchoolTeacherGroupDetailFragment) mFragmentManager.findFragmentByTag(SchoolTeacherGroupDetailFragment.class.getName());
        boolean restored = fragment != null;
        if (!restored) fragment = new SchoolTeacherGroupDetailFragment();
        // Called in both cases, because a restored fragment would otherwise still point at the old
        // activity instance.
        fragment.setParentActivity(this);
        if (!restored) transaction.add(R.id.contact_container, fragment, fragment.getClass().getName());
        transaction.show(fragment);
        transaction.commit();
        // commit() is asynchronous, so for a new fragment this call runs before the transaction
        // has attached it.
        fragment.setTeacherData(group_id);

        EditText searchEdittext = findViewById(R.id.contact_search_et);
        searchEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit forwards the whole current text to the fragment. Clearing the box
                // passes an empty string.
                fragment.search(s.toString());
            }
        });
    }

    private void initData() {
        // Looks up the group name by school id and then by group id in the cached school-group
        // data, and uses it as the screen title.
        setTitleMiddle(DBCache.schoolGroupArray.get(school_id).get(group_id).name);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        // When picking for a result or in meeting mode, the right title shows the selection count
        // text. Otherwise it shows the fixed "联系TA" label; updateSelectContacts keeps this text
        // current as the selection changes.
        if (ContactsSelectedUtils.forResult() || type == 0) {
            setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
        } else {
            setTitleRight("联系TA");
        }
    }

    @Override
    public void onClickRight() {

        // Meeting-attendance mode: after confirmation, the selected uids are submitted and the
        // method returns without reaching the other branches.
        if (type==0) {
            StringBuilder stringBuilder = new StringBuilder();;
            Collection<PersonData> contactConnection = ContactsSelectedUtils.selectedData.values();
            if (ContactsSelectedUtils.selectedData.size() == 0) {
                CommonDialog.Build(this).setTitle("提示").setMessage("请至少选择一个联系人").showclose();
            } else {
                CommonDialog.Build(this)
                        .setMessage("是否确认参会人员无误？确认后将生成会议二维码")
                        .setConfirm("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Joins the uids with trailing commas, and the substring then
                                // drops the last comma; for example, uids 12 and 34 give "12,34,"
                                // and then "12,34". The size check above guarantees the string is
                                // not empty, and the order follows the map's value iteration.
                                for (PersonData personData:contactConnection) {
                                    stringBuilder.append(personData.uid+"").append(",");
                                }
                                String uids = stringBuilder.toString();
                                meettingIntentBean.uid=uids.substring(0,uids.length()-1);
                                MeetingAttendanceAddResult.addMeetingAttendance(SchoolTeacherGroupDetailActivity.this, BaseData.getInstance
                                                (SchoolTeacherGroupDetailActivity.this).getIdentity(),
                                        meettingIntentBean, new OnResultListener<MeetingAttendanceAddResult>() {
                                            @Override
                                            public void onResult(MeetingAttendanceAddResult data, String error_code) {
                                                // On success the shared selection is cleared, and
                                                // the add-meeting and school-contacts screens are
                                                // closed. The sign-in code screen is then opened
                                                // with res (cast to int) as IntentData and
                                                // select_type 1. On failure only the error code is
                                                // shown, and the selection is kept.
                                                if (data != null) {
                                                    ContactsSelectedUtils.selectedData.clear();
                                                    showMessage(data.reason);
                                                    int res = (int) data.res;
                                                    ActivityListUtil.finishActivity(SchoolTeacherGroupDetailActivity.this,MeettingAttendanceAddActivity.class);
                                                    ActivityListUtil.finishActivity(SchoolTeacherGroupDetailActivity.this,SchoolContactsDetailActivity.class);
                                                    startActivity(new Intent(SchoolTeacherGroupDetailActivity.this, SignInQuickMarkActivity.class).putExtra("IntentData",res ).putExtra("select_type",1));
                                                    finish();
                                                } else {
                                                    showMessage(error_code);
                                                }
                                            }
                                        });

                            }
                        }).showconfirm();
            }
            return;
        }


        // For-result picking: the completion flag makes the earlier picker screens finish in their
        // onResume. The result wraps the selectedData map itself.
        if (ContactsSelectedUtils.forResult()) {
            if (ContactsSelectedUtils.selectedData.size() == 0)
                CommonDialog.Build(this).setTitle("提示").setMessage("请至少选择一个联系人").showclose();
            else {
                ContactsSelectedUtils.completeChosed(true);
                Intent intent = new Intent();
                ContactsSelectedFile contactsSelectedFile = new ContactsSelectedFile();
                contactsSelectedFile.selectedData = ContactsSelectedUtils.selectedData;
                intent.putExtra("result", contactsSelectedFile);
                this.setResult(Activity.RESULT_OK, intent);
                finish();
            }
            return;
        }

        // 根据联系人个数显示单人或群发popWindow
        if (ContactsSelectedUtils.selectedData.size() == 0) {
            CommonDialog.Build(this).setTitle("提示").setMessage("请至少选择一个联系人").showclose();
        } else if (ContactsSelectedUtils.selectedData.size() == 1) {
            mSinglePopWindow.showPopupWindow(getTitleBar());
        } else {
            mGroupPopWindow.showPopupWindow(getTitleBar());
        }
    }

    /**
     * 更新选中的联系人
     */
    public void updateSelectContacts() {
        // Mirrors initTitle, with one more rule for normal mode. Zero or one selected keeps
        // "联系TA", while two or more shows the count text; for example, 3 selected gives
        // getContactSelectPersonText(3).
        if (ContactsSelectedUtils.forResult() || type == 0) {
            setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
        } else {
            if (ContactsSelectedUtils.selectedData.size() == 0) {
                setTitleRight("联系TA");
            }
            if (ContactsSelectedUtils.selectedData.size() > 0) {
                if (ContactsSelectedUtils.selectedData.size() == 1) {
                    setTitleRight("联系TA");
                } else {
                    setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
                }
            }
        }
    }

}
