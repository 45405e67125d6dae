/*
 * Shows one student's course choices for one arrangement, loads the group detail, and lists each
 * group with its courses in a two-column grid. Tapping a course fills the shared publishBean and
 * sends an add or remove request. The returned groups then replace group_list and chose_list, and
 * the list is redrawn. The right title button submits with is_back 0, first asking for
 * confirmation when rechose is 0. The left button submits with is_back 1 only when isback is set
 * and chose_list is non-empty and differs from chosed_list, the groups loaded at start.
 */
package garneRio.EduYunClient.plugin.plugin_timetable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.ChooseDetailEntity;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.PublishBean;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.NoScrollRecyclerView;

/**
 * 移动选课
 */
public class MovingCourseAcitivity extends BaseTitleActivity {

    private NoScrollRecyclerView mRec_course;//整个大组
    private MovingCourseAdapter mAdapter;
    private TextView mTv_course_tip;
    /**
     * Backs the outer adapter; filled by the initial load and replaced by each add or remove
     * response.
     */
    private List<ChooseDetailEntity.CourseGroup> group_list = new ArrayList<>();
    /**
     * Copied from the loaded entity; a value of 0 makes onClickRight ask before submitting.
     */
    private int rechose;
    /**
     * Groups from the latest add or remove response; it stays empty until the first tap, so
     * onClickLeft cannot prompt before any change.
     */
    private List<ChooseDetailEntity.CourseGroup> chose_list = new ArrayList<>();
    /**
     * Groups from the initial load, compared with chose_list through List.equals, element by
     * element, to detect an unsubmitted change.
     */
    private List<ChooseDetailEntity.CourseGroup> chosed_list = new ArrayList<>();

