/*
 * Lets the user pick children from their own list and join a class with them, by sending an
 * application, accepting an invitation, or joining directly. onCreate reads the intent data,
 * starts a background check that the class still exists, and builds the views. onResume and
 * pull-to-refresh reload the child list over TCP. Both TCP requests share request_class_listener,
 * which routes each reply by main and sub command: 7/43 refills loveList and redraws it, and 20/18
 * reports the invitation answer. The confirm button reads bean and reason, which the class check
 * fills in, and every join path first builds child_ids from the chosen entries in loveList.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.ClassNetRequest;
import garneRio.EduYunClient.plugin.plugin_class.adapter.ClassUserEnterBindChildAdapter;
import garneRio.EduYunClient.plugin.plugin_device.child.ChildOprateActivity;
import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterApplyIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterBindChildIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.view.NoScrollListView;

//绑定宝宝
public class ClassUserEnterBindChildActivity extends BaseTitleActivity {
    private ClassUserEnterBindChildAdapter adapter;
    /**
     * Carries classID, validate_type, invite_id and uid_from; it must be read before isDissolve or
     * any click handler uses it.
     */
    private ActivityClassUserEnterBindChildIntentData intentData;
    XRefreshView bindChildSwipeRefreshLayout; //下拉刷新控件
    ScrollView listLayout;
    private LinearLayout noChildPanel;
    private TextView comfirm; //确定按钮
    private TextView addChild; //添加按钮
    private LinearLayout childSign;
    private NoScrollListView listView;
    /**
     * The one list that both this screen and the adapter read; it is only cleared and refilled,
     * never reassigned.
     */
    private List<ChildBean> loveList = new ArrayList<>();
    /**
     * Comma-separated uid_child values of the chosen children, rebuilt from scratch on each call
     * to getChildrenChosed.
     */
    private String child_ids;//孩子ID
    /**
     * When true, a join may go ahead with no child chosen, and the invitation then sends "0" as
     * child_ids.
     */
    private boolean noChildChosed = false; //是否未选孩子
    /**
     * Starts as an empty object, so until the class check answers, the confirm button does not
     * treat the class as missing; it becomes null only if the check hands back null.
     */
    NetworkRequest.ScanChatroomQrcodeBean bean = new NetworkRequest.ScanChatroomQrcodeBean();  //班级信息
    /**
     * Message from the class check, shown instead of the default text when bean is null.
     */
    String reason = "";//错误信息

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before isDissolve, which reads intentData.classID.
        getIntentData();
        setContentView(R.layout.activity_class_bind_child);
        // The check answers asynchronously, so bean and reason may still hold their starting
        // values when the user first taps confirm.
        isDissolve(); //是否已解散
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up children added or edited in ChildOprateActivity once
        // the user returns here.
        requestChildList();
    }

    protected void getIntentData() {
        intentData = (ActivityClassUserEnterBindChildIntentData) getIntent().getSerializableExtra("IntentData");
    }

    /**
     * With no children, hides the list and the sign, shows the empty panel and removes the title's
     * right icon; otherwise it does the reverse and puts an add icon in the title, which
     * onClickRight handles.
     */
    private void refresh() {
        adapter.notifyDataSetChanged();
        if (loveList == null || loveList.size() == 0) {
            listLayout.setVisibility(View.GONE);
            noChildPanel.setVisibility(View.VISIBLE);
            childSign.setVisibility(View.GONE);
            removeRight();  //原来的添加图标清空
        } else {
            listLayout.setVisibility(View.VISIBLE);
            noChildPanel.setVisibility(View.GONE);
            childSign.setVisibility(View.VISIBLE);
            //更换标题图标
            ImageView view = new ImageView(this);
            view.setImageResource(R.drawable.addmembers);
            setTitleRight(view);
        }
    }


    /**
     * Looks up the views, wires both buttons to the no-double-click listener and hooks
     * pull-to-refresh to requestChildList.
     */
    private void init() {
        noChildPanel = findViewById(R.id.class_bind_child_nochild_panel);
        comfirm = findViewById(R.id.class_bind_child_comfirm);
        addChild = findViewById(R.id.class_bind_child_add);
        childSign = findViewById(R.id.class_bind_child_sign);

        comfirm.setOnClickListener(mUnDoubleClickListener);
        addChild.setOnClickListener(mUnDoubleClickListener);

        listLayout = findViewById(R.id.class_bind_child_list_layout);
        listView = (NoScrollListView) findViewById(R.id.class_bind_child_child_list);
        bindChildSwipeRefreshLayout = findViewById(R.id.class_bind_child_view);
        bindChildSwipeRefreshLayout.setNestedScrollView(R.id.class_bind_child_list_layout);
        bindChildSwipeRefreshLayout.setPullRefreshEnable(true);//可以刷新
        bindChildSwipeRefreshLayout.setPinnedTime(mHostInterface.getRefreshPinnedTime());
         bindChildSwipeRefreshLayout.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        bindChildSwipeRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                requestChildList();
            }
        });
        adapter = new ClassUserEnterBindChildAdapter(this);
        // The adapter gets loveList itself, so later in-place changes show up after
        // notifyDataSetChanged.
        adapter.setChildListInfo(loveList);
        listView.setAdapter(adapter);

    }

    //是否已解散
    private void isDissolve() {
        // Both values are stored on the UI thread, where the confirm handler runs and reads them.
        NetworkRequest.scanChatroomQrcode(this, intentData.classID, true, new NetworkRequest.onScanChatroomQrcodeListener() {

            @Override
            public void result(final NetworkRequest.ScanChatroomQrcodeBean scanChatroomQrcodeBean, final String reasonString, boolean encrypted) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bean = scanChatroomQrcodeBean;
                        reason = reasonString;
                    }
                });

            }
        });
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.class_bind_child_comfirm:
                        // A null bean means the check found no class; the server's reason is shown
                        // when there is one, and the default text otherwise.
                        if (bean == null) {
                            if (TextUtils.isEmpty(reason)) {
                                showMessage("该班级不存在或已解散");
                            } else {
                                showMessage(reason);
                            }
                            return;
                        }
                        // validate_type 1 opens ClassUserEnterApplyActivity with the chosen child
                        // IDs; 0 joins at once, through the invitation when invite_id is set. Any
                        // other value does nothing.
                        if (intentData.validate_type == 1) {
                            ActivityClassUserEnterApplyIntentData applyIntentData = new ActivityClassUserEnterApplyIntentData();
                            applyIntentData.classID = intentData.classID;
                            // Stops before any screen opens if no child is chosen, and fills
                            // child_ids for the next line.
                            if (!getChildrenChosed()) return;
                            applyIntentData.childIDs = child_ids;
                            applyIntentData.class_type = 0;
                            Intent intent = new Intent(ClassUserEnterBindChildActivity.this, ClassUserEnterApplyActivity.class);
                            intent.putExtra("IntentData", applyIntentData);
                            intent.putExtra("pageIdentify", 1);
                            startActivity(intent);

                        } else if (intentData.validate_type == 0) {
                            if (intentData.invite_id != 0) {
                                requestComfirmInvite();//请求同意班主任的邀请
                            } else {
                                requestJoinClass();//自主加入班级
                            }
                        }
                        break;
                    case R.id.class_bind_child_add:
                        Intent intent = new Intent(ClassUserEnterBindChildActivity.this, ChildOprateActivity.class);
                        startActivity(intent);
                        break;
                }

            }
        };
    }

    /**
     * Joins without an invitation, passing null as the second argument. On success addSuccess
     * closes the earlier entry screens; on failure the response text is shown.
     */
    private void requestJoinClass() {
        if (!getChildrenChosed()) return;
        showLoad();
        ClassNetRequest.requestJoinClass(this, intentData.classID, null, child_ids, new onRequestListener() {
            @Override
            public void onResult(boolean successed, String response) {
                dismissLoad();
                if (successed)
                    addSuccess();
                else
                    showMessage(response);
            }
        });
    }


    /**
     * Accepts an invitation with confirm_type 1 and an empty message, sent as main command 20, sub
     * 18. The reply reaches showResult through request_class_listener. If no child is chosen, it
     * returns before any request or loading indicator. A JSON error is printed and no request is
     * sent.
     */
    private void requestComfirmInvite() {
        try {
            JSONObject json = new JSONObject();
            json.put("invite_id", intentData.invite_id);
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("uid_from", intentData.uid_from);
            json.put("message", "");
            json.put("class_id", intentData.classID);
            json.put("confirm_type", 1);
            if (!getChildrenChosed()) return;
            json.put("child_ids", noChildChosed ? "0" : child_ids);
            HostImpl.getHostInterface(this).startTcp(this, 20, 18, json.toString(), request_class_listener);
            // The loading indicator is dismissed in request_class_listener when the reply arrives.
            showLoad();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, chosen children with uid_child 12 and 35 give "12,35,", and the trailing comma
     * is then cut to "12,35". With none chosen, child_ids stays "" and, unless noChildChosed is
     * set, a prompt is shown and false is returned.
     */
    private boolean getChildrenChosed() {
        boolean chosed = false;
        child_ids = "";
        for (int i = 0; loveList != null && i < loveList.size(); i++) {
            if (loveList.get(i).bChosed) {
                chosed = true;
                child_ids += loveList.get(i).uid_child + ",";
            }
        }
        // Trims only when something was appended; on "" the substring end would be -1 and throw.
        if (child_ids.contains(","))
            child_ids = child_ids.substring(0, child_ids.length() - 1);
        if (!noChildChosed && !chosed) {
            showMessage("请选择欲加入班级的学生");
            return false;
        }
        return true;
    }

    /**
     * Requests the user's children as main command 7, sub 43, with school_id and class_id set to 0
     * and user_type 1; operationFunForConfig handles the reply.
     */
    private void requestChildList() {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("school_id",0);
            json.put("user_type", 1);
            json.put("class_id", 0);
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 7
                    , 43, json.toString(), request_class_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply content must parse as an integer, and anything unparsable stays 0. So only "1"
     * counts as success, and every other value shows the failure message.
     */
    private void showResult(String result) {
        int res = 0;
        try {
            res = Integer.parseInt(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (res) {
            case 0://申请失败
                showMessage("申请失败");
                break;
            case 1://申请成功
                addSuccess();
                break;
            default:
                showMessage("申请失败");
                break;
        }
    }

    /**
     * Closes the search, search result and identity screens, then shows a dialog; this screen
     * finishes only when that dialog is dismissed.
     */
    private void addSuccess() {
        ActivityListUtil.finishActivity(this, ClassUserEnterSearchResultActivity.class);
        ActivityListUtil.finishActivity(this, ClassUserEnterIdentityActivity.class);
        ActivityListUtil.finishActivity(this, ClassUserEnterSearchActivity.class);
        CommonDialog.Build(this).setTitle("提示").setMessage("加入班级成功").setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        }).showclose();
    }

    /**
     * Shared by both TCP requests. A null result only dismisses loading and leaves any
     * pull-to-refresh running; a failed one shows its content and stops the refresh animation.
     */
    final onTcpListener request_class_listener = new onTcpListener() {

        @Override
        public void onResult(Context context, TcpResult tcpResult) {
            dismissLoad();
            if (tcpResult == null) {
                return;
            }
            if (!tcpResult.isSuccessed()) {
                showMessage(tcpResult.getContent());
                bindChildSwipeRefreshLayout.stopRefresh();
                return;
            }
            operationFun(tcpResult);
        }
    };

    /**
     * Main commands other than 20 and 7 are ignored.
     */
    private void operationFun(TcpResult tcpResult) {
        int mainCommond = tcpResult.getMaincommond();
        switch (mainCommond) {
            case 20:
                operationFunForClass(tcpResult);
                break;
            case 7:
                operationFunForConfig(tcpResult);
                break;
        }
    }

    /**
     * Only sub command 18 is handled; any exception from showResult is printed rather than thrown.
     */
    private void operationFunForClass(TcpResult tcpResult) {
        try {
            switch (tcpResult.getSubcommond()) {
                case 18:
                    showResult(tcpResult.getContent());
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void operationFunForConfig(TcpResult tcpResult) {
        try {
            switch (tcpResult.getSubcommond()) {
                case 43:
                    // Stops the spinner before parsing, so it ends even if the content fails to
                    // parse.
                    bindChildSwipeRefreshLayout.stopRefresh();
                    // The old list is cleared only after parsing succeeds, so a reload replaces
                    // entries instead of appending duplicates. The adapter holds this same list
                    // instance, so it must be mutated in place, not reassigned.
                    JSONObject object = new JSONObject(tcpResult.getContent());
                    // If careSelResult is absent, array is null and the loop throws; the catch
                    // below then leaves loveList unchanged.
                    JSONArray array = object.optJSONArray("careSelResult");
                    List<ChildBean> parsed = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject newobj = array.getJSONObject(i);
                        // Each entry gets its own yyyyMMdd format, passed to the ChildBean
                        // constructor with the JSON object.
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                        parsed.add(new ChildBean(newobj, format));
                    }
                    loveList.clear();
                    loveList.addAll(parsed);
                    refresh();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.class_bind_child));
        setDefaultBack();
    }

    /**
     * The title's add icon opens ChildOprateActivity with no extras, the same as the add button.
     */
    @Override
    public void onClickRight() {
        Intent intent = new Intent(this, ChildOprateActivity.class);
        startActivity(intent);
    }

    /**
     * Opens ChildOprateActivity for one child, passing mark and the ChildBean as extras; the list
     * reloads in onResume on return.
     */
    public void goBindChild(int mark, ChildBean love) {
        Intent intent = new Intent(this, ChildOprateActivity.class);
        intent.putExtra("mark", mark);
        intent.putExtra("love", love);
        startActivity(intent);
    }
}
