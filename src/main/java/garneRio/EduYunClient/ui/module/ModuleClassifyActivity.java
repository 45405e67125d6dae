/*
 * Shows every module available to the current identity in a read-only show mode and an edit mode,
 * and saves the edited layout. ModuleUtils loads the modules and pushes them back through
 * onHomeModuleChange, which fills the recent grid, the typed grid and the tab strip. The tabs and
 * the typed grid follow each other, with a touch flag telling user taps apart from scroll-driven
 * selection. Pressing manage copies the show lists into the edit adapters, where items move
 * between lists through the add and delete callbacks and the recent list can be reordered by
 * dragging. Saving sends the new config through ModuleUtils.setModuleConfig and, on success,
 * stores it locally.
 */
package garneRio.EduYunClient.ui.module;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;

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

public class ModuleClassifyActivity extends BaseTitleActivity implements ModuleUtils.onHomeModuleChangeListener, onRequestBooleanListener, onModuleAddAndDeleteListener, onRequestObjectListener<ModuleRequestBean> {
    /**
     * Columns per grid row; also the full-row span for non-module items and the divisor in the row
     * count used for bottom padding.
     */
    private static final int MODULE_SPAN_COUNT = 5;

    private ModuleUtils mModuleUtils;
    /**
     * Draws the floating copy of an icon while it is dragged in the editable recent list.
     */
    private DragImageUtils mDragUtils;
    private IdentityBean mIdentityBean;

    private View mainLayout;

    private View showLayout;
    /* 显示应用列表 */
    private View searchView;
    private RecyclerView mModuleTypeRecycler;
    private XTabLayout mTypeTab;
    private GridLayoutManager mTypeManager;
    private ModuleShowAdapter myModuleAdapter;
    private ModuleShowAdapter mModuleTypesAdapter;

    /**
     * True between startEdit and cancelEditState; decides what the title buttons and the back key
     * do.
     */
    private boolean mStateEdit = false;
    private View editLayout;
    private AppBarLayout mEditBarLayout;

