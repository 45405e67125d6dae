/*
 * Lists the parent's children with the home-school service each one has, and lets a child without
 * a service start a purchase. onCreate first reads the children list and the service-rule URL from
 * the launching intent. It then builds the vertical RecyclerView, whose adapter reads the children
 * field directly at bind time. The title bar's right button opens the rule URL in WebViewActivity.
 * Each unserviced row's buy button goes through a confirmation dialog before opening that child's
 * purchase URL.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.exam_grade;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.bean.ExamPatriarchHomeEntity;
import garneRio.EduYunClient.support.layout.DividerItemDecoration;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * 班级服务
 */

public class ClassServiceActivity extends BaseTitleActivity {

    private RecyclerView mService_rec;
    /**
     * Set once from the "IntentData" extra and never modified afterwards, so the adapter needs no
     * change notifications.
     */
    private ArrayList<ExamPatriarchHomeEntity.ExamParentsHomepageChild> children;
    /**
     * Rule page URL from the "service_rule" extra; an empty or missing value makes the right title
     * button do nothing.
     */
    private String mService_rule;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("班级服务");
        setTitleRight("服务规则");
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        if (!TextUtils.isEmpty(mService_rule)) {
            ActivityWebIntentData activityWebIntentData = new ActivityWebIntentData();
            activityWebIntentData.url = mService_rule;
            activityWebIntentData.title = "服务规则";
            WebViewActivity.webActivity(ClassServiceActivity.this, activityWebIntentData);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the adapter is attached, so that children is already populated when the
        // RecyclerView first asks for its item count.
        getIntentData();
        setContentView(R.layout.activity_class_service);
        mService_rec = (RecyclerView) findViewById(R.id.service_rec);
        mService_rec.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mService_rec.setItemAnimator(new DefaultItemAnimator());
        mService_rec.addItemDecoration(new DividerItemDecoration(new ColorDrawable(getResources().getColor(R.color.stroke_dark)),
                30));
        // A fixed size fits here because the list never changes after creation.
        mService_rec.setHasFixedSize(true);
        ChlidServiceAdapter chlidServiceAdapter = new ChlidServiceAdapter();
        mService_rec.setAdapter(chlidServiceAdapter);

    }

    private void getIntentData() {
        // Unchecked cast: the extra must have been put as an ArrayList of
        // ExamParentsHomepageChild, otherwise this line throws ClassCastException.
        children = (ArrayList<ExamPatriarchHomeEntity.ExamParentsHomepageChild>) getIntent().getSerializableExtra("IntentData");
        mService_rule = getIntent().getStringExtra("service_rule");
    }

    private class ChlidServiceAdapter extends RecyclerView.Adapter<ChlidServiceAdapter.ChildServiceViewHolder> {

        @NonNull
        @Override
        public ChildServiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ChildServiceViewHolder(LayoutInflater.from(ClassServiceActivity.this).inflate(R.layout.item_child_service, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ChildServiceViewHolder holder, int position) {
            // chlid is captured by the click listeners below, so each row's dialog acts on the
            // child bound at that moment.
            ExamPatriarchHomeEntity.ExamParentsHomepageChild chlid = children.get(position);
            holder.mTv_name.setText(ClassServiceActivity.this.getResources().getString(R.string.student_name, chlid.name));
            // An empty or null service string means the child has no service. The row then shows
            // "无" and offers the buy button.
            if (TextUtils.isEmpty(chlid.service)) {
                holder.mTv_service.setText(ClassServiceActivity.this.getResources().getString(R.string.home_school_service, "无"));
                holder.mTv_buy.setVisibility(View.VISIBLE);
                holder.mTv_buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Purchase takes two steps: the buy tap only opens a confirmation dialog,
                        // and only its confirm button navigates.
                        CommonDialogImpl.Build(ClassServiceActivity.this).setMessage(ClassServiceActivity.this.getResources().getString(R.string.buy_service_tip)).setConfirm("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // If the child has no purchase URL, confirming opens no page.
                                if (!TextUtils.isEmpty(chlid.gobuy)) {
                                    ActivityWebIntentData activityWebIntentData = new ActivityWebIntentData();
                                    activityWebIntentData.url = chlid.gobuy;
                                    activityWebIntentData.title = "购买包月服务";
                                    WebViewActivity.webActivity(ClassServiceActivity.this, activityWebIntentData);
                                }
                            }
                        }).showconfirm();
                    }
                });
            } else {
                holder.mTv_service.setText(ClassServiceActivity.this.getResources().getString(R.string.home_school_service, chlid.service));
                // Hiding the button matters because holders are recycled. A holder that last
                // showed an unserviced child would otherwise keep its buy button visible on a
                // serviced row.
                holder.mTv_buy.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 whenever ListUtil.isEmpty reports the list empty, so size is read only
            // when that check passes.
            return ListUtil.isEmpty(children) ? 0 : children.size();
        }

        class ChildServiceViewHolder extends RecyclerView.ViewHolder {

            private TextView mTv_name;
            private TextView mTv_service;
            private TextView mTv_buy;

            /**
             * Looks up the three row views once per holder, so binding does not repeat the
             * findViewById calls.
             */
            public ChildServiceViewHolder(View itemView) {
                super(itemView);
                mTv_name = (TextView) itemView.findViewById(R.id.tv_name);
                mTv_service = (TextView) itemView.findViewById(R.id.tv_service);
                mTv_buy = (TextView) itemView.findViewById(R.id.tv_to_buy);
            }
        }
    }
}
