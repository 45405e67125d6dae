package garneRio.EduYunClient.plugin.plugin_growth.util;

import android.app.Activity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * Makes a span of text show in a fixed colour and, when tapped, asks the host interface to open
 * the user centre for the stored uid. The shorter constructor takes the colour from the growth
 * comment-name colour resource.
 */
public class GrowthNameClickableSpan extends ClickableSpan {
    private Activity context;
    private long uid;
    private int textColor;

    public GrowthNameClickableSpan(Activity context, long uid, int textColor) {
        this.context = context;
        this.uid = uid;
        this.textColor = textColor;
    }

    @Override
    public void onClick(View v) {
        //跳转到用户主页
        HostImpl.getHostInterface(context).goUserCenterActivity(context,uid);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so the default link styling (link colour and underline) is not
        // applied and only this colour is set.
        ds.setColor(textColor);
    }


    public GrowthNameClickableSpan(Activity context, long uid) {
        this.context = context;
        this.uid = uid;
        this.textColor = context.getResources().getColor(R.color.growth_item_comment_name);
    }
}