    //点击tab时置为true，列表被拖动时复位
    private boolean tabInterceptTouchEventTag = false;
    /**
     * Pixel height added once per type section when computing the typed grid's bottom padding;
     * read in initView.
     */
    private int mTypeHeight;
    private int mTabHeight;
    /**
     * Keyed by module_type_id; each value's module_index is the typed-list position to scroll to
     * and its module_type_name is the tab text. SparseArray keeps keys sorted and tabs are added
     * in that order, so tab i maps to valueAt(i) and indexOfKey(type id) gives the tab index.
     */
    private final SparseArray<ModuleBean> mTypeArray = new SparseArray<>();
    /**
     * Last full list of other modules received, kept so the search screen can be given recent plus
     * other modules.
     */
    private final List<ModuleBean> mElseModules = new ArrayList<>();
    /**
     * Scratch list used only inside saveConfig and cleared there, so the edit adapter's own list
     * is never stripped.
     */
    private final List<ModuleBean> tempModules = new ArrayList<>();
    private AppBarLayout mBarLayout;
    /**
     * Value returned by CollectionsModuleListWithType; used as the number of grid cells when
     * counting rows for the bottom padding, and zero or less means no padding.
     */
    private int mLastTypeCount = 0;
    /* 编辑应用列表 */
    private RecyclerView mModuleEditTypeRecycler;
    private XTabLayout mTypeEditTab;
    private GridLayoutManager mEditTypeManager;
    /**
     * Edit-mode counterpart of tabInterceptTouchEventTag, set by touching the edit tab strip.
     */
    private boolean tabEditInterceptTouchEventTag = false;
    /**
     * Copy of mTypeArray built in startEdit, so edit tabs map to positions in the edit typed list.
     */
    private final SparseArray<ModuleBean> mEditTypeArray = new SparseArray<>();
    private ModuleEditAdapter myModuleEditAdapter;
    private ModuleEditAdapter elseModuleEditAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_classify);
        mIdentityBean = BaseData.getInstance(this).getIdentity();
        mModuleUtils = ModuleUtils.getInstance(this);
        // Registered here and removed in onDestroy, so module changes reach only a living
        // activity.
        mModuleUtils.addOnHomeModuleChangeListener(this);
        mDragUtils = new DragImageUtils(this);
        initView();
        // The loading indicator stays up until onHomeModuleChange or onRequestBooleanResult
        // dismisses it.
        showLoad();
        // Passes the activity as both callback arguments; the lists arrive later through
        // onHomeModuleChange.
        mModuleUtils.getLocaleModules(mIdentityBean, this, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes module messages on every resume; the activity handles the result in
        // onHomeModuleMsgChange.
        mModuleUtils.updateModuleMsg(mIdentityBean);
    }

    @Override
    public void onDestroy() {
        mModuleUtils.removeOnHomeModuleChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onIdentityChange(IdentityBean newIdentity) {
        //身份变化时直接关闭这个界面
        finish();
    }


    private void initView() {
        Resources resources = getResources();
        mTabHeight = resources.getDimensionPixelOffset(R.dimen.module_tab_layout_height);
        mTypeHeight = resources.getDimensionPixelOffset(R.dimen.module_type_layout_height);
        mainLayout = findViewById(R.id.module_activity_main_layout);
        showLayout = findViewById(R.id.module_layout_show);
        editLayout = findViewById(R.id.module_layout_edit);
        /* 展示列表 */
        mBarLayout = (AppBarLayout) findViewById(R.id.module_bar_layout);
        {
            searchView = findViewById(R.id.text_search_new);
            searchView.setOnClickListener(mUnDoubleClickListener);

            mTypeTab = (XTabLayout) findViewById(R.id.module_tabLayout);
            mTypeTab.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(XTabLayout.Tab tab) {
                    // Acts only after the user touched the tab strip; when onScrolled selects a
                    // tab the flag is false, so the list is not scrolled back.
                    if (tabInterceptTouchEventTag) {
                        // Collapses the app bar without animation so the chosen section starts
                        // right under the tabs.
                        mBarLayout.setExpanded(false, false);
                        // Cancels any touch gesture still running on the list before the
                        // programmatic scroll.
                        forceStopRecyclerViewScroll(mModuleTypeRecycler);
                        int position = tab.getPosition();
                        // Guards tabs that have no entry in mTypeArray.
                        if (position < mTypeArray.size()) {
                            ModuleBean value = mTypeArray.valueAt(position);
                            mTypeManager.scrollToPositionWithOffset(value.module_index, 0);
                        }
                    }
                }

                @Override
                public void onTabUnselected(XTabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(XTabLayout.Tab tab) {

                }
            });
            // Returning false lets the tabs still receive the touch; the listener only raises the
            // flag.
            final View tabLayoutTouch = findViewById(R.id.module_tabLayout_touch);
            tabLayoutTouch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    tabInterceptTouchEventTag = true;
                    return false;
                }
            });

            DefaultItemAnimator myAnimator = new MDefaultItemAnimator();
            // Zero remove duration makes items vanish at once when the list is refreshed.
            myAnimator.setRemoveDuration(0);
            View myLayout = findViewById(R.id.module_my_layout_new);
            TextView recyclerTitle = (TextView) myLayout.findViewById(R.id.recycler_title);
            recyclerTitle.setText("最近使用");
            RecyclerView myModuleRecycler = (RecyclerView) myLayout.findViewById(R.id.recycler_recycler);
            {
                myModuleAdapter = new ModuleShowAdapter(this, true);
                myModuleRecycler.setAdapter(myModuleAdapter);
                // Vertical scrolling is off and nested scrolling is disabled, so the recent grid
                // lays out all rows inside the outer scrolling layout.
                RecyclerView.LayoutManager manager = new GridLayoutManager(this, MODULE_SPAN_COUNT) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
                myModuleRecycler.setLayoutManager(manager);
                myModuleRecycler.setItemAnimator(myAnimator);
                myModuleRecycler.setNestedScrollingEnabled(false);
                RecyclerView.RecycledViewPool recycledViewPool = myModuleRecycler.getRecycledViewPool();
                // View type 0 is a module cell, as the span lookup below shows; up to 50 of those
                // and 5 of type 1 are kept for reuse.
                recycledViewPool.setMaxRecycledViews(0, 50);
                recycledViewPool.setMaxRecycledViews(1, 5);

                mModuleTypeRecycler = (RecyclerView) findViewById(R.id.module_type_recycler);
                // The typed grid shares the recent grid's pool, so cells can move between the two
                // lists without being re-inflated.
                mModuleTypeRecycler.setRecycledViewPool(recycledViewPool);
                mModuleTypesAdapter = new ModuleShowAdapter(this, false);
                mModuleTypeRecycler.setAdapter(mModuleTypesAdapter);
                mTypeManager = new GridLayoutManager(this, MODULE_SPAN_COUNT);
                mTypeManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Type 0 takes one of the 5 columns; any other type fills the whole row,
                        // e.g. a type header.
                        return mModuleTypesAdapter.getItemViewType(position) == 0 ? 1 : MODULE_SPAN_COUNT;
                    }
                });
                mModuleTypeRecycler.setLayoutManager(mTypeManager);
                DefaultItemAnimator typeAnimator = new MDefaultItemAnimator();
                typeAnimator.setRemoveDuration(0);
                mModuleTypeRecycler.setItemAnimator(typeAnimator);
                mModuleTypeRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // A user drag hands control back to the list, so scroll-driven tab syncing
                        // resumes.
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            if (tabInterceptTouchEventTag) {
                                tabInterceptTouchEventTag = false;
                            }
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        if (tabInterceptTouchEventTag) {
                            //由点击tab引起的滚动，不再反过来切换tab
                            return;
                        }
                        int findFirstVisibleItemPosition = mTypeManager.findFirstVisibleItemPosition();
                        if (findFirstVisibleItemPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // Finds the type of the first visible item; because tabs follow key order,
                        // indexOfKey of that type id is the tab to select.
                        ModuleBean moduleBean = mModuleTypesAdapter.getModuleBeans().get(findFirstVisibleItemPosition);
                        int position = mTypeTab.getSelectedTabPosition();
                        int firstIndex = mTypeArray.indexOfKey(moduleBean.module_type_id);
                        if (firstIndex != position) {
                            XTabLayout.Tab tabItem = mTypeTab.getTabAt(firstIndex);
                            // Skips selection when no tab exists at that index.
                            if (tabItem != null) {
                                tabItem.select();
                            }
                        }
                    }
                });
            }

            View myEditLayout = findViewById(R.id.module_my_layout_edit);
            TextView editRecyclerTitle = (TextView) myEditLayout.findViewById(R.id.recycler_title);
            editRecyclerTitle.setText("最近使用");
            RecyclerView myModuleEditRecycler = (RecyclerView) myEditLayout.findViewById(R.id.recycler_recycler);
            RecyclerView.RecycledViewPool editRecycledViewPool;
            {
                myModuleEditAdapter = new ModuleEditAdapter(this, true, this);
                myModuleEditRecycler.setAdapter(myModuleEditAdapter);
                RecyclerView.LayoutManager manager = new GridLayoutManager(this, MODULE_SPAN_COUNT) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
                myModuleEditRecycler.setLayoutManager(manager);
                myModuleEditRecycler.setItemAnimator(new MDefaultItemAnimator());
                myModuleEditRecycler.setNestedScrollingEnabled(false);
                editRecycledViewPool = myModuleEditRecycler.getRecycledViewPool();
                editRecycledViewPool.setMaxRecycledViews(0, 50);
                editRecycledViewPool.setMaxRecycledViews(1, 5);

                ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
                    @Override
                    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        // Items can be dragged in all four directions; swipe flags are 0, so
                        // swiping is disabled.
                        return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN, 0);
                    }

                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        int fromPosition = viewHolder.getAdapterPosition();
                        int toPosition = target.getAdapterPosition();
                        // Moves the item one slot at a time so the others shift instead of trading
                        // places. E.g. from 1 to 4 swaps (1,2), (2,3), (3,4). Arguments are
                        // evaluated left to right, so the swap gets i and i+1, and ++i also
                        // advances the loop.
                        if (fromPosition < toPosition) {
                            // 向下拖动
                            for (int i = fromPosition; i < toPosition; ) {
                                Collections.swap(myModuleEditAdapter.getModuleBeans(), i, ++i);
                            }
                        } else {
                            /// 向上拖动
                            for (int i = fromPosition; i > toPosition; --i) {
                                Collections.swap(myModuleEditAdapter.getModuleBeans(), i, i - 1);
                            }
                        }
                        // One move notification covers the whole series of swaps, because only the
                        // dragged item changed place as far as the list can see.
                        myModuleEditAdapter.notifyItemMoved(fromPosition, toPosition);
                        return true;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                        //do nothing
                    }

                    @Override
                    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                        // A new drag starts: the floating image is created and the holder shows
                        // its drag state. The idle state is handled in clearView.
                        if (viewHolder instanceof ModuleBaseHolder && actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                            View moduleIconView = viewHolder.itemView;
                            mDragUtils.newDragImage(moduleIconView);
                            ((ModuleBaseHolder) viewHolder).setDragState(true);
                        }
                        super.onSelectedChanged(viewHolder, actionState);
                    }

                    @Override
                    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        super.clearView(recyclerView, viewHolder);
                        //拖动结束，移除拖动图像并恢复状态
                        mDragUtils.removeDragImage();
                        if (viewHolder instanceof ModuleBaseHolder)
                            ((ModuleBaseHolder) viewHolder).setDragState(false);
                    }

                    @Override
                    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                        // Called after the default translation, so the floating image follows the
                        // item's current position.
                        mDragUtils.onDragItem(viewHolder.itemView);
                    }
                });
                // Only the recent edit list gets the helper; the other edit list cannot be
                // reordered by dragging.
                helper.attachToRecyclerView(myModuleEditRecycler);
            }


            mEditBarLayout = (AppBarLayout) findViewById(R.id.module_edit_bar_layout);
            mTypeEditTab = (XTabLayout) findViewById(R.id.module_edit_tabLayout);
            mTypeEditTab.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(XTabLayout.Tab tab) {
                    // Same tap-only guard as the show tabs. The edit typed list has no scroll
                    // listener, so in edit mode the tabs do not follow scrolling.
                    if (tabEditInterceptTouchEventTag) {
                        mEditBarLayout.setExpanded(false, false);
                        forceStopRecyclerViewScroll(mModuleEditTypeRecycler);
                        int position = tab.getPosition();
                        if (position < mEditTypeArray.size()) {
                            ModuleBean value = mEditTypeArray.valueAt(position);
                            mEditTypeManager.scrollToPositionWithOffset(value.module_index, 0);
                        }
                    }
                }

                @Override
                public void onTabUnselected(XTabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(XTabLayout.Tab tab) {

                }
            });
            final View tabEditLayoutTouch = findViewById(R.id.module_edit_tabLayout_touch);
            tabEditLayoutTouch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    tabEditInterceptTouchEventTag = true;
                    return false;
                }
            });

            mModuleEditTypeRecycler = (RecyclerView) findViewById(R.id.module_edit_type_recycler);
            // Shares the recent edit grid's pool, as in show mode.
            mModuleEditTypeRecycler.setRecycledViewPool(editRecycledViewPool);
            elseModuleEditAdapter = new ModuleEditAdapter(this, false, this);
            mModuleEditTypeRecycler.setAdapter(elseModuleEditAdapter);
            mEditTypeManager = new GridLayoutManager(this, MODULE_SPAN_COUNT);
            mEditTypeManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Same span rule as the show grid: type 0 takes one column, anything else a
                    // full row.
                    return elseModuleEditAdapter.getItemViewType(position) == 0 ? 1 : MODULE_SPAN_COUNT;
                }
            });
            mModuleEditTypeRecycler.setLayoutManager(mEditTypeManager);
            mModuleEditTypeRecycler.setItemAnimator(new MDefaultItemAnimator());

        }
    }

    /**
     * Sends a synthetic ACTION_CANCEL at position (0,0), so the list ends any gesture in progress.
     */
    public void forceStopRecyclerViewScroll(RecyclerView recyclerView) {
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
    }


    @Override
    protected void onActivityVisibleDisplayChange() {
        super.onActivityVisibleDisplayChange();
        // Only the show-mode typed grid gets its padding recomputed when the visible area changes.
        postUpdateModuleTypeRecyclerPadding(mModuleTypeRecycler);
    }

    private void postUpdateModuleTypeRecyclerPadding(final RecyclerView recyclerView) {
        // Posted so the work runs after the pending layout pass, when children and mainLayout have
        // measured heights.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                updateModuleTypeRecyclerPadding(recyclerView);
            }
        });
    }

    /*
        根据分类列表内容高度计算底部留白，子项尚未测量时延后重试
     */
    private void updateModuleTypeRecyclerPadding(RecyclerView recyclerView) {
        // With no counted cells there is nothing to fill, so the padding is reset to zero.
        if (mLastTypeCount <= 0) {
            setModuleTypeRecyclerPaddingButtom(recyclerView, 0);
            return;
        }
        View moduleChildView = ModuleShowAdapter.getModuleChildView(recyclerView);
        // No module cell is laid out yet, so the check is posted again until one exists.
        if (moduleChildView == null) {
            postUpdateModuleTypeRecyclerPadding(recyclerView);
            return;
        }
        int childHeight = moduleChildView.getMeasuredHeight();
        if (childHeight > 0) {
            // Rounds the cell count up to whole rows, e.g. 12 cells give (11 / 5) + 1 = 3 rows.
            int rowCount = ((mLastTypeCount - 1) / MODULE_SPAN_COUNT) + 1;
            childHeight = childHeight * rowCount + mTypeHeight;
            // Fills the space left below the tab strip. E.g. main 1800, tab 120, cells 200 × 3 +
            // type 90 = 690 give padding 990. A negative result falls back to 0.
            int paddingButtom = mainLayout.getMeasuredHeight() - mTabHeight - childHeight;
            if (paddingButtom > 0) {
                setModuleTypeRecyclerPaddingButtom(recyclerView, paddingButtom);
            } else {
                setModuleTypeRecyclerPaddingButtom(recyclerView, 0);
            }
        } else {
            postUpdateModuleTypeRecyclerPadding(recyclerView);
        }
    }

    private void setModuleTypeRecyclerPaddingButtom(RecyclerView recyclerView, int buttomPadding) {
        // Keeps the current start, top and end padding and changes only the bottom.
        int paddingStart = recyclerView.getPaddingStart();
        int paddingEnd = recyclerView.getPaddingEnd();
        recyclerView.setPadding(paddingStart, recyclerView.getPaddingTop(), paddingEnd, buttomPadding);
    }


    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                int id = v.getId();
                if (id == R.id.text_search_new) {
                    ArrayList<ModuleBean> beans = new ArrayList<>();
                    beans.addAll(myModuleAdapter.getModuleBeans());
                    beans.addAll(mElseModules);
                    // The ArrayList is passed under "IntentData" as a Serializable extra, with
                    // recent modules first and then all other modules.
                    startActivity(new Intent(ModuleClassifyActivity.this, SearchModuleActivity.class).putExtra("IntentData", beans));
                }
            }
        };
    }

    ///////////////////////////////////title Methods//////////////////////////////

    private View leftCancel;
    private View leftBack;

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.all_moduel));
        setTitleLeft("取消");
        leftCancel = getTitleBar().getLeftView();
        setDefaultBack();
        leftBack = getTitleBar().getLeftView();
        setTitleRight("管理");
    }

    @Override
    public void onBackPressed() {
        // Back goes through onClickLeft, so in edit mode it leaves edit mode instead of closing
        // the screen.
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
            // Only the recent list is compared. If it is unchanged, no request is sent and the
            // screen just leaves edit mode and reports success.
            if (ModuleBean.isListEquals(myModuleAdapter.getModuleBeans(), myModuleEditAdapter.getModuleBeans())) {
                cancelEditState();
                showMessage("保存成功");
            } else {
                saveConfig();
            }
        } else {
            startEdit();
        }
    }

    /* 点击保存且列表有变化时调用这里 */
    private void saveConfig() {
        // The edit lists are sent, not the show lists. Type items are stripped from a copy of the
        // other list, ids come from the recent list, and the result arrives in onRequestObject.
        showLoad();
        ModuleRequestBean requestBean = new ModuleRequestBean();
        requestBean.myList.addAll(myModuleEditAdapter.getModuleBeans());
        tempModules.addAll(elseModuleEditAdapter.getModuleBeans());
        ModuleUtils.removeModuleTypeItem(tempModules);
        requestBean.elseList.addAll(tempModules);
        tempModules.clear();
        requestBean.ids = ModuleBean.getModuleBeanIds(requestBean.myList);
        ModuleUtils.setModuleConfig(this, mIdentityBean, requestBean, this);
    }

    @Override
    public void onRequestObject(ModuleRequestBean requestBean, String message) {
        dismissLoad();
        if (requestBean != null) {
            if (TextUtils.isEmpty(message)) {
                showMessage("保存成功！");
            } else {
                showMessage(message);
            }
            cancelEditState();
            mModuleUtils.setLocaleModuleConfig(mIdentityBean, requestBean.ids, requestBean.myList, requestBean.elseList);
        } else {
            showMessage(message);
        }
    }

    private void startEdit() {
        // Left and right title views are swapped before the layouts, and the edit lists are
        // rebuilt from the show lists, so edits discarded by an earlier cancel never carry over.
        mStateEdit = true;
        setTitleLeft(leftCancel);
        setTitleRight("保存");
        showLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);
        //按照显示列表中的布局创建编辑列表中的初始数据
        //最近使用列表
        List<ModuleBean> oldModules = myModuleEditAdapter.getModuleBeans();
        RecyclerUtil.updateRecycler(myModuleEditAdapter, oldModules, myModuleAdapter.getModuleBeans());
        //更多应用列表
        List<ModuleBean> oldElseModules = elseModuleEditAdapter.getModuleBeans();
        // The other edit list is copied from the typed show list, including its non-module items,
        // so edit positions match show positions.
        RecyclerUtil.updateRecycler(elseModuleEditAdapter, oldElseModules, mModuleTypesAdapter.getModuleBeans());
        //图标导航
        mEditTypeArray.clear();
        int typeCount = mTypeArray.size();
        // Edit tabs are rebuilt from mTypeArray in key order, keeping tab index i paired with
        // mEditTypeArray.valueAt(i).
        mTypeEditTab.removeAllTabs();
        for (int i = 0; i < typeCount; ++i) {
            ModuleBean moduleBean = mTypeArray.valueAt(i);
            String moudleName = moduleBean.module_type_name;
            mTypeEditTab.addTab(mTypeEditTab.newTab().setText(moudleName));
            mEditTypeArray.put(moduleBean.module_type_id, moduleBean);
        }
    }

    /**
     * The edit lists are left as they are; startEdit overwrites them the next time editing begins.
     */
    private void cancelEditState() {
        mStateEdit = false;
        setTitleLeft(leftBack);
        setTitleRight("管理");
        //注意进入编辑状态后，显示的布局和关闭编辑状态显示界面的是相反的！
        showLayout.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.GONE);
    }

    @Override
    public void onHomeModuleChange(@NonNull IdentityBean identityBean, List<ModuleBean> myModules, List<ModuleBean> otherModules, List<ModuleBean> elseModules) {
        // Ignores updates once the screen is finishing or when they belong to a different
        // identity.
        if (isFinishing())
            return;
        if (mIdentityBean.equals(identityBean)) {
            searchView.setVisibility(View.VISIBLE);
            dismissLoad();
            //我的应用
            RecyclerUtil.updateRecycler(myModuleAdapter, myModuleAdapter.getModuleBeans(), myModules);
            //其余类型内容
            mElseModules.clear();
            mElseModules.addAll(elseModules);
            // Only mTypeArray and the returned count are kept from the grouping; the per-type
            // lists in typeList are not used afterwards. mTypeArray is cleared first so it holds
            // only the new types.
            SparseArray<List<ModuleBean>> typeList = new SparseArray<>();
            mTypeArray.clear();
            mLastTypeCount = ModuleUtils.CollectionsModuleListWithType(elseModules, typeList, mTypeArray, null);
            RecyclerUtil.updateRecycler(mModuleTypesAdapter, mModuleTypesAdapter.getModuleBeans(), elseModules);
            // The cell count changed, so the bottom padding is recomputed after the next layout.
            postUpdateModuleTypeRecyclerPadding(mModuleTypeRecycler);
            //图标导航
            int typeCount = mTypeArray.size();
            // Tabs are rebuilt in key order to match mTypeArray.valueAt(i).
            mTypeTab.removeAllTabs();
            for (int i = 0; i < typeCount; ++i) {
                String moudleName = mTypeArray.valueAt(i).module_type_name;
                mTypeTab.addTab(mTypeTab.newTab().setText(moudleName));
            }
        }
    }

    @Override
    public void onHomeModuleMsgChange(@NonNull IdentityBean identityBean) {
        if (isFinishing())
            return;
        if (mIdentityBean.equals(identityBean)) {
            // Message updates go only to the show adapters; the edit adapters are rebuilt from
            // them in startEdit.
            myModuleAdapter.updateModuleMsg(identityBean);
            mModuleTypesAdapter.updateModuleMsg(identityBean);
        }
    }

    @Override
    public void onHomeModuleIndexUpdate(@NonNull IdentityBean identityBean, @NonNull ModuleConfigBean updateBean) {
        //不需要处理
    }

    @Override
    public void onRequestBooleanResult(boolean success, String message) {
        // Only failures are reported; a success just removes the loading indicator.
        dismissLoad();
        if (!success) {
            showMessage(message);
        }
    }

    /* 点击从其他列表移动到最近使用列表 */
    @Override
    public void onModuleAddResult(ModuleBean moduleBean, int position) {
        // The recent list holds at most 19 modules; at 19 the add is refused with a message and
        // neither list changes.
        int currentSize = myModuleEditAdapter.getItemCount();//只有一个最近列表，可以直接使用count作为显示的index
        if (currentSize >= 19) {
            showMessage(String.format(Locale.getDefault(), "最多只能添加%d个应用", 19));
            return;
        }

        // Appended at the end, so its index equals the size before the add.
        myModuleEditAdapter.getModuleBeans().add(moduleBean);
        myModuleEditAdapter.notifyItemInserted(currentSize);

        elseModuleEditAdapter.getModuleBeans().remove(position);
        elseModuleEditAdapter.notifyItemRemoved(position);
        // Rebinds the item at position + 1 with the count of items from there to the end as
        // payload.
        elseModuleEditAdapter.notifyItemChanged(position + 1, elseModuleEditAdapter.getItemCount() - position - 1);

    }

    /* 点击从最近使用列表移动到其他列表 */
    @Override
    public void onModuleDeleteResult(ModuleBean moduleBean, int position) {
        // Removed by adapter position, then placed back in the other list where
        // getInsertModuleIndex says it belongs.
        myModuleEditAdapter.getModuleBeans().remove(position);
        myModuleEditAdapter.notifyItemRemoved(position);

        List<ModuleBean> elseModules = elseModuleEditAdapter.getModuleBeans();
        int insertIndex = ModuleUtils.getInsertModuleIndex(elseModules, moduleBean);
        if (insertIndex >= 0) {
            elseModules.add(insertIndex, moduleBean);
            elseModuleEditAdapter.notifyItemInserted(insertIndex);
        } else {
            int currentSize = elseModules.size();
            elseModules.add(moduleBean);
            elseModuleEditAdapter.notifyItemInserted(currentSize);
        }
    }

}
