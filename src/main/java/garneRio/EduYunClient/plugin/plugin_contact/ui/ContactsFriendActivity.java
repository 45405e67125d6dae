/*
 * Shows the user's friend list inside a ContactFriendFragment and makes the title's right button
 * act on the current contact selection. Depending on the mode and selection, it returns the
 * selection as a result, opens a popup to chat with, text or call one person, opens batch sending
 * for several, or opens AddContactActivity. Every decision reads the static
 * ContactsSelectedUtils.selectedData map, and onResume and onItemChecked rebuild the right button
 * from it. Started with share or forward data, the activity drops the right button and hides the
 * search box, and sendForwardMessage delivers forwarded content to one uid. onCreate must build
 * the fragment and views before onResume reads them.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collection;
import java.util.Iterator;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.ui.BatchSendingActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_contact.fragment.ContactFriendFragment;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ChatForwardUtil;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.intent_data.ActivityBatchSendingIntentData;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForForward;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.support.util.intent_data.ConsultingShareInfo;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.view.MenuPopupWindowView;

public class ContactsFriendActivity extends BaseTitleActivity {
    private EditText searchEditText;
    /**
     * The friend list and the invite-a-friend panel; onResume shows exactly one of them, based on
     * whether the fragment reports any friends.
     */
    private View mFriendContentLayout,mInviteFriendLayout;
    ContactFriendFragment mFriendFragment;
    //发送短信/会话的popup
    MenuPopupWindowView mGroupPopWindow;
    /**
     * Popup for a single selected person whose phone is not published; it offers only the
     * start-chat item.
     */
    MenuPopupWindowView mSinglePhonePopWindow;
    /**
     * Popup for a single selected person with tel_published == 1; it offers start chat, send SMS
     * and call.
     */
    MenuPopupWindowView mSinglePhonePublishPopWindow;
    public ConsultingShareInfo mShareInfo;//分享需要的数据model
    /**
     * Set only when the "IntentData" extra is an ActivityChatIntentDataForForward. A non-null
     * value switches the screen into forward mode and is required by sendForwardMessage.
     */
    public ActivityChatIntentDataForForward mForwardData;

    /**
     * Generic entry point; onCreate keeps the extra only if it is forward data, so other
     * EduYunIntentData types open the normal friend list.
     */
    public static void go(Activity activity, EduYunIntentData intentData) {
        Intent intent = new Intent(activity, ContactsFriendActivity.class);
        intent.putExtra("IntentData", intentData);
        activity.startActivity(intent);
    }

    /**
     * Share entry point; the info travels under its own key and is read into mShareInfo in
     * onCreate.
     */
    public static void go(Activity activity, ConsultingShareInfo info) {
        Intent intent = new Intent(activity, ContactsFriendActivity.class);
        intent.putExtra("share_info_data", info);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_friend_list);
        // Null when the activity was started through the other go overload.
        mShareInfo=(ConsultingShareInfo)getIntent().getSerializableExtra("share_info_data");
        // Other intent-data types under the same key are ignored and leave mForwardData null.
        if (getIntent().getSerializableExtra("IntentData") != null && getIntent().getSerializableExtra("IntentData") instanceof ActivityChatIntentDataForForward){
            mForwardData=(ActivityChatIntentDataForForward)getIntent().getSerializableExtra("IntentData");
        }
        // In share or forward mode, the title offers no add or select action, so the right button
        // is removed before the views are built.
        if (mShareInfo != null || mForwardData != null) {
            removeRight();
        }
        initView();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("我的好友");
        setDefaultBack();
        // Forward mode leaves the right side untouched. In forResult mode the button shows the
        // selection count, and otherwise an add icon is shown.
        if (mForwardData==null) {
            if (ContactsSelectedUtils.forResult()) {
                setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
            } else {
                setTitleRightImage(R.drawable.add_black);
            }
        }
    }

    @Override
    public void onClickRight() {
        // The first two branches both return the whole selection map as the activity result. The
        // first also covers an empty selection when forGrowth holds. Both set the completeChosed
        // flag before finishing.
        if (ContactsSelectedUtils.forGrowth() && ContactsSelectedUtils.selectedData.size() == 0) {
            ContactsSelectedUtils.completeChosed(true);
            Intent intent = new Intent();
            ContactsSelectedFile contactsSelectedFile = new ContactsSelectedFile();
            contactsSelectedFile.selectedData = ContactsSelectedUtils.selectedData;
            intent.putExtra("result", contactsSelectedFile);
            ContactsFriendActivity.this.setResult(RESULT_OK, intent);
            finish();
        } else if (ContactsSelectedUtils.forResult()) {
            ContactsSelectedUtils.completeChosed(true);
            Intent intent = new Intent();
            ContactsSelectedFile contactsSelectedFile = new ContactsSelectedFile();
            contactsSelectedFile.selectedData = ContactsSelectedUtils.selectedData;
            intent.putExtra("result", contactsSelectedFile);
            ContactsFriendActivity.this.setResult(RESULT_OK, intent);
            finish();
        } else if (ContactsSelectedUtils.selectedData.size() > 0) {
            if (ContactsSelectedUtils.selectedData.size() == 1) {
                // The map holds exactly one entry here, so the loop runs once and breaks after
                // picking the matching popup.
                for (PersonData person : ContactsSelectedUtils.selectedData.values()) {
                    if (person.tel_published == 1) {
                        mSinglePhonePublishPopWindow.showPopupWindow(getTitleBar());
                    } else {
                        mSinglePhonePopWindow.showPopupWindow(getTitleBar());
                    }
                    break;
                }
            } else {
                mGroupPopWindow.showPopupWindow(getTitleBar());
            }
        } else {
            Intent intent = new Intent(this, AddContactActivity.class);
            startActivity(intent);
        }
    }

    private void initView() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // A fragment is found by its class-name tag only after the activity is recreated; a fresh
        // launch creates a new one.
        mFriendFragment = (ContactFriendFragment) getSupportFragmentManager().findFragmentByTag(ContactFriendFragment.class.getName());
        boolean restored = mFriendFragment != null;
        if (!restored) mFriendFragment = new ContactFriendFragment();
        // The parent link is set on both new and restored fragments, because a restored instance
        // does not carry the reference over.
        mFriendFragment.setParentActivity(this);
        // The fragment is added under its class name as tag, or the restored one is reused. The
        // onResume code below dereferences mFriendFragment, so this must run in onCreate before
        // the first resume.
        if (!restored) fragmentTransaction.add(R.id.contact_container, mFriendFragment, mFriendFragment.getClass().getName());
        fragmentTransaction.show(mFriendFragment);
        fragmentTransaction.commit();
        mFriendContentLayout = findViewById(R.id.friend_list_content);
        mInviteFriendLayout = findViewById(R.id.action_add_friend);
        searchEditText = findViewById(R.id.contact_search_et);
        // In growth, share and forward modes the search box is hidden. onResume repeats this check
        // on every resume.
        if (ContactsSelectedUtils.forGrowth() || mShareInfo!=null || mForwardData!=null) {
            //如果是分享直接发给朋友，分享给朋友
            searchEditText.setVisibility(View.GONE);
        } else {
            searchEditText.setVisibility(View.VISIBLE);
        }
        // Typing filters the fragment's list through MyTextWatcher.
        searchEditText.addTextChangedListener(new MyTextWatcher());
        findViewById(R.id.add_friend).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                Intent intent = new Intent(ContactsFriendActivity.this, AddContactActivity.class);
                startActivity(intent);
            }
        });
        initPopMenuView();
    }

    /**
     * Builds the three popups once per activity. The last argument to addMenuItemView picks the
     * row background: 0 top, 1 bottom, 3 a standalone row, and any other value such as 2 a middle
     * row.
     */
    private void initPopMenuView() {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        //单选，已公开电话
        View friendMenuView = mLayoutInflater.inflate(R.layout.layout_contact_menu, null);
        LinearLayout menuContent = friendMenuView.findViewById(R.id.pop_layout);
        // Order matters for the backgrounds: the published-phone popup stacks chat (top), SMS
        // (middle) and call (bottom).
        addMenuItemView(R.drawable.menu_faqihuihua, "发起会话", menuContent, mLayoutInflater, 0);
        addMenuItemView(R.drawable.menu_sendmessage, "发送短信", menuContent, mLayoutInflater, 2);
        addMenuItemView(R.drawable.menu_call, "拨打电话", menuContent, mLayoutInflater, 1);
        mSinglePhonePublishPopWindow = new MenuPopupWindowView(this, friendMenuView);
        //单选，未公开电话
        View singlePhoneMenuView = mLayoutInflater.inflate(R.layout.layout_contact_menu, null);
        LinearLayout singleMenuContent = singlePhoneMenuView.findViewById(R.id.pop_layout);
        addMenuItemView(R.drawable.menu_faqihuihua, "发起会话", singleMenuContent, mLayoutInflater, 3);
        mSinglePhonePopWindow = new MenuPopupWindowView(this, singlePhoneMenuView);
        //多
        View groupMenuView = mLayoutInflater.inflate(R.layout.layout_contact_menu, null);
        LinearLayout groupMenuContent = groupMenuView.findViewById(R.id.pop_layout);
        // The group popup reuses the standalone-row background because it holds a single item.
        addMenuItemView(R.drawable.menu_moremesages, "群发助手", groupMenuContent, mLayoutInflater, 3);
        mGroupPopWindow = new MenuPopupWindowView(this, groupMenuView);
    }

    /**
     * Inflates one 48dp-high popup row and appends it to menuContent. The click handler later
     * dispatches on the icon resource, so each icon identifies one action.
     */
    private void addMenuItemView(int icon, String name, LinearLayout menuContent, LayoutInflater mLayoutInflater, int type) {
        View friendMenuView = mLayoutInflater.inflate(R.layout.item_contact_popmenu, null);
        switch (type) {
            case 0:
                friendMenuView.setBackgroundResource(R.drawable.contact_popmenu_top);
                break;
            case 1:
                friendMenuView.setBackgroundResource(R.drawable.contact_popmenu_bottom);
                break;
            default:
                friendMenuView.setBackgroundResource(R.drawable.contact_popmenu_middle);
                break;
            case 3:
                friendMenuView.setBackgroundResource(R.drawable.contact_popmenu_single);
                break;
        }
        ImageView menuIcon = friendMenuView.findViewById(R.id.icon_menu);
        menuIcon.setImageResource(icon);
        TextView menuText = friendMenuView.findViewById(R.id.text_menu);
        menuText.setText(name);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.common_dp_48));
        friendMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is read when the row is clicked, not when the menu is built, so
                // the row always acts on the current selection.
                Collection<PersonData> singleChoosePeople = ContactsSelectedUtils.selectedData.values();
                switch (icon) {
                    //发起会话
                    case R.drawable.menu_faqihuihua:
                        // Zero selected shows a prompt dialog. Exactly one opens ChatActivity with
                        // that person's uid as uid_target. Two or more only closes the popups.
                        int size = ContactsSelectedUtils.selectedData.size();
                        if (size == 0) {
                            CommonDialog.Build(ContactsFriendActivity.this).setTitle("提示").setMessage("请至少选择一个联系人").showclose();
                        } else if (size == 1 && singleChoosePeople.size() == 1) {
                            for (PersonData person : singleChoosePeople) {
                                ActivityChatIntentDataForSingle selectionData = new ActivityChatIntentDataForSingle();
                                selectionData.uid_target = person.uid;
                                Intent intent = new Intent(ContactsFriendActivity.this, ChatActivity.class);
                                intent.putExtra("IntentData", selectionData);
                                startActivity(intent);
                            }
                        }
                        // Every popup that is showing is dismissed, because the chat row belongs
                        // to all three menus.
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
                    //群发助手
                    case R.drawable.menu_moremesages:
                        //已打开群发页面时返回到该页面，否则新开
                        boolean isBatchSending = false;
                        // If a BatchSendingActivity is already in the host's activity list, the
                        // app navigates back to it instead of stacking a second one.
                        for (Activity activity : mHostInterface.getActivities()) {
                            if (activity instanceof BatchSendingActivity) {
                                isBatchSending = true;
                                break;
                            }
                        }
                        if (!isBatchSending) {
                            Intent intent = new Intent(ContactsFriendActivity.this, BatchSendingActivity.class);
                            // A fresh, empty ActivityBatchSendingIntentData is passed under
                            // "IntentData".
                            intent.putExtra("IntentData", new ActivityBatchSendingIntentData());
                            startActivity(intent);
                        } else {
                            ActivityListUtil.BackActivity(ContactsFriendActivity.this, BatchSendingActivity.class);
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
                    //拨打电话
                    case R.drawable.menu_call:
                        // Call and SMS appear only in the published-phone popup, so only the
                        // single-person popups are dismissed. The selection must hold exactly one
                        // person for the dial to happen.
                        if (singleChoosePeople.size() == 1) {
                            for (PersonData person : singleChoosePeople) {
                                TelUtils.startDial(ContactsFriendActivity.this, person.tel);
                                break;
                            }
                        }
                        if (mSinglePhonePublishPopWindow.isShowing()) {
                            mSinglePhonePublishPopWindow.dismiss();
                        }
                        if (mSinglePhonePopWindow.isShowing()) {
                            mSinglePhonePopWindow.dismiss();
                        }
                        break;
                    //发送短信
                    case R.drawable.menu_sendmessage:
                        if (singleChoosePeople.size() == 1) {
                            for (PersonData person : singleChoosePeople) {
                                TelUtils.startSendto(ContactsFriendActivity.this, person.tel);
                                break;
                            }
                        }
                        if (mSinglePhonePublishPopWindow.isShowing()) {
                            mSinglePhonePublishPopWindow.dismiss();
                        }
                        if (mSinglePhonePopWindow.isShowing()) {
                            mSinglePhonePopWindow.dismiss();
                        }
                        break;
                }
            }
        });
        menuContent.addView(friendMenuView, param);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, then the current search text is re-applied, so
        // returning from another screen keeps the filter.
        mFriendFragment.updateList();
        String keyword = searchEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(keyword)) {
            mFriendFragment.search(keyword);
        }
        // Same right-button rules as onItemChecked, with two differences: share and forward modes
        // are skipped, and with an empty selection the add icon appears only if friends exist.
        // Example: no selection and zero friends removes the button entirely.
        if (mShareInfo==null && mForwardData==null) {
            if (ContactsSelectedUtils.forResult()) {
                setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
            } else if (ContactsSelectedUtils.selectedData.size() > 0) {
                if (ContactsSelectedUtils.selectedData.size() == 1) {
                    setTitleRight("联系TA");
                } else {
                    setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
                }
            } else {
                if (mFriendFragment.getFriendSize() > 0) {
                    setTitleRightImage(R.drawable.add_black);
                } else {
                    removeRight();
                }
            }
        }
        if (ContactsSelectedUtils.forGrowth() || mShareInfo!=null || mForwardData!=null) {
            //分享直接发给朋友，搜索框让位于内容
            searchEditText.setVisibility(View.GONE);
        } else {
            searchEditText.setVisibility(View.VISIBLE);
        }
        // The flag is set by completeChosed(true), as in onClickRight. If it is still set when
        // this screen comes back to the front, the screen closes itself.
        if (ContactsSelectedUtils.completeChosed()) {
            finish();
        }
        // An empty friend list swaps the list for the invite panel.
        if (mFriendFragment.getFriendSize() > 0) {
            mFriendContentLayout.setVisibility(View.VISIBLE);
            mInviteFriendLayout.setVisibility(View.GONE);
        } else {
            mFriendContentLayout.setVisibility(View.GONE);
            mInviteFriendLayout.setVisibility(View.VISIBLE);
        }
        // Written at the end of every resume, after all the checks above.
        ContactsSelectedUtils.sSendType = 4;
    }

    /**
     * 勾选联系人变化时，更新title右侧文字
     */
    public void onItemChecked() {
        // Example: in non-result mode, one selected person shows "联系TA", three show the count text
        // from MTextUtil, and zero restores the add icon.
        if (ContactsSelectedUtils.forResult()) {
            setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
        } else if (ContactsSelectedUtils.selectedData.size() > 0) {
            if (ContactsSelectedUtils.selectedData.size() == 1) {
                setTitleRight("联系TA");
            } else {
                setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
            }
        } else {
            setTitleRightImage(R.drawable.add_black);
        }
    }
    //发送转发消息
    public void sendForwardMessage(long uid) {
        // The uid is passed as a string. After sending, navigation returns to the activity class
        // stored in mForwardData.activity, so this must only be called in forward mode.
        ChatForwardUtil.sendForwardMessage(getApplicationContext(), mForwardData, String.valueOf(uid), false);
        ActivityListUtil.BackActivity(this, mForwardData.activity);
    }

    class MyTextWatcher extends MTextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every edit and passes the raw text, untrimmed and possibly empty, to the
            // fragment. This differs from onResume, which trims the text and skips an empty
            // keyword.
            mFriendFragment.search(s.toString());
        }
    }
}
