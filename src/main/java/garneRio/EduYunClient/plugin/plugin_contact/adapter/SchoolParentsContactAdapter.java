/*
 * Binds a class's parent list into a RecyclerView with sticky initial-letter headers and a
 * trailing footer row that shows the member count. The constructor keeps the full list in mLists
 * and hands it to the base adapter through addAll. search swaps the shown rows for a filtered
 * subset and back, and every swap calls the owning fragment's onItemChecked(null). Each row holder
 * reads the shared selection store in ContactsSelectedUtils to tick its checkbox, and writes back
 * to it on tap. Tapping a shown phone number records that member in selectPerson and opens one
 * popup menu, built once in the constructor, whose chat, SMS and call items act on the recorded
 * member.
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
import garneRio.EduYunClient.plugin.plugin_contact.fragment.SchoolParentsDetailFragment;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.StickyRecyclerHeadersAdapter;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_member;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.view.MenuPopupWindowView;

/**
 * 家长
 */

public class SchoolParentsContactAdapter extends ParentsBaseAdapter<SchoolParentsContactAdapter.ContactViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Full, unfiltered member list: search results are built from it and restored from it, while
     * the rows actually shown are the ones last passed to addAll.
     */
    private ArrayList<t_member> mLists = new ArrayList<>();
    MenuPopupWindowView morePopWindow;
    /**
     * Member whose phone number was last tapped. The phone click listeners set it and the popup
     * menu items read it, so it links a row to the single shared menu.
     */
    private PersonData selectPerson;
    private SchoolParentsDetailFragment mBaseFragment;
    private boolean needCheckBox = true;
    /**
     * Default avatar, loaded once and reused both for members without a thumbnail and as the
     * placeholder while a download runs.
     */
    private Drawable mHead;

    /**
     * The fragment must be non-null here, because getParentActivity is called on it directly to
     * fill mMainActivity.
     */
    public SchoolParentsContactAdapter(Context context, @NonNull ArrayList<t_member> lists,
            SchoolParentsDetailFragment activity) {
        this.mBaseFragment = activity;
        this.mMainActivity = mBaseFragment.getParentActivity();
        this.mContext = context;
        this.mLists = lists;
        addAll(lists);
        // initPopMenuView casts mContext to Activity, so the context passed in must be an Activity
        // or construction throws ClassCastException.
        initPopMenuView();
        mHead = context.getResources().getDrawable(R.drawable.growth_default_head);
    }


    /**
     * True while a filtered subset is shown. An empty filter restores the full list only when this
     * flag is set, so repeated empty input does not rebind and re-notify each time.
     */
    private boolean mSearch = false;

    /**
     * Each branch that changes the shown rows calls notifyDataSetChanged and then
     * onItemChecked(null), so the fragment refreshes its selection view after every swap.
     */
    public void search(String filter) {
        if(TextUtils.isEmpty(filter)){
            if (mSearch) {
                mSearch = false;
                addAll(mLists);
                notifyDataSetChanged();
                if(mBaseFragment != null)
                    mBaseFragment.onItemChecked(null);
            }
        }else{
            filter = filter.trim();
            // A filter made only of spaces becomes empty after trim and is treated exactly like no
            // filter.
            if(TextUtils.isEmpty(filter)){
                if (mSearch) {
                    mSearch = false;
                    addAll(mLists);
                    notifyDataSetChanged();
                    if(mBaseFragment != null)
                        mBaseFragment.onItemChecked(null);
                }
            }else{
                mSearch = true;
                addAll(getSearchList(filter));
                notifyDataSetChanged();
                if(mBaseFragment != null)
                    mBaseFragment.onItemChecked(null);
            }
        }
    }
    /**
     * Case-sensitive substring match on the shown name, falling back to the nick name. The else-if
     * adds a member that matches both only once. For example, the filter "明" matches a member
     * shown as "王明".
     */
    private List<t_member> getSearchList(String filter) {
        ArrayList<t_member> personDatas = new ArrayList<>();
        for (t_member personData : mLists) {
            if (!TextUtils.isEmpty(personData.getShowName()) && personData.getShowName().contains(filter)
                    )
                personDatas.add(personData);
            else if (!TextUtils.isEmpty(personData.getPersonData().nick_name) && personData.getPersonData().nick_name.contains(filter))
                personDatas.add(personData);
        }
        return personDatas;
    }

    public void setNeedCheckBox(boolean value) {
        needCheckBox = value;
    }

    /**
     * viewType 1 is the footer. Both layouts are wrapped in ContactViewHolder, whose findViewById
     * lookups leave null any field whose view the inflated layout lacks; setContent(null) touches
     * only mCountView and checks it for null.
     */
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_footer_member_count, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_class_member, parent, false);
        }
        ContactViewHolder viewHolder = new ContactViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always treated as the footer, so members occupy positions 0 to
        // getItemCount() - 2.
        if (position == getItemCount() - 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        if (position != getItemCount() - 1) {
            holder.setContent(getItem(position));
        } else {
            holder.setContent(null);
        }
    }

    @Override
    public long getHeaderId(int position) {
        // Rows whose index character is the same share an id, so they fall under one sticky
        // header; the id is that character's code, for example 'A' gives 65. The footer and null
        // items return -1.
        if (position == getItemCount() - 1)
            return -1;
        if (getItem(position) == null)
            return -1;
        return String.valueOf(getItem(position).getPersonData().getChar(false)).charAt(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.contact_header, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == getItemCount() - 1)
            return;
        // A member with this uid leaves the header view's text untouched.
        if (getItem(position).uid == 111111L)
            return;
        TextView textView = (TextView) holder.itemView;
        textView.setText(String.valueOf(getItem(position).getPersonData().getChar(false)));
    }


    public class ContactViewHolder extends RecyclerView.ViewHolder {
        private TextView mCountView;
        public ImageView mAvatar;
        public TextView mContactNameText;
        private TextView mRealNameText;
        public TextView mContactPhoneText;
        private CheckBox mCheckBox;
        private RelativeLayout mSelectLayout;
        private RelativeLayout mInfoLayout;

        public ContactViewHolder(final View itemView) {
            super(itemView);
            mCountView = (TextView) itemView.findViewById(R.id.member_count);
            mAvatar = (ImageView) itemView.findViewById(R.id.avatar);
            mContactNameText = (TextView) itemView.findViewById(R.id.teacher_name);
            mContactPhoneText = (TextView) itemView.findViewById(R.id.teacher_tel);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.contact_checkbox);
            mSelectLayout = (RelativeLayout) itemView.findViewById(R.id.contact_checkbox_layout);
            mInfoLayout = (RelativeLayout) itemView.findViewById(R.id.info_layout);
            mRealNameText = (TextView) itemView.findViewById(R.id.teacher_realname);
        }

        /**
         * A null entity means the footer row, which shows "共N位" with N = getItemCount() - 1, the
         * member count without the footer itself.
         */
        public void setContent(final t_member entity) {
            if (entity == null) {
                if (mCountView != null) {
                    mCountView.setText("共" + (getItemCount() - 1) + "位");
                }
                return;
            }
            if (!needCheckBox) mSelectLayout.setVisibility(View.GONE);
            // The signed-in account's own row is drawn with a different checkbox drawable than
            // other members.
            if (entity.uid == BaseData.getInstance(mMainActivity).uid) {
                mCheckBox.setButtonDrawable(R.drawable.invite_unused);
                mInfoLayout.setClickable(false);
            } else {
                mCheckBox.setButtonDrawable(R.drawable.checkbox_invite_contact);
                mInfoLayout.setClickable(true);
            }

            String head;
            BaseData baseData = BaseData.getInstance(mContext);
            // For the signed-in user the avatar comes from the account data in BaseData rather
            // than from the member record.
            if (baseData.uid == entity.uid)
                head = baseData.img_thumbnail;
            else
                head = entity.getPersonData().img_thumbnail;
            if (TextUtils.isEmpty(head)) {
                // Clearing the tag makes sure a later bind with a real URL is not mistaken for an
                // image already loaded.
                mAvatar.setTag(null);
                mAvatar.setImageDrawable(mHead);
            } else {
                // The tag holds the URL last requested for this ImageView, so rebinding a recycled
                // holder to the same member does not start the download again.
                if (!head.equals(mAvatar.getTag())) {
                    mAvatar.setTag(head);
                    FileCacheForImage.DownloadImage(head, mAvatar, new FileCacheForImage.SimpleDownCaCheListener(mHead));
                }
            }

            mContactNameText.setText(entity.getShowName());
            mInfoLayout.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    HostImpl.getHostInterface(mMainActivity).goUserCenterActivity(mMainActivity, entity.uid);
                }
            });


            // The checkbox is reset from the shared selection store on every bind, because
            // recycled holders still carry the previous row's state.
            setChecked(entity.getPersonData());
            // The member is stored as the tag, so the click listener reads the row's current
            // member rather than a captured one.
            mSelectLayout.setTag(entity);
            mSelectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Growth and mall modes key a selection by uid alone; otherwise the key is uid
                    // plus the linked student id and class id, so one parent picked for different
                    // children or classes counts as separate selections.
                    if (ContactsSelectedUtils.forGrowth() || ContactsSelectedUtils.forMall()) {
                        PersonData personData = ((t_member) v.getTag()).getPersonData();
                        if (personData.uid == BaseData.getInstance(mMainActivity).uid)
                            return;//不允许选择自己
                        // The box is flipped at once for feedback, then overwritten below with
                        // what the store actually holds after addOrRemoveTarget.
                        mCheckBox.setChecked(!mCheckBox.isChecked());

                        if (personData.uid == BaseData.getInstance(mMainActivity).uid) {
                            mCheckBox.setChecked(false);
                            return;
                        }
                        ContactsSelectedUtils.addOrRemoveTarget(personData.uid, personData);
                        mCheckBox.setChecked(ContactsSelectedUtils.contains(personData.uid));
                        if (mBaseFragment != null)
                            mBaseFragment.onItemChecked(personData);
                    } else {
                        PersonData personData = ((t_member) v.getTag()).getPersonData();
                        if (personData.uid == BaseData.getInstance(mMainActivity).uid)
                            return;//不允许选择自己
                        mCheckBox.setChecked(!mCheckBox.isChecked());

                        if (personData.uid == BaseData.getInstance(mMainActivity).uid) {
                            mCheckBox.setChecked(false);
                            return;
                        }
                        long studentId = DBCacheImpl.getOneClassParentChild(mBaseFragment.getClassId(), personData.uid);
                        ContactsSelectedUtils.addOrRemoveTarget(personData.uid, studentId, mBaseFragment.getClassId(), personData);
                        mCheckBox.setChecked(ContactsSelectedUtils.contains(personData.uid, studentId, mBaseFragment.getClassId()));
                        if (mBaseFragment != null)
                            mBaseFragment.onItemChecked(personData);
                    }
                }
            });

            long studentId = DBCacheImpl.getOneClassParentChild(mBaseFragment.getClassId(), entity.uid);
            // A non-zero id means a linked child, whose name is shown after "学生："; otherwise the
            // text is cleared so a recycled row keeps no other member's student.
            if (studentId != 0) {
                mRealNameText.setText("学生：" + DBCacheImpl.getClassChildName(mBaseFragment.getClassId(), entity.uid, studentId, false));
            } else {
                mRealNameText.setText("");
            }
            mRealNameText.setBackgroundResource(0);
            mRealNameText.setTextColor(mMainActivity.getResources().getColor(android.R.color.black));
            // An empty tel or the string "0" hides the phone field entirely.
            if (!TextUtils.isEmpty(entity.getPersonData().tel) && !entity.getPersonData().tel.equals("0")) {
                mContactPhoneText.setVisibility(View.VISIBLE);
                String phone;
                // Masks four middle characters. For "13812345678" (length 11), (11 - 4) / 2 = 3,
                // so it keeps "138", adds "****", then appends substring(7) "5678", giving
                // "138****5678". Numbers shorter than 6 are shown unmasked.
                if (entity.getPersonData().tel.length() >= 6) {
                    phone = entity.getPersonData().tel.substring(0, (entity.getPersonData().tel.length() - 4) / 2) + "****"
                            + entity.getPersonData().tel.substring((entity.getPersonData().tel.length() - 4) / 2 + 4);
                } else {
                    phone = entity.getPersonData().tel;
                }
                // A published number, or any number when sSendType is 1, is shown masked and opens
                // the menu on tap; otherwise the text reads "免打扰" and the field is made
                // unclickable.
                if (entity.getPersonData().tel_published == 1) {
                    mContactPhoneText.setText(phone);
                    mContactPhoneText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (entity.uid != BaseData.getInstance(mContext).uid) {
                                // The popup is shown and selectPerson set in the same click, so
                                // the menu item tapped next acts on this member.
                                morePopWindow.showPopupWindowCenter(mContactPhoneText);
                                selectPerson = entity.getPersonData();
                            }
                        }
                    });
                } else if (ContactsSelectedUtils.sSendType == 1) {
                    mContactPhoneText.setText(phone);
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
            } else {
                mContactPhoneText.setVisibility(View.GONE);
            }
        }

        /**
         * Uses the same keying as the click listener, uid alone in growth or mall mode and uid
         * with student and class otherwise, so bind and tap agree on what is selected.
         */
        private void setChecked(PersonData data) {
            if (ContactsSelectedUtils.forGrowth() || ContactsSelectedUtils.forMall()) {
                mCheckBox.setChecked(ContactsSelectedUtils.contains(data.uid));
                return;
            }
            long studentId = DBCacheImpl.getOneClassParentChild(mBaseFragment.getClassId(), data.uid);
            mCheckBox.setChecked(ContactsSelectedUtils.contains(data.uid, studentId, mBaseFragment.getClassId()));
        }
    }

    /**
     * Linear scan over member rows only, stopping before the footer. It returns the first position
     * whose index character equals section, or -1 when none does.
     */
    public int getPositionForSection(char section) {
        for (int i = 0; i < getItemCount() - 1; i++) {
            if (getItem(i).getPersonData().getChar(false) == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Items are added as chat, SMS, call; the index argument picks the background, so chat (0)
     * gets the top shape, SMS (2) the middle one and call (1) the bottom one.
     */
    private void initPopMenuView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View layout = inflater.inflate(R.layout.layout_contact_menu_single, null);
        LinearLayout mmLinearlayout = (LinearLayout) layout.findViewById(R.id.pop_layout);
        addMenuItemView(R.drawable.menu_faqihuihua, "发起会话", mmLinearlayout, inflater, 0);
        addMenuItemView(R.drawable.menu_sendmessage, "发送短信", mmLinearlayout, inflater, 2);
        addMenuItemView(R.drawable.menu_call, "拨打电话", mmLinearlayout, inflater, 1);
        morePopWindow = new MenuPopupWindowView((Activity) mContext, layout);
    }

    /**
     * The click handler dispatches on iconRes, so each menu item must use a distinct icon resource
     * for its action to be found.
     */
    private void addMenuItemView(final int iconRes, String text, LinearLayout mmLinearlayout, LayoutInflater inflater, int index) {
        View item = inflater.inflate(R.layout.item_contact_popmenu, null);
        switch (index) {
            case 0:
                item.setBackgroundResource(R.drawable.contact_popmenu_top);
                break;
            case 1:
                item.setBackgroundResource(R.drawable.contact_popmenu_bottom);
                break;
            default:
                item.setBackgroundResource(R.drawable.contact_popmenu_middle);
        }
        ImageView view = (ImageView) item.findViewById(R.id.icon_menu);
        view.setImageResource(iconRes);
        TextView tv = (TextView) item.findViewById(R.id.text_menu);
        tv.setText(text);
        // Each item fills the menu's width and takes its height from a dimension resource.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.common_dp_48));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (iconRes) {
                    case R.drawable.menu_faqihuihua:
                        // Chat opens ChatActivity with the selected member's uid in the
                        // "IntentData" extra.
                        if (selectPerson != null) {
                            ActivityChatIntentDataForSingle intentData = new ActivityChatIntentDataForSingle();
                            intentData.uid_target = selectPerson.uid;
                            Intent intent = new Intent(mMainActivity, ChatActivity.class);
                            intent.putExtra("IntentData", intentData);
                            mMainActivity.startActivity(intent);
                            if (morePopWindow.isShowing()) {
                                morePopWindow.dismiss();
                            }
                        }
                        break;
                    case R.drawable.menu_sendmessage:
                        if (selectPerson != null) {
                            TelUtils.startSendto(mMainActivity, selectPerson.tel);
                            if (morePopWindow.isShowing()) {
                                morePopWindow.dismiss();
                            }
                        }
                        break;
                    // Call dismisses the popup even when no member is selected, whereas chat and
                    // SMS dismiss it only when one is.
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
        mmLinearlayout.addView(item, params);
    }
}
