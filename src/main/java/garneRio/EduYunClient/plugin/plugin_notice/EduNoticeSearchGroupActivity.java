/*
 * Filters the teacher groups passed in through the intent by the typed query and shows them in an
 * expandable list where teachers, or whole groups, can be ticked and unticked. Each text change
 * runs getList, which rebuilds the shown groups in list and, through getChildList, the matching
 * teachers per group in childData; the adapter reads both. The selection lives in the uids set
 * from the "IntentData" extra, which click handlers change directly and which is returned as
 * "uids" with RESULT_OK when the cancel view is tapped.
 */
package garneRio.EduYunClient.plugin.plugin_notice;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_notice.adapter.SelectGroupAdapter;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_tgroup;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

public class EduNoticeSearchGroupActivity extends BaseTitleActivity {

    /**
     * Groups currently shown; the adapter holds this same instance, so getList edits it in place
     * and then notifies.
     */
    private List<t_tgroup> list = new ArrayList<>();
    /**
     * Selected ids; holds teacher uids and also the teacher_group_id of each group ticked through
     * its group checkbox.
     */
    private HashSet<Long> uids;
    private ExpandableListView listView;
    private SearchAdapter searchAdapter;
    private String searchData;
    /**
     * Every candidate group from the "list" extra; getList searches nothing when it is null.
     */
    private List<t_tgroup> tgroupList;

