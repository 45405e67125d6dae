/*
 * Shows a school's teacher groups by hosting SchoolTeacherGroupFragment and acts on the teachers
 * picked there. The picks live in the shared static ContactsSelectedUtils.selectedData, not in
 * this activity. The launch extras choose the mode. With type 0 the screen collects meeting
 * attendees and submits them to create a meeting. Otherwise, when
 * ContactsSelectedUtils.forResult() is set, the picks are returned to the caller as an activity
 * result; if it is not set, the title button opens a popup menu to chat, text, call or
 * batch-message the picks. The right-hand title text follows the pick count through onResume,
 * initTitle and updateSelectContacts, and the activity finishes itself on resume once the shared
 * completion flag is set.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collection;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_chat.ui.BatchSendingActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_contact.fragment.SchoolTeacherGroupFragment;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeettingAttendanceAddActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.SignInQuickMarkActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeetingAttendanceAddResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeettingIntentBean;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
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

//学校教师分组：查看、选择教师联系人
public class SchoolTeacherGroupActivity extends BaseTitleActivity {
    /**
     * Search entry that opens SearchSchoolActivity. It is hidden in meeting mode and when
     * ContactsSelectedUtils.forGrowth() is set, and its visibility is recomputed in both initView
     * and onResume.
     */
    private LinearLayout mSchoolTeacherLayout;//搜索框布局
    /**
     * The single-pick menu holds chat, SMS and call, and the group menu holds only the
     * batch-sending helper; onClickRight chooses between them by selection size.
     */
    MenuPopupWindowView mSinglePopWindow,mGroupPopWindow;//右上角气泡view
    private FragmentManager mFragmentManager;
    /**
     * School id taken from the "IntentData" extra; 0 means it is absent, and onCreate then closes
     * the activity.
     */
    int schoolid;
    /**
     * Mode: 0 means picking meeting attendees; any other value, including the default 1 used when
     * the extra is absent, means the regular contact or result-selection flow.
     */
    private int type;

    /**
     * Exposes the mode to code that holds this activity, such as the fragment that receives this
     * instance through setParentActivity.
     */
    public int getType() {
        return type;
    }

    public MeettingIntentBean getMeettingIntentBean() {
        return meettingIntentBean;
    }

    /**
     * Set only by the four-argument go, so it is null when the screen is launched with just a
     * school id; it is read only in meeting mode, where the chosen uids are written into it.
     */
    private MeettingIntentBean meettingIntentBean;

    //仅带学校id跳转
    public static final void go(Activity activity, int schoolid) {
        // Leaves out "type", so onCreate falls back to 1 and the screen opens outside meeting
        // mode.
        Intent intent = new Intent(activity, SchoolTeacherGroupActivity.class);
        intent.putExtra("IntentData", schoolid);
        activity.startActivity(intent);
    }

    //会议考勤选人跳转，type为0时为选择参会人员
    public static final void go(Activity activity, int schoolid, int type, MeettingIntentBean bean) {
        Intent intent = new Intent(activity, SchoolTeacherGroupActivity.class);
        intent.putExtra("IntentData", schoolid);
        // A type of 0 switches the screen to attendee selection, and the bean carries the meeting
        // data that onClickRight later submits.
        intent.putExtra("type", type);
        intent.putExtra("meettingIntentBean", bean);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_teacher_group);
        type = getIntent().getIntExtra("type", 1);
        meettingIntentBean = (MeettingIntentBean) getIntent().getSerializableExtra("meettingIntentBean");
        schoolid = getIntent().getIntExtra("IntentData", 0);
        // Without a school id no teacher group can be loaded, so the activity closes before
        // initView and initPopMenuView run. Android skips onResume after finish() in onCreate, so
        // the null layout and popups are never touched.
        if (schoolid == 0) {
            showMessage("schoolid null");
            finish();
            return;
        }
        initView();
        initPopMenuView();
    }

    @Override
    public void onResume() {
        // The pick count may have changed while another screen was on top, so the title is
        // refreshed each time this screen returns.
        if (ContactsSelectedUtils.forResult() || type == 0) {//选择联系人
            setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
        }
        if (!ContactsSelectedUtils.forGrowth() && type != 0) {//非成长记录中选择老师
            mSchoolTeacherLayout.setVisibility(View.VISIBLE);
        } else {
            mSchoolTeacherLayout.setVisibility(View.GONE);
        }
        // The shared completion flag, which onClickRight sets before returning a result, means
        // picking is already done. This screen then closes when it becomes visible again instead
        // of staying on the back stack.
        if (ContactsSelectedUtils.completeChosed()) {//选择完成时结束本activity
            finish();
        }
        super.onResume();
    }

    /**
     * 初始化右上角菜单栏
     */
    private void initPopMenuView() {
        // Both popups are built from the same menu layout. The int passed to addMenuItemView only
        // selects the rounded background, so the single menu reads top (chat), middle (SMS),
        // bottom (call).
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //单选框的
        View view = inflater.inflate(R.layout.layout_contact_menu, null);
        LinearLayout layout = view.findViewById(R.id.pop_layout);
        //发起会话
        addMenuItemView(R.drawable.menu_faqihuihua, "发起会话", layout, inflater, 0);
        //发送短信
        addMenuItemView(R.drawable.menu_sendmessage, "发送短信", layout, inflater, 2);
        //拨打电话
        addMenuItemView(R.drawable.menu_call, "拨打电话", layout, inflater, 1);
        mSinglePopWindow = new MenuPopupWindowView(this, view);
        //多选框的
        View view2 = inflater.inflate(R.layout.layout_contact_menu, null);
        LinearLayout layout2 = view2.findViewById(R.id.pop_layout);
        //群发助手
        addMenuItemView(R.drawable.menu_moremesages, "群发助手", layout2, inflater, 3);
        mGroupPopWindow = new MenuPopupWindowView(this, view2);
    }

    private void addMenuItemView(int imageid, String text, LinearLayout layout, LayoutInflater inflater, int i) {
        View view = inflater.inflate(R.layout.item_contact_popmenu, null);
        // Maps the position code to a background: 0 is top, 1 is bottom, 3 is single, and any
        // other value (here 2) is middle. The code does not affect what the item does.
        if (i == 0) {
            view.setBackgroundResource(R.drawable.contact_popmenu_top);
        } else if (i == 1) {
            view.setBackgroundResource(R.drawable.contact_popmenu_bottom);
        } else if (i == 3) {
            view.setBackgroundResource(R.drawable.contact_popmenu_single);
        } else {
            view.setBackgroundResource(R.drawable.contact_popmenu_middle);
        }
        ImageView imageView = view.findViewById(R.id.icon_menu);
        imageView.setImageResource(imageid);
        TextView textView = view.findViewById(R.id.text_menu);
        textView.setText(text);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.common_dp_48));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picks are read at click time, not when the menu is built, so they reflect
                // the current selection.
                Collection<PersonData> collection = ContactsSelectedUtils.selectedData.values();
                // Dispatch is keyed on the icon resource id, so every item needs a distinct icon;
                // two items sharing one would run the same branch.
                switch (imageid) {
                    case R.drawable.menu_faqihuihua:
                        // Chat needs exactly one pick. With zero picks a prompt is shown, with two
                        // or more nothing starts, and both popups close in every case.
                        if (ContactsSelectedUtils.selectedData.size() == 0) {
                            CommonDialog.Build(SchoolTeacherGroupActivity.this)
                                    .setTitle("提示")
                                    .setMessage("请至少选择一个联系人")
                                    .showclose();
                        } else {
                            if (ContactsSelectedUtils.selectedData.size() == 1) {
                                if (collection.size() == 1) {
                                    // The loop runs once because the size is 1; it simply takes
                                    // the sole element of the Collection.
                                    for (PersonData personData : collection) {
                                        ActivityChatIntentDataForSingle intentData = new ActivityChatIntentDataForSingle();
                                        intentData.uid_target = personData.uid;
                                        Intent intent = new Intent(SchoolTeacherGroupActivity.this, ChatActivity.class);
                                        intent.putExtra("IntentData", intentData);
                                        startActivity(intent);
                                    }
                                }
                            }
                        }
                        if (mSinglePopWindow.isShowing())
                            mSinglePopWindow.dismiss();
                        if (mGroupPopWindow.isShowing())
                            mGroupPopWindow.dismiss();
                        break;
                    case R.drawable.menu_sendmessage:
                        // SMS and call act only on a single pick and otherwise do nothing. They
                        // close only the single popup, since they appear only there.
                        if (collection.size() == 1) {
                            for (PersonData personData : collection) {
                                TelUtils.startSendto(SchoolTeacherGroupActivity.this, personData.tel);
                            }
                        }
                        if (mSinglePopWindow.isShowing())
                            mSinglePopWindow.dismiss();
                        break;
                    case R.drawable.menu_call:
                        if (collection.size() == 1) {
                            for (PersonData personData : collection) {
                                TelUtils.startDial(SchoolTeacherGroupActivity.this, personData.tel);
                            }
                        }
                        if (mSinglePopWindow.isShowing())
                            mSinglePopWindow.dismiss();
                        break;
                    case R.drawable.menu_moremesages:
                        boolean hasBatch = false;
                        // Scans the host's activity list so that a second BatchSendingActivity is
                        // not stacked. If one is already open, the app navigates back to it
                        // instead of starting a new one.
                        for (Activity activity : mHostInterface.getActivities()) {
                            if (activity instanceof BatchSendingActivity) {
                                hasBatch = true;
                                break;
                            }
                        }
                        if (!hasBatch) {
                            ActivityBatchSendingIntentData activityBatchSendingIntentData = new ActivityBatchSendingIntentData();
                            activityBatchSendingIntentData.school_id = schoolid;
                            Intent intent = new Intent(SchoolTeacherGroupActivity.this, BatchSendingActivity.class);
                            intent.putExtra("IntentData", activityBatchSendingIntentData);
                            SchoolTeacherGroupActivity.this.startActivity(intent);
                        } else {
                            ActivityListUtil.BackActivity(SchoolTeacherGroupActivity.this, BatchSendingActivity.class);
                        }

                        if (mSinglePopWindow.isShowing())
                            mSinglePopWindow.dismiss();
                        if (mGroupPopWindow.isShowing())
                            mGroupPopWindow.dismiss();
                        break;
                }
            }
        });
        // Each item spans the full width with a fixed 48dp row height.
        layout.addView(view, params);
    }

    private void initView() {
        mSchoolTeacherLayout = findViewById(R.id.contact_search_layout);
        if (!ContactsSelectedUtils.forGrowth() && type != 0) {
            mSchoolTeacherLayout.setVisibility(View.VISIBLE);
        } else {
            mSchoolTeacherLayout.setVisibility(View.GONE);
        }
        findViewById(R.id.contact_search_et).setOnClickListener(mUnDoubleClickListener);
        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // After recreation the fragment manager restores the fragment under its class-name tag, so
        // it is reused instead of being added a second time. The parent link is set in both cases
        // because the activity instance is new.
        SchoolTeacherGroupFragment fragment = (SchoolTeacherGroupFragment) mFragmentManager.findFragmentByTag(SchoolTeacherGroupFragment.class.getName());
        boolean restored = fragment != null;
        if (!restored) fragment = new SchoolTeacherGroupFragment();
        fragment.setParentActivity(this);
        if (!restored) fragmentTransaction.add(R.id.contact_container, fragment, fragment.getClass().getName());
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();
        fragment.setTeacherGroup(schoolid);//指定学校的老师组
    }

    @Override
    public void initTitle() {
        setTitleMiddle("教师分组");
        setDefaultBack();
        // In both selection modes the right button shows the pick count. Otherwise it reads "联系TA"
        // and opens the popup menu.
        if (ContactsSelectedUtils.forResult() || type == 0) {//选择联系人
            setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
        } else {
            setTitleRight("联系TA");
        }
    }


    @Override
    public void onClickRight() {
        // Meeting flow: with no picks a prompt is shown. With picks, a confirm dialog comes first,
        // because confirming creates the meeting and its QR code.
        if (type == 0) {//会议考勤：提交参会人员
            StringBuilder stringBuilder = new StringBuilder();
            Collection<PersonData> collection = ContactsSelectedUtils.selectedData.values();
            if (ContactsSelectedUtils.selectedData.size() == 0) {
                CommonDialog.Build(SchoolTeacherGroupActivity.this)
                        .setTitle("提示")
                        .setMessage("请至少选择一个联系人")
                        .showclose();
            } else {
                CommonDialog.Build(SchoolTeacherGroupActivity.this)
                        .setMessage("是否确认参会人员无误？确认后将生成会议二维码")
                        .setConfirm("确定", view -> {
                            // The uids are joined with a trailing comma that the substring then
                            // drops. For example, uids 12 and 34 give "12,34," and then "12,34".
                            // The selection was non-empty when the dialog opened, so at least one
                            // uid is present.
                            for (PersonData personData : collection) {
                                stringBuilder.append(personData.uid + "").append(",");
                            }
                            String contentString = stringBuilder.toString();
                            meettingIntentBean.uid = contentString.substring(0, contentString.length() - 1);
                            MeetingAttendanceAddResult.addMeetingAttendance(SchoolTeacherGroupActivity.this,
                                    BaseData.getInstance(SchoolTeacherGroupActivity.this).getIdentity(),
                                    meettingIntentBean, new OnResultListener<MeetingAttendanceAddResult>() {
                                        @Override
                                        public void onResult(MeetingAttendanceAddResult object, String error) {
                                            // A null result means failure, and only the error text
                                            // is shown; the picks are kept so the user can confirm
                                            // again.
                                            if (null != object) {
                                                // On success the shared picks are cleared so the
                                                // next selector starts empty. The add-meeting and
                                                // contacts-detail screens are closed, and then the
                                                // QR screen opens with the new record id from res
                                                // and select_type 1.
                                                ContactsSelectedUtils.selectedData.clear();
                                                showMessage(object.reason);
                                                int sign_in_record_id = (int) object.res;
                                                ActivityListUtil.finishActivity(SchoolTeacherGroupActivity.this, MeettingAttendanceAddActivity.class);
                                                ActivityListUtil.finishActivity(SchoolTeacherGroupActivity.this, SchoolContactsDetailActivity.class);
                                                startActivity(new Intent(SchoolTeacherGroupActivity.this, SignInQuickMarkActivity.class)
                                                        .putExtra("IntentData", sign_in_record_id)
                                                        .putExtra("select_type", 1));
                                                finish();
                                            } else {
                                                showMessage(error);
                                            }
                                        }
                                    });
                        }).showconfirm();
            }
        } else {
            if (ContactsSelectedUtils.forResult()) {//选择联系人
                if (ContactsSelectedUtils.selectedData.size() == 0) {
                    CommonDialog.Build(SchoolTeacherGroupActivity.this)
                            .setTitle("提示")
                            .setMessage("请至少选择一个联系人")
                            .showclose();
                } else {
                    // The flag makes selector screens that follow the onResume pattern above close
                    // as the back stack unwinds. The caller receives selectedData wrapped in a
                    // ContactsSelectedFile under "result".
                    ContactsSelectedUtils.completeChosed(true);
                    Intent intent = new Intent();
                    ContactsSelectedFile contactsSelectedFile = new ContactsSelectedFile();
                    contactsSelectedFile.selectedData = ContactsSelectedUtils.selectedData;
                    intent.putExtra("result", contactsSelectedFile);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                if (ContactsSelectedUtils.selectedData.size() == 0) {
                    CommonDialog.Build(SchoolTeacherGroupActivity.this)
                            .setTitle("提示")
                            .setMessage("请至少选择一个联系人")
                            .showclose();
                } else {
                    // Reached only with at least one pick. One pick opens the chat/SMS/call menu
                    // and several open the batch menu, both anchored under the title bar.
                    if (ContactsSelectedUtils.selectedData.size() > 0) {
                        if (ContactsSelectedUtils.selectedData.size() == 1) {
                            mSinglePopWindow.showPopupWindow(getTitleBar());
                        } else {
                            mGroupPopWindow.showPopupWindow(getTitleBar());
                        }
                    }
                }
            }
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Only the search box is routed here; it opens the school search for the same
                // school id.
                switch (v.getId()) {
                    case R.id.contact_search_et://跳转到搜索界面
                        SearchSchoolActivity.go(SchoolTeacherGroupActivity.this, schoolid);
                        break;
                }
            }
        };
    }

    /**
     * 更新菜单名称（共多少位成员）
     */
    public void updateSelectContacts() {
        // Selection modes show the pick count. Contact mode shows "联系TA" for zero or one pick and
        // the count only for two or more, which matches the popup onClickRight will open.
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
