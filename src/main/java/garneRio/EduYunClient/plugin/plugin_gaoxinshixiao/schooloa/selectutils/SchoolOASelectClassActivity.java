/*
 * Lets the user pick school classes, grouped by grade, from a list fetched over the network, and
 * returns the picks as SDEnum items. onCreate reads the mode (SELECT_TYPE, 0 single, 1 multi) and
 * a set of preselected ids from the intent, starts the load, and then builds the views. The
 * asynchronous load callback relies on the adapter and the select-all views created by initView.
 * Selection state lives in each grade's selectClassIds; the click handlers mutate those sets,
 * refresh the adapter and call checkAll. The right title button returns the chosen classes as
 * "IntentData" with RESULT_OK.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.selectutils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAClassListBean;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

public class SchoolOASelectClassActivity extends BaseTitleActivity{
    /**
     * Sent as the "key" field of the class-list request and never reassigned in this class.
     */
    private String key_code = "";
    private List<OAClassListBean.OAGrade> oaGradeList = new ArrayList<>();
    private SelectExListAdapter mAdapter;
    private ImageView allImage;
    private TextView allText;
    /**
     * In single mode, the select-all row, the group checkboxes and the per-group counts are all
     * hidden.
     */
    private int select_type = 0;//选择方式，默认为单选。0：单选，1：多选
    @Override
    public void initTitle() {
        setTitleMiddle("选择班级");
        setDefaultBack();
        setTitleRight("完成");
    }

    /**
     * Walks the grades in order and, within each grade, its classes in order, collecting those
     * whose id is in the grade's selection. Each result is named grade name plus class name with
     * no separator, e.g. "Grade 1" and "Class 2" give "Grade 1Class 2". With nothing selected, it
     * shows a message and the activity stays open.
     */
    @Override
    public void onClickRight() {
        super.onClickRight();
        Intent data = new Intent();
        ArrayList<SDEnum> list = new ArrayList<>();
        for(OAClassListBean.OAGrade grade:oaGradeList){
           for(OAClassListBean.OAClass oac:grade.list){
               if(grade.selectClassIds.contains(oac.id)){
                   SDEnum sd = new SDEnum();
                   sd.id = oac.id;
                   sd.name = grade.name+oac.name;
                   list.add(sd);
               }
           }
        }
        if(list.isEmpty()){
            showMessage("请选择班级");
            return;
        }
        data.putExtra("IntentData",list);
        setResult(Activity.RESULT_OK,data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        select_type = getIntent().getIntExtra("SELECT_TYPE",0);
        // Null when the caller passed no preselection; initData checks for that before looking up
        // ids.
        HashSet<Long> selectIds = (HashSet<Long>) getIntent().getSerializableExtra("IntentData");
        setContentView(R.layout.activity_schooloa_selectclass);
        initData(selectIds);
        initView();
    }

    /**
     * Builds the request from the user's identity plus the key, then fills oaGradeList in the
     * callback. When offline, it only shows a message, and the list stays empty. A JSONException
     * while building the request is printed and no request is sent.
     */
    private void initData(HashSet<Long> ids) {
        if (Utility.isNetworkAvailable(this)) {
            List<OAClassListBean.OAGrade> infolist = new ArrayList<>();
            try {
                JSONObject json = new JSONObject();
                UserDateBean.updateAlldate(json, BaseData.getInstance(this).getIdentity());
                json.put("key", key_code);
                showLoad();
                OAClassListBean.getOAClassBean(SchoolOASelectClassActivity.this, json, new OnResultListener<OAClassListBean>() {
                    @Override
                    public void onResult(OAClassListBean result, String msg) {
                        dismissLoad();
                        for(int i = 0;i<result.list.size();i++){
                            // Each grade is rebuilt as a fresh object holding only non-null
                            // classes. A grade whose class list is null or empty, or holds only
                            // nulls, is dropped, so every stored grade has at least one class.
                            OAClassListBean.OAGrade grade = new OAClassListBean().new OAGrade();
                            grade.name = result.list.get(i).name;
                            grade.id = result.list.get(i).id;
                            List<OAClassListBean.OAClass> list = result.list.get(i).list;
                            if(!ListUtil.isEmpty(list)){
                                for(int j = 0;j<list.size();j++){
                                    OAClassListBean.OAClass oac = list.get(j);
                                    if(oac != null){
                                        grade.list.add(oac);
                                        // Only preselected ids that match a loaded class survive;
                                        // ids absent from the response are silently discarded.
                                        if(ids!=null && ids.contains(oac.id))//初始选择班级复制。
                                            grade.selectClassIds.add(oac.id);
                                    }
                                }
                                if(grade.list.size()>0){
                                    infolist.add(grade);
                                }
                            }
                        }
                        // With no usable grade, a dialog appears, and dismissing it finishes the
                        // activity.
                        if(ListUtil.isEmpty(infolist) || infolist.size()==0){//为空时
                         CommonDialog.Build(SchoolOASelectClassActivity.this).setMessage("没有可以选择的班级！").setDismissListener(new DialogInterface.OnDismissListener() {
                             @Override
                             public void onDismiss(DialogInterface dialog) {
                                 finish();
                             }
                         }).showclose();
                        }else {
                            // Appends rather than replaces, then refreshes the list and runs
                            // checkAll so that preselections update the select-all button.
                            oaGradeList.addAll(infolist);
                            mAdapter.notifyDataSetChanged();
                            checkAll();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showMessage("网络异常");
        }
    }

    /**
     * Binds the select-all row, sets up the expandable list and its adapter, and routes child taps
     * to clickClass. Group clicks return false, so tapping a grade header keeps the default expand
     * and collapse.
     */
    private void initView() {
        findViewById(R.id.select_class_all).setVisibility(select_type==0?View.GONE:View.VISIBLE);
        findViewById(R.id.select_class_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAll();
            }
        });
        allImage = (ImageView) findViewById(R.id.select_class_all_image);
        allText = (TextView) findViewById(R.id.select_class_all_text);
        ExpandableListView chooseclass_List = (ExpandableListView) this.findViewById(R.id.edu_noticeChoseClass_List);
        chooseclass_List.setGroupIndicator(null);
        mAdapter = new SelectExListAdapter();
        chooseclass_List.setAdapter(mAdapter);
        chooseclass_List.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                clickClass(groupPosition,childPosition);
                return false;
            }
        });
        chooseclass_List.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return false;
            }
        });
        // At this point the list is still empty, so isAllSelect is false and the button shows the
        // unselected "全选" state.
        checkAll();
    }
    /**
     * Toggles a whole grade from its header checkbox, which is visible only in multi mode. When
     * isSelect reports true, the grade's selection is cleared; otherwise every class in the grade
     * is added.
     */
    private void clickGroup(int groupPosition){
        OAClassListBean.OAGrade oaUserSelect = oaGradeList.get(groupPosition);
        if(oaUserSelect.isSelect()){
            oaUserSelect.selectClassIds.clear();
        }else {
            for(OAClassListBean.OAClass classinfo:oaUserSelect.list){
                oaUserSelect.selectClassIds.add(classinfo.id);
            }
        }
        mAdapter.notifyDataSetChanged();
        checkAll();
    }
    /**
     * Tapping a selected class deselects it in either mode. In single mode, selecting first clears
     * every grade, so at most one class is chosen overall. For example, with class A of grade 1
     * selected, tapping class B of grade 2 leaves grade 1 empty and grade 2 holding {B}. The size
     * check is always true after that clear.
     */
    private void clickClass(int groupPosition,int childPosition){
        OAClassListBean.OAGrade grade = oaGradeList.get(groupPosition);
        OAClassListBean.OAClass selectClass = grade.list.get(childPosition);
        if(grade.selectClassIds.contains(selectClass.id)){
            grade.selectClassIds.remove(selectClass.id);
            checkAll();
        }else {
            if(select_type == 0){//单选模式下。
                for (OAClassListBean.OAGrade c : oaGradeList) {
                    c.selectClassIds.clear();
                }
                if(grade.selectClassIds.size()<1){
                    grade.selectClassIds.add(selectClass.id);
                }
            }else {
                grade.selectClassIds.add(selectClass.id);
            }
            checkAll();
        }
        mAdapter.notifyDataSetChanged();
    }
    /**
     * If everything is already selected, it clears all grades; otherwise it fills every grade with
     * all of its classes, which also completes partial selections. It does nothing while no grades
     * are loaded.
     */
    private void clickAll(){
        boolean isAll = isAllSelect();
        if(oaGradeList.size()>0){
            for (OAClassListBean.OAGrade grade : oaGradeList) {
                if(isAll){
                    grade.selectClassIds.clear();
                }else {
                    for(OAClassListBean.OAClass info:grade.list){
                        grade.selectClassIds.add(info.id);
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
            checkAll();
        }
    }
    /**
     * Returns false for an empty list, so the button reads "全选" before data arrives. It returns
     * true only when every grade reports isAllSelect.
     */
    private boolean isAllSelect(){
        if(oaGradeList.size()>0){
            for (OAClassListBean.OAGrade grade:oaGradeList){
                if(!grade.isAllSelect()) return false;
            }
            return true;
        }
        return false;
    }
    /**
     * Syncs the select-all icon and label with the current selection; allImage and allText must
     * already be bound by initView.
     */
    private void checkAll() {
        if(isAllSelect()){
          allImage.setImageResource(R.drawable.invite_selected);
            allText.setText("取消全选");
        }else {
            allImage.setImageResource(R.drawable.invite_unselected);
            allText.setText("全选");
        }
    }
    /**
     * Reads oaGradeList directly, so any change to the grades or their selections must be followed
     * by notifyDataSetChanged. Ids are plain positions, hence hasStableIds returns false.
     */
    public class SelectExListAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return oaGradeList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return oaGradeList.get(groupPosition).list.size();
        }

        @Override
        public OAClassListBean.OAGrade getGroup(int groupPosition) {
            return oaGradeList.get(groupPosition);
        }

        @Override
        public OAClassListBean.OAClass getChild(int groupPosition, int childPosition) {
            return oaGradeList.get(groupPosition).list.get(childPosition);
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
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GradeHolder holder;
            View view;
            // Inflates only when no recycled view is available; otherwise it reuses the holder
            // stored in the view's tag.
            if (convertView == null) {
                view = LayoutInflater.from(SchoolOASelectClassActivity.this).inflate(R.layout.choseclass_list_adapter_group_layout, parent, false);
                holder = new GradeHolder();
                holder.GradeName = (TextView) view.findViewById(R.id.eduNotice_choseClass_list_groupText);
                holder.goupCheck = (ImageView) view.findViewById(R.id.eduNotice_choseClass_list_groupCheckbox);
                // The listener is attached once per inflated view and reads the group position
                // from the tag refreshed on every bind, so a recycled header toggles the group it
                // currently shows.
                holder.goupCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Integer groupPosition = (Integer) v.getTag();
                        if(groupPosition!=null){
                            clickGroup(groupPosition);
                        }
                    }
                });
                holder.number = (TextView) view.findViewById(R.id.data_num);
                view.setTag(holder);
            } else {
                holder = (GradeHolder) convertView.getTag();
                view = convertView;
            }
            holder.goupCheck.setVisibility(select_type==0?View.GONE:View.VISIBLE);
            holder.number.setVisibility(select_type==0?View.GONE:View.VISIBLE);
            OAClassListBean.OAGrade grade = oaGradeList.get(groupPosition);
            holder.goupCheck.setTag(groupPosition);
            holder.GradeName.setText(grade.name);
            // The count appears only for a partial selection, e.g. 2 of 5 classes gives
            // getSelectSizeText(2, 5). It stays blank when a grade is fully selected or
            // unselected.
            if (grade.isSelect()) {
                holder.goupCheck.setImageResource(R.drawable.invite_selected);
                if(grade.isAllSelect()){
                    holder.number.setText("");
                }else {
                    holder.number.setText(MTextUtil.getSelectSizeText(grade.selectClassIds.size(),grade.list.size()));
                }
            } else {
                holder.goupCheck.setImageResource(R.drawable.invite_unselected);
                holder.number.setText("");
            }
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ClassHolder holder;
            View view;
            if (convertView == null) {
                view = LayoutInflater.from(SchoolOASelectClassActivity.this).inflate(R.layout.choseclass_list_adapter_item_layout, parent, false);
                holder = new ClassHolder();
                holder.className = (TextView) view.findViewById(R.id.eduNotice_choseClass_list_itemText);
                // The initial grey is overwritten on every bind below.
                holder.className.setTextColor(getResources().getColor(R.color.color_grey_999999));
                holder.itemCheck = (ImageView) view.findViewById(R.id.eduNotice_choseClass_list_itemCheckbox);
                view.setTag(holder);
            } else {
                holder = (ClassHolder) convertView.getTag();
                view = convertView;
            }
            OAClassListBean.OAGrade grade = oaGradeList.get(groupPosition);
            OAClassListBean.OAClass classinfo = grade.list.get(childPosition);
            holder.className.setText(classinfo.name);
            // Both the icon and the text color are reset on each bind, because a recycled row may
            // still carry the previous row's state.
            if (grade.selectClassIds.contains(classinfo.id)) {
                holder.itemCheck.setImageResource(R.drawable.invite_selected);
                holder.className.setTextColor(getResources().getColor(R.color.blacktext));
            } else {
                holder.itemCheck.setImageResource(R.drawable.invite_unselected);
                holder.className.setTextColor(getResources().getColor(R.color.color_grey_999999));
            }
            return view;
        }

        /**
         * Returning true keeps child rows enabled, so taps reach the child click listener that
         * calls clickClass.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Caches the header's views so getGroupView avoids repeated findViewById calls on recycled
     * rows.
     */
    private class GradeHolder {
        private TextView GradeName;
        private ImageView goupCheck;
        private TextView number;
    }

    /**
     * Caches a class row's label and checkbox for reuse by getChildView.
     */
    private class ClassHolder {
        private TextView className;
        private ImageView itemCheck;
    }
}
