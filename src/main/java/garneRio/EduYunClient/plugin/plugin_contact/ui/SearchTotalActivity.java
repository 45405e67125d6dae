/*
 * Shows an all-category search screen with five sections: friends, schools, classes, groups and
 * circles. Each section lists at most three hits, plus a more button that opens SearchTypeActivity
 * for that category. Typing calls SearchUtil.search with the trimmed text, and the registered
 * listener then calls updateSearchResult, which reads the static result lists kept in SearchUtil.
 * Section rows are rebuilt on every result: reccleView strips old children into a private pool and
 * getItem hands them out again, so item views are reused instead of inflated each time. Destroying
 * the screen unregisters the listener and searches with a null key.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_contact.data.SearchData;
import garneRio.EduYunClient.plugin.plugin_contact.utils.SearchUtil;
import garneRio.EduYunClient.plugin.plugin_contact.view.ContactSearchEditText;
import garneRio.EduYunClient.plugin.plugin_contact.view.ItemHolder;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseActivity;

public class SearchTotalActivity extends BaseActivity {
    /**
     * Each category has three views, all found inside its own section layout: the whole section,
     * the container that rows are added to, and the more button.
     */
    LinearLayout schoollayout, friendlayout, classlayout, grouplayout, circlelayout;
    LinearLayout schoollist, friendlist, classlist, grouplist, circlelist;
    LinearLayout schoolmore, friendmore, classmore, groupmore, circlemore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_total);
        // From KitKat up to but not including M, the status bar is made translucent. From M on,
        // setStatusBarColor is used instead. Older versions get neither.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setStatusBarColor();
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The watcher is detached while the shared key is restored, so setting the text does not
        // run SearchUtil.search again. It is reattached for the user's own edits.
        mSearchEdit.removeTextChangedListener(searchTextWatcher);
        mSearchEdit.setText(SearchUtil.getSearchKey());
        mSearchEdit.addTextChangedListener(searchTextWatcher);
    }

    @Override
    public void onDestroy() {
        SearchUtil.removeSearchListener(searchListener);
        // The listener is removed before the null-key search call, so the callback registered in
        // initView is already unregistered when that call runs.
        SearchUtil.search(null,SearchTotalActivity.this);
        super.onDestroy();
    }

    ContactSearchEditText mSearchEdit;
    TextWatcher searchTextWatcher;
    SearchUtil.onSearchListener searchListener;

    private void initView() {
        // All sections share the same child ids, so lookups go through each section layout and not
        // the activity. The number given to SearchTypeActivity.go is the same category code that
        // the section passes to ItemHolder.setData: friends 0, classes 1, circles 2, schools 3,
        // groups 4.
        friendlayout = findViewById(R.id.search_type_friend);
        friendlist = friendlayout.findViewById(R.id.total_type_list);
        friendmore = friendlayout.findViewById(R.id.total_type_more);
        ((TextView) friendlayout.findViewById(R.id.total_type_name)).setText("我的好友");
        friendmore.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                SearchTypeActivity.go(SearchTotalActivity.this, 0, true);
            }
        });

        schoollayout = findViewById(R.id.search_type_school);
        schoollist = schoollayout.findViewById(R.id.total_type_list);
        schoolmore = schoollayout.findViewById(R.id.total_type_more);
        ((TextView) schoollayout.findViewById(R.id.total_type_name)).setText("学校");
        schoolmore.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                SearchTypeActivity.go(SearchTotalActivity.this, 3, true);
            }
        });

        classlayout = findViewById(R.id.search_type_class);
        classlist = classlayout.findViewById(R.id.total_type_list);
        classmore = classlayout.findViewById(R.id.total_type_more);
        ((TextView) classlayout.findViewById(R.id.total_type_name)).setText("班级");
        classmore.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                SearchTypeActivity.go(SearchTotalActivity.this, 1, true);
            }
        });

        grouplayout = findViewById(R.id.search_type_group);
        grouplist = grouplayout.findViewById(R.id.total_type_list);
        groupmore = grouplayout.findViewById(R.id.total_type_more);
        ((TextView) grouplayout.findViewById(R.id.total_type_name)).setText("群组");
        groupmore.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                SearchTypeActivity.go(SearchTotalActivity.this, 4, true);
            }
        });

        circlelayout = findViewById(R.id.search_type_circle);
        circlelist = circlelayout.findViewById(R.id.total_type_list);
        circlemore = circlelayout.findViewById(R.id.total_type_more);
        ((TextView) circlelayout.findViewById(R.id.total_type_name)).setText("家人");
        circlemore.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                SearchTypeActivity.go(SearchTotalActivity.this, 2, true);
            }
        });

        findViewById(R.id.search_cancel_text).setOnClickListener(mUnDoubleClickListener);

        mSearchEdit = findViewById(R.id.search_edittext);
        // Results reach the screen only through this callback, and updateSearchResult redraws all
        // sections from the key it receives.
        searchListener = new SearchUtil.onSearchListener() {
            @Override
            public void result(String key) {
                updateSearchResult(key);
            }
        };
        SearchUtil.setOnSearchListener(searchListener);
        searchTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit searches all categories with the trimmed text. If the key delivered
                // back is empty, updateSearchResult hides every section.
                SearchUtil.search(s.toString().trim(), SearchTotalActivity.this);
            }
        };
        mSearchEdit.addTextChangedListener(searchTextWatcher);
    }

    /**
     * Rebuilds all five sections from SearchUtil's static lists each time a result arrives. Every
     * container is first emptied into the item pool, so a null or empty key leaves them empty and
     * hidden. For each non-empty category, the first three hits are shown, each preceded by a
     * divider. The more button appears only when there are more than three hits. For example, 5
     * friend hits give 3 rows, 3 dividers and a visible more, while 2 hits give 2 rows and hide
     * more. A null or empty category hides its whole section.
     */
    private void updateSearchResult(String key) {
        reccleView(friendlist);
        reccleView(schoollist);
        reccleView(classlist);
        reccleView(circlelist);
        reccleView(grouplist);
        if (TextUtils.isEmpty(key)) {
            friendlayout.setVisibility(View.GONE);
            schoollayout.setVisibility(View.GONE);
            classlayout.setVisibility(View.GONE);
            circlelayout.setVisibility(View.GONE);
            grouplayout.setVisibility(View.GONE);
            return;
        }

        if (SearchUtil.friendSearch != null && !SearchUtil.friendSearch.isEmpty()) {
            friendlayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < 3 && i < SearchUtil.friendSearch.size(); i++) {
                addline(friendlist);
                SearchData data = SearchUtil.friendSearch.get(i);
                View item = getItem();
                // The item's tag is the ItemHolder attached by inflate. The last argument is the
                // friend code 0, the same code friendmore passes to SearchTypeActivity.
                ItemHolder.setData(SearchTotalActivity.this, (ItemHolder) item.getTag(), data, key, 0);
                friendlist.addView(item);
            }
            if (SearchUtil.friendSearch.size() > 3)
                friendmore.setVisibility(View.VISIBLE);
            else
                friendmore.setVisibility(View.GONE);
        } else
            friendlayout.setVisibility(View.GONE);
        if (SearchUtil.schoolSearch != null && !SearchUtil.schoolSearch.isEmpty()) {
            schoollayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < 3 && i < SearchUtil.schoolSearch.size(); i++) {
                addline(schoollist);
                SearchData data = SearchUtil.schoolSearch.get(i);
                View item = getItem();
                // The school section follows the same pattern, using code 3.
                ItemHolder.setData(SearchTotalActivity.this, (ItemHolder) item.getTag(), data, key, 3);
                schoollist.addView(item);
            }
            if (SearchUtil.schoolSearch.size() > 3)
                schoolmore.setVisibility(View.VISIBLE);
            else
                schoolmore.setVisibility(View.GONE);
        } else
            schoollayout.setVisibility(View.GONE);

        if (SearchUtil.classSearch != null && !SearchUtil.classSearch.isEmpty()) {
            classlayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < 3 && i < SearchUtil.classSearch.size(); i++) {
                addline(classlist);
                SearchData data = SearchUtil.classSearch.get(i);
                View item = getItem();
                ItemHolder.setData(SearchTotalActivity.this, (ItemHolder) item.getTag(), data, key, 1);
                classlist.addView(item);
            }
            if (SearchUtil.classSearch.size() > 3)
                classmore.setVisibility(View.VISIBLE);
            else
                classmore.setVisibility(View.GONE);
        } else
            classlayout.setVisibility(View.GONE);

        if (SearchUtil.groupSearch != null && !SearchUtil.groupSearch.isEmpty()) {
            grouplayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < 3 && i < SearchUtil.groupSearch.size(); i++) {
                addline(grouplist);
                SearchData data = SearchUtil.groupSearch.get(i);
                View item = getItem();
                ItemHolder.setData(SearchTotalActivity.this, (ItemHolder) item.getTag(), data, key, 4);
                grouplist.addView(item);
            }
            if (SearchUtil.groupSearch.size() > 3)
                groupmore.setVisibility(View.VISIBLE);
            else
                groupmore.setVisibility(View.GONE);
        } else
            grouplayout.setVisibility(View.GONE);

        // The circle section follows the same pattern, using code 2.
        if (SearchUtil.circleSearch != null && !SearchUtil.circleSearch.isEmpty()) {
            circlelayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < 3 && i < SearchUtil.circleSearch.size(); i++) {
                addline(circlelist);
                SearchData data = SearchUtil.circleSearch.get(i);
                View item = getItem();
                ItemHolder.setData(SearchTotalActivity.this, (ItemHolder) item.getTag(), data, key, 2);
                circlelist.addView(item);
            }
            if (SearchUtil.circleSearch.size() > 3)
                circlemore.setVisibility(View.VISIBLE);
            else
                circlemore.setVisibility(View.GONE);

        } else
            circlelayout.setVisibility(View.GONE);
    }

    /**
     * 添加分割线
     */
    private void addline(LinearLayout parent) {
        // Dividers are plain views 1 px tall with a left inset of common_dp_20 and no tag, so
        // reccleView discards them instead of pooling them.
        View line = new View(SearchTotalActivity.this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lp.setMargins(getResources().getDimensionPixelSize(R.dimen.common_dp_20), 0, 0, 0);
        line.setLayoutParams(lp);
        line.setBackgroundColor(getResources().getColor(R.color.stroke_light));
        parent.addView(line);
    }

    /**
     * 自定义item缓存,并不断放入
     */
    private void reccleView(LinearLayout parent) {
        // Removes index 0 until the container is empty. Only tagged views, which are the
        // ItemHolder rows, go to the pool; untagged dividers are dropped.
        while (parent.getChildCount() > 0) {
            View view = parent.getChildAt(0);
            if (view.getTag() != null) {
                items.add(view);
            }
            parent.removeViewAt(0);
        }
    }

    /**
     * Pool of detached rows shared by all five sections. It grows only through reccleView and
     * shrinks as getItem hands views out.
     */
    private final List<View> items = new ArrayList<>();

    /**
     * 获取item
     */
    private View getItem() {
        // Reuses the oldest pooled view first and inflates a new row only when the pool is empty.
        // A reused view may come from a different section, which works because every section binds
        // its rows through ItemHolder.setData.
        if (items.isEmpty())
            return ItemHolder.inflate(SearchTotalActivity.this, null);
        return items.remove(0);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Cancel only finishes this screen; onDestroy then removes the listener and runs
                // the null-key search.
                switch (v.getId()) {
                    case R.id.search_cancel_text:
                        finish();
                        break;
                }
            }
        };
    }
}
