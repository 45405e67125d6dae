/*
 * Topic filter for any TextView that colours topics in the app's common colour. It reads the topic
 * list from the host interface on every filter pass instead of keeping its own copy.
 */
package garneRio.EduYunClient.topic;

import android.widget.TextView;

import java.util.Collection;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.impl.HostImpl;

public class DefaultTopicShowInputFilter extends TopicInputFilter {
    private int mTopicColor;

    public DefaultTopicShowInputFilter(TextView text) {
        super(text);
        // mContext can be used here because the superclass constructor has already set it.
        mTopicColor = mContext.getResources().getColor(R.color.app_common_color);
    }

    @Override
    public int getShowColor() {
        return mTopicColor;
    }

    @Override
    public Collection<TopicBean> getTopicBeans() {
        return HostImpl.getHostInterface(mContext).getTopicBeans();
    }

}
