/*
 * Lists the user's family circles from the DBCache circle-user cache in a RecyclerView. A tap on a
 * row either forwards a chat message to that circle or opens its member list. onCreate reads an
 * optional forward payload from the "IntentData" extra and builds the views. Each onResume refills
 * mFamilyList from the cache and syncs the right title action with the shared
 * ContactsSelectedUtils selection state. The adapter and holders read mFamilyList directly, so
 * initData refills that same list in place rather than replacing it.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_contact.view.ContactFamilyOperatorPanel;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ChatForwardUtil;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForForward;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.view.GroupAvatar;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

public class ContactsFamilyActivity extends BaseTitleActivity {

    /**
     * Stays null unless the launch extra is an ActivityChatIntentDataForForward; when set, the
     * screen has no right title action and a row tap sends the forwarded message instead of
     * opening members.
     */
    private ActivityChatIntentDataForForward mForwardData;
    private RecyclerView mFamilyRecyclerView;
    private FamilyListAdapter mAdapter;
    private LinearLayout mInviteFamilyLayout;
    /**
     * Created in the instance initializer so it exists before the adapter first asks for its size;
     * initData clears and refills it but never reassigns it.
     */
    private ArrayList<CircleData> mFamilyList;
    /**
     * Built lazily on the first right-title click that reaches the panel branch, then reused on
     * later clicks.
     */
    private ContactFamilyOperatorPanel operPanel;

    {
        mFamilyList = new ArrayList<>();
    }

    /**
     * Any EduYunIntentData may be passed, but only an ActivityChatIntentDataForForward switches
     * the screen into forward mode.
     */
    public static void go(Activity activity,EduYunIntentData intentData){
        Intent intent = new Intent(activity,ContactsFamilyActivity.class);
        intent.putExtra("IntentData",intentData);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_family_list);
        // The instanceof test is false for null, so any other payload type leaves mForwardData
        // null and the screen in normal mode.
        if (getIntent().getSerializableExtra("IntentData") != null && getIntent().getSerializableExtra("IntentData") instanceof ActivityChatIntentDataForForward){
            mForwardData = (ActivityChatIntentDataForForward) getIntent().getSerializableExtra("IntentData");
        }
        // initView must run before onResume, because initData there uses mFamilyRecyclerView,
        // mInviteFamilyLayout and mAdapter.
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onResume() {
        // Reloading on every resume picks up circle changes made while another screen was on top.
        initData();
        // Selection may have changed on a screen opened from here, so the right title text is
        // rebuilt from the current selected count.
        if (ContactsSelectedUtils.forResult()) {
            setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
        }
        // Outside result mode, any leftover selection in the shared utility is discarded.
        if (!ContactsSelectedUtils.forResult()) {
            ContactsSelectedUtils.clear();//清空已选人员
        }
        //完成选人
        if (ContactsSelectedUtils.completeChosed()) {
            finish();
        }
        ContactsSelectedUtils.sSendType = 3;
        // Forward mode must show no right action, matching initTitle, which skips setting one when
        // mForwardData is set.
        if (mForwardData != null) {
            removeRight();
        }
        super.onResume();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("家人");
        setDefaultBack();
        // In forward mode neither the count text nor the add image is set.
        if (mForwardData == null) {
            if (ContactsSelectedUtils.forResult()) {
                setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
            } else {
                setTitleRightImage(R.drawable.add_black);
            }
        }
    }

    @Override
    public void onClickRight() {
        // Both result branches mark the selection complete, so screens that check completeChosed()
        // in onResume also finish. They return the shared selectedData list in a
        // ContactsSelectedFile under "result", even when it is empty in growth mode.
        if (ContactsSelectedUtils.forGrowth() && ContactsSelectedUtils.selectedData.size() == 0) {
            ContactsSelectedUtils.completeChosed(true);
            Intent data = new Intent();
            ContactsSelectedFile file = new ContactsSelectedFile();
            file.selectedData = ContactsSelectedUtils.selectedData;
            data.putExtra("result", file);
            setResult(Activity.RESULT_OK, data);
            finish();
        } else if (ContactsSelectedUtils.forResult()) {
            ContactsSelectedUtils.completeChosed(true);
            Intent data = new Intent();
            ContactsSelectedFile file = new ContactsSelectedFile();
            file.selectedData = ContactsSelectedUtils.selectedData;
            data.putExtra("result", file);
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            // Only the first click creates the panel; CreateOperatorPanel assigns operPanel, so
            // showAtLocation then has a panel to show.
            if(operPanel == null) {
                CreateOperatorPanel();
            }
            operPanel.showAtLocation((View) findViewById(R.id.layout_family_list_content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    private void CreateOperatorPanel() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the enter-family id is handled; clicks from other panel views do nothing
                // and leave the panel open.
                switch (v.getId()) {
                    case R.id.family_list_operator_enter_family:
                        Intent intent = new Intent(ContactsFamilyActivity.this,InviteActivity.class);
                        startActivity(intent);
                        operPanel.dismiss();
                        break;
                }
            }
        };
        operPanel = new ContactFamilyOperatorPanel(this,listener);
    }

    private void initView() {
         // Shown instead of the list whenever the cache is null or has no entries.
         mInviteFamilyLayout = (LinearLayout) findViewById(R.id.action_apply_add_family);
        Button inviteButton = (Button) findViewById(R.id.invite_family);
        inviteButton.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View view) {
                startActivity(new Intent(ContactsFamilyActivity.this,InviteActivity.class));
            }
        });

        Button understandBtn = (Button) findViewById(R.id.understand_smart_wear);
        View textView = findViewById(R.id.understand_smart_wear_text);

        // The smart-wear button and its text are hidden together in this build and shown together
        // otherwise.
        if (EduYunClientApp.isShanxi()){
            understandBtn.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }else {

            understandBtn.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);

            understandBtn.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    ActivityWebIntentData webIntentData = new ActivityWebIntentData();
                    webIntentData.url = "file:///android_asset/customer/introduction.html";
                    webIntentData.title = "智能穿戴";
                    RightOper rightOper = new RightOper();
                    rightOper.rightTitle="商城";
                    rightOper.nextTitle="商城";
                    // The shop path embeds the current user's uid, read when the button is tapped,
                    // as a query parameter.
                    rightOper.rightUrl = "/mall/productlist.html?uid="+ BaseData.getInstance(ContactsFamilyActivity.this).uid +"&defaultsel=1&type=0";
                    rightOper.rightOperType=1;
                    webIntentData.rights.add(rightOper);
                    WebViewActivity.webActivity(ContactsFamilyActivity.this,webIntentData);
                }
            });
        }

        mFamilyRecyclerView = (RecyclerView) findViewById(R.id.familyRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        mFamilyRecyclerView.setLayoutManager(layoutManager);
        mFamilyRecyclerView.setHasFixedSize(true);
        mAdapter = new FamilyListAdapter();
        mFamilyRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Has three outcomes: a null cache or an empty cache shows the invite layout, and a non-empty
     * cache shows the list. In the null case mFamilyList is hidden but not cleared. The adapter is
     * notified only in the non-empty case.
     */
    private void initData() {
        if(DBCache.circleUserArray != null){
            mFamilyList.clear();
            if (DBCache.circleUserArray.size() > 0) {
                mFamilyRecyclerView.setVisibility(View.VISIBLE);
                mInviteFamilyLayout.setVisibility(View.GONE);
                // Example: a cache with 3 keys where one key has no CircleData yields 2 rows,
                // since null lookups are skipped.
                for (int i = 0; i < DBCache.circleUserArray.size(); i++) {
                    // Entries are read by key through DBCacheImpl rather than taken from the array
                    // itself.
                    CircleData cla = DBCacheImpl.getCircleUserData(DBCache.circleUserArray.keyAt(i));
                    if (cla != null) {
                        mFamilyList.add(cla);
                    }
                }
                mAdapter.notifyDataSetChanged();
            } else {
                mFamilyRecyclerView.setVisibility(View.GONE);
                mInviteFamilyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mFamilyRecyclerView.setVisibility(View.GONE);
            mInviteFamilyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the CircleData last bound to this row so the click listener set in the constructor
     * acts on the current row after recycling.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private CircleData mClassData;
        private TextView mFamilyNameText;
        private GroupAvatar mAvatar;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    // In forward mode the message goes to the circle's class_id as a string, then
                    // the stack returns to the activity recorded in the forward data.
                    if (mForwardData != null) {
                        ChatForwardUtil.sendForwardMessage(ContactsFamilyActivity.this, mForwardData
                                , String.valueOf(mClassData.class_id), true);
                        ActivityListUtil.BackActivity(ContactsFamilyActivity.this, mForwardData.activity);
                    } else {
                        // Otherwise the circle's member list opens for that class_id.
                        ClassMemberActivity.go(ContactsFamilyActivity.this,mClassData.class_id,true,0,null);
                    }
                }
            });
            mAvatar = (GroupAvatar) itemView.findViewById(R.id.avatar);
            // Default avatars are set once per holder, before any image URLs arrive in setContent.
            mAvatar.setGroupDefaultDrawable(getResources().getDrawable(R.drawable.familyrounded_old),new ColorDrawable(0xFFDDDEDF));
            mAvatar.setUserDefaultDrawable(getResources().getDrawable(R.drawable.familyrounded_old));
            mFamilyNameText = (TextView) itemView.findViewById(R.id.family_name);
        }

        public void setContent(CircleData classData){
            this.mClassData = classData;
            // Example: a circle with the class name "A" and a chatroom user count of 5 gives
            // "A(5)".
            String nameText = classData.getClassName() + "(" + classData.getBaseClass().chatroom_user_count + ")";
            SpannableStringBuilder builder = new SpannableStringBuilder(nameText);
            // lastIndexOf targets the count's parenthesis, so a name such as "A(B)" with count 5
            // colors only "(5)" orange.
            builder.setSpan(new ForegroundColorSpan(0xFFFF9900),nameText.lastIndexOf("("),nameText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mFamilyNameText.setText(builder);
            if (mClassData != null){
                mAvatar.setGroupUrls(mClassData.getBaseClass().getImgs());
            }
        }
    }

    //内部适配的类
    private class FamilyListAdapter extends RecyclerView.Adapter<ViewHolder>{

        @Override
        public int getItemCount() {
            return mFamilyList.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            CircleData data = mFamilyList.get(position);
            holder.setContent(data);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The cast requires the root of item_contact_family to be a RelativeLayout; inflating
            // with attachToRoot false lets RecyclerView add the row itself.
            RelativeLayout itemLayout = (RelativeLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_contact_family, parent, false);
            ViewHolder viewHolder = new ViewHolder(itemLayout);
            return viewHolder;
        }
    }
}
