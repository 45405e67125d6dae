/*
 * Shows a list of chosen courses for the signed-in identity, or for the student passed in through
 * the Intent, with school year and term filters shown as popups, pull-to-refresh and a search
 * button. onCreate reads the optional MoveChild, builds the views and loads data; onResume loads
 * again. Each load sends mRequestEntity. It is built once from the stored identity, then reused.
 * The year_id and term_id returned by the server are written back into it. Picking a year or term
 * in a popup changes one id and reloads. mEntity keeps the last response so popup picks can be
 * mapped back to ids.
 */
package garneRio.EduYunClient.plugin.plugin_timetable;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.plugin.plugin_timetable.adapter.OnlineCourseListAdapter;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.ChooseListEntity;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.ChooseListRequestEntity;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.MoveChild;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.FloatPopWindow;

public class OnlineCourseListAcivity extends BaseTitleActivity {
    private RelativeLayout mRl_school_year;
    private RelativeLayout mRl_semester;
    private TextView mTv_school_year;
    private TextView mTv_semester;
    private RecyclerView mRec_course;
    private LinearLayout mNodata_layout;
    private XRefreshView mXr_fv;
    /**
     * Display names taken from the last response's SDEnum lists; the popups show these, and a
     * picked name is matched back to its id by name. If a response has no such list, the old names
     * stay.
     */
    private List<String> schoolYears = new ArrayList<>();
    private List<String> schoolTerms = new ArrayList<>();
    private FloatPopWindow mSchoolTermWindow;
    private FloatPopWindow mSchoolYearWindow;
    private OnlineCourseListAdapter mAdapter;
    /**
     * True while a pull-to-refresh is running, so initData skips the loading dialog; the response
     * callback clears it.
     */
    private boolean isFresh = false;
    /**
     * Last non-null response; it supplies the year and term SDEnum lists used by the popup
     * callbacks and fills in lists a later response leaves null.
     */
    private ChooseListEntity mEntity;
    private MoveChild mMoveChild;

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.moving_course));
        setDefaultBack();
        setTitleRightImage(R.drawable.search_icon);//搜索;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_course_list);
        Intent intent = getIntent();
        // May be null when no extra was passed; the student id then falls back to 0 in the
        // request.
        mMoveChild = (MoveChild) intent.getSerializableExtra("IntentData");
        initView();
        initData();
    }

    /**
     * Created on the first load and kept afterwards, so a year or term picked by the user survives
     * refreshes and onResume reloads.
     */
    ChooseListRequestEntity mRequestEntity;

    private void initData() {
        // Stopped first so the pull header closes even when the network check below returns early.
        mXr_fv.stopRefresh();
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        if (!isFresh) {
            showLoad();
        }
        // Identity fields are copied only once; a change of identity while this screen lives is
        // not picked up.
        if (mRequestEntity == null) {
            mRequestEntity = new ChooseListRequestEntity();
            IdentityBean bean = BaseData.getInstance(this).getIdentity();
            mRequestEntity.uid = bean.uid;
            mRequestEntity.class_id = bean.class_id;
            mRequestEntity.school_id = bean.school_id;
            mRequestEntity.user_type = bean.user_type;
            mRequestEntity.student_uid = mMoveChild == null ? 0 : mMoveChild.student_uid;
        }
        ChooseListEntity.getChooseCourseList(this, mRequestEntity, new OnNetRequestListener<ChooseListEntity>() {

            @Override
            public void onRequest(ChooseListEntity t, String s) {
                dismissLoad();
                if (isFresh) {
                    isFresh = false;
                }
                if (t == null) {
                    mNodata_layout.setVisibility(View.VISIBLE);
                } else {
                    // The server's current year and term ids are written back, so the next
                    // request, such as a refresh, asks for the same selection.
                    mRequestEntity.year_id = t.year_id;
                    mRequestEntity.term_id = t.term_id;

                    if (!TextUtils.isEmpty(t.year_name))
                        mTv_school_year.setText(t.year_name);
                    if (!TextUtils.isEmpty(t.term_name))
                        mTv_semester.setText(t.term_name);

                    mAdapter.setStudentId(t.student_uid);
                    // A response may leave either list null; the previous response's list is
                    // reused so the popups still have choices.
                    if (t.school_term_list == null && mEntity != null) {
                        t.school_term_list = mEntity.school_term_list;
                    }
                    if (t.school_year_list == null && mEntity != null) {
                        t.school_year_list = mEntity.school_year_list;
                    }
                    mEntity = t;
                    if (mEntity.school_term_list != null) {
                        schoolTerms.clear();
                        for (SDEnum sdenum : mEntity.school_term_list) {
                            schoolTerms.add(sdenum.name);
                        }
                    }
                    if (mEntity != null && mEntity.school_year_list != null) {
                        schoolYears.clear();
                        for (SDEnum sdenum : mEntity.school_year_list) {
                            schoolYears.add(sdenum.name);
                        }
                    }
                    //学期和学年列表都为空，则不显示选项
                    if (ListUtil.isEmpty(t.school_term_list) && ListUtil.isEmpty(t.school_year_list)) {
                        findViewById(R.id.ll_all).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.ll_all).setVisibility(View.VISIBLE);
                    }

                    // An empty course list swaps in the no-data view; when the response is null
                    // only the no-data view is shown and the refresh view keeps its state.
                    if (ListUtil.isEmpty(t.list)) {
                        mNodata_layout.setVisibility(View.VISIBLE);
                        mXr_fv.setVisibility(View.GONE);
                    } else {
                        mNodata_layout.setVisibility(View.GONE);
                        mXr_fv.setVisibility(View.VISIBLE);
                        mAdapter.setData(t.list);
                    }
                }
                // The server message is shown for both null and non-null responses, and the
                // adapter is refreshed even when no new data was set.
                showMessage(s);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initView() {
        mRl_school_year = (RelativeLayout) findViewById(R.id.rl_school_year);
        mRl_semester = (RelativeLayout) findViewById(R.id.rl_semester);

        mTv_school_year = (TextView) findViewById(R.id.tv_school_year);
        mTv_semester = (TextView) findViewById(R.id.tv_semester);
        mRec_course = (RecyclerView) findViewById(R.id.rec_course);
        mNodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);

        mRl_school_year.setOnClickListener(mUnDoubleClickListener);
        mRl_semester.setOnClickListener(mUnDoubleClickListener);

        mAdapter = new OnlineCourseListAdapter(this);
        mRec_course.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRec_course.setAdapter(mAdapter);

        mXr_fv = (XRefreshView) findViewById(R.id.xr_fv);
        mXr_fv.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        // Only pull-down refresh is enabled; onLoadMore below is never needed since loading more
        // is off.
        mXr_fv.setPullRefreshEnable(true);//设置可以下啦刷新
        mXr_fv.setPullLoadEnable(false);//禁止上啦

        mXr_fv.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                // Marks the load as a refresh so no loading dialog covers the pull header.
                isFresh = true;
                initData();
            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        Intent intent = new Intent(this, OnlineCourseSearchActivity.class);
        // Prefers the student passed in; otherwise uses the last response's student_uid, or 0
        // before any response. Example: no MoveChild and no response yet gives 0.
        long student_id = mMoveChild == null ? (mEntity == null ? 0 : mEntity.student_uid) : mMoveChild.student_uid;
        intent.putExtra("student_id", student_id);
        startActivity(intent);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.rl_school_year://选择学年
                        // Opening one popup first closes the other, so at most one is visible;
                        // clicking the same row again closes its popup.
                        if (mSchoolTermWindow != null && mSchoolTermWindow.isShowing()) {
                            mSchoolTermWindow.dismiss();
                        }
                        if (mSchoolYearWindow != null) {
                            if (mSchoolYearWindow.isShowing()) {
                                mSchoolYearWindow.dismiss();
                            } else {
                                showSchoolYear();
                            }
                        } else {
                            showSchoolYear();
                        }
                        break;
                    case R.id.rl_semester://选择学期
                        // A term can only be chosen once a year id is set; before the first load
                        // mRequestEntity is null and this check is skipped.
                        if (mRequestEntity != null && mRequestEntity.year_id == 0l) {
                            showMessage("请先选择学年");
                            return;
                        }
                        if (mSchoolYearWindow != null && mSchoolYearWindow.isShowing()) {
                            mSchoolYearWindow.dismiss();
                        }
                        if (mSchoolTermWindow != null) {
                            if (mSchoolTermWindow.isShowing()) {
                                mSchoolTermWindow.dismiss();
                            } else {
                                showSchoolTerm();
                            }
                        } else {
                            showSchoolTerm();
                        }
                        break;
                }
            }
        };
    }

    private void showSchoolTerm() {
        // A new popup is built on each open, using the current term names and the label text as
        // the current choice.
        mSchoolTermWindow = new FloatPopWindow(this, schoolTerms, (String) mTv_semester.getText(),
                getResources().getString(R.string.choose_school_term));
        mSchoolTermWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String term) {
                mTv_semester.setText(term);
                mTv_semester.setTextColor(OnlineCourseListAcivity.this.getResources().getColor(R.color.orange_button_normal));
                mTv_semester.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        OnlineCourseListAcivity.this.getResources().getDrawable(R.drawable.choice_down), null);
                // Matches by display name; with duplicate names the last match wins, and with no
                // match term_id keeps its old value. Needs mEntity from an earlier response.
                for (SDEnum term_enum : mEntity.school_term_list) {
                    if (term.equals(term_enum.name)) {
                        mRequestEntity.term_id = term_enum.id;
                    }
                }
                mSchoolTermWindow.dismiss();
                // Reloads with the new term_id; the response then overwrites year and term ids and
                // labels.
                initData();
            }
        });
        mSchoolTermWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restores the highlighted style when the popup closes, whether or not a term was
                // picked.
                updateTearm();// 更新控件状态
            }
        });
        mSchoolTermWindow.showDownPopupWindow(getTitleBar());
    }

    /* 更新学期控件 */
    private void updateTearm() {
        // Style changes only when more than one term exists, so a single fixed term keeps its
        // current look.
        if (schoolTerms.size() > 1) {
            mTv_semester.setTextColor(getResources().getColor(R.color.orange_button_normal));
            mTv_semester.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.choice_down), null);
        }
    }

    private void showSchoolYear() {
        mSchoolYearWindow = new FloatPopWindow(this, schoolYears, (String) mTv_school_year.getText(),
                getResources().getString(R.string.choose_school_year));
        mSchoolYearWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String s) {
                mTv_school_year.setText(s);
                mTv_school_year.setTextColor(getResources().getColor(R.color.orange_button_normal));
                mTv_school_year.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.choice_down), null);
                // A new year resets the term label to its placeholder look before the reload; the
                // response's term_name then replaces it if non-empty.
                initTermTv();
                // Same name-to-id lookup as for terms, here setting year_id from the last
                // response's year list.
                for (SDEnum year_enum : mEntity.school_year_list) {
                    if (s.equals(year_enum.name)) {
                        mRequestEntity.year_id = year_enum.id;
                    }
                }
                mSchoolYearWindow.dismiss();
                initData();
            }
        });
        mSchoolYearWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        mSchoolYearWindow.showDownPopupWindow(getTitleBar());
    }

    /* 初始化学期控件 */
    private void initTermTv() {
        // Placeholder text with the grey colour and the other arrow icon, the look of a term not
        // yet chosen.
        mTv_semester.setText(getResources().getString(R.string.choose_school_term));
        mTv_semester.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        mTv_semester.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.assessment_chose), null);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate as well, so opening the screen sends two requests; coming back from
        // search reloads with the kept year and term.
        initData();
    }
}
