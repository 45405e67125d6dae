/*
 * Shows the contacts entry screen, which either browses contacts or works as a picker that returns
 * the chosen contacts to its caller. The mode and the current selection live in static state
 * inside ContactsSelectedUtils, which the two static launchers and onCreate set before the layout
 * is built. A DBCacheChange listener switches the screen between the loading, failed and
 * category-button layouts as cached data arrives. In picker mode the selection goes back as a
 * ContactsSelectedFile under the "result" extra, from the right title button, from the exit
 * dialog, or from onResume when a child screen has set the completion flag.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassContactIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForForward;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ContactsActivity extends BaseTitleActivity {
    LinearLayout loadingLayout;//加载布局
    LinearLayout loadingFailLayout;//加载失败布局
    LinearLayout buttonLayout;//通道按钮布局
    ImageView loadingIamge;//加载图片
    Animation loadingAnim;//加载动画

    /**
     * Set only by the cancel button on the failure layout. Once true, every later address-book
     * change event shows the category buttons directly instead of re-checking the load state.
     */
    boolean cancelRequest = false;//忽略请求

    /**
     * Copied in onCreate from DBCacheImpl.isDataInitFinish(). Address-book events are counted
     * toward dismissLoad only while it is true.
     */
    private boolean isShowLoad;
    /**
     * Counts type 1 change events. The fourth one, and each after it, calls dismissLoad.
     */
    private int mLoadIndex = 0;
    private RelativeLayout mSchoolLayout;

    private ActivityChatIntentDataForForward mForwardData;
    private RelativeLayout mGroupLayout;

    /**
     * Picker launcher. It keeps the previous shared selection only when an
     * ActivityClassContactIntentData arrives with a non-empty selectedId. Any other data, or a
     * null or empty selectedId, clears it first. The caller gets the result under request code 1.
     */
    public static void startActivityForResult(Activity activity, EduYunIntentData date) {
        ContactsSelectedUtils.setForResult(true);
        if (date instanceof ActivityClassContactIntentData) {
            ActivityClassContactIntentData classContactIntentData = (ActivityClassContactIntentData) date;
            if (classContactIntentData.selectedId == null || classContactIntentData.selectedId.size() == 0)
                ContactsSelectedUtils.clear();
        } else {
            ContactsSelectedUtils.clear();
        }
        Intent intent = new Intent(activity, ContactsActivity.class);
        intent.putExtra("IntentData", date);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Browse launcher. It resets the selection and every mode flag that the picker paths set, so
     * leftovers from an earlier picker session cannot leak into browsing.
     */
    public static void startActivity(Context context) {
        ContactsSelectedUtils.clear();
        ContactsSelectedUtils.setForResult(false);
        ContactsSelectedUtils.setForGrowth(false);
        ContactsSelectedUtils.setForMall(false);
        ContactsSelectedUtils.completeChosed(false);
        context.startActivity(new Intent(context, ContactsActivity.class));
    }

    /**
     * The school entry is hidden in forward mode and whenever the school list is null or empty.
     * For example, with a null schoolArray it stays GONE even after contacts load.
     */
    private void updateshchoollayout() {
        if (DBCache.schoolArray == null || DBCache.schoolArray.size() == 0 || mForwardData != null) {
            mSchoolLayout.setVisibility(View.GONE);
            return;
        }
        mSchoolLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Mode setup runs before super.onCreate and initView, so the forGrowth flag that initView
        // reads for the search box is already set. With no extra at all, the flags stay as the
        // static launcher left them.
        if (null != getIntent().getSerializableExtra("IntentData")) {
            if (getIntent().getSerializableExtra("IntentData") instanceof ActivityClassContactIntentData) {
                ContactsSelectedUtils.completeChosed(false);
                ContactsSelectedUtils.setForResult(true);
                ActivityClassContactIntentData chatIntentData = (ActivityClassContactIntentData) getIntent().
                        getSerializableExtra("IntentData");
                // The incoming ids are applied to the shared selection, and the result is then
                // copied into tempSelectedData. That copy is what a cancel on exit restores.
                ContactsSelectedUtils.checkChosed(chatIntentData.selectedId);
                ContactsSelectedUtils.tempSelectedData.clear();
                ContactsSelectedUtils.tempSelectedData.putAll(ContactsSelectedUtils.selectedData);
                ContactsSelectedUtils.setForGrowth(chatIntentData.forGrowth);
                ContactsSelectedUtils.setForMall(chatIntentData.forMall);
            } else if (getIntent().getSerializableExtra("IntentData") instanceof ActivityChatIntentDataForForward) {
                // Forward mode clears only the completion flag and leaves the other shared
                // selection flags untouched. It hides the
                // school entry and the title button, and routes class, family and friend taps
                // through the forward-aware go() calls.
                ContactsSelectedUtils.completeChosed(false);
                mForwardData = (ActivityChatIntentDataForForward) getIntent().getSerializableExtra("IntentData");
            } else {
                // Any other extra type turns on picker mode with an empty selection.
                ContactsSelectedUtils.completeChosed(false);
                ContactsSelectedUtils.setForResult(true);
                ContactsSelectedUtils.clear();
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        initView();
        // Records whether the cache had already finished when the screen opened. This decides
        // whether change events are counted for dismissLoad.
        isShowLoad = DBCacheImpl.isDataInitFinish();

        // Registered here and removed in onDestroy. Without the removal, the static registry would
        // keep calling into a destroyed activity.
        DBCacheChange.addDBCacheChangeListener(listener);
        updateLayout();
    }

    /**
     * Only type 1 (address book) and type 10 (school list) are handled. The index and id arguments
     * are not used.
     */
    DBCacheChange.onDBCacheChangeListener listener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int type, final int index, final long id) {
            switch (type) {
                case 1://通信录
                    if (isShowLoad) {
                        mLoadIndex++;
                        // For example, with isShowLoad true, the first three address-book events
                        // only refresh the layout, and the fourth also calls dismissLoad.
                        if (mLoadIndex >= 4) {
                            dismissLoad();
                        }
                    }
                    if (cancelRequest)
                        showData();
                    else
                        updateLayout();
                    break;
                case 10://学校列表
                    // The school entry is re-evaluated only while the buttons are showing, so a
                    // school-list update cannot reveal it over the loading or failure layout.
                    if (buttonLayout.getVisibility() == View.VISIBLE) {
                        updateshchoollayout();
                    }
                    break;
            }
        }
    };

    /**
     * Always shows the button layout, whatever the cache state. updateLayout calls it on success,
     * and the cancel path calls it even after a failed load.
     */
    private void showData() {
        buttonLayout.setVisibility(View.VISIBLE);
        updateshchoollayout();
        loadingFailLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Finished takes priority over failed, and failed over loading. Each branch sets all three
     * layouts so that exactly one of them is visible.
     */
    private void updateLayout() {
        if (DBCacheImpl.isDataInitFinish()) {
            showData();
        } else if (DBCacheImpl.isDataInitFail()) {
            loadingFailLayout.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            // The rotation animation restarts every time the loading state is shown, including
            // each retry from the failure layout.
            loadingIamge.startAnimation(loadingAnim);
            buttonLayout.setVisibility(View.GONE);
            loadingFailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        DBCacheChange.removeDBCacheChangeListener(listener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The selection count in the title is refreshed when the user returns from a child screen,
        // since those screens change the shared selectedData.
        if (ContactsSelectedUtils.forResult())
            setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
        // In browse mode, any selection made on child screens is thrown away each time this screen
        // resumes.
        if (!ContactsSelectedUtils.forResult()) {
            ContactsSelectedUtils.clear();
        }
        // A child screen can set the completion flag. The screen then returns the shared
        // selectedData map itself as the result and closes without showing its own buttons.
        if (ContactsSelectedUtils.completeChosed()) {
            Intent intent = new Intent();
            ContactsSelectedFile contactsSelectedFile = new ContactsSelectedFile();
            contactsSelectedFile.selectedData = ContactsSelectedUtils.selectedData;
            intent.putExtra("result", contactsSelectedFile);
            setResult(RESULT_OK, intent);
            finish();
        }
        super.onResume();
    }

    private void initView() {
        loadingLayout = findViewById(R.id.contact_loading_layout);
        loadingFailLayout = findViewById(R.id.contact_loading_fail_layout);
        loadingIamge = findViewById(R.id.contact_loading_iamge);
        loadingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);

        buttonLayout = findViewById(R.id.contact_button_layout);

        findViewById(R.id.contact_loading_fail_get).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.contact_loading_fail_cancel).setOnClickListener(mUnDoubleClickListener);

        mSchoolLayout = findViewById(R.id.item_select_school);
        mSchoolLayout.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.item_select_class).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.item_select_family).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.item_select_friend).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.item_select_group).setOnClickListener(mUnDoubleClickListener);

        // The search box is hidden in growth mode. Otherwise it is shown and opens the combined
        // search screen.
        View serach = findViewById(R.id.search_edittext);
        if (ContactsSelectedUtils.forGrowth()) {
            serach.setVisibility(View.GONE);
        } else {
            serach.setVisibility(View.VISIBLE);
            serach.setOnClickListener(mUnDoubleClickListener);
        }
        // The group entry is hidden in every mode, even though a click handler is attached to it
        // above.
        mGroupLayout = findViewById(R.id.item_select_group);
        mGroupLayout.setVisibility(View.GONE);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("联系人");
        setDefaultBack();
        // Forward mode shows no right-side title element at all: no selection count and no add
        // icon.
        if (mForwardData != null) {
            return;
        }
        // Picker mode shows the selection count. Browse mode shows an add icon, which leads
        // through onClickRight to ContactsMoreActivity.
        if (ContactsSelectedUtils.forResult()) {
            setTitleRight(MTextUtil.getContactSelectPersonText(ContactsSelectedUtils.selectedData.size()));
        } else {
            setTitleRightImage(R.drawable.add_black);
        }

    }

    @Override
    public void onClickLeft() {
        if (ContactsSelectedUtils.forResult()) {
            // An unchanged selection finishes without setting any result. A changed one asks for
            // confirmation. Confirm returns the current selection as RESULT_OK, and cancel
            // restores the snapshot taken in onCreate before closing.
            if (!ContactsSelectedUtils.hasSelectedChanged()) {
                finish();
            } else {
                CommonDialog.Build(ContactsActivity.this).setMessage("确定退出，使用已选中的联系人？")
                        .setConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ContactsSelectedUtils.completeChosed(true);
                                Intent intent = new Intent();
                                ContactsSelectedFile contactsSelectedFile = new ContactsSelectedFile();
                                contactsSelectedFile.selectedData = ContactsSelectedUtils.selectedData;
                                intent.putExtra("result", contactsSelectedFile);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }).setCancel(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ContactsSelectedUtils.selectedData.clear();
                        ContactsSelectedUtils.selectedData.putAll(ContactsSelectedUtils.tempSelectedData);
                        finish();
                    }
                }).showconfirm();
            }
        } else {
            // In browse mode, leaving clears the picker flag so later screens that read the shared
            // state see browse mode.
            ContactsSelectedUtils.setForResult(false);
            finish();
        }
    }


    @Override
    public void onBackPressed() {
        // The system back key follows the same exit rules as the left title button, so both paths
        // leave the shared selection in the same state.
        if (ContactsSelectedUtils.forResult()) {
            if (!ContactsSelectedUtils.hasSelectedChanged()) {
                finish();
            } else {
                CommonDialog.Build(ContactsActivity.this).setMessage("确定退出，使用已选中的联系人？")
                        .setConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ContactsSelectedUtils.completeChosed(true);
                                Intent intent = new Intent();
                                ContactsSelectedFile contactsSelectedFile = new ContactsSelectedFile();
                                contactsSelectedFile.selectedData = ContactsSelectedUtils.selectedData;
                                intent.putExtra("result", contactsSelectedFile);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }).setCancel(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Restoring from tempSelectedData undoes any picks made during this visit,
                        // including those made on child screens.
                        ContactsSelectedUtils.selectedData.clear();
                        ContactsSelectedUtils.selectedData.putAll(ContactsSelectedUtils.tempSelectedData);
                        finish();
                    }
                }).showconfirm();
            }
        } else {
            ContactsSelectedUtils.setForResult(false);
            finish();
        }
    }

    @Override
    public void onClickRight() {
        // In growth mode with nothing selected, the right button simply closes the screen and sets
        // no result, so the caller sees no RESULT_OK.
        if (ContactsSelectedUtils.forGrowth() && ContactsSelectedUtils.selectedData.size() == 0) {
            finish();
            return;
        }
        if (ContactsSelectedUtils.forResult()) {
            // The completion flag is set before finishing, so picker screens beneath this one that
            // check it on resume can finish too.
            ContactsSelectedUtils.completeChosed(true);
            Intent intent = new Intent();
            ContactsSelectedFile contactsSelectedFile = new ContactsSelectedFile();
            contactsSelectedFile.selectedData = ContactsSelectedUtils.selectedData;
            intent.putExtra("result", contactsSelectedFile);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Browse mode only: the right button opens the screen with more contact actions
            // instead of returning a result.
            startActivity(new Intent(ContactsActivity.this, ContactsMoreActivity.class));
        }

    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    // Retry only re-reads the cached load state through updateLayout. No new
                    // request is started here.
                    case R.id.contact_loading_fail_get:
                        updateLayout();
                        break;
                    case R.id.contact_loading_fail_cancel:
                        // Cancel keeps the buttons visible from now on, and later address-book
                        // events take the showData path instead of updateLayout.
                        cancelRequest = true;
                        showData();
                        break;
                    case R.id.item_select_school:
                        startActivity(new Intent(ContactsActivity.this, ContactsSchoolActivity.class));
                        break;
                    case R.id.item_select_class:
                        // Forward data is passed to the class, family and friend screens through
                        // their go() methods. The school and search screens are opened without it.
                        if (null != mForwardData) {
                            ContactsClassActivity.go(ContactsActivity.this, mForwardData);
                        } else {
                            startActivity(new Intent(ContactsActivity.this, ContactsClassActivity.class));
                        }
                        break;
                    case R.id.item_select_family:
                        if (null != mForwardData) {
                            ContactsFamilyActivity.go(ContactsActivity.this, mForwardData);
                        } else {
                            startActivity(new Intent(ContactsActivity.this, ContactsFamilyActivity.class));
                        }
                        break;
                    case R.id.item_select_friend:
                        if (null != mForwardData) {
                            ContactsFriendActivity.go(ContactsActivity.this, mForwardData);
                        } else {
                            startActivity(new Intent(ContactsActivity.this, ContactsFriendActivity.class));
                        }
                        break;
                    case R.id.item_select_group:
                        startActivity(new Intent(ContactsActivity.this, ContactsGroupActivity.class));
                        break;
                    case R.id.search_edittext:
                        startActivity(new Intent(ContactsActivity.this, SearchTotalActivity.class));
                        break;
                }
            }
        };
    }
}
