/*
 * Searches the user's own courses by keyword and pages the results into a pull-to-refresh list.
 * The IME search action stores the trimmed keyword in seek_Key and loads page 1. Pull-refresh
 * reloads page 1 of that keyword, and load-more asks for the page after pageIndex. Each response
 * is parsed into MyCourseBean objects and then, on the UI thread, replaces the list for page 1 or
 * is appended for later pages. The same step updates pageIndex and the last-page flag and redraws
 * either the list or the empty view. Because pageIndex moves only when a page arrives, a failed
 * load-more asks for the same page again next time.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.adapter.CourseListAdapter;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.bean.MyCourseBean;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseActivity;

/**
 * 我的课程搜索：按关键字搜索自己的课程（与我的课程列表同一接口，不带筛选），分页显示，
 * 点击打开课程（1对1 进课程详情，其它进课程主页）。
 */
public class MyCourseSearchActivity extends BaseActivity {
    /**
     * Sent as page_size; a page shorter than this is taken as the last one.
     */
    private static final int PAGE_SIZE = 10;

    private EditText serchEdText;
    private ListView CourseList;
    private XRefreshView xRefreshView;
    private LinearLayout Live_MyCourse_SearchAct_NoData_Layout;
    private TextView Live_EduCenter_SearchAct_NoData_Reminder;
    private TextView Live_EduCenter_SearchAct_NoData_Reminder2;
    private ImageView Live_EduCenter_SearchAct_NoData_Reminder_Img;

