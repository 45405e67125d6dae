/*
 * Shows the members of one class or group, read from the shared member cache, with a closeness
 * percentage and a role or student label on each row. `parseData` rebuilds `infoList` from
 * `DBCache.groupMembers` for `classID`, sorts it, hands it to `ClassAdapter` and reapplies any
 * search text. It runs on create, on resume, on pull-to-refresh and whenever the cache reports a
 * member change. `Closeness.getCloseness` delivers its result through `closenesslistener`, which
 * stores the percentages in `Closenesses` and sorts and rebinds again. Typing in the search box
 * filters `infoList` into `searchResultList`, which the adapter then shows instead.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui.classmember;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_class.Closeness;
import garneRio.EduYunClient.plugin.plugin_class.entity.ClassDetailEntity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassCreateSendNoticeActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassCreateSendNoticeIntentData;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 群组成员，完美度百分比
 */
public class ClassMemberJoinActivity extends BaseTitleActivity {

    /**
     * Full member list for `classID`, cleared and refilled by `parseData`. The adapter holds this
     * same list object rather than a copy, so it changes as soon as `parseData` clears or refills
     * it.
     */
    private List<ClassDetailEntity> infoList = new ArrayList<>();
    /**
     * Reused filter result. `search` clears and refills it on every non-empty key.
     */
    private List<ClassDetailEntity> searchResultList = new ArrayList<>();

    private int classID;
    private int identityType;//判断是否是班级管理员，1：一级管理员；2：二级管理员
    private int groupType;

    ClassAdapter classAdapter;
    XRefreshView classMemberJoinXfView;
    RecyclerView classRecyclerView;
    EditText searchEdit;


    /**
     * Closeness percentage per member uid, taken as is from the last `Closeness` result. It stays
     * null until the first result arrives. While null, `sortList` leaves the order unchanged and
     * every percentage label shows 0%.
     */
    LongSparseArray<Integer> Closenesses;
    /**
     * Receives the closeness result: it ends the pull-to-refresh animation, stores the map, and
     * re-sorts and rebinds the full list.
     */
    Closeness.onClosenessListener closenesslistener = new Closeness.onClosenessListener() {
        @Override
        public void result(LongSparseArray<Integer> closenesses) {
            classMemberJoinXfView.stopRefresh();
            Closenesses = closenesses;
            sortList();
            classAdapter.setInfoList(infoList);
            classAdapter.notifyDataSetChanged();
        }
    };

