/*
 * Shows a feed of school live sessions, both live broadcasts and recordings, with cover, host
 * avatar, name, nickname and view count. Each bind hands one SchoolLive to its holder's
 * setContent, which stores it for the click handler and for view-count updates. A tap opens the
 * audience screen for a live session, or the playback screen for any other type. Each holder
 * registers itself with SchoolLiveNetUtils to receive view-count updates, and for recorded
 * sessions it writes the new count into the shared SchoolLive object and onto screen. Topic names
 * from the host app are highlighted inside session names.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.SchoolLive;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.SchoolLivePlayBackActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.living.LivingAudienceActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveNetUtils;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.topic.TopicBean;
import garneRio.EduYunClient.view.CircleImageView;

public class LiveAdpater extends RecyclerView.Adapter<LiveAdpater.LiveHolder> {
    private Activity mContext;
    private LayoutInflater mInflater;
    private final List<SchoolLive> list;
    private Drawable coverDrawable;
    private Drawable headDrawable;

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(LiveHolder holder, int position) {
        SchoolLive live = list.get(position);
        holder.setContent(live);
    }

    @Override
    public LiveHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.schoollive_home_listitem, parent, false);
        return new LiveHolder(view);
    }

    public LiveAdpater(Activity context, List<SchoolLive> list) {
        this.list = list;
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        headDrawable = mContext.getResources().getDrawable(R.drawable.care_default_head);
        coverDrawable = mContext.getResources().getDrawable(R.drawable.img_default);
    }

    /**
     * The holder is also a view-count listener, so updates reach whichever SchoolLive the row
     * currently shows.
     */
    class LiveHolder extends RecyclerView.ViewHolder implements SchoolLiveNetUtils.onRecordLiveViewCountListener{
        private CircleImageView head_portrait;//头像
        private ImageView iv_cover;
        private TextView live_name;//直播名称
        private TextView live_permissions;//直播权限--暂时直播观看人数
        private TextView nick_name;//用户昵称
        private View live_state;
        private SchoolLive mLive;

        public LiveHolder(View view) {
            super(view);
            live_state = view.findViewById(R.id.live_state);
            live_name = (TextView) view.findViewById(R.id.live_name);
            nick_name = view.findViewById(R.id.nick_name);
            live_permissions = view.findViewById(R.id.live_permissions);
            head_portrait = view.findViewById(R.id.head_portrait);
            iv_cover = view.findViewById(R.id.cover);
            view.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if (mLive != null) {
                        // A live session opens the audience screen only when the network is
                        // available, and otherwise shows a message. Every other live_type goes to
                        // playback with the whole SchoolLive object.
                        if (mLive.live_type == SchoolLive.LIVE_TYPE_LIVING) {
                            if (Utility.isNetworkAvailable(mContext)) {
                                LivingAudienceActivity.goLivingAudience(mContext, mLive.live_id);
                            } else {
                                EduYunClientApp.getInstance(mContext).showMessage("网络异常");
                            }
                        } else {
                            SchoolLivePlayBackActivity.palyBack(mContext, mLive);
                        }
                    }
                }
            });
            // Registration happens once per holder, and only finalize undoes it, so each holder
            // stays registered until the garbage collector finalizes it.
            SchoolLiveNetUtils.addOnRecordLiveViewCountListener(this);
        }

        @Override
        protected void finalize() throws Throwable {
            SchoolLiveNetUtils.removeOnRecordLiveViewCountListener(this);
            super.finalize();
        }

        public void setContent(SchoolLive live) {
            mLive = live;
            // Visibility is set on both branches because a recycled row could otherwise keep the
            // live badge of a previous session.
            if (live.live_type == SchoolLive.LIVE_TYPE_LIVING){
                live_state.setVisibility(View.VISIBLE);
            }else {
                live_state.setVisibility(View.GONE);
            }
            // Both images use the same tag check. An empty URL clears the tag and shows the
            // default drawable, and a URL already tagged on the view is not downloaded again.
            if (TextUtils.isEmpty(live.img_thumbnail)) {
                head_portrait.setTag(null);
                head_portrait.setImageDrawable(headDrawable);
            } else {
                if (!live.img_thumbnail.equals(head_portrait.getTag())) {
                    head_portrait.setTag(live.img_thumbnail);
                    FileCacheForImage.DownloadImage(live.img_thumbnail, head_portrait,
                            new FileCacheForImage.SimpleDownCaCheListener(headDrawable));
                }
            }
            if (TextUtils.isEmpty(live.cover)) {
                iv_cover.setTag(null);
                iv_cover.setImageDrawable(coverDrawable);
            } else {
                if (!live.cover.equals(iv_cover.getTag())) {
                    iv_cover.setTag(live.cover);
                    FileCacheForImage.DownloadImage(live.cover, iv_cover,
                            new FileCacheForImage.SimpleDownCaCheListener(coverDrawable));
                }
            }
            // Highlighting depends on the host's topic list, which is fetched again on every bind.
            // With no topics, the plain name is shown.
            final List<TopicBean> topicBeans = HostImpl.getHostInterface(mContext).getTopicBeans();
            if (topicBeans.size() > 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder(live.live_name);

                // Scans every start index for each "#topic#" and colors each match orange. For
                // example, with the topic "math" and the name "Join #math# now", the match starts
                // at index 5, so the span covers 5 to 11. The match is case-sensitive because the
                // first argument is false.
                for (TopicBean topicBean : topicBeans) {   // 遍历所有的话题，为名称中匹配到的话题着色
                    String topicName = String.format("#%s#", topicBean.getTopicName());
                    for(int i = 0; i<live.live_name.length();i++) {
                        if (live.live_name.regionMatches(false, i, topicName, 0, topicName.length())){
                            builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.orange)),
                                    i,topicName.length()+i, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                }
                live_name.setText(builder);
            } else {
                live_name.setText(live.live_name);
            }
            nick_name.setText(live.nick_name);
            // Until the server reports a count, the view count comes straight from the bound
            // SchoolLive.
            live_permissions.setText(String.valueOf(live.view_count));
        }

        @Override
        public void onRecordLiveViewCount(int live_id, int view_count) {
            if (mLive!=null&&mLive.live_id==live_id){
                if (mLive.live_type == SchoolLive.LIVE_TYPE_RECORED){
                    mLive.view_count = view_count;
                    live_permissions.setText(String.valueOf(mLive.view_count));
                }
            }
        }
    }

    /**
     * Returns the order_id of the last item, not its live_id. An empty or null list gives 0,
     * because getItemCount counts a null list as zero.
     */
    public int getLastId() {
        int lastId = 0;
        int lenght = getItemCount();
        if (lenght > 0) {
            lastId = list.get(lenght - 1).order_id;
        }
        return lastId;
    }

}