    private final ArrayList<MyCourseBean> mCourseList = new ArrayList<>();
    private CourseListAdapter mCourseListAdapter;
    /**
     * The last keyword searched for; refresh and load-more repeat it.
     */
    private String seek_Key = "";
    /**
     * The last page that was loaded successfully; load-more asks for pageIndex + 1.
     */
    private int pageIndex = 1;
    /**
     * Set when the latest page had fewer than PAGE_SIZE items; onLoadMore then returns without
     * sending a request.
     */
    private boolean loadingMoreOverFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_course_search);
        initView();
        initEvent();
    }

    private void initView() {
        serchEdText = (EditText) findViewById(R.id.Edu_NoticeSearchAct_Ed);
        CourseList = (ListView) findViewById(R.id.Live_MyCourse_SearchAct_List);
        xRefreshView = (XRefreshView) findViewById(R.id.Live_MyCourse_SearchAct_XRefreshView);
        Live_MyCourse_SearchAct_NoData_Layout = (LinearLayout) findViewById(R.id.Live_SearchAct_NoData_Layout);
        Live_EduCenter_SearchAct_NoData_Reminder = (TextView) findViewById(R.id.Live_EduCenter_SearchAct_NoData_Reminder);
        Live_EduCenter_SearchAct_NoData_Reminder2 = (TextView) findViewById(R.id.Live_EduCenter_SearchAct_NoData_Reminder2);
        Live_EduCenter_SearchAct_NoData_Reminder_Img = (ImageView) findViewById(R.id.Live_EduCenter_SearchAct_NoData_Reminder_Img);
        // The search has no filters; the shared layout's filter bar stays hidden.
        findViewById(R.id.Live_MyCourse_SearchAct_pop_ll).setVisibility(View.GONE);
        serchEdText.setHint("请输入课程名称");

        mCourseListAdapter = new CourseListAdapter(this, mCourseList);
        CourseList.setAdapter(mCourseListAdapter);

        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(this).getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // With no keyword searched yet, refresh only stops the spinner and sends no empty
                // search.
                pageIndex = 1;
                if (TextUtils.isEmpty(seek_Key)) {
                    xRefreshView.stopRefresh();
                    return;
                }
                GetMyCourseSearchRequest(pageIndex, seek_Key);
            }

            @Override
            public void onLoadMore() {
                // Stops without a request when there is no keyword or when the last page has
                // already been reached.
                if (TextUtils.isEmpty(seek_Key) || loadingMoreOverFlag) {
                    xRefreshView.stopLoadMore();
                    return;
                }
                // pageIndex is not changed here; the response sets it, so a failed load leaves it
                // where it was.
                GetMyCourseSearchRequest(pageIndex + 1, seek_Key);
            }
        });
        // Hidden until the first result arrives.
        xRefreshView.setVisibility(View.INVISIBLE);
    }

    private void initEvent() {
        serchEdText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // An empty keyword is still stored, so later refresh and load-more do nothing
                    // while the earlier results stay on screen.
                    seek_Key = v.getText().toString().trim();
                    if (!TextUtils.isEmpty(seek_Key)) {
                        pageIndex = 1;
                        GetMyCourseSearchRequest(pageIndex, seek_Key);
                    }
                    // The keyboard is hidden whether or not a search was sent; returning true
                    // consumes the search action.
                    RetractKeyBoard();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.Edu_NoticeSearchAct_BackBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.Edu_NoticeSearchAct_cleanBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the input; seek_Key and the results shown are unchanged.
                serchEdText.setText("");
            }
        });
        CourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside the data list are ignored.
                if (position < 0 || position >= mCourseList.size()) {
                    return;
                }
                MyCourseBean bean = mCourseList.get(position);
                Intent intent;
                // Course type 3 (1对1) opens the detail screen, every other type the course home.
                if (bean.getCoursetype() == 3) {
                    intent = new Intent(MyCourseSearchActivity.this, CourseDetailsActivity.class);
                    // Both branches pass courseId and course_summary_id; only the course-home
                    // branch also passes liveId and the course type.
                    intent.putExtra("courseId", bean.getCourse_id());
                    intent.putExtra("course_summary_id", bean.getCourse_summary_id());
                    intent.putExtra("is_class_course", false);
                } else {
                    intent = new Intent(MyCourseSearchActivity.this, CourseHomeActivity.class);
                    intent.putExtra("courseId", bean.getCourse_id());
                    intent.putExtra("liveId", bean.getLive_id());
                    intent.putExtra("class_course_type", bean.getCoursetype());
                    intent.putExtra("course_summary_id", bean.getCourse_summary_id());
                }
                startActivity(intent);
            }
        });
    }

    private void RetractKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(serchEdText.getWindowToken(), 0);
        }
    }

    /**
     * 我的课程列表接口（25/3），带搜索关键字、不带筛选
     */
    private void GetMyCourseSearchRequest(final int page_index, String seek_key) {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("live_status", 3);   //全部
            object.put("subject_id", 0);    //全部
            object.put("coursetype", 0);    //全部
            object.put("seek_key", seek_key);
            object.put("page_index", page_index);
            // page_size is sent as a string, while page_index is sent as a number.
            object.put("page_size", String.valueOf(PAGE_SIZE));
        } catch (JSONException e) {
            e.printStackTrace();
            // When the request body cannot be built, nothing is sent.
            return;
        }
        HostImpl.getHostInterface(this).startTcp(this, 25, 3, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (result.isSuccessed()) {
                    try {
                        // The content is read as a JSON array of course objects, each turned into
                        // a MyCourseBean before the result is posted to the UI thread.
                        JSONArray array = new JSONArray(result.getContent());
                        final ArrayList<MyCourseBean> page = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            page.add(new MyCourseBean(array.getJSONObject(i)));
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Page 1 replaces the list; any later page is appended to it.
                                if (page_index == 1) {
                                    mCourseList.clear();
                                }
                                mCourseList.addAll(page);
                                // pageIndex is set to the page that arrived, e.g. 2 after a
                                // load-more that started from page 1.
                                pageIndex = page_index;
                                // Example with PAGE_SIZE 10: a page of 10 leaves more to load,
                                // while a page of 4 ends paging.
                                loadingMoreOverFlag = page.size() < PAGE_SIZE;
                                initCourseList();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure both spinners stop, and the list, pageIndex and the
                            // last-page flag keep their previous values.
                            showMessage("网络异常");
                            xRefreshView.stopRefresh();
                            xRefreshView.stopLoadMore();
                        }
                    });
                }
            }
        });
    }

    /**
     * 搜索结果列表
     */
    private void initCourseList() {
        xRefreshView.stopRefresh();
        xRefreshView.stopLoadMore();
        // An empty result shows the no-data view with its image and hides both the list and the
        // refresh view.
        if (mCourseList.size() == 0) {
            Live_MyCourse_SearchAct_NoData_Layout.setVisibility(View.VISIBLE);
            Live_EduCenter_SearchAct_NoData_Reminder.setText("没有找到相关的课程哦");
            Live_EduCenter_SearchAct_NoData_Reminder.setVisibility(View.VISIBLE);
            Live_EduCenter_SearchAct_NoData_Reminder2.setVisibility(View.GONE);
            Live_EduCenter_SearchAct_NoData_Reminder_Img.setVisibility(View.VISIBLE);
            CourseList.setVisibility(View.GONE);
            xRefreshView.setVisibility(View.INVISIBLE);
        } else {
            Live_MyCourse_SearchAct_NoData_Layout.setVisibility(View.GONE);
            CourseList.setVisibility(View.VISIBLE);
            xRefreshView.setVisibility(View.VISIBLE);
            mCourseListAdapter.notifyDataSetChanged();
        }
        // Tells the refresh view's footer whether the last page has been reached, using the flag
        // set in the response handler.
        if (loadingMoreOverFlag) {
            xRefreshView.loadCompleted(true);
        } else {
            xRefreshView.loadCompleted(false, false);
        }
    }
}
