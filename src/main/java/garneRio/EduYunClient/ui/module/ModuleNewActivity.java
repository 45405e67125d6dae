/*
 * Shows the user's own modules and recommended modules as two 5-column grids, plus an edit mode
 * with a second pair of grids where modules can be added, removed and drag-reordered before
 * saving. Data comes from the shared ModuleUtils: onCreate registers this activity as its change
 * listener and asks for the local modules, and onHomeModuleChange fills the show grids when the
 * identity matches. Pull-to-refresh calls requestModules, and onRequestBooleanResult stops the
 * refresh. Entering edit copies the show lists into the edit adapters. Saving either just leaves
 * edit mode when nothing changed, or sends a ModuleRequestBean whose result arrives in
 * onRequestObject and is written back locally.
 */
package garneRio.EduYunClient.ui.module;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.support.inf.onRequestBooleanListener;
import garneRio.EduYunClient.support.inf.onRequestObjectListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.ui.home.adapter.ModuleBaseHolder;
import garneRio.EduYunClient.ui.module.adapter.ModuleEditAdapter;
import garneRio.EduYunClient.ui.module.adapter.ModuleShowAdapter;
import garneRio.EduYunClient.ui.module.adapter.onModuleAddAndDeleteListener;
import garneRio.EduYunClient.ui.module.bean.ModuleBean;
import garneRio.EduYunClient.ui.module.bean.ModuleConfigBean;
import garneRio.EduYunClient.ui.module.bean.ModuleRequestBean;
import garneRio.EduYunClient.util.RecyclerUtil;

