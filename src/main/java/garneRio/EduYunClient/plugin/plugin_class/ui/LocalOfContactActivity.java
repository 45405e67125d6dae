/*
 * Reads the phone's contact numbers once READ_CONTACTS is granted and shows them in a list grouped
 * under letter headers. A pinned header at the top is pushed up by the next group as the list
 * scrolls. The user can tick single rows or all rows, and the ticked numbers are sent to a server
 * over TCP. Tick state lives in selectArray, keyed by list position, and is shared by the row
 * click handler, the all-select button, the adapter and getInviteList. The title's right action
 * drops the user's own number and chooses a class-member invite or a plain invite;
 * localOf_listener handles both replies, finishing on full success or offering an SMS invite for
 * the numbers the server reports as failed.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityLocalContactIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.TelUtils;

/**
 * 手机本地联系人
 */
public class LocalOfContactActivity extends BaseTitleActivity {
    private TextView title;
    private LinearLayout titleLayout;

    private ContactAdapter adapter;
    private ListView contactsListView;
    /**
     * Rows read from the phone table in sort-key order; list positions, adapter positions and
     * selectArray keys all index this same list.
     */
    private List<Contact> contacts = new ArrayList<>();
    private AlphabetIndexer indexer;
    /**
     * Section labels for the AlphabetIndexer; section n maps to alphabet.charAt(n), so '#' is
     * section 0 and 'A' is section 1.
     */
    private String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Starts at -1 so the first onScroll call always sets the pinned header's letter.
     */
    private int lastFirstVisibleItem = -1;

    /**
     * Read from the "IntentData" extra; a non-zero classId switches invites to the class-member
     * request.
     */
    private ActivityLocalContactIntentData intentData;