    private long mStudent_uid;//id
    private int mArrange_id;//arrangeId
    /**
     * Shared request body: the ids are set once in onCreate, while group, level, study id and type
     * are overwritten on every course tap.
     */
    private final PublishBean publishBean = new PublishBean();
    /**
     * Starts false and is set by initData; it gates the leave-without-finishing prompt in
     * onClickLeft.
     */
    private boolean isback = false;

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.moving_course));
        setTitleRight(getResources().getString(R.string.finish));
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the publishBean ids are assigned, otherwise those fields would copy the
        // default 0 values.
        getIntentData();
        setContentView(R.layout.activity_moving_course);
        publishBean.arrange_id = mArrange_id;
        publishBean.student_uid = mStudent_uid;
        publishBean.uid = BaseData.getInstance(this).uid;
        // Runs before initData so the load callback finds mTv_course_tip and mAdapter already
        // assigned.
        initView();
        initData();
    }
    private void getIntentData() {
        Intent intent = getIntent();
        // Missing extras fall back to 0 for both ids.
        mStudent_uid = intent.getLongExtra("student_uid", 0);
        mArrange_id = intent.getIntExtra("arrange_id",0);
    }

    private void initData() {
        showLoad();
        ChooseDetailEntity.getChooseDetail(this, mArrange_id, mStudent_uid, new OnNetRequestListener<ChooseDetailEntity>() {
            @Override
            public void onRequest(ChooseDetailEntity entity, String message) {
                dismissLoad();
                // A non-empty message is treated as failure; only the message is shown and the
                // lists are left as they are.
                if (!TextUtils.isEmpty(message)) {
                    showMessage(message);
                } else {
                    String top_tip = getResources().getString(R.string.max_min_course_time, entity.min_choose_count, entity.max_choose_count);
                    SpannableString info = new SpannableString(top_tip);
                    // Colours the text from the first occurrence of the minimum count's digits up
                    // to the first "门"; for a minimum of 2 the span starts at the first "2" in the
                    // tip.
                    info.setSpan(new ForegroundColorSpan(0xFF37CAB2), top_tip.indexOf(String.valueOf(entity.min_choose_count)), top_tip.indexOf("门"), 18);
                    if (entity.min_choose_count == entity.max_choose_count) {
                        // When both counts are equal, the search for the maximum starts where the
                        // minimum's digits followed by "1" appear; if that text is absent, indexOf
                        // returns -1, which as a start index searches from 0.
                        info.setSpan(new ForegroundColorSpan(0xFF37CAB2), top_tip.indexOf(String.valueOf(entity.max_choose_count), top_tip.indexOf(String.valueOf(entity.min_choose_count) + "1")), top_tip.length() - 1, 18);

                    }
                    // Colours from the first occurrence of the maximum count's digits up to the
                    // character before the last. With min 3 and max 3, this span and the first one
                    // both start at the first "3".
                    info.setSpan(new ForegroundColorSpan(0xFF37CAB2), top_tip.indexOf(String.valueOf(entity.max_choose_count)), top_tip.length() - 1, 18);
                    mTv_course_tip.setText(info);
                    // Appended without clearing; in this class initData is only called from
                    // onCreate.
                    group_list.addAll(entity.group_list);
                    rechose = entity.rechose;
                    if (!ListUtil.isEmpty(chosed_list)) {
                        chosed_list.clear();
                    }
                    chosed_list.addAll(entity.group_list);
                    // Because isback starts false and initData runs once, this leaves isback true
                    // exactly when the loaded status is 3.
                    if (!isback && entity.status == 3) {
                        isback = true;
                    } else {
                        isback = false;
                    }
                }
                // Runs on both the error and success paths, so the list is redrawn either way.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initView() {
        mTv_course_tip = (TextView) findViewById(R.id.tv_course_tip);
        mRec_course = (NoScrollRecyclerView) findViewById(R.id.rec_course);
        mRec_course.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MovingCourseAdapter();
        mRec_course.setAdapter(mAdapter);
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // Checked before any dialog, so nothing is asked or sent while offline.
        if (!Utility.isNetworkAvailable(MovingCourseAcitivity.this)) {
            showMessage("网络异常");
            return;
        }
        if (rechose == 0) {
            // The "是" answer sits in the cancel slot and submits with is_back 0; "否" in the
            // confirm slot has no listener and only closes the dialog.
            CommonDialog.Build(this).setMessage("本次选课完成后不可再次修改，是否继续提交。").setCancel("是", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goFinish(0);
                }
            }).setConfirm("否", null).showconfirm();
        } else {
            goFinish(0);
        }
    }

    /**
     * The parameter shadows the field of the same name; its value is sent as is_back and also
     * picks how the reply is handled.
     */
    private void goFinish(final int isback) {
        JSONObject content = new JSONObject();
        try {
            showLoad();
            content.put("arrange_id", mArrange_id);
            content.put("student_uid", mStudent_uid);
            content.put("is_back", isback);//0否1是
            mHostInterface.startTcp(this, 29, Sub_Evaluation.SUB_FINISH_CHOOSE, content.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    // On success the content is parsed as JSON, and res and reason are read with
                    // opt methods, which give 0 and an empty string when the keys are absent.
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            long res = object.optLong("res");
                            String reason = object.optString("reason");
                            // With is_back 1 the screen closes whatever res is. A positive res
                            // shows reason and closes on confirm, and any other res shows reason
                            // and keeps the screen open.
                            if (isback == 1) {
                                finish();
                            } else if (res > 0) {
                                CommonDialog.Build(MovingCourseAcitivity.this).setMessage(reason).setConfirm("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                }).showaffirm();
                            } else {
                                CommonDialog.Build(MovingCourseAcitivity.this).setMessage(reason).setCancel("确定", null).showaffirm();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On transport failure the raw result content is shown as the message.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClickLeft() {
        // Prompts only when status was 3, at least one add or remove has returned, and the
        // returned groups differ from the loaded ones. Answering "是" submits with is_back 1, which
        // closes the screen on any successful reply.
        if (isback && !ListUtil.isEmpty(chose_list) && !chose_list.equals(chosed_list)) {
            CommonDialog.Build(this).setMessage("检测到您已更改选课结果，但未点击完成，是否继续返回?").setCancel("是", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goFinish(1);
                }
            }).setConfirm("否", null).showconfirm();
        } else {
            finish();
        }
    }

    /**
     * Sends publishBean with whatever group, course and type the last tap wrote into it.
     */
    private void setChose() {
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
        } else {
            showLoad();
            ChooseDetailEntity.publishDataily(this, publishBean, new OnNetRequestListener<ChooseDetailEntity>() {
                @Override
                public void onRequest(ChooseDetailEntity entity, String message) {
                    dismissLoad();
                    // A null entity means failure: the message is shown and both lists keep their
                    // old contents.
                    if (entity != null) {
                        if (!ListUtil.isEmpty(group_list)) {
                            group_list.clear();
                        }
                        if (!ListUtil.isEmpty(chose_list)) {
                            chose_list.clear();
                        }
                        // Both lists receive the same returned groups, so after a change
                        // chose_list and group_list hold equal contents.
                        chose_list.addAll(entity.group_list);
                        group_list.addAll(entity.group_list);
                        mAdapter.notifyDataSetChanged();
                        // A non-empty choose_reason is shown after the list is redrawn, even
                        // though the request returned an entity.
                        if (!TextUtils.isEmpty(entity.choose_reason)) {
                            showMessage(entity.choose_reason);
                        }
                    } else {
                        showMessage(message);
                    }
                }
            });
        }
    }

    /**
     * 整个大组
     */
    public class MovingCourseAdapter extends RecyclerView.Adapter<MovingCourseAdapter.MovingCourseViewHolder> {

        @NonNull
        @Override
        public MovingCourseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MovingCourseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moving_course, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MovingCourseViewHolder holder, int position) {
            // Every bind builds a new two-column grid and child adapter. The child gets this
            // group's course list and id, so a tap inside it knows which group to report.
            final ChooseDetailEntity.CourseGroup courseGroup = group_list.get(position);
            holder.mTv_num.setText(getResources().getString(R.string.max_min_course, courseGroup.min_group_choose_count, courseGroup.max_group_choose_count));
            MovingCourseItemAdapter childAdapter = new MovingCourseItemAdapter(courseGroup.gourp_info_list, courseGroup.group_id);
            holder.mRec_child_course.setLayoutManager(new GridLayoutManager(MovingCourseAcitivity.this, 2));
            holder.mRec_child_course.setAdapter(childAdapter);
        }

        @Override
        public int getItemCount() {
            // The row count follows group_list, so the list is blank until the first load fills
            // it.
            return ListUtil.isEmpty(group_list) ? 0 : group_list.size();
        }


        class MovingCourseViewHolder extends RecyclerView.ViewHolder {
            private TextView mTv_num;
            private RecyclerView mRec_child_course;

            MovingCourseViewHolder(View itemView) {
                super(itemView);
                mTv_num = (TextView) itemView.findViewById(R.id.tv_num);
                mRec_child_course = (RecyclerView) itemView.findViewById(R.id.rec_child_course);
            }
        }
    }

    /**
     * 每一个小组的item
     */
    public class MovingCourseItemAdapter extends RecyclerView.Adapter<MovingCourseItemViewHolder> {
        private List<ChooseDetailEntity.CourseGroupDtl> mList;
        /**
         * Written into publishBean when any course in this group is tapped.
         */
        private final int mGroupId;

        public MovingCourseItemAdapter(List<ChooseDetailEntity.CourseGroupDtl> list, int groupId) {
            mList = list;
            mGroupId = groupId;
        }

        @NonNull
        @Override
        public MovingCourseItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MovingCourseItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moving_course_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MovingCourseItemViewHolder holder, int position) {
            final ChooseDetailEntity.CourseGroupDtl cd = mList.get(position);
            // Styles the row first. The click listener is then attached whatever can_choose is,
            // and reads is_choose from the entry bound here.
            setCanNotChoose(cd, holder);
            holder.mCb_course.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped course's group, level and study id are written into the shared
                    // publishBean before the request. type 1 adds the course and type 0 removes
                    // it, chosen by whether it is already selected.
                    publishBean.group_id = mGroupId;
                    publishBean.enum_level = cd.enum_level;
                    publishBean.study_id = cd.study_id;
                    if (cd.is_choose == 0) {
                        publishBean.type = 1;//选课
                        setChose();
                    } else {
                        publishBean.type = 0;//取消
                        setChose();
                    }
                }
            });
        }

        /**
         * Applies a grey default style first, then overrides it by can_choose. A can_choose other
         * than 0 or 1 keeps the shape_no_can_choose background and grey text.
         */
        private void setCanNotChoose(ChooseDetailEntity.CourseGroupDtl cd, MovingCourseItemViewHolder holder) {
            String choose_course_txt_no_mac = getResources().getString(R.string.choose_course_chosed_nomax, cd.now_choose_count);
            String choose_course_txt = getResources().getString(R.string.choose_course_chosed, cd.now_choose_count, cd.max_choose_count);
            holder.mTv_choose_num.setTextColor(getResources().getColor(R.color.gray));
            holder.mCb_course.setText(cd.study_name);
            holder.mCb_course.setTextColor(getResources().getColor(R.color.gray));
            holder.mCb_course.setBackground(getResources().getDrawable(R.drawable.shape_no_can_choose));
            // A maximum of 0 uses the no-maximum text, coloured from the current count to the
            // character before the last. Otherwise the current count is coloured up to the "/":
            // with now 3 and max 10, the span runs from the first "3" to just before "/".
            if (cd.max_choose_count == 0) {
                SpannableString info = new SpannableString(choose_course_txt_no_mac);
                info.setSpan(new ForegroundColorSpan(0xFF37CAB2), choose_course_txt_no_mac.indexOf(String.valueOf(cd.now_choose_count)), choose_course_txt_no_mac.length() - 1, 18);
                holder.mTv_choose_num.setText(info);
            } else {
                SpannableString info = new SpannableString(choose_course_txt);
                info.setSpan(new ForegroundColorSpan(0xFF37CAB2), choose_course_txt.indexOf(String.valueOf(cd.now_choose_count)), choose_course_txt.indexOf("/"), 18);
                holder.mTv_choose_num.setText(info);
            }
            // Case 0 shows the cannot-choose style. Case 1 shows the selectable style when
            // is_choose is 0, and the chosen style with white text otherwise.
            switch (cd.can_choose) {
                case 0:
                    holder.mCb_course.setBackgroundResource(R.drawable.select_cant_chose);
                    holder.mCb_course.setTextColor(getResources().getColor(R.color.gray_content));
                    break;
                case 1:
                    if (cd.is_choose== 0) {
                        holder.mCb_course.setBackgroundResource(R.drawable.select_can_chose);
                        holder.mCb_course.setTextColor(0xFF38CAB5);
                    } else {
                        holder.mCb_course.setBackgroundResource(R.drawable.select_chosed);
                        holder.mCb_course.setTextColor(getResources().getColor(R.color.white));
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // A null course list yields zero cells instead of failing.
            return mList == null ? 0 : mList.size();
        }
    }

    /**
     * 小组内的Item
     */
    public class MovingCourseItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * A plain TextView used as the tappable course label, whose background and text colour
         * show its choose state.
         */
        private TextView mCb_course;//科目
        private TextView mTv_choose_num;

        public MovingCourseItemViewHolder(View itemView) {
            super(itemView);
            mCb_course = (TextView) itemView.findViewById(R.id.cb_course);
            mTv_choose_num = (TextView) itemView.findViewById(R.id.tv_choose_num);
        }
    }
}
