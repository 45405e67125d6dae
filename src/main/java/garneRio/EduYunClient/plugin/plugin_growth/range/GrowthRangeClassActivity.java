/*
 * Lets the user pick classes from the ids keyed in GrowthDBImpl.classArray and returns the chosen
 * ids to the calling activity. onCreate seeds selectedIds from the incoming intent and builds the
 * list with a select-all header. It then loads BaseClass records from DBCacheImpl; with two or
 * more classes it sorts them on a background thread before handing them to updateList on the main
 * thread. Row clicks and the header both edit the one shared selectedIds set, then refresh the
 * adapter and the select-all state. Leaving by back or by the title's left button always finishes
 * with RESULT_OK.
 */
package garneRio.EduYunClient.plugin.plugin_growth.range;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_growth.db.GrowthDBImpl;
import garneRio.EduYunClient.plugin.plugin_growth.util.FilterDataUtil;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ClassNameSortUtils;
import garneRio.EduYunClient.view.GroupAvatar;

public class GrowthRangeClassActivity extends BaseTitleActivity {
    /**
     * Intent extra key for an integer list of class ids. onCreate reads it as the starting
     * selection and onClickLeft writes it back as the result.
     */
    public static final String RANGE_CLASS_IDS_KEY="classids";
    private ImageView allIcon;//全部选择图标
    private TextView allText;//全部选择文本
    /**
     * Ids of the checked classes. It starts from the caller's ids as given, so it may hold ids
     * that are not in classList.
     */
    private final Set<Integer> selectedIds = new HashSet<>();
    /**
     * Rows shown by ClassAdapter, replaced as a whole by updateList.
     */
    private final List<BaseClass> classList=new ArrayList<>();
    private ClassAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_range_listview);
        List<Integer> classids=getIntent().getIntegerArrayListExtra(RANGE_CLASS_IDS_KEY);
        if (classids != null && classids.size() > 0) {
            selectedIds.addAll(classids);
        }
        // initView must run before initData, because initData may call updateList at once, and
        // updateList uses mAdapter and the header views created in initView.
        initView();
        initData();
    }

    private void initData() {
        final List<BaseClass> list=new ArrayList<>();
        if(GrowthDBImpl.classArray!=null){
            int len=GrowthDBImpl.classArray.size();
            for(int i=0;i<len;i++){
                // Only the keys of classArray are used, and classes that DBCacheImpl cannot
                // resolve are dropped from the list.
                BaseClass baseClass=DBCacheImpl.getBaseClass(GrowthDBImpl.classArray.keyAt(i));
                if(baseClass!=null)list.add(baseClass);
            }
        }
        // With zero or one class there is nothing to sort, so the list is shown directly on the
        // calling thread.
        if (list.size() < 2) {
            updateList(list);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ClassNameSortUtils sortUtils = ClassNameSortUtils.getInstance();
                    // Sorting happens off the main thread. The list is local and is only handed to
                    // updateList after the sort, so no other code touches it in the meantime.
                    Collections.sort(list, new Comparator<BaseClass>() {
                        @Override
                        public int compare(BaseClass o1, BaseClass o2) {
                            // A class with an empty name is ordered by its class_remark instead.
                            String s1 = TextUtils.isEmpty(o1.name) ? o1.class_remark : o1.name;
                            String s2 = TextUtils.isEmpty(o2.name) ? o2.class_remark : o2.name;
                            int ret = sortUtils.compareGradeClassName(s1, s2);
                            // Equal names fall back to class_id order. For example, ids 7 and 4
                            // give 7 - 4 = 3, so 4 comes first.
                            if (ret == 0) {
                                ret = o1.class_id - o2.class_id;
                            }
                            return ret;
                        }
                    });
                    // updateList changes adapter data and views, so it is posted back to the main
                    // looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            updateList(list);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Copies the given list into classList, so later changes to the argument do not affect the
     * rows. It then recomputes the select-all state from selectedIds.
     */
    public void updateList(@NonNull List<BaseClass> list) {
        classList.clear();
        classList.addAll(list);
        mAdapter.notifyDataSetChanged();
        updateAllIcon(FilterDataUtil.allClassesSelected(selectedIds));
    }

    @Override
    public void initTitle() {
        setTitleMiddle("班级");
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        // The extra is only set when something is selected, so an empty selection returns an
        // intent with no id list.
        Intent intent = new Intent();
        if (selectedIds.size() > 0) {
            intent.putIntegerArrayListExtra(RANGE_CLASS_IDS_KEY,new ArrayList<>(selectedIds));
        }
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Back behaves like the left title button, so the selection is returned in both cases.
     */
    @Override
    public void onBackPressed() {
        onClickLeft();
    }

    private void initView() {
        ListView listView = (ListView) findViewById(R.id.growth_range_listview);
        LayoutInflater inflater = LayoutInflater.from(this);
        View headerView = inflater.inflate(R.layout.view_growth_range_listview_head, listView, false);
        allIcon = (ImageView) headerView.findViewById(R.id.selected_icon);
        allText = (TextView) headerView.findViewById(R.id.selected_text);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header toggles between all and none, and the "all" test compares counts
                // only. With 3 entries in classArray and 3 ids selected, a click clears the set.
                // Otherwise the set is cleared and refilled by FilterDataUtil.selectedAllClass.
                if(GrowthDBImpl.classArray!=null) {
                    int size=GrowthDBImpl.classArray.size();
                    if (size > 0) {
                        final boolean isAll= size==selectedIds.size();
                        selectedIds.clear();
                        if (!isAll)FilterDataUtil.selectedAllClass(selectedIds);
                        mAdapter.notifyDataSetChanged();
                        updateAllIcon(!isAll);
                    }
                }
            }
        });

        View footerView = inflater.inflate(R.layout.view_growth_range_listview_foot, listView, false);
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        mAdapter = new ClassAdapter();
        listView.setAdapter(mAdapter);

        // Sets the header's initial state before any class data arrives.
        updateAllIcon(FilterDataUtil.allClassesSelected(selectedIds));
    }

    private void updateAllIcon(boolean isAll) {
        // The icon's look follows its selected state, and the label switches between "取消全选" and
        // "全选".
        allIcon.setSelected(isAll);
        if (isAll) {
            allText.setText("取消全选");
        } else {
            allText.setText("全选");
        }
    }

    private class ClassAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return classList.size();
        }

        @Override
        public BaseClass getItem(int position) {
            return classList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VHolder holder;
            View view;
            if (convertView == null) {
                holder = new VHolder();
                view = LayoutInflater.from(GrowthRangeClassActivity.this).inflate(R.layout.view_growth_range_listview_item, parent, false);
                holder.name = (TextView) view.findViewById(R.id.name_text);
                holder.news = (TextView) view.findViewById(R.id.extend_text);
                holder.news.setHint("暂无公告");
                holder.icon = (ImageView) view.findViewById(R.id.selected_icon);
                holder.avatar = (GroupAvatar) view.findViewById(R.id.view_image);
                holder.avatar.setGroupDefaultDrawable(getResources().getDrawable(R.drawable.classiconrounded), new ColorDrawable(0xffdddedf));
                holder.avatar.setUserDefaultDrawable(ResourcesUtil.getInstance(GrowthRangeClassActivity.this).getDefaultHeadDrawable());
                view.setTag(holder);
                // The listener is attached once per inflated row and reads the holder from the tag
                // at click time. It therefore acts on whichever class the recycled row currently
                // shows, which is why getView updates holder.classD on every bind.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final VHolder vh = (VHolder) v.getTag();
                        if (vh != null) {
                            // Clicking toggles this class id in selectedIds, then redraws all rows
                            // and the header state.
                            if (selectedIds.contains(vh.classD.class_id)) {
                                selectedIds.remove(vh.classD.class_id);
                            } else {
                                selectedIds.add(vh.classD.class_id);
                            }
                            notifyDataSetChanged();
                            updateAllIcon(FilterDataUtil.allClassesSelected(selectedIds));
                        }
                    }
                });
            } else {
                holder = (VHolder) convertView.getTag();
                view = convertView;
            }
            // Every bound field is set on each call, since convertView may still show a previous
            // row's class and selection.
            BaseClass classD = getItem(position);
            holder.classD = classD;
            // The name text comes from DBCacheImpl.getClassName by id, not from the BaseClass name
            // used for sorting.
            holder.name.setText(DBCacheImpl.getClassName(classD.class_id));
            holder.news.setText(classD.news);
            holder.avatar.setGroupUrls(classD.getImgs());
            holder.icon.setSelected(selectedIds.contains(classD.class_id));
            return view;
        }

        class VHolder {
            BaseClass classD;
            TextView name;
            TextView news;
            ImageView icon;
            GroupAvatar avatar;
        }
    }

}
