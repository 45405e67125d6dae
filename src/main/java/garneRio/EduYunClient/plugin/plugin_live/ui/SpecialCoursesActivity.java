/*
 * Shows the child courses under a parent course id taken from the intent, with pull-to-refresh.
 * onCreate builds the views before the first request because the response callback uses mXr_fv,
 * courseEntities and mAdapter. getChildCourses sends the user id and parent id through
 * mHostInterface.startTcp; on success it empties and refills courseEntities, the same list object
 * given to mAdapter, then notifies the adapter. Pulling down repeats the request, and tapping a
 * row opens CourseDetailActivity with that row's course_id.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.adapter.SpecialCourseAdapter;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

public class SpecialCoursesActivity extends BaseTitleActivity {
    /**
     * It is -1 when the extra is missing, and that value is still sent as par_course_id.
     */
    private int course_id;
    private String course_name;
    private XRefreshView mXr_fv;
    private ListView mCourse_lv;//分类课程展示,ListView
    /**
     * Created in initView and handed to mAdapter; the response handler clears and refills this
     * same object before calling notifyDataSetChanged.
     */
    private List<CourseEntity> courseEntities;
    private SpecialCourseAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_course);

        course_id = getIntent().getIntExtra("course_id", -1);
        // initView must run first so that the list, adapter and refresh view exist before any
        // response arrives.
        initView();
        getChildCourses();
    }

    //获取子类下的课程
    private void getChildCourses() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("par_course_id", course_id);

            mHostInterface.startTcp(this, 25, 31, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Refresh is stopped for every result, success or failure, so the pull header
                    // never stays open.
                    mXr_fv.stopRefresh();
                    if (result.isSuccessed()){
                        if (courseEntities == null) {
                            courseEntities = new ArrayList<>();
                        }
                        List<CourseEntity> entities = CourseEntity.parseJson(result.getContent());
                        // The old rows are cleared before the new ones are added, so when the
                        // parsed list holds nothing the view ends up empty instead of keeping rows
                        // from an earlier load.
                        if (!ListUtil.isEmpty(courseEntities)){
                            courseEntities.clear();
                        }
                        if (!ListUtil.isEmpty(entities)){
                            courseEntities.addAll(entities);
                        }

                        // On failure nothing is touched, so the rows from the last successful load
                        // stay visible.
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //初始化控件
    private void initView() {
        mXr_fv = findViewById(R.id.xr_fv);
        mCourse_lv = findViewById(R.id.course_rv);

        // Ties the refresh gesture to the list view with this id.
        mXr_fv.setNestedScrollView(R.id.course_rv);

        mXr_fv.setPullRefreshEnable(true);//是否可以下滑刷新
        mXr_fv.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        mXr_fv.setCustomHeaderView(mHostInterface.getRefreshViewHeader());

        //下拉刷新和上拉加载更多
        mXr_fv.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getChildCourses();
            }

            @Override
            public void onLoadMore() {
            }
        });

        mCourse_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SpecialCoursesActivity.this, CourseDetailActivity.class);
                // position indexes courseEntities directly, because the adapter shows the same
                // list in the same order.
                intent.putExtra("course_id", courseEntities.get(position).course_id);
                startActivity(intent);
            }
        });
        if (courseEntities == null) {
            courseEntities = new ArrayList<>();
        }

        mAdapter = new SpecialCourseAdapter(this, courseEntities);
        mCourse_lv.setAdapter(mAdapter);
    }

    @Override
    public void initTitle() {
        // The title comes from a separate "course_name" extra; course_id is not used for it.
        course_name = getIntent().getStringExtra("course_name");
        setTitleMiddle(course_name);
        setDefaultBack();
    }

}
