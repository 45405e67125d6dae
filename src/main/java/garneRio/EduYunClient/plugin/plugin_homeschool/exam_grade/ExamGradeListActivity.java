/*
 * Shows a paged list of exam results for the signed-in identity, with a keyword search box and,
 * when there are several children, a horizontal strip for picking one child. Resuming the screen,
 * pressing Enter in the search box, pull-to-refresh, load-more and picking a child each set
 * XR_TYPE and last_order_id, then call getGenearchInfo. That method calls
 * ExamPatriarchHomeEntity.getExamInfo and writes the result into mEntity, which both adapters read
 * directly when they bind. Tapping an exam opens a web page if the service has been bought, and
 * otherwise offers ClassServiceActivity. The static go method picks the screen to open from the
 * user's user_type.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.exam_grade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.bean.ExamPatriarchHomeEntity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.MarkWorkHomeActivity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.DividerItemDecoration;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * Description :考试成绩列表
 */

public class ExamGradeListActivity extends BaseTitleActivity {
    private RecyclerView mExam_grade_rv;
    private EditText mEt_find;
    private ImageView mIv_find;
    private RelativeLayout mRl_no_exam;
    private RecyclerView mChild_rec;
    /**
     * Created in initView before any data exists; it shows nothing until mEntity holds children.
     */
    private ExamChildAdapter childAdapter;
    /**
     * Created lazily on the first request rather than in initView.
     */
    private ExamGradeGenearchadapter mGenearchAdapter;
    private IdentityBean mIdentityBean;

    private static final int PAGE_SIZE = 10;//分页加载每页条数
    /**
     * Reset to 0 by every request path except onLoadMore, which sets it to the exam_id of the last
     * loaded item.
     */
    private int last_order_id = 0;//分页上一次请求最后一条数据标志位
    /**
     * The response callback reads this field when the response arrives, not the value it had when
     * the request was sent.
     */
    private int XR_TYPE = 0;//XR刷新加载类型:0正常加载;1刷新;2加载
    private XRefreshView xr_fv;
    /**
     * Sent with every request, refreshes and load-more included, until the next Enter in the
     * search box replaces it.
     */
    private String txt = "";//查询关键字
    /**
     * While this is 0, ExamChildAdapter checks the item at position 0; picking a child sets it to
     * that child's student_uid.
     */
    private long student_id = 0;//孩子：学生id

