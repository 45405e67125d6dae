/*
 * Lists the teachers the current user follows. It loads them over TCP command 25/8 in pages of
 * PAGE_SIZE and shows them through AttentionTeacherAdapter, which is built over teacherList. A
 * call with lastid 0 replaces the list; this happens on the first load, on pull-to-refresh and on
 * every onRestart. Load-more instead passes the last entry's id as min_id and appends the results.
 * Tapping a row opens the teacher detail screen. The adapter's unfollow callback sends command
 * 25/10 and, on success, removes that entity. Both the loader and the unfollow path call
 * notifyDataSetChanged after changing the list successfully.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import garneRio.EduYunClient.plugin.plugin_live.adapter.AttentionTeacherAdapter;
import garneRio.EduYunClient.plugin.plugin_live.entity.MyTeacherEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 我的关注界面
 */
public class AttentionTeacherActivity extends BaseTitleActivity {
    private XRefreshView xRefreshView;
    private AttentionTeacherAdapter attentAdapter;
    /**
     * The list is final, so refreshes clear and refill it in place instead of replacing it.
     */
    private final List<MyTeacherEntity> teacherList = new ArrayList<>();
    /**
     * This size is sent with each request. A page shorter than it tells XRefreshView there is
     * nothing more to load.
     */
    private static final int PAGE_SIZE = 10;
    private View nodataView;
    private int attentPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention_teacher);
        initUI();
        getMyTeacherList(0);
    }

    /**
     * Reloads from the first page whenever the activity returns after being stopped, for example
     * when coming back from the teacher detail screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getMyTeacherList(0);
    }


    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.attent_teacher));
        setDefaultBack();
    }

    private void initUI() {
        ListView listView = findViewById(R.id.attent_list);
        attentAdapter = new AttentionTeacherAdapter(this, unfriendedlistener, teacherList);
        listView.setAdapter(attentAdapter);

        xRefreshView = findViewById(R.id.attent_rfView);
        xRefreshView.setNestedScrollView(listView);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(2000);
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getMyTeacherList(0);
            }

            @Override
            public void onLoadMore() {
                // Paging is by id, not by offset. If the last entry has id 57, the next request
                // sends min_id 57. An empty list sends 0, which getMyTeacherList treats as a full
                // refresh.
                int size = teacherList.size();
                int lastid = 0;
                if (size > 0) {
                    lastid = teacherList.get(size - 1).id;
                }
                getMyTeacherList(lastid);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (!Utility.isNetworkAvailable(AttentionTeacherActivity.this)) {
                    showMessage("网络异常");
                    return;
                }
                // A position equal to the list size lies past the last teacher, so the tap is
                // ignored instead of reaching get() with an out-of-range index.
                if (position == teacherList.size()) {
                    return;
                }
                Intent intent = new Intent(AttentionTeacherActivity.this, TeacherDetailAcitivty.class);
                intent.putExtra("type", 1);
                MyTeacherEntity myTeacherEntity = teacherList.get(position);
                intent.putExtra("teacher_id", myTeacherEntity.teacher_id);
                intent.putExtra("teacher_uid", myTeacherEntity.uid);
                startActivity(intent);
            }
        });
        nodataView = findViewById(R.id.not_teacherList);
    }

    AttentionTeacherAdapter.AttentOnListener unfriendedlistener = new AttentionTeacherAdapter.AttentOnListener() {
        @Override
        public void onListenrt(boolean attent, int position, TextView unfriended_tv) {
            // The position is kept in a field and read when the request starts. The later removal
            // uses the entity taken at that point, so a second unfollow cannot change its target.
            attentPosition = position;
            UnAttentTeacher();
        }
    };

    /**
     * 取消收藏
     */
    public void UnAttentTeacher() {
        try {
            // attentPosition must index an existing entry of teacherList when this runs.
            final MyTeacherEntity myTeacherEntity = teacherList.get(attentPosition);
            JSONObject jobject = new JSONObject();
            jobject.put("uid", BaseData.getInstance(AttentionTeacherActivity.this).uid);
            jobject.put("teacher_id", myTeacherEntity.teacher_id);
            // showLoad is paired with dismissLoad as the first step of onResult, so the indicator
            // closes on success and failure alike.
            showLoad();
            mHostInterface.startTcp(AttentionTeacherActivity.this, 25, 10, jobject.toString(), myTeacherEntity, new onTcpListener() {
                @Override
                public void onResult(Context mContext, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jObject = new JSONObject(result.getContent());
                            int res = jObject.optInt("res");
                            if (res == 1) {
                                teacherList.remove(myTeacherEntity);
                                attentAdapter.notifyDataSetChanged();
                            } else {
                                showMessage(jObject.optString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * lastid 0 means a refresh: it stops the pull-to-refresh header, clears teacherList before
     * adding the new page, and updates the empty-state view. Any other value appends the page that
     * follows that id.
     */
    public void getMyTeacherList(final int lastid) {
        try {
            showLoad();
            JSONObject jobj = new JSONObject();
            jobj.put("uid", BaseData.getInstance(this).uid);
            jobj.put("min_id", lastid);
            jobj.put("size", PAGE_SIZE);
            mHostInterface.startTcp(AttentionTeacherActivity.this, 25, 8, jobj.toString(), new onTcpListener() {
                @Override
                public void onResult(Context mContext, final TcpResult result) {
                    dismissLoad();
                    if (lastid == 0) {
                        xRefreshView.stopRefresh();
                    }

                    if (result.isSuccessed()) {
                        try {
                            JSONObject jobj2 = new JSONObject(result.getContent());
                            JSONArray list = jobj2.getJSONArray("list");
                            if (lastid == 0) {
                                teacherList.clear();
                            }
                            int size = list.length();
                            // Paging ends when fewer than PAGE_SIZE rows arrive. For example, 7
                            // rows ends it, while exactly 10 keeps load-more enabled. In that case
                            // the next request may return 0 rows, and 0 < 10 then ends paging.
                            xRefreshView.loadCompleted(size < PAGE_SIZE);
                            for (int i = 0; i < size; i++) {
                                JSONObject jsonObject = (JSONObject) list.opt(i);
                                MyTeacherEntity entity = new MyTeacherEntity();
                                // A field missing from a row becomes 0, NaN for applause_rate, or
                                // an empty string through the opt getters.
                                entity.uid = jsonObject.optLong("uid");
                                entity.id = jsonObject.optInt("id");
                                entity.applause_rate = jsonObject.optDouble("applause_rate");
                                entity.teacher_name = jsonObject.optString("teacher_name");
                                entity.img_thumbnail = jsonObject.optString("img_thumbnail");
                                entity.img = jsonObject.optString("img");
                                entity.grade_names = jsonObject.optString("grade_names");
                                entity.teacher_id = jsonObject.optInt("teacher_id");
                                entity.subject_name = jsonObject.optString("subject_name");
                                teacherList.add(entity);
                            }
                            attentAdapter.notifyDataSetChanged();
                            // The empty-state view is updated only on a refresh, so an empty
                            // load-more page does not hide a list that already has rows.
                            if (lastid == 0) {
                                nodataView.setVisibility(size != 0 ? View.GONE : View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On failure only the load-more footer is stopped here. When lastid is 0,
                        // the refresh header was already stopped above.
                        xRefreshView.stopLoadMore();
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
