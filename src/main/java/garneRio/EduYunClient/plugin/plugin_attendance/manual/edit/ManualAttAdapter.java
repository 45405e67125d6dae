/*
 * Shows a searchable list of students for manual attendance editing, with ManualAttHolder binding
 * each row. The adapter keeps the caller's full list and a separate list that the rows actually
 * index into. search and updateRecycler refill that shown list from the full list, filtered or
 * not, through RecyclerUtil.updateRecycler. Every holder shares the attResult map, keyed by
 * student uid, so a state picked in one row survives scrolling and rebinding.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.util.RecyclerUtil;

public class ManualAttAdapter extends RecyclerView.Adapter<ManualAttHolder> {
	private Context context;
	//数据源
	private final List<ManualStudent> manualAttBeens, manualShowBeans = new ArrayList<>();
	private Drawable mHead;
	/**
	 * null means no filter is active; search compares against it to skip refreshes that would
	 * change nothing.
	 */
	private String mSearchKey = null;
	//记录考勤数据状态的数组
	private final LongSparseArray<Integer> attResult;

	ManualAttAdapter(Context context, List<ManualStudent> manualAttBeens, LongSparseArray<Integer> attResult) {
		this.context = context;
		this.manualAttBeens = manualAttBeens;
		this.attResult = attResult;
		mHead = context.getResources().getDrawable(R.drawable.growth_default_head);
	}

	/**
	 * An empty key clears the filter, and it refreshes only if a filter was set. A repeated key
	 * returns early. Otherwise names containing the key are kept: "李" matches "李明", while a
	 * student with an empty name is never matched.
	 */
	public void search(String key) {
		if (TextUtils.isEmpty(key)) {
			if (TextUtils.isEmpty(mSearchKey)) {
				return;
			}
			mSearchKey = null;
			//用全部数据刷新
			RecyclerUtil.updateRecycler(this, manualShowBeans, manualAttBeens);
		} else {
			if (key.equals(mSearchKey)) {
				return;
			}
			mSearchKey = key;
			List<ManualStudent> matchedStudents = new ArrayList<>();
			for (ManualStudent manualAttBean : manualAttBeens) {
				if (!TextUtils.isEmpty(manualAttBean.name) && manualAttBean.name.contains(key)) {
					matchedStudents.add(manualAttBean);
				}
			}
			RecyclerUtil.updateRecycler(this, manualShowBeans, matchedStudents);
		}
	}

	/**
	 * Unlike search, this always refreshes with the full list, even when no filter was set.
	 */
	public void updateRecycler() {
		mSearchKey = null;
		//用全部数据刷新
		RecyclerUtil.updateRecycler(this, manualShowBeans, manualAttBeens);
	}

	@Override
	public ManualAttHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ManualAttHolder(context, attResult);
	}

	@Override
	public void onBindViewHolder(ManualAttHolder holder, int position) {
		ManualStudent data = manualShowBeans.get(position);
		String img_url = data.img;
		if (TextUtils.isEmpty(img_url)) {
			// Clearing the tag ensures that a later non-empty url is never judged equal to a stale
			// one on this recycled view.
			holder.mHead.setTag(null);
			holder.mHead.setImageDrawable(mHead);
		} else if (!img_url.equals(holder.mHead.getTag())) {//判断新老数据的头像是否一样,一样就不再获取图片资源
			holder.mHead.setTag(img_url);
			FileCacheForImage.DownloadImage(img_url, holder.mHead, new FileCacheForImage.SimpleDownCaCheListener(mHead));
		}
		holder.setDate(data);
	}

	@Override
	public int getItemCount() {
		return manualShowBeans.size();
	}

}
