/*
 * Searches the user's recorded courses by keyword and shows the matches in a paged list with
 * pull-to-refresh and load-more. Pressing the keyboard's search action stores the text in
 * seek_key, resets page_index and list, and calls getRecordCourseSearchResult. That method sends
 * the keyword and paging over TCP and passes the parsed page to getListData, which merges it into
 * list and updates the footer and empty view. Refresh and load-more both reuse seek_key and stop
 * at once while it is empty. Tapped rows open the same course screens as the unfiltered list,
 * chosen by live_type.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.util.ListUtil;

public class RecordCourseSearchActivity extends BaseActivity {
    private EditText record_Search;
    private ListView search_List;
    private RecordCourseAdapter recordAdapter;
    /**
     * Rows currently shown. getListData appends each page to it, a new keyboard search clears it,
     * and the click handler indexes it by position.
     */
    private List<RecordCourseEntity> list;
    /**
     * Rows from the latest response only. It is cleared on each result, or on a parse error,
     * before getListData reads it.
     */
    private List<RecordCourseEntity> entityList;
    private XRefreshView xRefreshView;
    /**
     * Next page to request, counting from 1. A new search or a refresh resets it, and getListData
     * advances it only after a full page.
     */
    private int page_index=1;
    private int page_size=10;
    /**
     * Keyword of the last search submitted from the keyboard. It is empty until then, and the
     * clear button empties the text box without changing it.
     */
    private String seek_key="";
    private TextView tv_record;

    /**
     * Set by getListData: true when the last page was short or empty, and then passed to the
     * footer as complete.
     */
    private boolean loadingMoreOverFlag;
    /**
     * Set by refresh and load-more, and never reset to false afterwards. Once it is set,
     * getListData stops the header and footer indicators after each result.
     */
    private boolean isRefreshAndLoad;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_course_search);
        initUI();
        initEvent();
    }

    public void initUI() {
        record_Search =  findViewById(R.id.record_Search);
        tv_record = findViewById(R.id.tv_record);
        // Both buttons share one listener, which tells them apart by view id.
        findViewById(R.id.iv_search_empty).setOnClickListener(unDoubleClickListenerEx);
        findViewById(R.id.tv_search_exit).setOnClickListener(unDoubleClickListenerEx);
        search_List =  findViewById(R.id.search_List);

        if (ListUtil.isEmpty(list)) {
            list = new ArrayList<>();
        }
        recordAdapter=new RecordCourseAdapter(this);
        search_List.setAdapter(recordAdapter);

        xRefreshView=findViewById(R.id.search_XRefreshView);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(2000);
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts over at page 1. Before any keyword has been submitted there is
                // nothing to ask for, so both indicators are stopped at once.
                isRefreshAndLoad=true;
                page_index=1;
                if (TextUtils.isEmpty(seek_key)) {
                    xRefreshView.stopLoadMore();
                    xRefreshView.stopRefresh();
                    return;
                }
                getRecordCourseSearchResult();
            }

            @Override
            public void onLoadMore() {
                // When offline, both indicators stop and the same page stays queued for the next
                // try.
                if (!Utility.isNetworkAvailable(RecordCourseSearchActivity.this)) {
                    showMessage("网络异常");
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    return;
                }
                isRefreshAndLoad=true;
                // With no keyword, load-more ends at once instead of requesting an unfiltered
                // page.
                if (TextUtils.isEmpty(seek_key)) {
                    xRefreshView.stopLoadMore();
                    xRefreshView.stopRefresh();
                    return;
                }
                getRecordCourseSearchResult();
            }
        });

        search_List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!Utility.isNetworkAvailable(RecordCourseSearchActivity.this)) {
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
                        intent=new Intent(RecordCourseSearchActivity.this, CourseHomeActivity.class);
                        intent.putExtra("courseId",list.get(position).course_id);
                        intent.putExtra("class_course_type",list.get(position).coursetype);
                        intent.putExtra("course_summary_id", list.get(position).course_summary_id);
                    }else{
                        intent=new Intent(RecordCourseSearchActivity.this, CourseDetailsActivity.class);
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
    private void initEvent() {
        record_Search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the search box hides both the not-found placeholder and the results
                // until the next search fills them. Returning false lets the EditText still handle
                // the touch itself.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    findViewById(R.id.not_recordsearchList).setVisibility(View.GONE);
                    search_List.setVisibility(View.INVISIBLE);
                }
                return false;
            }
        });
        record_Search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a query. An empty keyword clears list
                // and closes the keyboard without sending a request.
                if (actionId== EditorInfo.IME_ACTION_SEARCH){
                    seek_key =v.getText().toString();
                    page_index=1;
                    if (list != null) {
                        list.clear();
                    }
                    if (!TextUtils.isEmpty(seek_key)) {
                        getRecordCourseSearchResult();
                    }
                    RetractKeyBoard();
                    // Returning true marks the search action as handled.
                    return true;
                }
                return false;
            }
        });
    }
    UnDoubleClickListenerEx unDoubleClickListenerEx = new UnDoubleClickListenerEx(){
        @Override
        public void onUnDoubleClick(View view) {
            switch (view.getId()) {
                // Clears the text box and the shown rows, but leaves seek_key and page_index as
                // they were, so a later refresh still uses the old keyword.
                case R.id.iv_search_empty:
                    record_Search.setText("");
                    list.clear();
                    recordAdapter.setInfoList(list);
                    break;
                case R.id.tv_search_exit:
                    finish();
                    break;
            }
        }
    };

    private void RetractKeyBoard() {// 收回软键盘
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * Search request (service 25, command 39) with seek_key and paging; it ends in getListData,
     * except after a failed later page.
     */
    public void getRecordCourseSearchResult() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("seek_key", seek_key);
            jsonObject.put("uid",BaseData.getInstance(this).uid);
            jsonObject.put("page_size",page_size);
            jsonObject.put("page_index",page_index);
            // Sends seek_key, uid, page_size and page_index as a JSON body on service 25, command
            // 39, and the answer comes back through onResult.
            HostImpl.getHostInterface(this).startTcp(this, 25, 39, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        if (TextUtils.isEmpty(result.getContent())||result.getContent().equals("[]")){
                            loadingMoreOverFlag = true;
                        } else {
                            loadingMoreOverFlag = false;
                        }
                        try {
                            // An empty body fails to parse here. The catch below then empties
                            // entityList, so getListData sees no rows and marks the end.
                            JSONArray jsonArray = new JSONArray(result.getContent());
                            if (entityList == null) {
                                entityList = new ArrayList<>();
                            }else{
                                entityList.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // opt-style getters give 0 or an empty string for a missing key,
                                // so an incomplete item still yields an entity.
                                JSONObject item = (JSONObject) jsonArray.opt(i);
                                RecordCourseEntity entity=new RecordCourseEntity();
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
                            // After a parse error entityList is left empty, and getListData treats
                            // that like an empty page.
                            if (entityList != null) {
                                entityList.clear();
                            }
                        }
                    } else {
                        // On failure no new rows are added: a failed first page is treated as an
                        // empty page, and a failed later page leaves the rows and paging as they are.
                        if (entityList != null) {
                            entityList.clear();
                        }
                        xRefreshView.stopRefresh();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showMessage("网络异常");
                                xRefreshView.stopLoadMore();
                            }
                        });
                        // Example: a failed request for page 1 goes on to getListData, which
                        // clears list and shows the not-found placeholder. A failed request for
                        // page 3 returns here and keeps pages 1 and 2 on screen.
                        if (page_index > 1) {
                            return;
                        }
                    }
                    getListData();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void getListData() {
        // On the first page, old rows are dropped before the new ones are added.
        if (page_index==1&&!ListUtil.isEmpty(list)){
            list.clear();
        }
        if (!ListUtil.isEmpty(entityList)) {
            // Example: with page_size 10, a 10-row page moves page_index from 1 to 2 and keeps
            // load-more open, while a 4-row page leaves page_index at 1 and marks the end.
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
        // The indicators are stopped only once a pull gesture has occurred. Results of keyboard
        // searches before any pull leave them as they are.
        if (isRefreshAndLoad) {
            xRefreshView.stopLoadMore();
            xRefreshView.stopRefresh();
        }
        // The footer is told whether the data is complete. When more pages remain, the
        // two-argument form is called with false for both.
        if (loadingMoreOverFlag) {
            xRefreshView.loadCompleted(loadingMoreOverFlag);
        } else {
            xRefreshView.loadCompleted(false,false);
        }
        // With no rows, the not-found placeholder and its text are shown, the list is hidden and
        // load-more is turned off until rows exist again.
        if (list.size()<=0){
            findViewById(R.id.not_recordsearchList).setVisibility(View.VISIBLE);
            tv_record.setText("没有找到相关课程哟~");
            search_List.setVisibility(View.INVISIBLE);
            xRefreshView.setPullLoadEnable(false);
        }else{
            findViewById(R.id.not_recordsearchList).setVisibility(View.GONE);
            search_List.setVisibility(View.VISIBLE);
            xRefreshView.setPullLoadEnable(true);
        }
    }
}
