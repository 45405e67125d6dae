/*
 * Lists the classes passed in through the launching Intent and lets the user pick one, opening
 * that class's album browser with the reproduce settings this screen received. onCreate must read
 * the "IntentData" extra before anything else, because both the adapter and the item click handler
 * index into the classInfosList taken from it. When the list is empty, an empty-state layout
 * replaces the ListView. Two buttons lead to class creation and class search screens instead.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassCreateActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchActivity;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_selectClassActivity;
import garneRio.EduYunClient.support.db.dbdata.album.SelectClassInfo;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 选择班级
 */
public class Album_activity_selectClass extends BaseTitleActivity implements View.OnClickListener {
    AQuery mAQuery;
    SelectClassAdapter adapter;
    // 传入数据结构
    private IntentData_album_selectClassActivity intentData;
    /**
     * Replaced in getIntentData by the list from the incoming data, so this empty list only exists
     * until onCreate runs.
     */
    List<SelectClassInfo> classInfosList = new ArrayList<SelectClassInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before initData, which reads both classInfosList and intentData.
        getIntentData();
        setContentView(R.layout.activity_select_class);
        mAQuery = new AQuery(this);
        initUI();
        initData();
    }


    /**
     * 获取传递进来的数据
     */
    public void getIntentData() {
        EduYunIntentData eduYunIntentData = (EduYunIntentData) getIntent().getSerializableExtra("IntentData");
        // instanceof is false for null, so a missing extra also throws this Error and startup
        // stops instead of showing an empty list.
        if (!(eduYunIntentData instanceof IntentData_album_selectClassActivity)) {
            throw new Error("未传入指定数据");
        }
        intentData = (IntentData_album_selectClassActivity) eduYunIntentData;
        // The incoming list is used as is, not copied, and initData calls size() on it directly,
        // so it is expected to be non-null.
        classInfosList = intentData.classInfosList;
    }


    /**
     * add_class and create_class both route to onClick on this activity, and the reprintedClass
     * view is always hidden on this screen.
     */
    private void initUI() {
        mAQuery.id(R.id.add_class).clicked(this);
        mAQuery.id(R.id.create_class).clicked(this);
        mAQuery.id(R.id.reprintedClass).visibility(View.GONE);
    }

    private void initData() {
        if (classInfosList.size() != 0) {
            mAQuery.id(R.id.selectclass_lv).visibility(View.VISIBLE);
            mAQuery.id(R.id.layout_NoClassList).visibility(View.GONE);
            adapter = new SelectClassAdapter();
            // The adapter is only created when there is at least one class; otherwise the list
            // stays hidden with no adapter.
            mAQuery.id(R.id.selectclass_lv).getListView().setAdapter(adapter);
        } else {
            mAQuery.id(R.id.selectclass_lv).visibility(View.GONE);
            mAQuery.id(R.id.layout_NoClassList).visibility(View.VISIBLE);
        }
        // 点击班级时打开该班级的相册浏览页
        mAQuery.id(R.id.selectclass_lv).getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IntentData_album_albumBrowseActivity intentData_album_albumBrowseActivity = new IntentData_album_albumBrowseActivity();
                intentData_album_albumBrowseActivity.albumType = 1;

                intentData_album_albumBrowseActivity.identity = classInfosList.get(position).user_identity;
                intentData_album_albumBrowseActivity.classId = classInfosList.get(position).class_id;
                // Label rule, for example name "Class 3" with remark "Math" gives "Class 3(Math)".
                // A name with no remark gives just "Class 3", and an empty name falls back to the
                // remark alone.
                intentData_album_albumBrowseActivity.className = !StringFormatUtil.isStringEmpty(classInfosList.get(position).class_remark)
                        && !StringFormatUtil.isStringEmpty(classInfosList.get(position).name)
                        ? classInfosList.get(position).name + "(" + classInfosList.get(position).class_remark + ")" :
                        !StringFormatUtil.isStringEmpty(classInfosList.get(position).name)
                                ? classInfosList.get(position).name + "" : classInfosList.get(position).class_remark + "";
                // These three reproduce fields are passed through unchanged from the data this
                // screen received.
                intentData_album_albumBrowseActivity.isReproduce = intentData.isReproduce;
                intentData_album_albumBrowseActivity.resourseAlbumId = intentData.resourceAlbumId;
                intentData_album_albumBrowseActivity.reproduceIds = intentData.reproduceIds;

                Intent intent = new Intent(Album_activity_selectClass.this, Album_activity_albumBrowse.class);
                intent.putExtra("IntentData", intentData_album_albumBrowseActivity);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The add_class button opens ClassCreateActivity after clearing the static
        // Utility.PAGE_TYPE flag. The create_class button opens the user search page with
        // pageIdentity 1.
        switch (v.getId()) {
            case R.id.add_class:
                Utility.PAGE_TYPE = false;
                startActivity(new Intent(this, ClassCreateActivity.class));
                break;
            case R.id.create_class:
                Intent intent = new Intent(this, ClassUserEnterSearchActivity.class);
                intent.putExtra("pageIdentity", 1);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("选择班级");
        setDefaultBack();
    }

    /**
     * Reads the outer activity's classInfosList directly, so any change to that list shows up on
     * the next redraw.
     */
    class SelectClassAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return classInfosList == null ? 0 : classInfosList.size();
        }

        @Override
        public Object getItem(int position) {
            return classInfosList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AQuery mAQuery;
            // Each row's AQuery is stored in the view tag, so recycled rows reuse it instead of
            // binding a new one.
            if (convertView == null) {
                convertView = LayoutInflater.from(Album_activity_selectClass.this).inflate(R.layout.activity_select_class_list, null);
                mAQuery = new AQuery(convertView);
                convertView.setTag(mAQuery);
            } else {
                mAQuery = (AQuery) convertView.getTag();
            }

            // The first row shows only the head line, and every later row shows the base line. The
            // last row also shows the foot line. With a single class, row 0 is both first and
            // last, so the head and foot lines are visible and the base line is hidden.
            if (position == 0) {
                mAQuery.id(R.id.list_head_line).getView().setVisibility(View.VISIBLE);
                mAQuery.id(R.id.list_base_line).getView().setVisibility(View.GONE);
                mAQuery.id(R.id.list_foot_line).getView().setVisibility(View.GONE);
            }
            if (position != 0) {
                mAQuery.id(R.id.list_head_line).getView().setVisibility(View.GONE);
                mAQuery.id(R.id.list_base_line).getView().setVisibility(View.VISIBLE);
            }
            if (position == getCount() - 1) {
                mAQuery.id(R.id.list_foot_line).getView().setVisibility(View.VISIBLE);
            }

            // Both "" and the literal text "null" count as a missing name or remark here. These
            // equals calls require name and class_remark to be non-null.
            if (!classInfosList.get(position).name.equals("") && !classInfosList.get(position).name.equals("null")) {
                if (!classInfosList.get(position).class_remark.equals("") && !classInfosList.get(position).class_remark.equals("null"))
                    mAQuery.id(R.id.class_name).getTextView().setText(classInfosList.get(position).name + "(" + classInfosList.get(position).class_remark + ")");
                else
                    mAQuery.id(R.id.class_name).getTextView().setText(classInfosList.get(position).name);
            } else {
                mAQuery.id(R.id.class_name).getTextView().setText(classInfosList.get(position).class_remark);
            }
            // For example, class_id 12 in school "X" shows as "NO:12     X", with five spaces.
            // Without a school name, it shows "NO:12".
            if (!classInfosList.get(position).school_name.equals("") && !classInfosList.get(position).school_name.equals("null"))
                mAQuery.id(R.id.class_content).getTextView().setText("NO:" + classInfosList.get(position).class_id + "     " + classInfosList.get(position).school_name);
            else
                mAQuery.id(R.id.class_content).getTextView().setText("NO:" + classInfosList.get(position).class_id);

            mAQuery.id(R.id.class_update).getTextView().setText(classInfosList.get(position).last_upload_message);

            return convertView;
        }

    }
}
