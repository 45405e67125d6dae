/*
 * Lets the user search for a school by typing either a numeric ID or a name, sends the query
 * through the host TCP interface, and fills a list with the matching schools and their contacts.
 * The search key also serves as the request's extend tag. The listener accepts a reply only while
 * that tag still equals key_code, so clearing the field or searching again makes earlier replies
 * be ignored. Parsed results go into mSchoolList, which the adapter holds by reference, and
 * checkSchool then toggles the no-result view and refreshes the list. goClickPanel opens the
 * result screen for a chosen school.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.adapter.ClassEnterSchoolAdapter;
import garneRio.EduYunClient.plugin.plugin_class.entity.ClassEnterSchoolListInfo;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassEnterSchoolIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSchoolEnterSearchResultIntentData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * @discription 加入学校
 */

public class ClassEnterSchoolActivity extends BaseTitleActivity {

    /**
     * Handed by reference to the adapter and only ever cleared and refilled in place, never
     * replaced, so notifyDataSetChanged sees each change.
     */
    private final List<ClassEnterSchoolListInfo> mSchoolList = new ArrayList<>();

    private View noresult;
    private ClassEnterSchoolAdapter adapter;
    private ActivityClassEnterSchoolIntentData intentData;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before init, which reads intentData.classID to configure the adapter.
        getIntentData();
        setContentView(R.layout.activity_class_enter_school);
        init();
    }

    protected void getIntentData() {
        intentData = (ActivityClassEnterSchoolIntentData) getIntent().getSerializableExtra("IntentData");
    }

    private void init() {

        EditText searchfield = findViewById(R.id.class_enter_school_search_content);
        //搜索
        searchfield.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a query. Blank or whitespace-only input
                // is consumed without sending anything.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String s = v.getText().toString().trim();
                    if (!TextUtils.isEmpty(s)) {
                        key_code = s;
                        requestGetSchoolInfo(key_code);
                    }
                    return true;
                }
                return false;
            }
        });

        //监听EditText空
        searchfield.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                // Clearing the field resets key_code to null, so a reply still in flight fails the
                // tag check and is dropped. It also empties the list and hides the no-result hint.
                if (TextUtils.isEmpty(s)) {
                    key_code = null;
                    mSchoolList.clear();
                    adapter.notifyDataSetChanged();
                    noresult.setVisibility(View.INVISIBLE);
                }
            }
        });

        noresult = findViewById(R.id.school_no_result);
        ListView mList = (ListView) findViewById(R.id.class_enter_school_list);
        adapter = new ClassEnterSchoolAdapter(this, mSchoolList);
        adapter.setClassID(intentData.classID);
        mList.setAdapter(adapter);
    }


    //检查显示
    private void checkSchool() {

        // The no-result hint appears only after an accepted successful reply that produced zero
        // schools.
        if (mSchoolList.size() == 0) {
            noresult.setVisibility(View.VISIBLE);
        } else {
            noresult.setVisibility(View.INVISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Key of the latest search, or null after the field is cleared. Each reply's extend tag is
     * compared against it.
     */
    private String key_code;

    private void requestGetSchoolInfo(String key) {

        try {
            JSONObject js = new JSONObject();
            // An all-digit key is sent as school_id with an empty name, and anything else as name
            // with school_id 0. For example "1024" becomes {school_id:"1024", name:""} and "Sun"
            // becomes {school_id:0, name:"Sun"}.
            Pattern p = Pattern.compile("[0-9]*");
            Matcher m = p.matcher(key);
            if (m.matches()) {
                js.put("school_id", key);
                js.put("name", "");
            } else {
                js.put("school_id", 0);
                js.put("name", key);
            }
            showLoad();
            // The key is passed as the extend value so the reply can be matched back to this
            // search.
            HostImpl.getHostInterface(this).startTcp(this, 20, 26, "" + js, key, request_getSchoolInfo_listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    final onTcpListener request_getSchoolInfo_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            // Loading is dismissed only for the reply that matches the current key, and stale
            // replies are skipped entirely.
            if (result.getExtend().equals(key_code)) {
                dismissLoad();
                if (!result.isSuccessed()) {//失败
                    showMessage(result.getContent());
                } else {
                    // Old results are cleared before parsing. If the JSON fails partway, the
                    // schools added before the error stay and checkSchool still runs.
                    mSchoolList.clear();
                    try {
                        JSONArray rujson = new JSONArray(result.getContent());
                        //直接封装进列表
                        for (int i = 0; i < rujson.length(); ++i) {
                            ClassEnterSchoolListInfo info = new ClassEnterSchoolListInfo();
                            JSONObject json = rujson.getJSONObject(i);
                            info.schoolId = json.optInt("id");
                            info.schoolName = json.optString("name");
                            info.schoolAddress = json.optString("address");
                            JSONArray contactArray = json.optJSONArray("list");
                            List<String> contactlist = new ArrayList<>();
                            if (contactArray != null) {
                                for (int j = 0; j < contactArray.length(); j++) {
                                    JSONObject contactjson = contactArray.getJSONObject(j);
                                    // Each contact line is the user name and the phone joined by a
                                    // full-width space. A school without a list array gets an
                                    // empty contact list.
                                    String contacts = contactjson.optString("user_name") + "　" + contactjson.optString("tel");
                                    contactlist.add(contacts);
                                }
                            }
                            info.contacts = contactlist;
                            mSchoolList.add(info);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    checkSchool();
                }
            }
        }
    };

    //跳转结果页面
    public void goClickPanel(ActivityClassSchoolEnterSearchResultIntentData result) {
        // The result data travels under the "IntentData" key, which
        // ClassEnterSchoolSearchResultActivity reads back.
        Intent intent = new Intent(ClassEnterSchoolActivity.this, ClassEnterSchoolSearchResultActivity.class);
        intent.putExtra("IntentData", result);
        startActivity(intent);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.search_school));
        setDefaultBack();
    }
}
