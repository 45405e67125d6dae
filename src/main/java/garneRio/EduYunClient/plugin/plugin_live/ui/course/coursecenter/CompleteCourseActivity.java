/*
 * Shows the courses a teacher has already given ("已上的课") as a paged, pull-to-refresh list. The
 * teacher id comes from the launching intent, and each page is fetched over the host's TCP channel
 * with main/sub command 25/61. The reply is parsed into beans and appended to mCourseList on the
 * UI thread, after which initCourseList rebuilds the adapter and stops the refresh indicators.
 * pageIndex is shared by the refresh listener, the request callback and the list code: refresh
 * resets it to 1, load-more increments it, and a failed load-more rolls it back. Tapping a row
 * opens one of two detail screens by course type, and the title's right icon opens search for the
 * same teacher.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.intent.EduCenterGoRecordSearchIntent;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.adapter.EduCenterCourseListAdapter;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.bean.EduCenterDataBean;
import garneRio.EduYunClient.plugin.plugin_live.utils.LocalDBUtils;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.NoScrollListView;

public class CompleteCourseActivity extends BaseTitleActivity {
    private XRefreshView xRefreshView;
    /**
     * The 1-based page last requested. Refresh sets it to 1, load-more adds 1, and a failed
     * load-more steps it back.
     */
    private int pageIndex = 1;
    private NoScrollListView CourseList;
    private LinearLayout Live_EduCenter_MainAct_TopLayout;
    private LinearLayout Live_EduCenter_MainAct_NoData_Layout;
    private RadioGroup mPop_ll;
    /**
     * All courses loaded so far across pages. It is created in initData and changed only on the UI
     * thread.
     */
    private ArrayList<EduCenterDataBean> mCourseList;
    EduCenterCourseListAdapter mCourseListAdapter;
    /**
     * True when the latest successful reply had an empty list; initCourseList then tells the
     * refresh view that no more pages remain.
     */
    private boolean loadingMoreOverFlag = false;//判断是否加载更多完毕
    /**
     * Read from the "teacher_id" extra, or 0 when the extra is absent. It is sent with every page
     * request and passed on to search.
     */
    private int teacher_id;
    ImageView rightView;

    /**
     * initData must run before the first request, because the request reads teacher_id and its
     * callback fills mCourseList. The first request always asks for page 1 with an empty search
     * key.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_educenter_main_layout);
        initView();
        initData();
        initEvent();
        GetEduCenterListDataRequest(pageIndex, "");
        LocalDBUtils.querySubjects(this);
        LocalDBUtils.queryGrades(this);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("已上的课");
        setDefaultBack();
        setRightView();
    }

    private void initView() {
        mPop_ll = findViewById(R.id.Live_EduCenter_MainAct_pop_ll);
        CourseList = findViewById(R.id.Live_EduCenter_MainAct_List);
        xRefreshView = findViewById(R.id.Live_EduCenter_MainAct_XRefreshView);
        Live_EduCenter_MainAct_TopLayout = findViewById(R.id.Live_EduCenter_MainAct_TopLayout);
        Live_EduCenter_MainAct_NoData_Layout = findViewById(R.id.Live_EduCenter_MainAct_NoData_Layout);
        // These views stay hidden until data arrives; initCourseList sets their final visibility.
        Live_EduCenter_MainAct_TopLayout.setVisibility(View.INVISIBLE);
        mPop_ll.setVisibility(View.INVISIBLE);
        initRefView();
    }

    private void initData(){
        Intent intent = getIntent();
        if (mCourseList == null)
            mCourseList = new ArrayList<>();
        teacher_id = intent.getIntExtra("teacher_id", 0);
    }

    private void initRefView() {
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(this).getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());//普通刷新头
        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());

        // Refresh restarts from page 1 and load-more asks for the next page, both with an empty
        // search key. Whether page one replaces or extends the list is decided in the request
        // callback.
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener(){
            @Override
            public void onRefresh() {
                pageIndex = 1;
                GetEduCenterListDataRequest(pageIndex, "");
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request so the callback can tell which page it belongs
                // to. For example, a load-more from page 2 requests page 3, and pageIndex is 3
                // while that request is pending.
                pageIndex = pageIndex + 1;
                GetEduCenterListDataRequest(pageIndex, "");
            }
        });
    }


    /**
     * Builds the query from fixed filters (live_status 2, subject and course type 0, page size
     * "10") plus the teacher id, search key and page, then sends it over the host's TCP channel.
     * The listener ignores any reply whose command pair is not 25/61.
     */
    private void GetEduCenterListDataRequest(final int pageindex, String search) {
        JSONObject data = new JSONObject();
        try {
            data.put("teacher_id", teacher_id);
            data.put("live_status", 2);
            data.put("subject_id", 0);
            data.put("coursetype",0);
            data.put("seek_key", search);
            data.put("page_index", pageindex);
            data.put("page_size", "10");
            HostImpl.getHostInterface(CompleteCourseActivity.this).startTcp(CompleteCourseActivity.this,
                    25, 61, data.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult r) {
                            if (r.getMaincommond() == 25 && r.getSubcommond() == 61) {
                                if (r.isSuccessed()) {
                                    //list begintime endtime lessontime price salevolume applause_rate  course_id name  recommended over_status createtime
                                    try {
                                        // A reply missing has_published or list throws
                                        // JSONException here. The empty catch below absorbs it, so
                                        // that reply changes nothing in the list.
                                        JSONObject jsonObject = new JSONObject(r.getContent());
                                        int has_published = jsonObject.getInt("has_published");
                                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                                        // An empty page marks the end of the data, which later
                                        // disables further load-more.
                                        if (jsonArray.length() == 0)
                                            loadingMoreOverFlag = true;
                                        else
                                            loadingMoreOverFlag = false;

                                        // Parsed beans go into a local list first and reach
                                        // mCourseList only inside the UI-thread runnable below.
                                        final ArrayList<EduCenterDataBean> newCourses = new ArrayList<>();

                                        // Each field is read with an opt getter, so a missing
                                        // field becomes 0, 0L or an empty string instead of
                                        // failing; price defaults to 0 explicitly.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            EduCenterDataBean bean = new EduCenterDataBean();
                                            JSONObject data = jsonArray.getJSONObject(i);
                                            bean.setCourse_id(data.optInt("course_id"));
                                            bean.setSubject_name(data.optString("subject_name"));
                                            bean.setGrade_name(data.optString("grade_name"));
                                            bean.setName(data.optString("name"));
                                            bean.setBegintime(data.optString("begintime"));
                                            bean.setEndtime(data.optString("endtime"));
                                            bean.setLessontime(data.optInt("lessontime"));
                                            bean.setPrice(data.optDouble("price", 0));
                                            bean.setSalevolume(data.optInt("salevolume"));
                                            bean.setApplause_rate(data.optInt("applause_rate"));
                                            bean.setRecommended(data.optInt("recommended"));
                                            bean.setOver_status(data.optInt("over_status"));
                                            bean.setCreatetime(data.optString("createtime"));
                                            bean.setLive_status(data.optInt("live_status"));
                                            bean.setCourse_type(data.optInt("coursetype"));
                                            bean.setStudent_uid(data.optLong("student_uid"));
                                            bean.setStudent_name(data.optString("student_name"));
                                            bean.setImg(data.optString("img"));
                                            bean.setImg_thumbnail(data.optString("img_thumbnail"));
                                            bean.setCourse_summary_id(data.optInt("course_summary_id"));
                                            newCourses.add(bean);
                                        }


                                        //切回UI线程刷新列表
                                        CompleteCourseActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // This reads the live pageIndex field, not the page
                                                // this reply was requested for. As a result, a
                                                // refresh that returns nothing keeps the previous
                                                // list on screen.
                                                if (pageIndex == 1) {
                                                    if (newCourses.size() != 0)
                                                        mCourseList.clear();//只有在返回数据不为0的时候，才清除旧数据
                                                }
                                                mCourseList.addAll(newCourses);
                                                CompleteCourseActivity.this.initCourseList();
                                            }
                                        });

                                    } catch (JSONException e) {


                                    }

                                } else {
                                    // Both indicators are stopped on the UI thread.
                                    CompleteCourseActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Rolls back only if no newer request has moved
                                            // pageIndex since. For example, a failed load-more of
                                            // page 4 sets it back to 3, so the next load-more asks
                                            // for page 4 again; a failed page 1 leaves it at 1.
                                            if (pageindex > 1 && pageIndex == pageindex)
                                                pageIndex = pageindex - 1;
                                            xRefreshView.stopRefresh();
                                            showMessage("网络异常");
                                            xRefreshView.stopLoadMore();
                                        }
                                    });
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With no items, the list is hidden and the no-data layout is shown. Otherwise the no-data,
     * top and pop layouts are removed, and a new adapter is built over mCourseList on every call.
     * Both branches then stop the refresh and load-more indicators.
     */
    private void initCourseList() {
        if (mCourseList.size() == 0) {
            CourseList.setVisibility(View.GONE);
            Live_EduCenter_MainAct_NoData_Layout.setVisibility(View.VISIBLE);
            Live_EduCenter_MainAct_TopLayout.setVisibility(View.INVISIBLE);
            mPop_ll.setVisibility(View.INVISIBLE);

        } else {
            Live_EduCenter_MainAct_NoData_Layout.setVisibility(View.GONE);
            Live_EduCenter_MainAct_TopLayout.setVisibility(View.GONE);
            mPop_ll.setVisibility(View.GONE);
            CourseList.setVisibility(View.VISIBLE);
            mCourseListAdapter = new EduCenterCourseListAdapter(CompleteCourseActivity.this, mCourseList, false,2);
            CourseList.setAdapter(mCourseListAdapter);
            CourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Course type 3 opens the course detail with its summary id and is_class_course
                // set to false. Any other type opens the class-course detail and passes the type
                // along.
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //处理跳转
                    if (mCourseList.get(position).getCourse_type() == 3) {
                        Intent intent = new Intent(CompleteCourseActivity.this, EduCenterCourseDetailActivity.class);
                        intent.putExtra("course_summary_id", mCourseList.get(position).getCourse_summary_id());
                        intent.putExtra("courseId", mCourseList.get(position).getCourse_id());
                        intent.putExtra("is_class_course",false);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(CompleteCourseActivity.this, EduCenterClassCourseDetailActivity.class);
                        intent.putExtra("courseId", mCourseList.get(position).getCourse_id());
                        intent.putExtra("class_course_type", mCourseList.get(position).getCourse_type());
                        startActivity(intent);
                    }
                }
            });

        }
        xRefreshView.stopRefresh();
        xRefreshView.stopLoadMore();
        // The false branch keeps load-more available after a non-empty page.
        if(loadingMoreOverFlag)
            xRefreshView.loadCompleted(loadingMoreOverFlag);//开启滑动到底部不再加载更多
        else
            xRefreshView.loadCompleted(false,false);
    }

    private void setRightView() {
        // The icon view is created once and reused if the title is set up again.
        if (rightView == null) {
            rightView = new ImageView(this);
            rightView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            rightView.setImageResource(R.drawable.search_icon);
        }
        setTitleRight(rightView);
    }

    /**
     * Opens search with record type 1 and the current teacher id, packed into one object under the
     * "IntentData" extra.
     */
    @Override
    public void onClickRight() {
        Intent intent = new Intent(this, EduCenterSearchActivity.class);
        EduCenterGoRecordSearchIntent intent1 = new EduCenterGoRecordSearchIntent();
        intent1.teacher_id = teacher_id;
        intent1.record_type = 1;
        intent.putExtra("IntentData", intent1);
        startActivity(intent);
    }

    private void initEvent() {

    }
}
