/*
 * Shows the contact home screen, switching between a loading panel, a failure panel and the
 * contact category buttons according to the sync state reported by DBCacheImpl. onCreateView
 * inflates and wires the views, registers a DBCacheChange listener and calls updateLayout to
 * choose the first panel. Later cache-change callbacks re-run that choice. onResume resets the
 * shared ContactsSelectedUtils state and starts an update when no sync is running. The title-left
 * button deletes all contacts on DBUtils.DB_THREAD and then resyncs. The listener is detached
 * during that deletion and again in onDestroyView.
 */
package garneRio.EduYunClient.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBCacheUtil;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsClassActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsFamilyActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsFriendActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsGroupActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsMoreActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsSchoolActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SearchTotalActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.base.BaseFragment;

public class HomeContactFragment extends BaseFragment {
	LinearLayout loadingLayout, loadingFailLayout;
	ImageView loadingIamge;
	Animation loadingAnim;
	/**
	 * Set to true when the user cancels from the failure panel. Sync-state callbacks then call
	 * showData directly, so neither the loading panel nor the failure panel comes back. Only
	 * clearAndSyncContact resets it to false.
	 */
	boolean cancelRequest = false;
	LinearLayout buttonLayout;
	private View mContactSearchLayout;
	/**
	 * Registered in onCreateView and removed in onDestroyView, because it touches this fragment's
	 * view fields. clearAndSyncContact also removes it for the duration of the delete.
	 */
	DBCacheChange.onDBCacheChangeListener listener = new DBCacheChange.onDBCacheChangeListener() {
		@Override
		public void change(int cacheType, int identity, long objectId) {
			// 1：联系人同步状态变化，10：学校数据变化
			if (cacheType == 1) {
				if (cancelRequest)
					showData();
				else
					updateLayout();
			} else if (cacheType == 10){
				// The school row is refreshed here only while the buttons are showing. When they
				// are hidden, showData recomputes the row anyway at the moment it makes them
				// visible.
				if(buttonLayout.getVisibility() == View.VISIBLE){
					updateshchoollayout();
				}
			}
		}

	};

	private RelativeLayout mSchoolLayout;

	private UnDoubleClickListener mUnDoubleClickListener = new UnDoubleClickListener() {
		@Override
		public void onUnDoubleClick(View view) {
			// One shared listener dispatches on the clicked view's id. Ids not listed here are
			// ignored.
			switch (view.getId()){
				case R.id.contact_loading_fail_cancel:
					cancelRequest = true;
					showData();
					break;
				case R.id.contact_loading_fail_get:
					// The retry is refused without a network. Otherwise it starts an update and
					// calls updateLayout right away, so the loading panel replaces the failure
					// panel.
					if (!Utility.isNetworkAvailable(getContext())) {
						EduYunClientApp.getInstance(getContext()).showMessage("\u7f51\u7edc\u5f02\u5e38");
						return;
					}
					DBCacheUtil.updateData(getContext(),false);
					updateLayout();
					break;
				case R.id.contact_search_layout:
					Intent searchintent = new Intent(getActivity(), SearchTotalActivity.class);
					startActivity(searchintent);
					break;
				case R.id.item_select_school:
					Intent intent = new Intent(getActivity(),ContactsSchoolActivity.class);
					startActivity(intent);
					break;
				case R.id.item_select_class:
					Intent goclassIntent = new Intent(getActivity(),ContactsClassActivity.class);
					startActivity(goclassIntent);
					break;
				case R.id.item_select_family:
					Intent fintent = new Intent(getActivity(),ContactsFamilyActivity.class);
					startActivity(fintent);
					break;
				case R.id.item_select_friend:
					Intent friendintent = new Intent(getActivity(),ContactsFriendActivity.class);
					startActivity(friendintent);
					break;
				case R.id.item_select_group:
					Intent groupintent = new Intent(getActivity(),ContactsGroupActivity.class);
					startActivity(groupintent);
					break;
			}
		}
	};

