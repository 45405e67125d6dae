/*
 * Ranks a class's identity-3 members by closeness score, marks the top three with medal images and
 * shows each score as a percentage. onCreate reads classID, uid and teacher from the intent that
 * goIntimacySign builds, sets up the RecyclerView, registers a cache listener, fills infoList from
 * DBCache.groupMembers and requests scores for uid. closenesslistener keeps the map, sorts
 * infoList in place from high to low and redraws. Pull-to-refresh repeats the score request. Rows
 * read Closenesses directly for their percentage, so a new map changes both the order and the
 * numbers shown.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_class.Closeness;
import garneRio.EduYunClient.plugin.plugin_class.entity.ClassDetailEntity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.CircleImageView;

public class ClassDetailClosenessActivity extends BaseTitleActivity{
    private List<ClassDetailEntity> infoList = new ArrayList<>();
    RecyclerView closenessRecyclerView;
    XRefreshView closenessXRefreshView;
    ClosenessAdapter adapter;
    /**
     * Stays null until the first result, so every row shows 0% until then.
     */
    LongSparseArray<Integer>  Closenesses;
    private String teacher;//教师姓名
    private int classID;//班级id
    /**
     * Boxed from getLongExtra, so a missing extra becomes 0 rather than null.
     */
    private Long uid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntentData();
        setContentView(R.layout.activity_class_closeness);
        init();
        DBCacheChange.addDBCacheChangeListener(dataChangeListener);
        parseData();
        // Uses the four-argument form with uid, which ClassDetailActivity does not pass.
        Closeness.getCloseness(this,classID,closenesslistener,uid);
    }

    @Override
    public void onDestroy() {
        DBCacheChange.removeDBCacheChangeListener(dataChangeListener);
        super.onDestroy();
    }

    DBCacheChange.onDBCacheChangeListener dataChangeListener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int type, int id, long ts) {
            // Only type 5 changes are handled, for this class or id 0. Type 1 is ignored here,
            // unlike in ClassDetailActivity.
            if (type == 5){
               if (id ==0 || id == classID) {
                   parseData();
               }
            }
        }
    };
    /**
     * Sorts infoList in place and redraws. A later parseData rebuilds infoList in cache order
     * and sorts it again through this listener when a closeness result is already held.
     */
    Closeness.onClosenessListener closenesslistener = new Closeness.onClosenessListener() {
        @Override
        public void result(LongSparseArray<Integer> datas) {
            closenessXRefreshView.stopRefresh();
            Closenesses = datas;
            //按亲密度排序
            Collections.sort(infoList, new Comparator<ClassDetailEntity>() {
                @Override
                public int compare(ClassDetailEntity ogj1, ClassDetailEntity ogj2) {
                    // A uid missing from the map counts as 0. Example: scores 30, 70 and missing
                    // sort to 70, 30, then the missing one. The sort is stable, so equal scores
                    // keep cache order.
                    if (Closenesses == null) return 0;
                    if(Closenesses.get(ogj1.uid, 0) > Closenesses.get(ogj2.uid, 0)){
                        return -1;
                    }else if(Closenesses.get(ogj1.uid, 0) < Closenesses.get(ogj2.uid, 0) ){
                        return 1;
                    }else {
                        return 0;
                    }
                }
            });

            // A full rebind is needed because the medal image and the bottom divider depend on
            // each row's position, which sorting changes.
            adapter.notifyDataSetChanged();
        }
    };
    private void parseData(){
        if (DBCache.groupMembers == null || DBCache.groupMembers.get(classID) == null){
            return;
        }
        infoList.clear();
        LongSparseArray<MemberData> members = DBCache.groupMembers.get(classID);
        for (int i = 0; i < members.size(); i++) {
            MemberData info = members.valueAt(i);
            // Only identity-3 members are listed, and no header entries are added.
            if (info.user_identity == 3){
                ClassDetailEntity entity = new ClassDetailEntity(info);
                entity.type = 0;
                infoList.add(entity);
            }
        }
        // Reuses the held map through the listener so the rebuilt list stays ranked. This also
        // stops the refresh spinner.
        if (Closenesses != null) {
            closenesslistener.result(Closenesses);
            return;
        }
        adapter.notifyDataSetChanged();
    }

    private void init() {
        closenessXRefreshView = findViewById(R.id.class_detail_closeness_view);
        closenessXRefreshView.setNestedScrollView(R.id.class_memeber_recyclerview);
        closenessXRefreshView.setPullRefreshEnable(true);
        closenessXRefreshView.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        closenessXRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        closenessXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener(){
            public void onRefresh() {
                Closeness.getCloseness(ClassDetailClosenessActivity.this, classID, closenesslistener, uid);
            }
        });
        closenessRecyclerView = findViewById(R.id.class_memeber_recyclerview);
        closenessRecyclerView.setHasFixedSize(true);
        closenessRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ClosenessAdapter();
        closenessRecyclerView.setAdapter(adapter);
        closenessRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }


    final class ClosenessAdapter extends RecyclerView.Adapter<ClosenessHolder> {

        @Override
        public int getItemCount() {
            // Guards against a null list, giving 0 rows.
            return infoList == null ? 0 : infoList.size();
        }

        @Override
        public void onBindViewHolder(ClosenessHolder holder, int position) {
            // True only for the last row, which shows the full-width divider instead of the padded
            // one.
            boolean isBottom = position + 1 == getItemCount();
            holder.initHolder(infoList.get(position),isBottom,position);
        }

        @Override
        public ClosenessHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ClassDetailClosenessActivity.this).inflate(R.layout.item_class_closeness,parent,false);
            return new ClosenessHolder(view);
        }
    }

    final class ClosenessHolder extends RecyclerView.ViewHolder {
        public CircleImageView head;
        public TextView name;
        public TextView child;
        public ImageView ranking;
        public TextView percent;
        private ClassDetailEntity detailInfo;
        private View divider;
        private View padding;

        public ClosenessHolder(View itemView) {
            super(itemView);
            head = itemView.findViewById(R.id.class_clossness_member_head);
            ranking = itemView.findViewById(R.id.class_clossness_member_ranking);
            name = itemView.findViewById(R.id.class_clossness_member_name);
            child = itemView.findViewById(R.id.class_clossness_member_child);
            percent = itemView.findViewById(R.id.class_clossness_member_percent);
            divider = itemView.findViewById(R.id.class_clossness_divider_nopadding);
            padding = itemView.findViewById(R.id.class_clossness_divider_padding);

            // Reads detailInfo when clicked, so the click always opens the row bound most recently
            // by initHolder.
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    mHostInterface.goUserCenterActivity(ClassDetailClosenessActivity.this,detailInfo.uid);
                }
            });
        }

        public void initHolder(ClassDetailEntity info,boolean isbottom,int position){
            detailInfo = info;
            boolean has_name = false;
            // Uses the same name order as goIntimacySign: groupName, markName, realName, nickName.
            if (!StringFormatUtil.isStringEmpty(info.groupName)){
                has_name = true;
                name.setText(info.groupName);
            }
            if (!has_name && !StringFormatUtil.isStringEmpty(info.markName)){
                has_name = true;
                name.setText(info.markName);
            }
            if (!has_name && !StringFormatUtil.isStringEmpty(info.realName)){
                has_name = true;
                name.setText(info.realName);
            }
            if (!has_name && !StringFormatUtil.isStringEmpty(info.nickName)){
                has_name = true;
                name.setText(info.nickName);
            }

            if(isbottom){
                padding.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
            }else{
                padding.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
            }

            // Recycled views keep their old text, so a row with no name has to be cleared here.
            if(!has_name){
                name.setText("");
            }
            //前3个
            if(position == 0){
                ranking.setVisibility(View.VISIBLE);
                ranking.setImageResource(R.drawable.first);
            }else if(position == 1){
                ranking.setVisibility(View.VISIBLE);
                ranking.setImageResource(R.drawable.second);
            }else if(position == 2){
                ranking.setVisibility(View.VISIBLE);
                ranking.setImageResource(R.drawable.third);
            }else{
                ranking.setVisibility(View.INVISIBLE);
            }

            //孩子
            if(!StringFormatUtil.isStringEmpty(info.childrenName)){
                child.setVisibility(View.VISIBLE);
                child.setText("学生："+info.childrenName);
            }else{
                child.setVisibility(View.GONE);
            }

            //比例值
            percent.setText((Closenesses == null ? 0 :Closenesses.get(info.uid,0))+"%");

            //显示头像
            if (TextUtils.isEmpty(info.avatarThumbnai)){
                head.setTag(null);
                head.setImageResource(R.drawable.defaulthead);
            }else{
                String lasturl = (String) head.getTag();
                if (TextUtils.isEmpty(lasturl) || !lasturl.equals(info.avatarThumbnai)) {
                    head.setTag(info.avatarThumbnai);
                    Drawable drawable = getResources().getDrawable(R.drawable.growth_default_head);
                    FileCacheForImage.DownloadImage(info.avatarThumbnai,head, new FileCacheForImage.SimpleDownCaCheListener(drawable,drawable));
                }
            }
        }
    }
    /**
     * 获取从上一个页面传来的数据
     * classID：班级id
     * uid：用户id
     * teacher:教师(用户)姓名
     */
    protected void getIntentData() {
        // Missing extras read as 0, and teacher may be null.
        classID=getIntent().getIntExtra("classID",0);
        uid=getIntent().getLongExtra("uid",0);
        teacher=getIntent().getStringExtra("teacher");
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        // The title is the member name chosen by the previous screen.
        setTitleMiddle(teacher);
    }
}
