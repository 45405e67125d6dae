/*
 * Shows the user's chat groups in a list, and a tap on a group does one of three things: it sends
 * a pending share into that group's chat, it forwards a message to the group, or it opens the
 * group chat. The two go() launchers put either an EduYunIntentData under "IntentData" or a
 * ConsultingShareInfo under "share_info_data". onCreate reads both extras, and each onResume
 * rebuilds the list from DBCache. The title's right-hand action depends on the static state in
 * ContactsSelectedUtils: it either returns the current selection as a result or opens a
 * join/create menu.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchActivity;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.MessageUtil;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupData;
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
import garneRio.EduYunClient.view.GroupAvatar;

public class ContactsGroupActivity extends BaseTitleActivity {

    /**
     * Built lazily on the first showPopWindow call and reused after that.
     */
    private TitleRightMenu mGroupPopWindow;
    private View mClassContentLayout;
    private View mNoGroupLayout;
    /**
     * Backing list read by GroupListAdapter; initData clears and refills it and never adds a null
     * entry.
     */
    private List<GroupData> mGroupDatas = new ArrayList<>();
    private GroupListAdapter mAdapter;
    /**
     * Non-null only when the launch extra was a forward payload; it makes item taps forward the
     * message and removes the right title action.
     */
    private ActivityChatIntentDataForForward mForwardData;
    /**
     * Non-null when launched through the share go() overload; it hides the search box and makes
     * item taps open the chat with the share attached.
     */
    public ConsultingShareInfo mShareInfo;

    public static void go(Activity activity, EduYunIntentData data) {
        Intent intent = new Intent(activity, ContactsGroupActivity.class);
        intent.putExtra("IntentData", data);
        activity.startActivity(intent);
    }

    public static void go(Activity activity, ConsultingShareInfo shareInfo) {
        Intent intent = new Intent(activity, ContactsGroupActivity.class);
        intent.putExtra("share_info_data", shareInfo);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_group_list);
        mShareInfo = (ConsultingShareInfo) getIntent().getSerializableExtra("share_info_data");
        // Only a forward payload is kept; any other EduYunIntentData type leaves mForwardData
        // null, so the screen behaves as a plain group list.
        if (getIntent().getSerializableExtra("IntentData") != null && getIntent().getSerializableExtra("IntentData") instanceof ActivityChatIntentDataForForward) {
            mForwardData = (ActivityChatIntentDataForForward) getIntent().getSerializableExtra("IntentData");
        }
        // Must run before onResume, because initData uses the layouts and the adapter created
        // here.
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Reloaded on every resume, so groups joined or created in screens opened from here show
        // up on return.
        initData();
        if (ContactsSelectedUtils.forResult())
            setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
        // Outside select-for-result mode, any selection left over from earlier screens is
        // discarded.
        if (!ContactsSelectedUtils.forResult())
            ContactsSelectedUtils.clear();

        // When a deeper picker screen has already completed the selection, this screen also
        // finishes, so the chain of screens unwinds back to the caller.
        if (ContactsSelectedUtils.completeChosed())
            finish();

        ContactsSelectedUtils.sSendType = 2;
        // In forward mode the right action is removed after the lines above, which may have set
        // the selection text.
        if (mForwardData != null) {
            removeRight();
        }
        super.onResume();
    }

    @Override
    public Intent getIntent() {
        return super.getIntent();
    }

    @Override
    public void initTitle() {
        // The right side is set only outside forward mode: it shows the selection count in select
        // mode, and otherwise an add icon that opens the join/create menu.
        setTitleMiddle("群组");

        setDefaultBack();
        if (mForwardData == null) {
            if (ContactsSelectedUtils.forResult())
                setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
            else
                setTitleRightImage(R.drawable.add_black);
        }
    }

    @Override
    public void onClickRight() {
        if (ContactsSelectedUtils.forGrowth() && ContactsSelectedUtils.selectedData.size() == 0) {
            ContactsSelectedUtils.completeChosed(true);
            Intent intent = new Intent();
            ContactsSelectedFile contactsSelectedFile = new ContactsSelectedFile();
            contactsSelectedFile.selectedData = ContactsSelectedUtils.selectedData;
            intent.putExtra("result", contactsSelectedFile);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        if (ContactsSelectedUtils.forResult()) {
            ContactsSelectedUtils.completeChosed(true);
            Intent intent = new Intent();
            ContactsSelectedFile contactsSelectedFile = new ContactsSelectedFile();
            contactsSelectedFile.selectedData = ContactsSelectedUtils.selectedData;
            intent.putExtra("result", contactsSelectedFile);
            setResult(RESULT_OK, intent);
            finish();
        } else
            showPopWindow();
    }

    /**
     * The menu has two entries: join a group (search screen with pageIdentity 2) and create a
     * group.
     */
    private void showPopWindow() {
        if (mGroupPopWindow == null) {
            List<TitleRightMenu.MenuItem> mMenuItems = new ArrayList<>();
            TitleRightMenu.MenuItem menuItem = new TitleRightMenu.MenuItem();
            menuItem.mImageRes = R.drawable.joingroups;
            menuItem.mItemStr = "加入群组";
            menuItem.mClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ContactsGroupActivity.this, ClassUserEnterSearchActivity.class);
                    intent.putExtra("pageIdentity", 2);//加入群
                    startActivity(intent);
                }
            };
            mMenuItems.add(menuItem);

            menuItem = new TitleRightMenu.MenuItem();
            menuItem.mImageRes = R.drawable.creategroup;
            menuItem.mItemStr = "创建群组";
            menuItem.mClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set to false here; ContactsMoreActivity sets it to true before opening the
                    // same GroupCreateActivity.
                    Utility.PAGE_TYPE = false;
                    Intent intent = new Intent(ContactsGroupActivity.this, GroupCreateActivity.class);
                    startActivity(intent);
                }
            };
            mMenuItems.add(menuItem);

            mGroupPopWindow = new TitleRightMenu(this, mMenuItems);
        }

        mGroupPopWindow.show();
    }


    private void initView() {
        View query = findViewById(R.id.class_contact_search);
        query.setOnClickListener(mUnDoubleClickListener);
        mClassContentLayout = findViewById(R.id.class_list_content);
        mNoGroupLayout = findViewById(R.id.layout_no_group);

        RecyclerView mClassRecyclerView = (RecyclerView) findViewById(R.id.classRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        mClassRecyclerView.setLayoutManager(layoutManager);
        mClassRecyclerView.setHasFixedSize(true);
        mAdapter = new GroupListAdapter();
        mClassRecyclerView.setAdapter(mAdapter);

        // The search entry is hidden in growth selection mode and in share mode.
        if (ContactsSelectedUtils.forGrowth() || mShareInfo != null)
            query.setVisibility(View.GONE);
        else
            query.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses between the list and the empty-state layout. When groupUserArray is null, the list
     * is hidden without being cleared or notified. When no cache lookup succeeds, the list layout
     * is still shown, but it is empty.
     */
    private void initData() {
        if (DBCache.groupUserArray != null) {
            mGroupDatas.clear();
            if (DBCache.groupUserArray.size() > 0) {
                mClassContentLayout.setVisibility(View.VISIBLE);
                mNoGroupLayout.setVisibility(View.GONE);

                for (int i = 0; i < DBCache.groupUserArray.size(); i++) {
                    // Each entry's class_id is looked up again in the cache; misses are skipped,
                    // so the list can be shorter than groupUserArray.
                    GroupData groupData = DBCacheImpl.getGroupUserData(DBCache.groupUserArray.valueAt(i).class_id);
                    if (groupData != null) {
                        mGroupDatas.add(groupData);
                    }
                }
                mAdapter.notifyDataSetChanged();
            } else {
                mClassContentLayout.setVisibility(View.GONE);
                mNoGroupLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mClassContentLayout.setVisibility(View.GONE);
            mNoGroupLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Reads mGroupDatas directly, so initData must call notifyDataSetChanged after each change to
     * it.
     */
    private class GroupListAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public int getItemCount() {
            return mGroupDatas.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.setContent(mGroupDatas.get(position));
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewHolder holder = new ViewHolder((RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_group, parent, false));
            return holder;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private GroupData mGroupData;
        private GroupAvatar mAvatar;
        private TextView mClassNameText;

        public ViewHolder(View itemView) {
            super(itemView);
            // The listener is attached once per holder and reads mGroupData when the click
            // happens, so it always acts on the most recently bound group.
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // Share mode takes precedence over forward mode, and a plain tap opens the
                    // group chat.
                    if (mShareInfo != null) {
                        sendShareMessage(mGroupData.class_id);
                    } else {
                        if (mForwardData != null) {
                            ChatForwardUtil.sendForwardMessage(ContactsGroupActivity.this, mForwardData, String.valueOf(mGroupData.class_id), true);
                            // After forwarding, the activity stack is unwound back to the activity
                            // recorded in the forward payload.
                            ActivityListUtil.BackActivity(ContactsGroupActivity.this, mForwardData.activity);
                        } else {
                            ActivityChatIntentDataForGroup intentDataForGroup = new ActivityChatIntentDataForGroup();
                            intentDataForGroup.classID = mGroupData.class_id;
                            intentDataForGroup.groupType = 2;
                            intentDataForGroup.identityType = mGroupData.user_identity;
                            intentDataForGroup.className = mGroupData.getGroupName();

                            Intent intent = new Intent(ContactsGroupActivity.this, ChatActivity.class);
                            intent.putExtra("IntentData", intentDataForGroup);
                            startActivity(intent);
                        }
                    }
                }
            });
            mAvatar = (GroupAvatar) itemView.findViewById(R.id.avatar);
            mAvatar.setGroupDefaultDrawable(getResources().getDrawable(R.drawable.groupiconrounded_old), new ColorDrawable(0xFFDDDEDF));
            mAvatar.setUserDefaultDrawable(getResources().getDrawable(R.drawable.groupiconrounded_old));
            mClassNameText = (TextView) itemView.findViewById(R.id.class_name);
        }

        /**
         * A name made only of ASCII letters is cut to at most 20 characters with no ellipsis. Any
         * other name over 12 characters is cut to 12 with "..." added. The member count is
         * appended in parentheses. For example, "MathClub" with 35 members gives "MathClub(35)",
         * and a 15-character Chinese name gives its first 12 characters plus "...(35)".
         */
        public void setContent(GroupData groupData) {
            this.mGroupData = groupData;
            SpannableStringBuilder sb;
            String str;
            if (CharIsLetter(mGroupData.getGroupName())) {
                str = (mGroupData.getGroupName().length() >= 20 ? mGroupData.getGroupName().substring(0, 20) : mGroupData.getGroupName()) + "(" + mGroupData.getBaseClass().chatroom_user_count + ")";
                sb = new SpannableStringBuilder(str);
            } else {
                str = (mGroupData.getGroupName().length() > 12 ? (mGroupData.getGroupName().substring(0, 12) + "...") : mGroupData.getGroupName()) + "(" + mGroupData.getBaseClass().chatroom_user_count + ")";
                sb = new SpannableStringBuilder(str);
            }
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFFFF9900);
            // lastIndexOf finds the parenthesis of the appended count, so a "(" inside the name is
            // not coloured. For example, "A(b)…(35)" colours only "(35)".
            sb.setSpan(colorSpan, str.lastIndexOf("("), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mClassNameText.setText(sb);

            if (mGroupData != null) {
                mAvatar.setGroupUrls(mGroupData.getBaseClass().getImgs());
            }
        }
    }

    /**
     * True only when the whole string is one or more ASCII letters; an empty string gives false,
     * and a null string throws.
     */
    public boolean CharIsLetter(String srcStr) {
        if (srcStr.matches("^[A-Za-z]+$")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the search entry is handled; it opens SearchTypeActivity with type 4.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                int id = v.getId();
                if (id == R.id.class_contact_search) {
                    SearchTypeActivity.go(ContactsGroupActivity.this, 4);
                }
            }
        };
    }

    /**
     * The identity is taken from the cached group. It falls back to 3 when the group is not cached
     * or its cached identity is -1. The group's messages are marked read after the chat is
     * started.
     */
    private void sendShareMessage(int classId) {
        ActivityChatIntentDataForGroup intentDataForGroup = new ActivityChatIntentDataForGroup();
        intentDataForGroup.classID = classId;
        GroupData groupData = DBCacheImpl.getGroupUserData(intentDataForGroup.classID);
        if (groupData != null) {
            intentDataForGroup.identityType = groupData.user_identity;
        } else {
            intentDataForGroup.identityType = -1;
        }
        if (intentDataForGroup.identityType == -1) {
            intentDataForGroup.identityType = 3;
        }
        intentDataForGroup.groupType = 2;

        intentDataForGroup.sharInfo = mShareInfo;
        Intent intent = new Intent(ContactsGroupActivity.this, ChatActivity.class);
        intent.putExtra("IntentData", intentDataForGroup);
        startActivity(intent);
        MessageUtil.updateGroupMsgRead(this, String.valueOf(classId));
    }
}
