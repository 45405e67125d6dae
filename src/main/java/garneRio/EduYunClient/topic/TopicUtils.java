/*
 * Collects the ids of all TopicSpans in a TextView's text into one comma-separated string, such as
 * "12,7". It returns null for missing or empty text, text that is not spannable, or text with no
 * spans.
 */
package garneRio.EduYunClient.topic;

import android.text.Spannable;
import android.widget.TextView;

public class TopicUtils {
    public static String getTopicIds(TextView text) {
        CharSequence msg = text.getText();
        if (msg == null) return null;
        int length = msg.length();
        if (length <= 0) return null;
        if (msg instanceof Spannable) {
            Spannable spannable = (Spannable) msg;
            TopicSpan[] spans = spannable.getSpans(0, length, TopicSpan.class);
            if (spans == null || spans.length <= 0) return null;
            StringBuilder builder = new StringBuilder();
            for (TopicSpan span : spans) {
                // Ids come in the order getSpans returns them, and a topic that appears twice is
                // listed twice.
                builder.append(span.getTopicId()).append(',');
            }
            // Drops the trailing comma; at least one span is present here, so the builder is never
            // empty.
            builder.deleteCharAt(builder.length() - 1);
            return builder.toString();
        }
        return null;
    }
}
