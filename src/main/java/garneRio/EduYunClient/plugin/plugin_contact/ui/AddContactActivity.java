/*
 * Finds other users by a typed key and lets the user open their profile. It also offers a QR-code
 * scan shortcut and an SMS invite. The search button or the keyboard enter key sends the trimmed
 * key and the signed-in uid over the host's TCP channel. The JSON array reply is parsed on the UI
 * thread into AddContactEntity objects kept in mAddContacats, which the inner adapter reads in
 * place, so every parse ends with notifyDataSetChanged. Tapping a row passes the row id, which the
 * adapter sets to the entry's uid, to the host's user-center screen.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_commonutils.CaptureActivity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.view.CircleImageView;

public class AddContactActivity extends BaseTitleActivity {
    private ListView mAddListView;
    private EditText mSearchContactEt;
    private ImageView mSearchBar;
    private TextView mQr_code;
    /**
     * Shown when a search gives an empty array or a reply that cannot be parsed; hidden when an
     * entry is added or the search box is emptied.
     */
    private View mAddFailedLayout;
    /**
     * Invite button; requestAddContacts makes it visible once an entry is added, and clicking it
     * opens an SMS composer addressed to the typed text.
     */
    private Button mInviteBar;
    /**
     * Results of the latest search, shared with AddContactAdapter, which reads this same list
     * rather than a copy. It is cleared and refilled only inside the runOnUiThread block of
     * requestAddContacts, and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<AddContactEntity> mAddContacats = new ArrayList<>();
    private AddContactAdapter mAdapter;
    /**
     * Clear icon: visible while the search box holds text, and clicking it empties the box.
     */
    private View mSearchImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        // initView must run after setContentView, because findViewById needs the inflated layout.
        initView();
    }

    /**
     * Wires every view. All click targets go through mUnDoubleClickListener. The editor action and
     * the search button both end in requestAddContacts with the trimmed text, and empty text never
     * sends a request.
     */
    private void initView() {
        mAddListView = findViewById(R.id.add_contact_listview);
        mAdapter = new AddContactAdapter();
        mAddListView.setAdapter(mAdapter);
        mAddListView.setOnItemClickListener(itemListener);

        mSearchContactEt = findViewById(R.id.add_contact_search);
        mSearchBar = findViewById(R.id.add_contact_search_bar);
        mQr_code = findViewById(R.id.add_contact_qr_code);
        mAddFailedLayout = findViewById(R.id.add_contact_failed);
        mInviteBar = findViewById(R.id.add_contact_invite_bar);
        mInviteBar.setOnClickListener(mUnDoubleClickListener);
        mQr_code.setOnClickListener(mUnDoubleClickListener);
        // setFlags replaces the whole flag set, which also clears anti-aliasing, so the next line
        // must come after it to turn anti-aliasing back on.
        mQr_code.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mQr_code.getPaint().setAntiAlias(true);//抗锯齿
        mSearchContactEt.addTextChangedListener(editEtWatcher);
        mSearchContactEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returns true to consume the action only when a search was started; with an empty
                // key it returns false, so the default editor handling still runs.
                if ((actionId == 4)//软键盘回车键
                        || ((keyEvent != null) && (keyEvent.getKeyCode() == 66))) {//硬键盘回车键
                    String key = mSearchContactEt.getText().toString().trim();
                    if (!TextUtils.isEmpty(key)) {
                        requestAddContacts(key);
                        return true;
                    }
                }
                return false;
            }
        });
        mSearchBar.setOnClickListener(mUnDoubleClickListener);
        mSearchImg = findViewById(R.id.search_img);
        mSearchImg.setOnClickListener(mUnDoubleClickListener);
    }

    TextWatcher editEtWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty box hides the results, the failure view and the clear icon but leaves
            // mAddContacats as it is; the next search clears it.
            if (s.length() == 0) {
                mSearchImg.setVisibility(View.GONE);
                mAddFailedLayout.setVisibility(View.GONE);
                mAddListView.setVisibility(View.GONE);
            } else {
                // Non-empty text only refreshes the rows and shows the clear icon; no search is
                // sent until the enter key or the search button.
                mAdapter.notifyDataSetChanged();
                mSearchImg.setVisibility(View.VISIBLE);
            }
        }
    };

    //按关键字搜索可添加的联系人
    private void requestAddContacts(String key) {
        // Builds the body {"uid": own uid, "key": key}. A JSONException here skips both the
        // request and the loading indicator.
        try {
            JSONObject obj = new JSONObject();
            obj.put("uid", BaseData.getInstance(this).uid);
            obj.put("key", key);
            HostImpl.getHostInterface(this).startTcp(20, 23, obj.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, final TcpResult tcpResult) {
                    // Replies with another command pair or with empty content are ignored, and
                    // none of the view updates below run for them.
                    if (tcpResult.getMaincommond() == 20 && tcpResult.getSubcommond() == 23 && !TextUtils.isEmpty(tcpResult.getContent())) {
                        // All list and view changes are posted with runOnUiThread, because adapter
                        // data and views may only be touched on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoad();
                                if (tcpResult.isSuccessed()) {
                                    if (TextUtils.isEmpty(tcpResult.getContent())) {
                                        mAddFailedLayout.setVisibility(View.VISIBLE);
                                        mAddListView.setVisibility(View.GONE);
                                    } else {
                                        try {
                                            // The list is cleared before parsing, so each search
                                            // replaces earlier results. If the content is not a
                                            // JSON array, the JSONException is caught below,
                                            // where the adapter is notified of the cleared list
                                            // and the failure view is shown.
                                            mAddContacats.clear();
                                            JSONArray array = new JSONArray(tcpResult.getContent());
                                            // An empty array means no match, so the failure view
                                            // replaces the list.
                                            if (array.length() == 0) {
                                                mAddListView.setVisibility(View.GONE);
                                                mAddFailedLayout.setVisibility(View.VISIBLE);
                                            } else if (array.length() == 1) {
                                                JSONObject o = array.getJSONObject(0);
                                                // A missing or non-numeric uid reads as 0, which the
                                                // check below rejects.
                                                long uid = o.optLong("uid", 0);
                                                //查到系统账号时不作添加联系人处理，查到自己时给出提示
                                                if (uid != 0L && uid != 10000L) {
                                                    if (uid == BaseData.getInstance(AddContactActivity.this).uid) {
                                                        showMessage("你不能添加自己为联系人");
                                                    } else {
                                                        AddContactEntity mAddContacat = new AddContactEntity();
                                                        mAddContacat.uid = uid;
                                                        // isNull is true both for a missing key and for JSON
                                                        // null, so in either case the field stays Java null.
                                                        if (!o.isNull("nick_name")) {
                                                            mAddContacat.nick_name = o.optString("nick_name");
                                                        }
                                                        if (!o.isNull("img_thumbnail")) {
                                                            mAddContacat.img_thumbnail = o.optString("img_thumbnail");
                                                        }
                                                        if (!o.isNull("img")) {
                                                            mAddContacat.img = o.optString("img");
                                                        }
                                                        if (!o.isNull("tel")) {
                                                            mAddContacat.tel = o.optString("tel");
                                                        }
                                                        if (!o.isNull("friends_remark")) {
                                                            mAddContacat.friends_remark = o.optString("friends_remark");
                                                        }
                                                        if (!o.isNull("real_name")) {
                                                            mAddContacat.real_name = o.optString("real_name");
                                                        }
                                                        if (!o.isNull("qr_code")) {
                                                            mAddContacat.qr_code = o.optString("qr_code");
                                                        }
                                                        try {
                                                            // Parses the gender text as a byte. For example "2"
                                                            // gives 2, while a missing key (optString gives an
                                                            // empty string), "abc" or "300" (out of byte range)
                                                            // throws and falls back to 1.
                                                            mAddContacat.gender = Byte.valueOf(o.optString("gender"));
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            mAddContacat.gender = 1;
                                                        }
                                                        mAddContacats.add(mAddContacat);
                                                        mAddListView.setVisibility(View.VISIBLE);
                                                        mAddFailedLayout.setVisibility(View.GONE);
                                                        mInviteBar.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            } else {
                                                // Entries with uid 0, the system uid or the user's
                                                // own uid are skipped. For example, three entries
                                                // where one is the user's own uid give two rows. If
                                                // every entry is skipped, the list stays empty and
                                                // the views keep their earlier visibility.
                                                for (int i = 0; i < array.length(); i++) {
                                                    JSONObject o = array.getJSONObject(i);
                                                    long uid = o.optLong("uid", 0);
                                                    //如果查到系统账号或者查到自己，不作显示处理
                                                    if (uid != 0 && (uid != 10000L)) {
                                                        if (uid == BaseData.getInstance(AddContactActivity.this).uid) {
                                                            continue;
                                                        }
                                                        AddContactEntity mAddContacat = new AddContactEntity();
                                                        mAddContacat.uid = uid;
                                                        if (!o.isNull("nick_name")) {
                                                            mAddContacat.nick_name = o.optString("nick_name");
                                                        }
                                                        if (!o.isNull("img_thumbnail")) {
                                                            mAddContacat.img_thumbnail = o.optString("img_thumbnail");
                                                        }
                                                        if (!o.isNull("img")) {
                                                            mAddContacat.img = o.optString("img");
                                                        }
                                                        if (!o.isNull("tel")) {
                                                            mAddContacat.tel = o.optString("tel");
                                                        }
                                                        if (!o.isNull("friends_remark")) {
                                                            mAddContacat.friends_remark = o.optString("friends_remark");
                                                        }
                                                        if (!o.isNull("real_name")) {
                                                            mAddContacat.real_name = o.optString("real_name");
                                                        }
                                                        if (!o.isNull("qr_code")) {
                                                            mAddContacat.qr_code = o.optString("qr_code");
                                                        }
                                                        try {
                                                            mAddContacat.gender = Byte.valueOf(o.optString("gender"));
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            mAddContacat.gender = 1;
                                                        }
                                                        mAddContacats.add(mAddContacat);
                                                        mAddListView.setVisibility(View.VISIBLE);
                                                        mAddFailedLayout.setVisibility(View.GONE);
                                                        mInviteBar.setVisibility(View.VISIBLE);
                                                        mAdapter.notifyDataSetChanged();
                                                    }
                                                }
                                            }
                                            // Runs after every branch, because the list was
                                            // cleared before parsing even when nothing was added.
                                            mAdapter.notifyDataSetChanged();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // Notifies the adapter here as well, since the list
                                            // was already cleared when parsing failed.
                                            mAdapter.notifyDataSetChanged();
                                            mAddListView.setVisibility(View.GONE);
                                            mAddFailedLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    // On a failed result the content text is shown as the message,
                                    // and the list and views keep their previous state.
                                    showMessage(tcpResult.getContent());
                                }
                            }
                        });
                    }
                }
            });
            // The loading indicator starts once the request is handed off; the UI-thread runnable
            // above dismisses it when a matching, non-empty reply arrives.
            showLoad();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initTitle() {
        // Title text reads "add friend"; setDefaultBack supplies the standard back action.
        setTitleMiddle("添加好友");
        setDefaultBack();
    }

    /**
     * Binds mAddContacats to rows. Because the list is read directly, count and items always match
     * the activity's current list.
     */
    class AddContactAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public AddContactAdapter() {
            mInflater = LayoutInflater.from(AddContactActivity.this);
        }

        @Override
        public int getCount() {
            // Treats a null list as zero rows, so the ListView can ask for a count at any time
            // without failing.
            return mAddContacats == null ? 0 : mAddContacats.size();
        }

        @Override
        public AddContactEntity getItem(int position) {
            // Throws IndexOutOfBoundsException for a position outside the list; the ListView only
            // asks for positions below getCount.
            return mAddContacats.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the contact's uid, and itemListener receives it as its long argument.
            return mAddContacats.get(position).uid;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated only when there is no recycled one to reuse. The holder
            // caches the child views in the tag, so later binds skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.activity_add_contact_item, parent, false);
                holder = new ViewHolder();
                holder.img = convertView.findViewById(R.id.add_contact_img);
                holder.nick_name = convertView.findViewById(R.id.add_contact_nick_name);
                holder.gender = convertView.findViewById(R.id.add_contact_gender);
                holder.id = convertView.findViewById(R.id.add_contact_uid);
                holder.item_line = convertView.findViewById(R.id.item_line);
                holder.item_line_all = convertView.findViewById(R.id.item_line_all);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The last row shows the full-width divider instead of the inset one. Both are set on
            // every bind, because a recycled view carries the previous row's visibility.
            if (position == getCount() - 1) {
                holder.item_line.setVisibility(View.GONE);
                holder.item_line_all.setVisibility(View.VISIBLE);
            } else {
                holder.item_line.setVisibility(View.VISIBLE);
                holder.item_line_all.setVisibility(View.GONE);
            }

            AddContactEntity mEntity = getItem(position);
            String nick_name = mEntity.nick_name;
            if (mEntity.uid == BaseData.getInstance(AddContactActivity.this).uid) {
                nick_name = mEntity.nick_name;
            }
            // A missing nickname falls back to the uid, so for example uid 52031 displays as
            // "52031".
            if (TextUtils.isEmpty(nick_name)) {
                nick_name = String.valueOf(mEntity.uid);
            }
            holder.nick_name.setText(nick_name);
            // Gender text comes from StringFormatUtil for the parsed byte, which is 1 when the
            // reply had no usable value.
            holder.gender.setText(StringFormatUtil.getGenderString(mEntity.gender));
            holder.id.setText("ID:" + mEntity.uid);
            Drawable projectDrawable = getResources().getDrawable(R.drawable.growth_default_head);
            // Loads the thumbnail URL through FileCacheForImage, with the default head drawable
            // passed as the option for that image view.
            FileCacheForImage.DisplayImage(mEntity.img_thumbnail, holder.img, new FileCacheForImage.Options(projectDrawable));
            return convertView;
        }

        /**
         * Cached child views of one row, stored as the row view's tag.
         */
        class ViewHolder {
            CircleImageView img;
            TextView nick_name;
            TextView gender;
            TextView id;
            View item_line;
            View item_line_all;
        }
    }

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Opens the user center with l, the uid from getItemId, not with the list position i.
            mHostInterface.goUserCenterActivity(AddContactActivity.this, l);
        }
    };

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Dispatches clicks by view id for the search button, the QR-code link, the invite button
        // and the clear icon.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.add_contact_search_bar:
                        // Same trimmed key as the editor action, but an empty key shows a prompt
                        // instead of doing nothing.
                        String key = mSearchContactEt.getText().toString().trim();
                        if (TextUtils.isEmpty(key)) {
                            showMessage("请输入搜索内容");
                        } else {
                            requestAddContacts(key);
                        }
                        break;
                    case R.id.add_contact_qr_code:
                        // Devices with no camera get a message instead of the scanner screen.
                        if (Utility.getCameraNum() == 0) {
                            showMessage("当前设备不支持该功能!");
                        } else {
                            Intent intent = new Intent(AddContactActivity.this, CaptureActivity.class);
                            // The scanner screen receives the value 3 under the "IntentData"
                            // extra.
                            intent.putExtra("IntentData", 3);
                            startActivity(intent);
                        }
                        break;
                    case R.id.add_contact_invite_bar:
                        // 发送邀请短信，弹出发短信界面
                        String nick_name = BaseData.getInstance(AddContactActivity.this).nick_name;
                        // The recipient is the raw, untrimmed search text; info is the user's own
                        // nickname joined with the string resource text.
                        String userName = mSearchContactEt.getText().toString();
                        String info = "我是" + nick_name + "," + getString(R.string.add_friend_system_message);
                        TelUtils.startSendto(AddContactActivity.this, userName, info);
                        break;
                    case R.id.search_img:
                        // Setting empty text fires afterTextChanged, which hides the results, the
                        // failure view and this icon.
                        mSearchContactEt.setText("");
                        // Scrolls the list back to the first row after clearing.
                        mAddListView.smoothScrollToPosition(0);
                        break;
                }

            }
        };
    }

    /**
     * One search hit, filled from the JSON keys of the same name. Keys that are missing or JSON
     * null leave the Java default, which is null for strings.
     */
    public static class AddContactEntity {
        public long uid;
        public String nick_name;
        public String img;
        public String img_thumbnail;
        public int birth;
        public String tel;
        public String friends_remark;
        public byte gender;
        public String remark;
        public String real_name;
        public String qr_code;
    }
}
