/*
 * Lets the user pick handlers in each approval group of a form and then submits the choice. The
 * form detail from the intent is flattened into one list of groups, their sub-groups and the
 * people in them, which the adapter shows as three row types. Tapping a person row toggles that
 * person's uid in a per-flowId set, and every row's icon is then redrawn from those sets. On
 * submit the sets become one send entry per flowId, sent either with the intent's detail bean or
 * through SchoolOARequestUtils. The flattened list is built once in onCreate, before the adapter
 * exists, and is not changed afterwards.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAApplyDetailResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAAudit;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAAuditGroup;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAAuditSend;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAAuditTG;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OADetaIntentBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAPassEntity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.SchoolOARequestUtils;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ActivityListUtil;

public class SchoolOARequestAuditorActivity extends BaseTitleActivity {
    /**
     * Payload passed to notifyItemRangeChanged so rows only redraw their selection icon instead of
     * being fully rebound.
     */
    private final static int RECYCLER_UPDATE_ICON = 1;//更新图标状态
    /**
     * View types returned by getItemViewType; 0 is left for any other object and gives a
     * zero-height placeholder row.
     */
    private final static int ITEM_TYPE_FLOW = 1;//流程，作为槽使用
    private final static int ITEM_TYPE_GROUP = 2;//人员，OAAuditTG具有list的列表
    private final static int ITEM_TYPE_AUDIT = 3;//选项

    private AuditorAdapter mAdapter;
    private OAApplyDetailResult mFormDetail;
    private int mFormId;
    private IdentityBean mIdentity;

    private SchoolOARequestUtils requestUtils;

    /**
     * Set while a bean-based submission is in flight and cleared in its callback, so repeated taps
     * on the title button do not send twice.
     */
    private boolean mApply = false;
    /**
     * Keyed by flowId; each set holds the uids picked in that flow. A key stays once created even
     * after its set empties, which is why resetSendAuditors skips empty sets.
     */
    private final SparseArray<Set<Long>> flowAuditArray = new SparseArray<>();//记录选择情况
    /**
     * Adapter positions index straight into this list: each OAAuditGroup, then for each non-empty
     * OAAuditTG the sub-group followed by its OAAudit people.
     */
    private final List<Object> auditorList = new ArrayList<>();//记录生成的审批人列表
    /**
     * Rebuilt from flowAuditArray on every submit attempt; its size is the number of flows that
     * have at least one pick.
     */
    private final List<OAAuditSend> toSendAuditors = new ArrayList<>();//提交审批
    private OADetaIntentBean bean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bean = (OADetaIntentBean) getIntent().getSerializableExtra("bean");
        mFormDetail = (OAApplyDetailResult) getIntent().getSerializableExtra("IntentData");
        mFormId = getIntent().getIntExtra("form_id", 0);
        PushInfoEntity pushInfoEntity = (PushInfoEntity) getIntent().getSerializableExtra("intent_data_push");

        // Without the form detail there is nothing to list, so the screen closes at once; the
        // message appears only in test or debug builds.
        if(mFormDetail == null){
            if(EduYunClientApp.isTest() || EduYunClientApp.getInstance(this).isDebug()){
                showMessage("detail null");
            }
            finish();
            return ;
        }

        // Filled before the adapter is created so the item count check after initView sees the
        // final list.
        initAuditorList();
        setContentView(R.layout.activity_school_oa_request_auditor);
        // A screen opened from a push notification uses the identity carried in that push;
        // otherwise the stored login identity is used.
        if(pushInfoEntity == null){
            mIdentity = BaseData.getInstance(this).getIdentity();
        }else{
            mIdentity = new IdentityBean(pushInfoEntity);
        }
        initView();
        // If no group has any people, there is nothing to choose, so submission runs immediately.
        // Groups present but empty are not counted, so the count check in onClickRight passes.
        if(mAdapter.getItemCount() == 0){
            onClickRight();
        }
    }

    /**
     * A group is added whenever it has sub-groups, even if all of them are empty; a sub-group is
     * added only together with its people. Example: group A with sub-group X (2 people) and Y (0
     * people) gives [A, X, p1, p2].
     */
    private void initAuditorList() {
        for(OAAuditGroup group : mFormDetail.groups){
            //跳过人员列表为空的审批组
            if(group.list.size() > 0){
                auditorList.add(group);
                for(OAAuditTG auditTG : group.list){
                    //跳过人员列表为空的组
                    if(auditTG.list.size() > 0){
                        auditorList.add(auditTG);
                        auditorList.addAll(auditTG.list);
                    }
                }
            }
        }
    }

    private void initView() {
        RecyclerView reycle = (RecyclerView) findViewById(R.id.school_oa_auditor_reycler);
        reycle.setLayoutManager(new LinearLayoutManager(this));
        reycle.setItemAnimator(new MDefaultItemAnimator());
        // Person rows are the most numerous type, so up to 15 spare ones are kept for reuse.
        reycle.getRecycledViewPool().setMaxRecycledViews(ITEM_TYPE_AUDIT, 15);
        mAdapter = new AuditorAdapter();
        reycle.setAdapter(mAdapter);
    }

    /**
     * Redraws every row with the icon payload; group and sub-group rows ignore it because their
     * oaAudit is null.
     */
    private void updateRecycler() {
        final int total = mAdapter.getItemCount();
        if(total > 0)
            mAdapter.notifyItemRangeChanged(0, total, RECYCLER_UPDATE_ICON);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("选择办理人");
        setTitleRight("提交");
    }

    @Override
    public void onClickRight() {
        // The group count comes from the form detail, counting only displayed groups. A group hidden
        // because its list was empty does not count toward the required total.
        int groupCount = 0;
        for(OAAuditGroup group : mFormDetail.groups){
            if(group.list.size() > 0){
                groupCount ++;
            }
        }
        // Rebuild the send list from the current picks before counting, so people deselected since
        // the last attempt are not sent.
        resetSendAuditors();
        if(groupCount > 0){
            // Each flow with a pick gives one entry, so submission needs exactly one entry per
            // counted group. Example: three groups shown and picks in only two flows gives 2 != 3,
            // and the prompt is shown.
            final int selectedCount = toSendAuditors.size();
            if(selectedCount == 0){
                showMessage("请选择办理人");
                return ;
            }
            if(selectedCount != groupCount){
                showMessage("请选择办理人");
                return ;
            }
        }

        // With a detail bean from the intent, the picks replace its audits and are posted with it;
        // on success the detail screen and this one both close, on failure the reason is shown and
        // a retry is allowed.
        if(bean != null){
            if(mApply){
                showMessage("正在提交中，请勿重复操作");
                return ;
            }
            mApply = true;
            bean.audits.clear();
            bean.audits.addAll(toSendAuditors);
            OAPassEntity.setSchoolOADateily(this, mIdentity, bean, new OnResultListener<OAPassEntity>() {
                @Override
                public void onResult(OAPassEntity result, String errorReason) {
                    mApply = false;
                    if (result != null) {
                        showMessage(result.reason);
                        ActivityListUtil.finishActivity(SchoolOARequestAuditorActivity.this,
                                SchoolOADatailyActivity.class);
                        finish();
                    }else{
                        showMessage(errorReason);
                    }
                }
            });
            return;
        }

        // Without a bean the request helper is created on the first submit and reused afterwards,
        // built from the form detail, form id and send list.
        if(requestUtils == null)
            requestUtils = new SchoolOARequestUtils(this, mFormDetail, mFormId, toSendAuditors);
        requestUtils.finishRequest();
    }

    /**
     * False when the flow has no set yet, so flows never touched need no entry.
     */
    private boolean isSelected(int flowId, long uid){
        Set<Long> selectedUid = flowAuditArray.get(flowId, null);
        return selectedUid != null && selectedUid.contains(uid);
    }

    /**
     * Creates the flow's set on its first pick; adding a uid already present changes nothing.
     */
    private void selectUid(int flowId, long uid){
        Set<Long> selectedUid = flowAuditArray.get(flowId, null);
        if(selectedUid == null){
            selectedUid = new HashSet<>();
            flowAuditArray.put(flowId, selectedUid);
        }
        selectedUid.add(uid);
    }

    /**
     * The set is left in place even when it becomes empty.
     */
    private void removeUid(int flowId, long uid){
        final Set<Long> selectedUid = flowAuditArray.get(flowId, null);
        if(selectedUid != null){
            selectedUid.remove(uid);
        }
    }

    /**
     * Builds one OAAuditSend per flow with a non-empty set: group_id is the flowId and uids a
     * comma-joined list. Example: flow 5 with uids {12, 7} gives group_id 5 and uids "12,7" or
     * "7,12", since HashSet order is not fixed.
     */
    private void resetSendAuditors(){
        toSendAuditors.clear();
        int total = flowAuditArray.size();
        for(int index = 0; index < total; index ++){
            Set<Long> selected = flowAuditArray.valueAt(index);
            if(selected.size() > 0){
                OAAuditSend send = new OAAuditSend();
                send.group_id = flowAuditArray.keyAt(index);
                StringBuilder uids = new StringBuilder();
                for(long uid : selected) {
                    uids.append(uid).append(',');
                }
                // Drops the trailing comma; the set is non-empty here, so there is always one to
                // remove.
                uids.deleteCharAt(uids.length() - 1);
                send.uids = uids.toString();
                toSendAuditors.add(send);
            }
        }
    }

    private class AuditorAdapter extends RecyclerView.Adapter<AuditorHolder>{
        @NonNull
        @Override
        public AuditorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Stays 0 for the placeholder type so the branch below builds a zero-height row
            // instead of inflating a layout.
            int layoutId = 0;
            switch (viewType){
                case ITEM_TYPE_FLOW:
                    layoutId = R.layout.view_school_oa_request_auditor_person_item_flow;
                    break;
                case ITEM_TYPE_GROUP:
                    layoutId = R.layout.view_school_oa_request_auditor_person_item_group;
                    break;
                case ITEM_TYPE_AUDIT:
                    layoutId = R.layout.view_school_oa_request_auditor_person_item;
                    break;
            }

            View view = null;
            if(layoutId == 0){//返回一个空的view
                view = new View(SchoolOARequestAuditorActivity.this);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0);
                view.setLayoutParams(lp);
            }else{
                view = LayoutInflater.from(SchoolOARequestAuditorActivity.this)
                        .inflate(layoutId, parent, false);
            }

            return new AuditorHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AuditorHolder holder, int position, @NonNull List<Object> payloads) {
            // Without payloads the full bind runs; with the icon payload only the selection icon
            // is refreshed and the name text is left as is.
            if(payloads.isEmpty())
                onBindViewHolder(holder, position);
            else{
                for(Object param : payloads){
                    if(param instanceof Integer){
                        final int flag = (int) param;
                        if(flag == RECYCLER_UPDATE_ICON){
                            holder.updateSelect();
                        }
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull AuditorHolder holder, int position) {
            // Only one of the three references is left non-null, which tells the click listener
            // and updateSelect whether this is a person row.
            Object object = auditorList.get(position);
            if(object instanceof OAAuditGroup){
                holder.oaaGroup = (OAAuditGroup) object;
                holder.oaaTg = null;
                holder.oaAudit = null;
                holder.name.setText(holder.oaaGroup.name);
            }else if(object instanceof OAAuditTG){
                holder.oaaGroup = null;
                holder.oaaTg = (OAAuditTG) object;
                holder.oaAudit = null;
                holder.name.setText(holder.oaaTg.name);
            }else if(object instanceof OAAudit){
                holder.oaaGroup = null;
                holder.oaaTg = null;
                holder.oaAudit = (OAAudit) object;
                holder.name.setText(holder.oaAudit.name);
                // Person rows also take their icon state from flowAuditArray.
                holder.updateSelect();
            }
        }

        @Override
        public int getItemCount() {
            return auditorList.size();
        }

        @Override
        public int getItemViewType(int position) {
            Object object = auditorList.get(position);
            if(object instanceof OAAuditGroup){
                return ITEM_TYPE_FLOW;
            }else if(object instanceof OAAuditTG){
                return ITEM_TYPE_GROUP;
            }else if(object instanceof OAAudit){
                return ITEM_TYPE_AUDIT;
            }
            return 0;
        }
    }

    private class AuditorHolder extends RecyclerView.ViewHolder{
        private OAAuditGroup oaaGroup;
        private OAAuditTG oaaTg;
        private OAAudit oaAudit;

        private ImageView icon;
        private TextView name;

        private AuditorHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.school_oa_auditor_item_icon);
            name = (TextView) itemView.findViewById(R.id.school_oa_auditor_item_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle reads the icon's current state, which mirrors the set; after the
                    // set changes all rows are refreshed so every row showing the same flow and
                    // uid agrees.
                    if(oaAudit != null && icon != null){
                        if(icon.isSelected()){
                            removeUid(oaAudit.flowId, oaAudit.uid);
                        }else {
                            selectUid(oaAudit.flowId, oaAudit.uid);
                        }
                        updateRecycler();
                    }
                }
            });
        }

        private void updateSelect(){
            if(oaAudit != null && icon != null){
                icon.setSelected(isSelected(oaAudit.flowId, oaAudit.uid));
            }
        }
    }
}
