/*
 * Shows one category of contact search results, picked by the "type" extra, from the static result
 * lists kept in SearchUtil. Each edit in the search box calls SearchUtil.search through the text
 * watcher. The listener registered with SearchUtil refreshes the adapter when a result arrives,
 * and the adapter reads its rows straight from the SearchUtil list for searchType. The key is
 * shared through SearchUtil.getSearchKey, so onResume reloads the box from it with the watcher
 * detached. onDestroy removes the listener again.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_contact.data.SearchData;
import garneRio.EduYunClient.plugin.plugin_contact.utils.SearchUtil;
import garneRio.EduYunClient.plugin.plugin_contact.view.ContactSearchEditText;
import garneRio.EduYunClient.plugin.plugin_contact.view.ItemHolder;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

public class SearchTypeActivity extends BaseActivity {
    ListView searchList;
    ContactSearchEditText mSearchEdit;
    SearchAdapter searchAdapter;
    /**
     * Any other value makes the adapter report zero rows and return null items.
     */
    int searchType = 0;//0：好友；1：班级；2：家庭圈；3：学校/机构；4：群
    SearchUtil.onSearchListener searchListener;
    /**
     * When true, the box starts with the shared key, back() skips search(null), and cancel also
     * finishes SearchTotalActivity.
     */
    boolean fromLast = false;

    /**
     * Same as the three-argument form with fromLast set to false.
     */
    public static void go(Activity activity,int type){
        go(activity,type,false);
    }

    /**
     * The extra keys "type" and "fromLast" must match the ones onCreate reads.
     */
    public static void go(Activity activity,int type,boolean fromLast){
        Intent intent = new Intent(activity,SearchTypeActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("fromLast",fromLast);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API 23 and up calls setStatusBarColor; API 19 to 22 uses a translucent status bar; older
        // versions change nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setStatusBarColor();
            }else{
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        setContentView(R.layout.activity_search_type);

        // The extras are read before initView, because initView already depends on fromLast.
        Intent intent = getIntent();
        searchType = intent.getIntExtra("type",0);
        fromLast = intent.getBooleanExtra("fromLast",false);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the search again for the trimmed text already in the box, but only if the box is
        // not empty.
        if (mSearchEdit.getText().length() > 0) {
            SearchUtil.search(mSearchEdit.getText().toString().trim(), this);
        }
        // The watcher is detached while setText runs, so reloading the shared key does not start
        // another search; it is attached again afterwards.
        mSearchEdit.removeTextChangedListener(textWatcher);
        mSearchEdit.setText(SearchUtil.getSearchKey());
        mSearchEdit.setSelection(mSearchEdit.getText().length());
        mSearchEdit.addTextChangedListener(textWatcher);
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener so SearchUtil no longer calls notifyDataSetChanged on this
        // screen's adapter.
        SearchUtil.removeSearchListener(searchListener);
        super.onDestroy();
    }

    private void initView() {
        findViewById(R.id.search_back).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.search_cancel_text).setOnClickListener(mUnDoubleClickListener);
        mSearchEdit = (ContactSearchEditText) findViewById(R.id.search_edittext);
        // The key is ignored and the adapter simply re-reads the shared lists; searchAdapter is
        // only assigned further down, so this relies on result not being called before initView
        // ends.
        searchListener = new SearchUtil.onSearchListener() {
            @Override
            public void result(String key) {
                searchAdapter.notifyDataSetChanged();
            }
        };
        SearchUtil.setOnSearchListener(searchListener);
        // Set before the watcher is attached, so restoring the key does not start a search.
        if (fromLast){
            mSearchEdit.setText(SearchUtil.getSearchKey());
        }
        mSearchEdit.addTextChangedListener(textWatcher);
        searchList = (ListView) findViewById(R.id.search_result_list);
        searchAdapter = new SearchAdapter();
        searchList.setAdapter(searchAdapter);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back(){
        // The watcher comes off first so nothing typed during finishing starts a search; only when
        // fromLast is false is search called with a null key.
        mSearchEdit.removeTextChangedListener(textWatcher);
        if (!fromLast) {
            SearchUtil.search(null,SearchTypeActivity.this);
        }
        finish();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {

            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.search_back:
                        back();
                        break;
                    case R.id.search_cancel_text:
                        // Unlike back(), cancel always calls search with a null key and, when
                        // fromLast is true, also closes SearchTotalActivity.
                        mSearchEdit.removeTextChangedListener(textWatcher);
                        if (fromLast){
                            ActivityListUtil.finishActivity(SearchTypeActivity.this, SearchTotalActivity.class);
                        }
                        SearchUtil.search(null,SearchTypeActivity.this);
                        finish();
                        break;
                }
            }
        };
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
            // Runs on every edit with the trimmed text, so typing "ab " searches for "ab".
            SearchUtil.search(s.toString().trim(), SearchTypeActivity.this);
        }
    };


    /**
     * Holds no data of its own; each call reads the SearchUtil list chosen by searchType.
     */
    final class SearchAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list counts as zero rows, so getItem is only asked for positions in a
            // non-null list.
            int count = 0;
            switch (searchType){
                case 0:
                    count = SearchUtil.friendSearch == null ? 0 : SearchUtil.friendSearch.size();
                    break;
                case 1:
                    count = SearchUtil.classSearch == null ? 0 : SearchUtil.classSearch.size();
                    break;
                case 2:
                    count = SearchUtil.circleSearch == null ? 0 : SearchUtil.circleSearch.size();
                    break;
                case 3:
                    count = SearchUtil.schoolSearch == null ? 0 : SearchUtil.schoolSearch.size();
                    break;
                case 4:
                    count = SearchUtil.groupSearch == null ? 0 : SearchUtil.groupSearch.size();
                    break;
            }
            return count;
        }

        @Override
        public SearchData getItem(int position) {
            // No null check here; the list view only requests positions below getCount, and
            // getCount already treats a null list as empty.
            SearchData item = null;
            switch (searchType){
                case 0:
                    item = SearchUtil.friendSearch.get(position);
                    break;
                case 1:
                    item = SearchUtil.classSearch.get(position);
                    break;
                case 2:
                    item = SearchUtil.circleSearch.get(position);
                    break;
                case 3:
                    item = SearchUtil.schoolSearch.get(position);
                    break;
                case 4:
                    item = SearchUtil.groupSearch.get(position);
                    break;
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows come from ItemHolder.inflate, and the code relies on its view carrying an
            // ItemHolder as its tag.
            if (convertView == null) {
                convertView = ItemHolder.inflate(SearchTypeActivity.this, parent);
            }
            ItemHolder holder = (ItemHolder) convertView.getTag();
            // The current key and searchType are passed along so the row is drawn for this
            // category and search.
            ItemHolder.setData(SearchTypeActivity.this, holder, getItem(position), SearchUtil.getSearchKey(),searchType);
            return convertView;
        }
    }
}
