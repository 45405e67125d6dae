/*
 * Shows the current user's school as an expandable list of grades, each opening to its classes,
 * under a banner header. Tapping a class opens LivelyDataActivity for that class id. onCreate
 * inflates the banner, initView wires the list and adapter, and initData builds grade groups from
 * static DBCache lookups. It sorts them on a worker thread and hands the result back to the UI
 * thread. gradelist is the one shared state: the adapter reads it, and it is filled only on the UI
 * thread after sorting finishes.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.lively;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.GradeData;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_grade;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ClassNameSortUtils;

/**
 * 活跃度
 */

public class LivelyActivity extends BaseTitleActivity {
    /**
     * Backing data for LivelyAdapter. It starts empty, so the list shows nothing until initData's
     * worker posts the sorted grades, and it is never reassigned.
     */
    private final List<GradeData> gradelist;

    private LivelyAdapter mAdapter;
    private ImageView img_bannertop;

    public LivelyActivity() {
        gradelist = new ArrayList<>();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("活跃度");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homeschool_leave_choosestudent);
        // Inflated with no parent because it becomes a list header in initView, which therefore
        // has to run after this line.
        img_bannertop = (ImageView) LayoutInflater.from(this).inflate(R.layout.liveactivity_bannertop, null);
        initView();
        initData();
    }

    private void initView() {
        ExpandableListView student_list = (ExpandableListView) findViewById(R.id.student_list);
        mAdapter = new LivelyAdapter();
        // The banner is added before setAdapter, the order older ListView-based widgets require
        // for headers. The group and child positions passed to onChildClick index the adapter
        // data, not the header.
        student_list.addHeaderView(img_bannertop);
        student_list.setAdapter(mAdapter);
        // Null removes the default expand indicator; getGroupView rotates its own lively_go image
        // instead.
        student_list.setGroupIndicator(null);

        student_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(LivelyActivity.this, LivelyDataActivity.class);
                // Positions index gradelist directly, which matches what is on screen because the
                // adapter reads the same list.
                GradeData gradeData = gradelist.get(groupPosition);
                t_class t = gradeData.list_class.get(childPosition);
                // The class id travels under the key IntentData; LivelyDataActivity reads it back
                // with a default of 0.
                intent.putExtra("IntentData", t.class_id);
                startActivity(intent);
                return false;
            }
        });
    }
    /**
     * Builds grade groups from three static DBCache sparse arrays: school id to grades, grade id
     * to class ids, and class id to t_class. If any of the three is null, or the school has no
     * grades, list stays empty and the screen remains blank.
     */
    private void initData() {
        final List<GradeData> list = new ArrayList<>();
        if (DBCache.schoolGradeArray != null && DBCache.schoolGradeClassLists != null && DBCache.schoolclassData != null) {
            IdentityBean identity = BaseData.getInstance(this).getIdentity();
            SparseArray<t_grade> gradeSparseArray = DBCache.schoolGradeArray.get(identity.school_id, null);
            if (gradeSparseArray != null) {
                int size = gradeSparseArray.size();
                for (int index = 0; index < size; index++) {
                    t_grade grade = gradeSparseArray.valueAt(index);
                    List<Integer> classIds = DBCache.schoolGradeClassLists.get(grade.grade_id, null);
                    // A grade with no class-id list is skipped entirely.
                    if (classIds == null)
                        continue;
                    GradeData gradeData = new GradeData(grade);
                    for (int classId : classIds) {
                        t_class t_class = DBCache.schoolclassData.get(classId, null);
                        // Class ids with no cached t_class are dropped. A grade listing ids 3 and
                        // 7 where only 7 is cached ends up with one class.
                        if (t_class == null)
                            continue;
                        gradeData.list_class.add(t_class);
                    }
                    // A grade whose classes all failed to resolve is left out rather than shown as
                    // an empty group.
                    if (gradeData.list_class.size() > 0)
                        list.add(gradeData);
                }
            }
        }
        // Sorting runs off the UI thread on the local list only. gradelist is not touched here, so
        // the adapter never reads a list while it is being sorted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ClassNameSortUtils sortUtils = ClassNameSortUtils.getInstance();
                if (list.size() > 1) {
                    Collections.sort(list, new Comparator<GradeData>() {
                        @Override
                        public int compare(GradeData grade, GradeData t1) {
                            return sortUtils.compareGradeName(grade.grade_name, t1.grade_name);
                        }
                    });
                }

                // Classes inside each grade are ordered by class_name_single through
                // compareClassName, independently of the grade order above.
                for (GradeData gradeData : list) {
                    if (gradeData.list_class.size() > 1) {
                        Collections.sort(gradeData.list_class, new Comparator<t_class>() {
                            @Override
                            public int compare(t_class t_class, t_class t1) {
                                return sortUtils.compareClassName(t_class.class_name_single, t1.class_name_single);
                            }
                        });
                    }
                }
                // Results are merged and the adapter notified on the UI thread, where adapter data
                // changes belong. addAll appends, so running initData a second time would
                // duplicate every group.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gradelist.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    static class GroupViewHolder {
        public TextView textView;
        public ImageView imageView;
    }
    static class ChildViewHolder {
        public TextView textView;
    }
    private class LivelyAdapter extends BaseExpandableListAdapter{

        @Override
        public int getGroupCount() {
            return gradelist.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            GradeData gradeData = gradelist.get(groupPosition);
            return gradeData.list_class.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return gradelist.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            GradeData gradeData = gradelist.get(groupPosition);
            return gradeData.list_class.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Reuses the leave screen's row layout. The white background and visible arrow are set
         * once when a row is created, because recycled rows already carry them. Only the rotation
         * and the text change on each bind: 90 degrees when expanded, 0 when collapsed.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(LivelyActivity.this).inflate(R.layout.item_homeschool_leave_choosestudent, parent, false);
                holder = new GroupViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.every_item);
                holder.imageView = (ImageView) convertView.findViewById(R.id.lively_go);
                holder.textView.setBackgroundColor(Color.WHITE);
                holder.imageView.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            if (isExpanded) {
                holder.imageView.setRotation(90.0f);
            } else {
                holder.imageView.setRotation(0.0f);
            }
            holder.textView.setText(gradelist.get(groupPosition).grade_name);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                // Child rows share the every_item text id but hide the lively_go arrow.
                convertView = LayoutInflater.from(LivelyActivity.this).inflate(R.layout.item_homeschool_leave_choosestudent_2, parent, false);
                holder = new ChildViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.every_item);
                convertView.findViewById(R.id.lively_go).setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            t_class classdata = gradelist.get(groupPosition).list_class.get(childPosition);
            // A null or empty remark shows only the single class name. Otherwise the remark
            // follows after one space, so name 2 with remark A gives "2 A".
            if (TextUtils.isEmpty(classdata.class_remark)) {
                holder.textView.setText(classdata.class_name_single);
            } else {
                holder.textView.setText(String.format("%s %s", classdata.class_name_single, classdata.class_remark));
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Must return true for onChildClick to fire on class rows.
            return true;
        }
    }

}
