/*
 * Input filter that colours topic text as it enters a TextView. Every occurrence of each topic's
 * pattern in the incoming text gets a TopicSpan in getShowColor. Subclasses supply the topic list
 * and usually the colour. A null return leaves the input as typed.
 */
package garneRio.EduYunClient.topic;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.Collection;
import java.util.regex.Matcher;

public abstract class TopicInputFilter/*刷选话题输入*/ implements InputFilter {
    protected Context mContext;
    protected TextView mText;

    public TopicInputFilter(TextView text) {
        mText = text;
        mContext = text.getContext();
    }

    public abstract Collection<TopicBean> getTopicBeans();

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (TextUtils.isEmpty(source)) return null;
        // Inserts shorter than two characters, such as single keystrokes, pass through untouched.
        // A topic typed one key at a time is therefore marked only when the whole text is filtered
        // again, as updateTopics does.
        if (source.length() < 2) return null;
        Collection<TopicBean> beans = this.getTopicBeans();
        if (beans == null || beans.size() <= 0) {
            return null;
        }
        boolean isTopic = false;
        SpannableString sb;
        // A SpannableString is marked in place; any other input is wrapped in a new one, which
        // copies the spans it already has.
        if (source instanceof SpannableString) {
            sb = (SpannableString) source;
        } else {
            sb = new SpannableString(source);
        }
        Matcher matcher;
        for (TopicBean bean : beans) {
            matcher = bean.getPattern().matcher(sb);
            while (matcher.find()) {
                if (!isTopic) isTopic = true;
                // EXCLUSIVE_EXCLUSIVE keeps text typed right at either edge of a topic out of its
                // span.
                sb.setSpan(new TopicSpan(bean, this.getShowColor()), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Returns the spanned copy only when at least one match was found, so input with no topic
        // is kept unchanged.
        if (isTopic) {
            return sb;
        }
        return null;
    }

    /**
     * 显示颜色
     */
    public int getShowColor() {
        // Black unless a subclass overrides it.
        return Color.BLACK;
    }
}
