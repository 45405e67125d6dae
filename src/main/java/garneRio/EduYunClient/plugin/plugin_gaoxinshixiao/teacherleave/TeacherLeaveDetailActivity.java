/*
 * Shows one teacher leave request and lets the user cancel it or review it. onCreate reads the
 * request id, a mode and an identity from the launching intent or from a push payload, then
 * fetches the detail asynchronously. The callback fills the text fields, the image grid and the
 * audit history, and the server's select_type decides which controls appear. Every submission
 * (cancel, pass, fail, director) goes through submitReviewData, which on success hands the operate
 * code back to the caller and closes the screen. PictureAdapter reads img_str and resultData, so
 * the grid only works after the detail callback has filled them.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.adapter.TeacherLeaveDetailAdapter;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.bean.TeacherLeaveDetailResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.bean.TeacherLeaveOperateResult;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class TeacherLeaveDetailActivity extends BaseTitleActivity {
    /**
     * Request id sent to both the detail and the operate calls; it is 0 when the intent carries no
     * "id" extra.
     */
    private int id;
    private RecyclerView sg_img9;
    /**
     * One third of the image grid's width in pixels, used as the side of each square cell;
     * recomputed on every bind.
     */
    private int width3;
    /**
     * Backing list handed to TeacherLeaveDetailAdapter, filled from resultData.audits in the
     * detail callback.
     */
    private List<TeacherLeaveDetailResult.AuditDetail> auditDetails = new ArrayList<>();
    /**
     * Null until the detail request succeeds; PictureAdapter reads the image suffix from it.
     */
    private TeacherLeaveDetailResult resultData;
    private TextView tv_type;
    private TextView tv_poeple;
    private TextView tv_starttime;
    private TextView tv_endtime;
    private TextView tv_times;
    private TextView tv_reason;
    private RecyclerView rv_details;
    private LinearLayout switchclass_examine_layout;
    private TextView switchclass_detail_agree;
    private TextView tv_right;
    private LinearLayout ll_b;
    private RadioGroup mGroup;
    private RadioButton rb_pass;
    private RadioButton rb_fail;
    private RadioButton rb_master;
    private TextView review_type;
    private EditText edit_reason;
    /**
     * Mode sent with the detail request; push launches force 2. The visible controls follow the
     * server's resultData.select_type, not this field.
     */
    private int select_type;
    private TextView tv_point;
    private IdentityBean mIdentity;
    /**
     * Image URLs split from the comma-separated imgs field, without suffix; each bind appends
     * resultData.suffix, and the raw list is passed to PhotoViewActivity.
     */
    private ArrayList<String> img_str = new ArrayList<>();
    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("请假");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before getDetailData, because it sets id, select_type and mIdentity, which the
        // request uses.
        getIntentData();
        setContentView(R.layout.activity_teacher_leave_details);
        initView();
        getDetailData();
    }

    @Override
    public void onClickLeft() {
        // The screen closes straight away only when the remark is blank after trimming and no
        // opinion is picked (-1); otherwise a dialog asks whether to abandon the review.
        int checkedRadioButtonId = mGroup.getCheckedRadioButtonId();
        if (TextUtils.isEmpty(edit_reason.getText().toString().trim()) && checkedRadioButtonId == -1) {
            finish();
        } else {
            CommonDialog.Build(this).setMessage("是否放弃审核？").setCancel("否", null).setConfirm("是", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).showconfirm();
        }

    }

    @Override
    public void onClickRight() {
        super.onClickRight();

        // Runs only when the title button is shown, in modes 0, 1 and 3. -1 means no opinion is
        // picked. "Fail" needs a non-empty remark, while "pass" and "director" submit directly.
        int checkedRadioButtonId = mGroup.getCheckedRadioButtonId();
        if(checkedRadioButtonId == -1){
            showMessage("请选择审核意见");
            return;
        }

        // These ifs are independent, but a RadioGroup checks one id at a time, so at most one
        // submission runs. A fail with a blank remark only shows a message.
        if(checkedRadioButtonId == R.id.rb_fail){//不通过
            if(TextUtils.isEmpty(edit_reason.getText().toString().trim())){
                showMessage("未填写审核备注");
            }else{
                submitReviewData(2);
            }
        }

        if(checkedRadioButtonId == R.id.rb_pass){//通过
            submitReviewData(1);
        }

        if(checkedRadioButtonId == R.id.rb_master){//主任
            submitReviewData(3);
        }
    }

    /**
     * Push launches force mode 2, which the detail callback treats as view-only, and build the
     * identity from the push payload. Other launches read mode and id from extras, both defaulting
     * to 0, and use the stored account identity.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        PushInfoEntity push = (PushInfoEntity) intent.getSerializableExtra("intent_data_push");
        if (push == null) {
            select_type = intent.getIntExtra("select_type", 0);
            id = intent.getIntExtra("id", 0);
            mIdentity = BaseData.getInstance(this).getIdentity();
        } else {
            select_type = 2;
            id = push.originalID_i;
            mIdentity = new IdentityBean(push);
        }
    }

    //提交审核
    private void submitReviewData(final int operate_type) {
        // Offline, a message is shown and nothing is sent. Operate codes are 0 cancel, 1 pass, 2
        // fail and 3 director. The trimmed remark is sent with every code, cancel included.
        if(!Utility.isNetworkAvailable(this)){
            showMessage("网络异常");
            return;
        }
        showLoad();
        TeacherLeaveOperateResult.getTeacherLeaveOperate(this, id, operate_type, edit_reason.getText().toString().trim(), new OnResultListener<TeacherLeaveOperateResult>() {
            @Override
            public void onResult(TeacherLeaveOperateResult result, String errorMsg) {
                dismissLoad();
                if (result != null) {
                    // The server's reason text is shown whether or not the operation succeeded;
                    // only res > 0 counts as success.
                    showMessage(result.reason);
                    if(result.res > 0){
                        // On success the operate code goes back as "IntentData" with RESULT_OK.
                        // TeacherLeaveListActivity uses it to pick a tab: 0 selects the first tab,
                        // and 1 or 2 select the second.
                        Intent data = new Intent();
                        data.putExtra("IntentData", operate_type);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                } else {
                    // A null result shows errorMsg and leaves the screen open, so the user can
                    // submit again.
                    showMessage(errorMsg );
                }
            }
        });
    }

    private void getDetailData() {
        // Offline, no request is made and the fields stay empty; nothing retries later.
        if(!Utility.isNetworkAvailable(this)){
            showMessage("网络异常");
            return;
        }
        showLoad();
        TeacherLeaveDetailResult.getTeacherLeaveDetail(this, mIdentity, id, select_type, new OnResultListener<TeacherLeaveDetailResult>() {
            @Override
            public void onResult(TeacherLeaveDetailResult result, String errorMsg) {
                dismissLoad();
                if (result != null) {
                    // Stored before the grid adapter is attached, because onBindViewHolder reads
                    // resultData.suffix.
                    resultData = result;
                    // A null or empty imgs field skips the whole grid setup, so the grid keeps its
                    // layout defaults.
                    if(!TextUtils.isEmpty(resultData.imgs)){
                        // For example, "a,b,c" gives three entries. An inner empty piece, as in
                        // "a,,b", stays in the list and gets a cell with no click handler.
                        String[] split = resultData.imgs.split(",");
                        for (int i = 0; i < split.length; i++) {
                            img_str.add(split[i]);
                        }

                        //处理图片
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(TeacherLeaveDetailActivity.this, 3) {
                            @Override
                            public boolean canScrollVertically() {
                                return false;
                            }
                        };
                        sg_img9.setLayoutManager(gridLayoutManager);
                        sg_img9.setNestedScrollingEnabled(false);

                        PictureAdapter pictureAdapter = new PictureAdapter();
                        sg_img9.setAdapter(pictureAdapter);

                        ViewGroup.LayoutParams lp = sg_img9.getLayoutParams();
                        // Rows are computed as size/3 + 1, so an exact multiple of 3 gets one
                        // extra empty row: 3 images give 2 rows. A cell is a third of the grid's
                        // laid-out width, as onBindViewHolder sizes it.
                        width3 = sg_img9.getWidth() / 3;
                        lp.height = width3 * (img_str.size() / 3 + 1);
                        sg_img9.setLayoutParams(lp);
                    }



                    // Appended into the list that the adapter on the next lines keeps a reference
                    // to.
                    auditDetails.addAll(resultData.audits);

                    LinearLayoutManager manager = new LinearLayoutManager(TeacherLeaveDetailActivity.this);
                    rv_details.setLayoutManager(manager);
                    rv_details.setNestedScrollingEnabled(false);
                    rv_details.setAdapter(new TeacherLeaveDetailAdapter(TeacherLeaveDetailActivity.this, auditDetails));
                    rv_details.setNestedScrollingEnabled(false);
                    // Mode 0 shows the cancel layout, hides the review section and attaches
                    // tv_right without setting its text. Mode 2 hides both, and tv_right is never
                    // attached. Modes 1 and 3 show the review section and a "提交" button, and mode
                    // 3 also shows the director option.
                    if (resultData.select_type == 0) {
                        switchclass_examine_layout.setVisibility(View.VISIBLE);
                        ll_b.setVisibility(View.GONE);
                        setTitleRight(tv_right);
                    }
                    if (resultData.select_type == 1) {
                        ll_b.setVisibility(View.VISIBLE);
                        tv_right.setText("提交");
                        setTitleRight(tv_right);
                    }
                    if (resultData.select_type == 2) {
                        ll_b.setVisibility(View.GONE);
                        tv_right.setVisibility(View.GONE);
                    }
                    if (resultData.select_type == 3) {
                        ll_b.setVisibility(View.VISIBLE);
                        rb_master.setVisibility(View.VISIBLE);
                        tv_right.setText("提交");
                        setTitleRight(tv_right);
                    }
                    tv_type.setText(resultData.type_name);
                    tv_poeple.setText(resultData.teacher_name);
                    tv_starttime.setText(resultData.start_time);
                    tv_endtime.setText(resultData.end_time);

                    // time_span is shown with an hours suffix appended.
                    tv_times.setText(resultData.time_span + "（小时）");
                    tv_reason.setText(resultData.leave_reason);
                    review_type.setText(resultData.audit_name);

                } else {
                    showMessage(errorMsg );
                }
            }
        });
    }


    private void initView() {
        review_type = (TextView) findViewById(R.id.review_type);
        rv_details = (RecyclerView) findViewById(R.id.rv_details);
        sg_img9 = (RecyclerView) findViewById(R.id.sg_img9);
        switchclass_examine_layout = (LinearLayout) findViewById(R.id.switchclass_examine_layout);
        switchclass_detail_agree = (TextView) findViewById(R.id.switchclass_detail_agree);
        // Clicks go through mUnDoubleClickListener; the cases they reach are handled in
        // getUnDoubleClickListener.
        switchclass_detail_agree.setOnClickListener(mUnDoubleClickListener);
        // The title-bar button is built in code and only attached via setTitleRight in modes 0, 1
        // and 3.
        tv_right = new TextView(this);
        tv_right.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.common_dp_8), 0);
        tv_right.setTextColor(getResources().getColorStateList(R.color.titlebar_text_color));
        tv_right.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.medium_textsize));
        tv_right.setGravity(Gravity.CENTER);
        tv_right.setDuplicateParentStateEnabled(true);
        tv_right.setMaxLines(1);

        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_poeple = (TextView) findViewById(R.id.tv_poeple);
        tv_starttime = (TextView) findViewById(R.id.tv_starttime);
        tv_endtime = (TextView) findViewById(R.id.tv_endtime);
        tv_times = (TextView) findViewById(R.id.tv_times);
        tv_reason = (TextView) findViewById(R.id.tv_reason);
        ll_b = (LinearLayout) findViewById(R.id.ll_b);
        rb_master = (RadioButton) findViewById(R.id.rb_master);
        mGroup = (RadioGroup) findViewById(R.id.rg_review);
        rb_pass = (RadioButton) findViewById(R.id.rb_pass);
        rb_fail = (RadioButton) findViewById(R.id.rb_fail);
        edit_reason = (EditText) findViewById(R.id.edit_reason);
        tv_point = (TextView) findViewById(R.id.tv_point);
        // These clicks only toggle tv_point. The chosen opinion itself is read later from mGroup
        // in onClickRight and onClickLeft.
        rb_pass.setOnClickListener(mUnDoubleClickListener);
        rb_fail.setOnClickListener(mUnDoubleClickListener);
        rb_master.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Dispatch is by view id, and ids not listed are ignored.
                switch (v.getId()) {
                    case R.id.switchclass_detail_agree:
                        //取消申请
                        CommonDialog.Build(TeacherLeaveDetailActivity.this)
                                .setMessage("是否取消申请？")
                                .setCancel("是", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        submitReviewData(0);
                                    }
                                }).setConfirm("否", null)
                                .showconfirm();
                        break;
                    case R.id.rb_pass:
                        //通过
                        tv_point.setVisibility(View.GONE);
                        break;
                    case R.id.rb_fail:
                        //不通过
                        tv_point.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_master:
                        //主任
                        tv_point.setVisibility(View.GONE);
                        break;
                }
            }
        };
    }

    /**
     * One cell per img_str entry; binding reads resultData, so this adapter is attached only
     * inside the detail callback.
     */
    private class PictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teacher_leave_img, parent, false);
            return new TeacherLeaveImgHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            TeacherLeaveImgHolder viewHolder = (TeacherLeaveImgHolder) holder;

            // Cells are square with a third of the grid's current width: a 900 px grid gives
            // 300×300 cells.
            int width = sg_img9.getWidth();
            width3 = width / 3;
            ViewGroup.LayoutParams lp = viewHolder.img.getLayoutParams();
            lp.height = width3;
            lp.width = width3;
            viewHolder.ll_i.setLayoutParams(lp);

            // A placeholder drawable is passed through the options and used by
            // FileCacheForImage.DisplayImage.
            Drawable drawable = getResources().getDrawable(R.drawable.album_6_8_picture);
            final FileCacheForImage.Options options = new FileCacheForImage.Options(drawable);
            // The full URL is the stored entry plus the server-supplied suffix.
            String image_url = img_str.get(position) + resultData.suffix;
            FileCacheForImage.DisplayImage(image_url, viewHolder.img, options);

            // Empty entries still get an image request but no click handler, so they cannot open
            // the viewer.
            if (!TextUtils.isEmpty(img_str.get(position))) {
                viewHolder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //查看大图
                        Intent intent = new Intent(TeacherLeaveDetailActivity.this, PhotoViewActivity.class);
                        // The viewer gets the unsuffixed list and the tapped position as its
                        // starting index.
                        intent.putStringArrayListExtra("img_str", img_str);
                        intent.putExtra("showphoto", position);
                        startActivity(intent);
                    }
                });
            }

        }

        class TeacherLeaveImgHolder extends RecyclerView.ViewHolder {

            private ImageView img;
            private LinearLayout ll_i;

            public TeacherLeaveImgHolder(View itemView) {
                super(itemView);
                img = (ImageView) itemView.findViewById(R.id.img);
                ll_i = (LinearLayout) itemView.findViewById(R.id.ll_i);
            }
        }

        @Override
        public int getItemCount() {
            // The count follows img_str, which is filled once before the adapter is attached.
            return img_str.size();
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so each cell's id is its index in img_str.
            return position;
        }
    }
}
