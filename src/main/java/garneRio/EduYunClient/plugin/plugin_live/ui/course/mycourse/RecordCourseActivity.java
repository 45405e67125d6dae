/*
 * Shows the signed-in user's recorded courses as a paged list with pull-to-refresh and
 * pull-to-load-more. onCreate builds the views and then fetches the first page.
 * getRecordCourseResult sends a TCP request for page_index; on success it parses the JSON array
 * into entityList and hands off to getListData. getListData merges those rows into list, advances
 * page_index and updates the adapter, footer and empty view. Refresh, load-more and the response
 * callback all share list, entityList and page_index, and a tapped row opens one of two course
 * screens depending on its live_type.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.adapter.RecordCourseAdapter;
import garneRio.EduYunClient.plugin.plugin_live.entity.RecordCourseEntity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

public class RecordCourseActivity extends BaseTitleActivity {
    private ListView listRecord;
    private RecordCourseAdapter recordAdapter;
    /**
     * Rows currently shown. getListData appends each page to it, and the click handler indexes it
     * by list position.
     */
    private List<RecordCourseEntity> list;
    /**
     * Rows from the latest response only. It is cleared and refilled on each successful result
     * before getListData reads it.
     */
    private List<RecordCourseEntity> entityList;
    private XRefreshView xRefreshView;
    /**
     * Next page to request, counting from 1. Pull-to-refresh resets it to 1, and it moves forward
     * only after a full page arrives.
     */
    private int page_index=1;
    private int page_size=10;
    /**
     * Set by getListData. It is true when the last page was shorter than page_size or empty, and
     * the footer is told the data is complete.
     */
    private boolean loadingMoreOverFlag;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_course);
        initUI();
        getRecordCourseResult();
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.record_course));
        setDefaultBack();
        setTitleRightImage(R.drawable.search_icon);
    }

    @Override
    public void onClickRight() {
        Intent intent=new Intent(this,RecordCourseSearchActivity.class);
        startActivity(intent);
    }

    private void initUI() {
        listRecord=findViewById(R.id.record_list);
        // The row list must exist before any result arrives, because getListData adds to it
        // without a null check.
        if (ListUtil.isEmpty(list)) {
            list = new ArrayList<>();
        }
        recordAdapter=new RecordCourseAdapter(this);
        listRecord.setAdapter(recordAdapter);

        xRefreshView=findViewById(R.id.record_rfView);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(2000);
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts over from the first page, and getListData then drops the old rows
                // because page_index is 1.
                page_index=1;
                getRecordCourseResult();
            }

            @Override
            public void onLoadMore() {
                // When offline, load-more stops both indicators so the footer does not keep
                // spinning. page_index is left unchanged, so the same page is asked for next time.
                if (!Utility.isNetworkAvailable(RecordCourseActivity.this)) {
                    showMessage("网络异常");
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    return;
                }
                getRecordCourseResult();
            }
        });

        listRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!Utility.isNetworkAvailable(RecordCourseActivity.this)) {
                    showMessage("网络异常");
                }else{
                    // A position equal to list.size() is past the last data row and has no entity
                    // behind it.
                    if (position==list.size()){
                        return;
                    }
                    Intent intent;
                    // A live_type of 1 opens the course home along with the course type. Any other
                    // value opens the details screen.
                    if (list.get(position).live_type==1){
                        intent=new Intent(RecordCourseActivity.this, CourseHomeActivity.class);
                        intent.putExtra("courseId",list.get(position).course_id);
                        intent.putExtra("class_course_type",list.get(position).coursetype);
                        intent.putExtra("course_summary_id", list.get(position).course_summary_id);
                    }else{
                        intent=new Intent(RecordCourseActivity.this, CourseDetailsActivity.class);
                        if (list.get(position).live_type==1){
                            intent.putExtra("is_class_course",true);
                        }else{
                            intent.putExtra("is_class_course",false);
                        }
                        intent.putExtra("courseId",list.get(position).course_id);
                        intent.putExtra("course_summary_id", list.get(position).course_summary_id);
                    }
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * Asks for page page_index of page_size courses (service 25, command 38) and ends in
     * getListData after a successful result.
     */
    public void getRecordCourseResult() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid",BaseData.getInstance(this).uid);
            jsonObject.put("page_size",page_size);
            jsonObject.put("page_index",page_index);
            // Sends uid, page_size and page_index as a JSON body on service 25, command 38, and
            // the answer comes back through onResult.
            HostImpl.getHostInterface(this).startTcp(this, 25, 38, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            // The content is parsed as a JSON array of course objects. A parse
                            // error is caught, and getListData still runs with whatever entityList
                            // then holds.
                            JSONArray jsonArray = new JSONArray(result.getContent());
                            // entityList is reused across calls and cleared here, so it holds only
                            // this response's rows.
                            if (entityList == null) {
                                entityList = new ArrayList<>();
                            }else{
                                entityList.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = (JSONObject) jsonArray.opt(i);
                                RecordCourseEntity entity=new RecordCourseEntity();
                                // optInt gives 0 and optString gives an empty string for a missing
                                // key, so an incomplete item still yields an entity.
                                entity.uid=item.optLong("uid");
                                entity.subject_name=item.optString("subject_name");
                                entity.member_count=item.optInt("member_count");
                                entity.grade_name=item.optString("grade_name");
                                entity.phase_list_id=item.optInt("phase_list_id");
                                entity.teacher_img=item.optString("teacher_img");
                                entity.course_name=item.optString("course_name");
                                entity.teacher_img_thumbnail=item.optString("teacher_img_thumbnail");
                                entity.live_type=item.optInt("live_type");
                                entity.change_status=item.optInt("change_status");
                                entity.undo_course=item.optInt("undo_course");
                                entity.subject_list_id=item.optInt("subject_list_id");
                                entity.price=item.optDouble("price");
                                entity.rate=item.optDouble("rate");
                                entity.end_time=item.optString("end_time");
                                entity.teacher_name=item.optString("teacher_name");
                                entity.live_status=item.optInt("live_status");
                                entity.start_time=item.optString("start_time");
                                entity.time_span=item.optInt("time_span");
                                entity.course_id=item.optInt("course_id");
                                entity.grade_list_id=item.optInt("grade_list_id");
                                entity.bought=item.optInt("bought");
                                entity.course_summary_id = item.optInt("course_summary_id");
                                // The click handler passes coursetype on as class_course_type.
                                entity.coursetype = item.optInt("coursetype");
                                entity.is_score_course = item.optInt("is_score_course");
                                entityList.add(entity);
                            }
                        } catch (JSONException e) {
                        }
                    } else {
                        // On failure the shown rows and paging stay as they are, and getListData
                        // is not called.
                        xRefreshView.stopRefresh();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showMessage("网络异常");
                                xRefreshView.stopLoadMore();
                            }
                        });
                        return;
                    }
                    // Reached after any successful result, including one whose content failed to
                    // parse.
                    getListData();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void getListData() {
        // On the first page, which also follows a refresh, the old rows are dropped before the new
        // ones are added.
        if (page_index==1&&!ListUtil.isEmpty(list)){
            list.clear();
        }
        if (!ListUtil.isEmpty(entityList)) {
            // Example: with page_size 10, a 10-item page moves page_index from 1 to 2 and leaves
            // load-more open, while a 7-item page leaves page_index at 1 and marks the end.
            if (entityList.size() == page_size) {
                loadingMoreOverFlag = false;
                page_index++;
            } else {
                loadingMoreOverFlag = true;
            }
            for (int i = 0; i < entityList.size(); i++) {
                RecordCourseEntity entity = entityList.get(i);
                // contains uses RecordCourseEntity's equals to skip rows that list already holds.
                if (!list.contains(entity)) {
                    list.add(entity);
                }
            }
        }else {
            loadingMoreOverFlag = true;
        }
        recordAdapter.setInfoList(list);
        xRefreshView.stopLoadMore();
        xRefreshView.stopRefresh();
        // The footer is told whether the data is complete. When more pages remain, the
        // two-argument form is called with false for both.
        if (loadingMoreOverFlag) {
            xRefreshView.loadCompleted(loadingMoreOverFlag);
        } else {
            xRefreshView.loadCompleted(false,false);
        }
        // With no rows, the list is hidden, the not_recordList placeholder is shown and load-more
        // is turned off. It is turned back on once rows exist.
        if (list.size()<=0){
            findViewById(R.id.not_recordList).setVisibility(View.VISIBLE);
            listRecord.setVisibility(View.INVISIBLE);
            xRefreshView.setPullLoadEnable(false);
        }else{
            findViewById(R.id.not_recordList).setVisibility(View.GONE);
            listRecord.setVisibility(View.VISIBLE);
            xRefreshView.setPullLoadEnable(true);
        }
    }
}
