/*
 * Shows a list of contacts as RecyclerView rows with sticky letter headers and a final footer row
 * that counts the members. The constructor keeps the full list, hands it to the base adapter and
 * builds the phone popup menu. search() swaps the shown items between that full list and a
 * filtered copy. Binding goes through ContactViewHolder.setContent, which reads and writes the
 * shared selection in ContactsSelectedUtils and reports changes to the fragment. Tapping a phone
 * number stores selectPerson and opens the popup, and the popup's menu actions then read
 * selectPerson, so a phone tap must come before any menu action.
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
import garneRio.EduYunClient.plugin.plugin_contact.fragment.SchoolTeacherFragment;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.StickyRecyclerHeadersAdapter;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.view.MenuPopupWindowView;

/**
 * 机构老师
 */
public class SchoolTeacherContactAdapter extends BaseAdapter<SchoolTeacherContactAdapter.ContactViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Full, unfiltered list. search() restores from it and getSearchList() filters it, so it must
     * not be replaced by a search result.
     */
    private ArrayList<PersonData> mLists;
    /**
     * Default avatar, used when a row has no thumbnail path and as the fallback for the image
     * download.
     */
    private Drawable mHead;
    private boolean needCheckBox = true;
    private SchoolTeacherFragment mBaseFragment;
    /**
     * True while a filtered list is shown. An empty key only resets the list when this is set,
     * which avoids needless rebinding.
     */
    private boolean mSearch = false;
    /**
     * Person whose phone number was tapped last. The popup menu actions read it, and it stays null
     * until the first phone tap.
     */
    private PersonData selectPerson;
    MenuPopupWindowView morePopWindow;

    /**
     * baseFragment is dereferenced at once, so it must not be null. context is cast to Activity in
     * initPopMenuView(), so it must be an Activity.
     */
    public SchoolTeacherContactAdapter(Context context, @NonNull ArrayList<PersonData> data, SchoolTeacherFragment baseFragment) {
        mBaseFragment = baseFragment;
        mMainActivity = mBaseFragment.getParentActivity();
        mContext = context;
        mLists = data;
        addAll(data);
        initPopMenuView();
        mHead = context.getResources().getDrawable(R.drawable.growth_default_head);
    }

    /**
     * An empty key, or one made only of whitespace, restores the full list, but only if a search
     * was active. Any other key is trimmed and used to filter. Every branch that changes the list
     * clears the fragment's checked-item state by passing null.
     */
    public void search(String searchKey) {
        if (TextUtils.isEmpty(searchKey)) {
            if (mSearch) {
                mSearch = false;
                addAll(mLists);
                notifyDataSetChanged();
                if (mBaseFragment != null) {
                    mBaseFragment.onItemChecked(null);
                }
            }
        } else {
            String trimStr = searchKey.trim();
            if (TextUtils.isEmpty(trimStr)) {
                if (mSearch) {
                    mSearch = false;
                    addAll(mLists);
                    notifyDataSetChanged();
                    if (mBaseFragment != null) {
                        mBaseFragment.onItemChecked(null);
                    }
                }
            } else {
                mSearch = true;
                List<PersonData> list = getSearchList(trimStr);
                addAll(list);
                notifyDataSetChanged();
                if (mBaseFragment != null) {
                    mBaseFragment.onItemChecked(null);
                }
            }
        }
    }

    /**
     * Keeps the order of mLists and uses a case-sensitive substring match. The real name is tried
     * first and the nickname second, and continue stops a person matching both from being added
     * twice. For example, the key "王" matches a real name "王明" without the nickname being checked.
     */
    private List<PersonData> getSearchList(String searchKey) {
        List<PersonData> searchLists = new ArrayList<>();
        for (PersonData data : mLists) {
            //匹配成员姓名
            if (!TextUtils.isEmpty(data.getRealName())) {
                if (data.getRealName().contains(searchKey)) {
                    searchLists.add(data);
                    continue;
                }
            }
            //匹配联系人昵称
            if (!TextUtils.isEmpty(data.nick_name)) {
                if (data.nick_name.contains(searchKey)) {
                    searchLists.add(data);
                    continue;
                }
            }
        }
        return searchLists;
    }

    public void setNeedCheckBox(boolean needCheckBox) {
        this.needCheckBox = needCheckBox;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // View type 1 is the footer and uses the member-count layout. Every other position uses
        // the teacher row layout.
        if (viewType == 1) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_footer_member_count, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_school_teacher, parent, false);
        }
        return new ContactViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always treated as the footer, so real items occupy positions 0 to
        // getItemCount() - 2.
        if (position == getItemCount() - 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        // The footer is bound with null, which setContent takes as the signal to draw the count.
        if (position != getItemCount() - 1) {
            holder.setContent(getItem(position));
        } else {
            holder.setContent(null);
        }
    }

    @Override
    public long getHeaderId(int position) {
        if (position == getItemCount() - 1) {
            return -1;
        }
        PersonData personData = getItem(position);
        if (personData == null) return -1;
        return String.valueOf(personData.getChar(true)).charAt(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.contact_header, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer has no person behind it, so its header is left unbound.
        if (position == getItemCount() - 1) {
            return;
        }
        // The header text is only set when uid is not 111111, so such an item keeps whatever text
        // the recycled header view already had.
        if (getItem(position).uid != 111111) {
            ((TextView) holder.itemView).setText(String.valueOf(getItem(position).getChar(true)));
        }
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {

        public ImageView mAvatar;
        public TextView mContactNameText;
        public TextView mContactPhoneText;//手机号
        private TextView mRealNameText;//真实姓名
        private CheckBox mCheckBox;//多选
        private RelativeLayout mSelectLayout;
        private RelativeLayout mInfoLayout;
        private TextView mCountView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            // findViewById returns null for ids missing from the inflated layout. The footer
            // layout and the row layout therefore each fill only their own fields, which is why
            // mCountView is null-checked below.
            mCountView = (TextView) itemView.findViewById(R.id.member_count);
            mAvatar = (ImageView) itemView.findViewById(R.id.avatar);
            mContactNameText = (TextView) itemView.findViewById(R.id.teacher_name);
            mContactPhoneText = (TextView) itemView.findViewById(R.id.teacher_tel);
            mCheckBox = itemView.findViewById(R.id.contact_checkbox);
            mSelectLayout = itemView.findViewById(R.id.contact_checkbox_layout);
            mInfoLayout = itemView.findViewById(R.id.info_layout);
        }

        public void setContent(final PersonData entity) {
            // Null means footer. The count subtracts the footer itself, so 5 teachers give an item
            // count of 6 and the text "共5位".
            if (entity == null) {
                if (mCountView != null) {
                    mCountView.setText("共" + (getItemCount() - 1) + "位");
                }
                return;
            }
            if (!needCheckBox) {
                mSelectLayout.setVisibility(View.GONE);
            }
            // The current user's own row gets the unused checkbox drawable, and its selection
            // click is ignored further down.
            if (entity.uid == BaseData.getInstance(mMainActivity).uid) {
                mCheckBox.setButtonDrawable(R.drawable.invite_unused);
                mInfoLayout.setClickable(false);
            } else {
                mCheckBox.setButtonDrawable(R.drawable.checkbox_invite_contact);
                mInfoLayout.setClickable(true);
            }
            BaseData baseData = BaseData.getInstance(mContext);
            String imgPath = null;
            // For the current user the thumbnail comes from the logged-in account data rather than
            // the list entry.
            if (baseData.uid == entity.uid) {
                imgPath = baseData.img_thumbnail;
            } else {
                imgPath = entity.img_thumbnail;
            }
            // The image view's tag holds the path last requested. A rebind with the same path
            // skips the download. An empty path clears the tag, so the next non-empty path always
            // downloads again.
            if (TextUtils.isEmpty(imgPath)) {
                mAvatar.setTag(null);
                mAvatar.setImageDrawable(mHead);
            } else if (!imgPath.equals(mAvatar.getTag())) {
                mAvatar.setTag(imgPath);
                FileCacheForImage.DownloadImage(imgPath, mAvatar, new FileCacheForImage.SimpleDownCaCheListener(mHead));
            }

            mContactNameText.setText(entity.getRealName());
            mInfoLayout.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    HostImpl.getHostInterface(mMainActivity).goUserCenterActivity(mMainActivity, entity.uid);
                }
            });
            // The checkbox is set from the shared selection store and not from the view, so
            // recycled rows show the right state.
            setChecked(entity);
            //除了本人都应该允许点击
            mSelectLayout.setTag(entity);
            if (!ContactsSelectedUtils.forGrowth() && !ContactsSelectedUtils.forMall()) {
                mSelectLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The person is read from the view tag set just above rather than from
                        // entity, so the listener acts on the row's current data.
                        PersonData data = (PersonData) v.getTag();
                        if (data.uid == BaseData.getInstance(mMainActivity).uid) {
                            return;
                        }
                        mCheckBox.setChecked(!mCheckBox.isChecked());
                        //如果点击后本人被选中了
                        if (data.uid == BaseData.getInstance(mMainActivity).uid) {
                            mCheckBox.setChecked(false);
                            return;
                        }
                        // The toggle result is read back from the shared store, so the checkbox
                        // follows the store and not the local toggle. The fragment is then told
                        // which person changed.
                        ContactsSelectedUtils.addOrRemoveTarget(data.uid, data);
                        mCheckBox.setChecked(ContactsSelectedUtils.contains(data.uid));
                        if (mBaseFragment != null) {
                            mBaseFragment.onItemChecked(data);
                        }
                    }
                });
            } else {
                mSelectLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PersonData data = (PersonData) v.getTag();
                        if (data.uid == BaseData.getInstance(mMainActivity).uid) {
                            return;
                        }
                        mCheckBox.setChecked(!mCheckBox.isChecked());
                        //如果点击后本人被选中了
                        if (data.uid == BaseData.getInstance(mMainActivity).uid) {
                            mCheckBox.setChecked(false);
                            return;
                        }
                        ContactsSelectedUtils.addOrRemoveTarget(data.uid, data);
                        mCheckBox.setChecked(ContactsSelectedUtils.contains(data.uid));
                        if (mBaseFragment != null) {
                            mBaseFragment.onItemChecked(data);
                        }
                    }
                });
            }

            // "0" counts as no number, and the phone field is hidden in that case.
            if (!TextUtils.isEmpty(entity.tel) && !entity.tel.equals("0")) {
                mContactPhoneText.setVisibility(View.VISIBLE);
                String tel = entity.tel;
                // Numbers of 6 or more characters keep their first (length - 4) / 2 characters,
                // replace the next 4 with "****" and keep the rest. An 11-digit "13812345678"
                // gives 3, so "138" + "****" + "5678". A 6-character number keeps one character at
                // each end. Shorter numbers are shown as they are.
                if (entity.tel.length() >= 6) {
                    tel = entity.tel.substring(0, (entity.tel.length() - 4) / 2) + "****" + entity.tel.substring((entity.tel.length() - 4) / 2 + 4);
                }
                //根据 tel_published 判断是否显示电话号码
                if (entity.tel_published == 1) {//公开
                    mContactPhoneText.setText(tel);
                    mContactPhoneText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (entity.uid == BaseData.getInstance(mContext).uid) {
                                return;
                            }
                            morePopWindow.showPopupWindowCenter(mContactPhoneText);
                            selectPerson = entity;
                        }
                    });
                } else {
                    // When the number is not published, it is still shown if sSendType is 1.
                    // Otherwise the text "免打扰" replaces it and the field is made non-clickable.
                    if (ContactsSelectedUtils.sSendType == 1) {
                        mContactPhoneText.setText(tel);
                        mContactPhoneText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (entity.uid == BaseData.getInstance(mContext).uid) {
                                    return;
                                }
                                // selectPerson is assigned right after the popup opens. It is in
                                // place before the user can pick a menu item.
                                morePopWindow.showPopupWindowCenter(mContactPhoneText);
                                selectPerson = entity;
                            }
                        });
                    } else {
                        mContactPhoneText.setText("免打扰");
                        mContactPhoneText.setClickable(false);
                    }
                }
            } else {
                mContactPhoneText.setVisibility(View.GONE);
            }
        }

        /**
         * 通讯录已选中的联系人
         */
        private void setChecked(PersonData data) {
            mCheckBox.setChecked(ContactsSelectedUtils.contains(data.uid));
        }
    }

    public int getPositionForSection(char findChar) {
        // Linear scan that skips the footer and returns the first position whose section character
        // matches, or -1 if none matches.
        for (int i = 0; i < getItemCount() - 1; i++) {
            if (getItem(i).getChar(true) == findChar) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 点击电话号码后弹出的菜单
     */
    private void initPopMenuView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View contentView = inflater.inflate(R.layout.layout_contact_menu_single, null);
        LinearLayout layout = contentView.findViewById(R.id.pop_layout);
        // The last argument picks the background: 0 is the top shape, 1 the bottom and any other
        // value the middle. In the order added, the items are top, middle and bottom.
        addMenuItemView(R.drawable.menu_faqihuihua, "发起会话", layout, inflater, 0);
        addMenuItemView(R.drawable.menu_sendmessage, "发送短信", layout, inflater, 2);
        addMenuItemView(R.drawable.menu_call, "拨打电话", layout, inflater, 1);
        // Throws ClassCastException if the adapter was built with a Context that is not an
        // Activity.
        morePopWindow = new MenuPopupWindowView((Activity) mContext, contentView);
    }

    /**
     * 添加菜单项
     */
    private void addMenuItemView(final int iconRes, String text, LinearLayout layout, LayoutInflater inflater, int index) {
        View view = inflater.inflate(R.layout.item_contact_popmenu, null);
        switch (index) {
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
        ((ImageView) view.findViewById(R.id.icon_menu)).setImageResource(iconRes);
        ((TextView) view.findViewById(R.id.text_menu)).setText(text);
        // Every item gets full width and the common 48dp height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.common_dp_48));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is chosen by the icon resource, so each menu item needs a distinct
                // icon from these three cases.
                switch (iconRes) {
                    case R.drawable.menu_sendmessage:
                        // Without a tapped person, the SMS and chat actions return early and leave
                        // the popup open. The call action always dismisses the popup.
                        if (selectPerson == null) {
                            return;
                        }
                        TelUtils.startSendto(mMainActivity, selectPerson.tel);
                        if (morePopWindow.isShowing()) {
                            morePopWindow.dismiss();
                        }
                        break;
                    case R.drawable.menu_faqihuihua:
                        if (selectPerson == null) {
                            return;
                        }
                        ActivityChatIntentDataForSingle intentData = new ActivityChatIntentDataForSingle();
                        intentData.uid_target = selectPerson.uid;
                        Intent intent = new Intent(mMainActivity, ChatActivity.class);
                        // The chat screen gets the target uid through the "IntentData" extra.
                        intent.putExtra("IntentData", intentData);
                        mMainActivity.startActivity(intent);
                        if (morePopWindow.isShowing()) {
                            morePopWindow.dismiss();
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
                }
            }
        });
        layout.addView(view, params);
    }
}
