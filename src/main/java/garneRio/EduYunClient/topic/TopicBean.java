/*
 * Contract for a topic: an id, a name, the text shown in messages, a regex that finds that text,
 * and whether it may be published.
 */
package garneRio.EduYunClient.topic;

import java.util.regex.Pattern;

public interface TopicBean {
    long getTopicId();

    /**
     * 话题名称
     */
    String getTopicName();

    String getShowText();

    Pattern getPattern();

    boolean canPublish();
}
