/*
 * Shows a school-wide search page with three result sections (contacts, teacher groups and
 * classes), each showing at most three rows plus a "more" button that opens
 * SearchSchoolTypeActivity for that type. Each edit in the header box calls
 * SearchUtil.searchSchoolTotal with the trimmed text. Results arrive through a listener registered
 * with SearchUtil, which reads the static lists schoolsearchContacts, schoolsearchGroup and
 * schoolsearchClass and rebuilds the rows. Row views are pooled: old rows are pulled into items
 * and reused before new ones are inflated. SchoolItemHolder binds each row and sends a tap to a
 * user center, teacher group or class detail page according to its type.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_contact.data.SearchData;
import garneRio.EduYunClient.plugin.plugin_contact.intentData.ActivityParentsDetailIntentData;
import garneRio.EduYunClient.plugin.plugin_contact.utils.SearchUtil;
import garneRio.EduYunClient.plugin.plugin_contact.view.ContactSearchEditText;
import garneRio.EduYunClient.plugin.plugin_contact.view.ItemHolder;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_member;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.view.GroupAvatar;

/**学校总查询 ，包括学校的 联系人等三种查询列表*/
public class SearchSchoolActivity extends BaseActivity {

    /**
     * Holds the school name looked up from school_id in onCreate.
     */
    TextView schoolView;
    //头部搜索框
    ContactSearchEditText mSearchEdit;
    /**
     * Zero means no school was given: onCreate closes the page in that case, and zero is also the
     * value sent to searchSchoolTotal when the shared search is reset.
     */
    int school_id=0;//查询范围学校
    //面包屑跳转
    boolean fromLast=false;
    //查询更新监听
    SearchUtil.onSearchListener searchListener;
    //查询EditText输入额外处理
    TextWatcher textWatcher = new MTextWatcher(){
        @Override
        public void afterTextChanged(Editable s) {
                // Each edit runs a full school search on the trimmed text, so " ab " and "ab" give
                // the same query.
                SearchUtil.searchSchoolTotal(school_id,s.toString().trim(),SearchSchoolActivity.this,fromLast);
        }
    };
    /**
     * Each type uses three views: a section container that is hidden when there are no results, a
     * list that holds rows and divider lines, and a more button.
     */
    LinearLayout contactlayout;
    LinearLayout contactlist;
    LinearLayout contactmore;
    LinearLayout grouplayout;
    LinearLayout grouplist;
    LinearLayout groupmore;
    LinearLayout classlayout;
    LinearLayout classlist;
    LinearLayout classmore;
    /**
     * Pool of detached row views shared by all three lists. Only views with a tag, meaning rows
     * made by SchoolItemHolder.inflate, ever enter it, so divider lines are dropped.
     */
    List<View> items;