	@Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_contact, container, false);
		initView(view);
		DBCacheChange.addDBCacheChangeListener(listener);
		updateLayout();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears any leftover selection and turns off the result, growth and completion modes.
		// This screen therefore always starts as a plain browser.
		ContactsSelectedUtils.clear();
		ContactsSelectedUtils.setForResult(false);
		ContactsSelectedUtils.setForGrowth(false);
		ContactsSelectedUtils.completeChosed(false);
		// Only starts a new update when the last sync has either finished or failed. This avoids
		// overlapping a sync that is still running.
		if (!isSync()){//每次激活界面时，若联系人不在同步中则更新通信录
			DBCacheUtil.updateData(getContext(),true);
		}
	}

	private void showData() {
		// Shows the buttons and hides both status panels. The school row is shown only when school
		// data exists.
		buttonLayout.setVisibility(View.VISIBLE);
		updateshchoollayout();
		loadingFailLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
	}

	@Override public void onDestroyView() {
		// Removed before the view is torn down, so no callback reaches views that are being
		// destroyed.
		DBCacheChange.removeDBCacheChangeListener(listener);
		super.onDestroyView();
	}

	private void initView(View view) {
		// Status-bar fitting for the title bar is applied only on KitKat and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			BaseActivity.setViewFitStatusBar(view.findViewById(R.id.layout_title));
		}

		loadingLayout = (LinearLayout) view.findViewById(R.id.contact_loading_layout);
		loadingFailLayout = (LinearLayout) view.findViewById(R.id.contact_loading_fail_layout);
		loadingIamge = (ImageView) view.findViewById(R.id.contact_loading_iamge);
		loadingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
		buttonLayout = (LinearLayout) view.findViewById(R.id.contact_button_layout);
		view.findViewById(R.id.contact_loading_fail_get).setOnClickListener(mUnDoubleClickListener);
		view.findViewById(R.id.contact_loading_fail_cancel).setOnClickListener(mUnDoubleClickListener);
		mSchoolLayout = (RelativeLayout) view.findViewById(R.id.item_select_school);
		mSchoolLayout.setOnClickListener(mUnDoubleClickListener);
		view.findViewById(R.id.item_select_class).setOnClickListener(mUnDoubleClickListener);
		view.findViewById(R.id.item_select_family).setOnClickListener(mUnDoubleClickListener);
		view.findViewById(R.id.item_select_friend).setOnClickListener(mUnDoubleClickListener);
		view.findViewById(R.id.item_select_group).setOnClickListener(mUnDoubleClickListener);

		mContactSearchLayout = view.findViewById(R.id.contact_search_layout);
		mContactSearchLayout.setOnClickListener(mUnDoubleClickListener);
		// initView runs from onCreateView, before onResume resets forGrowth. The flag set by
		// whoever opened this screen therefore still decides here whether the search bar is
		// hidden.
		if(ContactsSelectedUtils.forGrowth()){
			mContactSearchLayout.setVisibility(View.GONE);
		}
		else{
			mContactSearchLayout.setVisibility(View.VISIBLE);
		}
		view.findViewById(R.id.fl_title_right).setOnClickListener(new UnDoubleClickListener() {
			@Override
			public void onUnDoubleClick(View view) {
				Intent goMore = new Intent(getActivity(),ContactsMoreActivity.class);
				startActivity(goMore);
			}
		});
		view.findViewById(R.id.fl_title_left).setOnClickListener(new UnDoubleClickListener() {
			@Override
			public void onUnDoubleClick(View v) {
				// A manual clear-and-resync is refused while a sync is in progress. A toast is
				// shown only when the fragment still has a context.
				if (isSync()) {
					Context context = getContext();
					if (context != null) EduYunClientApp.getInstance(context).showMessage("\u6b63\u5728\u540c\u6b65\u8054\u7cfb\u4eba\uff0c\u8bf7\u7a0d\u540e");
					return;//正在同步，不能刷新
				}
				CommonDialog.Build(getActivity()).setMessage("\u786e\u5b9a\u6e05\u7a7a\u5e76\u540c\u6b65\u5168\u90e8\u8054\u7cfb\u4eba\u6570\u636e\uff1f").setConfirm(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Utility.isNetworkAvailable(getContext())) {
							EduYunClientApp.getInstance(getContext()).showMessage("\u7f51\u7edc\u5f02\u5e38");
							return;
						}
						clearAndSyncContact();
					}
				}).showconfirm();
			}
		});

	}

	private void clearAndSyncContact() {
		cancelRequest = false;
		Activity activity = getActivity();
		if(activity == null) return;
		if (!TcpClient.isNetConnected(activity)) {
			EduYunClientApp.getInstance(activity).showMessage("\u60a8\u5f53\u524d\u7684\u7f51\u7edc\u4e0d\u7a33\u5b9a\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u6216\u7a0d\u5019\u518d\u8bd5!");
			return;
		}
		// The application context is used because the background task may outlive the fragment's
		// activity.
		final Context context = activity.getApplicationContext();
		final View rootView = getView();
		//先清空
		DBCacheChange.removeDBCacheChangeListener(listener);
		DBUtils.DB_THREAD.execute(new Runnable() {
			@Override
			public void run() {
				// The delete runs on the database thread, keeping the work off the main thread.
				DBCacheUtil.deleteAllContacts(context, BaseData.getInstance(context).uid);
				Handler handler=new Handler(Looper.getMainLooper());
				// Control returns to the main looper because views and the listener registration
				// must be touched on the UI thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						//再同步
						if (rootView != null && getView() == rootView) {
							DBCacheChange.addDBCacheChangeListener(listener);
							updateLayout();
						}
						DBCacheUtil.updateData(context, true);
					}
				});
			}
		});
	}

	private boolean isSync() {
		// A sync counts as running only when data init has neither finished nor failed. For
		// example, finish=false and fail=false gives true, while finish=false and fail=true gives
		// false.
		return !(DBCacheImpl.isDataInitFinish() || DBCacheImpl.isDataInitFail());
	}

	private void updateLayout() {
		// Finished data takes priority over failure, which takes priority over loading. Exactly
		// one of the three panels is left visible.
		if (DBCacheImpl.isDataInitFinish()) {
			showData();
		} else if (DBCacheImpl.isDataInitFail()) {
			loadingFailLayout.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
		} else {
			loadingLayout.setVisibility(View.VISIBLE);
			// The rotate animation is restarted every time this loading branch runs.
			loadingIamge.startAnimation(loadingAnim);
			buttonLayout.setVisibility(View.GONE);
			loadingFailLayout.setVisibility(View.GONE);
		}
	}
	
	private void updateshchoollayout(){
		// A null or empty schoolArray hides the school entry. One or more schools shows it.
		if(DBCache.schoolArray != null && DBCache.schoolArray.size() != 0){
			mSchoolLayout.setVisibility(View.VISIBLE);
		}
		else{
			mSchoolLayout.setVisibility(View.GONE);
		}
	}
}
