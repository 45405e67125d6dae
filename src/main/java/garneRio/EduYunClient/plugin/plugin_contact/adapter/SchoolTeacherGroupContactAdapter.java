/*
 * Drives a RecyclerView of a school teacher group's members, with sticky letter headers, a
 * trailing member-count footer and per-row checkboxes that feed the shared ContactsSelectedUtils
 * selection. The constructor keeps the full list in mLists and shows it. search swaps the shown
 * items for a filtered copy and later restores them, telling the fragment each time. A tap on a
 * row's phone number stores that person in selectPerson and opens one shared popup, whose chat,
 * SMS and call items then act on selectPerson. The constructor casts the context to Activity, so
 * it must be given an Activity.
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
import garneRio.EduYunClient.plugin.plugin_contact.fragment.SchoolTeacherGroupDetailFragment;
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
 * Positions 0 to getItemCount()-2 are person rows; the last position is always treated as the
 * footer, view type 1.
 */
public class SchoolTeacherGroupContactAdapter extends BaseAdapter<SchoolTeacherGroupContactAdapter.ContactViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    /**
     * Default avatar, used both when a person has no thumbnail URL and as the fallback for a
     * download.
     */
    private Drawable mHead;
    private Context mContext;
    /**
     * When false, each bound row hides its selection area.
     */
    private boolean needCheckBox = true;

    /**
     * True while a filtered list is shown, so an empty query restores the full list only once
     * instead of on every keystroke.
     */
    private boolean mSearch = false;
    private SchoolTeacherGroupDetailFragment mBaseFragment;

    /**
     * mBaseFragment must be set before mMainActivity is read from it. initPopMenuView runs after
     * mContext is set because it inflates with that context and casts it to Activity.
     */
    public SchoolTeacherGroupContactAdapter(Context context, @NonNull ArrayList<PersonData> lists, SchoolTeacherGroupDetailFragment pMApplyAddFriendActivity) {

        mBaseFragment = pMApplyAddFriendActivity;
        mMainActivity = mBaseFragment.getParentActivity();

        mContext = context;
        mLists = lists;
        addAll(lists);
        initPopMenuView();
        mHead = context.getResources().getDrawable(R.drawable.growth_default_head);
    }

    /**
     * Unfiltered source list; search reads it but never changes it.
     */
    private ArrayList<PersonData> mLists;

    /**
     * 搜索
     */
    public void search(String name) {
        // An empty query or one that trims to empty restores mLists, but only if a search was
        // active. For example "  " trims to "" and takes the restore path, while "Li" filters.
        // Each path that changes the display calls onItemChecked(null) so the fragment can
        // refresh.
        if (TextUtils.isEmpty(name)) {
            if (mSearch) {
                mSearch = false;
                addAll(mLists);
                notifyDataSetChanged();
                if (mBaseFragment != null)
                    mBaseFragment.onItemChecked(null);
            }
        } else {
            name = name.trim();
            if (TextUtils.isEmpty(name)) {
                if (mSearch) {
                    mSearch = false;
                    addAll(mLists);
                    notifyDataSetChanged();
                    if (mBaseFragment != null)
                        mBaseFragment.onItemChecked(null);
                }
            } else {
                mSearch = true;
                List<PersonData> searchList = getSearchList(name);
                addAll(searchList);
                notifyDataSetChanged();
                if (mBaseFragment != null)
                    mBaseFragment.onItemChecked(null);
            }
        }

    }


    /**
     * Case-sensitive substring match on the real name, then on nick_name. The else-if adds each
     * person at most once, in mLists order. No matches gives an empty list, which leaves only the
     * footer shown.
     */
    private List<PersonData> getSearchList(String name) {
        List<PersonData> filter = new ArrayList<>();
        for (PersonData pojo : mLists) {
            if (!TextUtils.isEmpty(pojo.getRealName()) && pojo.getRealName().contains(name)) {
                filter.add(pojo);
            } else if (!TextUtils.isEmpty(pojo.nick_name) && pojo.nick_name.contains(name)) {
                filter.add(pojo);
            }
        }
        return filter;
    }


    public void setNeedCheckBox(boolean needCheckBox) {
        this.needCheckBox = needCheckBox;
    }


    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Both layouts use the same holder class. setContent(null) touches only mCountView and
        // checks it for null first.
        if (viewType == 1) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_footer_member_count, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_school_teacher, parent, false);
        }
        ContactViewHolder contactViewHolder = new ContactViewHolder(view);

        return contactViewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position gets view type 1, which is the footer that shows the count.
        if (position == getItemCount() - 1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        // The footer is bound with null, which setContent reads as "show the member count".
        if (position != getItemCount() - 1) {
            holder.setContent(getItem(position));
        } else {
            holder.setContent(null);
        }
    }

    @Override
    public long getHeaderId(int position) {
        // The footer and null items get -1. Every other row uses the first character of
        // getChar(true) as its id, so neighbouring rows with the same initial share one header;
        // 'A' gives 65.
        if (position == getItemCount() - 1) {
            return -1;
        } else if (getItem(position) == null) {
            return -1;
        } else {
            return String.valueOf(getItem(position).getChar(true)).charAt(0);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.contact_header, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the header
        // view. The header layout's root must be a TextView, because onBindHeaderViewHolder casts
        // it.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer position is skipped, and a row whose uid is 111111 has no header text set.
        if (position != getItemCount() - 1) {
            if (getItem(position).uid != 111111) {
                ((TextView) holder.itemView).setText(String.valueOf(getItem(position).getChar(true)));
            }
        }
    }

    /**
     * Scans the displayed items and returns an index into them, so it also lines up during a
     * search.
     */
    public int getPositionForSection(char section) {
        // The loop stops before the footer. It returns the first row whose initial equals section,
        // or -1 if none does.
        for (int i = 0; i < getItemCount() - 1; i++) {
            if (getItem(i).getChar(true) == section) {
                return i;
            }
        }
        return -1;
    }


    /**
     * One holder type serves both person rows and the count footer; setContent picks the mode by
     * null.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder {
        private TextView mRealNameText, mCountView;

        public ImageView mAvatar;
        public TextView mContactNameText;
        public TextView mContactPhoneText;
        private CheckBox mCheckBox;
        private RelativeLayout mSelectLayout;
        private RelativeLayout mInfoLayout;

        public ContactViewHolder(View view) {
            super(view);
            mCountView = (TextView) view.findViewById(R.id.member_count);
            mAvatar = (ImageView) view.findViewById(R.id.avatar);
            mContactNameText = (TextView) view.findViewById(R.id.teacher_name);
            mContactPhoneText = (TextView) view.findViewById(R.id.teacher_tel);
            mCheckBox = (CheckBox) view.findViewById(R.id.contact_checkbox);
            mSelectLayout = (RelativeLayout) view.findViewById(R.id.contact_checkbox_layout);
            mInfoLayout = (RelativeLayout) view.findViewById(R.id.info_layout);
        }

        public void setContent(final PersonData entity) {
            // The footer is excluded from the count. With 21 items the text reads 共20位, and during
            // a search it counts only the filtered rows.
            if (entity == null) {//联系人总数显示
                if (mCountView != null) {
                    mCountView.setText("共" + (getItemCount() - 1) + "位");
                }
                return;
            }
            if (!needCheckBox) {
                mSelectLayout.setVisibility(View.GONE);
            }
            // The signed-in user's own row gets the "unused" checkbox drawable. Other rows get the
            // normal selectable drawable.
            if (entity.uid == BaseData.getInstance(mMainActivity).uid) {
                mCheckBox.setButtonDrawable(R.drawable.invite_unused);
                mInfoLayout.setClickable(false);
            } else {
                mCheckBox.setButtonDrawable(R.drawable.checkbox_invite_contact);
                mInfoLayout.setClickable(true);
            }
            /*头像*/
            String imageurl;
            // For the signed-in user the thumbnail comes from BaseData, not from the list entry.
            BaseData baseData = BaseData.getInstance(mContext);
            if (baseData.uid == entity.uid) {
                imageurl = baseData.img_thumbnail;
            } else {
                imageurl = entity.img_thumbnail;
            }
            // The avatar's tag holds the URL last requested, so a rebind with the same URL skips
            // the download. Clearing the tag on an empty URL makes the next real URL always load.
            if (TextUtils.isEmpty(imageurl)) {
                mAvatar.setTag(null);
                mAvatar.setImageDrawable(mHead);
            } else {
                if (!imageurl.equals(mAvatar.getTag())) {
                    mAvatar.setTag(imageurl);
                    FileCacheForImage.DownloadImage(imageurl, mAvatar, new FileCacheForImage.SimpleDownCaCheListener(mHead));
                }
            }
            mContactNameText.setText(entity.getRealName());
            mInfoLayout.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    HostImpl.getHostInterface(mMainActivity).goUserCenterActivity(mMainActivity, entity.uid);
                }
            });
            // The checkbox is set from the shared selection on each bind, so a recycled holder
            // never shows a previous row's state.
            setChecked(entity);
            // The person is read back from the view's tag when clicked, so the listener always
            // acts on the row bound most recently.
            mSelectLayout.setTag(entity);
            mSelectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both branches run the same steps. Taps on the user's own row are ignored.
                    // Otherwise the person is toggled in ContactsSelectedUtils and the checkbox is
                    // reset from contains(), so it shows the shared state rather than the local
                    // toggle. The fragment is then told which person changed.
                    if (ContactsSelectedUtils.forGrowth() || ContactsSelectedUtils.forMall()) {
                        PersonData personData = (PersonData) view.getTag();
                        if (personData.uid == BaseData.getInstance(mMainActivity).uid)//不能是自己
                            return;
                        mCheckBox.setChecked(!mCheckBox.isChecked());
                        if (personData.uid == BaseData.getInstance(mMainActivity).uid)//不能是自己
                        {
                            mCheckBox.setChecked(false);
                            return;
                        }
                        ContactsSelectedUtils.addOrRemoveTarget(personData.uid, personData);
                        mCheckBox.setChecked(ContactsSelectedUtils.contains(personData.uid));
                        if (mBaseFragment != null)
                            mBaseFragment.onItemChecked(personData);
                    } else {
                        PersonData personData = (PersonData) view.getTag();
                        if (personData.uid == BaseData.getInstance(mMainActivity).uid)//不能是自己
                            return;
                        mCheckBox.setChecked(!mCheckBox.isChecked());
                        if (personData.uid == BaseData.getInstance(mMainActivity).uid)//不能是自己
                        {
                            mCheckBox.setChecked(false);
                            return;
                        }
                        ContactsSelectedUtils.addOrRemoveTarget(personData.uid, personData);
                        mCheckBox.setChecked(ContactsSelectedUtils.contains(personData.uid));
                        if (mBaseFragment != null)
                            mBaseFragment.onItemChecked(personData);
                    }
                }
            });
            // The number row is hidden when tel is empty or "0".
            if (TextUtils.isEmpty(entity.tel) || entity.tel.equals("0")) {
                mContactPhoneText.setVisibility(View.GONE);
            } else {
                mContactPhoneText.setVisibility(View.VISIBLE);
                String phoneText;
                // Numbers shorter than 6 characters are shown unmasked. Longer ones keep (len-4)/2
                // leading characters, replace the next four with stars and keep the rest. For
                // "13812345678", (11-4)/2 = 3 gives "138****5678"; for 6 characters, 1 leading and
                // 1 trailing character remain.
                if (entity.tel.length() < 6) {
                    phoneText = entity.tel;
                } else
                    phoneText = entity.tel.substring(0, (entity.tel.length() - 4) / 2) + "****" + entity.tel.substring((entity.tel.length() - 4) / 2 + 4);

                // The number is shown and tappable if tel_published is 1 or sSendType is 1.
                // Tapping opens the shared popup and records selectPerson, except on the user's
                // own row.
                if (entity.tel_published == 1) {
                    mContactPhoneText.setText(phoneText);
                    mContactPhoneText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (entity.uid != BaseData.getInstance(mContext).uid) {
                                morePopWindow.showPopupWindowCenter(mContactPhoneText);
                                selectPerson = entity;
                            }
                        }
                    });
                } else {
                    if (ContactsSelectedUtils.sSendType == 1) {
                        mContactPhoneText.setText(phoneText);
                        mContactPhoneText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (entity.uid != BaseData.getInstance(mContext).uid) {
                                    morePopWindow.showPopupWindowCenter(mContactPhoneText);
                                    selectPerson = entity;
                                }
                            }
                        });
                    } else {
                        // Otherwise a placeholder text replaces the number and the view is made
                        // non-clickable.
                        mContactPhoneText.setText("免打扰");
                        mContactPhoneText.setClickable(false);
                    }
                }
            }
        }

        /**
         * Reads the checked state from the shared selection by uid.
         */
        private void setChecked(PersonData entity) {
            mCheckBox.setChecked(ContactsSelectedUtils.contains(entity.uid));
        }
    }

    /******************* 弹框详情布局 ***************/
    private PersonData selectPerson;
    /**
     * One popup is built in the constructor and shared by every row. Which person it acts on is
     * set only through selectPerson.
     */
    MenuPopupWindowView morePopWindow;

    /**
     * Items are added top to bottom as chat, SMS, call. The index passed with each gives it the
     * top, middle or bottom background, matching that order.
     */
    private void initPopMenuView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View menuView = inflater.inflate(R.layout.layout_contact_menu_single, null);
        LinearLayout ll_layout = (LinearLayout) menuView.findViewById(R.id.pop_layout);
        addMenuItemView(R.drawable.menu_faqihuihua, "发起会话", ll_layout, inflater, 0);
        addMenuItemView(R.drawable.menu_sendmessage, "发送短信", ll_layout, inflater, 2);
        addMenuItemView(R.drawable.menu_call, "拨打电话", ll_layout, inflater, 1);
        morePopWindow = new MenuPopupWindowView((Activity) mContext, menuView);
    }

    /**
     * 增加弹菜单
     *
     * @param iconRes  菜单图标
     * @param nameText 菜单名
     * @param layout   父层
     * @param inflater Inflater
     * @param index    顶 0,底 1,中 2
     */
    private void addMenuItemView(final int iconRes, String nameText, LinearLayout layout, LayoutInflater inflater, int index) {
        // Any index other than 0 or 1 falls to the middle background.
        View menuitem = inflater.inflate(R.layout.item_contact_popmenu, null);
        switch (index) {
            case 0:
                menuitem.setBackgroundResource(R.drawable.contact_popmenu_top);
                break;
            case 1:
                menuitem.setBackgroundResource(R.drawable.contact_popmenu_bottom);
                break;
            default:
                menuitem.setBackgroundResource(R.drawable.contact_popmenu_middle);
        }
        ((ImageView) menuitem.findViewById(R.id.icon_menu)).setImageResource(iconRes);
        ((TextView) menuitem.findViewById(R.id.text_menu)).setText(nameText);
        // Each item is full width with a fixed height from common_dp_48.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.common_dp_48));
        menuitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action is chosen by the icon resource, so each item's icon must differ from
                // the others. The call item dismisses the popup even with no selectPerson, while
                // SMS and chat dismiss only when a person is set.
                switch (iconRes) {
                    case R.drawable.menu_call: {
                        if (selectPerson != null) {
                            TelUtils.startDial(mMainActivity, selectPerson.tel);
                        }
                        if (morePopWindow.isShowing())
                            morePopWindow.dismiss();
                        break;
                    }
                    case R.drawable.menu_sendmessage: {
                        if (selectPerson != null) {
                            TelUtils.startSendto(mMainActivity, selectPerson.tel);
                            if (morePopWindow.isShowing())
                                morePopWindow.dismiss();
                        }
                        break;
                    }
                    case R.drawable.menu_faqihuihua: {
                        if (selectPerson != null) {
                            // The chat screen receives the target uid inside an
                            // ActivityChatIntentDataForSingle stored under the "IntentData" key.
                            ActivityChatIntentDataForSingle intentDataChat = new ActivityChatIntentDataForSingle();
                            intentDataChat.uid_target = selectPerson.uid;
                            Intent intent_chat = new Intent(mMainActivity, ChatActivity.class);
                            intent_chat.putExtra("IntentData", intentDataChat);
                            mMainActivity.startActivity(intent_chat);
                            if (morePopWindow.isShowing())
                                morePopWindow.dismiss();
                        }
                        break;
                    }
                }
            }
        });
        // Items are appended in call order, so the call order in initPopMenuView decides the menu
        // order.
        layout.addView(menuitem, params);
    }
}