public class ModuleNewActivity extends BaseTitleActivity implements ModuleUtils.onHomeModuleChangeListener, onRequestBooleanListener, onModuleAddAndDeleteListener, onRequestObjectListener<ModuleRequestBean> {
    /**
     * Column count used by all four grids, in both show and edit mode.
     */
    private static final int MODULE_SPAN_COUNT = 5;
    private XRefreshView mRefreshView;
    private IdentityBean mIdentityBean;
    /**
     * True while the edit layout is visible; onClickLeft (and so back presses) and onClickRight
     * branch on it.
     */
    private boolean mStateEdit = false;
    //模块界面
    private View leftBack;
    /**
     * Both left title views are captured in initTitle, and startEdit and cancelEditState swap
     * between them.
     */
    private View leftCancel;
    private View showLayout;
    private View editLayout;
    private View searchView;
    private TextView elseHint;
    /**
     * The lists of these show adapters are the source copied into the edit adapters by startEdit
     * and the baseline for the unchanged check in onClickRight.
     */
    private ModuleShowAdapter myModuleAdapter;
    private ModuleShowAdapter elseModuleAdapter;
    //编辑界面
    private TextView elseHintEdit;
    /**
     * Edit adapters get this activity as their add/delete listener, so taps land in
     * onModuleAddResult and onModuleDeleteResult.
     */
    private ModuleEditAdapter myModuleEditAdapter;
    private ModuleEditAdapter elseModuleEditAdapter;
    private ModuleUtils mModuleUtils;
    /**
     * Floating drag image driven by the ItemTouchHelper callback in initView.
     */
    private DragImageUtils mDragUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_new);
        mIdentityBean = BaseData.getInstance(this).getIdentity();
        mModuleUtils = ModuleUtils.getInstance(this);
        // The listener is registered before the first load is requested, so the first change
        // callback reaches this screen.
        mModuleUtils.addOnHomeModuleChangeListener(this);
        mDragUtils = new DragImageUtils(this);
        initView();
        // The spinner is dismissed either in onHomeModuleChange for a matching identity or in
        // onRequestBooleanResult.
        showLoad();
        mModuleUtils.getLocaleModules(mIdentityBean, this, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks ModuleUtils to update module messages for the current identity each time the screen
        // comes back to the foreground.
        mModuleUtils.updateModuleMsg(mIdentityBean);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate so the shared ModuleUtils stops calling back
        // into a destroyed activity.
        mModuleUtils.removeOnHomeModuleChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onIdentityChange(IdentityBean newBean) {
        // Lists loaded for the old identity no longer apply, so the screen simply closes.
        finish();
    }

    private void initView() {
        showLayout = findViewById(R.id.module_layout_show);
        editLayout = findViewById(R.id.module_layout_edit);
        searchView = findViewById(R.id.text_search);
        searchView.setOnClickListener(mUnDoubleClickListener);

        mRefreshView = (XRefreshView) findViewById(R.id.module_rfView);
        mRefreshView.setPullRefreshEnable(true);
        mRefreshView.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        mRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Completion is reported to onRequestBooleanResult, which stops this refresh.
                mModuleUtils.requestModules(mIdentityBean, ModuleNewActivity.this);
            }
        });
        DefaultItemAnimator animator = new MDefaultItemAnimator();
        // A zero remove duration makes removed items vanish at once instead of fading.
        animator.setRemoveDuration(0);
        //我的模块
        View root = findViewById(R.id.module_my_layout);
        TextView title = (TextView) root.findViewById(R.id.recycler_title);
        title.setText("我的应用");
        RecyclerView recycler = (RecyclerView) root.findViewById(R.id.recycler_recycler);
        myModuleAdapter = new ModuleShowAdapter(this, true);
        recycler.setAdapter(myModuleAdapter);
        recycler.setLayoutManager(new GridLayoutManager(this, MODULE_SPAN_COUNT));
        recycler.setItemAnimator(animator);
        recycler.setNestedScrollingEnabled(false);
        RecyclerView.RecycledViewPool recycledViewPool = recycler.getRecycledViewPool();
        //回收空闲的子项
        recycledViewPool.setMaxRecycledViews(0, 50);
        //拓展应用
        RecyclerView elseRecycler;
        root = findViewById(R.id.module_else_layout);
        elseRecycler = (RecyclerView) root.findViewById(R.id.recycler_recycler);
        elseRecycler.setRecycledViewPool(recycledViewPool);
        elseModuleAdapter = new ModuleShowAdapter(this, false);
        elseRecycler.setAdapter(elseModuleAdapter);
        elseRecycler.setLayoutManager(new GridLayoutManager(this, MODULE_SPAN_COUNT));
        // A separate animator is created because an ItemAnimator is attached to one RecyclerView
        // at a time.
        DefaultItemAnimator animator1 = new MDefaultItemAnimator();
        animator1.setRemoveDuration(0);
        elseRecycler.setItemAnimator(animator1);
        elseRecycler.setNestedScrollingEnabled(false);
        elseHint = (TextView) root.findViewById(R.id.recycler_hint);
        title = (TextView) root.findViewById(R.id.recycler_title);
        title.setText("推荐应用");
        //我的应用界面
        root = findViewById(R.id.module_edit_my_layout);
        title = (TextView) root.findViewById(R.id.recycler_title);
        title.setText("我的应用");
        recycler = (RecyclerView) root.findViewById(R.id.recycler_recycler);
        myModuleEditAdapter = new ModuleEditAdapter(this, true, this);
        recycler.setAdapter(myModuleEditAdapter);
        recycler.setLayoutManager(new GridLayoutManager(this, MODULE_SPAN_COUNT));
        recycler.setItemAnimator(new MDefaultItemAnimator());
        recycler.setNestedScrollingEnabled(false);
        // The edit grids get their own pool, shared below with the edit recommended grid.
        recycledViewPool = recycler.getRecycledViewPool();
        //回收空闲的子项
        recycledViewPool.setMaxRecycledViews(0, 50);
        // Drag is attached only to the edit "my modules" grid; swipe flags are 0, so onSwiped is
        // never triggered.
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                        | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                return makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                final int fromPosition = viewHolder.getAdapterPosition();
                final int toPosition = target.getAdapterPosition();
                // Swapping step by step keeps the order of everything in between: moving from 2 to
                // 5 swaps (2,3), (3,4), (4,5), so the item ends at 5 and items 3 to 5 each shift
                // up one, unlike a single swap of 2 and 5.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(myModuleEditAdapter.getModuleBeans(), i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(myModuleEditAdapter.getModuleBeans(), i, i - 1);
                    }
                }
                myModuleEditAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // When a drag starts, a floating copy of the item is created and the holder is
                // marked as dragging; the idle state at drop only goes to super.
                if(viewHolder instanceof ModuleBaseHolder && actionState!=ItemTouchHelper.ACTION_STATE_IDLE){
                    mDragUtils.newDragImage(viewHolder.itemView);
                    ((ModuleBaseHolder) viewHolder).setDragState(true);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // clearView ends every drag, so the floating image is removed and the holder's
                // drag state reset here.
                mDragUtils.removeDragImage();
                if(viewHolder instanceof ModuleBaseHolder) {
                    ((ModuleBaseHolder) viewHolder).setDragState(false);
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                // Called on each drawn frame during the drag, keeping the floating image on the
                // moved item.
                mDragUtils.onDragItem(viewHolder.itemView);
            }

        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recycler);
        //推荐应用
        root = findViewById(R.id.module_edit_else_layout);
        elseRecycler = (RecyclerView) root.findViewById(R.id.recycler_recycler);
        // Shares the edit pool created for the edit "my modules" grid.
        elseRecycler.setRecycledViewPool(recycledViewPool);
        elseModuleEditAdapter = new ModuleEditAdapter(this, false, this);
        elseRecycler.setAdapter(elseModuleEditAdapter);
        elseRecycler.setLayoutManager(new GridLayoutManager(this, MODULE_SPAN_COUNT));
        elseRecycler.setItemAnimator(new MDefaultItemAnimator());
        elseRecycler.setNestedScrollingEnabled(false);
        elseHintEdit = (TextView) root.findViewById(R.id.recycler_hint);
        title = (TextView) root.findViewById(R.id.recycler_title);
        title.setText("推荐应用");
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.text_search:
                        // The search screen gets both show lists merged, own modules first and
                        // then recommended ones, as a Serializable ArrayList under "IntentData".
                        ArrayList<ModuleBean> searchList = new ArrayList<>();
                        searchList.addAll(myModuleAdapter.getModuleBeans());
                        searchList.addAll(elseModuleAdapter.getModuleBeans());
                        startActivity(new Intent(ModuleNewActivity.this, SearchModuleActivity.class).putExtra("IntentData", searchList));
                        break;
                }
            }
        };
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.all_moduel));
        // The order matters: the "取消" left view is captured as leftCancel, then setDefaultBack
        // replaces it and that view is captured as leftBack, leaving the title in its non-edit
        // state.
        setTitleLeft("取消");
        leftCancel = getTitleBar().getLeftView();
        setDefaultBack();
        leftBack = getTitleBar().getLeftView();
        setTitleRight("管理");
    }

    @Override
    public void onBackPressed() {
        // Back acts like the left button, so in edit mode it cancels editing instead of closing.
        onClickLeft();
    }

    @Override
    public void onClickLeft() {
        if (mStateEdit) {
            cancelEditState();
        } else {
            finish();
        }
    }

    @Override
    public void onClickRight() {
        if (mStateEdit) {
            // If the edited list equals the shown list, no request is sent; edit mode is left with
            // a success message.
            if (ModuleBean.isListEquals(myModuleAdapter.getModuleBeans(), myModuleEditAdapter.getModuleBeans())) {
                //没有改变模块
                cancelEditState();
                showMessage("保存成功");
            } else {
                //保存模块设置
                saveConfig();
            }
        } else {
            startEdit();
        }
    }

    private void saveConfig() {
        showLoad();
        ModuleRequestBean requestBean = new ModuleRequestBean();
        // Both edited lists are copied into the request, and ids are derived from myList in its
        // dragged order.
        requestBean.myList.addAll(myModuleEditAdapter.getModuleBeans());
        requestBean.elseList.addAll(elseModuleEditAdapter.getModuleBeans());
        requestBean.ids = ModuleBean.getModuleBeanIds(requestBean.myList);
        ModuleUtils.setModuleConfig(this, mIdentityBean, requestBean, this);
    }

    @Override
    public void onRequestObject(ModuleRequestBean bean, String msg) {
        dismissLoad();
        // A non-null bean means the save succeeded; an empty message is replaced by a default, and
        // the local config is updated from the bean's ids and lists.
        if (bean != null) {
            //保存模块设置成功
            if (TextUtils.isEmpty(msg)) {
                msg = "保存成功！";
            }
            showMessage(msg);
            cancelEditState();
            mModuleUtils.setLocaleModuleConfig(mIdentityBean, bean.ids, bean.myList, bean.elseList);
        } else {
            // On failure only the message is shown and edit mode stays open, so the user can
            // retry.
            showMessage(msg);
        }
    }

    private void startEdit() {
        mStateEdit = true;
        setTitleLeft(leftCancel);
        setTitleRight("保存");
        showLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);
        // The edit adapters are refilled from the show lists on every entry, so edits from a
        // cancelled session are discarded; the recommended call also passes its hint view.
        RecyclerUtil.updateRecycler(myModuleEditAdapter, myModuleEditAdapter.getModuleBeans(), myModuleAdapter.getModuleBeans());
        RecyclerUtil.updateRecycler(elseModuleEditAdapter, elseModuleEditAdapter.getModuleBeans(), elseModuleAdapter.getModuleBeans(), elseHintEdit);
    }

    /**
     * Only the views and title are switched back; the edit adapters keep their contents until the
     * next startEdit overwrites them.
     */
    private void cancelEditState() {
        mStateEdit = false;
        setTitleLeft(leftBack);
        setTitleRight("管理");
        showLayout.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.GONE);
    }

    @Override
    public void onHomeModuleChange(@NonNull IdentityBean identityBean, List<ModuleBean> myModules, List<ModuleBean> editModules, List<ModuleBean> elseModules) {
        // Callbacks arriving after finish are ignored, and ones for another identity are filtered
        // out by the equals check.
        if (isFinishing()) {
            return;
        }
        if (mIdentityBean.equals(identityBean)) {
            searchView.setVisibility(View.VISIBLE);
            dismissLoad();
            // Only the show adapters are updated, so new data received during editing appears in
            // the edit grids only after the next startEdit.
            RecyclerUtil.updateRecycler(myModuleAdapter, myModuleAdapter.getModuleBeans(), myModules);
            RecyclerUtil.updateRecycler(elseModuleAdapter, elseModuleAdapter.getModuleBeans(), elseModules, elseHint);
        }
    }

    @Override
    public void onHomeModuleMsgChange(@NonNull IdentityBean identityBean) {
        if (isFinishing()) {
            return;
        }
        if (mIdentityBean.equals(identityBean)) {
            myModuleAdapter.updateModuleMsg(identityBean);
            elseModuleAdapter.updateModuleMsg(identityBean);
        }
    }

    @Override
    public void onHomeModuleIndexUpdate(@NonNull IdentityBean identityBean, @NonNull ModuleConfigBean moduleConfigBean) {

    }

    @Override
    public void onRequestBooleanResult(boolean result, String msg) {
        dismissLoad();
        // The pull refresh is stopped whatever the result; a message appears only on failure.
        mRefreshView.stopRefresh();
        if (!result) {
            showMessage(msg);
        }
    }

    @Override
    public void onModuleAddResult(ModuleBean bean, int position) {
        //我的模块
        final int itemCount = myModuleEditAdapter.getItemCount();
        // At most 19 modules: with 19 already present the add is refused before either list
        // changes, so the two grids stay consistent.
        if (itemCount >= 19) {
            showMessage(String.format(Locale.getDefault(), "最多只能添加%d个应用", 19));
            return;
        }
        myModuleEditAdapter.getModuleBeans().add(bean);
        // The new module is appended, so its index is the old item count.
        myModuleEditAdapter.notifyItemInserted(itemCount);
        //拓展模块
        elseModuleEditAdapter.getModuleBeans().remove(position);
        elseModuleEditAdapter.notifyItemRemoved(position);
    }

    @Override
    public void onModuleDeleteResult(ModuleBean bean, int position) {
        //我的模块
        myModuleEditAdapter.getModuleBeans().remove(position);
        myModuleEditAdapter.notifyItemRemoved(position);
        //拓展模块
        final int itemCount = elseModuleEditAdapter.getItemCount();
        elseModuleEditAdapter.getModuleBeans().add(bean);
        Collections.sort(elseModuleEditAdapter.getModuleBeans(), mModuleUtils);
        RecyclerUtil.notifyItemChanged(elseModuleEditAdapter, itemCount, elseModuleEditAdapter.getItemCount());
    }
}
