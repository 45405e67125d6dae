/*
 * Shows one school's contacts in two tabs, teachers and parents, each a fragment that stays
 * attached and is shown or hidden. Chosen people live in the static
 * ContactsSelectedUtils.selectedData, which this screen and its fragments share, so switching
 * tabs, leaving and finishing all decide whether to clear it. The right title button acts by mode:
 * type 0 turns the selection into meeting attendees and submits them; in result mode it hands the
 * selection back to the caller; otherwise it opens a chat, SMS, call or batch-sending menu. A
 * cache listener, registered in onCreate and removed in onDestroy, reloads the teacher list when
 * it gets action 11.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_chat.ui.BatchSendingActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_contact.fragment.SchoolParentsFragment;
import garneRio.EduYunClient.plugin.plugin_contact.fragment.SchoolTeacherFragment;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeettingAttendanceAddActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.SignInQuickMarkActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeetingAttendanceAddResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeettingIntentBean;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_school;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.intent_data.ActivityBatchSendingIntentData;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.view.MenuPopupWindowView;

/**
 * Layout, title and click handling come from BaseTitleActivity; this class overrides its title
 * callbacks and supplies the debounced click listener.
 */
public class SchoolContactsDetailActivity extends BaseTitleActivity {

    /**
     * Index order is fixed by initFragments: 0 is the teacher fragment and 1 the parents fragment.
     * It must match the order of mCheckedTvIds, because a tab's array index is used directly as
     * the fragment index.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Starts at 0, so the first switchTab(0) in onCreate skips the selection-clearing branch and
     * the shared selection survives opening the screen.
     */
    private int currentFragmentIndex = 0;

    /**
     * 学生家长
     */
    private SchoolParentsFragment mSchoolParentsFragment = new SchoolParentsFragment();
    /**
     * 教师
     */
    private SchoolTeacherFragment mSchoolTeacherFragment = new SchoolTeacherFragment();
    /**
     * 当前学校信息
     */
    private t_school mSchoolInfo;
    /**
     * fragment管理器
     */
    private FragmentManager mFragmentManager;
    /**
     * 当前显示的fragment
     */
    private Fragment currentFragment;

    //tabs
    private int[] mCheckedTvIds;

    /**
     * Parallel to mCheckedTvIds; filled in initView, and only one entry is checked at a time.
     */
    private CheckedTextView[] mCheckedTvs;

    /**
     * Menu for a single contact whose phone is published: chat, SMS and call.
     */
    MenuPopupWindowView mSinglePhonePublishPopWindow;

    /**
     * Menu for a single contact whose phone is not published: chat only.
     */
    MenuPopupWindowView mSinglePhonePopWindow;//只拥有发起会话

    /**
     * Menu for more than one selected contact: batch sending only.
     */
    MenuPopupWindowView mGroupPopWindow;

    /**
     * 数据刷新回调
     */
    DBCacheChange.onDBCacheChangeListener listener = new DBCacheChange.onDBCacheChangeListener() {
        // Only action 11 is handled; every other action is ignored. The teacher fragment reloads
        // from the school already loaded in onCreate, not from the id or account passed in.
        @Override
        public void change(int action, int id, long account) {
            //更新数据源及数据控件
            switch (action) {
                case 11:
                    if (mSchoolTeacherFragment != null) {
                        mSchoolTeacherFragment.setTeacherData(mSchoolInfo);
                    }
                    break;
            }
        }
    };
    /**
     * Read from the "type" extra in onCreate and falls back to 1 when the extra is missing.
     */
    private int type;//0,选择参会人员    1普通查看

    /**
     * Returns the mode read in onCreate: 0 means choosing meeting attendees, anything else is
     * normal viewing.
     */
    public int getType() {
        return type;
    }

    /**
     * Null unless the screen was opened through the four-argument go. onClickRight fills in its
     * uid field before submitting it.
     */
    private MeettingIntentBean meettingIntentBean;

    public MeettingIntentBean getMeettingIntentBean() {
        return meettingIntentBean;
    }

