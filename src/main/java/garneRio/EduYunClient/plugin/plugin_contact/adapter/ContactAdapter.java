/*
 * Shows a contact list in a RecyclerView with letter headers and a last footer row holding the
 * member count, and lets the user search it, pick contacts into the shared ContactsSelectedUtils
 * selection, or act on one contact. mLists holds the full list; the displayed items are rebuilt
 * from it through addAll, either whole or filtered by search. Rows are bound from mLists or from a
 * fresh search of it, so both must keep the same order as the displayed items. Taps go through the
 * parent fragment's activity to forward, share or open a user center. A tap on a phone number
 * opens one shared popup menu that chats with, texts or dials the contact stored in selectPerson.
 */
package garneRio.EduYunClient.plugin.plugin_contact.adapter;

import android.app.Activity;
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
import garneRio.EduYunClient.plugin.plugin_contact.fragment.ContactFriendFragment;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.StickyRecyclerHeadersAdapter;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.MessageUtil;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.view.MenuPopupWindowView;

public class ContactAdapter extends BaseAdapter<ContactAdapter.ContactViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Default avatar, shown when a contact has no thumbnail and passed to the image loader as its
     * fallback.
     */
    private Drawable mHead;
    /**
     * Built once in the constructor and reused for every row; its items act on selectPerson.
     */
    MenuPopupWindowView morePopWindow;
    /**
     * Contact whose phone number was last tapped; set when the menu is shown and read by the menu
     * items.
     */
    private PersonData selectPerson;
    /**
     * Full contact list; search never changes it, so it is the source for restoring the list after
     * a search.
     */
    private ArrayList<RelationData> mLists;
    private ContactFriendFragment mBaseFragment;
    /**
     * Cleared in the constructor when the parent activity is forwarding or sharing, which hides
     * the selection box on each row.
     */
    private boolean needCheckBox = true;
    /**
     * True while the displayed items are search results; binding then reads from
     * getSearchList(searchKey) instead of mLists.
     */
    private boolean mSearch = false;
    private String searchKey; //搜索的关键字

    public ContactAdapter(Context mContext, @NonNull ArrayList<RelationData> mLists, ContactFriendFragment mBaseFragment) {
        this.mBaseFragment = mBaseFragment;
        // mMainActivity is an inherited field; row listeners and BaseData lookups use it, so it is
        // set before anything else.
        this.mMainActivity = mBaseFragment.getParentActivity();
        this.mContext = mContext;
        // A pending share or forward makes a tap send to one contact, so rows get no selection
        // box.
        if (mBaseFragment.getParentActivity().mShareInfo != null || mBaseFragment.getParentActivity().mForwardData != null)
            this.needCheckBox = false;
        this.mLists = mLists;
        ArrayList<PersonData> personDatas = new ArrayList<>();
        for (RelationData relationData : mLists) {
            personDatas.add(relationData.getPersonData());
        }
        // Displayed items are the person records of mLists in the same order, so position i maps
        // to mLists.get(i).
        addAll(personDatas);
        initPopMenuView();
        mHead = mContext.getResources().getDrawable(R.drawable.growth_default_head);
    }

    /**
     * Filters the displayed items by the trimmed key, or restores the full list when the key is
     * empty. Input such as "  " trims to empty and restores just as null or "" does; when no
     * search is active in that case, nothing changes. Every change rebuilds the items, redraws the
     * list and calls onItemChecked(null) on the fragment.
     */
    public void search(String s) {
        if (TextUtils.isEmpty(s)) {
            if (mSearch) {
                mSearch = false;
                //恢复之前
                ArrayList<PersonData> personDatas = new ArrayList<>();
                for (RelationData relationData : mLists) {
                    personDatas.add(relationData.getPersonData());
                }
                addAll(personDatas);
                notifyDataSetChanged();
                if (null != mBaseFragment) {
                    mBaseFragment.onItemChecked(null);
                }
            }
            return;
        }
        // Only the trimmed key is stored and matched, so " Li " searches for "Li".
        final String key = s.trim();
        if (TextUtils.isEmpty(key)) {
            if (mSearch) {
                mSearch = false;
                //恢复之前
                ArrayList<PersonData> personDatas = new ArrayList<>();
                for (RelationData relationData : mLists) {
                    personDatas.add(relationData.getPersonData());
                }
                addAll(personDatas);
                notifyDataSetChanged();
                if (null != mBaseFragment) {
                    mBaseFragment.onItemChecked(null);
                }
            }
            return;
        }
        mSearch = true;
        // Kept so onBindViewHolder can rebuild the same result list for each position.
        searchKey = key;
        //搜索
        ArrayList<PersonData> personDatas = new ArrayList<>();
        for (RelationData data : getSearchList(key)) {
            personDatas.add(data.getPersonData());
        }
        addAll(personDatas);
        notifyDataSetChanged();
        if (null != mBaseFragment) {
            mBaseFragment.onItemChecked(null);
        }
    }

    /**
     * Matches are case-sensitive substring checks. A contact whose remark contains the key is
     * taken at once, and the nick name is checked only otherwise, so each contact appears at most
     * once and in mLists order. For key "an", a contact with remark "Zhou" and nick name "Ann"
     * fails on the remark and matches on the nick name.
     */
    private List<RelationData> getSearchList(String key) {
        ArrayList<RelationData> mTmps = new ArrayList<>();
        for (RelationData data : mLists) {
            //备注优先
            if (!TextUtils.isEmpty(data.remark) && data.remark.contains(key)) {
                mTmps.add(data);
            } else {
                if (!TextUtils.isEmpty(data.getPersonData().nick_name) && data.getPersonData().nick_name.contains(key)) {
                    mTmps.add(data);
                }
            }
        }
        return mTmps;
    }

    public void setNeedCheckBox(boolean needCheckBox) {
        this.needCheckBox = needCheckBox;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;
        // Type 1 is the footer from getItemViewType; it gets the member-count layout, every other
        // row the contact layout.
        if (viewType == 1) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_footer_member_count, parent, false);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_class_member, parent, false);
        }
        ContactViewHolder viewHolder = new ContactViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer, so 5 contacts give 6 positions and position 5 is type
        // 1.
        if (position == getItemCount() - 1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {

        // Contact rows bind from the same list the displayed items were built from: the search
        // result during a search, otherwise mLists.
        if (position != getItemCount() - 1) {
            if (mSearch && !TextUtils.isEmpty(searchKey)) {
                // The result is recomputed for each bind, and positions past its end are not
                // bound.
                if (position < getSearchList(searchKey).size()) {
                    holder.setContent(getSearchList(searchKey).get(position));
                }
            } else {
                holder.setContent(mLists.get(position));
            }
        } else {
            // Null tells setContent to draw the footer count.
            holder.setContent(null);
        }
    }

    @Override
    public long getHeaderId(int position) {
        // The footer and null items get -1 as their header id.
        if (position == getItemCount() - 1) {
            return -1;
        }
        if (getItem(position) == null)
            return -1;
        // The id is the char code of the first character of the item's letter, e.g. 'A' gives 65,
        // so rows with the same letter get the same id.
        return String.valueOf(getItem(position).getChar(false)).charAt(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.contact_header, parent, false);
        // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract and the header
        // needs no fields.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The footer gets no header text, and items with uid 111111 leave the text unchanged.
        if (position != getItemCount() - 1) {
            if (getItem(position).uid != 111111) {
                ((TextView) viewHolder.itemView).setText(String.valueOf(getItem(position).getChar(false)));
            }
        }
    }

    /**
     * Returns the first position whose letter is s, or -1. It scans the displayed items, so
     * during a search the position refers to the search results.
     */
    public int getPositionForSection(char s) {
        // Stops before the last position, which is the footer and has no item.
        for (int i = 0; i < getItemCount() - 1; i++) {
            if (getItem(i).getChar(false) == s) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Holds the views of one row, either a contact or the footer; views missing from the inflated
     * layout come back null from findViewById, which is why setContent checks mCountView.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public ImageView mAvatar;
        private RelativeLayout mInfoLayout;
        public TextView mContactNameText;
        private TextView mRealNameText;
        public TextView mContactPhoneText;
        private TextView mCountView;

        private RelativeLayout mSelectLayout;
        private CheckBox mCheckBox;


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
         * Binds one contact, or the footer when relation is null. Holders are recycled, so each
         * bind sets again every view state it touches: checkbox look, clickability, avatar,
         * listeners, the real-name text and the phone line.
         */
        public void setContent(RelationData relation) {
            if (relation == null) {
                if (mCountView != null)
                    mCountView.setText("共" + (getItemCount() - 1) + "位");
                return;
            }
            final PersonData entity = relation.getPersonData();

            if (!needCheckBox) {
                mSelectLayout.setVisibility(View.GONE);
            }

            // Your own row gets the unused checkbox drawable and a non-clickable info area; other
            // rows get the invite drawable and a clickable one.
            if (entity.uid == BaseData.getInstance(mMainActivity).uid) {
                mCheckBox.setButtonDrawable(R.drawable.invite_unused);
                mInfoLayout.setClickable(false);
            } else {
                mCheckBox.setButtonDrawable(R.drawable.checkbox_invite_contact);
                mInfoLayout.setClickable(true);
            }

            BaseData baseData = BaseData.getInstance(mContext);
            // For your own row the avatar URL comes from BaseData rather than from the person
            // record.
            final String imgUrl = baseData.uid == entity.uid ? baseData.img_thumbnail : entity.img_thumbnail;

            // The tag holds the URL already loaded into this ImageView: an empty URL clears it and
            // shows the default head, and an unchanged URL skips another download when the holder
            // is rebound.
            if (TextUtils.isEmpty(imgUrl)) {
                mAvatar.setTag(null);
                mAvatar.setImageDrawable(mHead);
            } else if (!imgUrl.equals(mAvatar.getTag())) {
                mAvatar.setTag(imgUrl);
                FileCacheForImage.DownloadImage(imgUrl, mAvatar, new FileCacheForImage.SimpleDownCaCheListener(mHead));
            }

            mContactNameText.setText(relation.getShowName());
            // Your own row opens your user center; otherwise a pending forward is sent to this
            // uid, a pending share opens a chat carrying the share info and marks that chat's
            // messages read, and with neither it opens the contact's user center.
            mInfoLayout.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    if (BaseData.getInstance(mMainActivity).uid == entity.uid) {
                        HostImpl.getHostInterface(mMainActivity).goUserCenterActivity(mMainActivity, entity.uid);
                    } else {
                        if (mBaseFragment.getParentActivity().mForwardData != null) {
                            mBaseFragment.getParentActivity().sendForwardMessage(entity.uid);
                        } else if (mBaseFragment.getParentActivity().mShareInfo != null) {//分享给联系人
                            ActivityChatIntentDataForSingle data = new ActivityChatIntentDataForSingle();
                            data.uid_target = entity.uid;
                            data.sharInfo = mBaseFragment.getParentActivity().mShareInfo;
                            Intent it = new Intent(mMainActivity, ChatActivity.class);
                            it.putExtra("IntentData", data);
                            mMainActivity.startActivity(it);
                            MessageUtil.updateSingleMsgRead(mMainActivity, String.valueOf(entity.uid));
                        } else {
                            HostImpl.getHostInterface(mMainActivity).goUserCenterActivity(mMainActivity, entity.uid);
                        }
                    }
                }
            });

            // Shows whether this uid is in the shared selection.
            setChecked(entity);

            // The tag carries the entity into the click handler and is set again on each bind, so
            // a recycled holder acts on its current contact.
            mSelectLayout.setTag(entity);
            mSelectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both branches take the same steps: your own row does nothing; otherwise the
                    // box is toggled, the uid is added to or removed from the selection, the box
                    // is then set from the selection itself so it shows what was stored, and the
                    // fragment is told which person changed.
                    if (ContactsSelectedUtils.forGrowth() || ContactsSelectedUtils.forMall()) {
                        PersonData data = (PersonData) v.getTag();
                        if (data.uid == BaseData.getInstance(mMainActivity).uid)
                            return;
                        mCheckBox.setChecked(!mCheckBox.isChecked());//先切换
                        if (data.uid == BaseData.getInstance(mMainActivity).uid) {
                            mCheckBox.setChecked(false);
                            return;
                        }
                        ContactsSelectedUtils.addOrRemoveTarget(data.uid, data);
                        mCheckBox.setChecked(ContactsSelectedUtils.contains(data.uid));
                        if (null != mBaseFragment) {
                            mBaseFragment.onItemChecked(data);
                        }
                        return;
                    } else {
                        PersonData data = (PersonData) v.getTag();
                        if (data.uid == BaseData.getInstance(mMainActivity).uid)
                            return;
                        mCheckBox.setChecked(!mCheckBox.isChecked());
                        if (data.uid == BaseData.getInstance(mMainActivity).uid) {
                            mCheckBox.setChecked(false);
                            return;
                        }
                        ContactsSelectedUtils.addOrRemoveTarget(data.uid, data);
                        mCheckBox.setChecked(ContactsSelectedUtils.contains(data.uid));
                        if (null != mBaseFragment) {
                            mBaseFragment.onItemChecked(data);
                        }
                    }


                }
            });


            // Reset on every bind before the phone check, whose early return would otherwise leave
            // a recycled row's text and colour in place.
            mRealNameText.setText("");
            mRealNameText.setBackgroundResource(0);
            mRealNameText.setTextColor(mContext.getResources().getColor(android.R.color.black));
            // An empty number or "0" hides the phone line and ends the bind.
            if (TextUtils.isEmpty(entity.tel) || entity.tel.equals("0")) {
                mContactPhoneText.setVisibility(View.GONE);
                return;
            }

            mContactPhoneText.setVisibility(View.VISIBLE);
            String tel = entity.tel;
            // Masks four middle characters and keeps (length - 4) / 2 of them in front:
            // "13812345678" has length 11, keeps 3 and shows "138****5678", while length 6 keeps
            // one at each end. Shorter numbers are shown whole.
            if (entity.tel.length() >= 6) {
                tel = entity.tel.substring(0, (entity.tel.length() - 4) / 2) + "****" + entity.tel.substring((entity.tel.length() - 4) / 2 + 4);
            }
            //电话显示逻辑
            if (entity.tel_published == 1) {
                // A published number is shown masked, and tapping it opens the menu for this
                // contact except on your own row.
                mContactPhoneText.setText(tel);

                mContactPhoneText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (entity.uid != BaseData.getInstance(mContext).uid) {
                            morePopWindow.showPopupWindowCenter(mContactPhoneText);
                            // Stored after the menu opens; the menu items read it when tapped.
                            selectPerson = entity;
                        }
                    }
                });
            } else {
                // An unpublished number is still shown and tappable when sSendType is 1; otherwise
                // "免打扰" replaces it and the line is not clickable.
                if (ContactsSelectedUtils.sSendType == 1) {
                    mContactPhoneText.setText(tel);
                    mContactPhoneText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (entity.uid != BaseData.getInstance(mContext).uid) {
                                morePopWindow.showPopupWindowCenter(mContactPhoneText);
                                selectPerson = entity;
                            }
                        }
                    });
                } else {
                    mContactPhoneText.setText("免打扰");
                    mContactPhoneText.setClickable(false);
                }
            }
        }

        private void setChecked(PersonData object) {
            mCheckBox.setChecked(ContactsSelectedUtils.contains(object.uid));
        }

    }

    /**
     * Builds the popup once, adding items top to bottom as chat, SMS and call; the last argument
     * picks each item's background piece, so chat gets the top and call the bottom.
     */
    private void initPopMenuView() {
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View showView = inflater.inflate(R.layout.layout_contact_menu_single, null);
        LinearLayout mLayout = (LinearLayout) showView.findViewById(R.id.pop_layout);
        //发起会话
        addMenuItemView(R.drawable.menu_faqihuihua, "发起会话", mLayout, inflater, 0);
        //发送短信
        addMenuItemView(R.drawable.menu_sendmessage, "发送短信", mLayout, inflater, 2);
        //拨打电话
        addMenuItemView(R.drawable.menu_call, "拨打电话", mLayout, inflater, 1);

        // mContext must be an Activity here, since the cast throws otherwise.
        morePopWindow = new MenuPopupWindowView((Activity) mContext, showView);
    }

    /**
     * way 0 gives the top background, 1 the bottom, any other value the middle. The click handler
     * switches on the icon resource, so each icon must be unique among the items and match one of
     * its cases.
     */
    private void addMenuItemView(final int icon, String text, LinearLayout mLayout, LayoutInflater inflater, int way) {
        View moreMenuView = inflater.inflate(R.layout.item_contact_popmenu, null);
        switch (way) {
            case 0:
                moreMenuView.setBackgroundResource(R.drawable.contact_popmenu_top);
                break;
            case 1:
                moreMenuView.setBackgroundResource(R.drawable.contact_popmenu_bottom);
                break;
            default:
                moreMenuView.setBackgroundResource(R.drawable.contact_popmenu_middle);
                break;
        }
        ((ImageView) moreMenuView.findViewById(R.id.icon_menu)).setImageResource(icon);
        ((TextView) moreMenuView.findViewById(R.id.text_menu)).setText(text);
        // Full width, with the height read from the common_dp_48 dimension.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.common_dp_48));
        moreMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three act on selectPerson; with none stored, chat and SMS do nothing and
                // leave the menu open, while call still closes it.
                switch (icon) {
                    case R.drawable.menu_faqihuihua:
                        if (selectPerson != null) {
                            ActivityChatIntentDataForSingle data = new ActivityChatIntentDataForSingle();
                            data.uid_target = selectPerson.uid;
                            Intent it = new Intent(mMainActivity, ChatActivity.class);
                            it.putExtra("IntentData", data);
                            mMainActivity.startActivity(it);
                            if (morePopWindow.isShowing()) {
                                morePopWindow.dismiss();
                            }
                        }
                        break;
                    case R.drawable.menu_call:
                        if (selectPerson != null) {
                            TelUtils.startDial(mMainActivity, selectPerson.tel);
                        }
                        if (morePopWindow.isShowing()) {
                            morePopWindow.dismiss();
                        }
                        break;
                    case R.drawable.menu_sendmessage:
                        //发短信
                        if (selectPerson != null) {
                            TelUtils.startSendto(mMainActivity, selectPerson.tel);
                            if (morePopWindow.isShowing()) {
                                morePopWindow.dismiss();
                            }
                        }
                        break;
                }
            }
        });
        mLayout.addView(moreMenuView, layoutParams);
    }
}