    /**
     * Shared by the response callback and both adapters; initData makes sure it is non-null before
     * the first request.
     */
    private ExamPatriarchHomeEntity mEntity;
    /**
     * The child strip is redrawn only after the first successful response; later responses notify
     * only the exam list adapter.
     */
    private boolean refresh_child=true;
    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("考试成绩");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_grade_list);
        mIdentityBean = BaseData.getInstance(this).getIdentity();
        initView();
    }

    /**
     * Creates an empty entity if none exists yet, then starts the request with the current XR_TYPE
     * and last_order_id.
     */
    private void initData() {
        if (mEntity == null)
            mEntity = new ExamPatriarchHomeEntity();
        getGenearchInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data is requested again every time the screen comes back to the front, as a normal load
        // starting from the first page.
        XR_TYPE = 0;
        last_order_id = 0;
        // initView has already run in onCreate, so the views and childAdapter that the request
        // uses exist by this point.
        initData();
    }

    //请求网络数据
    private void getGenearchInfo() {
        // On the first call the refresh view is hidden; the response callback makes it visible
        // again.
        if (mGenearchAdapter == null) {
            mGenearchAdapter = new ExamGradeGenearchadapter();
            mExam_grade_rv.setAdapter(mGenearchAdapter);
            xr_fv.setVisibility(View.GONE);
        }
        // The full-screen loader is used only for a normal load; refresh and load-more show the
        // XRefreshView header or footer instead.
        if (XR_TYPE == 0)
            showLoad();
        // Sends uid, school_id and class_id from the stored identity, plus the keyword, the chosen
        // child, the paging cursor and the page size.
        ExamPatriarchHomeEntity.getExamInfo(this, mIdentityBean.uid, mIdentityBean.school_id, mIdentityBean.class_id, txt, student_id, last_order_id, PAGE_SIZE, new OnNetRequestListener<ExamPatriarchHomeEntity>() {
            @Override
            public void onRequest(ExamPatriarchHomeEntity entity, String msg) {
                xr_fv.setVisibility(View.VISIBLE);
                // The loading indicator is stopped before msg is checked, so it also ends when the
                // request fails.
                if (XR_TYPE == 0)
                    ExamGradeListActivity.this.dismissLoad();
                else if (XR_TYPE == 1)
                    xr_fv.stopRefresh();
                // Footer loading is stopped on a failure (no entity) or whenever the returned page
                // holds at most PAGE_SIZE items.
                if (entity == null || entity.list.size() <= PAGE_SIZE)
                    xr_fv.stopLoadMore();
                // A non-empty msg counts as a failure: it is shown and mEntity is left unchanged.
                if (!TextUtils.isEmpty(msg)) {
                    showMessage(msg);
                    return;
                } else {
                    // A normal load and a refresh both replace the whole entity. Load-more appends
                    // only the new page's list, so children, bought_service and the other fields
                    // stay from the earlier response. Example: two pages of 10 items leave
                    // mEntity.list with 20 items.
                    if (XR_TYPE == 0)
                        mEntity = entity;
                    else if (XR_TYPE == 1)
                        mEntity = entity;//下拉刷新的数据替换原来数据
                    else if (XR_TYPE == 2)
                        mEntity.list.addAll(entity.list);//加载更多数据则添加进来(分页的更多数据)
                    // The child strip appears only with two or more children; with zero or one
                    // child it stays hidden.
                    if (ListUtil.isEmpty(mEntity.children) || mEntity.children.size() == 1) {
                        mChild_rec.setVisibility(View.GONE);
                    } else {
                        mChild_rec.setVisibility(View.VISIBLE);
                    }
                    // An empty list shows the no-exam layout and hides the refresh view.
                    // Pull-to-refresh is then out of reach until another load brings items back.
                    if (ListUtil.isEmpty(mEntity.list)) {
                        mRl_no_exam.setVisibility(View.VISIBLE);
                        xr_fv.setVisibility(View.GONE);
                    } else {
                        mRl_no_exam.setVisibility(View.GONE);
                        xr_fv.setVisibility(View.VISIBLE);
                    }
                    if(refresh_child) {
                        childAdapter.notifyDataSetChanged();
                        refresh_child=false;
                    }
                    mGenearchAdapter.notifyDataSetChanged();//关联数据刷新
                }
            }
        });
    }

    /**
     * 初始化View
     */
    private void initView() {
        mExam_grade_rv = findViewById(R.id.exam_grade_rv);
        mEt_find = findViewById(R.id.et_find);
        // Blocks emoji input in the search box.
        MTextUtil.wipe_Emoji(mEt_find);
        MTextUtil.wipe_Space(mEt_find);//禁止输入空格
        mIv_find = findViewById(R.id.iv_find);
        mRl_no_exam = findViewById(R.id.rl_no_exam);
        mChild_rec = findViewById(R.id.child_rec);
        // Only Enter is handled here: it hides the keyboard and runs the search.
        mEt_find.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    boolean isOpen = imm != null && imm.isActive();//isOpen若返回true，则表示输入法打开
                    if (isOpen) {
                        // 关闭键盘
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    // The trimmed text is stored before the empty check. An empty entry shows a
                    // prompt and sends no request, but later requests then go out with no keyword.
                    txt = mEt_find.getText().toString().trim();
                    if (TextUtils.isEmpty(txt)) {
                        showMessage("输入框为空，请输入");
                    } else {
                        // A search restarts from the first page with the full-screen loader and
                        // keeps the currently chosen child.
                        XR_TYPE = 0;
                        last_order_id = 0;
                        initData();
                    }
                }
                // Returning false lets the EditText go on handling the key itself.
                return false;
            }
        });
        childAdapter = new ExamChildAdapter(this);
        mChild_rec.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mChild_rec.setHasFixedSize(true);
        mChild_rec.setAdapter(childAdapter);
        mExam_grade_rv.addItemDecoration(new DividerItemDecoration(new ColorDrawable(getResources().getColor(R.color.divder_gray)), 1));//分割线
        mExam_grade_rv.setLayoutManager(new LinearLayoutManager(this));
        xr_fv = findViewById(R.id.xr_fv);
        // 设置XRefreshView的样式
        xr_fv.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader()); // 设置Header
        xr_fv.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter()); //设置Footer
        xr_fv.setPullRefreshEnable(true);// 设置下拉刷新是否可以使用
        xr_fv.setPullLoadEnable(true);//设置上拉加载是否可以使用
        xr_fv.setPinnedTime(2000);
        // Links the refresh view to the RecyclerView it wraps, so the two scroll together.
        xr_fv.setNestedScrollView(mExam_grade_rv);
        xr_fv.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() { //下拉刷新
                // A refresh fetches the first page again, and the response replaces the list.
                XR_TYPE = 1;
                last_order_id = 0;
                initData();
            }

            @Override
            public void onLoadMore() {  //加载更多
                XR_TYPE = 2;
                // If nothing is loaded yet, last_order_id keeps its current value, which is 0
                // after any reset. Example: if the last loaded item has exam_id 57, then 57 is
                // sent as last_order_id.
                if (mEntity != null && !ListUtil.isEmpty(mEntity.list)) {
                    last_order_id = mEntity.list.get(mEntity.list.size() - 1).exam_id;//获取上一个考试id
                }
                initData();
            }
        });
    }

    /**
     * 关联数据
     */
    private class ExamGradeGenearchViewHolder extends RecyclerView.ViewHolder {
        private ImageView mExam_state_iv;
        private TextView mStudent_name_tv;
        private TextView mStudent_time_tv;
        /**
         * This mRl_no_exam belongs to the item layout, separate from the activity field of the
         * same name.
         */
        private RelativeLayout rl_all, mRl_no_exam;
        private LinearLayout mLl_exam_grade;
        private ImageView tv_icon;

        public ExamGradeGenearchViewHolder(View itemView) {
            super(itemView);
            mExam_state_iv = itemView.findViewById(R.id.exam_state_iv);
            mStudent_name_tv = itemView.findViewById(R.id.student_name_tv);
            mStudent_time_tv = itemView.findViewById(R.id.student_time_tv);
            rl_all = itemView.findViewById(R.id.rl_all);
            mLl_exam_grade = itemView.findViewById(R.id.ll_exam_grade);
            mRl_no_exam = itemView.findViewById(R.id.rl_no_exam);
            tv_icon = itemView.findViewById(R.id.tv_icon);
        }
    }

    private class ExamGradeGenearchadapter extends RecyclerView.Adapter<ExamGradeGenearchViewHolder> {

        @NonNull
        @Override
        public ExamGradeGenearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ExamGradeGenearchViewHolder(LayoutInflater.from(ExamGradeListActivity.this).inflate(R.layout.item_exam_grade, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ExamGradeGenearchViewHolder holder, int position) {
            // Binding writes a row only when the list is non-empty; getItemCount reports 0 in that
            // case anyway.
            if (!ListUtil.isEmpty(mEntity.list))
                setEntityData(holder, mEntity.list.get(position));
        }

        @SuppressLint("NewApi")
        private void setEntityData(ExamGradeGenearchViewHolder holder, ExamPatriarchHomeEntity.ExamParentsHomepageExam entity) {
            // A source_type of 1 and one of 0 get different icons; other values set no icon here.
            if (entity.source_type == 1)
                holder.tv_icon.setBackground(getResources().getDrawable(R.drawable.daoru));
            if (entity.source_type == 0)
                holder.tv_icon.setBackground(getResources().getDrawable(R.drawable.wangyue));
            holder.mRl_no_exam.setVisibility(View.GONE);
            holder.mLl_exam_grade.setVerticalGravity(View.VISIBLE);
            holder.mStudent_name_tv.setText(entity.name);
            holder.mStudent_time_tv.setText(entity.date);
            // A read_status of 1 grays the name and shows the achievement_chaxun image; any other
            // value shows a black name and the achievement image.
            if (entity.read_status == 1) {
                holder.mExam_state_iv.setImageResource(R.drawable.achievement_chaxun);
                holder.mStudent_name_tv.setTextColor(getResources().getColor(R.color.exam_grade_gray_text));
                holder.mStudent_time_tv.setTextColor(getResources().getColor(R.color.exam_grade_gray_text));
            } else {
                holder.mStudent_name_tv.setTextColor(getResources().getColor(R.color.black));
                holder.mStudent_time_tv.setTextColor(getResources().getColor(R.color.exam_grade_gray_text));
                holder.mExam_state_iv.setImageResource(R.drawable.achievement);
            }
            holder.rl_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Access depends on the list-level bought_service flag, not on the item. A
                    // value of 1 opens the item's request URL in WebViewActivity with its share
                    // fields; any other value shows a dialog that leads to the service screen.
                    if (mEntity.bought_service == 1) {
                        ActivityWebIntentData intentData = new ActivityWebIntentData();
                        intentData.url = entity.request;
                        intentData.share_content = entity.share_content;
                        intentData.share_title = entity.share_title;
                        intentData.share_url = entity.share_url;
                        intentData.title = getResources().getString(R.string.student_score);
                        WebViewActivity.webActivity(ExamGradeListActivity.this, intentData);
                    } else {
                        CommonDialogImpl.Build(ExamGradeListActivity.this)
                                .setTitle(false)
                                .setMessage(getResources().getString(R.string.no_service))
                                .setCancel("取消", null)
                                .setConfirm("查看服务", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(ExamGradeListActivity.this, ClassServiceActivity.class);
                                        // The cast requires children to be an ArrayList at
                                        // runtime; any other List implementation would throw
                                        // ClassCastException here.
                                        intent.putExtra("IntentData", (ArrayList<ExamPatriarchHomeEntity.ExamParentsHomepageChild>) mEntity.children);
                                        intent.putExtra("service_rule", mEntity.classservicerule);
                                        startActivity(intent);
                                    }
                                }).showconfirm();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // With either value of has_muti_children the count is the list size, or 0 when mEntity
            // is null or its list is empty.
            int size = 0;
            if (mEntity != null) {
                if (mEntity.has_muti_children == 0) {
                    if (!ListUtil.isEmpty(mEntity.list)) {
                        size = mEntity.list.size();
                    }
                } else {
                    if (!ListUtil.isEmpty(mEntity.list)) {
                        size = mEntity.list.size();
                    }
                }
            }
            return size;
        }
    }

    /**
     * 孩子
     */
    private class ExamChildAdapter extends RecyclerView.Adapter<ExamChildAdapter.ChildViewHolder> {
        private LayoutInflater mInflater;
        private Drawable drawable;
        private int mScreenWidth;
        /**
         * radioButton and imageView track the views of the currently checked child; they are first
         * set when position 0 is bound while student_id is 0.
         */
        private RadioButton radioButton;  //定义一个按钮
        private CircleImageView imageView;

        /**
         * The context supplies the default avatar drawable; the inflater and the screen width come
         * from the enclosing activity.
         */
        public ExamChildAdapter(Context context) {
            mInflater = LayoutInflater.from(ExamGradeListActivity.this);
            drawable = context.getResources().getDrawable(R.drawable.default_avatar);
            mScreenWidth = ScreenlUtil.getScreenWidth(ExamGradeListActivity.this);
        }

        @NonNull
        @Override
        public ChildViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ExamChildAdapter.ChildViewHolder(mInflater.inflate(R.layout.item_exam_children, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ChildViewHolder holder, int position) {
            final ExamPatriarchHomeEntity.ExamParentsHomepageChild child = mEntity.children.get(position);
            holder.mCb_child.setText(child.name);
            // Until a child is picked, the first child is checked, gets a 1 px avatar border and
            // is stored as the current selection, while every other child is unchecked with no
            // border. Once student_id is set, binding leaves check states alone.
            if (student_id == 0 && position == 0) {
                holder.mCb_child.setChecked(true);
                holder.mCiv_header.setBorderWidth((int) getResources().getDimension(R.dimen.common_px_1));
                radioButton = holder.mCb_child;  //将第一个RadioButton对象进行保存
                imageView = holder.mCiv_header;
            } else if (student_id == 0) {
                holder.mCb_child.setChecked(false);
                holder.mCiv_header.setBorderWidth((int) getResources().getDimension(R.dimen.common_dp_0));
            }
            // Each child item is a quarter of the screen wide, so four fit across. Example: on a
            // 1080 px wide screen each item is 270 px.
            holder.mRl_all.setLayoutParams(new RelativeLayout.LayoutParams(mScreenWidth / 4, RelativeLayout.LayoutParams.WRAP_CONTENT));
            FileCacheForImage.DisplayImage(child.img_thumbnail, holder.mCiv_header, new FileCacheForImage.Options(drawable));
            holder.mCb_child.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking the previous button fires this listener again with false, which
                    // does nothing. radioButton and imageView must already be set from the
                    // position-0 bind, or this throws NullPointerException.
                    if (isChecked) {
                        student_id = child.student_uid;
                        holder.mCiv_header.setBorderWidth((int) getResources().getDimension(R.dimen.common_px_1));
                        radioButton.setChecked(false);
                        radioButton = holder.mCb_child;
                        imageView.setBorderWidth((int) getResources().getDimension(R.dimen.common_dp_0));
                        imageView = holder.mCiv_header;
                        XR_TYPE = 0;
                        last_order_id = 0;
                        // Calls getGenearchInfo directly instead of initData; mEntity is already
                        // non-null here because the children being bound came from it.
                        getGenearchInfo();
                    }
                }
            });
            holder.mCiv_header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the avatar checks the radio button, which runs the same listener as
                    // tapping the button itself.
                    holder.mCb_child.setChecked(true);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mEntity != null && mEntity.children != null ? mEntity.children.size() : 0;
        }

        class ChildViewHolder extends RecyclerView.ViewHolder {
            private RadioButton mCb_child;
            private CircleImageView mCiv_header;
            private RelativeLayout mRl_all;

            public ChildViewHolder(View itemView) {
                super(itemView);
                mCb_child = itemView.findViewById(R.id.cb_child);
                mCiv_header = itemView.findViewById(R.id.civ_header);
                mRl_all = itemView.findViewById(R.id.rl_all);
            }
        }
    }

    //跳转方法
    public static void go(Activity activity) {
        // Reads user_type from the stored identity.
        go(activity, BaseData.getInstance(activity).getIdentity().user_type);
    }

    private static void go(Activity activity, int identity) {
        // A value of 0 opens MarkWorkHomeActivity; 1 and 2 open this screen; any other value shows
        // only the IDENTITY_NO_POWER message.
        switch (identity) {
            case 0:
                activity.startActivity(new Intent(activity, MarkWorkHomeActivity.class));
                break;
            case 1:
            case 2:
                activity.startActivity(new Intent(activity, ExamGradeListActivity.class));
                break;
            default:
                EduYunClientApp.getInstance(activity).showMessage(BaseActivity.IDENTITY_NO_POWER);
                break;
        }
    }

    @Override
    public void onKeyboardPopListener(boolean isPop) {
        if (!isPop) {//当键盘收回的时候，切换EditText
            if (xr_fv != null) {
                // Moving focus to the refresh view takes it away from the search box once the
                // keyboard closes.
                xr_fv.requestFocus();
            }
        }
    }
}