    /**
     * Opens the screen without a meeting bean, so the contact title stays visible. "IntentData"
     * carries the school id and "type" the mode.
     */
    public static void go(Activity activity, int school_id, int type) {
        Intent intent = new Intent(activity, SchoolContactsDetailActivity.class);
        intent.putExtra("IntentData", school_id);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    /**
     * Opens the screen with a meeting bean, which hides the contact title. Callers choosing
     * attendees pass type 0 here, because the type 0 submit path writes into this bean.
     */
    public static void go(Activity activity, int school_id, MeettingIntentBean meeting_intent, int type) {
        Intent intent = new Intent(activity, SchoolContactsDetailActivity.class);
        intent.putExtra("IntentData", school_id);
        intent.putExtra("meetting_attendance", meeting_intent);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The meeting bean and type are read before the layout is set, because the title and
        // initView both depend on them.
        super.onCreate(savedInstanceState);
        meettingIntentBean = (MeettingIntentBean) getIntent().getSerializableExtra("meetting_attendance");
        type = getIntent().getIntExtra("type", 1);
        setContentView(R.layout.activity_school_teacher);
        int school_id = getIntent().getIntExtra("IntentData", 0);
        // An unknown school id, or a missing extra that defaults to 0, yields null. The screen
        // then finishes before the listener is registered or any view is built.
        mSchoolInfo = DBCacheImpl.get_school(school_id);
        if (mSchoolInfo == null) {
            showMessage("school null");
            finish();
            return;
        }
        if (type == 0) {
            setTitleMiddle("选择参会人员");
        } else {
            setTitleMiddle(mSchoolInfo.school_name);
        }
        // Registered before initView sets the data, so an action 11 that arrives during setup also
        // reaches the teacher fragment.
        DBCacheChange.addDBCacheChangeListener(listener);
        initView();
        // Must run after initView, because switchTab reads the fragments list and mCheckedTvs,
        // which initView fills.
        switchTab(0);//默认显示教师
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener so the static change notifier no longer holds this activity
        // after it is gone.
        DBCacheChange.removeDBCacheChangeListener(listener);
        super.onDestroy();

    }

    private void initView() {
        // Screens opened with a meeting bean hide the contact title; all others show it.
        if (meettingIntentBean != null) {
            findViewById(R.id.contact_title).setVisibility(View.GONE);
        } else {
            findViewById(R.id.contact_title).setVisibility(View.VISIBLE);
        }
        View contact_search_et = findViewById(R.id.contact_search_et);
        // The search entry is hidden in growth mode and when choosing attendees. Its click
        // listener is still attached, but a hidden view cannot be tapped.
        if (ContactsSelectedUtils.forGrowth() || type == 0) {
            contact_search_et.setVisibility(View.GONE);
        }
        contact_search_et.setOnClickListener(mUnDoubleClickListener);

        mCheckedTvIds = new int[]{
                R.id.school_contact_teacher,
                R.id.school_contact_parents,};
        mCheckedTvs = new CheckedTextView[mCheckedTvIds.length];
        for (int i = 0; i < mCheckedTvIds.length; i++) {
            mCheckedTvs[i] = (CheckedTextView) findViewById(mCheckedTvIds[i]);
            // One shared handler finds the clicked view's index by identity. For example, tapping
            // the parents tab matches j = 1 and calls switchTab(1).
            mCheckedTvs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int j = 0; j < mCheckedTvs.length; j++) {
                        if (mCheckedTvs[j] == view) {
                            switchTab(j);
                            break;
                        }
                    }

                }
            });
        }
        // initFragments may replace both fields with restored instances, so the data below is set
        // afterwards, on the fragments actually attached.
        initFragments();
        if (mSchoolParentsFragment != null) {
            mSchoolParentsFragment.setData(mSchoolInfo);
        }
        if (mSchoolTeacherFragment != null) {
            mSchoolTeacherFragment.setTeacherData(mSchoolInfo);
        }
        initPopMenuView();
    }

    private void initFragments() {
        mFragmentManager = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager still holds the earlier fragments
        // under their class-name tags. Reusing them keeps a second copy from being added to the
        // container.
        Fragment restoredParents = mFragmentManager.findFragmentByTag(SchoolParentsFragment.class.getName());
        if (restoredParents instanceof SchoolParentsFragment) {
            mSchoolParentsFragment = (SchoolParentsFragment) restoredParents;
        }
        Fragment restoredTeacher = mFragmentManager.findFragmentByTag(SchoolTeacherFragment.class.getName());
        if (restoredTeacher instanceof SchoolTeacherFragment) {
            mSchoolTeacherFragment = (SchoolTeacherFragment) restoredTeacher;
        }
        // Both fragments get a reference to this activity, whether they are fresh or restored.
        mSchoolParentsFragment.setParentActivity(this);
        mSchoolTeacherFragment.setParentActivity(this);
        // Teacher first, then parents; this order defines tab indexes 0 and 1.
        fragments.add(mSchoolTeacherFragment);
        fragments.add(mSchoolParentsFragment);

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            // Restored fragments are already added and are only hidden. Every fragment ends up
            // hidden, so switchTab is what shows one.
            if (!fragment.isAdded()) {
                transaction.add(R.id.contact_container, fragment, fragment.getClass().getName());
            }
            transaction.hide(fragment);
        }
        transaction.commit();

    }


    /**
     * Hides the current fragment, shows the one at fragmentIndex and checks the matching tab. The
     * index must be 0 or 1, otherwise fragments.get throws IndexOutOfBoundsException. The
     * selection is cleared and refreshed only when the tab really changes. For example, going from
     * teacher to parents sees currentFragmentIndex 0, which is not 1, so it clears the selection
     * unless in result mode, refreshes the parents' checks, sets sSendType to 5 and stores 1.
     */
    private void switchTab(int fragmentIndex) {
        FragmentTransaction transaction = mFragmentManager
                .beginTransaction();
        // Null only on the first call, when nothing has been shown yet.
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }

        currentFragment = fragments.get(fragmentIndex);
        transaction.show(currentFragment);
        transaction.commit();

        //tab内部布局
        for (int i = 0; i < mCheckedTvs.length; i++) {

            if (i == fragmentIndex) {
                mCheckedTvs[i].setChecked(true);
            } else {
                mCheckedTvs[i].setChecked(false);
            }
        }
        switch (fragmentIndex) {
            case 0:
                if (currentFragmentIndex != 0) {
                    // In result mode, selections from both tabs are kept, so people picked as
                    // teachers survive a visit to the parents tab.
                    if (!ContactsSelectedUtils.forResult()) {
                        ContactsSelectedUtils.clear();
                    }
                    // Refreshes the teacher list's check state and then the title count, since the
                    // selection may have just been cleared.
                    mSchoolTeacherFragment.onItemChecked(null);
                    updateSelectContacts();
                }
                ContactsSelectedUtils.sSendType = 1;
                break;
            case 1:
                if (currentFragmentIndex != 1) {
                    if (!ContactsSelectedUtils.forResult()) {
                        ContactsSelectedUtils.clear();
                    }
                    mSchoolParentsFragment.updateSelectCheck();
                }
                ContactsSelectedUtils.sSendType = 5;
                break;
            default:
                break;
        }
        currentFragmentIndex = fragmentIndex;
    }

    /**
     * Builds three menus from the same layout. The locate argument picks each item's background: 0
     * top, 2 middle, 1 bottom and 3 a single rounded item, so chat, SMS and call stack top to
     * bottom.
     */
    private void initPopMenuView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pop_layout_publish = inflater.inflate(R.layout.layout_contact_menu, null);
        LinearLayout layout_publish = (LinearLayout) pop_layout_publish.findViewById(R.id.pop_layout);
        addMenuItemView(R.drawable.menu_faqihuihua, "发起会话", layout_publish, inflater, 0);
        addMenuItemView(R.drawable.menu_sendmessage, "发送短信", layout_publish, inflater, 2);
        addMenuItemView(R.drawable.menu_call, "拨打电话", layout_publish, inflater, 1);
        mSinglePhonePublishPopWindow = new MenuPopupWindowView(this, pop_layout_publish);


        View pop_layout = inflater.inflate(R.layout.layout_contact_menu, null);
        LinearLayout layout = (LinearLayout) pop_layout.findViewById(R.id.pop_layout);
        addMenuItemView(R.drawable.menu_faqihuihua, "发起会话", layout, inflater, 3);
        mSinglePhonePopWindow = new MenuPopupWindowView(this, pop_layout);

        View pop_layout_group = inflater.inflate(R.layout.layout_contact_menu, null);
        LinearLayout layout_group = (LinearLayout) pop_layout_group.findViewById(R.id.pop_layout);
        addMenuItemView(R.drawable.menu_moremesages, "群发助手", layout_group, inflater, 3);
        mGroupPopWindow = new MenuPopupWindowView(this, pop_layout_group);
    }

    /**
     * The click action is chosen by the icon resource, not by the title or position, so two menus
     * sharing an icon share a behaviour. In the switch, default sits before case 3, but Java
     * matches the case labels first, so 3 still gets the single background and any other value,
     * such as 2, gets the middle one.
     */
    private void addMenuItemView(final int drawable_icon, String menu_test, final LinearLayout layout, LayoutInflater inflater, int locate) {
        View view = inflater.inflate(R.layout.item_contact_popmenu, null);
        switch (locate) {
            case 0:
                view.setBackgroundResource(R.drawable.contact_popmenu_top);
                break;
            case 1:
                view.setBackgroundResource(R.drawable.contact_popmenu_bottom);
                break;
            default:
                view.setBackgroundResource(R.drawable.contact_popmenu_middle);
                break;
            case 3:
                view.setBackgroundResource(R.drawable.contact_popmenu_single);
                break;
        }
        ImageView menu_icon = (ImageView) view.findViewById(R.id.icon_menu);
        menu_icon.setImageResource(drawable_icon);
        TextView menu_title = (TextView) view.findViewById(R.id.text_menu);
        menu_title.setText(menu_test);
        // Every item has a fixed 48dp height and fills the menu width.
        int height = getResources().getDimensionPixelSize(R.dimen.common_dp_48);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The values are read when the item is clicked, not when the menu is built, so
                // they reflect the current selection.
                Collection<PersonData> values = ContactsSelectedUtils.selectedData.values();
                switch (drawable_icon) {
                    case R.drawable.menu_faqihuihua:
                        // With no selection a prompt is shown. With more than one selection chat
                        // does nothing here, and the menus are only dismissed.
                        if (ContactsSelectedUtils.selectedData.size() == 0) {
                            CommonDialog.Build(SchoolContactsDetailActivity.this).setTitle("提示").setMessage("请至少选择一个联系人").showclose();
                        } else if (ContactsSelectedUtils.selectedData.size() == 1) {
                            if (values.size() == 1) {
                                for (PersonData item : values) {
                                    ActivityChatIntentDataForSingle data = new ActivityChatIntentDataForSingle();
                                    data.uid_target = item.uid;
                                    Intent intent = new Intent(SchoolContactsDetailActivity.this, ChatActivity.class);
                                    intent.putExtra("IntentData", data);
                                    startActivity(intent);
                                }
                            }
                        }
                        // The same chat item lives in two menus, so whichever is open gets
                        // dismissed.
                        if (mSinglePhonePublishPopWindow.isShowing()) {
                            mSinglePhonePublishPopWindow.dismiss();
                        }
                        if (mSinglePhonePopWindow.isShowing()) {
                            mSinglePhonePopWindow.dismiss();
                        }
                        if (mGroupPopWindow.isShowing()) {
                            mGroupPopWindow.dismiss();
                        }

                        break;
                    case R.drawable.menu_call:
                        // Dial and SMS act only when exactly one person is selected, using that
                        // person's tel field.
                        if (values.size() == 1) {
                            for (PersonData item : values) {
                                TelUtils.startDial(SchoolContactsDetailActivity.this, item.tel);
                            }
                        }
                        if (mSinglePhonePublishPopWindow.isShowing()) {
                            mSinglePhonePublishPopWindow.dismiss();
                        }
                        if (mSinglePhonePopWindow.isShowing()) {
                            mSinglePhonePopWindow.dismiss();
                        }
                        break;
                    case R.drawable.menu_sendmessage:
                        if (values.size() == 1) {
                            for (PersonData item : values) {
                                TelUtils.startSendto(SchoolContactsDetailActivity.this, item.tel);
                            }
                        }
                        if (mSinglePhonePublishPopWindow.isShowing()) {
                            mSinglePhonePublishPopWindow.dismiss();
                        }
                        if (mSinglePhonePopWindow.isShowing()) {
                            mSinglePhonePopWindow.dismiss();
                        }
                        break;
                    case R.drawable.menu_moremesages:
                        boolean haveOpened = false;
                        // If a BatchSendingActivity is already running in the host, the user is
                        // returned to it rather than given a second one.
                        for (Activity activity : mHostInterface.getActivities()) {
                            if (activity instanceof BatchSendingActivity) {
                                haveOpened = true;
                                break;
                            }
                        }
                        if (!haveOpened) {
                            ActivityBatchSendingIntentData intent_data = new ActivityBatchSendingIntentData();
                            // The batch screen receives only the school id, not the current
                            // selection.
                            intent_data.school_id = mSchoolInfo.school_id;

                            Intent intent = new Intent(SchoolContactsDetailActivity.this, BatchSendingActivity.class);
                            intent.putExtra("IntentData", intent_data);
                            startActivity(intent);
                        } else {
                            ActivityListUtil.BackActivity(SchoolContactsDetailActivity.this, BatchSendingActivity.class);
                        }
                        if (mSinglePhonePublishPopWindow.isShowing()) {
                            mSinglePhonePublishPopWindow.dismiss();
                        }
                        if (mSinglePhonePopWindow.isShowing()) {
                            mSinglePhonePopWindow.dismiss();
                        }
                        if (mGroupPopWindow.isShowing()) {
                            mGroupPopWindow.dismiss();
                        }
                        break;

                }
            }
        });
        layout.addView(view, params);
    }


    @Override
    public void initTitle() {
        setMidEnabled(true);
        setDefaultBack();
        if (ContactsSelectedUtils.forResult()) {
            setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
        } else {
            setTitleRight((type == 0) ? "选择参会人员" : "联系TA");
        }

    }

    @Override
    public void onClickMiddle() {
        super.onClickMiddle();
        // The middle title refreshes the teacher list even while the parents tab is showing.
        mSchoolTeacherFragment.refreshList();
    }

    @Override
    public void onClickLeft() {
        if (type == 0) {
            // Leaving the attendee picker clears the shared selection so it does not carry over to
            // the next screen that uses it.
            ContactsSelectedUtils.selectedData.clear();
        }
        finish();
    }

    @Override
    public void onClickRight() {
        if (type == 0) {
            final StringBuilder stringBuilder = new StringBuilder();
            final Collection<PersonData> values = ContactsSelectedUtils.selectedData.values();
            if (ContactsSelectedUtils.selectedData.size() == 0) {
                CommonDialog.Build(this).setTitle("提示").setMessage("请选择教师").showclose();
            } else {
                CommonDialog.Build(this)
                        .setMessage("是否确认参会人员无误？确认后将生成会议二维码")
                        .setConfirm("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Runs at confirm time and joins the selected uids with a trailing
                                // comma, which the next lines remove. For example, uids 12 and 34
                                // give "12,34," and then "12,34".
                                for (PersonData item : values) {
                                    stringBuilder.append(item.uid + "").append(",");
                                }
                                String uids = stringBuilder.toString();
                                meettingIntentBean.uid = uids.substring(0, uids.length() - 1);
                                MeetingAttendanceAddResult.addMeetingAttendance(SchoolContactsDetailActivity.this, BaseData.getInstance(SchoolContactsDetailActivity.this).getIdentity(), meettingIntentBean, new OnResultListener<MeetingAttendanceAddResult>() {
                                    @Override
                                    public void onResult(MeetingAttendanceAddResult result, String error_code) {
                                        // A null result means failure, and error_code is shown
                                        // instead. On success the selection is cleared, the
                                        // meeting-add screen is closed, and the sign-in code
                                        // screen opens with result.res cast to an int as its id
                                        // and select_type 1.
                                        if (result != null) {
                                            ContactsSelectedUtils.selectedData.clear();
                                            showMessage(result.reason);
                                            int intExtra = (int) result.res;//id
                                            ActivityListUtil.finishActivity(SchoolContactsDetailActivity.this, MeettingAttendanceAddActivity.class);
                                            startActivity(new Intent(SchoolContactsDetailActivity.this, SignInQuickMarkActivity.class).putExtra("IntentData", intExtra).putExtra("select_type", 1));
                                            finish();
                                        } else {
                                            showMessage(error_code);
                                        }
                                    }
                                });
                            }
                        }).showconfirm();
            }

        } else {
            if (ContactsSelectedUtils.forResult()) {
                // Sets the completion flag that onResume checks, so another instance of this
                // screen finishes as soon as it resumes.
                ContactsSelectedUtils.completeChosed(true);
                Intent data = new Intent();
                ContactsSelectedFile file = new ContactsSelectedFile();
                // The shared selection itself is placed in the result under "result" and returned
                // with RESULT_OK.
                file.selectedData = ContactsSelectedUtils.selectedData;
                data.putExtra("result", file);
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                if (ContactsSelectedUtils.selectedData.size() > 0) {
                    if (ContactsSelectedUtils.selectedData.size() == 1) {
                        Collection<PersonData> values = ContactsSelectedUtils.selectedData.values();
                        for (PersonData item : values) {
                            // For one selected person, the menu depends on tel_published: 1 offers
                            // call and SMS as well as chat, and anything else offers chat only.
                            // All menus anchor to the title bar.
                            if (item.tel_published == 1) {//电话号码已公开
                                mSinglePhonePublishPopWindow.showPopupWindow(getTitleBar());
                            } else {
                                mSinglePhonePopWindow.showPopupWindow(getTitleBar());
                            }
                        }
                    } else {
                        mGroupPopWindow.showPopupWindow(getTitleBar());
                    }
                }
                if (ContactsSelectedUtils.selectedData.size() == 0) {
                    CommonDialog.Build(this).setTitle("提示").setMessage("请至少选择一个联系人").showclose();
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        {
            // A non-zero "index_page" extra reselects that tab on every resume.
            // currentFragmentIndex is set to the target first, so switchTab skips its clearing
            // branch and the selection is kept.
            int index_page = getIntent().getIntExtra("index_page", 0);
            if (index_page != 0) {
                currentFragmentIndex = getIntent().getIntExtra("index_page", 0);
                switchTab(getIntent().getIntExtra("index_page", 0));
            }
        }
        // The count is refreshed on resume because the selection may have changed on another
        // screen. In normal mode the label set earlier is left as it is.
        if (ContactsSelectedUtils.forResult()) {
            setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
        } else {
            if (type == 0) {
                setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
            }
        }
        // Finishes once a selection has been completed in result mode, so each screen in the
        // picking chain closes as it resumes.
        if (ContactsSelectedUtils.completeChosed()) {
            finish();
        }
    }

    /**
     * Called after the selection changes. In result mode and in attendee mode it always shows the
     * count. In normal mode 0 or 1 selected shows the "contact them" label, and 3 selected shows
     * the count text for 3.
     */
    public void updateSelectContacts() {
        int size = ContactsSelectedUtils.selectedData.size();
        if (ContactsSelectedUtils.forResult() || type == 0) {
            setTitleRight(MTextUtil.getContactSelectPersonText(size));
        } else {
            if (ContactsSelectedUtils.selectedData.size() <= 1) {
                setTitleRight("联系TA");
            } else {
                setTitleRight(MTextUtil.getContactSelectPersonText(size));
            }
        }

    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Only the search entry is handled, and it opens the school search for this school's id.
        // Other views using this listener do nothing.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                if (view.getId() == R.id.contact_search_et) {
                    SearchSchoolActivity.go(SchoolContactsDetailActivity.this, mSchoolInfo.school_id);
                }
            }
        };
    }


}
