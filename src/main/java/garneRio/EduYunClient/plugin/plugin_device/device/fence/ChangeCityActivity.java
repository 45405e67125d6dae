/*
 * Lets the user pick a city and hands it back to the caller as an activity result. onCreate reads
 * the "city" extra, builds the views in init, then loads every city on CityDataDBImpl.DB_THREAD.
 * There the cities are grouped under the first uppercase letter that PinyinUtil gives for each
 * name, and the letters and the names are sorted. The finished index is stored in charList and
 * mapcitys on the UI thread, which feeds both the expandable letter list and the 500 ms delayed
 * prefix search. Tapping a city in either list sets RESULT_OK with the chosen CityData under
 * "city" and finishes.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.fence;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_device.device.fence.city.CityData;
import garneRio.EduYunClient.plugin.plugin_device.device.fence.city.CityDataDBImpl;
import garneRio.EduYunClient.support.layout.DividerItemDecoration;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.PinyinUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.NoScrollExpandableListView;
import garneRio.EduYunClient.view.NoScrollGridView;

public class ChangeCityActivity extends BaseTitleActivity {
    /**
     * Taken from the "city" intent extra; the current-city label is shown only when this is
     * non-empty.
     */
    String currentCity;
    ScrollView mainLayout;
    EditText searchEdit;
    TextView currentCityView;
    HotCityAdapter hotCityAdapter;
    NoScrollGridView hotView;
    LinearLayout hotLayout;
    CityAdapter cityAdapter;
    NoScrollExpandableListView cityExpandableListView;
    RecyclerView searchRecyclerView;
    SearchAdapter searchAdapter;

    /**
     * Read by HotCityAdapter; while it is null the adapter count is zero and the hot-city section
     * is hidden.
     */
    List<CityData> hotCityDatas;
    /**
     * Sorted group letters. They stay null until the background load finishes, so CityAdapter
     * reports zero groups until then.
     */
    List<Character> charList;
    /**
     * Maps each letter to its cities in collator order; getSearchList returns an empty list while
     * this is null.
     */
    Map<Character, List<CityData>> mapcitys;

    /**
     * The current search results, shared by SearchAdapter for drawing and by SearchHolder clicks,
     * which index it by position.
     */
    List<CityData> searchCityDatas;
    /**
     * The last non-empty trimmed search text, which the delayed search runnable compares against.
     */
    String searchStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_city);
        // Read before init because init decides the current-city label from it.
        currentCity = getIntent().getStringExtra("city");
        init();
        // The loading indicator stays up until the UI-thread runnable below calls dismissLoad.
        showLoad();
        CityDataDBImpl.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the database thread and fills local variables, not the fields, so the
                // adapters never see a partly built map.
                CityDataDBImpl cityDataDB = new CityDataDBImpl(ChangeCityActivity.this);
                List<CityData> cityDatas = cityDataDB.getCity();
                List<Character> charList = null;
                Map<Character, List<CityData>> mapcitys = null;
                // If getCity returns null, both locals stay null and the list shows no groups.
                if (cityDatas != null) {
                    Set<Character> charSet = new HashSet<>();
                    mapcitys = new HashMap<>();
                    for (CityData c : cityDatas) {
                        // Cities for which getFirstUppChar returns null are left out of both the
                        // list and the search.
                        Character ch = PinyinUtil.getFirstUppChar(c.name);
                        if (ch != null) {
                            // The set keeps one entry per letter; three cities under 'B' give a
                            // single 'B' group.
                            if (!charSet.contains(ch)) {
                                charSet.add(ch);
                            }
                            // Reuse the letter's existing list or start one; the put afterwards is
                            // harmless when the list was already in the map.
                            List<CityData> list = null;
                            if (mapcitys.containsKey(ch)) {
                                list = mapcitys.get(ch);
                            }
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            list.add(c);
                            mapcitys.put(ch, list);
                        }
                    }
                    charList = new ArrayList<>(charSet);
                    // Character sorts by char code, so the groups appear as 'A', 'B', 'C' and so
                    // on.
                    Collections.sort(charList);
                    // A Chinese-locale Collator orders the names inside each letter group, which
                    // plain String order would not.
                    final Collator collator = Collator.getInstance(Locale.CHINA);
                    for (List<CityData> list : mapcitys.values()) {
                        if (list != null) {
                            Collections.sort(list, new Comparator<CityData>() {
                                @Override
                                public int compare(CityData o1, CityData o2) {
                                    return collator.compare(o1.name, o2.name);
                                }
                            });
                        }
                    }
                }
                final List<Character> finalCharList = charList;
                final Map<Character, List<CityData>> finalMapCitys = mapcitys;
                // The fields, the adapter and the list view are changed only on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoad();
                        ChangeCityActivity.this.charList = finalCharList;
                        ChangeCityActivity.this.mapcitys = finalMapCitys;
                        // The adapter is notified before the groups are expanded, because
                        // getGroupCount reads the new charList. Group clicks are consumed in init,
                        // so every group stays open.
                        cityAdapter.notifyDataSetChanged();
                        for (int i = 0; i < cityAdapter.getGroupCount(); i++) {
                            cityExpandableListView.expandGroup(i);
                        }
                    }
                });

            }
        });
    }

    @Override
    public void initTitle() {
        setTitleMiddle("切换城市");
        setDefaultBack();
    }

    private void init() {
        searchEdit = findViewById(R.id.fence_search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence c, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence c, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimming makes input that is only whitespace count as empty.
                String text = editable.toString().trim();
                // Empty input brings back the main panel and hides the search list.
                if (TextUtils.isEmpty(text)) {
                    if (mainLayout.getVisibility() != View.VISIBLE) {
                        mainLayout.setVisibility(View.VISIBLE);
                    }
                    if (searchRecyclerView.getVisibility() != View.GONE) {
                        // The list is cleared before update(null) so getItemCount drops to zero
                        // and no stale rows are drawn.
                        if (searchCityDatas != null && !searchCityDatas.isEmpty()) {
                            searchCityDatas.clear();
                            searchAdapter.update(null);
                        }
                        searchRecyclerView.setVisibility(View.GONE);
                    }
                    return;
                }
                searchStr = text;
                // search only once the text has stayed unchanged for the delay
                searchEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The search runs only if the trimmed text still equals searchStr.
                        // Clearing the box returns early without resetting searchStr, so a
                        // runnable still pending then sees a mismatch and does nothing.
                        String text = searchEdit.getText().toString().trim();
                        if (text.equals(searchStr)) {
                            searchCityDatas = getSearchList(text);
                            // With no match, the main panel stays visible and the result list is
                            // hidden and emptied.
                            if (searchCityDatas.isEmpty()) {
                                if (mainLayout.getVisibility() != View.VISIBLE) {
                                    mainLayout.setVisibility(View.VISIBLE);
                                }
                                if (searchRecyclerView.getVisibility() != View.GONE) {
                                    searchAdapter.update(null);
                                    searchRecyclerView.setVisibility(View.GONE);
                                }
                            } else {
                                if (mainLayout.getVisibility() != View.GONE) {
                                    mainLayout.setVisibility(View.GONE);
                                }
                                if (searchRecyclerView.getVisibility() != View.VISIBLE) {
                                    searchRecyclerView.setVisibility(View.VISIBLE);
                                }
                                // Passing the text as key makes each row highlight the matched
                                // prefix.
                                searchAdapter.update(text);
                            }
                        }
                    }
                }, 500);
            }
        });
        searchRecyclerView = findViewById(R.id.search_recyclerview);
        searchRecyclerView.setHasFixedSize(true);
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchAdapter = new SearchAdapter();
        searchRecyclerView.setAdapter(searchAdapter);
        searchRecyclerView.setItemAnimator(new DefaultItemAnimator());
        searchRecyclerView.addItemDecoration(new DividerItemDecoration(new ColorDrawable(getResources().getColor(R.color.stroke_dark)), 1));
        // SearchAdapter does not override getItemViewType, so every row uses view type 0, and up
        // to 15 of them are kept for reuse.
        searchRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 15);

        currentCityView = findViewById(R.id.fence_current_city);
        if (TextUtils.isEmpty(currentCity)) {
            currentCityView.setVisibility(View.GONE);
        } else {
            currentCityView.setVisibility(View.VISIBLE);
            currentCityView.setText("当前城市：" + currentCity);
        }
        hotLayout = findViewById(R.id.hot_city_layout);
        hotView = findViewById(R.id.hot_city_view);
        hotCityAdapter = new HotCityAdapter();
        hotView.setAdapter(hotCityAdapter);
        // Visibility is set once here from the count; nothing shown changes it later.
        if (hotCityAdapter.getCount() == 0) {
            hotLayout.setVisibility(View.GONE);
        } else {
            hotLayout.setVisibility(View.VISIBLE);
        }
        mainLayout = findViewById(R.id.show_panel);
        cityExpandableListView = findViewById(R.id.city_listview);
        cityAdapter = new CityAdapter();
        cityExpandableListView.setAdapter(cityAdapter);
        // Returning true consumes group clicks, so the letter groups cannot be collapsed.
        cityExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });
    }

    /**
     * Two cases. If PinyinUtil gives a letter for key, only that letter's bucket is scanned and
     * names whose first key.length() characters equal key are kept. Otherwise a single Latin
     * letter returns that whole bucket, so "b" returns every city under 'B'. Any other key returns
     * an empty list.
     */
    private List<CityData> getSearchList(String key) {
        List<CityData> result = new ArrayList<>();
        if (TextUtils.isEmpty(key) || mapcitys == null) {
            return result;
        }
        Character c = PinyinUtil.getFirstUppChar(key);
        if (c != null) {
            if (mapcitys.containsKey(c)) {
                List<CityData> citys = mapcitys.get(c);
                if (citys != null && !citys.isEmpty()) {
                    int len = key.length();
                    for (CityData city : citys) {
                        // Checking the length before substring avoids
                        // StringIndexOutOfBoundsException on names shorter than the key.
                        if (!TextUtils.isEmpty(city.name) && city.name.length() >= len) {
                            if (key.equals(city.name.substring(0, len))) {
                                result.add(city);
                            }
                        }
                    }
                }
            }
        } else {
            if (key.length() == 1) {
                // Uppercasing lets a lowercase letter match the uppercase map keys; the range
                // check then rejects digits and symbols.
                char c1 = key.toUpperCase(Locale.getDefault()).charAt(0);
                if (c1 >= 'A' && c1 <= 'Z') {
                    // c1 is autoboxed to Character, so the lookup matches the map's Character
                    // keys.
                    if (mapcitys.containsKey(c1)) {
                        List<CityData> citys = mapcitys.get(c1);
                        if (citys != null && !citys.isEmpty()) {
                            result.addAll(citys);
                        }
                    }
                }
            }
        }
        return result;
    }

    final class HotCityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (hotCityDatas == null) {
                return 0;
            }
            return hotCityDatas.size();
        }

        @Override
        public CityData getItem(int position) {
            return hotCityDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given; the inflated item root is cast to
            // TextView below.
            if (convertView == null) {
                convertView = LayoutInflater.from(ChangeCityActivity.this).inflate(R.layout.item_hot_city, parent, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(getItem(position).name);
            return convertView;
        }
    }

    final class CityAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            // Returning zero while charList is null keeps the list empty before the load
            // completes.
            if (charList == null) {
                return 0;
            }
            return charList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Also guards the window before loading ends. A letter mapped to null shows a header
            // with no children.
            if (mapcitys == null) {
                return 0;
            }
            if (mapcitys.get(charList.get(groupPosition)) == null) {
                return 0;
            }
            return mapcitys.get(charList.get(groupPosition)).size();
        }

        @Override
        public Character getGroup(int groupPosition) {
            return charList.get(groupPosition);
        }

        @Override
        public CityData getChild(int groupPosition, int childPosition) {
            // No null check here; the list calls this only for positions below getChildrenCount.
            return mapcitys.get(getGroup(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView textView;
            // The TextView is stored as the tag so reused group views skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(ChangeCityActivity.this).inflate(R.layout.item_city_group, parent, false);
                textView = convertView.findViewById(R.id.item_name);
                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }
            textView.setText(getGroup(groupPosition) + "");
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            CityHolder holder;
            if (convertView != null) {
                holder = (CityHolder) convertView.getTag();
            } else {
                holder = new CityHolder();
                convertView = LayoutInflater.from(ChangeCityActivity.this).inflate(R.layout.item_city, parent, false);
                holder.name = convertView.findViewById(R.id.city_name);
                holder.divider = convertView.findViewById(R.id.item_divider);
                holder.bottom = convertView.findViewById(R.id.item_bottom);
                convertView.setTag(holder);
            }
            // The last child of a group shows the bottom view instead of the divider, separating
            // one letter group from the next.
            if (isLastChild) {
                holder.divider.setVisibility(View.GONE);
                holder.bottom.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
                holder.bottom.setVisibility(View.GONE);
            }
            holder.name.setText(getChild(groupPosition, childPosition).name);
            // The click is set on the name view because isChildSelectable returns false. Each bind
            // attaches a fresh listener carrying the current positions.
            holder.name.setOnClickListener(new cityClickListener(groupPosition, childPosition));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        final class CityHolder {
            public TextView name;
            View divider;
            View bottom;
        }
    }

    /**
     * Holds the group and child positions and looks up the city through cityAdapter.getChild only
     * when tapped.
     */
    final class cityClickListener extends UnDoubleClickListener {
        int group;
        int child;

        cityClickListener(int group, int child) {
            this.group = group;
            this.child = child;
        }

        @Override
        public void onUnDoubleClick(View view) {
            Intent intent = new Intent();
            // This putExtra call compiles only if CityData is Serializable or Parcelable; the
            // caller reads it back under "city".
            intent.putExtra("city", cityAdapter.getChild(group, child));
            // Sets RESULT_OK with the chosen city, then finish returns control to the starting
            // activity.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    final class SearchAdapter extends RecyclerView.Adapter<SearchHolder> {
        String key;
        int selectColor;

        SearchAdapter() {
            // The color used to highlight the matched prefix in each result row.
            selectColor = getResources().getColor(R.color.app_common_color);
        }

        @Override
        public int getItemCount() {
            if (searchCityDatas == null) {
                return 0;
            }
            return searchCityDatas.size();
        }

        @Override
        public void onBindViewHolder(SearchHolder holder, int position) {
            // A null key, set by update(null), shows the plain name.
            if (TextUtils.isEmpty(key)) {
                holder.name.setText(searchCityDatas.get(position).name);
            } else {
                SpannableStringBuilder builder = new SpannableStringBuilder(searchCityDatas.get(position).name);
                // The span covers the first key.length() characters. In the prefix case every kept
                // name is at least that long. In the single-letter case key has one character, so
                // only the first character is colored.
                builder.setSpan(new ForegroundColorSpan(selectColor), 0, key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.name.setText(builder);
            }
        }

        @Override
        public SearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SearchHolder(LayoutInflater.from(ChangeCityActivity.this).inflate(R.layout.item_city_search, parent, false));
        }

        /**
         * Stores the key for onBindViewHolder and redraws every row, since the backing list was
         * replaced in place of per-item changes.
         */
        void update(String key) {
            this.key = key;
            notifyDataSetChanged();
        }
    }

    final class SearchHolder extends RecyclerView.ViewHolder {
        public TextView name;

        SearchHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.city_name);
            name.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    Intent intent = new Intent();
                    // getLayoutPosition indexes searchCityDatas as it is now, so the city returned
                    // matches the row the user sees.
                    intent.putExtra("city", searchCityDatas.get(getLayoutPosition()));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }
}