    public static void go(Activity from,int school_id){
        // Opens the page as a normal search, not as a breadcrumb jump.
        go(from,school_id,false);
    }
    /**
     * @param from Activity
     * @param school_id 查询范围学校
     * @param fromLast 是否面包屑跳转
     * */
    public static void go(Activity from,int school_id,boolean fromLast){
        Intent intent = new Intent(from,SearchSchoolActivity.class);
        // The keys "schoolid" and "fromLast" must match the ones onCreate reads.
        intent.putExtra("schoolid",school_id);
        intent.putExtra("fromLast",fromLast);
        from.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_school_total);
        //设置状态栏沉浸式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Within the KITKAT branch, the light status bar is set only on M and above.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                setLightStatusBar(true);
        }

        // Runs before the extras are read because schoolView is filled below, and because the
        // listener and watcher are registered in initView.
        initView();
        school_id = getIntent().getIntExtra("schoolid",0);
        // A missing extra defaults to 0, so the page shows a message and closes before any search
        // runs.
        if (school_id == 0){
            showMessage("schoolid null");
            finish();
            return;
        }
        schoolView.setText(DBCacheImpl.gett_school_name(school_id));

        fromLast = getIntent().getBooleanExtra("fromLast",false);
        // On a breadcrumb jump the stored key is searched at once, so results show without typing.
        // Otherwise the lists stay as laid out until the user types.
        if (fromLast){
            //搜索面包屑跳转，用当前查询关键字直接查询
            SearchUtil.searchSchoolTotal(school_id,SearchUtil.getSearchKey(),this,fromLast);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Removes the watcher, sets the text, moves the cursor to the end, then adds the watcher
        // back. This puts the shared key into the box on each resume without starting a second
        // search through the watcher.
        mSearchEdit.removeTextChangedListener(textWatcher);
        mSearchEdit.setText(SearchUtil.getSearchKey());
        mSearchEdit.setSelection(mSearchEdit.getText().length());
        mSearchEdit.addTextChangedListener(textWatcher);
    }

    @Override
    public void onDestroy() {
        // Stops SearchUtil from calling updateSearchResult on this page's views after it is
        // destroyed.
        SearchUtil.removeSearchListener(searchListener);
        super.onDestroy();
    }

    /**
     * The three sections use the same child ids (total_type_list, total_type_more,
     * total_type_name), so each child is looked up inside its own section layout and not from the
     * activity. Section titles are set in code.
     */
    private void initView() {
        schoolView = (TextView)findViewById(R.id.search_school_name);
        contactlayout = (LinearLayout)findViewById(R.id.search_type_contact);
        contactlist = (LinearLayout)contactlayout.findViewById(R.id.total_type_list);
        contactmore = (LinearLayout)contactlayout.findViewById(R.id.total_type_more);
        ((TextView)contactlayout.findViewById(R.id.total_type_name)).setText("联系人");
        // Each more button passes the school id, its section's type constant, and 2 when fromLast
        // or else 1.
        contactmore.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View view) {
                //跳转查询分类页面
                SearchSchoolTypeActivity.go(SearchSchoolActivity.this,
                        school_id,SchoolItemHolder.SCHOOL_TYPE_CONTACT,fromLast?2:1);
            }
        });
        grouplayout = (LinearLayout)findViewById(R.id.search_type_teachergroup);
        grouplist = (LinearLayout)grouplayout.findViewById(R.id.total_type_list);
        groupmore = (LinearLayout)grouplayout.findViewById(R.id.total_type_more);
        ((TextView)grouplayout.findViewById(R.id.total_type_name)).setText("教师组");
        groupmore.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View view) {
                //跳转查询分类页面
                SearchSchoolTypeActivity.go(SearchSchoolActivity.this,
                        school_id,SchoolItemHolder.SCHOOL_TYPE_GROUP,fromLast?2:1);
            }
        });
        classlayout = (LinearLayout)findViewById(R.id.search_type_class);
        classlist = (LinearLayout)classlayout.findViewById(R.id.total_type_list);
        classmore = (LinearLayout)classlayout.findViewById(R.id.total_type_more);
        ((TextView)classlayout.findViewById(R.id.total_type_name)).setText("班级");
        classmore.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View view) {
                //跳转查询分类页面
                SearchSchoolTypeActivity.go(SearchSchoolActivity.this,
                        school_id,SchoolItemHolder.SCHOOL_TYPE_CLASS,fromLast?2:1);
            }
        });
        // Both ids are cases handled in the switch of the listener built in
        // getUnDoubleClickListener.
        findViewById(R.id.search_cancel_text).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.search_back).setOnClickListener(mUnDoubleClickListener);
        mSearchEdit = (ContactSearchEditText)findViewById(R.id.search_edittext);

        // The key passed in is the one the results belong to. It decides whether anything is shown
        // and is also used to highlight matches.
        searchListener = new SearchUtil.onSearchListener() {
            @Override
            public void result(String key) {
                updateSearchResult(key);
            }
        };
        SearchUtil.setOnSearchListener(searchListener);
        mSearchEdit.addTextChangedListener(textWatcher);
    }

    /**
     * First moves every current row into the pool. An empty key hides all sections. Otherwise each
     * type is drawn the same way: if its list has results, the section is shown, a divider and a
     * row are added for each of the first three results, and more is shown only when there are
     * over three. Example: 5 contacts give 3 dividers, 3 rows and a visible more; 2 classes give 2
     * of each with more hidden; 0 groups hide that section.
     */
    private void updateSearchResult(String key){
        recycleView(contactlist);
        recycleView(grouplist);
        recycleView(classlist);
        // A null or empty key hides everything, even if the static lists still hold older results.
        if (TextUtils.isEmpty(key)){
            contactlayout.setVisibility(View.GONE);
            grouplayout.setVisibility(View.GONE);
            classlayout.setVisibility(View.GONE);
            return;
        }
        //联系人显示最多三行
        if (SearchUtil.schoolsearchContacts != null && !SearchUtil.schoolsearchContacts.isEmpty()){
            contactlayout.setVisibility(View.VISIBLE);
            SearchData data;
            // The loop stops at three rows, or at the list size if it is smaller.
            for (int i = 0;i<3 && i<SearchUtil.schoolsearchContacts.size();i++){
                // A divider goes before each row, the first one included, so every row has an
                // indented line above it.
                addline(contactlist);
                data = SearchUtil.schoolsearchContacts.get(i);
                // getItem may return a recycled row. setData resets its text, visibility and click
                // listener.
                View view = getItem();
                SchoolItemHolder.setData(this,(SchoolItemHolder) view.getTag(),school_id,data,key,SchoolItemHolder.SCHOOL_TYPE_CONTACT);
                contactlist.addView(view);
            }
            if (SearchUtil.schoolsearchContacts.size() > 3){
                contactmore.setVisibility(View.VISIBLE);
            } else {
                contactmore.setVisibility(View.GONE);
            }
        }
        else {
            contactlayout.setVisibility(View.GONE);
        }
        //教师组 显示最多三行
        if (SearchUtil.schoolsearchGroup != null && !SearchUtil.schoolsearchGroup.isEmpty()){
            grouplayout.setVisibility(View.VISIBLE);
            SearchData data;
            for (int i = 0;i<3 && i<SearchUtil.schoolsearchGroup.size();i++){
                addline(grouplist);
                data = SearchUtil.schoolsearchGroup.get(i);
                View view = getItem();
                SchoolItemHolder.setData(this,(SchoolItemHolder) view.getTag(),school_id,data,key,SchoolItemHolder.SCHOOL_TYPE_GROUP);
                grouplist.addView(view);
            }
            if (SearchUtil.schoolsearchGroup.size() > 3){
                groupmore.setVisibility(View.VISIBLE);
            } else {
                groupmore.setVisibility(View.GONE);
            }
        }
        else {
            grouplayout.setVisibility(View.GONE);
        }
        //班级 显示最多三行
        if (SearchUtil.schoolsearchClass != null && !SearchUtil.schoolsearchClass.isEmpty()){
            classlayout.setVisibility(View.VISIBLE);
            SearchData data;
            for (int i = 0;i<3 && i<SearchUtil.schoolsearchClass.size();i++){
                addline(classlist);
                data = SearchUtil.schoolsearchClass.get(i);
                View view = getItem();
                SchoolItemHolder.setData(this,(SchoolItemHolder) view.getTag(),school_id,data,key,SchoolItemHolder.SCHOOL_TYPE_CLASS);
                classlist.addView(view);
            }
            if (SearchUtil.schoolsearchClass.size() > 3){
                classmore.setVisibility(View.VISIBLE);
            } else {
                classmore.setVisibility(View.GONE);
            }
        }
        else {
            classlayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a 1-pixel-high, full-width line with a left margin of common_dp_20. It has no tag, so
     * recycleView drops it instead of pooling it.
     */
    private void addline(LinearLayout layout){
        View line = new View(this);
        LinearLayout.LayoutParams linep = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
        linep.setMargins(getResources().getDimensionPixelSize(R.dimen.common_dp_20),0,0,0);
        line.setLayoutParams(linep);
        line.setBackgroundColor(getResources().getColor(R.color.stroke_light));
        layout.addView(line);
    }

    /**
     * Creates the pool on first use, then removes children from the front until the layout is
     * empty, keeping only tagged rows for reuse.
     */
    private void recycleView(LinearLayout layout){
        if (items == null)
            items = new ArrayList<>();
        while (layout.getChildCount() > 0){
            View view = layout.getChildAt(0);
            if (view.getTag() != null)
                items.add(view);
            layout.removeViewAt(0);
        }

    }

    /**
     * Takes the first pooled view, or inflates a new tagged row when the pool is empty. Because
     * the pool is shared, a row that was in the contact list may be reused in the class list.
     */
    private View getItem(){
        if (items == null || items.isEmpty())
            return SchoolItemHolder.inflate(this);
        else {
            View view = items.get(0);
            items.remove(0);
            return view;
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key does the same as the search_back button.
        back();
    }

    /**
     * Detaches the watcher first. Unless fromLast, it then resets the shared search with school 0
     * and a null key. On a breadcrumb jump the search is left as it is for the page underneath.
     */
    private void back(){
        mSearchEdit.removeTextChangedListener(textWatcher);
        if (!fromLast){
            //不是面包屑跳转，退出时需要重置查询关联性
            SearchUtil.searchSchoolTotal(0,null,SearchSchoolActivity.this,false);
        }
        finish();
    }

    //加载查询结果适配
    public static class SchoolItemHolder{
        /**
         * These type constants (0, 1 and 2) are passed through setData into SchoolItemClick, and
         * both switch on them.
         */
        public static final int SCHOOL_TYPE_CONTACT =0;
        public static final int SCHOOL_TYPE_GROUP =1;
        public static final int SCHOOL_TYPE_CLASS =2;
        /**
         * Holds the views of one row. inflate stores the holder as the row's tag, which is how
         * recycleView and getItem tell rows apart from dividers.
         */
        public LinearLayout layout;
        public GroupAvatar head;
        public TextView name;
        public TextView nameex1;
        public TextView nameex2;
        /**
         * Captures the activity, school, data and type when the row is bound. setData creates a
         * new instance each time, so a recycled row never keeps its old target.
         */
        static class SchoolItemClick extends UnDoubleClickListener {
            Activity mainActivity;
            SearchData sData;
            int schoolid;
            int searchType;
            SchoolItemClick(Activity activity,int schoolid,SearchData data,int searchType){
                this.mainActivity = activity;
                this.sData = data;
                this.schoolid = schoolid;
                this.searchType = searchType;
            }

            @Override
            public void onUnDoubleClick(View view) {
                //按类型跳转对应详情页面
                switch (searchType){
                    case SCHOOL_TYPE_CONTACT:
                        // For a contact, idtype 3 uses the outer id. Any other idtype uses the
                        // nested searchData.id, the same nested id that setData uses to look up
                        // class and group members.
                        long userid ;
                        //idtype 3 为学校教师，直接取id，否则取下一级数据的id
                        if (sData.idtype == 3)
                            userid = sData.id;
                        else
                            userid = sData.searchData.id;
                        HostImpl.getHostInterface(mainActivity).goUserCenterActivity(mainActivity, userid);
                        break;
                    case SCHOOL_TYPE_GROUP:
                        // The teacher group id is narrowed from long to int before the page opens.
                        SchoolTeacherGroupDetailActivity.go(mainActivity,
                                schoolid,
                                (int)sData.id);
                        break;
                    case SCHOOL_TYPE_CLASS:
                        //fill data
                        ActivityParentsDetailIntentData classdata = new ActivityParentsDetailIntentData();
                        classdata.class_id = (int)sData.id;
                        // class_name is filled only when the class is found in the local cache.
                        // Otherwise it is left unset.
                        t_class theClass = DBCacheImpl.getSchoolClass((int)sData.id);
                        if (theClass != null)
                            classdata.class_name = theClass.getClassName();
                        classdata.school_id = schoolid;
                        SchoolParentsDetailActivity.go(mainActivity,classdata);
                        break;
                }
            }
        }
        public static View inflate(Context context){
            // Inflates one row, caches its child views in a new holder, sets the default avatar
            // drawable, and stores the holder as the tag that callers get back through getTag.
            View view = View.inflate(context,R.layout.view_contact_search_school_total_item_layout,null);
            SchoolItemHolder holder = new SchoolItemHolder();
            holder.layout = (LinearLayout) view.findViewById(R.id.search_item_layout);
            holder.head = (GroupAvatar) view.findViewById(R.id.search_item_avatar);
            holder.name = (TextView) view.findViewById(R.id.search_item_name);
            holder.nameex1 = (TextView) view.findViewById(R.id.search_item_name_ex_1);
            holder.nameex2 = (TextView) view.findViewById(R.id.search_item_name_ex_2);
            holder.head.setUserDefaultDrawable(context.getResources().getDrawable(R.drawable.growth_default_head));
            view.setTag(holder);
            return view;
        }

        /**每一行内容
         * @param mainActivity Activity
         * @param school_id 封装于带跳转方案中，方便数据源的获取
         * @param searchData 条目数据源
         * @param keyword 查询文字，高亮匹配
         * @param schooltype 自主查询事先规定类型
         * */
        public static void setData(Activity mainActivity,SchoolItemHolder holder,int school_id,SearchData searchData,String keyword,int schooltype){
            // A null holder or null data returns before anything is written, so a recycled row
            // would keep its previous content.
            if (holder == null)
                return;
            if (searchData == null)
                return;
            // A new click listener replaces any that a recycled row had.
            holder.layout.setOnClickListener(new SchoolItemClick(mainActivity,school_id,searchData,schooltype));
            t_member member = null;
            String url = null;
            switch (schooltype){
                case SCHOOL_TYPE_CONTACT:
                    //联系人，角色不固定
                    switch (searchData.idtype){
                        case 1:
                            //班级成员
                            member = DBCacheImpl.getSchoolClassMember((int)searchData.id,searchData.searchData.id);
                            if (TextUtils.isEmpty(searchData.searchData.name))
                                holder.name.setText("");
                            else
                                holder.name.setText(ItemHolder.getSpannableStringBuilder(mainActivity,searchData.searchData.name,keyword));
                            holder.nameex1.setVisibility(View.VISIBLE);
                            // Example: if there is no name two levels down, nameex1 shows the
                            // outer name and nameex2 is hidden. If there is one, nameex1 shows it
                            // and nameex2 shows the outer name.
                            if (searchData.searchData.searchData == null || TextUtils.isEmpty(searchData.searchData.searchData.name)){
                                //没有下一级信息，nameex1 直接显示 name
                                if (TextUtils.isEmpty(searchData.name))
                                    holder.nameex1.setText("");
                                else
                                    holder.nameex1.setText(ItemHolder.getSpannableStringBuilder(mainActivity,searchData.name,keyword));
                                holder.nameex2.setVisibility(View.GONE);
                            }
                            else {
                                //有下一级信息，nameex1、nameex2 都显示
                                holder.nameex2.setVisibility(View.VISIBLE);
                                holder.nameex1.setText(ItemHolder.getSpannableStringBuilder(mainActivity,searchData.searchData.searchData.name,keyword));
                                if (TextUtils.isEmpty(searchData.name))
                                    holder.nameex2.setText("");
                                else
                                    holder.nameex2.setText(ItemHolder.getSpannableStringBuilder(mainActivity,searchData.name,keyword));
                            }
                            break;
                        case 2:
                            //教师组成员
                            member = DBCacheImpl.getSchoolGroupTeacher((int)searchData.id,searchData.searchData.id);
                            if (TextUtils.isEmpty(searchData.searchData.name))
                                holder.name.setText("");
                            else
                                holder.name.setText(ItemHolder.getSpannableStringBuilder(mainActivity,searchData.searchData.name,keyword));
                            holder.nameex1.setVisibility(View.VISIBLE);
                            holder.nameex2.setVisibility(View.GONE);
                            if (TextUtils.isEmpty(searchData.name))
                                holder.nameex1.setText("");
                            else
                                holder.nameex1.setText(ItemHolder.getSpannableStringBuilder(mainActivity,searchData.name,keyword));
                            break;
                        case 3:
                            //学校教师
                            member = null;
                            // Two-level lookup: schoolTeachers by school_id, then that map by
                            // searchData.id. A missing level at either step leaves member null.
                            if (DBCache.schoolTeachers != null){
                                LongSparseArray<t_member> schoolmember = DBCache.schoolTeachers.get(school_id,null);
                                if (schoolmember != null)
                                    member = schoolmember.get(searchData.id,null);
                            }
                            if (TextUtils.isEmpty(searchData.name))
                                holder.name.setText("");
                            else
                                holder.name.setText(ItemHolder.getSpannableStringBuilder(mainActivity,searchData.name,keyword));
                            holder.nameex1.setVisibility(View.GONE);
                            holder.nameex2.setVisibility(View.GONE);
                            break;
                    }
                    // The URL stays null when no member or no person data was found, and null is
                    // passed to setUserUrl as is.
                    if (member != null && member.getPersonData() != null){
                        url = member.getPersonData().img_thumbnail;
                    }
                    holder.head.setUserUrl(url);
                    break;
                case SCHOOL_TYPE_GROUP:
                    // Groups and classes use a fixed icon and show only the name line, so both
                    // extra lines are hidden on recycled rows.
                    holder.head.setImageResource(R.drawable.classiconrounded);
                    if (TextUtils.isEmpty(searchData.name))
                        holder.name.setText("");
                    else
                        holder.name.setText(ItemHolder.getSpannableStringBuilder(mainActivity,searchData.name,keyword));
                    holder.nameex1.setVisibility(View.GONE);
                    holder.nameex2.setVisibility(View.GONE);
                    break;
                case SCHOOL_TYPE_CLASS:
                    holder.head.setImageResource(R.drawable.classiconrounded);
                    if (TextUtils.isEmpty(searchData.name))
                        holder.name.setText("");
                    else
                        holder.name.setText(ItemHolder.getSpannableStringBuilder(mainActivity,searchData.name,keyword));
                    holder.nameex1.setVisibility(View.GONE);
                    holder.nameex2.setVisibility(View.GONE);
                    break;
            }
        }

    }

    /**
     * Builds the handler for search_back and search_cancel_text.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx(){
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.search_back:
                        // Back takes the same path as the system back key.
                        back();
                        break;
                    case R.id.search_cancel_text:
                        // Cancel detaches the watcher. On a breadcrumb jump it also finishes the
                        // earlier search pages. Unlike back, it always resets the shared search
                        // with school 0 and a null key, passing fromLast, and then closes this
                        // page.
                        mSearchEdit.removeTextChangedListener(textWatcher);
                        if (fromLast){
                            //面包屑跳转时，一并关闭之前的查询页面
                            ActivityListUtil.finishActivity(SearchSchoolActivity.this, SearchTotalActivity.class);
                            ActivityListUtil.finishActivity(SearchSchoolActivity.this, SearchTypeActivity.class);
                        }
                        SearchUtil.searchSchoolTotal(0,null,SearchSchoolActivity.this,fromLast);
                        finish();
                        break;
                }
            }
        };
    }
}