    /**
     * Matching teachers keyed by teacher_group_id. The adapter looks up every shown group here,
     * which works because getList fills an entry for each group in tgroupList before filling list.
     */
    private Map<Integer, List<PersonData>> childData = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked casts: the extras must really hold a HashSet of Long and a list of t_tgroup.
        uids = (HashSet<Long>) getIntent().getSerializableExtra("IntentData");
        tgroupList = (List<t_tgroup>) getIntent().getSerializableExtra("list");
        setContentView(R.layout.activity_search_group);
        initView();
    }

    private void initView() {
        listView = (ExpandableListView) findViewById(R.id.search_ex);
        // The default indicator is removed because getGroupView draws its own open or close arrow.
        listView.setGroupIndicator(null);
        searchAdapter = new SearchAdapter(list);
        listView.setAdapter(searchAdapter);
        final EditText edit = (EditText) findViewById(R.id.search_edt);
        final ImageView clearSearch = (ImageView) findViewById(R.id.search_clear_iv);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including clearing to "", which empties the list and hides
                // the clear icon.
                searchData = s.toString();
                clearSearch.setVisibility(TextUtils.isEmpty(searchData) ? View.GONE : View.VISIBLE);
                getList();
                // Expands every group after each refresh so matching teachers show without a tap.
                for (int i = 0; i < searchAdapter.getGroupCount(); i++) {
                    listView.expandGroup(i);
                }
            }
        });
        findViewById(R.id.search_cancle_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current selection is returned even though the view is labelled cancel.
                Intent intent = new Intent();
                intent.putExtra("uids", uids);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Uses the same childData lookup as getChild, so the clicked position maps to the
                // teacher the row shows.
                long uid = childData.get(list.get(groupPosition).teacher_group_id).get(childPosition).uid;
                // Toggles the uid; getIsCheckItem then receives the whole set whichever branch
                // ran. Returning true marks the click as handled.
                if (uids.contains(uid)) {
                    uids.remove(uid);
                    searchAdapter.removeChose(uids, false);
                } else {
                    uids.add(uid);
                    searchAdapter.addChose(uids);
                }
                searchAdapter.getIsCheckItem(uids);
                return true;
            }
        });
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which clears the results.
                edit.setText("");
            }
        });
    }

    @Override
    public void initTitle() {
        // Leaves the base title bar with no left, middle or right part.
        removeLeft();
        removeMid();
        removeRight();
    }

    /**
     * Serves children from childData, which holds only the teachers matching the query rather than
     * every member of the group.
     */
    private class SearchAdapter extends SelectGroupAdapter {

        public SearchAdapter(List<t_tgroup> list) {
            super(list);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childData.get(list.get(groupPosition).teacher_group_id).size();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childData.get(list.get(groupPosition).teacher_group_id).get(childPosition);
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View inView, ViewGroup viewGroup) {
            final ViewHolder finalGroupViewHolder;
            // A fresh holder is made on each call but is replaced by the tagged one when a view is
            // recycled.
            ViewHolder groupViewHolder = new ViewHolder();
            final List<PersonData> list_person = childData.get(list.get(groupPosition).teacher_group_id);
            if (inView == null) {
                inView = LayoutInflater.from(EduNoticeSearchGroupActivity.this).inflate(R.layout.item_select_group, viewGroup, false);
                groupViewHolder.imageView = (ImageView) inView.findViewById(R.id.iv_select);
                groupViewHolder.textView = (TextView) inView.findViewById(R.id.tv_group_name);
                groupViewHolder.arrow = (ImageView) inView.findViewById(R.id.iv_show_arrow);
                inView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (ViewHolder) inView.getTag();
            }
            groupViewHolder.textView.setText(list.get(groupPosition).name);
            if (isExpanded) {
                groupViewHolder.arrow.setImageResource(R.drawable.close_group);
            } else {
                groupViewHolder.arrow.setImageResource(R.drawable.open_group);
            }
            // Counts how many shown teachers are selected. With 5 teachers and 2 selected the icon
            // stays unselected and the label becomes "Math(2/5)". A group with no shown teachers
            // gives 0 == 0 and shows the selected icon.
            int choseCount = 0;
            if (uids != null) {
                for (PersonData p : list_person) {
                    if (uids.contains(p.uid)) {
                        choseCount++;
                    }
                }
                if (choseCount == list_person.size()) {
                    groupViewHolder.imageView.setImageResource(R.drawable.invite_selected);
                } else {
                    groupViewHolder.imageView.setImageResource(R.drawable.invite_unselected);
                }
                // With nothing selected the plain name set above is kept.
                if (choseCount > 0) {
                    String text = String.format("%s(%s/%s)", list.get(groupPosition).name, String.valueOf(choseCount), String.valueOf(list_person.size()));
                    SpannableStringBuilder spannable = new SpannableStringBuilder(text);
                    // Only the text from "(" up to "/" is coloured. For "Math(2/5)" that is "(2",
                    // where lastIndexOf("(") is 4 and lastIndexOf("/") is 6. The last occurrences
                    // are used so a "(" or "/" inside the group name itself is skipped.
                    spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ffa500")), text.lastIndexOf("("), text.lastIndexOf("/"), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    groupViewHolder.textView.setText(spannable);
                }
            }
            // 对于选中图标的点击事件，进行勾选相关操作
            finalGroupViewHolder = groupViewHolder;
            groupViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle is decided by whether the group id itself is in uids, not by
                    // choseCount. For group 7 with shown teachers 101 and 102, ticking adds 7, 101
                    // and 102, and unticking removes all three.
                    long group_id = list.get(groupPosition).teacher_group_id;
                    // Built from list_person, so only teachers matching the current query are
                    // added or removed, not the whole group.
                    List<Long> item_uids = new ArrayList<>();
                    for (PersonData p : list_person) {
                        item_uids.add(p.uid);
                    }
                    if (uids.contains(group_id)) { // 取消勾选，删除相关数据
                        uids.remove(group_id);
                        uids.removeAll(item_uids);
                        finalGroupViewHolder.imageView.setImageResource(R.drawable.invite_unselected);
                        removeChose(item_uids, true);
                    } else { // 勾选选项，添加相关数据
                        uids.add(group_id);
                        uids.addAll(item_uids);
                        finalGroupViewHolder.imageView.setImageResource(R.drawable.invite_selected);
                        addChose(item_uids);
                    }
                    // Passes the full selection after the group change.
                    getIsCheckItem(uids);
                }
            });

            return inView;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View inView, ViewGroup viewGroup) {
            ViewHolder holder = new ViewHolder();
            PersonData personData = childData.get(list.get(groupPosition).teacher_group_id).get(childPosition);
            if (inView == null) {
                inView = LayoutInflater.from(EduNoticeSearchGroupActivity.this).inflate(R.layout.view_publish_select_group_item, viewGroup, false);
                holder.imageView = (ImageView) inView.findViewById(R.id.publish_select_group_item_image);
                holder.textView = (TextView) inView.findViewById(R.id.publish_select_group_item_text);
                inView.setTag(holder);
            } else {
                holder = (ViewHolder) inView.getTag();
            }
            // Shows nick_name, falling back to real_name when the nickname is empty.
            holder.textView.setText(TextUtils.isEmpty(personData.nick_name) ? personData.real_name : personData.nick_name);
            if (uids != null && uids.contains(personData.uid)) {
                holder.imageView.setImageResource(R.drawable.invite_selected);
            } else {
                holder.imageView.setImageResource(R.drawable.invite_unselected);
            }
            return inView;
        }

        class ViewHolder {
            public ImageView imageView;
            public TextView textView;
            public ImageView arrow;
        }
    }

    /**
     * Rebuilds list from tgroupList for the current query. A HashSet keeps each group once even
     * when several of its teachers match, so the shown order follows hash iteration rather than
     * tgroupList order.
     */
    public void getList() {
        if (!TextUtils.isEmpty(searchData)) {
            if (!ListUtil.isEmpty(list)) {
                list.clear();
            }
            if (tgroupList != null) {
                Set<t_tgroup> searchList = new HashSet<>();
                for (t_tgroup t : tgroupList) {
                    // The same teachers are read again in getChildList for the child rows.
                    List<PersonData> personDataList = DBCacheImpl.getSchoolGroupTeachers(t.teacher_group_id);
                    for (PersonData personData : personDataList) {
                        // The name test sits inside the teacher loop, so a group with no teachers
                        // can never match by name alone. A group matched only by name can end up
                        // with an empty child list.
                        if (t.name.contains(searchData)) {
                            searchList.add(t);
                        } else if (String.valueOf(personData.uid).contains(searchData)) {
                            searchList.add(t);
                        } else if (String.valueOf(personData.real_name).contains(searchData)) {
                            searchList.add(t);
                        } else if (personData.tel.contains(searchData)) {
                            searchList.add(t);
                        }
                    }
                    // Runs for every group, matching or not, so childData has an entry for each
                    // one list may contain.
                    getChildList(t.teacher_group_id);
                }
                list.addAll(searchList);
            }
        } else {
            // An empty query empties list; childData entries are left as they were.
            list.clear();
        }
        // Notifies in both branches so the view always reflects list.
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the teachers of one group whose real_name, tel or uid contains the query, using
     * case-sensitive substring tests. A query of "13" matches tel "13800..." or uid 2134.
     */
    private void getChildList(int groupId) {
        List<PersonData> childList = new ArrayList<>();
        if (!TextUtils.isEmpty(searchData)) {
            List<PersonData> pList = DBCacheImpl.getSchoolGroupTeachers(groupId);
            for (PersonData personData : pList) {
                if (personData.real_name.contains(searchData) || String.valueOf(personData.tel).contains(searchData) || String.valueOf(personData.uid).contains(searchData)) {
                    childList.add(personData);
                }
            }
            // Replaces any entry from an earlier query for this group.
            childData.put(groupId, childList);
        }
    }
}
