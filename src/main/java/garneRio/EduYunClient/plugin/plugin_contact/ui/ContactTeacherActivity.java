/*
 * Shows the teachers of one class as a letter-grouped, searchable list and lets the user open a
 * teacher's profile or, through a popup menu, chat with, text or call them. onCreate reads the
 * class id, builds the list, side index bar and search box, then sends a TCP request (main command
 * 22, sub command 37). The listener parses the reply into teachList, sorts it by index letter and
 * hands a copy to the adapter. teachList stays the full set, while the adapter's own list is the
 * filtered view that search rebuilds from it on every text change. The teacherItme field tells the
 * popup menu handlers which teacher to act on.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.DividerDecoration;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.SideBar;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.StickyRecyclerHeadersAdapter;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.StickyRecyclerHeadersDecoration;
import garneRio.EduYunClient.support.bean.TeacherItme;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.view.MenuPopupWindowView;

public class ContactTeacherActivity extends BaseTitleActivity {
    private SideBar mSideBar; // 右侧的搜索条
    private TextView mUserDialog;
    private RecyclerView mTeacherRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private TeacherListAdapter listAdapter;
    /**
     * Class whose teachers are requested; it is 0 when the intent carries no "class_id" extra.
     */
    private int mClassId;
    /**
     * Shown when the reply has at least one teacher; action_notteacher is the empty-state view
     * shown instead when the reply has none.
     */
    private LinearLayout  class_list_content;
    private LinearLayout action_notteacher;
    /**
     * Rebuilt by initPopMenuView each time the adapter creates a view holder, so every row's phone
     * tap shows the most recently built popup.
     */
    MenuPopupWindowView morePopWindow;
    /**
     * Teacher the popup menu actions use; phone taps set it to the tapped row's teacher.
     */
    TeacherItme teacherItme;
    EditText editText = null;
    /**
     * Full sorted list from the server; search only reads it, so clearing the search restores
     * every teacher.
     */
    private List<TeacherItme> teachList = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClassId = getIntent().getIntExtra("class_id",0);
        setContentView(R.layout.activity_contacts_teachar);
        // initUI must run first because the reply listener writes into listAdapter and the two
        // content layouts it looks up.
        initUI();
        getTeacharList();
    }

    private void initUI() {
        class_list_content = (LinearLayout) findViewById(R.id.class_list_content);
        action_notteacher = (LinearLayout) findViewById(R.id.action_notteacher);
        mSideBar = (SideBar) findViewById(R.id.contact_sidebar);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is used; -1 means no teacher sits
                // under that letter, so the list is not scrolled.
                int position = listAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mTeacherRecyclerView.scrollToPosition(position);
                }
            }
        });
        mUserDialog = (TextView) findViewById(R.id.contact_dialog);
        mSideBar.setTextView(mUserDialog);
        mTeacherRecyclerView = (RecyclerView) findViewById(R.id.memberRecyclerView);
        mLinearLayoutManager = new LinearLayoutManager(getApplicationContext());
        mTeacherRecyclerView.setLayoutManager(mLinearLayoutManager);
        mTeacherRecyclerView.setHasFixedSize(true);
        listAdapter = new TeacherListAdapter();
        // Groups rows under sticky headers using the adapter's getHeaderId, so rows with the same
        // index letter share one header.
        StickyRecyclerHeadersDecoration decoration = new StickyRecyclerHeadersDecoration(listAdapter);
        mTeacherRecyclerView.addItemDecoration(decoration);
        mTeacherRecyclerView.addItemDecoration(new DividerDecoration(this));
        mTeacherRecyclerView.setAdapter(listAdapter);
        editText = (EditText) findViewById(R.id.contact_search_et);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-filters the list at once on the UI thread; there is no delay
                // between keystrokes.
                search(s.toString());
            }
        });
    }
    @Override
    public void initTitle() {
        setTitleMiddle("联系老师");
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        super.onClickLeft();
    }

    /**
     * Sends {"class_id": mClassId} as command 22/37 and shows the loading view until the matching
     * reply arrives.
     */
    private void getTeacharList() {
        JSONObject jobj;
        try {
            jobj = new JSONObject();
            jobj.put("class_id", mClassId);
            // Loading is shown only after the JSON is built, so a JSONException here leaves no
            // loading view to dismiss.
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 22, 37, jobj.toString(), get_teacharList_listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    final onTcpListener get_teacharList_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            // A null result returns early without dismissing the loading view.
            if (result == null) {
                return;
            }
            // Replies for other command pairs are ignored and do not dismiss the loading view.
            if (result.getMaincommond() == 22) {
                if (result.getSubcommond() == 37) {
                    dismissLoad();
                    // Cleared before parsing so a repeated reply replaces the list instead of
                    // appending to it.
                    teachList.clear();
                    try {
                        // The content must be an object holding a "list" array; if it is missing,
                        // the JSONException is caught, teachList stays empty and the adapter and
                        // layouts keep their earlier state.
                        JSONArray sArray = new JSONObject(result.getContent()).getJSONArray("list");
                        for (int i = 0; i < sArray.length(); i++) {
                            JSONObject jobj = sArray.getJSONObject(i);
                            TeacherItme itme = new TeacherItme();
                            // opt* getters give 0 or an empty string for a missing key instead of
                            // throwing, so a partial entry still becomes a row.
                            itme.uid = jobj.optLong("uid");
                            itme.group_card = jobj.optString("group_card");
                            itme.remark = jobj.optString("remark");
                            itme.tel = jobj.optString("tel");
                            itme.img = jobj.optString("img");
                            itme.type = jobj.optInt("type");
                            itme.user_identity = jobj.optInt("user_identity");
                            itme.version = jobj.optLong("version");
                            itme.nick_name = jobj.optString("nick_name");
                            itme.tel_published = jobj.optInt("tel_published");
                            itme.class_id = jobj.optInt("class_id");
                            itme.change_mode = jobj.optInt("change_mode");
                            itme.img_thumbnail = jobj.optString("img_thumbnail");
                            itme.real_name = jobj.optString("real_name");
                            teachList.add(itme);
                        }
                        if(teachList.size()>0){
                            // Puts teachers whose index letter is "#" after all lettered ones and
                            // orders the rest by letter, so "A" comes before "B".
                            Collections.sort(teachList,new Comparator<TeacherItme>(){
                                public int compare(TeacherItme itme, TeacherItme itme1) {
                                    if(String.valueOf(itme1.getChar(itme1)).equals("#")){
                                        return -1;
                                    }else if(String.valueOf(itme.getChar(itme)).equals("#")){
                                        return 1;
                                    }else{
                                        // Single-character compare; teachers with the same letter
                                        // keep their server order because Collections.sort is
                                        // stable.
                                        return String.valueOf(itme.getChar(itme)).compareTo(String.valueOf(itme1.getChar(itme1)));
                                    }
                                }
                            });
                            // The adapter copies teachList into its own list, so later filtering
                            // never changes teachList.
                            listAdapter.addAll(teachList);
                            class_list_content.setVisibility(View.VISIBLE);
                            action_notteacher.setVisibility(View.GONE);
                        }else{
                            class_list_content.setVisibility(View.GONE);
                            action_notteacher.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Inner (non-static) holder so its click handlers can reach the activity's popup and
     * teacherItme; each holder builds its own head-image options.
     */
    public class TeacherViewHolder extends RecyclerView.ViewHolder{

        private ImageView avatar;
        private TextView teacher_name;
        private TextView mContactPhoneText; // 手机图标
        private RelativeLayout mInfoLayout;
        FileCacheForImage.Options options = FileCacheForImage.Options
                .getDefaultHeadOptions(ContactTeacherActivity.this);

        public TeacherViewHolder(View view){
            super(view);
            avatar = (ImageView) view.findViewById(R.id.avatar);
            teacher_name = (TextView) view.findViewById(R.id.teacher_name);
            mContactPhoneText = (TextView) view.findViewById(R.id.teacher_tel);
            mInfoLayout = (RelativeLayout) view.findViewById(R.id.info_layout);
        }

        public void setContent(final TeacherItme entity){
            teacherItme = entity;
            FileCacheForImage.DisplayImage(entity.img, avatar, options);
            // Real name is preferred; the nickname is shown only when the real name is null or
            // empty.
            if (TextUtils.isEmpty(entity.real_name)) {
                teacher_name.setText(entity.nick_name);
            } else {
                teacher_name.setText(entity.real_name);
            }
            // An empty phone number or the string "0" counts as no number, and the phone view is
            // hidden.
            if (!TextUtils.isEmpty(entity.tel) && !entity.tel.equals("0")) {
                mContactPhoneText.setVisibility(View.VISIBLE);
                String content_phone = entity.tel;
                // Numbers of six or more characters keep the first (n-4)/2 characters, then four
                // asterisks, then the characters after the next four. For an 11-digit
                // "13812345678", (11-4)/2 = 3, giving "138" + "****" + "5678". Shorter numbers are
                // shown as they are.
                if(entity.tel.length()>=6){
                    content_phone = entity.tel.substring(0,(entity.tel.length()-4)/2)
                            +"****"+entity.tel.substring((entity.tel.length()-4)/2 +4);
                }
                if (entity.tel_published == 1) { //公开
                    mContactPhoneText.setText(content_phone);
                    mContactPhoneText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping your own number does nothing; only other users' numbers open
                            // the menu.
                            if (entity.uid != BaseData.getInstance(ContactTeacherActivity.this).uid) {
                                morePopWindow.showPopupWindowCenter(mContactPhoneText);
                                teacherItme = entity;
                            }
                        }
                    });
                } else { //保密
                    // A number that is not public is still shown masked and can be tapped when
                    // ContactsSelectedUtils.sSendType equals 1; otherwise the label "免打扰" is shown
                    // in its place.
                    if (ContactsSelectedUtils.sSendType == 1) {
                        mContactPhoneText.setText(content_phone);
                        mContactPhoneText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (entity.uid != BaseData.getInstance(ContactTeacherActivity.this).uid) {
                                    morePopWindow.showPopupWindowCenter(mContactPhoneText);
                                    teacherItme = entity;
                                }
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
            // Tapping anywhere on the info area opens the user centre for this teacher's uid.
            mInfoLayout.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    HostImpl.getHostInterface(ContactTeacherActivity.this).goUserCenterActivity(ContactTeacherActivity.this,entity.uid);
                }
            });
        }
    }
    /**
     * Holds the filtered list on screen and supplies the sticky-header ids and header views that
     * the decoration draws.
     */
    private class TeacherListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

        private List<TeacherItme> list = new ArrayList<>();
        int position;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_teacher, parent, false);
            // Rebuilding the popup here replaces morePopWindow, so all holders end up sharing the
            // last one built.
            initPopMenuView();
            return new TeacherViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.position = position;
            ((TeacherViewHolder) holder).setContent(list.get(position));
        }
        // 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
        public int getPositionForSection(char section) {
            // Linear scan in list order that returns the first scanned row whose index letter
            // equals section, or -1 when none does.
            for (int i = 0; i < getItemCount()-1; i++) {
                char sortChar = list.get(i).getChar(list.get(i));
                if (sortChar == section) {
                    return i;
                }
            }
            return -1;
        }
        @Override
        public long getHeaderId(int position) {
            if(position == getItemCount()-1){
                return -1;
            }
            // A row's header id is the character code of its index letter, for example 65 for "A",
            // so neighbouring rows with the same letter share a header.
            String c = String.valueOf(list.get(position).getChar(list.get(position)));
            return c.charAt(0);
        }
        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            // Header views are plain TextViews; onBindHeaderViewHolder casts itemView directly and
            // sets the letter on it.
            View view = LayoutInflater.from(ContactTeacherActivity.this).inflate(R.layout.contact_header,parent,false);
            return new RecyclerView.ViewHolder(view) {
            };
        }
        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(position != getItemCount()-1){
                ((TextView)holder.itemView).setText(String.valueOf(list.get(position).getChar(list.get(position))));
            }
        }
        @Override
        public int getItemCount() {
            return list.size();
        }
        public void search(String key) {
            // Null or empty text, and text that is only whitespace after trimming, both bring back
            // the full teacher list.
            if (TextUtils.isEmpty(key)) {
                addAll(teachList);
            } else {
                key = key.trim();
                if (TextUtils.isEmpty(key)) {
                    addAll(teachList);
                    return;
                }
                addAll(getSearchList(key));
            }
        }
        private List<TeacherItme> getSearchList(String key) {
            // Matching is a case-sensitive substring test on the remark and then the real name.
            // The else-if adds each teacher at most once, and the nickname is not searched.
            // Results keep teachList's sorted order.
            List<TeacherItme> teaches = new ArrayList<>();
            for (TeacherItme teach : teachList) {
                if (!TextUtils.isEmpty(teach.remark) && teach.remark.contains(key)) {
                    teaches.add(teach);
                } else if (!TextUtils.isEmpty(teach.real_name) && teach.real_name.contains(key)) {
                    teaches.add(teach);
                }
            }
            return teaches;
        }
        /**
         * Replaces the whole list and redraws every row; an empty result clears the list on
         * screen.
         */
        private void addAll(List<TeacherItme> strings) {
            list.clear();
            list.addAll(strings);
            notifyDataSetChanged();
        }

    }

    public void search(String key) {
        // Guards against text events arriving before initUI has created the adapter.
        if (listAdapter != null) {
            listAdapter.search(key);
        }
    }



    /**
     * Builds the popup with chat, SMS and call items in that order. The last argument picks each
     * item's background: 0 gives the top shape, 1 the bottom shape, and any other value (2 here)
     * the middle shape, so the shapes match the positions.
     */
    private void initPopMenuView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View popMenuView = inflater.inflate(R.layout.layout_contact_menu_single,null);
        LinearLayout pop_layout = (LinearLayout) popMenuView.findViewById(R.id.pop_layout);
        addMenuItemView(R.drawable.menu_faqihuihua,"发起会话",pop_layout,inflater,0);
        addMenuItemView(R.drawable.menu_sendmessage,"发送短信",pop_layout,inflater,2);
        addMenuItemView(R.drawable.menu_call,"拨打电话",pop_layout,inflater,1);
        morePopWindow = new MenuPopupWindowView(ContactTeacherActivity.this,popMenuView);
    }
    /**
     * The icon resource id also serves as the action key in the click handler, so each icon must
     * be unique to its action.
     */
    private void addMenuItemView(final int iconRes , String label, LinearLayout pop_layout, LayoutInflater inflater, int type) {
        View itemView = inflater.inflate(R.layout.item_contact_popmenu,null);
        switch (type){
            case 0: //第一个
                itemView.setBackgroundResource(R.drawable.contact_popmenu_top);
                break;
            case 1: //最后一个
                itemView.setBackgroundResource(R.drawable.contact_popmenu_bottom);
                break;
            default:
                itemView.setBackgroundResource(R.drawable.contact_popmenu_middle);
        }
        ImageView icon_menu = (ImageView) itemView.findViewById(R.id.icon_menu);
        TextView text_menu = (TextView) itemView.findViewById(R.id.text_menu);
        icon_menu.setImageResource(iconRes);
        text_menu.setText(label);
        // Every item fills the popup's width and takes its height from the common_dp_48 dimension
        // resource.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.common_dp_48));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (iconRes){
                    case R.drawable.menu_faqihuihua:
                        // Opens a one-to-one chat by passing the target uid in an
                        // ActivityChatIntentDataForSingle extra named "IntentData".
                        if (teacherItme!=null){
                            ActivityChatIntentDataForSingle intentData = new ActivityChatIntentDataForSingle();
                            intentData.uid_target = teacherItme.uid;
                            Intent intent = new Intent(ContactTeacherActivity.this, ChatActivity.class);
                            intent.putExtra("IntentData", intentData);
                            startActivity(intent);
                            if(morePopWindow.isShowing()){
                                morePopWindow.dismiss();
                            }
                        }
                        break;
                    case R.drawable.menu_sendmessage:
                        if (teacherItme!= null){
                            // Uses the full stored number, not the masked text shown in the row.
                            TelUtils.startSendto(ContactTeacherActivity.this,teacherItme.tel);
                            if(morePopWindow.isShowing()){
                                morePopWindow.dismiss();
                            }
                        }
                        break;
                    case R.drawable.menu_call:
                        if (teacherItme!= null){
                            TelUtils.startDial(ContactTeacherActivity.this,teacherItme.tel);
                        }
                        // For the call item the popup is dismissed even when no teacher is set,
                        // whereas the chat and SMS items dismiss it only after acting.
                        if(morePopWindow.isShowing()){
                            morePopWindow.dismiss();
                        }
                        break;
                }
            }
        });
        pop_layout.addView(itemView,itemParams);
    }

}
