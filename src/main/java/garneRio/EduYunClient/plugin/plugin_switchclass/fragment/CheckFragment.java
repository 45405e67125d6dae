/*
 * Shows a paged, pull-to-refresh list of lesson-change applications of one type, taken from the
 * "type" argument. A swipe deletes an application after a confirm dialog, and a tap opens its
 * detail screen. getLesson is the single loading path: 0 reloads and replaces changeApplyList, and
 * a last order id appends the next page. Startup, pull-to-refresh, load-more and local broadcasts
 * all go through it. Other screens call updateSwitchClassList to make live instances reload. The
 * receiver registered in onCreateView is unregistered in onDestroy.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_switchclass.SwitchClassReplaceDetailActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.adapter.SwitchClassHomeAdapter;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeApplyListBean;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.util.DensityUtil;
import garneRio.EduYunClient.ui.base.BaseFragment;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.swipemenulistview.SwipeMenu;
import garneRio.EduYunClient.view.swipemenulistview.SwipeMenuCreator;
import garneRio.EduYunClient.view.swipemenulistview.SwipeMenuItem;
import garneRio.EduYunClient.view.swipemenulistview.SwipeMenuListView;

public class CheckFragment extends BaseFragment {

	private SwipeMenuListView mSml_check;
	private XRefreshView mXr_fv;
	private BaseData baseData;

	private static final int LESSON_PAGE_SIZE = 20;
	private SwitchClassHomeAdapter mAdapter;
	private int type = 0;
	private RelativeLayout mNo_apply_rl;

	//广播相关的key
	private static final String ACTION_SC = "action:update_switch_class_list";
	/**
	 * Extra that carries the list type. When it is absent, the receiver reads it as -1.
	 */
	private static final String ACTION_SC_TYPE = "action:update_switch_class_list_type";
	/**
	 * A broadcast without a type makes every registered CheckFragment reload its first page.
	 */
	public static void updateSwitchClassList(Context context) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_SC));
	}

	/**
	 * 只更新自己类型的数据
	 */
	public static void updateSwitchClassList(Context context,int type) {
		// Only fragments whose type equals this value reload. For example, type 2 is ignored by a
		// fragment showing type 1.
		Intent intent = new Intent(ACTION_SC);
		intent.putExtra(ACTION_SC_TYPE,type);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_waiting_check, container, false);
		// initView must run before initData, because the first getLesson reply uses mXr_fv,
		// mAdapter and mNo_apply_rl.
		initView(view);
		initData();
		//初始化广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SC);
		LocalBroadcastManager.getInstance(inflater.getContext()).registerReceiver(localReceiver,filter);
		return view;
	}
	private BroadcastReceiver localReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(ACTION_SC.equals(intent.getAction())){
				int type = intent.getIntExtra(ACTION_SC_TYPE,-1);
				// -1 means an untyped broadcast, so every instance reloads from the first page.
				if(type==CheckFragment.this.type||type==-1){
					getLesson(0);
				}
			}
		}
	};

	private void initData() {
		baseData = BaseData.getInstance(getActivity());
		// Arguments must be set before the view is created. A missing "type" key yields 0.
		type = getArguments().getInt("type");
		showLoad();
		getLesson(0);
	}

	private void initView(View view) {
		mXr_fv = (XRefreshView) view.findViewById(R.id.xr_fv);
		mSml_check = (SwipeMenuListView) view.findViewById(R.id.sml_check);
		mNo_apply_rl = (RelativeLayout) view.findViewById(R.id.no_apply_rl);
		//设置刷新样式
		mXr_fv.setCustomHeaderView(HostImpl.getHostInterface(getContext()).getRefreshViewHeader());
		mXr_fv.setCustomFooterView(HostImpl.getHostInterface(getContext()).getRefreshViewFooter());
		mXr_fv.setPullLoadEnable(true);
		mXr_fv.setPullRefreshEnable(true);
		mXr_fv.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {

			@Override
			public void onRefresh() {
				getLesson(0);
			}

			@Override
			public void onHeaderMove(double headerMovePercent, int offsetY) {
			}

			@Override
			public void onLoadMore() {
				// Load-more continues from the order_id of the last loaded item. With an empty
				// list it sends 0, which acts as a full refresh.
				int lastRequestID = 0;
				if(changeApplyList.size()>0){
					lastRequestID = changeApplyList.get(changeApplyList.size()-1).order_id;
				}
				getLesson(lastRequestID);
			}
		});
		mAdapter = new SwitchClassHomeAdapter(getContext());
		mSml_check.setAdapter(mAdapter);
		creatSwipeMenu();
		mSml_check.setMenuCreator(creator);
		setOnClickMenu();
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver so a destroyed fragment stops reacting to reload broadcasts. It
		// relies on initView having set mSml_check.
		LocalBroadcastManager.getInstance(mSml_check.getContext()).unregisterReceiver(localReceiver);
		super.onDestroy();
	}

	/**
	 * Shared by the loader, the delete handler and the item click handler. List view positions
	 * index straight into this list.
	 */
	private final List<LessonChangeApplyListBean.LessonChangeApply> changeApplyList=new ArrayList<>();
	private void getLesson(final int last_order_id){
		LessonChangeApplyListBean.getLessonApplyList(getContext(), baseData.uid,baseData.getIdentity().school_id,baseData.getIdentity().user_type,
				baseData.getIdentity().class_id, last_order_id, LESSON_PAGE_SIZE,type, new OnNetRequestListener<List<LessonChangeApplyListBean.LessonChangeApply>>() {

					@Override
					public void onRequest(List<LessonChangeApplyListBean.LessonChangeApply> result, String error) {
						dismissLoad();
						// Only a first-page request stops the header refresh animation. Load-more
						// replies leave it alone.
						if(last_order_id==0) {
							mXr_fv.stopRefresh();
						}
						if(!TextUtils.isEmpty(error)){
							showMessage(error);
							// On error the list is left unchanged and only the footer stops.
							mXr_fv.stopLoadMore();
						}else {
							if (last_order_id == 0) {
								// Page 0 clears the list first, so a refresh replaces the data
								// instead of duplicating it.
								changeApplyList.clear();
							}
							changeApplyList.addAll(result);
							mAdapter.setData(changeApplyList,type);
							// A short page ends paging. For example, 13 results (fewer than 20)
							// gives loadCompleted(true), while exactly 20 lets the user load more.
							mXr_fv.loadCompleted(result.size()<LESSON_PAGE_SIZE);
						}
						// Runs on both success and error, so a failed first load with no data
						// still shows the empty view.
						if (ListUtil.isEmpty(changeApplyList)) {
							mNo_apply_rl.setVisibility(View.VISIBLE);
						}else{
							mNo_apply_rl.setVisibility(View.GONE);
						}
					}});
	}

	/**
	 * Assigned in creatSwipeMenu, which initView calls just before setMenuCreator.
	 */
	SwipeMenuCreator creator;
	private void creatSwipeMenu() {

		creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// Each row gets a single delete item.
				SwipeMenuItem collectItem = new SwipeMenuItem(
						getContext());
				collectItem.setBackground(new ColorDrawable(getResources()
						.getColor(R.color.auth_red)));

				// set item width
				collectItem.setWidth(DensityUtil.dip2px(getContext(), 90));
				// set item title
				collectItem.setTitle(getResources().getString(R.string.delete));
				// set item title fontsize
				collectItem.setTitleSize(getResources().getDimension(
						R.dimen.common_dp_18));
				collectItem.setTitleSize(DensityUtil.dip2px(getContext(), 14));
				// set item title font color
				collectItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(collectItem);
			}
		};

	}

	private void setOnClickMenu() {
		mSml_check.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
				// Deletion asks for confirmation first. The request_id of the item at the swiped
				// position is sent to the server.
				CommonDialogImpl.Build(getActivity()).setMessage("\u662f\u5426\u5220\u9664\u5f53\u524d\u7533\u8bf7\uff1f").setConfirm(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoad();
						LessonChangeApplyListBean.deleteLessonApply(getContext(), baseData.uid,baseData.getIdentity().school_id,baseData.getIdentity().user_type,
								baseData.getIdentity().class_id, changeApplyList.get(position).request_id,
								new OnNetRequestListener<String>() {

									@Override
									public void onRequest(String result, String error) {
										dismissLoad();
										if(!TextUtils.isEmpty(error)){
											showMessage(error);
											return;
										}
										// The item is removed locally only after the server
										// reports no error. No reload follows.
										changeApplyList.remove(position);
										mAdapter.setData(changeApplyList,type);
									}});
					}
				}).showconfirm();
			}
		});

		mSml_check.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//跳转详情界面
				LessonChangeApplyListBean.LessonChangeApply applyBean = changeApplyList.get(position);
				Intent intent = new Intent(getContext(),SwitchClassReplaceDetailActivity.class);
				// The whole bean is passed as an extra, so this putExtra overload needs it to be
				// Serializable or Parcelable.
				intent.putExtra("IntentData",applyBean);
				startActivity(intent);
			}
		});

	}

}
