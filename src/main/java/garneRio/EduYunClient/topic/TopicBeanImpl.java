/*
 * Topic built from JSON on top of SDEnum's id and name. It is shown as "#name#" and matched by a
 * literal regex of that text.
 */
package garneRio.EduYunClient.topic;

import java.util.regex.Pattern;

import org.json.JSONObject;

import garneRio.EduYunClient.bean.SDEnum;

public class TopicBeanImpl extends SDEnum implements TopicBean {
    public Pattern pattern;

    public int can_publish;
    public TopicBeanImpl(JSONObject jsonObject) {
        super(jsonObject);
        // optInt yields 0 when can_publish is absent, so such a topic reports canPublish false.
        can_publish = jsonObject.optInt("can_publish");
        // Pattern.quote makes every character match literally. For example, name "a+b" matches
        // only the text "#a+b#".
        pattern = Pattern.compile(Pattern.quote(this.getShowText()));
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public long getTopicId() {
        return id;
    }

    @Override
    public String getTopicName() {
        return name;
    }

    @Override
    public String getShowText() {
        return String.format("#%s#", name);
    }

    @Override
    public Pattern getPattern() {
        return pattern;
    }

    @Override
    public boolean canPublish() {
        return can_publish != 0;
    }

}
