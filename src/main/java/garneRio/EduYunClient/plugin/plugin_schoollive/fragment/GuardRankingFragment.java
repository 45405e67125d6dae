/*
 * Shows one of two guard rankings in a RecyclerView. The type id from the arguments picks
 * GetRankEntity.this_rank for 0 and all_rank for any other value. The fragment fetches nothing
 * itself: when its view is created it reads whichever static list GetRankEntity holds, sets the
 * empty-state view and refreshes the adapter. Each row shows a medal or rank number, nickname,
 * contribution score, an avatar loaded through FileCacheForImage, and a gender icon.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.GetRankEntity;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * 守护排行榜
 */

public class GuardRankingFragment extends Fragment {
	/**
	 * Argument key under which newInstance stores the ranking type.
	 */
	public static final String EDUNUES_FRAGMENT_TYPEID = "typeId";

	private int type_Id = 0;
	private View view;
	private RecyclerView recyclerView;
	private GuardRankingAdapter mAdaper;
	/**
	 * initData replaces this with a reference to one of GetRankEntity's static lists, not a copy,
	 * so the adapter reads that list directly.
	 */
	List<GetRankEntity.Guard> mList = new ArrayList<>();

	public static final GuardRankingFragment newInstance(int type_identifier) {

		// The type travels in the arguments Bundle, which the system keeps when it recreates the
		// fragment, and onCreate reads it back.
		GuardRankingFragment f = new GuardRankingFragment();
		Bundle bundle = new Bundle(2);
		bundle.putInt(EDUNUES_FRAGMENT_TYPEID, type_identifier);

		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is non-null only when the fragment was built through newInstance or given
		// arguments some other way.
		type_Id = getArguments().getInt(EDUNUES_FRAGMENT_TYPEID);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_guard_ranking_list, container, false);
		// initView must run first because initData calls notifyDataSetChanged on the adapter that
		// initView creates.
		initView();
		initData();
		return view;
	}

	private void initData() {

		//本期排行
		if (type_Id == 0) {
			mList = GetRankEntity.this_rank;
		} else {
			//总排行
			mList = GetRankEntity.all_rank;
		}
		// The empty view's visibility is set only here, from the list size when the view is
		// created.
		if (mList.size() == 0) {
			//空页面
			view.findViewById(R.id.ll_no_info).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.ll_no_info).setVisibility(View.GONE);
		}
		mAdaper.notifyDataSetChanged();
	}

	private void initView() {

		recyclerView = (RecyclerView) view.findViewById(R.id.ranking_recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		DefaultItemAnimator animator = new DefaultItemAnimator();
		animator.setChangeDuration(0); //关闭局部刷新动画
		recyclerView.setItemAnimator(animator);
		mAdaper = new GuardRankingAdapter();
		recyclerView.setAdapter(mAdaper);

	}

	class GuardRankingAdapter extends RecyclerView.Adapter<GuardRankingViewHolder> {
		@Override
		public GuardRankingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_guard_ranking_listitem, parent, false);
			return new GuardRankingViewHolder(view);
		}


		@Override
		public int getItemCount() {
			// A null list is reported as zero rows.
			return mList == null ? 0 : mList.size();
		}


		@Override
		public void onBindViewHolder(GuardRankingViewHolder holder, int position) {

			holder.setContent(mList.get(position));
		}

	}

	class GuardRankingViewHolder extends RecyclerView.ViewHolder {
		private TextView tv_rank;
		private TextView tv_nick_name;
		private TextView tv_score;
		private CircleImageView guard_img;
		private ImageView iv_gender;

		public GuardRankingViewHolder(View itemView) {
			super(itemView);

			tv_rank = (TextView) itemView.findViewById(R.id.tv_rank);
			tv_nick_name = (TextView) itemView.findViewById(R.id.tv_nick_name);
			tv_score = (TextView) itemView.findViewById(R.id.tv_score);
			guard_img = (CircleImageView) itemView.findViewById(R.id.guard_img);
			iv_gender = (ImageView) itemView.findViewById(R.id.iv_gender);

		}

		public void setContent(GetRankEntity.Guard guard) {

			// Ranks 1 to 3 show a medal background with no text. Any other rank shows its number,
			// and setBackgroundResource(0) clears a medal left over from a recycled row.
			switch (guard.rank) {
				case 1:
					tv_rank.setText(null);
					tv_rank.setBackgroundResource(R.drawable.gold);
					break;
				case 2:
					tv_rank.setText(null);
					tv_rank.setBackgroundResource(R.drawable.silver);
					break;
				case 3:
					tv_rank.setText(null);
					tv_rank.setBackgroundResource(R.drawable.copper);

					break;
				default:
					tv_rank.setText(guard.rank + "");
					tv_rank.setBackgroundResource(0);

					break;
			}


			tv_nick_name.setText(guard.nick_name);
			// For example, a score of 120 displays as 贡献120.
			tv_score.setText(String.format(Locale.getDefault(), "贡献%d", guard.score));


			// The view's tag remembers the URL the avatar was last loaded from. An empty thumbnail
			// clears the tag and shows the default head. A download starts only when the tag
			// differs, so rebinding a recycled row to the same guard does not download again.
			if (TextUtils.isEmpty(guard.img_thumbnail)) {
				guard_img.setTag(null);
				guard_img.setImageResource(R.drawable.care_default_head);
			} else {
				String tag = (String) guard_img.getTag();
				if (TextUtils.isEmpty(tag) || !tag.equals(guard.img_thumbnail)) {
					guard_img.setTag(guard.img_thumbnail);
					Drawable nodra = getContext().getResources().getDrawable(R.drawable.care_default_head);
					FileCacheForImage.DownloadImage(guard.img_thumbnail, guard_img,
							new FileCacheForImage.SimpleDownCaCheListener(nodra, nodra));
				}
			}

			// 0代表女性 1代表男性
			switch (guard.gender) {
				case 0:

					iv_gender.setVisibility(View.VISIBLE);
					iv_gender.setImageResource(R.drawable.woman_big);
					break;
				case 1:
					iv_gender.setVisibility(View.VISIBLE);
					iv_gender.setImageResource(R.drawable.men_big);
					break;
				default:
					// Any gender other than 0 or 1 hides the icon with INVISIBLE, which keeps its
					// space in the row layout.
					iv_gender.setVisibility(View.INVISIBLE);
					break;
			}

		}

	}
}
