/*
 * Binds a class or group member list to a RecyclerView with sticky letter headers, a member-count
 * footer in the last position and, in class lists, a parent-label row marked by uid 111111. The
 * full list passed to the constructor is kept in mLists. search filters that list by group card,
 * names or cached child data and passes the result to addAll, and getItem then serves the visible
 * rows. Each member row shows an avatar, a name, an identity badge and a masked phone number.
 * Tapping the checkbox area toggles the member in ContactsSelectedUtils and notifies the fragment.
 * Tapping a shown phone number opens one shared popup whose chat, SMS and call entries act on the
 * person stored in selectPerson.
 */
package garneRio.EduYunClient.plugin.plugin_contact.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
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
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_contact.fragment.TeacherClassMemberFragment;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.StickyRecyclerHeadersAdapter;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.ChildClassData;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.view.MenuPopupWindowView;

/**
 * Every method here treats the last adapter position as the footer, so getItemCount must count one
 * slot beyond the visible rows, and getItem is never asked for that slot.
 */
public class ClassContactAdapter extends
        ClassBaseAdapter<ClassContactAdapter.ContactViewHolder> implements
        StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    /**
     * Unfiltered members from the constructor. Every search filters from this list and restores it
     * when the key is cleared, so it must keep holding the full list and never a search result.
     */
    private ArrayList<MemberData> mLists;
    private int class_id;
    private TeacherClassMemberFragment mBaseFragment;
    private Context mContext;
    private Drawable mHead;
    /**
     * Person whose phone number was tapped last. It is set when the popup opens and read by the
     * popup's chat, SMS and call entries.
     */
    private PersonData selectPerson;
    /**
     * One popup, built once in the constructor and shared by all rows.
     */
    MenuPopupWindowView morePopWindow;
    /**
     * When false, setContent hides the checkbox area of each member row it binds.
     */
    private boolean needCheckBox = true;
    private boolean mIsCircle;//是否自由群
    /**
     * Also changes the footer count: while a search is active, the parent-label row is not
     * subtracted.
     */
    private boolean mSearch = false;//标记是搜索还是初始化状态
    /**
     * In a class list that is not being searched, this makes the footer subtract one extra row for
     * the parent label.
     */
    private boolean mParentLabel;//是否带家长标签

    public ClassContactAdapter(Context context,
                               @NonNull ArrayList<MemberData> lists,
                               TeacherClassMemberFragment fragment, int class_id) {
        super();
        this.mBaseFragment = fragment;
        mMainActivity = mBaseFragment.getParentActivity();
        this.mContext = context;
        this.mLists = lists;
        // The visible rows start as the full list.
        addAll(lists);
        this.class_id = class_id;
        // Must run after mContext and mMainActivity are set, because the popup is inflated with
        // mContext and built on mMainActivity.
        initPopMenuView();
        // Fallback avatar for members without a thumbnail URL. It is also handed to the image
        // download listener.
        mHead = context.getResources().getDrawable(R.drawable.growth_default_head);//头像默认
    }

    //用于判断是否自由群
    public void setIsCircle(boolean isCircle){
        mIsCircle = isCircle;
    }

    public void setParentLabel(boolean parentLabel){
        mParentLabel = parentLabel;
    }

    /**
     * 模糊搜索
     */
    public void search(String key) {
        //输入为空时
        if (TextUtils.isEmpty(key)) {
            // Only a change from search state back to empty restores the full list, so clearing a
            // box that is already empty causes no refresh.
            if (mSearch) {
                mSearch = false;
                addAll(mLists);
                notifyDataSetChanged();
                if (null != mBaseFragment) {
                    mBaseFragment.onItemChecked(null);
                }
            }
        }
        //去空格，再判断
        else {
            // A key made only of spaces trims to empty and is handled like no key.
            key = key.trim();
            if (TextUtils.isEmpty(key)) {
                if (mSearch) {
                    mSearch = false;
                    addAll(mLists);
                    notifyDataSetChanged();
                    if (null != mBaseFragment) {
                        mBaseFragment.onItemChecked(null);
                    }
                }
            } else {
                // Every non-blank key filters from the full mLists, not from the previous result,
                // so deleting characters widens the match again. The fragment's onItemChecked is
                // called with null after every list change.
                mSearch = true;
                addAll(getSearchList(key));
                notifyDataSetChanged();
                if (null != mBaseFragment) {
                    mBaseFragment.onItemChecked(null);
                }
            }
        }
    }

    /**
     * Returns the members whose text contains key as a case-sensitive substring, in mLists order.
     * The continue and break statements add each member at most once. For example, key "Li"
     * matches a group card "Li Ming" but not "li ming".
     */
    private List<MemberData> getSearchList(String key) {
        List<MemberData> list = new ArrayList<>();
        for (MemberData data : mLists) {
            //如果数据是家长那一条
            if (data.is_student == 0 && data.user_identity == 3) {
                //群名片比较
                if (!TextUtils.isEmpty(data.group_card) && data.group_card.contains(key)) {
                    list.add(data);
                    continue;
                }
                //父母真实姓名比较
                else if (data.getPersonData() != null && !TextUtils.isEmpty(data.getPersonData().real_name)
                        && (data.getPersonData().real_name.contains(key))) {
                    list.add(data);
                    continue;
                }
                //父母昵称做比较
                else if (data.getPersonData() != null && !TextUtils.isEmpty(data.getPersonData().nick_name)
                        && (data.getPersonData().nick_name.contains(key))) {
                    list.add(data);
                    continue;
                }
                //孩子比较
                else {
                    // Children are read from the DB cache once for each parent that did not match
                    // by name, so longer lists mean more cache lookups per key.
                    List<ChildClassData> childClassDatas = DBCacheImpl.getClassParentChildren(data.class_id, data.uid);
                    if (childClassDatas != null && !childClassDatas.isEmpty()) {
                        // The first child that matches adds the parent and stops the loop, so a
                        // parent with two matching children still appears only once.
                        for (ChildClassData childClassData : childClassDatas) {
                            //孩子备注比较
                            if (!TextUtils.isEmpty(childClassData.class_remark) && childClassData.class_remark.contains(key)) {
                                list.add(data);
                                break;
                            }
                            //孩子名字比较
                            else if (!TextUtils.isEmpty(childClassData.real_name) && childClassData.real_name.contains(key)) {
                                list.add(data);
                                break;
                            }
                        }
                    }
                }
            }
            //其他情况
            else {
                //群名片比较
                if (!TextUtils.isEmpty(data.group_card) && data.group_card.contains(key)) {
                    list.add(data);
                    continue;
                }
                //真实姓名比较
                else if (data.getPersonData() != null && !TextUtils.isEmpty(data.getPersonData().real_name)
                        && (data.getPersonData().real_name.contains(key))) {
                    list.add(data);
                    continue;
                }
                //昵称做比较
                else if (data.getPersonData() != null && !TextUtils.isEmpty(data.getPersonData().nick_name)
                        && (data.getPersonData().nick_name.contains(key))) {
                    list.add(data);
                    continue;
                }
            }
        }
        return list;
    }

    public void setNeedCheckBox(boolean need) {
        this.needCheckBox = need;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(
                            R.layout.item_footer_member_count, parent, false);
        } else if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.contact_laber_parent, parent, false);
            //家长学生标签
            TextView label = (TextView) view.findViewById(R.id.class_type);
            TextView textTitle = (TextView) view.findViewById(R.id.tv_item);
            //班级类型不为0时，标签写成学生
            if (DBCacheImpl.getBaseClass(class_id) != null && DBCacheImpl.getBaseClass(class_id).class_type != 0) {
                label.setText("学生");
                textTitle.setVisibility(View.GONE);
            } else {
                label.setText("家长");
                textTitle.setVisibility(View.VISIBLE);
            }
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_class_member, parent, false);
        }
        return new ContactViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check comes first so getItem is never called for the last position. The label
        // type applies only outside free groups.
        if (position == getItemCount() - 1) {
            return 1;
        } else if (!mIsCircle && getItem(position).uid == 111111) {
            return 2;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {

        // The footer gets null, which makes setContent render the member count instead of a
        // person.
        if (position != getItemCount() - 1) {
            holder.setContent(getItem(position));//内容都从getItem里面取
        } else {
            holder.setContent(null);
        }
    }

    @Override
    public long getHeaderId(int position) {
        if (position == this.getItemCount() - 1) {
            return -1;
        }
        if (getItem(position) == null) {
            return -1;
        }
        if (getItem(position).uid == 111111) {
            return -1;
        }
        if (!mIsCircle && getItem(position).user_identity != 3) {
            return -1;
        }
        return String.valueOf(getItem(position).getChar()).charAt(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.contact_header, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer and the label row have no letter, so their header view is left as it is.
        if (position == this.getItemCount() - 1 || (!mIsCircle && getItem(position).uid == 111111)) {
            return;
        }
        ((TextView) holder.itemView).setText(String.valueOf(getItem(position).getChar()));

    }

    /**
     * 获取sort的首字母在listView中的位置
     *
     * @param mChar
     * @return
     */
    public int getPositionForSection(char mChar) {
        // Scans member rows only, stopping before the footer, and skips the label row. It returns
        // the first index whose getChar equals mChar, or -1 if none does, so a side bar can jump
        // to the first row of a letter.
        for (int i = 0; i < getItemCount() - 1; i++) {
            if (getItem(i).getChar() == mChar && getItem(i).uid != 111111)
                return i;
        }
        return -1;
    }

    private void initPopMenuView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View pwView = inflater.inflate(R.layout.layout_contact_menu_single, null);
        LinearLayout linearLayout = (LinearLayout) pwView.findViewById(R.id.pop_layout);
        // The position arguments give chat the top background, call the bottom background and SMS
        // the middle background, in that visual order.
        addMenuItemView(R.drawable.menu_faqihuihua, "发起会话", linearLayout, inflater, 0);
        addMenuItemView(R.drawable.menu_sendmessage, "发送短信", linearLayout, inflater, 2);
        addMenuItemView(R.drawable.menu_call, "拨打电话", linearLayout, inflater, 1);
        morePopWindow = new MenuPopupWindowView(mMainActivity, pwView);
    }

    // position: 0顶部，1底部，其他为中间
    private void addMenuItemView(final int iconRes, String menuText, ViewGroup vg, LayoutInflater inflater, int position) {
        View menuView = inflater.inflate(R.layout.item_contact_popmenu, null);
        switch (position) {
            case 0:
                menuView.setBackgroundResource(R.drawable.contact_popmenu_top);
                break;
            case 1:
                menuView.setBackgroundResource(R.drawable.contact_popmenu_bottom);
                break;
            default:
                menuView.setBackgroundResource(R.drawable.contact_popmenu_middle);
                break;
        }
        ImageView iconImage = (ImageView) menuView.findViewById(R.id.icon_menu);
        iconImage.setImageResource(iconRes);
        TextView iconText = (TextView) menuView.findViewById(R.id.text_menu);
        iconText.setText(menuText);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.common_dp_48));
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three actions need selectPerson, which is set when a phone number is tapped.
                // Chat and SMS dismiss the popup only when it is set, while call always dismisses
                // it.
                switch (iconRes) {
                    case R.drawable.menu_faqihuihua:
                        //发起会话
                        if (selectPerson != null) {
                            // The chat screen receives only the target uid, wrapped under the
                            // extra key "IntentData".
                            ActivityChatIntentDataForSingle chatIntentDataForSingle = new ActivityChatIntentDataForSingle();
                            chatIntentDataForSingle.uid_target = selectPerson.uid;
                            Intent intent = new Intent(mMainActivity, ChatActivity.class);
                            intent.putExtra("IntentData", chatIntentDataForSingle);
                            mMainActivity.startActivity(intent);
                            if (morePopWindow.isShowing()) {
                                morePopWindow.dismiss();
                            }
                        }
                        break;
                    case R.drawable.menu_call:
                        //拨打电话
                        if (selectPerson != null) {
                            TelUtils.startDial(mMainActivity, selectPerson.tel);
                        }
                        if (morePopWindow.isShowing()) {
                            morePopWindow.dismiss();
                        }
                        break;
                    case R.drawable.menu_sendmessage:
                        //发送短信
                        if (selectPerson != null) {
                            TelUtils.startSendto(mMainActivity, selectPerson.tel);
                            if (morePopWindow.isShowing()) {
                                morePopWindow.dismiss();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // Entries fill the width and have a fixed height of common_dp_48, stacked in the order
        // they are added.
        vg.addView(menuView, lp);
    }

    // Viewholder是一样的，所以写一个就可以了
    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public TextView mContactNameText;
        public TextView mContactPhoneText;
        public ImageView mAvatar;
        private CheckBox mCheckBox;
        private RelativeLayout mSelectLayout;
        private RelativeLayout mInfoLayout;
        private TextView mRealNameText;//身份字段
        private TextView mCountView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            mCountView = (TextView) itemView.findViewById(R.id.member_count);
            mAvatar = (ImageView) itemView.findViewById(R.id.avatar);
            mContactNameText = (TextView) itemView.findViewById(R.id.teacher_name);
            mContactPhoneText = (TextView) itemView.findViewById(R.id.teacher_tel);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.contact_checkbox);
            mRealNameText = (TextView) itemView.findViewById(R.id.teacher_realname);
            mSelectLayout = (RelativeLayout) itemView.findViewById(R.id.contact_checkbox_layout);
            mInfoLayout = (RelativeLayout) itemView.findViewById(R.id.info_layout);
        }

        /**
         * A null entity means the footer. Otherwise the method fills the avatar, name, identity
         * badge and phone, and wires the row listeners. These listeners are replaced on every bind
         * because holders are recycled between members.
         */
        public void setContent(final MemberData entity) {
            if (entity == null) {
                if (mCountView != null) {
                    //如果是班级通讯录才能显示家长
                    if (!mIsCircle && mParentLabel && !mSearch) {
                        mCountView.setText("共" + (getItemCount() - 2) + "位");
                    } else {
                        mCountView.setText("共" + (getItemCount() - 1) + "位");
                    }
                }
                return;
            }
            //家长标签项不设置内容
            if(!mIsCircle && entity.uid == 111111) {
                return;
            }
            //判断是否有checkbox
            if (!needCheckBox) {
                mSelectLayout.setVisibility(View.GONE);
            }
            // The current user's own row shows the unused checkbox icon and its info area is not
            // clickable. The checkbox handler below also returns early for it.
            if (entity.uid == BaseData.getInstance(mMainActivity).uid) {
                // 自己不可勾选
                mCheckBox.setButtonDrawable(R.drawable.invite_unused);
                mInfoLayout.setClickable(false);
            } else {

                mCheckBox.setButtonDrawable(R.drawable.checkbox_invite_contact);
                mInfoLayout.setClickable(true);
            }
            //头像显示为空时候使用默认头像
            String url = null;
            // The own row takes its thumbnail from BaseData rather than from the member's person
            // data.
            if (BaseData.getInstance(mContext).uid == entity.uid) {
                url = BaseData.getInstance(mContext).img_thumbnail;
            } else {
                url = entity.getPersonData().img_thumbnail;
            }
            // Clearing the tag makes sure a later non-empty URL bound to this recycled view starts
            // a download.
            if (TextUtils.isEmpty(url)) {
                mAvatar.setTag(null);
                mAvatar.setImageDrawable(mHead);
            } else {
                // The URL is stored as the view tag, so rebinding the same member skips a repeated
                // download.
                if (!url.equals(mAvatar.getTag())) {
                    mAvatar.setTag(url);
                    FileCacheForImage.DownloadImage(url, mAvatar,
                            new FileCacheForImage.SimpleDownCaCheListener(mHead));
                }
            }
            // 显示详细信息界面
            mContactNameText.setText(entity.getShowName());
            mInfoLayout.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    HostImpl.getHostInterface(mMainActivity).goUserCenterActivity(mMainActivity, entity.uid);
                }
            });
            // 初始化，选择状态
            setChecked(entity);
            // 选择checkbox
            mSelectLayout.setTag(entity);
            mSelectLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Mall and growth modes key the selection by uid only. The default mode keys
                    // it by uid, child uid and class id.
                    if (ContactsSelectedUtils.forMall()) {
                        MemberData data = (MemberData) v.getTag();
                        if (data.uid == BaseData.getInstance(mMainActivity).uid) {
                            return;//自己不出现在勾选项里
                        }
                        // The box is flipped for immediate feedback, then reset from contains
                        // after addOrRemoveTarget toggles the stored selection, so it always ends
                        // up matching ContactsSelectedUtils.
                        mCheckBox.setChecked(!mCheckBox.isChecked());
                        ContactsSelectedUtils.addOrRemoveTarget(data.uid, data.getPersonData());
                        // 设置选过的Checkbox的状态
                        mCheckBox.setChecked(ContactsSelectedUtils.contains(data.uid));
                        if (null != mBaseFragment) {
                            mBaseFragment.onItemChecked(data.getPersonData());
                        }
                    } else if (ContactsSelectedUtils.forGrowth()) {
                        MemberData data = (MemberData) v.getTag();
                        if (data.uid == BaseData.getInstance(mMainActivity).uid) {
                            return;//自己不出现在勾选项里
                        }
                        mCheckBox.setChecked(!mCheckBox.isChecked());
                        if (data.uid == BaseData.getInstance(mMainActivity).uid) {
                            mCheckBox.setChecked(false);
                            return;
                        } else {
                            //对班级成员进行操作
                            if (data.user_identity == 3) {
                                ContactsSelectedUtils.addOrRemoveTarget(data.uid, data.getPersonData());
                                // 设置选过的Checkbox的状态
                                mCheckBox.setChecked(ContactsSelectedUtils.contains(data.uid));
                            } else {
                                ContactsSelectedUtils.addOrRemoveTarget(data.uid, data.getPersonData());
                                // 设置选过的Checkbox的状态
                                mCheckBox.setChecked(ContactsSelectedUtils.contains(data.uid));
                            }
                            if (null != mBaseFragment) {
                                mBaseFragment.onItemChecked(data.getPersonData());
                            }
                        }
                    } else {
                        MemberData data = (MemberData) v.getTag();
                        if (data.uid == BaseData.getInstance(mMainActivity).uid) {
                            return;//自己不出现在勾选项里
                        }
                        mCheckBox.setChecked(!mCheckBox.isChecked());
                        if (data.uid == BaseData.getInstance(mMainActivity).uid) {
                            mCheckBox.setChecked(false);
                            return;
                        } else {
                            //对班级成员进行操作
                            //非家长成员的孩子id记为0
                            if (data.user_identity == 3) {
                                long child_uid = DBCacheImpl.getOneClassParentChild(data.class_id, data.uid);
                                ContactsSelectedUtils.addOrRemoveTarget(data.uid, child_uid, data.class_id, data.getPersonData());
                                // 设置选过的Checkbox的状态
                                mCheckBox.setChecked(ContactsSelectedUtils.contains(data.uid, child_uid,
                                        data.class_id));
                            } else {
                                ContactsSelectedUtils.addOrRemoveTarget(data.uid, 0, data.class_id, data.getPersonData());
                                // 设置选过的Checkbox的状态
                                mCheckBox.setChecked(ContactsSelectedUtils.contains(data.uid, 0,
                                        data.class_id));
                            }
                            if (null != mBaseFragment) {
                                mBaseFragment.onItemChecked(data.getPersonData());
                            }
                        }
                    }
                }
            });

            //设置身份
            if (mIsCircle) {
                //群只区分创建人和普通成员
                if (entity.user_identity == 0) {
                    mRealNameText.setText("创建人");
                    mRealNameText.setTextColor(mContext.getResources().getColor(android.R.color.white));
                    mRealNameText.setBackgroundResource(R.drawable.shape_class_member_manager_yellow);
                } else {
                    mRealNameText.setText("");
                    mRealNameText.setBackgroundResource(0);
                    // A blank label keeps no background, and its padding is removed so it takes no
                    // space.
                    mRealNameText.setPadding(0, 0, 0, 0);//显示空白时把padding去掉
                    mRealNameText.setTextColor(mContext.getResources().getColor(android.R.color.black));
                }
            } else {
                // Class lists map identity 0 to the creator badge and 1 and 2 to the admin levels,
                // each with its own coloured background. Identity 3 shows child names, and any
                // other value shows a blank label.
                switch (entity.user_identity) {
                    case 0:
                        mRealNameText.setText("创建人");
                        mRealNameText.setTextColor(mContext.getResources().getColor(android.R.color.white));
                        mRealNameText.setBackgroundResource(R.drawable.shape_class_member_manager_yellow);
                        break;
                    case 1:
                        mRealNameText.setText("一级管理员");
                        mRealNameText.setTextColor(mContext.getResources().getColor(android.R.color.white));
                        mRealNameText.setBackgroundResource(R.drawable.shape_class_member_manager_green);
                        break;
                    case 2:
                        mRealNameText.setText("二级管理员");
                        mRealNameText.setTextColor(mContext.getResources().getColor(android.R.color.white));
                        mRealNameText.setBackgroundResource(R.drawable.shape_class_member_manager_blue);
                        break;
                    case 3:
                        // Identity 3 shows the children's names from the cache, prefixed with 学生：,
                        // or a blank label if none are cached.
                        String studentName = DBCacheImpl.getClassParentChildrenNames(entity.class_id, entity.uid);
                        if (!TextUtils.isEmpty(studentName)) {
                            mRealNameText.setText("学生：" + studentName);
                        } else {
                            mRealNameText.setText("");
                        }
                        mRealNameText.setBackgroundResource(0);
                        mRealNameText.setPadding(0, 0, 0, 0);//当学生或者家长变化的时候，显示空白把padding去掉
                        mRealNameText.setTextColor(mContext.getResources().getColor(android.R.color.black));
                        break;
                    default:
                        mRealNameText.setText("");
                        mRealNameText.setBackgroundResource(0);
                        mRealNameText.setPadding(0, 0, 0, 0);//当学生或者家长变化的时候，显示空白把padding去掉
                        mRealNameText.setTextColor(mContext.getResources().getColor(android.R.color.black));
                        break;
                }
            }
            //格式化phone
            if (TextUtils.isEmpty(entity.getPersonData().tel) || entity.getPersonData().tel.equals("0")) {
                mContactPhoneText.setVisibility(View.GONE);
                return;
            } else {
                mContactPhoneText.setVisibility(View.VISIBLE);
            }
            String showPhone = entity.getPersonData().tel;
            // Hides four digits in the middle, starting at (length - 4) / 2. For 11 digits this
            // keeps 3 in front and 4 at the end, so "12345678901" becomes "123****8901". For 6
            // digits, "123456" becomes "1****6". Shorter numbers are shown in full.
            if (showPhone.length() >= 6) {
                showPhone = entity.getPersonData().tel.substring(0, (entity.getPersonData().tel.length() - 4) / 2) + "****" + entity.getPersonData().tel.substring((entity.getPersonData().tel.length() - 4) / 2 + 4);
            }
            // A published number, or sSendType 1, shows the masked number, and tapping it opens
            // the popup for any member other than the current user. Otherwise the row shows 免打扰
            // and the view is set not clickable.
            if (entity.getPersonData().tel_published == 1) {
                mContactPhoneText.setText(showPhone);
                mContactPhoneText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (entity.uid != BaseData.getInstance(mContext).uid) {
                            // The popup is shown before selectPerson is set. This works because
                            // the menu entries are tapped only after the assignment has run.
                            morePopWindow.showPopupWindowCenter(mContactPhoneText);
                            selectPerson = entity.getPersonData();
                        }
                    }
                });
            } else if (ContactsSelectedUtils.sSendType == 1) {
                mContactPhoneText.setText(showPhone);
                mContactPhoneText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (entity.uid != BaseData.getInstance(mContext).uid) {
                            morePopWindow.showPopupWindowCenter(mContactPhoneText);
                            selectPerson = entity.getPersonData();
                        }
                    }
                });

            } else {
                mContactPhoneText.setText("免打扰");
                mContactPhoneText.setClickable(false);
            }
        }

        private void setChecked(MemberData data) {
            // Must use the same keys as the checkbox click handler, so a freshly bound row
            // reflects what was toggled earlier, whether in mall, growth or class mode.
            if (ContactsSelectedUtils.forMall() || ContactsSelectedUtils.forGrowth()) {
                mCheckBox.setChecked(ContactsSelectedUtils.contains(data.uid));
            } else if (data instanceof MemberData) {
                if (data.user_identity == 3) {
                    // A parent is looked up by the same single cached child uid that the click
                    // handler stored. Every other member uses child uid 0.
                    long child_uid = DBCacheImpl.getOneClassParentChild(data.class_id, data.uid);
                    mCheckBox.setChecked(ContactsSelectedUtils.contains(data.uid, child_uid,
                            data.class_id));
                } else {
                    mCheckBox.setChecked(ContactsSelectedUtils.contains(data.uid, 0,
                            data.class_id));
                }
            } else {
                mCheckBox.setChecked(ContactsSelectedUtils.contains(data.uid, 0,
                        data.class_id));
            }
        }
    }

}
