/*
 * Backs a two-level list for choosing teacher groups and their members, where each group row has
 * its own check mark and its members are the child rows. The selection is one HashSet<Long>
 * holding both group ids and member uids. The caller supplies it through getIsCheckItem or
 * ChangeAllCheck, and this adapter then edits it in place. Member lists are re-read from
 * DBCacheImpl.getSchoolGroupTeachers on every count, child lookup and group render. Tapping a
 * group's check mark toggles the group and its members, re-derives the other groups' marks,
 * updates the activity's select-all controls and redraws.
 */
package garneRio.EduYunClient.plugin.plugin_notice.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_notice.EduNoticePublishChooseGroupActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_tgroup;
import garneRio.EduYunClient.util.ListUtil;

public class SelectGroupAdapter extends BaseExpandableListAdapter {
    private List<t_tgroup> list;
    /**
     * Used to inflate rows and to reach the select-all widgets and flag written by ChangeAllCheck;
     * the single-argument constructor leaves it null.
     */
    private EduNoticePublishChooseGroupActivity context;
    /**
     * The caller's own set, changed here rather than copied. While it is null, group rows skip
     * marks and counts, and child rows draw unchecked.
     */
    private HashSet<Long> checkedIds;
    public SelectGroupAdapter(EduNoticePublishChooseGroupActivity context, List<t_tgroup> list){
        this.list=list;
        this.context=context;
    }
    public SelectGroupAdapter(List<t_tgroup> list){
        this.list=list;
    }


    public void getIsCheckItem(HashSet<Long> checkedIds){
        // Kept by reference, so later taps edit the caller's set.
        this.checkedIds=checkedIds;
        notifyDataSetChanged();//刷新界面
    }
    //有成员未选中时，取消该组的选中状态
    public void removeChose(Collection<Long> checkedIds,boolean s){
        // With s true, a group loses its mark as soon as any member uid is missing, so members 5
        // and 6 with only 5 checked clear the group id. With s false, any present member uid
        // clears it instead. Groups without members are left unchanged.
        for(t_tgroup t_group:list){
            List<PersonData> persons = DBCacheImpl.getSchoolGroupTeachers(t_group.teacher_group_id);
            for(PersonData data:persons){
                if(checkedIds.contains(data.uid)&&!s){
                    checkedIds.remove((long)t_group.teacher_group_id);
                    continue;
                }
                if(s){
                    if(!checkedIds.contains(data.uid)){
                        checkedIds.remove((long)t_group.teacher_group_id);
                    }
                }
            }
        }
    }
    //当所有项都选中，班级状态选中
    public void addChose(Collection<Long> checkedIds){
        // Each checked member re-adds the group id and the first unchecked one removes it and
        // stops. Members 5 and 6 with 6 missing end unmarked, and both checked end marked. Groups
        // without members keep their mark.
        for(t_tgroup t_group:list){
            List<PersonData> persons = DBCacheImpl.getSchoolGroupTeachers(t_group.teacher_group_id);
            for(PersonData data:persons){
                if(checkedIds.contains(data.uid)){
                    checkedIds.add((long)t_group.teacher_group_id);
                    continue;
                }else {
                    checkedIds.remove((long)t_group.teacher_group_id);
                    break;
                }
            }
        }
    }

    //全选状态改变
    public void ChangeAllCheck(HashSet<Long> checkedIds){
        // Walks the groups in order: the controls show selected while group ids are found and
        // switch to unselected at the first missing one. They end selected only if every group id
        // is present. A null set or an empty group list leaves them as they were.
        this.checkedIds=checkedIds;
        if(checkedIds!=null){
            for(t_tgroup t_group:list){
                if(checkedIds.contains((long)t_group.teacher_group_id)){
                    context.iv_checkAll.setImageResource(R.drawable.invite_selected);
                    context.tv_checkAll.setText("取消全选");
                    context.isAllCheck=true;
                    continue;
                }else {
                    context.iv_checkAll.setImageResource(R.drawable.invite_unselected);
                    context.tv_checkAll.setText("全选");
                    context.isAllCheck=false;
                    break;
                }
            }
        }

    }

    @Override
    public int getGroupCount() {
        return list.size();
    }//获取组数量

