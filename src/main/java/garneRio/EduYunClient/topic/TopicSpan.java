/*
 * Foreground colour span that also keeps its TopicBean, so callers can read the topic's id, and
 * the length of its shown text, straight from the span.
 */
package garneRio.EduYunClient.topic;

import android.text.style.ForegroundColorSpan;

/**
 * 话题span
 */
public class TopicSpan extends ForegroundColorSpan {
    private TopicBean mBean;

    TopicSpan(TopicBean topic, int showcolor) {
        super(showcolor);
        mBean = topic;
    }

    public int getLength() {
        return mBean.getShowText().length();
    }

    public long getTopicId() {
        return mBean.getTopicId();
    }
}
