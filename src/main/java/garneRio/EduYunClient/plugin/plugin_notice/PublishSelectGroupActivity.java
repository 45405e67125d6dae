/*
 * Lets the user pick the groups a notice goes to and returns them as a PublishSelectGroupIntent.
 * initData puts a built-in parents entry first in groupList. It then adds either a built-in
 * teachers entry, when the identity's school_id is 0, or the school's teacher groups from DBCache.
 * selectArray, keyed by teacher_group_id, is then filled from the previous selection. Row clicks
 * and the select-all row add or remove entries in selectArray and call checkAll, and onClickRight
 * turns selectArray back into flags, ids and display text.
 */
package garneRio.EduYunClient.plugin.plugin_notice;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_tgroup;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;

public class PublishSelectGroupActivity extends BaseTitleActivity {
    /**
     * Negative ids mark the two built-in entries. onClickRight reports them through flags rather
     * than in groupIds.
     */
    public static final int GROUP_ID_GENEARCH=-1;
    public static final int GROUP_ID_TEACHER=-2;
    private final List<t_tgroup> groupList=new ArrayList<>();
    private GroupAdapter mAdapter;
    private TextView allText;
    private ImageView allImage;
    /**
     * Selected groups keyed by teacher_group_id. Keys only come from entries of groupList, so its
     * size equals groupList's size exactly when every group is selected.
     */
    private final SparseArray<t_tgroup> selectArray=new SparseArray<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_select_group);
        initData();
        initView();
    }
    private void initData(){
        // Null when the caller passed nothing; in that case nothing is preselected.
        PublishSelectGroupIntent data=(PublishSelectGroupIntent)getIntent().getSerializableExtra("IntentData");
        IdentityBean identity=BaseData.getInstance(this).getIdentity();
        t_tgroup genearch=new t_tgroup();
        genearch.teacher_group_id=GROUP_ID_GENEARCH;
        genearch.name="家长";
        groupList.add(genearch);
        if(data!=null&&data.selectGenearch){
            selectArray.put(genearch.teacher_group_id,genearch);
        }

        // With school_id 0, only the built-in teachers entry is offered. Otherwise the school's
        // teacher groups from the cache are listed and no built-in teachers entry is added.
        if(identity.school_id==0){
            t_tgroup teacher=new t_tgroup();
            teacher.teacher_group_id=GROUP_ID_TEACHER;
            teacher.name="教师";
            groupList.add(teacher);
            if(data!=null&&data.selectTeacher){
                selectArray.put(teacher.teacher_group_id,teacher);
            }
        }else if(DBCache.schoolGroupArray != null) {
            SparseArray<t_tgroup> group = DBCache.schoolGroupArray.get(identity.school_id);
            if(group!=null){
                int count=group.size();
                for (int i=0;i<count;i++){
                    int id=group.keyAt(i);
                    t_tgroup t_group_=group.valueAt(i);
                    groupList.add(t_group_);
                    // The previous selection is matched by cache key, so stored ids with no group
                    // in the cache are dropped.
                    if(data!=null&&data.groupIds.contains(id)){
                        selectArray.put(id,t_group_);
                    }
                }
            }
        }

    }
    private void initView(){
        allImage=findViewById(R.id.select_group_all_image);
        allText=findViewById(R.id.select_group_all_text);
        findViewById(R.id.select_group_all_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAll();
            }
        });
        RecyclerView recyclerView=findViewById(R.id.select_group_recycler);
        mAdapter=new GroupAdapter();
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        checkAll();
    }
    /**
     * When everything is selected this clears the selection; otherwise it selects every group.
     * Passing payload 0 sends the rebind through the payload path, which only refreshes the check
     * icons.
     */
    private void clickAll(){
        int count=mAdapter.getItemCount();
        if(count>0){
            if(isAllSelect()){
                selectArray.clear();
            }else {
                for (t_tgroup tgroup:groupList) {
                    selectArray.put(tgroup.teacher_group_id,tgroup);
                }
            }
            checkAll();
            mAdapter.notifyItemRangeChanged(0,count,0);
        }
    }
    private boolean isAllSelect(){
        // Depends on selectArray holding only ids from groupList. It is false for an empty list.
        return groupList.size()>0&&groupList.size()==selectArray.size();
    }
    private void checkAll(){
        if(isAllSelect()){
            allImage.setImageResource(R.drawable.invite_selected);
            allText.setText("取消全选");
        }else {
            allImage.setImageResource(R.drawable.invite_unselected);
            allText.setText("全选");
        }
    }
    @Override
    public void initTitle() {
        setTitleMiddle("选择对象");
        setDefaultBack();
        setTitleRight("完成");
    }
    @Override
    public void onClickRight() {
        PublishSelectGroupIntent data=new PublishSelectGroupIntent();
        Intent intent=new Intent();
        StringBuilder text=new StringBuilder();
        // The built-in entries are checked first so they lead the text. The school groups follow
        // in the ascending key order of the SparseArray.
        if(selectArray.get(GROUP_ID_GENEARCH)!=null){
            text.append("家长，");
            data.selectGenearch=true;
        }
        if(selectArray.get(GROUP_ID_TEACHER)!=null){
            text.append("教师，");
            data.selectTeacher=true;
        }
        int count=selectArray.size();
        for (int i=0;i<count;i++){
            int key=selectArray.keyAt(i);
            if(key!=PublishSelectGroupActivity.GROUP_ID_TEACHER&&key!=PublishSelectGroupActivity.GROUP_ID_GENEARCH){
                text.append(selectArray.valueAt(i).name);
                text.append('，');
                // Any picked school group also sets selectTeacher. selectTeacher is therefore true
                // for the built-in teachers entry or for at least one school group.
                data.selectTeacher=true;
                data.groupIds.add(key);
            }
        }

        // The trailing separator is dropped. With nothing picked, showText stays null, yet the
        // result is still returned with RESULT_OK.
        if(!TextUtils.isEmpty(text)){
            text.deleteCharAt(text.length()-1);
            data.showText=text.toString();
        }
        intent.putExtra("IntentData",data);
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Serializable value carried both ways under the "IntentData" extra.
     */
    public static class PublishSelectGroupIntent implements Serializable {
        public boolean selectGenearch=false;
        public boolean selectTeacher=false;
        public HashSet<Integer> groupIds=new HashSet<>();
        public String showText;
        @Override
        public boolean equals(Object obj) {
            if(this==obj){
                return true;
            }
            if(obj instanceof PublishSelectGroupIntent){
                PublishSelectGroupIntent intent=(PublishSelectGroupIntent)obj;
                if(selectGenearch==intent.selectGenearch&&selectTeacher==intent.selectTeacher){
                    int size=groupIds.size();
                    if(size==intent.groupIds.size()){
                        return size==0||groupIds.equals(intent.groupIds);
                    }
                }
            }
            return false;
        }
    }
    public class GroupAdapter extends RecyclerView.Adapter<GroupHolder>{
        @NonNull
        @Override
        public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new GroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_publish_select_group_item,parent,false));
        }
        @Override
        public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
            t_tgroup t_group_=groupList.get(position);
            holder.mGroup=t_group_;
            holder.groupName.setText(t_group_.name);
            checkSelect(holder);
        }
        private void checkSelect(GroupHolder holder){
            if(holder.mGroup!=null){
                if(selectArray.get(holder.mGroup.teacher_group_id)==null){
                    holder.groupImage.setImageResource(R.drawable.invite_unselected);
                }else {
                    holder.groupImage.setImageResource(R.drawable.invite_selected);
                }
            }else {
                holder.groupImage.setImageResource(R.drawable.invite_unselected);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull GroupHolder holder, int position, @NonNull List<Object> payloads) {
            if(payloads.isEmpty()){
                onBindViewHolder(holder,position);
            }else {
                int count=payloads.size();
                for (int i=0;i<count;i++){
                    checkSelect(holder);
                }
            }
        }

        @Override
        public int getItemCount() {
            return groupList.size();
        }
    }
    /**
     * Keeps the bound group so that the click listener, set once in the constructor, toggles
     * whichever group the row currently shows.
     */
    private class GroupHolder extends RecyclerView.ViewHolder{
        private ImageView groupImage;
        private TextView groupName;
        private t_tgroup mGroup;
        private GroupHolder(View itemView) {
            super(itemView);
            groupImage=itemView.findViewById(R.id.publish_select_group_item_image);
            groupName=itemView.findViewById(R.id.publish_select_group_item_text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mGroup!=null){
                        int id=mGroup.teacher_group_id;
                        // Toggles the entry and updates the icon directly without notifying the
                        // adapter. checkAll then syncs the select-all row.
                        if(selectArray.get(mGroup.teacher_group_id)==null){
                            selectArray.put(id,mGroup);
                            groupImage.setImageResource(R.drawable.invite_selected);

                        }else {
                            selectArray.remove(id);
                            groupImage.setImageResource(R.drawable.invite_unselected);
                        }
                        checkAll();
                    }
                }
            });
        }
    }
}