    @Override
    public int getChildrenCount(int groupPosition) {
        // Queries the cache on each call, as getChild does, so both follow the current cache
        // contents.
        return DBCacheImpl.getSchoolGroupTeachers(list.get(groupPosition).teacher_group_id).size();
    }//获取每组中子项的数量

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }//获取组

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return DBCacheImpl.getSchoolGroupTeachers(list.get(groupPosition).teacher_group_id).get(childPosition);
    }//获取子项

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }//组ID

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }//子项ID

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * 每组的组View
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = new GroupViewHolder();
        final List<PersonData> list_person=DBCacheImpl.getSchoolGroupTeachers(list.get(groupPosition).teacher_group_id);
        if (convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.item_select_group,parent,false);
            holder.imageView = convertView.findViewById(R.id.iv_select);
            holder.textView=convertView.findViewById(R.id.tv_group_name);
            holder.arrow=convertView.findViewById(R.id.iv_show_arrow);
            convertView.setTag(holder);
        }else {
            holder=(GroupViewHolder)convertView.getTag();
        }
        // The plain name is set first so that a reused row does not keep an earlier group's count.
        // It is replaced below when any member is checked.
        holder.textView.setText(list.get(groupPosition).name);

        if(ListUtil.isEmpty(list_person)){
            holder.arrow.setVisibility(View.GONE);
        }else {
            holder.arrow.setVisibility(View.VISIBLE);
        }

        if(isExpanded){
            holder.arrow.setImageResource(R.drawable.close_group);
        }else {
            holder.arrow.setImageResource(R.drawable.open_group);

        }
        if (checkedIds!=null){
            // Counts the checked members of this group whether or not the group id itself is
            // marked.
            int a=0;
            for (PersonData data:list_person) {
                if(checkedIds.contains(data.uid)){
                    a++;
                }
            }
            // The (long) cast makes the key box to Long; an Integer key would never equal the
            // set's Long entries.
            if(checkedIds.contains((long)list.get(groupPosition).teacher_group_id)){
                holder.imageView.setImageResource(R.drawable.invite_selected);
            }else {
                holder.imageView.setImageResource(R.drawable.invite_unselected);
            }
            if(a>0){
                // For a group named Math with 2 of 5 members checked, this builds Math(2/5). The
                // span runs from the first '(' up to but not including the last '/', so "(2" is
                // colored.
                String s=String.format("%s(%s/%s)",list.get(groupPosition).name,String.valueOf(a),String.valueOf(list_person.size()));
                SpannableStringBuilder ss;
                ss=new SpannableStringBuilder(s);
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ffa500")),s.indexOf("("),s.lastIndexOf("/"), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                holder.textView.setText(ss);
            }
        }

        final GroupViewHolder groupHolder = holder;
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long teacher_group_id= list.get(groupPosition).teacher_group_id;
                List<Long> personIds = new ArrayList<>();
                for(PersonData data:list_person){
                    personIds.add(data.uid);
                }

                // Dereferences checkedIds, so a set must be supplied before any group is tapped.
                // Unchecking removes the group id and all member uids; checking adds both.
                if(checkedIds.contains(teacher_group_id)){
                    checkedIds.remove(teacher_group_id);
                    checkedIds.removeAll(personIds);
                    groupHolder.imageView.setImageResource(R.drawable.invite_unselected);
                    // Only ids -1 and -2 skip the all-groups recheck, so for other ids any group
                    // sharing these uids updates its mark too.
                    if(!itsParentOrTeacher(teacher_group_id))
                        removeChose(checkedIds,true);
                }else {
                    checkedIds.add(teacher_group_id);
                    checkedIds.addAll(personIds);
                    groupHolder.imageView.setImageResource(R.drawable.invite_selected);
                    if(!itsParentOrTeacher(teacher_group_id))
                        addChose(checkedIds);
                }
                // Updates the select-all controls from the new set before getIsCheckItem redraws
                // every row.
                ChangeAllCheck(checkedIds);
                getIsCheckItem(checkedIds);
            }
        });


        return convertView;
    }
    /**
     * 每组中子项的View
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        GroupViewHolder holder=new GroupViewHolder();
        // Goes through getChild, so each child row reads the member list from the cache again.
        PersonData person=(PersonData)getChild(groupPosition,childPosition);
        if(convertView==null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_publish_select_group_item, parent, false);
            holder.imageView = convertView.findViewById(R.id.publish_select_group_item_image);
            holder.textView = convertView.findViewById(R.id.publish_select_group_item_text);
            convertView.setTag(holder);
        }else{
            holder=(GroupViewHolder) convertView.getTag();
        }
        // Falls back to nick_name when real_name is null or empty.
        holder.textView.setText(TextUtils.isEmpty(person.real_name)?person.nick_name:person.real_name);
        if(checkedIds!=null&&checkedIds.contains(person.uid)){
            holder.imageView.setImageResource(R.drawable.invite_selected);
        }else {
            holder.imageView.setImageResource(R.drawable.invite_unselected);
        }
        return convertView;
    }
    //子选项是否可点击
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    private boolean itsParentOrTeacher(long teacher_group_id){
        if(teacher_group_id==-1||teacher_group_id==-2){
            return true;
        }
        return false;
    }

    /**
     * Shared by both row kinds; child rows leave arrow null because their binding never looks it
     * up.
     */
    class GroupViewHolder {
        public ImageView imageView;
        public TextView textView;
        public ImageView arrow;
    }
}
