/*
 * Binds a list of MoviesEntity.Movies items into a RecyclerView and picks a row layout for each
 * item from its content_type. Type 1 gets a video row with cover, title, publisher, play count, an
 * optional vote count and a rank badge; other types inflate a text row with thumbnail, title and
 * date. Tapping a row opens VideoDateiledActivity or GraphicDateiledActivity with a
 * VideoDateiledIntentData under the "IntentData" extra. Video rows register with EduUtils for live
 * play counts and repaint when the show_id matches. movies_type is set from outside and changes
 * how video rows are drawn and what a tapped text row passes on.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.GraphicDateiledActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.VideoDateiledActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.MoviesEntity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.intentData.VideoDateiledIntentData;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.EduUtils;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.FuncType;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.MoviesType;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;

/**
 * 教育云首页
 */
public class EducationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared by every text row; prints dates as year, month and day separated by dots, in the
     * default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
    /**
     * Keeps at most one decimal digit for scaled play counts, so 12.3456 prints as "12.3".
     */
    private final DecimalFormat watchFormat = new DecimalFormat("#.#");

    /**
     * Compared against each item's content_type, which getItemViewType returns unchanged.
     */
    private static final int VIEW_TYPE_MOVIE = 1;
    private static final int VIEW_TYPE_GRAPHIC = 2;

    /**
     * Held by reference, not copied, so rows reflect the caller's list as it is when they are
     * bound.
     */
    private final List<MoviesEntity.Movies> list;
    private Activity mContext;
    /**
     * Placeholder loaded once and reused: it is shown for empty cover URLs and handed to every
     * image download listener.
     */
    private Drawable coverDrawable;
    private LayoutInflater mInflater;
    private int func_id;
    /**
     * Read at bind time for video rows and at tap time for text rows, so rows already on screen
     * only change after they are bound again.
     */
    private int movies_type;

    public void setMovies_type(int movies_type) {
        this.movies_type = movies_type;
    }

    public int getMovies_type() {
        return movies_type;
    }

    /**
     * The context must be an Activity because the rows start activities from it.
     */
    public EducationListAdapter(Activity context, List<MoviesEntity.Movies> list, int func_id) {
        this.list = list;
        this.mContext = context;
        this.func_id = func_id;
        this.mInflater = LayoutInflater.from(context);
        coverDrawable = mContext.getResources().getDrawable(R.drawable.img_default);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast relies on onCreateViewHolder having built the holder class that matches this
        // view type.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_MOVIE:
                ((EducationListHolder) holder).setMovieContent(list.get(position));
                break;
            case VIEW_TYPE_GRAPHIC:
                ((EducationTextHolder) holder).setGraphicContent(list.get(position));
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case VIEW_TYPE_MOVIE:
                view = mInflater.inflate(R.layout.edu_home_listitem, parent, false);
                holder = new EducationListHolder(view);
                break;
            // Every view type other than VIEW_TYPE_MOVIE, not only VIEW_TYPE_GRAPHIC, gets the
            // text layout.
            default:
                view = mInflater.inflate(R.layout.edu_home_listitem_newtype, parent, false);
                holder = new EducationTextHolder(view);
                break;
        }
        return holder;
    }

    class EducationListHolder extends RecyclerView.ViewHolder implements EduUtils.onRecordLiveViewCountListener {

        private ImageView iv_cover;
        private TextView edu_name;
        private TextView edu_nick_name;
        private TextView edu_watch_times, edu_vote_count;
        private LinearLayout layout_vote;
        private MoviesEntity.Movies mMovies;
        private ImageView rankIcon;

        EducationListHolder(final View itemView) {
            super(itemView);
            edu_name = itemView.findViewById(R.id.edu_name);
            edu_nick_name = itemView.findViewById(R.id.edu_nick_name);
            edu_watch_times = itemView.findViewById(R.id.edu_watch_times);
            edu_vote_count = itemView.findViewById(R.id.edu_vote_count);

            layout_vote = itemView.findViewById(R.id.layout_vote);

            iv_cover = itemView.findViewById(R.id.cover);

            rankIcon = itemView.findViewById(R.id.rank_image);

            // mMovies is read when the tap happens, so the intent carries the item bound most
            // recently, with that item's own func_id, movie_type and img.
            itemView.setOnClickListener(new UnDoubleClickListener() {

                @Override
                public void onUnDoubleClick(View v) {
                    VideoDateiledIntentData data = new VideoDateiledIntentData();
                    data.show_id = mMovies.show_id;
                    data.func_id = mMovies.func_id;
                    data.movies_type = mMovies.movie_type;
                    data.img = mMovies.img;
                    Intent intent = new Intent(mContext, VideoDateiledActivity.class);
                    intent.putExtra("IntentData", data);
                    mContext.startActivity(intent);
                }
            });
            // Each holder registers itself once, when it is built, and unregisters only in
            // finalize below.
            EduUtils.addOnRecordLiveViewCountListener(EducationListHolder.this);
        }

        @Override
        protected void finalize() throws Throwable {
            EduUtils.removeOnRecordLiveViewCountListener(EducationListHolder.this);
            super.finalize();
        }

        @Override
        public void onRecordLiveViewCount(int show_id, int record_live_view_count) {
            // Updates arrive for every show, so only the one matching the bound item applies; the
            // new count is written into the list entry, so it survives a later rebind.
            if (mMovies != null && mMovies.show_id == show_id) {
                mMovies.watch_times = record_live_view_count;
                updateWatchTimes();
            }
        }

        void setMovieContent(MoviesEntity.Movies movies) {
            this.mMovies = movies;
            //image
            if (TextUtils.isEmpty(movies.img)) {
                iv_cover.setTag(null);
                iv_cover.setImageDrawable(coverDrawable);
            } else if (!movies.img.equals(iv_cover.getTag())) {
                iv_cover.setTag(movies.img);
                FileCacheForImage.DownloadImage(movies.img, iv_cover, new FileCacheForImage.SimpleDownCaCheListener(coverDrawable));
            }

            //view
            updateWatchTimes();

            // In this mode the title gets the show number in front, so show_no 7 gives "【7】 "
            // followed by the title, and the vote count is shown.
            if (func_id == FuncType.MOVIES_EDU && getMovies_type() == MoviesType.MEGAGAME) {
                layout_vote.setVisibility(View.VISIBLE);
                edu_name.setText(String.format(Locale.getDefault(), "【%d】 %s", movies.show_no, movies.show_title));
                edu_vote_count.setVisibility(View.VISIBLE);
                edu_vote_count.setText(String.format(Locale.getDefault(),"%s次投票",movies.vote_count));
            } else {
                layout_vote.setVisibility(View.GONE);
                edu_name.setText(movies.show_title);
            }
            edu_nick_name.setText(movies.publish_dept);
            //排行榜影片
            if (func_id == FuncType.MOVIES_EDU && movies_type == 1) {
                // Ranks 1 to 10 pick the drawable level with the same number. Other ranks use
                // INVISIBLE, not GONE, so the icon keeps its space in the layout.
                if (movies.rank_no >= 1 && movies.rank_no <= 10) {
                    rankIcon.setVisibility(View.VISIBLE);
                    rankIcon.setImageLevel(movies.rank_no);
                } else {
                    rankIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                rankIcon.setVisibility(View.INVISIBLE);
            }
        }

        private void updateWatchTimes() {
            if (mMovies != null) {
                String viewString;
                // Counts under 10000 print as they are, e.g. "9999". 123456 becomes 12.3456 and
                // prints "12.3万". 250000000 becomes 2.5 and prints "2.5亿".
                if (mMovies.watch_times < 10000) {
                    viewString = String.valueOf(mMovies.watch_times);
                } else if (mMovies.watch_times < 100000000) {
                    viewString = watchFormat.format(mMovies.watch_times / 10000d) + "万";
                } else {
                    viewString = watchFormat.format(mMovies.watch_times / 100000000d) + "亿";
                }
                edu_watch_times.setText(String.format("%s次播放", viewString));
            }
        }
    }

    class EducationTextHolder extends RecyclerView.ViewHolder implements EduUtils.onRecordLiveViewCountListener {
        private ImageView iv_eduhome_img;
        private TextView tv_eduhomt_title;
        private TextView tv_eduhome_time;

        private MoviesEntity.Movies mMovies;

        EducationTextHolder(final View itemView) {
            super(itemView);
            iv_eduhome_img = itemView.findViewById(R.id.eduhome_img);
            tv_eduhomt_title = itemView.findViewById(R.id.eduhomt_title);
            tv_eduhome_time = itemView.findViewById(R.id.eduhome_time);

            itemView.setOnClickListener(new UnDoubleClickListener() {

                @Override
                public void onUnDoubleClick(View v) {
                    VideoDateiledIntentData data = new VideoDateiledIntentData();
                    data.show_id = mMovies.show_id;
                    // Unlike the video row, this passes the adapter's func_id and movies_type
                    // rather than the item's, and sends no image.
                    data.func_id = func_id;
                    data.movies_type = getMovies_type();
                    Intent intent = new Intent(mContext, GraphicDateiledActivity.class);
                    intent.putExtra("IntentData", data);
                    mContext.startActivity(intent);
                }
            });
        }

        @Override
        public void onRecordLiveViewCount(int show_id, int record_live_view_count) {
            if (mMovies != null && mMovies.show_id == show_id) {
                // Only the stored count changes, because this row shows no play count.
                mMovies.watch_times = record_live_view_count;
            }
        }

        void setGraphicContent(MoviesEntity.Movies movies) {
            this.mMovies = movies;
            //image
            if (TextUtils.isEmpty(movies.img_thumbnail)) {
                iv_eduhome_img.setTag(null);
                iv_eduhome_img.setVisibility(View.GONE);
            } else if (!movies.img_thumbnail.equals(iv_eduhome_img.getTag())) {
                iv_eduhome_img.setVisibility(View.VISIBLE);
                iv_eduhome_img.setTag(movies.img_thumbnail);
                FileCacheForImage.DownloadImage(movies.img_thumbnail, iv_eduhome_img, new FileCacheForImage.SimpleDownCaCheListener(coverDrawable));
            }

            //view
            tv_eduhomt_title.setText(movies.show_title);
            // A null date clears the text, so a recycled row does not keep the previous item's
            // date.
            if (movies.date == null) {
                tv_eduhome_time.setText("");
            } else {
                String timeString = dateFormat.format(movies.date);
                tv_eduhome_time.setText(timeString);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).content_type;
    }

    /**
     * Returns the order_id of the last item, or 0 when the list is null or empty.
     */
    public int getLastId() {
        int position = getItemCount();
        int result = 0;
        if (position > 0) {
            result = list.get(position - 1).order_id;
        }

        return result;
    }
}
