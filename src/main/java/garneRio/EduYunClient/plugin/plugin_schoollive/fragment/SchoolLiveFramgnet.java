/*
 * Lists school live broadcasts of one type, with pull-to-refresh and load-more paging. schoolLive
 * asks SchoolLive.getSchoolLive for the page after a given last id, where 0 means the first page.
 * The first page replaces the list through RecyclerUtil.updateRecycler, and later pages are
 * appended. The fragment is registered with SchoolLiveNetUtils from onCreate to onDestroy so that
 * removed broadcasts are dropped from the list. The bupdate flag marks a request in flight, so an
 * automatic refresh is not started on top of one.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.adapter.LiveAdpater;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.SchoolLive;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveNetUtils;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseFragment;
import garneRio.EduYunClient.util.RecyclerUtil;

public class SchoolLiveFramgnet extends BaseFragment implements SchoolLiveNetUtils.onSchoolliveListRemoveListener {
	public static final String EDUNUES_FRAGMENT_TYPEID = "typeId";
	private View mRootView;
	private LiveAdpater liveAdpater;
	/**
	 * The adapter is given this same list instance. Every change is made on it in place and then
	 * announced to the adapter.
	 */
	private final List<SchoolLive> schoolLiveList = new ArrayList<>();
	private View nodataview;
	/**
	 * True from the moment a request is issued until its callback runs.
	 */
	private boolean bupdate = false;
	private XRefreshView refreshView;
	private int typeId = 0;

	public static SchoolLiveFramgnet newInstance(int typeId) {
		SchoolLiveFramgnet fragment = new SchoolLiveFramgnet();
		// The type is stored in the arguments, which survive recreation, and onCreateView reads it
		// back.
		fragment.setTypeID(typeId);
		return fragment;
	}

	public void setTypeID(int typeId) {
		Bundle data = new Bundle();
		data.putInt(EDUNUES_FRAGMENT_TYPEID, typeId);
		setArguments(data);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lasts from here until onDestroy, covering any number of view recreations in
		// between.
		SchoolLiveNetUtils.addOnSchoolliveListRemoveListener(this);
	}

	@Override
	public void onDestroy() {
		SchoolLiveNetUtils.removeOnSchoolliveListRemoveListener(this);
		super.onDestroy();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The root view is inflated once and reused across view recreations. It is detached from
		// its old parent first, because a view cannot be added to a second parent.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.schoollive_home_list, container, false);
		}
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		Bundle bundle = getArguments();
		if (bundle != null) {
			typeId = bundle.getInt(EDUNUES_FRAGMENT_TYPEID);
		}

		// The first page is requested before initView assigns refreshView and the adapter, which
		// the callback uses. onResume requests the first page again.
		schoolLive(0);
		initView(mRootView);
		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		schoolLive(0);
	}

	private void initView(View view) {
		Context context = view.getContext();
		refreshView = (XRefreshView) view.findViewById(R.id.xRefreshView);
		refreshView.setPullRefreshEnable(true);
		refreshView.setPullLoadEnable(true);
		refreshView.setCustomHeaderView(HostImpl.getHostInterface(context).getRefreshViewHeader());
		refreshView.setCustomFooterView(HostImpl.getHostInterface(context).getRefreshViewFooter());
		refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onRefresh() {
				schoolLive(0);
			}

			@Override
			public void onLoadMore() {
				// Paging continues after the id the adapter reports as its last.
				schoolLive(liveAdpater.getLastId());
			}
		});

		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		refreshView.setNestedScrollView(recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		DefaultItemAnimator animator = new DefaultItemAnimator();
		animator.setChangeDuration(0); //关闭局部刷新动画
		recyclerView.setItemAnimator(animator);
		liveAdpater = new LiveAdpater(getActivity(), this.schoolLiveList);
		recyclerView.setAdapter(liveAdpater);

		nodataview = view.findViewById(R.id.ll_no_info);
	}


	/**
	 * 请求直播列表
	 */
	private void schoolLive(int lastId) {
		bupdate = true;
		SchoolLive.getSchoolLive(getActivity(), typeId, lastId, null, new SchoolLive.onSchoolLiveListener() {
			@Override
			public void onSchoolLive(List<SchoolLive> schoolLiveList, int lastId, String msg) {
				bupdate = false;
				// This lastId is the callback's argument, which shadows the method parameter of
				// the same name.
				if (lastId == 0) {
					refreshView.stopRefresh();
				}
				if (schoolLiveList != null) {
					int count = schoolLiveList.size();
					// A short page marks the end of the data. For example, with a page size of 10,
					// a reply of 7 items passes true.
					refreshView.loadCompleted(count < SchoolLive.PAGE_SIZE);
					if (lastId == 0) {
						//第一页，整体替换列表
						RecyclerUtil.updateRecycler(liveAdpater, SchoolLiveFramgnet.this.schoolLiveList, schoolLiveList, nodataview);
					} else {
						if (count > 0) {
							// New rows go after the current last one. For example, 20 existing
							// rows plus 10 new ones notify positions 20 to 29.
							int index = SchoolLiveFramgnet.this.schoolLiveList.size();
							SchoolLiveFramgnet.this.schoolLiveList.addAll(schoolLiveList);
							liveAdpater.notifyItemRangeInserted(index, count);
						}
					}
				} else {//服务器获取数据失败
					// A null list means the request failed. The load-more footer is stopped
					// whichever page was asked for.
					refreshView.stopLoadMore();
					//只有用户现在可以显示这个fragment时才显示错误信息
					if (getUserVisibleHint()) {
						showMessage(msg);
					}
				}
			}
		});
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This can be called before the view exists, which is why restartRefresh checks
		// refreshView for null.
		if (isVisibleToUser) {
			//可见时自动刷新数据
			restartRefresh();
		}
	}

	/**
	 * 自动刷新
	 */
	private void restartRefresh() {
		// Posting to the main looper runs the check later on the UI thread, not inside this call.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// No automatic refresh is started while a request is still in flight.
				if (refreshView != null && !bupdate) {
					refreshView.startRefresh();
				}
			}
		});
	}

	/*
	直播被移除时从列表中删除
	 */
	@Override
	public void onSchoolliveListRemove(int live_id) {
		int count = schoolLiveList.size();
		if (count <= 0) {
			return;
		}
		// Only the first matching broadcast is removed. The loop breaks right after, because the
		// removal shifts later indices and the cached count is no longer valid.
		for (int index = 0; index < count; index++) {
			SchoolLive live = schoolLiveList.get(index);
			if (live.live_id == live_id) {
				schoolLiveList.remove(index);
				if (liveAdpater != null) {
					liveAdpater.notifyItemRemoved(index);
					if (liveAdpater.getItemCount() == 0) {
						// The empty-state view is shown once the last row is removed.
						nodataview.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
		}
	}
}