    RelativeLayout allSelect;
    ImageView allSelectImage;
    TextView allSelectTextView;
    /**
     * Maps list position to ticked; a missing key reads as unticked, and toggled-off rows stay in
     * the map as false, which isAllSelected allows for.
     */
    SparseBooleanArray selectArray = new SparseBooleanArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_local);
        // Read before the permission check so intentData is set whichever path loads the list.
        getIntentData();
        // With the permission already held the list loads now; otherwise loading waits for
        // onRequestPermissionsResult with request code 110.
        if (PermissionUtils.checkPermission(this, Manifest.permission.READ_CONTACTS)) {
            iniView();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 110);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 110 is handled, matching the request sent from onCreate.
        if (requestCode == 110) {
            if (PermissionUtils.permissionGranted(Manifest.permission.READ_CONTACTS, permissions, grantResults)) {
                iniView();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {//没选择永久不提醒。 按拒绝处理
                    finish();
                } else {
                    // When the rationale can no longer be shown, the user is offered the app
                    // settings screen instead of the activity simply closing.
                    showRemind();
                }
            }
        }
    }

    /**
     * Cancel closes the activity; confirm opens the app settings screen through startAppSetting.
     */
    private void showRemind() {
        CommonDialog.Build(this).setMessage("世纪守护需要读取用户联系人，是否进入权限设置界面?")
                .setCancel(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setConfirm("去设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAppSetting();
            }
        }).showconfirm();
    }

    /**
     * Wires the views, loads every phone row into contacts, builds the section indexer and
     * attaches the list; it runs only after READ_CONTACTS is granted because it queries the
     * contacts provider.
     */
    private void iniView() {
        allSelect = findViewById(R.id.all_select);
        allSelect.setOnClickListener(mUnDoubleClickListener);
        allSelectImage = findViewById(R.id.all_select_image);
        allSelectTextView = findViewById(R.id.all_select_textview);
        adapter = new ContactAdapter(this,
                R.layout.contact_item, contacts);
        titleLayout = findViewById(R.id.title_layout);
        title = findViewById(R.id.title);
        contactsListView = findViewById(R.id.contacts_list_view);
        contactsListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A missing key reads as false, so the first click ticks a row and the next
                // unticks it; the list and the all-select indicator are then refreshed.
                boolean select = !selectArray.get(position, false);
                selectArray.put(position, select);
                adapter.notifyDataSetChanged();
                CheckAllImage();
            }
        });
        // The phone table holds one row per number, so a contact with two numbers appears as two
        // list rows.
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        ContentResolver resolver = getContentResolver();
        // The projection order fixes the column indexes 0, 1 and 2 read below; sorting by the sort
        // key keeps each letter section contiguous for the indexer.
        Cursor cursor = resolver.query(uri,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY},
                null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // 获取联系人姓名
                String name = cursor.getString(0);
                // 获取联系人手机号
                String tel = cursor.getString(1);
                // Reduces the sort key to one capital letter or '#', for example "zhang san" gives
                // "Z".
                String sortKey = getSortKey(cursor.getString(2));
                Contact contact = new Contact();
                contact.setName(name);
                contact.setTel(tel);
                contact.setSortKey(sortKey);
                contacts.add(contact);
            } while (cursor.moveToNext());
        }
        // Ties the cursor to the activity lifecycle; it must stay open because the AlphabetIndexer
        // keeps reading it to find section positions.
        startManagingCursor(cursor);
        // Sections are computed from column 2, the sort key, against the alphabet labels.
        indexer = new AlphabetIndexer(cursor, 2, alphabet);
        if (indexer.equals("#")) {
            title.setVisibility(View.GONE);
        }
        adapter.setIndexer(indexer);
        // The adapter and scroll listener are attached only when at least one number was found.
        if (contacts.size() > 0) {
            setupContactsListView();
        }
        nodataLayout = findViewById(R.id.nodata_layout);
        if (contacts.isEmpty()) {
            allSelect.setVisibility(View.GONE);
            nodataLayout.setVisibility(View.VISIBLE);
        } else {
            allSelect.setVisibility(View.VISIBLE);
            for (Contact contact : contacts) {
                // Spaces are stripped after loading, so numbers that are sent, compared with the
                // user's own number or used for SMS carry none, for example "138 0000 0000"
                // becomes "13800000000".
                contact.tel = contact.tel.replaceAll(" ", "");
            }
        }
    }

    public void getIntentData() {
        intentData = (ActivityLocalContactIntentData) getIntent().getSerializableExtra("IntentData");
    }

    /**
     * Shown instead of the all-select bar when no phone rows were found.
     */
    View nodataLayout;

    /**
     * True only when the map has one entry per adapter row and every entry is true; for example
     * with 3 rows, ticking 0 and 1 gives size 2 and false, and ticking all three gives true.
     */
    private boolean isAllSelected() {
        int total = selectArray.size();
        if (total != adapter.getCount()) {
            return false;
        }
        for (int i = 0; i < total; i++) {
            if (!selectArray.valueAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the all-select icon and text colour in step with isAllSelected after a single row is
     * toggled.
     */
    private void CheckAllImage() {
        if (isAllSelected()) {
            allSelectImage.setImageResource(R.drawable.invite_selected);
            allSelectTextView.setTextColor(getResources().getColor(R.color.app_common_color));
        } else {
            allSelectImage.setImageResource(R.drawable.invite_unselected);
            allSelectTextView.setTextColor(getResources().getColor(R.color.blacktext));
        }
    }

    /**
     * 装载联系人列表
     */
    private void setupContactsListView() {
        contactsListView.setAdapter(adapter);
        // Keeps the pinned titleLayout showing the section letter of the top visible row, and
        // slides it up when the next section's first row reaches it.
        contactsListView.setOnScrollListener(new ListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // section is the top row's letter section and nextSecPosition the first row of the
                // following section.
                int section = indexer.getSectionForPosition(firstVisibleItem);
                int nextSecPosition = indexer.getPositionForSection(section + 1);
                // The margin reset and letter update run only when the top row changes, not on
                // every pixel of scroll.
                if (firstVisibleItem != lastFirstVisibleItem) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                            .getLayoutParams();
                    params.topMargin = 0;
                    titleLayout.setLayoutParams(params);
                    title.setText(String.valueOf(alphabet.charAt(section)));
                }
                // When the next section starts at the second visible row, the header is shifted up
                // by how far the first row's bottom sits above the header's height; for example a
                // header of 40 px and a row bottom at 25 px give topMargin -15.
                if (nextSecPosition == firstVisibleItem + 1) {
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = titleLayout.getHeight();
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                                .getLayoutParams();
                        if (bottom < titleHeight) {
                            float pushedDistance = bottom - titleHeight;
                            params.topMargin = (int) pushedDistance;
                            titleLayout.setLayoutParams(params);
                        } else {
                            // Once the row bottom clears the header height the margin goes back to
                            // 0, and layout params are set only when the margin actually changed.
                            if (params.topMargin != 0) {
                                params.topMargin = 0;
                                titleLayout.setLayoutParams(params);
                            }
                        }
                    }
                }
                // Remembered so the next call can tell whether the top row changed.
                lastFirstVisibleItem = firstVisibleItem;
            }
        });
    }

    /**
     * 获取sort key的首个字符，如果是英文字母就直接返回，否则返回#。
     */
    private String getSortKey(String sortKeyString) {
        // The first character is uppercased in the default locale and kept only if it is A to Z;
        // anything else, such as a digit, becomes "#".
        String key = sortKeyString.substring(0, 1).toUpperCase(
                Locale.getDefault());
        if (key.matches("[A-Z]")) {
            return key;
        }
        return "#";
    }

    /**
     * Inflates or reuses a row view, draws its tick state from selectArray, and shows the letter
     * header only on the first row of each section.
     */
    class ContactAdapter extends ArrayAdapter<Contact> {
        private int resource;
        private SectionIndexer mIndexer;

        public ContactAdapter(Context context, int textViewResourceId,
                              List<Contact> objects) {
            super(context, textViewResourceId, objects);
            resource = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Contact contact = getItem(position);
            LinearLayout view;
            if (convertView == null) {
                view = (LinearLayout) LayoutInflater.from(LocalOfContactActivity.this).inflate(resource, null);
            } else {
                view = (LinearLayout) convertView;
            }
            TextView nameText = view.findViewById(R.id.name);
            LinearLayout sortKeyLayout = view
                    .findViewById(R.id.sort_key_layout);
            TextView sortKeyText = view.findViewById(R.id.sort_key);
            ImageView selectImage = view.findViewById(R.id.select_image);
            TextView inviteView = view.findViewById(R.id.local_invite_textview);
            // Ticked rows are highlighted and their invite text opens an SMS to that row's number
            // with the invite message string.
            if (selectArray.get(position, false)) {
                selectImage.setImageResource(R.drawable.invite_selected);
                nameText.setTextColor(getResources().getColor(R.color.app_common_color));
                inviteView.setTextColor(getResources().getColor(R.color.app_common_color));
                inviteView.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        TelUtils.startSendto(LocalOfContactActivity.this, contact.tel, LocalOfContactActivity.this.getResources().getString(R.string.add_friend_system_message));
                    }
                });
            } else {
                selectImage.setImageResource(R.drawable.invite_unselected);
                inviteView.setTextColor(getResources().getColor(R.color.gray));
                nameText.setTextColor(getResources().getColor(R.color.blacktext));
            }
            nameText.setText(contact.getName());
            // The header shows only when this position is its section's first position; for rows
            // A, A, B, positions 0 and 2 show a header.
            int section = mIndexer.getSectionForPosition(position);
            if (position == mIndexer.getPositionForSection(section)) {
                sortKeyText.setText(contact.getSortKey());
                sortKeyLayout.setVisibility(View.VISIBLE);
            } else {
                sortKeyLayout.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * Must be called before the list is attached, since getView reads mIndexer; iniView sets
         * it before setupContactsListView.
         */
        public void setIndexer(SectionIndexer mIndexer) {
            this.mIndexer = mIndexer;
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("联系人");
        setDefaultBack();
        setTitleRight("邀请");
    }

    @Override
    public void onClickRight() {
        // getInviteList returns a new, never-null list, so entries can be removed from it here.
        List<String> inviteList = getInviteList();
        if (inviteList == null || inviteList.isEmpty()) {
            showMessage("请选择邀请人");
            return;
        }
        // Removes entries equal to the user's own number and steps i back to recheck the element
        // that shifted in; for example [a, self, self, b] becomes [a, b].
        for (int i = 0; i < inviteList.size(); i++) {
            String tel = inviteList.get(i);
            if (!TextUtils.isEmpty(tel) && tel.equals(BaseData.getInstance(this).tel)) {
                inviteList.remove(i);
                --i;
            }
        }
        // Stops here when the only ticked numbers were the user's own.
        if (inviteList.isEmpty()) {
            showMessage("不能邀请自己");
            return;
        }
        // A non-zero classId sends the class-member request (sub-command 16) with class_id;
        // otherwise the plain request (sub-command 35) is sent.
        if (intentData.classId != 0) {
            sendInviteClassMemberRequest(inviteList);
        } else {
            sendInviteRequest(inviteList);
        }
    }

    /**
     * Sends the sender's uid and nick name plus the numbers as a JSON array under uid_to; the
     * loading indicator shown here is dismissed by localOf_listener.
     */
    private void sendInviteRequest(List<String> inviteList_tel) {
        if (inviteList_tel != null && !inviteList_tel.isEmpty()) {
            try {
                JSONObject object = new JSONObject();
                object.put("uid_from", BaseData.getInstance(this).uid);
                object.put("from_name ", BaseData.getInstance(this).nick_name);
                object.put("uid_to", new JSONArray(inviteList_tel));
                showLoad();
                HostImpl.getHostInterface(this).startTcp(this, 20, 35, object.toString(), localOf_listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as sendInviteRequest but carries class_id in place of the sender's name and uses
     * sub-command 16.
     */
    private void sendInviteClassMemberRequest(List<String> inviteList_tel) {
        if (inviteList_tel != null && !inviteList_tel.isEmpty()) {
            try {
                JSONObject object = new JSONObject();
                object.put("uid_from", BaseData.getInstance(this).uid);
                object.put("class_id", intentData.classId);
                object.put("uid_to", new JSONArray(inviteList_tel));
                showLoad();
                HostImpl.getHostInterface(this).startTcp(this, 20, 16, object.toString(), localOf_listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks selectArray in key order and collects the numbers of ticked rows whose position lies
     * within contacts, so the list follows list order.
     */
    private List<String> getInviteList() {
        List<String> list = new ArrayList<>();
        if (contacts != null && !contacts.isEmpty()) {
            int size = contacts.size();
            for (int i = 0; i < selectArray.size(); i++) {
                if (selectArray.valueAt(i)) {
                    int index = selectArray.keyAt(i);
                    if (index >= 0 && index < size) {
                        list.add(contacts.get(index).tel);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Joins the numbers with ';' and drops the trailing separator, for example [a, b] gives "a;b;"
     * and then "a;b", before opening the SMS screen with the message.
     */
    private void sendTo(String message, List<String> phones) {
        if (!TextUtils.isEmpty(message) && phones != null && !phones.isEmpty()) {
            String tel = "";
            for (String s : phones) {
                tel += s;
                tel += ";";
            }
            tel = tel.substring(0, tel.length() - 1);
            TelUtils.startSendto(this, tel, message);
        }
    }

    /**
     * Dispatches on the main and sub command pair of each reply; both branches dismiss loading,
     * parse the content as a JSON array and collect every failed_key value.
     */
    final onTcpListener localOf_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            if (result == null) {
                return;
            }
            if (result.getMaincommond() == 20 && result.getSubcommond() == 35) {
                dismissLoad();
                if (result.isSuccessed()) {
                    try {
                        JSONArray array = new JSONArray(result.getContent());
                        int size = array.length();
                        final List<String> tels = new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            JSONObject object = array.getJSONObject(i);
                            // Objects with no failed_key, or a null one, are counted as successful
                            // invites.
                            if (!object.isNull("failed_key")) {
                                tels.add(object.optString("failed_key"));
                            }
                        }
                        // A result with no failed numbers is treated as full success. Otherwise
                        // the failed numbers are shown joined by commas, which can then be
                        // offered an SMS invite.
                        if (tels.isEmpty()) {
                            showMessage("邀请成功");
                            finish();
                        } else {
                            String noById = tels.get(0);
                            for (int i = 1; i < tels.size(); i++) {
                                noById += ",";
                                noById += tels.get(i);
                            }
                            CommonDialog.Build(LocalOfContactActivity.this)
                                    .setMessage("以下账号未邀请成功：" + noById + "，是否发送短信邀请开通？")
                                    .setConfirm(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            sendTo(getResources().getString(R.string.add_friend_system_message), tels);
                                        }
                                    }).showconfirm();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On an unsuccessful reply the server's content text is shown to the user as
                    // is.
                    showMessage(result.getContent());
                }
            }
            // Reply to the class-member invite; handled the same way as the plain invite reply.
            if (result.getMaincommond() == 20 && result.getSubcommond() == 16) {
                dismissLoad();
                if (result.isSuccessed()) {
                    try {
                        JSONArray array = new JSONArray(result.getContent());
                        int size = array.length();
                        final List<String> tels = new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            JSONObject object = array.getJSONObject(i);
                            if (!object.isNull("failed_key")) {
                                tels.add(object.optString("failed_key"));
                            }
                        }
                        if (tels.isEmpty()) {
                            showMessage("邀请成功");
                            finish();
                        } else {
                            String noById = tels.get(0);
                            for (int i = 1; i < tels.size(); i++) {
                                noById += ",";
                                noById += tels.get(i);
                            }
                            CommonDialog.Build(LocalOfContactActivity.this)
                                    .setMessage("以下账号未邀请成功：" + noById + "，是否发送短信邀请开通？")
                                    .setConfirm(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            sendTo(getResources().getString(R.string.add_friend_system_message), tels);
                                        }
                                    }).showconfirm();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On an unsuccessful reply the server's content text is shown to the user as
                    // is.
                    showMessage(result.getContent());
                }
            }
        }
    };

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Handles the all-select bar: when every row is ticked it unticks all, otherwise it ticks
        // every adapter position, then refreshes the list.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.all_select:
                        if (isAllSelected()) {
                            allSelectImage.setImageResource(R.drawable.invite_unselected);
                            allSelectTextView.setTextColor(getResources().getColor(R.color.blacktext));
                            // Clearing rather than writing false leaves the map empty, so
                            // isAllSelected sees a size that does not match the row count.
                            selectArray.clear();
                        } else {
                            allSelectImage.setImageResource(R.drawable.invite_selected);
                            allSelectTextView.setTextColor(getResources().getColor(R.color.app_common_color));
                            int size = adapter.getCount();
                            for (int i = 0; i < size; i++) {
                                selectArray.put(i, true);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    /**
     * Holder for one phone row; the activity and adapter also read tel directly as a field.
     */
    class Contact {
        private String name;
        private String sortKey;
        private String tel;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSortKey() {
            return sortKey;
        }

        public void setSortKey(String sortKey) {
            this.sortKey = sortKey;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }
    }
}
