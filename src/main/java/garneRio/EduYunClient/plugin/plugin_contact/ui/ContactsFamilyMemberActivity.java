/*
 * Shows the members of one circle, looked up in the DB cache by an index passed in the intent, as
 * a list where each row can be ticked to add that person to the shared selection in
 * ContactsSelectedUtils. The activity keeps no selection of its own: rows, the select-all box and
 * the title's right button all read ContactsSelectedUtils.selectedData, so each change goes
 * through that store and onItemChecked then refreshes the title. A DB cache listener, registered
 * in onCreate and removed in onDestroy, reloads the member list when a change of type 6 is
 * reported. The right title button opens one of two popup menus, chosen by how many people are
 * selected, whose items start chats or open chat settings.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.SettingOfHostActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.SettingOfOtherActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.MenuPopupWindowView;

public class ContactsFamilyMemberActivity extends BaseTitleActivity {
    /**
     * Shown by onClickRight when two or more people are selected; mSinglePopWindow is used for
     * zero or one. Both are built by initPopMenuView from initView, so onClickRight relies on
     * initView having run.
     */
    MenuPopupWindowView mGroupPopWindow;
    MenuPopupWindowView mSinglePopWindow;
    /**
     * The circle taken from DBCache.circleUserArray at the intent's index; its class_id keys the
     * member query, the selection keys and every group chat intent.
     */
    private CircleData mClassData;
    private RecyclerView mFamilyRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Final and reused: initData clears and refills it rather than replacing it, because the
     * adapter reads this field directly and only sees new contents after notifyDataSetChanged.
     */
    private final ArrayList<MemberData> mFamilyMemberList = new ArrayList<>();
    private FamilyMemberAdapter mAdapter;
    private CheckBox mAllCheck;
    /**
     * Placeholder avatar loaded once in onCreate and passed to the image loader for every row.
     */
    private Drawable defaultHead;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_family_member);
        defaultHead = this.getResources().getDrawable(R.drawable.growth_default_head);

        // The extra defaults to 0 when absent, so a launch that does not go through go() shows the
        // cached circle at position 0.
        int index = getIntent().getIntExtra("IntentData", 0);
        mClassData = DBCache.circleUserArray.get(index);
        // A null entry at that index ends the screen before the listener is registered and before
        // any view or data setup runs.
        if (mClassData == null) {
            showMessage("circle null");
            finish();
            return;
        }

        // Registered before initData so a cache change arriving after the first load still
        // triggers a reload; onDestroy removes the same listener instance.
        DBCacheChange.addDBCacheChangeListener(listener);
        // The circle's name is shown as the title for this screen.
        setTitleMiddle(mClassData.getClassName());
        initView();
        initData();
    }

    /**
     * Callers pass a position in DBCache.circleUserArray, not a class id; onCreate reads it back
     * under the same "IntentData" key.
     */
    public static void go(Activity activity, int index) {
        Intent intent = new Intent(activity, ContactsFamilyMemberActivity.class);
        intent.putExtra("IntentData", index);
        activity.startActivity(intent);
    }

    DBCacheChange.onDBCacheChangeListener listener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int change_type, int change_table, long change_id) {
            // Only change type 6 causes a reload; the table and id are ignored and the whole list
            // is rebuilt rather than the one changed row.
            if (change_type == 6) {
                initData();
            }
        }
    };

    @Override
    public void onDestroy() {
        DBCacheChange.removeDBCacheChangeListener(listener);
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("家人");
        setDefaultBack();
        // In select-for-result mode the right side shows text built from the number of people
        // already selected; otherwise it shows the menu icon that opens the popups.
        if (ContactsSelectedUtils.forResult()) {
            setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
        } else {
            setTitleRightImage(R.drawable.top_bar);
        }
    }

    @Override
    public void onClickRight() {
        // Zero or one selected person gets the menu with 联系TA; two or more get the menu with 群发助手.
        if (ContactsSelectedUtils.selectedData.size() <= 1)
            mSinglePopWindow.showPopupWindow(getTitleBar());
        else
            mGroupPopWindow.showPopupWindow(getTitleBar());
    }

    private void initView() {
        mFamilyRecyclerView = (RecyclerView) findViewById(R.id.memberRecyclerView);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mFamilyRecyclerView.setLayoutManager(mLinearLayoutManager);
        mFamilyRecyclerView.setHasFixedSize(true);
        mAdapter = new FamilyMemberAdapter();
        mFamilyRecyclerView.setAdapter(mAdapter);

        mAllCheck = (CheckBox) findViewById(R.id.all_check);
        // The box's new checked state is applied to every eligible row, then its text and check
        // are recomputed from the adapter, because members skipped by setAllCheck (own uid, uid
        // 111111, no person data) can leave the list not fully selected; onItemChecked then
        // updates the title.
        mAllCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.setAllCheck(mAllCheck.isChecked());
                mAllCheck.setText(mAdapter.isAllChecked() ? "取消全选" : "全选");
                mAllCheck.setChecked(mAdapter.isAllChecked());

                onItemChecked();
            }
        });

        initPopMenuView();
    }

    /**
     * 获取家人成员信息
     */
    private void initData() {
        // Copies every member of the circle returned by DBCacheImpl.getGroupMembers in the
        // collection's iteration order; an empty collection yields an empty list.
        mFamilyMemberList.clear();
        Collection<MemberData> collection = DBCacheImpl.getGroupMembers(mClassData.class_id);
        for (MemberData model : collection) {
            mFamilyMemberList.add(model);
        }
        // One full refresh after the loop, so rows rebind and re-read their checked state from the
        // selection store.
        mAdapter.notifyDataSetChanged();
    }

    private void initPopMenuView() {
        //创建自定义view
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //单选屏幕右上角pop
        View popView = mLayoutInflater.inflate(R.layout.layout_contact_menu, null);
        LinearLayout mLinearLayout = (LinearLayout) popView
                .findViewById(R.id.pop_layout);
        // The last argument picks the background: 0 top, 1 bottom, anything else middle, so with
        // items appended in call order the value 2 makes the second item the middle one.
        addMenuItemView(R.drawable.menu_classsession, "家人会话", mLinearLayout, mLayoutInflater, 0);
        addMenuItemView(R.drawable.menu_contact, "联系TA", mLinearLayout, mLayoutInflater, 2);
        addMenuItemView(R.drawable.menu_classset, "聊天设置", mLinearLayout, mLayoutInflater, 1);
        mSinglePopWindow = new MenuPopupWindowView(this, popView);

        //多选屏幕右上角pop
        View groupPopView = mLayoutInflater.inflate(R.layout.layout_contact_menu, null);
        LinearLayout groupLinearLayout = (LinearLayout) groupPopView
                .findViewById(R.id.pop_layout);
        addMenuItemView(R.drawable.menu_classsession, "家人会话", groupLinearLayout, mLayoutInflater, 0);
        addMenuItemView(R.drawable.menu_moremesages, "群发助手", groupLinearLayout, mLayoutInflater, 2);
        addMenuItemView(R.drawable.menu_classset, "聊天设置", groupLinearLayout, mLayoutInflater, 1);
        mGroupPopWindow = new MenuPopupWindowView(this, groupPopView);
    }

    /**
     * 添加menu子项
     *
     * @param iconRes  图标的资源
     * @param nameStr  文字
     * @param linear   添加到LinearLayout
     * @param inflater LayoutInflater
     * @param tab      背景位置：0顶部，1底部，其它中间
     */
    private void addMenuItemView(int iconRes, String nameStr, LinearLayout linear,
                                 LayoutInflater inflater, int tab) {
        // Click behaviour is chosen by iconRes, not by text or position, so two items sharing an
        // icon act the same way.
        View view = inflater.inflate(R.layout.item_contact_popmenu, null);
        switch (tab) {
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
        ImageView icon = (ImageView) view
                .findViewById(R.id.icon_menu);
        icon.setImageResource(iconRes);
        TextView TextMenu = (TextView) view
                .findViewById(R.id.text_menu);
        TextMenu.setText(nameStr);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, getResources()
                .getDimensionPixelSize(R.dimen.common_dp_48));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (iconRes) {
                    case R.drawable.menu_add:
                        Intent intent = new Intent(ContactsFamilyMemberActivity.this, InviteActivity.class);
                        startActivity(intent);
                        break;
                    // Opens the host settings screen when the circle's creator uid equals the
                    // logged-in uid, otherwise the member settings screen; both receive the same
                    // group intent data.
                    case R.drawable.menu_classset:
                        if (mClassData != null) {
                            ActivityChatIntentDataForGroup dataForGroup = new ActivityChatIntentDataForGroup();
                            dataForGroup.className = mClassData.getClassName();
                            dataForGroup.classID = mClassData.class_id;
                            dataForGroup.identityType = mClassData.user_identity;
                            if (mClassData.getBaseClass().creator == BaseData.getInstance(ContactsFamilyMemberActivity.this).uid) {
                                intent = new Intent(ContactsFamilyMemberActivity.this, SettingOfHostActivity.class);
                                intent.putExtra("IntentData", dataForGroup);
                                startActivity(intent);
                            } else {
                                intent = new Intent(ContactsFamilyMemberActivity.this, SettingOfOtherActivity.class);
                                intent.putExtra("IntentData", dataForGroup);
                                startActivity(intent);
                            }
                        }
                        break;
                    // Opens the circle's group chat with groupType set to 1.
                    case R.drawable.menu_classsession:
                        ActivityChatIntentDataForGroup dataForGroup = new ActivityChatIntentDataForGroup();
                        dataForGroup.classID = mClassData.class_id;
                        dataForGroup.className = mClassData.getClassName();
                        dataForGroup.identityType = mClassData.user_identity;
                        dataForGroup.groupType = 1;
                        intent = new Intent(ContactsFamilyMemberActivity.this, ChatActivity.class);
                        intent.putExtra("IntentData", dataForGroup);
                        startActivity(intent);
                        break;
                    // Acts only when exactly one person is selected, so the loop body runs once
                    // and starts a one-to-one chat with that person's uid.
                    case R.drawable.menu_contact:
                        Collection<PersonData> collection = ContactsSelectedUtils.selectedData.values();
                        if (collection.size() == 1) {
                            //单个对话
                            for (PersonData data : collection) {
                                ActivityChatIntentDataForSingle dataForSingle = new ActivityChatIntentDataForSingle();
                                dataForSingle.uid_target = data.uid;
                                intent = new Intent(ContactsFamilyMemberActivity.this, ChatActivity.class);
                                intent.putExtra("IntentData", dataForSingle);
                                startActivity(intent);
                            }
                        }
                        break;
                }
                // The same listener code is attached to items of both menus, so it checks and
                // dismisses whichever one is showing.
                if (mSinglePopWindow.isShowing())
                    mSinglePopWindow.dismiss();

                if (mGroupPopWindow.isShowing())
                    mGroupPopWindow.dismiss();
            }
        });
        // Each item is appended at full width with a fixed height taken from common_dp_48.
        linear.addView(view, params);
    }

    /**
     * Called from row clicks; it always syncs the select-all box with the adapter, but refreshes
     * the title only when personData is non-null, so a member without person data leaves the title
     * as it was.
     */
    public void onItemChecked(PersonData personData) {
        mAllCheck.setText(this.isAllChecked() ? "取消全选" : "全选");
        mAllCheck.setChecked(this.isAllChecked());

        if (personData != null) {
            onItemChecked();
        }
    }

    public boolean isAllChecked() {
        return mAdapter.isAllChecked();
    }

    /**
     * Title right shows 联系TA for exactly one selected person, count text from MTextUtil for two or
     * more (for 3 it uses getContactSelectPersonText(3)), and the menu icon when nothing is
     * selected.
     */
    public void onItemChecked() {
        if (ContactsSelectedUtils.selectedData.size() > 0) {
            if (ContactsSelectedUtils.selectedData.size() == 1) {
                setTitleRight("联系TA");
            } else {
                setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
            }
        } else {
            setTitleRightImage(R.drawable.top_bar);
        }
    }

    /**
     * Reads the activity's mFamilyMemberList directly and keeps no copy, so any change to that
     * list must be followed by a notify call.
     */
    private class FamilyMemberAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public int getItemCount() {
            return mFamilyMemberList.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.setContent(mFamilyMemberList.get(position));
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_class_member, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        /**
         * Returns false on the first countable member missing from the store; uid 111111 and the
         * logged-in uid are skipped. For [self, A, B] with A and B selected, count ends at 2 and
         * the result is true; for [self] alone count stays 0 and the result is false.
         */
        public boolean isAllChecked() {
            if (mFamilyMemberList == null || mFamilyMemberList.size() == 0)
                return false;
            else {
                int count = 0;
                for (int i = 0; i < mFamilyMemberList.size(); i++) {
                    MemberData memberData = mFamilyMemberList.get(i);
                    long uid = mFamilyMemberList.get(i).uid;
                    if (uid == 111111)
                        continue;//跳过特殊账号
                    if (uid == BaseData.getInstance(getApplicationContext()).uid)
                        continue;//自己要除外

                    // pid stays 0 for identities other than 3, matching the key used by
                    // setAllCheck, the row click and setChecked; a different key would make ticked
                    // rows look unticked.
                    long pid = 0;
                    if (memberData.user_identity == 3) {
                        pid = DBCacheImpl.getOneClassParentChild(memberData.class_id, memberData.uid);
                    }
                    count++;

                    if (!ContactsSelectedUtils.contains(uid, pid, memberData.class_id))
                        return false;
                }
                return count != 0;
            }
        }

        /**
         * Adds or removes each eligible member under the key (uid, pid, class_id) with its person
         * data, then refreshes every row so their checkboxes re-read the store.
         */
        public void setAllCheck(boolean isChecked) {
            for (int i = 0; mFamilyMemberList != null && i < mFamilyMemberList.size(); i++) {
                MemberData memberData = mFamilyMemberList.get(i);
                if (mFamilyMemberList.get(i).uid == 111111)
                    continue;//跳过特殊账号
                if (memberData.getPersonData() == null) {
                    continue;
                }

                // pid is looked up before the own-uid check, so the lookup also runs for the
                // logged-in user even though that member is then skipped.
                long pid = 0;
                if (memberData.user_identity == 3) {
                    pid = DBCacheImpl.getOneClassParentChild(memberData.class_id, memberData.uid);
                }
                if (mFamilyMemberList.get(i).uid == BaseData.getInstance(getApplicationContext()).uid)
                    continue;//自己要除外
                if (isChecked) {
                    ContactsSelectedUtils.addSelected(memberData.uid, pid, memberData.class_id, memberData.getPersonData());
                } else {
                    ContactsSelectedUtils.removeSelected(memberData.uid, pid, memberData.class_id);
                }

            }
            notifyDataSetChanged();
        }
    }


    /**
     * One list row; mContactEntity is set on each bind and read by the row's chat click.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mSelectLayout;
        public TextView mContactPhoneText;
        private CheckBox mCheckBox;
        private MemberData mContactEntity;
        private ImageView mAvatar;
        private TextView mMemberNameText;
        private TextView mRealNameText;

        public ViewHolder(View itemView) {
            super(itemView);
            // Clicking anywhere on the row outside the checkbox area opens a one-to-one chat with
            // the member bound at click time.
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    ActivityChatIntentDataForSingle dataForSingle = new ActivityChatIntentDataForSingle();
                    dataForSingle.uid_target = mContactEntity.uid;
                    Intent intent = new Intent(ContactsFamilyMemberActivity.this, ChatActivity.class);
                    intent.putExtra("IntentData", dataForSingle);
                    startActivity(intent);
                }
            });
            mAvatar = (ImageView) itemView.findViewById(R.id.avatar);
            mMemberNameText = (TextView) itemView.findViewById(R.id.teacher_name);
            mContactPhoneText = (TextView) itemView.findViewById(R.id.teacher_tel);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.contact_checkbox);
            mSelectLayout = (RelativeLayout) itemView.findViewById(R.id.contact_checkbox_layout);
            mRealNameText = (TextView) itemView.findViewById(R.id.teacher_realname);
        }

        /**
         * Rebinds every view for a possibly recycled holder, so each branch below must reset what
         * the other branch set.
         */
        public void setContent(MemberData entity) {
            mContactEntity = entity;
            mMemberNameText.setText(entity.getShowName());
            BaseData baseData = BaseData.getInstance(getApplicationContext());
            // The logged-in user's own row takes the avatar from BaseData instead of the member's
            // person data.
            if (baseData.uid == entity.uid) {
                FileCacheForImage.DisplayImage(baseData.img, mAvatar, new FileCacheForImage.Options(defaultHead));
            } else {
                FileCacheForImage.DisplayImage(entity.getPersonData().img, mAvatar, new FileCacheForImage.Options(defaultHead));
            }
            // Identity 0 gets the 创建人 badge; otherwise text, background, padding and colour are
            // cleared so a recycled row does not keep a badge from an earlier member.
            if (entity.user_identity == 0) {
                mRealNameText.setText("创建人");
                mRealNameText.setTextColor(getResources().getColor(android.R.color.white));
                mRealNameText.setBackgroundResource(R.drawable.shape_class_member_manager_yellow);
            } else {
                mRealNameText.setText("");
                mRealNameText.setBackgroundResource(0);
                mRealNameText.setPadding(0, 0, 0, 0);
                mRealNameText.setTextColor(getResources().getColor(android.R.color.black));
            }

            // The checkbox is set from the selection store on each bind; the holder keeps no
            // checked flag of its own.
            setChecked(entity);
            // The tag carries the bound member to the click listener, which is created anew on
            // every bind.
            mSelectLayout.setTag(entity);
            mSelectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In growth-album mode selection is keyed by uid alone; the other mode keys it
                    // by uid, pid and class_id, so the two modes fill the store with different
                    // keys.
                    if (ContactsSelectedUtils.forGrowth()) {
                        //成长圈相册选人
                        MemberData memberData = (MemberData) v.getTag();
                        if (memberData.uid == BaseData.getInstance(getApplicationContext()).uid)
                            return;
                        // The box is flipped at once, then overwritten with the store's contains
                        // result after the toggle, so what is shown always follows the store.
                        mCheckBox.setChecked(!mCheckBox.isChecked());
                        if (memberData.uid == BaseData.getInstance(getApplicationContext()).uid) {
                            mCheckBox.setChecked(false);
                            return;
                        }
                        if (memberData.user_identity == 3) {
                            ContactsSelectedUtils.addOrRemoveTarget(memberData.uid,
                                    memberData.getPersonData());
                            mCheckBox.setChecked(ContactsSelectedUtils.contains(memberData.uid));

                        } else {
                            ContactsSelectedUtils.addOrRemoveTarget(memberData.uid,
                                    memberData.getPersonData());
                            mCheckBox.setChecked(ContactsSelectedUtils.contains(memberData.uid));
                        }
                        onItemChecked(memberData.getPersonData());
                        return;
                    }
                    //群发
                    MemberData memberData = (MemberData) v.getTag();
                    // Tapping the logged-in user's own row changes nothing.
                    if (memberData.uid == BaseData.getInstance(getApplicationContext()).uid)
                        return;
                    mCheckBox.setChecked(!mCheckBox.isChecked());
                    if (memberData.uid == BaseData.getInstance(getApplicationContext()).uid) {
                        mCheckBox.setChecked(false);
                        return;
                    }
                    // Identity 3 members use the pid from getOneClassParentChild; all others use
                    // 0L, the same key setChecked and isAllChecked build.
                    if (memberData.user_identity == 3) {
                        long pid = DBCacheImpl.getOneClassParentChild(memberData.class_id,
                                memberData.uid);
                        ContactsSelectedUtils.addOrRemoveTarget(memberData.uid, pid,
                                memberData.class_id, memberData.getPersonData());
                        mCheckBox.setChecked(ContactsSelectedUtils.contains(memberData.uid, pid,
                                memberData.class_id));

                    } else {
                        ContactsSelectedUtils.addOrRemoveTarget(memberData.uid, 0L,
                                memberData.class_id, memberData.getPersonData());
                        mCheckBox.setChecked(ContactsSelectedUtils.contains(memberData.uid, 0L,
                                memberData.class_id));
                    }
                    onItemChecked(memberData.getPersonData());
                }
            });

            // An empty number or the text "0" hides the phone view and returns early, skipping the
            // masking and click setup below.
            if (TextUtils.isEmpty(entity.getPersonData().tel) || entity.getPersonData().tel.equals("0")) {
                mContactPhoneText.setVisibility(View.GONE);
                return;
            } else {
                mContactPhoneText.setVisibility(View.VISIBLE);
            }
            String hideTel = entity.getPersonData().tel;
            // Numbers of six or more characters keep the first (len-4)/2 characters, then four
            // stars, then the rest from index (len-4)/2+4; for the 11-character "12345678901",
            // (11-4)/2 is 3, giving "123****8901". Shorter numbers are shown unmasked.
            if (entity.getPersonData().tel.length() >= 6)
                hideTel = entity.getPersonData().tel.substring(0, (entity.getPersonData().tel.length() - 4) / 2) + "****"
                        + entity.getPersonData().tel
                        .substring((entity.getPersonData().tel.length() - 4) / 2 + 4);

            // A published number is shown masked; an unpublished one is also shown masked when
            // sSendType is 1, and otherwise replaced by 免打扰 with clicks turned off.
            if (entity.getPersonData().tel_published == 1) {
                mContactPhoneText.setText(hideTel);
                mContactPhoneText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long opp_uid = entity.uid;
                        long cur_uid = BaseData.getInstance(getApplicationContext()).uid;
                    }
                });
            } else {
                if (ContactsSelectedUtils.sSendType == 1) {
                    mContactPhoneText.setText(hideTel);
                    mContactPhoneText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            long opp_uid = entity.uid;
                            long cur_uid = BaseData.getInstance(getApplicationContext()).uid;
                        }
                    });
                } else {
                    mContactPhoneText.setText("免打扰");
                    mContactPhoneText.setClickable(false);
                }
            }
        }

        /**
         * Builds the same selection key as the row click and setAllCheck, so a member ticked
         * through either path shows as checked after a rebind.
         */
        private void setChecked(MemberData data) {
            if (data instanceof MemberData) {
                if (data.user_identity == 3) {
                    long pid = DBCacheImpl.getOneClassParentChild(data.class_id, data.uid);
                    mCheckBox.setChecked(ContactsSelectedUtils.contains(data.uid, pid, data.class_id));
                } else {
                    mCheckBox.setChecked(ContactsSelectedUtils.contains(data.uid, 0L, data.class_id));
                }
            } else {
                mCheckBox.setChecked(ContactsSelectedUtils.contains(data.uid, 0L, data.class_id));
            }
        }
    }

}