    private void sortList() {
            // `Collections.sort` is stable, so members of equal rank keep the key order in which
            // `parseData` added them. The ranks are: identity 0 first, then identities 1, 2 and 4,
            // then all other identities. For example, identities [3, 4, 0, 1] sort to [0, 4, 1,
            // 3]. Closeness values are not compared; they only decide whether sorting happens at
            // all.
            Collections.sort(infoList, new Comparator<ClassDetailEntity>() {
                @Override
                public int compare(ClassDetailEntity o1, ClassDetailEntity o2) {
                    if (Closenesses == null) return 0;//本地都拿不到，就返回相等
                    // Members of the same rank compare equal, so the order stays consistent.
                    if (o2.user_identity == 0) {//如果o2是创建者
                        return o1.user_identity == 0 ? 0 : 1;
                    } else if (o1.user_identity == 0) {//如果o1是创建者
                        return -1;
                    } else if (o2.user_identity > 0 && (o2.user_identity < 3 || o2.user_identity == 4)) {//如果o2是管理员  0:创建者，1:一级管理员，2:二级管理员，3:普通用户，4:家长
                        return (o1.user_identity > 0 && (o1.user_identity < 3 || o1.user_identity == 4)) ? 0 : 1;
                    } else if (o1.user_identity > 0 && (o1.user_identity < 3 || o1.user_identity == 4)) {//如果o1是管理员
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent extras are read first, because `classID` keys the cache lookups in `parseData`
        // and the closeness request below.
        getIntentData();
        setContentView(R.layout.activity_class_member_join);
        // `init` has to run before `parseData`, which uses `classAdapter` and `searchEdit`.
        init();
        DBCacheChange.addDBCacheChangeListener(listener);
        parseData();
        Closeness.getCloseness(this, classID, closenesslistener, BaseData.getInstance(this).uid);
    }

    @Override
    public void onDestroy() {
        // Unregisters the cache listener so the finished activity stops receiving member-change
        // callbacks.
        DBCacheChange.removeDBCacheChangeListener(listener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        DBCacheChange.addDBCacheChangeListener(listener);
        parseData();
        super.onResume();
    }

    DBCacheChange.onDBCacheChangeListener listener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int cacheType, int id, long uid) {

            // Only cache type 5 (member changes) is handled. An id of 0 stands for every group, so
            // it also triggers a reload here.
            if (cacheType == 5) {//群组或班级成员变动通知
                if (id == 0 || id == classID) {//所有群组，或者当前群组
                    parseData();
                }
            }
        }
    };

    /**
     * 获取DB中的数据
     */
    private void parseData() {
        // If the cache or this class's entry is missing, the method returns early and the list and
        // adapter keep what they showed before.
        if (DBCache.groupMembers == null) {
            return;
        }
        LongSparseArray<MemberData> list = DBCache.groupMembers.get(classID);
        if (list == null) {
            return;
        }
        // parseData replaces the list and sorts it again, so the identity order held since the
        // last closeness result is kept.
        infoList.clear();
        // `LongSparseArray.valueAt` walks the entries in ascending key order, which becomes the
        // tie order once sorted.
        for (int i = 0; i < list.size(); i++) {
            ClassDetailEntity detailInfo = new ClassDetailEntity(list.valueAt(i));
            detailInfo.type = 0;
            infoList.add(detailInfo);
        }
        sortList();
        classAdapter.setInfoList(infoList);
        classAdapter.notifyDataSetChanged();
        // The adapter was just pointed at the full list, so a non-empty search box is re-filtered.
        // Otherwise the rows would ignore the search text shown.
        if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
            search(searchEdit.getText().toString());
        }
    }

    /**
     * 获取传入的参数
     */
    protected void getIntentData() {
        try {
            // A missing extra leaves the value at 0.
            classID = getIntent().getIntExtra("classID", 0);
            identityType = getIntent().getIntExtra("identityType", 0);
            groupType = getIntent().getIntExtra("groupType", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化所有控件
     */
    private void init() {
        //下拉刷新
        classMemberJoinXfView = (XRefreshView) findViewById(R.id.class_member_join_xfview);
        // Tells the refresh view which child scrolls, so a pull-down only starts a refresh when
        // the list is at its top.
        classMemberJoinXfView.setNestedScrollView(R.id.class_memeber_join_recyclerview);
        classMemberJoinXfView.setPullRefreshEnable(true);//可下拉刷新
        classMemberJoinXfView.setPinnedTime(mHostInterface.getRefreshPinnedTime());//修改刷新时间
        classMemberJoinXfView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());//修改header样式
        classMemberJoinXfView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down reloads the cached members right away. The refresh animation keeps
                // running until the closeness result reaches `closenesslistener`.
                parseData();
                Closeness.getCloseness(ClassMemberJoinActivity.this, classID, closenesslistener, BaseData.getInstance(ClassMemberJoinActivity.this).uid);
            }
        });
        //班级列表RecyclerView
        classRecyclerView = (RecyclerView) findViewById(R.id.class_memeber_join_recyclerview);
        classRecyclerView.setHasFixedSize(true);
        classRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        classAdapter = new ClassAdapter();
        classRecyclerView.setAdapter(classAdapter);
        classRecyclerView.setItemAnimator(new DefaultItemAnimator());
        //搜索框
        searchEdit = (EditText) findViewById(R.id.class_member_search_bar);
        searchEdit.addTextChangedListener(new MyTextWatcher());/*搜索实时刷新*/
    }

    /**
     * 初始化标题
     */
    @Override
    public void initTitle() {
        //中间标题
        if (groupType == 2) {
            setTitleMiddle("群组成员");
        } else {
            setTitleMiddle("班级成员");
        }
        //判断是否为校区下的班级
        if (DBCacheImpl.getBaseClass(classID) == null || DBCacheImpl.getBaseClass(classID).class_type != 3) {
            //右边图标按钮
            ImageView rightAddStudentImage = new ImageView(this);
            rightAddStudentImage.setImageResource(R.drawable.addmembers);
            setTitleRight(rightAddStudentImage);
        }
        setDefaultBack();
    }

    /**
     * 添加成员
     */
    @Override
    public void onClickRight() {
        // Passes `classID` and `groupType` to the add-member screen inside a single `IntentData`
        // extra.
        ActivityClassCreateSendNoticeIntentData data = new ActivityClassCreateSendNoticeIntentData();
        data.ClassID = classID;
        data.groupType = groupType;
        Intent intent = new Intent(this, ClassCreateSendNoticeActivity.class);
        intent.putExtra("IntentData", data);
        startActivity(intent);
    }

    /**
     * 班级成员列表的Adapter
     */
    final class ClassAdapter extends RecyclerView.Adapter<ClassHollder> {

        private List<ClassDetailEntity> adapterInfoList;

        public void setInfoList(List<ClassDetailEntity> infoList) {
            adapterInfoList = infoList;
        }

        @Override
        public int getItemCount() {
            // Reports 0 rows until `setInfoList` has been called.
            return adapterInfoList == null ? 0 : adapterInfoList.size();
        }

        @Override
        public void onBindViewHolder(ClassHollder viewHolder, int position) {
            // Marks the last row, which gets the full-width divider instead of the indented one.
            boolean islastline = position + 1 == getItemCount();
            viewHolder.initHolder(adapterInfoList.get(position), islastline);
        }

        @Override
        public ClassHollder onCreateViewHolder(ViewGroup viewGroup, int i) {
            //是否为群组
            if (DBCache.groupUserArray.get(classID) != null) {
                return new ClassHollder(LayoutInflater.from(ClassMemberJoinActivity.this).inflate(R.layout.item_group_member_join, viewGroup, false));
            } else {
                return new ClassHollder(LayoutInflater.from(ClassMemberJoinActivity.this).inflate(R.layout.item_class_member_join, viewGroup, false));
            }
        }

    }

    /**
     * 班级成员列表具体成员的Hollder
     */
    final class ClassHollder extends RecyclerView.ViewHolder {
        /**
         * 班级成员的头像
         */
        public ImageView head;
        /**
         * 班级成员的姓名
         */
        public TextView name;
        /**
         * 班级成员的完美度
         */
        public TextView percent;//完美度
        /**
         * 班级成员的身份或学生姓名
         */
        public TextView children;
        /**
         * 群组创建者标签
         */
        private TextView mCreatorLabel;

        private View divider;//数据底部分割线
        private View padding;//数据底部分割留白线
        private int childrenPaddingLeft, childrenPaddingTop, childrenPaddingRight, childrenPaddingBottom;
        private ClassDetailEntity detailInfo;//班级成员详细信息实体类

        public ClassHollder(View view) {
            super(view);
            head = (ImageView) view.findViewById(R.id.class_member_join_head);
            name = (TextView) view.findViewById(R.id.class_member_join_name);
            percent = (TextView) view.findViewById(R.id.class_member_join_percent);
            children = (TextView) view.findViewById(R.id.class_member_join_child_name);
            // The label's layout padding is saved here because the student branch of `initHolder`
            // sets it to zero. Class rows restore it when a recycled holder is rebound as a role
            // badge.
            childrenPaddingLeft = children.getPaddingLeft();
            childrenPaddingTop = children.getPaddingTop();
            childrenPaddingRight = children.getPaddingRight();
            childrenPaddingBottom = children.getPaddingBottom();
            divider = view.findViewById(R.id.class_member_join_divider_nopadding);
            padding = view.findViewById(R.id.class_member_join_divider_padding);
            view.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // Reads `detailInfo` when tapped, so the tap opens the member most recently
                    // bound by `initHolder`.
                    mHostInterface.goUserCenterActivity(ClassMemberJoinActivity.this, detailInfo.uid);
                }
            });
            // This may be null, since the group branch of `initHolder` checks for it before use.
            mCreatorLabel = (TextView) view.findViewById(R.id.class_member_join_creator);
        }

        /**
         * The display name is the first non-empty of group nickname, mark name, real name and
         * nickname. If all are empty it is set to "" so a recycled row does not keep an earlier
         * member's name.
         */
        public void initHolder(ClassDetailEntity info, boolean islastline) {
            detailInfo = info;
            //设置姓名
            boolean hasName = false;

            //最新名片群昵称
            if (!StringFormatUtil.isStringEmpty(info.groupName)) {
                name.setText(info.groupName);
                hasName = true;
            }
            //好友备注
            if (!hasName && !StringFormatUtil.isStringEmpty(info.markName)) {
                name.setText(info.markName);
                hasName = true;
            }
            //好友真名
            if (!hasName && !StringFormatUtil.isStringEmpty(info.realName)) {
                name.setText(info.realName);
                hasName = true;
            }
            //好友昵称
            if (!hasName && !StringFormatUtil.isStringEmpty(info.nickName)) {
                name.setText(info.nickName);
                hasName = true;
            }
            if (!hasName) {
                name.setText("");
            }
            if (islastline) {//如果这个item是最后一个
                padding.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
            } else {//如果这个item不是最后一个
                padding.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
            }

            //设置完美度
            if (info.uid != BaseData.getInstance(ClassMemberJoinActivity.this).uid) {
                percent.setVisibility(View.VISIBLE);
                percent.setText((Closenesses == null ? 0 : Closenesses.get(info.uid, 0)) + "%");
            } else {
                percent.setVisibility(View.INVISIBLE);
            }

            //设置头像
            if (TextUtils.isEmpty(info.avatarThumbnai)) {
                head.setTag(null);
                head.setImageResource(R.drawable.growth_default_head);
            } else {
                String destFileName = (String) head.getTag();
                if (TextUtils.isEmpty(destFileName) || !destFileName.equals(info.avatarThumbnai)) {
                    head.setTag(info.avatarThumbnai);
                    Drawable defaultDrawable = getResources().getDrawable(R.drawable.growth_default_head);
                    FileCacheForImage.DownloadImage(info.avatarThumbnai, head, new FileCacheForImage.SimpleDownCaCheListener(defaultDrawable, defaultDrawable));
                }
            }

            //设置身份管理员
            if (DBCache.groupUserArray.get(classID) != null) {//群组
                if (null != mCreatorLabel) {//群组创建者，显示创建者，其他的不显示
                    if (info.user_identity == 0) {
                        mCreatorLabel.setVisibility(View.VISIBLE);
                    } else {
                        mCreatorLabel.setVisibility(View.GONE);
                    }
                }
                //学生
                if (!StringFormatUtil.isStringEmpty(info.childrenName)) {
                    children.setVisibility(View.VISIBLE);
                    children.setText("学生: " + info.childrenName);
                } else {
                    children.setVisibility(View.GONE);
                }
            } else {//班级，都要显示
                // Visibility and padding are restored first, since the parent branch may have
                // changed them on a recycled row.
                children.setVisibility(View.VISIBLE);
                children.setPadding(childrenPaddingLeft, childrenPaddingTop, childrenPaddingRight, childrenPaddingBottom);
                // Identities 0, 1 and 2 get a colored role badge. Identity 4 and every other value
                // fall to the student line, which removes the badge background and padding and
                // uses black text. With no child name, that line is hidden.
                switch (info.user_identity) {
                    case 0://创建者
                        children.setText("创建者");
                        children.setTextColor(getResources().getColor(R.color.app_titleBar_color));
                        children.setBackgroundResource(R.drawable.shape_class_member_manager_yellow);
                        break;
                    case 1://一级管理员
                        children.setText("一级管理员");
                        children.setTextColor(getResources().getColor(R.color.app_titleBar_color));
                        children.setBackgroundResource(R.drawable.shape_class_member_manager_green);
                        break;
                    case 2://二级管理员
                        children.setText("二级管理员");
                        children.setTextColor(getResources().getColor(R.color.app_titleBar_color));
                        children.setBackgroundResource(R.drawable.shape_class_member_manager_blue);
                        break;
                    case 4://家长
                    default:
                        //学生
                        if (!StringFormatUtil.isStringEmpty(info.childrenName)) {
                            children.setVisibility(View.VISIBLE);
                            children.setBackgroundResource(0);
                            children.setPadding(0,0,0,0);
                            children.setTextColor(getResources().getColor(android.R.color.black));
                            children.setText("学生: " + info.childrenName);
                        } else {
                            children.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        }
    }

    /*实时搜索功能*/
    class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            //进行搜索操作
            search(s.toString());
        }
    }

    /**
     * An empty key points the adapter back at `infoList`. Any other key keeps, in list order, the
     * members whose `ClassDetailEntity.contains` matches it. For example, with a key that matches
     * two of five members, the adapter shows those two.
     */
    private void search(String key) {
        if (StringFormatUtil.isStringEmpty(key)) {//如果搜索词是null
            classAdapter.setInfoList(infoList);
            classAdapter.notifyDataSetChanged();
        } else {
            searchResultList.clear();
            for (int i = 0; i < infoList.size(); i++) {
                ClassDetailEntity detailInfo = infoList.get(i);
                if (detailInfo.contains(key)) {//如果联系人信息包含搜索词
                    searchResultList.add(detailInfo);
                }
            }
            classAdapter.setInfoList(searchResultList);
            classAdapter.notifyDataSetChanged();
        }
    }
}
