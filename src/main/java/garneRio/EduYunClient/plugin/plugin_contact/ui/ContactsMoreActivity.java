/*
 * Add-contacts hub: a search box plus panels that open class creation, group creation, QR
 * scanning, family invitation and school joining. A search sends the trimmed key and the user's
 * uid as a TCP request and passes the key along as the request's extend value. A reply is acted on
 * only while loading is still shown and the edit text still matches that key. Zero results show a
 * message, one result goes straight to the matching detail screen, and several results open the
 * result list screen.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassCreateActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassEnterSchoolActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchResultActivity;
import garneRio.EduYunClient.plugin.plugin_commonutils.CaptureActivity;
import garneRio.EduYunClient.plugin.plugin_contact.data.SearchResultItem;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassEnterSchoolIntentData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ContactsMoreActivity extends BaseTitleActivity {

    private EditText editText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_contact);
        initView();
    }

    private void initView() {
        editText = (EditText) findViewById(R.id.contact_search_more);
        findViewById(R.id.btn_search).setOnClickListener(mUnDoubleClickListener);
        View createClassPanel = findViewById(R.id.create_class_panel);
        createClassPanel.setOnClickListener(mUnDoubleClickListener);
        // The create-class panel is hidden when EduYunClientApp.isShanxi() returns true; its
        // listener is still attached.
        createClassPanel.setVisibility(EduYunClientApp.isShanxi() ? View.GONE : View.VISIBLE);
        findViewById(R.id.create_group_panel).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.scan_panel).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.invite_Family_panel).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.joinSchool_panel).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // A single listener dispatches every panel and the search button by view id.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                Intent intent;
                switch (v.getId()) {
                    case R.id.btn_search:
                        doSearch();
                        break;
                    case R.id.create_class_panel:
                        // Set to true before opening class or group creation;
                        // ContactsGroupActivity opens GroupCreateActivity with false instead.
                        Utility.PAGE_TYPE = true;
                        intent = new Intent(ContactsMoreActivity.this, ClassCreateActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.create_group_panel:
                        Utility.PAGE_TYPE = true;
                        intent = new Intent(ContactsMoreActivity.this, GroupCreateActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.scan_panel:
                        // With no camera reported, scanning is refused with a message and
                        // CaptureActivity is not started.
                        if (Utility.getCameraNum() == 0) {
                            showMessage("当前设备不支持该功能!");
                            return;
                        }
                        intent = new Intent(ContactsMoreActivity.this, CaptureActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.invite_Family_panel:
                        intent = new Intent(ContactsMoreActivity.this, InviteActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.joinSchool_panel:
                        // Opens the school-join screen with freshly constructed intent data.
                        ActivityClassEnterSchoolIntentData data = new ActivityClassEnterSchoolIntentData();
                        intent = new Intent(ContactsMoreActivity.this, ClassEnterSchoolActivity.class);
                        intent.putExtra("IntentData", data);
                        startActivity(intent);
                        break;
                }
            }
        };
    }


    /**
     * The key is trimmed before the empty check, so "  123 " is sent as "123" and a
     * whitespace-only entry is rejected with a prompt.
     */
    private void doSearch() {
        Utility.PAGE_TYPE = false;
        final String key = editText.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            showMessage("请输入要搜索的内容");
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", key);
                jsonObject.put("uid", BaseData.getInstance(this).uid);
                // Loading is shown only after the request JSON is built, so a JSONException below
                // never leaves it showing.
                showLoad();
                // The key is passed as the extend value so that onResult can tell which search a
                // reply belongs to.
                mHostInterface.startTcp(this, 22, 24, jsonObject.toString(), key, new onTcpListener() {
                    @Override
                    public void onResult(Context context, TcpResult result) {
                        String returnKey = editText.getText().toString().trim();
                        // A reply is dropped if loading was dismissed, the box is now empty, or
                        // its text differs from the echoed key. For example, searching "12" and
                        // then editing the box to "123" ignores the "12" reply. An early return
                        // leaves the loading state as it is.
                        if (!isloading() || TextUtils.isEmpty(returnKey) || !returnKey.equals(result.getExtend())) {
                            return;
                        }
                        dismissLoad();
                        if (result.isSuccessed()) {
                            try {
                                JSONObject contents = new JSONObject(result.getContent());
                                JSONArray array = contents.optJSONArray("list");
                                ArrayList<SearchResultItem> list = new ArrayList<>();
                                // A missing or empty "list" array leaves the list empty, which is
                                // reported as a number that does not exist.
                                if (array != null) {
                                    int size = array.length();
                                    if (size > 0) {
                                        long uid = BaseData.getInstance(ContactsMoreActivity.this).uid;
                                        for (int i = 0; i < size; i++) {
                                            SearchResultItem item = new SearchResultItem(array.getJSONObject(i));
                                            list.add(item);
                                        }
                                    }
                                }
                                if (list.size() == 0) {
                                    showMessage("该号码不存在,请确认后查询");
                                } else if (list.size() == 1) {//直接跳转到详情
                                    SearchResultItem item = list.get(0);
                                    Class cls;
                                    // is_related 0 opens the join-search result screen; any other
                                    // value opens the class setting notice screen.
                                    if (item.is_related == 0)
                                        cls = ClassUserEnterSearchResultActivity.class;
                                    else
                                        cls = ClassSettingNoticeActivity.class;

                                    // Types 0 and 1 open the chosen screen with pageIdentify 1 or
                                    // 2 and the id as classId; type 2 opens the user centre for
                                    // that id; any other type does nothing.
                                    switch (item.type) {
                                        case 0:
                                            Intent intent = new Intent(ContactsMoreActivity.this, cls);
                                            intent.putExtra("pageIdentify", 1);
                                            // The (int) cast keeps only the low 32 bits of the
                                            // long original_id.
                                            intent.putExtra("classId", (int) item.original_id);
                                            startActivity(intent);
                                            break;
                                        case 1:
                                            Intent intent1 = new Intent(ContactsMoreActivity.this, cls);
                                            intent1.putExtra("classId", (int) item.original_id);
                                            intent1.putExtra("pageIdentify", 2);
                                            startActivity(intent1);
                                            break;
                                        case 2:
                                            mHostInterface.goUserCenterActivity(ContactsMoreActivity.this, item.original_id);
                                            break;
                                    }
                                } else {
                                    Intent intent = new Intent(ContactsMoreActivity.this, ContactSearchResultActivity.class);
                                    // The whole result list is handed to the result screen as a
                                    // serializable extra.
                                    intent.putExtra("IntentData", list);
                                    startActivity(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showMessage("搜索失败");
                            }
                        } else {
                            // On failure, the reply content itself is shown as the message text.
                            showMessage(result.getContent());
                        }
                    }
                });
            } catch (JSONException e) {
                // If building the request fails, nothing is sent and no message is shown.
                e.printStackTrace();
            }

        }
    }

    @Override
    public void initTitle() {
        // Only a back button and a middle title are set; there is no right action.
        setDefaultBack();
        setTitleMiddle("添加");
    }
}
