/*
 * Lists the classes taking a multi-class exam and opens grade entry for the class the teacher
 * picks. The exam arrives as the IntentData extra; without it onCreate returns before setting a
 * layout and nothing is loaded. initData requests the classes for the exam's exam_id once, fills
 * examList and refreshes the adapter, which reads that list directly. Tapping a class sets
 * class_id on the same exam entity and passes it on to ExamGradeRecordActivity.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.exam_grade;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.bean.ExamTeacherHomepageEntity;
import garneRio.EduYunClient.plugin.plugin_homeschool.bean.ExamTeacherMutiClassEntity;
import garneRio.EduYunClient.plugin.plugin_homeschool.bean.ExamTeacherMutiInfoEntity;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.DividerItemDecoration;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.CircleImageView;

public class MuitClassActivity extends BaseTitleActivity {
    private RecyclerView mMuti_class_rec;
    private MutiClassAdapter mAdapter;
    private List<ExamTeacherMutiClassEntity> examList;
    private ExamTeacherHomepageEntity mHomeEntity;


    @Override
    public void initTitle() {
        setDefaultBack();//添加带返回按钮的标题栏。
        // The exam name becomes the title only when the entity and its name are present; otherwise
        // no middle title is set.
        if (mHomeEntity != null && !TextUtils.isEmpty(mHomeEntity.name)) {
            setTitleMiddle(mHomeEntity.name);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        // Without an exam there is no exam_id to request, so no layout is set and no request is
        // made.
        if (mHomeEntity == null)
            return;
        setContentView(R.layout.activity_muti_class);
        initView();
        initData();

    }

    private void initView() {
        mMuti_class_rec = (RecyclerView) findViewById(R.id.muti_class_rec);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mMuti_class_rec.setLayoutManager(linearLayoutManager);
        mMuti_class_rec.setHasFixedSize(true);
        final int divider = getResources().getColor(R.color.stroke_dark);
        mMuti_class_rec.addItemDecoration(new DividerItemDecoration(new ColorDrawable(divider), 1));
        mAdapter = new MutiClassAdapter();
        mMuti_class_rec.setAdapter(mAdapter);
    }

    private void initData() {
        // examList starts empty and is filled once from the reply; this screen has no paging or
        // refresh.
        examList = new ArrayList<>();
        showLoad();
        ExamTeacherMutiClassEntity.getExamTeacherMutiClass(this, mHomeEntity.exam_id, new OnNetRequestListener<ExamTeacherMutiInfoEntity>() {
            @Override
            public void onRequest(ExamTeacherMutiInfoEntity examTeacherMutiInfoEntity, String message) {
                dismissLoad();
                // A non-empty message means the request failed, so the reply entity is read only
                // when the message is empty.
                if (!TextUtils.isEmpty(message)) {
                    showMessage(message);
                    return;
                }
                // An empty class list leaves the screen empty without showing a message.
                if (!ListUtil.isEmpty(examTeacherMutiInfoEntity.list)) {
                    examList.addAll(examTeacherMutiInfoEntity.list);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

    }


    private void getIntentData() {
        mHomeEntity = (ExamTeacherHomepageEntity) getIntent().getSerializableExtra("IntentData");
    }

    private class MutiClassAdapter extends RecyclerView.Adapter<MutiClassViewHolder> {

        @Override
        public MutiClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MutiClassViewHolder(LayoutInflater.from(MuitClassActivity.this).inflate(R.layout.item_exam_grade_class, parent, false));
        }

        @Override
        public void onBindViewHolder(MutiClassViewHolder holder, int position) {
            final ExamTeacherMutiClassEntity mutiClassEntity = examList.get(position);
            // The class name is set only when it is present.
            if (!TextUtils.isEmpty(mutiClassEntity.class_name)) {
                holder.mTv_class_name.setText(mutiClassEntity.class_name);
            }
            holder.civ_header.setImageResource(R.drawable.exam_class);
            // The count is formatted into the class_number string, and the span below colors it
            // from index 3 up to the character before the last; e.g. a 10-character string gets
            // indices 3 to 8 colored, since the span end is exclusive.
            final String string = getResources().getString(R.string.class_number, mutiClassEntity.count);
            final SpannableString string1 = new SpannableString(string);
            final int color = getResources().getColor(R.color.app_common_color);
            string1.setSpan(new ForegroundColorSpan(color), 3, string.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            holder.mTv_class_number.setText(string1);
            holder.mRl_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(MuitClassActivity.this, ExamGradeRecordActivity.class);
                    // The activity's entity is changed in place, so each tap overwrites class_id
                    // with the chosen class before the entity is sent.
                    ExamTeacherHomepageEntity mHomeEntity = MuitClassActivity.this.mHomeEntity;
                    mHomeEntity.class_id = mutiClassEntity.class_id;
                    intent.putExtra("IntentData", mHomeEntity);
                    startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            return examList.size();
        }
    }

    private class MutiClassViewHolder extends RecyclerView.ViewHolder {

        private TextView mTv_class_name;
        private TextView mTv_class_number;
        private RelativeLayout mRl_all;
        private CircleImageView civ_header;

        public MutiClassViewHolder(View itemView) {
            super(itemView);
            mTv_class_name = (TextView) itemView.findViewById(R.id.tv_class_name);
            mTv_class_number = (TextView) itemView.findViewById(R.id.tv_class_number);
            mRl_all = (RelativeLayout) itemView.findViewById(R.id.rl_all);
            civ_header = (CircleImageView) itemView.findViewById(R.id.civ_header);
        }
    }
}
