/*
 * Shows one category of search results within a single school. go packs the category, school id
 * and origin code into the Intent, and onCreate reads them back before initView. initView
 * registers a SearchUtil listener whose callback only refreshes the adapter. The adapter itself
 * reads result lists that SearchUtil keeps in static fields, choosing one by searchType. Typing
 * runs SearchUtil.searchSchoolTotal with the trimmed text. Leaving through back or cancel calls
 * searchSchoolTotal with school 0 and a null key only in some origins, and cancel can also finish
 * earlier search screens.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_contact.data.SearchData;
import garneRio.EduYunClient.plugin.plugin_contact.utils.SearchUtil;
import garneRio.EduYunClient.plugin.plugin_contact.view.ContactSearchEditText;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

public class SearchSchoolTypeActivity extends BaseActivity {
    /**
     * Origin codes carried in fromLast. LAST_SCHOOL makes cancel also finish SearchSchoolActivity.
     * LAST_TOTAL makes cancel finish SearchTotalActivity, SearchTypeActivity and
     * SearchSchoolActivity, and sets the last argument of every searchSchoolTotal call to true.
     * LAST_NULL means no earlier screen is finished.
     */
    public final static int LAST_NULL = 0;
    public final static int LAST_SCHOOL = 1;
    public final static int LAST_TOTAL = 2;
    TextView schoolView;

    public static void go(Activity activity, int schoolid, int type) {
        // Defaults the origin to LAST_NULL, so back will call searchSchoolTotal with school 0 and
        // a null key before finishing.
        go(activity, schoolid, type, LAST_NULL);
    }

    public static void go(Activity activity, int schoolid, int type, int fromLast) {
        Intent intent = new Intent(activity, SearchSchoolTypeActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("fromLast", fromLast);
        intent.putExtra("schoolid", schoolid);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_school_type);
        // The extras must be read before initView, because initView checks fromLast to decide
        // whether to prefill the edit text. Missing extras fall back to 0, which means contacts,
        // LAST_NULL and school 0.
        searchType = getIntent().getIntExtra("type", 0);
        fromLast = getIntent().getIntExtra("fromLast", LAST_NULL);
        schoolid = getIntent().getIntExtra("schoolid", 0);
        initView();
        schoolView.setText(DBCacheImpl.gett_school_name(schoolid));
    }

    // 0: contacts, 1: groups, 2: classes
    int searchType = 0;
    int fromLast = LAST_NULL;
    int schoolid;

    @Override
    public void onResume() {
        super.onResume();
        // The watcher is detached while the shared key is written back, so restoring the text does
        // not start another searchSchoolTotal. It is reattached afterwards so the user's own edits
        // still search.
        mSearchEdit.removeTextChangedListener(textWatcher);
        mSearchEdit.setText(SearchUtil.getSearchKey());
        mSearchEdit.addTextChangedListener(textWatcher);
    }

    @Override
    public void onDestroy() {
        // Removes the listener registered in initView, so each screen's registration is paired
        // with one removal.
        SearchUtil.removeSearchListener(searchListener);
        super.onDestroy();
    }

    ContactSearchEditText mSearchEdit;
    SearchUtil.onSearchListener searchListener;
    ListView searchList;
    SearchAdapter searchAdapter;

    private void initView() {
        schoolView = findViewById(R.id.search_school_name);
        findViewById(R.id.search_back).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.search_cancel_text).setOnClickListener(mUnDoubleClickListener);
        mSearchEdit = findViewById(R.id.search_edittext);
        // The callback only redraws the list; getCount and getItem fetch the current data from
        // SearchUtil's static lists.
        searchListener = new SearchUtil.onSearchListener() {
            @Override
            public void result(String key) {
                searchAdapter.notifyDataSetChanged();
            }
        };
        SearchUtil.setOnSearchListener(searchListener);
        // The shared key is shown up front only when the screen was opened from another search
        // screen. The text is set before the watcher is added, so this prefill does not start a
        // search.
        if (fromLast != LAST_NULL) {
            mSearchEdit.setText(SearchUtil.getSearchKey());
        }
        mSearchEdit.addTextChangedListener(textWatcher);
        searchList = findViewById(R.id.search_result_list);
        searchAdapter = new SearchAdapter();
        searchList.setAdapter(searchAdapter);
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit, including clearing the field, searches within schoolid using the trimmed
            // text. The last argument is true only when the screen was opened with LAST_TOTAL.
            SearchUtil.searchSchoolTotal(schoolid, s.toString().trim(), SearchSchoolTypeActivity.this, fromLast == LAST_TOTAL);
        }
    };

    final class SearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // searchType picks which static list backs the rows. A null list or an unknown type
            // counts as zero rows; for example, searchType 3 shows nothing.
            switch (searchType) {
                case 0:
                    return SearchUtil.schoolsearchContacts != null ? SearchUtil.schoolsearchContacts.size() : 0;
                case 1:
                    return SearchUtil.schoolsearchGroup != null ? SearchUtil.schoolsearchGroup.size() : 0;
                case 2:
                    return SearchUtil.schoolsearchClass != null ? SearchUtil.schoolsearchClass.size() : 0;
            }
            return 0;
        }

        @Override
        public SearchData getItem(int position) {
            // Positions come from the ListView and stay below getCount, which is 0 for a null
            // list, so a null list is never indexed here.
            switch (searchType) {
                case 0:
                    return SearchUtil.schoolsearchContacts.get(position);
                case 1:
                    return SearchUtil.schoolsearchGroup.get(position);
                case 2:
                    return SearchUtil.schoolsearchClass.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchSchoolActivity.SchoolItemHolder holder;
            // Rows reuse SearchSchoolActivity's holder. The tag read below must be the holder that
            // inflate attached, and it is read the same way for new and recycled rows.
            if (convertView == null) {
                convertView = SearchSchoolActivity.SchoolItemHolder.inflate(SearchSchoolTypeActivity.this);
            }
            holder = (SearchSchoolActivity.SchoolItemHolder) convertView.getTag();
            // Each bind passes the current SearchUtil key rather than a stored copy, so rows match
            // the latest search.
            SearchSchoolActivity.SchoolItemHolder.setData(SearchSchoolTypeActivity.this, holder, schoolid, getItem(position), SearchUtil.getSearchKey(), searchType);
            return convertView;
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        // Only a directly opened screen detaches its watcher and calls searchSchoolTotal with
        // school 0 and no key before finishing. Inside this branch, fromLast == LAST_TOTAL is
        // always false. When the screen came from another search screen, the shared search is left
        // as is.
        if (fromLast == LAST_NULL) {
            mSearchEdit.removeTextChangedListener(textWatcher);
            SearchUtil.searchSchoolTotal(0, null, SearchSchoolTypeActivity.this, fromLast == LAST_TOTAL);
        }
        finish();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.search_back:
                        back();
                        break;
                    case R.id.search_cancel_text:
                        // The watcher is detached first so no later text change searches again.
                        // Then the search screens beneath are finished according to the origin,
                        // searchSchoolTotal is called with school 0 and a null key in every
                        // origin, and the screen finishes itself.
                        mSearchEdit.removeTextChangedListener(textWatcher);
                        if (fromLast == LAST_TOTAL) {
                            ActivityListUtil.finishActivity(SearchSchoolTypeActivity.this, SearchTotalActivity.class);
                            ActivityListUtil.finishActivity(SearchSchoolTypeActivity.this, SearchTypeActivity.class);
                            ActivityListUtil.finishActivity(SearchSchoolTypeActivity.this, SearchSchoolActivity.class);
                        } else if (fromLast == LAST_SCHOOL) {
                            ActivityListUtil.finishActivity(SearchSchoolTypeActivity.this, SearchSchoolActivity.class);
                        }
                        SearchUtil.searchSchoolTotal(0, null, SearchSchoolTypeActivity.this, fromLast == LAST_TOTAL);
                        finish();
                        break;
                }
            }
        };
    }
}
