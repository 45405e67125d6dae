/*
 * Lists topics as tappable "#name#" labels and hands the tapped TopicBean to a registered
 * callback. The adapter reads the caller's list by reference. Each tap looks up its topic by the
 * holder's adapter position at click time, not by a value stored during bind.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.topic.TopicBean;
import garneRio.EduYunClient.util.ListUtil;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
    private Context context;
    private List<TopicBean> topicList;
    /**
     * It has no default, so setOnTagCheckListener has to run before any label can be tapped.
     */
    private OnTagCheckListener onTagCheckListener;

    public void setOnTagCheckListener(OnTagCheckListener onTagCheckListener) {
        this.onTagCheckListener = onTagCheckListener;
    }

    public TagAdapter(Context context, List<TopicBean> topicList) {
        this.topicList = topicList;
        this.context = context;
    }

    @NonNull
    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_events_tag, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
        String topicName = topicList.get(position).getTopicName();
        // Wraps the name in hashes, so the topic "art" shows as "#art#", the same form used when
        // highlighting topics in live names.
        holder.textView.setText(String.format("#%s#",topicName));
    }

    @Override
    public int getItemCount() {
        // Reports zero rows when ListUtil.isEmpty says the list is empty, and otherwise the list's
        // size.
        return ListUtil.isEmpty(topicList) ? 0 : topicList.size();
    }

    class TagViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        TagViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.tag_name);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener must be set before any tag is tapped; the adapter position
                    // picks the topic the holder shows now; a tap while the list refreshes has
                    // none and is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    onTagCheckListener.returnTag(topicList.get(getAdapterPosition()));
                }
            });
        }
    }

    public interface OnTagCheckListener {
        void returnTag(TopicBean topic);
    }
}
